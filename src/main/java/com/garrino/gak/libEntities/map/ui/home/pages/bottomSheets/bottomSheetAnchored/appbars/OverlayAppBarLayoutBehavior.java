package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.appbars;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;

/**
 * Behavior of an overlaying {@link AppBarLayout} that follows the position of the
 * {@link NestedScrollView} it depends on.
 */
public class OverlayAppBarLayoutBehavior extends AppBarLayout.ScrollingViewBehavior
{

    private AppBarLayout overlayAppBar;
    private Toolbar overlayToolbar;
    private ViewGroup overlayToolbarContent;

    private boolean initialized = false;

    private View.OnClickListener onNavigationClickListener;
    private CoordinatorLayout coordinatorLayout;
    private Context context;

    private float anchorPointY;
    private OverlayingVisibility overlayVisibility;

    private float navIconSlope;

    private enum OverlayingVisibility
    {
        Fully, Partially, Hidden
    }

    public OverlayAppBarLayoutBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        // The anchor point defaults to 0 when the attribute is absent. In that case
        // setAnchorPointY must be called before the first layout callback.
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.OverlayAppBarLayoutBehavior_Params);
        setAnchorPointY(styleAttrs.getDimensionPixelSize(R.styleable.OverlayAppBarLayoutBehavior_Params_behavior_overlay_appbar_anchor_point, 0));
        styleAttrs.recycle();
    }

    // CoordinatorLayout.Behavior

    /**
     * Only acquire reference on the {@link NestedScrollView}.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency)
    {
        // Any NestedScrollView sibling counts as a dependency, and each of its moves drives
        // onDependentViewChanged.
        return dependency instanceof NestedScrollView;
    }

    /**
     * Below {@code anchorPointY} the overlaying app bar is hidden.
     * Between {@code anchorPointY} and 0 it is partially shown.
     * Once the {@link NestedScrollView} reaches 0, it is fully shown.
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency)
    {
        // Parent and child are only known from this callback, so setup is done lazily on the first
        // call.
        if (!initialized)
        {
            this.coordinatorLayout = parent;
            this.overlayAppBar = (AppBarLayout) child;

            init();
        }

        // Bands by the scroll view's y, e.g. anchor 600 and bar height 168: y 700 is Hidden, y 400
        // and y 100 are Partially, y 0 or above the top is Fully. A y exactly equal to the bar
        // height matches no branch and keeps the previous state.
        if (isDependencyYBelowAnchorPoint(dependency))
        {
            // The Hidden branch skips toggleVisibilityOverlayingToolbar. The whole bar is
            // INVISIBLE here, so its content state does not show.
            overlayVisibility = OverlayingVisibility.Hidden;
            animateOverlayingToolbar();
        }
        else if (isDependencyYBetweenAnchorPointAndToolbar(dependency))
        {
            overlayVisibility = OverlayingVisibility.Partially;
            animateOverlayingToolbar();
            toggleVisibilityOverlayingToolbar();
        }
        else if (isDependencyYBelowToolbar(dependency))
        {
            overlayVisibility = OverlayingVisibility.Partially;
            animateOverlayingToolbar();
            toggleVisibilityOverlayingToolbar();
        }
        else if (isDependencyYBelowStatusToolbar(dependency))
        {
            overlayVisibility = OverlayingVisibility.Fully;
            animateOverlayingToolbar();
            toggleVisibilityOverlayingToolbar();
        }

        translateTitleOnX(coordinatorLayout, dependency);

        // False because only translation changes here, not the child's layout size or position.
        return false;
    }

    private void init()
    {
        overlayToolbar = (Toolbar) overlayAppBar.findViewById(R.id.merged_toolbar);
        overlayToolbarContent = (ViewGroup) overlayAppBar.findViewById(R.id.merged_toolbar_content);

        // Reads onNavigationClickListener now. A listener set after the first callback is not
        // attached to the toolbar.
        setUpActionBar();

        // Applies the current overlayVisibility. Before any restore it is null, which falls into
        // the hidden and transparent branches.
        animateOverlayingToolbar();
        toggleVisibilityOverlayingToolbar();

        float navIconWidth = context.getResources().getDimension(R.dimen.toolbar_navigation_icon_size);
        // Computed once, so anchorPointY must already be set and non-zero. Example: icon 48 px and
        // anchor 600 give a slope of 0.08.
        navIconSlope = navIconWidth / anchorPointY;

        initialized = true;
    }

    private void setUpActionBar()
    {
        ((AppCompatActivity) context).setSupportActionBar(overlayToolbar);
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        overlayToolbar.setNavigationOnClickListener(onNavigationClickListener);
    }

    private int getMainColor()
    {
        View bottomSheetToolbar = coordinatorLayout.findViewById(R.id.bottom_sheet_toolbar);

        // The bottom sheet toolbar's background must be a ColorDrawable for this cast to hold.
        return ((ColorDrawable) bottomSheetToolbar.getBackground()).getColor();
    }

    private void translateTitleOnX(CoordinatorLayout coordinatorLayout, View dependency)
    {
        // Slides the title right as the sheet rises past the anchor. With slope 0.08 and anchor
        // 600, y 300 gives 24 px and y 0 gives 48 px, the icon width. Below the anchor the value
        // is negative and is clamped to 0.
        float translationX = navIconSlope * (anchorPointY - dependency.getY());
        if (translationX < 0) translationX = 0;
        coordinatorLayout.findViewById(R.id.merged_toolbar).setTranslationX(translationX);
    }

    private void toggleVisibilityOverlayingToolbar()
    {
        boolean show = overlayVisibility == OverlayingVisibility.Fully;
        showOverlayToolbarContent(show);
        showOverlayToolbarTitle(show);
        showOverlayAppBarElevation(show);
    }

    private boolean isDependencyYBelowAnchorPoint(@NonNull final View dependency)
    {
        return dependency.getY() > anchorPointY;
    }

    private boolean isDependencyYBetweenAnchorPointAndToolbar(@NonNull final View dependency)
    {
        return dependency.getY() <= anchorPointY && dependency.getY() > overlayAppBar.getHeight();
    }

    private boolean isDependencyYBelowToolbar(@NonNull final View dependency)
    {
        return dependency.getY() < overlayAppBar.getHeight() && dependency.getY() > 0;
    }

    private boolean isDependencyYBelowStatusToolbar(@NonNull final View dependency)
    {
        return dependency.getY() <= 0;
    }

    /**
     * Shows the overlaying {@link #overlayAppBar} when the {@link
     * OverlayingVisibility} is {@link OverlayingVisibility#Fully} or {@link OverlayingVisibility#Partially},
     * hides it otherwise, then updates the toolbar alpha.
     */
    private void animateOverlayingToolbar()
    {
        if (overlayVisibility == OverlayingVisibility.Fully || overlayVisibility == OverlayingVisibility.Partially)
        {
            overlayAppBar.setVisibility(View.VISIBLE);
        }
        else
        {
            overlayAppBar.setVisibility(View.INVISIBLE);
        }
        toggleVisibilityArrow();
    }

    /**
     * Makes the toolbar opaque only when the {@link #overlayVisibility} is
     * {@link OverlayingVisibility#Fully}, transparent otherwise.
     */
    private void toggleVisibilityArrow()
    {
        // Alpha 0 hides the whole toolbar, navigation arrow included, while the bar stays laid
        // out.
        View toolbar = this.overlayAppBar.findViewById(R.id.merged_toolbar);
        if (overlayVisibility == OverlayingVisibility.Fully)
        {
            toolbar.setAlpha(1f);
        }
        else
        {
            toolbar.setAlpha(0f);
        }
    }

    /**
     * When the {@link #overlayVisibility} is {@link OverlayingVisibility#Fully}, show the toolbar
     * title of the overlaying {@link #overlayAppBar}.
     */
    private void showOverlayToolbarTitle(boolean show)
    {
        if (show)
        {
            this.overlayAppBar.findViewById(R.id.merged_toolbar_title).setVisibility(View.VISIBLE);
        }
        else
        {
            this.overlayAppBar.findViewById(R.id.merged_toolbar_title).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the {@link #overlayVisibility} is {@link OverlayingVisibility#Fully}, show the toolbar
     * content of the overlaying {@link #overlayAppBar}.
     */
    private void showOverlayToolbarContent(boolean show)
    {
        showOverlayToolbarBackground(show);

        if (show)
        {
            overlayToolbarContent.setVisibility(View.VISIBLE);
        }
        else
        {
            overlayToolbarContent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the {@link #overlayVisibility} is {@link OverlayingVisibility#Fully}, show the toolbar
     * shadow of the overlaying {@link #overlayAppBar}.
     */
    private void showOverlayAppBarElevation(boolean shadowOnBounds)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Elevation is always set. The shadow is drawn only while the outline provider is
            // BOUNDS, and a null outline drops it.
            overlayAppBar.setElevation(context.getResources().getDimension(R.dimen.map_elevation_appbar));

            if (shadowOnBounds)
            {
                overlayAppBar.setOutlineProvider(ViewOutlineProvider.BOUNDS);
            }
            else
            {
                overlayAppBar.setOutlineProvider(null);
            }
        }
    }

    /**
     * Setting the colour of the bottom sheet toolbar when the {@link #overlayVisibility} is {@link
     * OverlayingVisibility#Fully}.
     * Otherwise set it to transparent.
     */
    private void showOverlayToolbarBackground(boolean show)
    {
        // Colors the toolbar's parent with the bottom sheet toolbar's color so the two bars match
        // when fully shown.
        ViewGroup toolbarContainer = (ViewGroup) overlayToolbar.getParent();
        int color = show ? getMainColor() : ContextCompat.getColor(context, android.R.color.transparent);
        toolbarContainer.setBackgroundColor(color);
    }

    /**
     * When {@code show} is true, draw the dark status bar color by clearing
     * {@link WindowManager.LayoutParams#FLAG_TRANSLUCENT_STATUS} and adding {@link
     * WindowManager.LayoutParams#FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS}; otherwise make the status
     * bar translucent and transparent.
     */
    private void setStatusBarBackgroundVisible(boolean show)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window;
            int color;

            if (show)
            {
                window = ((Activity) context).getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                color = getDarkStatusBarColor();
            }
            else
            {
                window = ((Activity) context).getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                color = ContextCompat.getColor(context, android.R.color.transparent);
            }
            window.setStatusBarColor(color);
        }
    }

    private int getDarkStatusBarColor()
    {
        // Uses the theme's dark primary when the sheet uses the theme primary, and otherwise uses
        // the premium dark color.
        return getMainColor() == GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary() ? GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimaryDark() : ContextCompat.getColor(context, R.color.premiumPrimaryDark);
    }

    // Custom

    /**
     * Define an {@link android.view.View.OnClickListener} that will be tied on the action bar
     * navigation button.
     *
     * @param listener
     *         A {@link android.view.View.OnClickListener}.
     */
    public void setNavigationOnClickListener(View.OnClickListener listener)
    {
        onNavigationClickListener = listener;
    }

    /**
     * Defines the y position of the anchor point in case it's not set through a style attribute.
     *
     * @param anchorPointY
     *         Y position of the anchor point in pixels.
     */
    public void setAnchorPointY(float anchorPointY)
    {
        this.anchorPointY = anchorPointY;
    }


    // Saved state (Persistence)
    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, View child)
    {
        Parcelable superState = super.onSaveInstanceState(parent, child);
        // Stored by ordinal, so reordering OverlayingVisibility constants changes what restored
        // states mean.
        return new SavedState(superState, (overlayVisibility != null ? overlayVisibility : OverlayingVisibility.Hidden).ordinal());
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, View child, Parcelable state)
    {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(parent, child, savedState.getSuperState());

        // Only the field is restored. Views pick it up on the next init or dependent change.
        overlayVisibility = OverlayingVisibility.values()[savedState.overlayingVisibility];
    }

    /**
     * A {@code <V extends View>} having {@link OverlayAppBarLayoutBehavior} is required to call
     * this method.
     *
     * @param view
     *         A view with a {@link OverlayAppBarLayoutBehavior} assigned to the {@link CoordinatorLayout.LayoutParams#setBehavior(CoordinatorLayout.Behavior)}
     *         property.
     *
     * @return {@link OverlayAppBarLayoutBehavior} assigned to the view.
     */
    public static <V extends View> OverlayAppBarLayoutBehavior from(V view)
    {
        // Fails fast with IllegalArgumentException when the view is outside a CoordinatorLayout or
        // carries another behavior.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams))
        {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof OverlayAppBarLayoutBehavior))
        {
            throw new IllegalArgumentException("The view is not associated with OverlayAppBarLayoutBehavior");
        }
        return (OverlayAppBarLayoutBehavior) behavior;
    }

    // Saved State
    protected static class SavedState extends View.BaseSavedState
    {

        final int overlayingVisibility;

        public SavedState(Parcel source)
        {
            super(source);

            // Reads must follow the write order in writeToParcel: the super state first, then this
            // int.
            overlayingVisibility = source.readInt();
        }

        public SavedState(Parcelable superState, int overlayingVisibility)
        {
            super(superState);

            this.overlayingVisibility = overlayingVisibility;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);

            out.writeInt(overlayingVisibility);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(Parcel parcel)
            {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }

}
