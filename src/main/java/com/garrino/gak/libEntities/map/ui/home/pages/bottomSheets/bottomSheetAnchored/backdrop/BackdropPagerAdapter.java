/*
 * Supplies the pages of the backdrop ViewPager. The pager asks for the page at a position and gets
 * a new full-size ImageView, added to its container with a Glide load started. When the page
 * leaves, the pager hands that same view back to be cleared and removed. The page key and the page
 * view are the same object.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.backdrop;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garrino.api.whatsAround.ws.model.responses.Image;
import com.garrino.genericak.R;

import java.util.List;

/**
 * One page per school image, each a cropped ImageView filled by Glide from the image url. The list
 * is kept as passed.
 */
public class BackdropPagerAdapter extends PagerAdapter
{
    private Context context;
    private List<Image> images;

    public BackdropPagerAdapter(Context context, List<Image> images)
    {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount()
    {
        // BackdropBottomSheetBehavior also reads this count: zero images keep the backdrop
        // invisible.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // This holds only because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The placeholder shows until the image at this position arrives; the position must be
        // below getCount().
        Glide.with(context)
                .load(images.get(position).getUrl())
                .centerCrop()
                .placeholder(R.drawable.placeholder_media_image)
                .into(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        View imageView = (View) object;
        // Cancels a load still running for the page.
        Glide.clear(imageView);
        container.removeView(imageView);
    }
}
