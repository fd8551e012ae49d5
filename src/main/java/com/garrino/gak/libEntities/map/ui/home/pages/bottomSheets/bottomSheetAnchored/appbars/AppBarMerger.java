/*
 * Mirrors the same app bar content into two copies of one layout, each held by its own container,
 * so both always show identical text, ratings, icons and colours. The constructor looks up every
 * sub-view by ID in both containers once and caches them in two-slot arrays, where slot 0 is the
 * first container and slot 1 the second. Each view setter then loops over a cached array and
 * applies the same value to both copies. A separate collapsed or non-collapsed flag lets callers
 * skip reapplying a state already set, and it changes no view by itself.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.appbars;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;

public class AppBarMerger
{
    /**
     * Taken from the first container only. It is used to inflate views and to resolve tinted
     * drawables for both copies.
     */
    private Context context;
    /**
     * The slot index here matches the slot index in every other array, so slot 1 of any array
     * belongs to the second container.
     */
    private ViewGroup[] containers;
    private Toolbar[] toolbars;
    private TextView[] toolbarTitles;
    private LinearLayout[] toolbarContents;
    private RatingBar[] ratingBars;
    private TextView[] rowDescs;
    private ImageView[] images1;
    private ImageView[] images2;
    private TextView[] infoTvs1;
    private TextView[] infoTvs2;
    private TextView[] infoTvs3;
    private TextView[] infoTvs4;

    private LinearLayout[] dynamicTvContainers;
    private LinearLayout[] viewDistance;
    /**
     * Starts as Undefined, so both uiCanBeSet methods return true until a state is first recorded.
     */
    private UiState uiState = UiState.Undefined;

    public enum UiState
    {
        Collapsed, NonCollapsed, Undefined
    }

    /**
     * Both containers must already hold a view for each ID that bindViews looks up, because every
     * setter later dereferences the cached views without a null check.
     */
    public AppBarMerger(ViewGroup firstContainer, ViewGroup secondContainer)
    {
        this.context = firstContainer.getContext();
        containers = new ViewGroup[2];
        containers[0] = firstContainer;
        containers[1] = secondContainer;
        toolbars = new Toolbar[2];
        toolbarTitles = new TextView[2];
        toolbarContents = new LinearLayout[2];
        ratingBars = new RatingBar[2];
        rowDescs = new TextView[2];
        images1 = new ImageView[2];
        images2 = new ImageView[2];
        infoTvs1 = new TextView[2];
        infoTvs2 = new TextView[2];
        infoTvs3 = new TextView[2];
        infoTvs4 = new TextView[2];
        dynamicTvContainers = new LinearLayout[2];
        viewDistance = new LinearLayout[2];

        // Must run after all arrays are allocated above, since bindViews writes into them by
        // index.
        bindViews(0);
        bindViews(1);
    }

    /**
     * Searches only inside containers[indexView], so the same ID resolves to a distinct view in
     * each of the two containers.
     */
    private void bindViews(int indexView)
    {
        toolbars[indexView] = (Toolbar) containers[indexView].findViewById(R.id.merged_toolbar);
        toolbarTitles[indexView] = (TextView) containers[indexView].findViewById(R.id.merged_toolbar_title);
        toolbarContents[indexView] = (LinearLayout) containers[indexView].findViewById(R.id.merged_toolbar_content);
        ratingBars[indexView] = (RatingBar) containers[indexView].findViewById(R.id.poi_rating_bar);
        rowDescs[indexView] = (TextView) containers[indexView].findViewById(R.id.row_desc_tv);
        images1[indexView] = (ImageView) containers[indexView].findViewById(R.id.image_1);
        images2[indexView] = (ImageView) containers[indexView].findViewById(R.id.image_2);
        infoTvs1[indexView] = (TextView) containers[indexView].findViewById(R.id.info_tv_1);
        infoTvs2[indexView] = (TextView) containers[indexView].findViewById(R.id.info_tv_2);
        infoTvs3[indexView] = (TextView) containers[indexView].findViewById(R.id.info_tv_3);
        infoTvs4[indexView] = (TextView) containers[indexView].findViewById(R.id.info_tv_4);
        dynamicTvContainers[indexView] = (LinearLayout) containers[indexView].findViewById(R.id.container_dynamic_tv);
        viewDistance[indexView] = (LinearLayout) containers[indexView].findViewById(R.id.view_distance);
    }

    public void setToolbarTitles(String title)
    {
        for (TextView toolbarTitle : toolbarTitles)
            toolbarTitle.setText(title);
    }

    public void setRatingBars(float rate)
    {
        for (RatingBar ratingBar : ratingBars)
            ratingBar.setRating(rate);
    }

    /**
     * Takes colour resource IDs, unlike setImages1 and setIconTvs1, which take colour ints.
     */
    public void setColorsRatingBars(@ColorRes int fullColor, @ColorRes int emptyColor)
    {
        for (RatingBar ratingBar : ratingBars)
            TintUtils.tintRatingBar(ratingBar, fullColor, emptyColor);
    }

    public void setRowDescs(String desc)
    {
        for (TextView rowDesc : rowDescs)
            rowDesc.setText(desc);
    }

    public void setImages1(@DrawableRes int drawableRes, int tintColor)
    {
        for (ImageView imageView : images1)
        {
            // The tinted drawable is requested once per image view rather than once for both.
            Drawable drawable = TintUtils.getIconTintedFromColorInt(context, drawableRes, tintColor);
            imageView.setImageDrawable(drawable);
        }
    }

    public void setImages2(@DrawableRes int drawableRes, int tintColor)
    {
        for (ImageView imageView : images2)
        {
            Drawable drawable = TintUtils.getIconTintedFromColorInt(context, drawableRes, tintColor);
            imageView.setImageDrawable(drawable);
        }
    }

    public void setInfoTvs1(String desc)
    {
        for (TextView infoTv : infoTvs1)
            infoTv.setText(desc);
    }

    public void setInfoTvs2(String desc)
    {
        for (TextView infoTv : infoTvs2)
            infoTv.setText(desc);
    }

    public void setInfoTvs3(String desc)
    {
        for (TextView infoTv : infoTvs3)
            infoTv.setText(desc);
    }

    public void setInfoTvs4(String desc)
    {
        for (TextView infoTv : infoTvs4)
            infoTv.setText(desc);
    }

    /**
     * Removes every child added by addTextViewInsideDynamicContainers. Without calling this before
     * adding a new set, entries pile up across calls.
     */
    public void resetDynamicContainers()
    {
        for (LinearLayout dynamicTvContainer : dynamicTvContainers)
            dynamicTvContainer.removeAllViews();
    }

    /**
     * Inflates a separate TextView for each container, because one view can have only one parent.
     * Passing the container with attachToRoot false gives the view that container's layout params,
     * and addView then attaches it. The icon is left untinted and placed at its intrinsic size;
     * passing 0 shows no icon.
     */
    public void addTextViewInsideDynamicContainers(@DrawableRes int resDrawable, String desc)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        for (LinearLayout dynamicTvContainer : dynamicTvContainers)
        {
            TextView tv = (TextView) inflater.inflate(R.layout.map_info_tv, dynamicTvContainer, false);
            tv.setText(desc);
            tv.setCompoundDrawablesWithIntrinsicBounds(resDrawable, 0, 0, 0);
            dynamicTvContainer.addView(tv);
        }
    }

    /**
     * Places a tinted icon to the left of the first info text in both copies and leaves its text
     * unchanged.
     */
    public void setIconTvs1(@DrawableRes int resDrawable, int tintColor)
    {
        for (TextView infoTv : infoTvs1)
            setColoredDrawableTv(infoTv, resDrawable, tintColor);
    }

    public void setIconTvs2(@DrawableRes int resDrawable, int tintColor)
    {
        for (TextView infoTv : infoTvs2)
            setColoredDrawableTv(infoTv, resDrawable, tintColor);
    }

    /**
     * setCompoundDrawables draws the drawable at the bounds it already carries, unlike the
     * intrinsic-bounds call in addTextViewInsideDynamicContainers. It also clears any top, right
     * or bottom drawables.
     */
    private void setColoredDrawableTv(TextView tv, @DrawableRes int resDrawable, int tintColor)
    {
        Drawable drawable = TintUtils.getIconTintedFromColorInt(context, resDrawable, tintColor);
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * The colour transition itself is done by TintUtils. Both titles are handed the same from and
     * to colours.
     */
    public void fadeColorsToolbarTitle(int fromTextColor, int toTextColor)
    {
        for (TextView toolbarTitle : toolbarTitles)
            TintUtils.tintFadeTextColor(toolbarTitle, fromTextColor, toTextColor);
    }

    public void fadeColorsRowDescs(int fromTextColor, int toTextColor)
    {
        for (TextView rowDesc : rowDescs)
            TintUtils.tintFadeTextColor(rowDesc, fromTextColor, toTextColor);
    }

    public void fadeColorsInfoTvs1(int fromTextColor, int toTextColor)
    {
        for (TextView infoTv : infoTvs1)
            TintUtils.tintFadeTextColor(infoTv, fromTextColor, toTextColor);
    }

    public void fadeColorsInfoTvs2(int fromTextColor, int toTextColor)
    {
        for (TextView infoTv : infoTvs2)
            TintUtils.tintFadeTextColor(infoTv, fromTextColor, toTextColor);
    }

    /**
     * For example, after setUiStateCollapsed this returns false until setUiStateNonCollapsed is
     * called. From Undefined it returns true.
     */
    public boolean uiCanBeSetCollapsed()
    {
        return (uiState != UiState.Collapsed);
    }

    public boolean uiCanBeSetNonCollapsed()
    {
        return (uiState != UiState.NonCollapsed);
    }


    /**
     * Records the state only. The caller checks uiCanBeSetCollapsed first and applies any view
     * changes itself.
     */
    public void setUiStateCollapsed()
    {
        uiState = UiState.Collapsed;
    }

    public void setUiStateNonCollapsed()
    {
        uiState = UiState.NonCollapsed;
    }


    /**
     * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE, which is applied to the distance
     * row in both copies.
     */
    public void setVisibilityDistance(int visibility){
        for (View view : viewDistance) {
            view.setVisibility(visibility);
        }
    }
}
