/*
 * Fills an adapter view with categories, each shown as a checkable silhouette image with its name.
 * The start button is visible only while at least one category is selected. The CategoryData
 * objects hold the shared state: a tap flips a category's selected flag, showHideFab re-reads the
 * flags, and getSelectedCategoryIds turns them into id strings. Images load asynchronously on each
 * bind and are tinted by checked state.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.garrino.genericak.model.CategoryData;
import com.garrino.genericak.ui.widgets.SPImageViewCheckable;
import com.cyvivik.feedget.learning.loaders.MediaImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MosaicAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected List<CategoryData> mCategories;
    protected FloatingActionButton mFabStart;
    private ColorStateList colorStateListCheckable;

    public MosaicAdapter(Context context, FloatingActionButton fabStart) {
        super();

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFabStart = fabStart;

        colorStateListCheckable = buildColorStateList();
    }

    @Override
    public int getCount() {
        return mCategories == null ? 0 : mCategories.size();
    }

    @Override
    public CategoryData getItem(int position) {
        return mCategories == null ? null : mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mCategories == null ? 0 : mCategories.get(position).getId();
    }

    public List<CategoryData> getCategories() {
        return mCategories;
    }

    public void setCategories(List<CategoryData> categories) {
        // The list is kept by reference, so selection toggles made here change the caller's
        // CategoryData objects too.
        this.mCategories = categories;
        this.notifyDataSetChanged();

        showHideFab();
    }

    public Set<String> getSelectedCategoryIds() {
        Set<String> selectedCategoryIds;

        selectedCategoryIds = new HashSet<String>();

        // setCategories must have been given a non-null list first. For example, categories with
        // ids 3 and 7 where only 7 is selected give the set {"7"}.
        for (CategoryData category : mCategories) {
            if (category.isSelected()) {
                selectedCategoryIds.add(String.valueOf(category.getId()));
            }
        }

        return selectedCategoryIds;
    }

    private boolean hasAtLeastOneSelected() {
        boolean result;

        result = false;
        if (mCategories != null) {
            for (CategoryData category : mCategories) {
                if (category.isSelected()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public void showHideFab() {
        if (hasAtLeastOneSelected()) {
            mFabStart.show();
        } else {
            mFabStart.hide();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;

        if (mCategories == null) {
            result = null;
        } else {
            result = convertView;
            // A recycled view already carries the ViewHolder tag set in newView, so only new views
            // are inflated; bindView rebinds every field either way.
            if (result == null) {
                result = newView(parent);
            }
            bindView(position, result);
        }

        return result;
    }

    public View newView(ViewGroup parent) {
        View v = mInflater.inflate(R.layout.item_category_mosaic, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.silhouette = (SPImageViewCheckable) v.findViewById(R.id.silhouette_state_mosaic);
        viewHolder.categoryName = (TextView) v.findViewById(R.id.tv_category_name);
        v.setTag(viewHolder);
        return v;
    }

    public void bindView(int position, View view) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        final CategoryData category = getItem(position);
        String mediaUrl = category.getMediaUrl();

        if (mediaUrl != null) {
            // For URLs containing that marker, only the text after the last '/' goes to the
            // loader, so a/b/c.png becomes c.png. With no '/', lastIndexOf gives -1 and the whole
            // string is kept.
            if (mediaUrl.contains("okulus")) {
                int nextLinePos = mediaUrl.lastIndexOf('/');
                mediaUrl = mediaUrl.substring(nextLinePos + 1);
            }

            MediaImageLoader mediaImageLoader = new MediaImageLoader(mediaUrl, viewHolder.silhouette, mContext, 0) {

                @Override
                protected void onPostExecute(Bitmap bmp) {
                    if (bmp != null) {
                        // The loader's stored reference may no longer hold an image view by now,
                        // so it is checked before use.
                        ImageView imageView = mRefImageView.get();
                        if (imageView != null) {
                            // With no drawing cache, a 1x1 fully transparent bitmap is set first,
                            // then replaced by the loaded one.
                            if (imageView.getDrawingCache() == null) {

                                Bitmap tempBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                tempBitmap.eraseColor(0);
                                imageView.setImageBitmap(tempBitmap);
                            }

                            imageView.setImageBitmap(bmp);
                            // Setting a new bitmap replaces the drawable, so the checked-state
                            // tint has to be applied again afterwards.
                            tintSilhouetteDrawable(viewHolder.silhouette);
                        }
                    }
                }

            };

            // executeParallel runs loads on AsyncTask's thread pool, so several cells can load at
            // the same time.
            AsyncTaskCompat.executeParallel(mediaImageLoader);
        }
        viewHolder.categoryName.setText(category.getName());
        viewHolder.silhouette.setChecked(category.isSelected());

        // The listener is replaced on each bind, so it always acts on the category this cell shows
        // now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.silhouette.performClick();

                performClickSilhouette(viewHolder, category);
            }
        });
    }

    private void performClickSilhouette(ViewHolder viewHolder, CategoryData category) {
        // The silhouette and the category flip together, which keeps the view's checked state and
        // the model flag in step.
        viewHolder.silhouette.toggle();
        category.toggleSelected();

        showHideFab();
    }

    private void tintSilhouetteDrawable(SPImageViewCheckable silhouette) {
        if (silhouette.getDrawable() != null) {
            Drawable tempDrawable = DrawableCompat.wrap(silhouette.getDrawable());
            DrawableCompat.setTintList(tempDrawable, colorStateListCheckable);
            silhouette.setImageDrawable(tempDrawable);
            // refreshDrawableState lets the new tint list pick the color for the current checked
            // state.
            silhouette.refreshDrawableState();
        }
    }

    private ColorStateList buildColorStateList() {
        // A ColorStateList uses the first state set that matches: unchecked cells get gray and
        // checked cells get white.
        int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        int[] colors = new int[]{Color.GRAY, Color.WHITE};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    protected class ViewHolder {
        SPImageViewCheckable silhouette;
        TextView categoryName;
    }
}
