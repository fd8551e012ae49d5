package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.backdrop;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Behavior of the image backdrop laid out above the anchored bottom sheet (the NestedScrollView it
 * depends on). The backdrop shows only while the sheet top has risen to its bottom edge and the
 * adapter holds at least one image; otherwise it stays invisible, so the map below it shows and
 * gets the touches. Declared before the sheet, it is covered by the sheet as the sheet rises.
 */
public class BackdropBottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V>
{
    private BackdropPagerAdapter backdropAdapter;

    public BackdropBottomSheetBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency)
    {
        return dependency instanceof NestedScrollView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency)
    {
        boolean hasImages = backdropAdapter != null && backdropAdapter.getCount() > 0;
        boolean sheetReachesBackdrop = dependency.getY() <= child.getY() + child.getHeight();

        child.setVisibility(hasImages && sheetReachesBackdrop ? View.VISIBLE : View.INVISIBLE);

        // Only the visibility changes, not the child's position or size.
        return false;
    }

    /**
     * The adapter of the backdrop pager, read on the next move of the sheet.
     */
    public void setBackdropAdapter(BackdropPagerAdapter backdropAdapter)
    {
        this.backdropAdapter = backdropAdapter;
    }

    /**
     * A view having a {@link BackdropBottomSheetBehavior} is required.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> BackdropBottomSheetBehavior<V> from(V view)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams))
        {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BackdropBottomSheetBehavior))
        {
            throw new IllegalArgumentException("The view is not associated with BackdropBottomSheetBehavior");
        }
        return (BackdropBottomSheetBehavior<V>) behavior;
    }
}
