/*
 * Shows one point of interest as an image pager behind an overlay app bar and a draggable anchored
 * bottom sheet that holds details, action buttons and comments. Data arrives in two steps through
 * the loader callbacks. onPreLoadData stores a partial POI, locks the sheet and refreshes the
 * header and images while a spinner stands in for the details. onNewDataReady then unlocks the
 * sheet and fills in color, buttons and comments. One sheet callback restyles the merged toolbars,
 * and the retained instance carries the POI, lock flag and last sheet state into the next
 * onCreateView.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrino.api.whatsAround.ws.model.responses.Address;
import com.garrino.api.whatsAround.ws.model.responses.Image;
import com.garrino.api.whatsAround.ws.model.responses.Price;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.appbars.AppBarMerger;
import com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.appbars.OverlayAppBarLayoutBehavior;
import com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.backdrop.BackdropBottomSheetBehavior;
import com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.backdrop.BackdropPagerAdapter;
import com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.comments.CommentsAdapter;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.becontacted.BeContactedFragment;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks.PoiLoaderCallback;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.leaveComment.LeaveCommentFragment;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.phonecall.CallDelegate;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.representSchool.RepresentSchoolFragment;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.utils.PoiHelper;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.BelowFullscreenFragment;
import com.garrino.genericak.utils.FullscreenFragment;
import com.garrino.genericak.utils.GAKFragmentDelegate;

import java.util.List;

/**
 * Acts as a fullscreen page over a tracked fragment below it, consumes back presses while the
 * sheet is open, and receives POI data from a loader.
 */
public class BottomSheetAnchoredFragment extends Fragment implements FullscreenFragment,
        GAKFragmentDelegate.BackListener, PoiLoaderCallback {
    private AppBarLayout overlayAppBarLayout;
    private FloatingActionButton appBarFabCall;
    private FloatingActionButton bottomSheetFabCall;
    // backdropPager
    private ViewPager backdropPager;
    /**
     * Given the same adapter as the pager in setBackdropPager, so it always works with the current
     * POI's images.
     */
    private BackdropBottomSheetBehavior backdropPagerBehavior;
    // overlay
    private OverlayAppBarLayoutBehavior overlayAppBarLayoutBehavior;
    /**
     * Last state reported by the sheet callback, set to 5 on a fresh start; kept across recreation
     * by the retained instance and read by fadeAppBarColors to decide whether the overlay toolbar
     * fades too.
     */
    private int bottomSheetState;
    // anchored bottomSheet
    private LockableNestedScrollView anchoredBottomSheet;
    private ContentLoadingProgressBar progressBar;
    private ViewGroup containerInformation;
    private RecyclerView recyclerComments;
    private AppBarMerger appBarMerger;
    private ViewGroup overlayToolbar, bottomSheetToolbar;
    // Buttons
    private Button buttonLeaveComment;
    private Button buttonAppointment;
    private Button buttonRepresent;
    private BottomSheetAnchoredBehavior bottomSheetAnchoredBehavior;
    private PointOfInterest pointOfInterest;
    private CommentsAdapter commentsAdapter;
    /**
     * Color for the buttons and the non-collapsed app bar; written only by setMainColor, which
     * runs from setContentData, so it follows the fully loaded POI.
     */
    private int mainColor;
    /**
     * The fragment shown beneath this page, handed in by setBelowFragment and notified in
     * onDestroy.
     */
    private BelowFullscreenFragment belowFullscreenFragment;
    private String belowFragmentTag;
    /**
     * Lock flag written by enableBottomSheetAnchored even before views exist, so onCreateView can
     * reapply it to freshly inflated views when savedInstanceState is present.
     */
    private boolean isBottomSheetEnabled;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View v = inflater.inflate(R.layout.fragment_bottom_sheet_anchored, container, false);

        // The retained instance keeps pointOfInterest, bottomSheetState and isBottomSheetEnabled
        // across configuration changes, which the savedInstanceState branches below rely on.
        setRetainInstance(true);

        bindViews(v);
        setButtonsClickListener();
        // Behaviors are read from the bound views, so this must follow bindViews, and
        // enableBottomSheetAnchored below needs both the views and the sheet behavior.
        inflateBehaviors();

        if (savedInstanceState != null) {
            enableBottomSheetAnchored(isBottomSheetEnabled);
        }

        initFabCallClickListener();
        initAppBarMerger(v);
        initToolbarNavigationClickListener();
        initAppBarUi(savedInstanceState);
        // Precondition: pointOfInterest must already be set, normally by onPreLoadData, because
        // this call and setBackdropPager read it without a null check.
        setAppBarData();

        // setup backdropPager view and its behavior
        setBackdropPager();

        // On recreation the details are rebuilt from the retained POI right away; a fresh view
        // shows the spinner until onNewDataReady.
        if (savedInstanceState != null) {
            showContent();
            setContentData();
        } else {
            hideContent();
        }

        return v;
    }

    private void bindViews(View v) {
        progressBar = v.findViewById(R.id.progress_bar);
        containerInformation = v.findViewById(R.id.container_poi_information);
        recyclerComments = v.findViewById(R.id.recycler_comments);
        appBarFabCall = v.findViewById(R.id.fab_app_bar);
        bottomSheetFabCall = v.findViewById(R.id.fab_bottom_sheet);
        backdropPager = v.findViewById(R.id.backdrop_pager);
        // behaviors
        anchoredBottomSheet = v.findViewById(R.id.bottom_sheet_anchored);
        overlayAppBarLayout = v.findViewById(R.id.overlay_appbarlayout);
        // Buttons
        buttonLeaveComment = v.findViewById(R.id.buttonLeaveComment);
        buttonAppointment = v.findViewById(R.id.buttonAppointment);
        buttonRepresent = v.findViewById(R.id.buttonRepresent);
    }

    /**
     * Each button opens a fullscreen page in the host activity, which must be a GAKHomeActivity,
     * with this fragment registered beneath it and the id of whichever POI is stored at tap time.
     */
    private void setButtonsClickListener() {
        buttonLeaveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GAKHomeActivity) getActivity()).addFullscreenFragment(BottomSheetAnchoredFragment.this, LeaveCommentFragment.class, LeaveCommentFragment.buildBundle(pointOfInterest.getId()));
            }
        });

        buttonRepresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GAKHomeActivity) getActivity()).addFullscreenFragment(BottomSheetAnchoredFragment.this, RepresentSchoolFragment.class, RepresentSchoolFragment.buildBundle(pointOfInterest.getId()));
            }
        });

        buttonAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GAKHomeActivity) getActivity()).addFullscreenFragment(BottomSheetAnchoredFragment.this, BeContactedFragment.class, BeContactedFragment.buildBundle(pointOfInterest.getId()));
            }
        });
    }

    private void inflateBehaviors() {
        bottomSheetAnchoredBehavior = BottomSheetAnchoredBehavior.from(anchoredBottomSheet);
        overlayAppBarLayoutBehavior = OverlayAppBarLayoutBehavior.from(overlayAppBarLayout);
        backdropPagerBehavior = BackdropBottomSheetBehavior.from(backdropPager);

        // Single sheet listener: it restyles the app bar, records the state and, while the sheet
        // is locked for preloading, finishes a preload once the collapse it requested is reported.
        bottomSheetAnchoredBehavior.addBottomSheetCallback(new BottomSheetAnchoredBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Runs before bottomSheetState is updated, so fadeAppBarColors still sees the
                // state being left when deciding about the overlay toolbar.
                updateAppBarUi(newState);

                bottomSheetState = newState;

                // The sheet is locked only between onPreLoadData and onNewDataReady, so this
                // completes collapseBottomSheetForPreload when that method had to trigger a state
                // change.
                if (!bottomSheetAnchoredBehavior.isExpandable()) {
                    onPreloadUi();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    private void setMainColor() {
        // Premium POIs use a fixed resource color; others use the primary color from the app-wide
        // configurator theme.
        if (pointOfInterest.isPremium()) {
            mainColor = ContextCompat.getColor(getContext(), R.color.premiumPrimary);
        } else {
            mainColor = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary();
        }
    }

    private void setButtonsUi() {

        // Each action button gets its icon on top tinted to mainColor and text in the same color,
        // so setMainColor must have run first.
        Drawable imgComment = TintUtils.getIconTintedFromColorInt(getContext(),R.drawable.ic_star,mainColor);
        buttonLeaveComment.setCompoundDrawablesWithIntrinsicBounds(null,imgComment,null,null);
        buttonLeaveComment.setTextColor(mainColor);

        Drawable imgAppointment = TintUtils.getIconTintedFromColorInt(getContext(),R.drawable.ic_event,mainColor);
        buttonAppointment.setCompoundDrawablesWithIntrinsicBounds(null,imgAppointment,null,null);
        buttonAppointment.setTextColor(mainColor);

        Drawable imgRepresent = TintUtils.getIconTintedFromColorInt(getContext(),R.drawable.ic_work,mainColor);
        buttonRepresent.setCompoundDrawablesWithIntrinsicBounds(null,imgRepresent,null,null);
        buttonRepresent.setTextColor(mainColor);

    }

    private void initFabCallClickListener() {

        // One listener shared by both FABs; a new CallDelegate is built per tap with the phone
        // number of the POI stored at that moment.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallDelegate callDelegate = new CallDelegate(getActivity(), pointOfInterest.getPhoneNumber());
                callDelegate.queryPhoneNumber();
            }
        };

        appBarFabCall.setOnClickListener(onClickListener);
        bottomSheetFabCall.setOnClickListener(onClickListener);
    }

    private void initAppBarMerger(View v) {
        overlayToolbar = v.findViewById(R.id.overlay_toolbar);
        bottomSheetToolbar = v.findViewById(R.id.bottom_sheet_toolbar);

        // AppBarMerger receives both toolbar containers, and all app bar text, images and color
        // fades below go through it.
        appBarMerger = new AppBarMerger(overlayToolbar, bottomSheetToolbar);

        setToolbarClickListener();
    }

    private void setToolbarClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandBottomSheetIfCollapsed();
            }
        };

        // Tapping either the toolbar container or its merged_toolbar child expands a sheet that is
        // in state 5.
        bottomSheetToolbar.setOnClickListener(onClickListener);
        bottomSheetToolbar.findViewById(R.id.merged_toolbar).setOnClickListener(onClickListener);
    }

    private void expandBottomSheetIfCollapsed() {
        // Acts only from state 5 and moves to state 3; the fade starts before setState so the
        // colors begin changing as the sheet starts to move.
        if (bottomSheetAnchoredBehavior != null && bottomSheetAnchoredBehavior.getState() == 5) {
            fadeAppBarUiNonCollapsed();
            bottomSheetAnchoredBehavior.setState(3);
        }
    }

    /**
     * Pushes the state back into the behavior, then picks the look: state 5 fades to the white
     * collapsed style, any other state to the main-color style.
     */
    private void updateAppBarUi(int state) {
        bottomSheetAnchoredBehavior.setState(state);

        if (state == 5) {
            fadeAppBarUiCollapsed();
        } else {
            fadeAppBarUiNonCollapsed();
        }
    }

    private void fadeAppBarUiCollapsed() {
        // Applied only when the merger allows the collapsed style; the from/to pairs are the
        // reverse of fadeAppBarUiNonCollapsed except for the rating bar colors, which use their
        // own pair.
        if (appBarMerger != null && appBarMerger.uiCanBeSetCollapsed()) {
            int fromBackgroundColor = mainColor;
            int toBackgroundColor = Color.WHITE;
            int fromTextColor = Color.WHITE;
            int toTextColor = ContextCompat.getColor(getContext(), R.color.tv_text_appearance_caption);

            int fromToolbarTitleColor = Color.WHITE;
            int toToolbarTitleColor = Color.BLACK;

            int fromRatingBarTitleColor = ContextCompat.getColor(getContext(), R.color.rating_bar_full);
            int toRatingBarTitleColor = ContextCompat.getColor(getContext(), R.color.rating_bar_empty);

            fadeAppBarColors(fromBackgroundColor, toBackgroundColor, fromTextColor, toTextColor,
                    fromToolbarTitleColor, toToolbarTitleColor,
                    fromRatingBarTitleColor, toRatingBarTitleColor);

            appBarMerger.setUiStateCollapsed();
        }
    }

    private void fadeAppBarUiNonCollapsed() {
        // Requires the sheet to be expandable, so while it is locked for preloading the app bar
        // keeps the collapsed style whatever state is set.
        if (bottomSheetAnchoredBehavior != null && bottomSheetAnchoredBehavior.isExpandable() &&
                appBarMerger != null && appBarMerger.uiCanBeSetNonCollapsed()) {
            int fromBackgroundColor = Color.WHITE;
            int toBackgroundColor = mainColor;
            int fromTextColor = ContextCompat.getColor(getContext(), R.color.tv_text_appearance_caption);
            int toTextColor = Color.WHITE;

            int fromToolbarTitleColor = Color.BLACK;
            int toToolbarTitleColor = Color.WHITE;

            int fromRatingBarTitleColor = ContextCompat.getColor(getContext(), android.R.color.white);
            int toRatingBarTitleColor = ContextCompat.getColor(getContext(), R.color.transparent_white);

            fadeAppBarColors(fromBackgroundColor, toBackgroundColor, fromTextColor, toTextColor,
                    fromToolbarTitleColor, toToolbarTitleColor,
                    fromRatingBarTitleColor, toRatingBarTitleColor);

            appBarMerger.setUiStateNonCollapsed();
        }
    }

    private void fadeAppBarColors(int fromBackgroundColor, int toBackgroundColor,
                                  int fromTextColor, int toTextColor,
                                  int fromToolbarTitleColor, int toToolbarTitleColor,
                                  int fromRatingBarTitleColor, int toRatingBarTitleColor) {

        // The sheet toolbar always fades; the overlay toolbar fades only when bottomSheetState is
        // 4, which inside the sheet callback is the state being left.
        TintUtils.tintFadeBackgroundColor(bottomSheetToolbar, fromBackgroundColor, toBackgroundColor);
        if (bottomSheetState == 4) {
            TintUtils.tintFadeBackgroundColor(overlayToolbar, fromBackgroundColor, toBackgroundColor);
        }

        appBarMerger.setColorsRatingBars(fromRatingBarTitleColor, toRatingBarTitleColor);

        appBarMerger.fadeColorsToolbarTitle(fromToolbarTitleColor, toToolbarTitleColor);
        appBarMerger.fadeColorsRowDescs(fromTextColor, toTextColor);
        appBarMerger.fadeColorsInfoTvs1(fromTextColor, toTextColor);
        appBarMerger.fadeColorsInfoTvs2(fromTextColor, toTextColor);
        // The distance and success-rate icons are re-tinted to the target text color only, with no
        // starting color.
        appBarMerger.setImages1(R.drawable.ic_distance, toTextColor);
        appBarMerger.setImages2(R.drawable.ic_success_rate, toTextColor);
    }

    private void initToolbarNavigationClickListener() {
        // Navigation tap sends the sheet to state 5 and returns its content to the top.
        overlayAppBarLayoutBehavior.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetAnchoredBehavior.setState(5);
                resetBottomSheetScrollTop();
            }
        });
    }

    /**
     * Resets the NestedScrollView (inner list of bottomSheet) to its top position and restores
     * over-scrolling once the top position is reached.
     */
    private void resetBottomSheetScrollTop() {
        anchoredBottomSheet.setOverScrollMode(View.OVER_SCROLL_NEVER);
        anchoredBottomSheet.fullScroll(View.FOCUS_UP);
        // The listener stays installed, so any later scroll event that touches 0 sets ALWAYS
        // again; a jump from scrollY 800 reports scrollY 0 and restores over-scroll.
        anchoredBottomSheet.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int scrollableAreaTopPos = 0;
                if (scrollableAreaTopPos == scrollY || scrollableAreaTopPos == oldScrollY) {
                    anchoredBottomSheet.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                }
            }
        });
    }

    private void initAppBarUi(@Nullable Bundle savedInstanceState) {
        // A fresh start begins at state 5; after recreation the retained bottomSheetState is
        // reused, and updateAppBarUi pushes it into the new behavior.
        if (savedInstanceState == null) {
            bottomSheetState = 5;
        }
        updateAppBarUi(bottomSheetState);
    }

    private void setAppBarData() {
        appBarMerger.setToolbarTitles(pointOfInterest.getName());
        appBarMerger.setRatingBars(PoiHelper.calculateRatingBarRank(pointOfInterest.getRank()));
        // The review count is passed twice, once to choose the plural form and once as the format
        // argument, so a count of 1 picks the singular string.
        appBarMerger.setRowDescs(getResources().getQuantityString(R.plurals.nb_review_poi, pointOfInterest.getNbReviews(), pointOfInterest.getNbReviews()));

        // A distance of 0 or less hides the distance row instead of showing a formatted value.
        if (pointOfInterest.getDistanceFromUser() > 0) {
            appBarMerger.setVisibilityDistance(View.VISIBLE);
            String distance = PoiHelper.getDistanceHumanReadable(getContext(), pointOfInterest.getDistanceFromUser());
            appBarMerger.setInfoTvs1(distance);
        } else {
            appBarMerger.setVisibilityDistance(View.GONE);
        }

        appBarMerger.setInfoTvs2(getString(R.string.license_success_rate, pointOfInterest.getSuccessRate()));
        Address address = pointOfInterest.getAddress();
        appBarMerger.setInfoTvs3(address.getStreet());
        // Joined with one space, so zip "12345" and city "Town" give "12345 Town".
        appBarMerger.setInfoTvs4(address.getZipCode() + " " + address.getCity());//dynamic container
        // Cleared first because this method runs again on each preload and on recreation; without
        // it price rows from earlier POIs would pile up. An empty price list leaves the containers
        // empty.
        appBarMerger.resetDynamicContainers();
        for (Price price : pointOfInterest.getPrices()) {
            String license = PoiHelper.getLicenseText(getContext(), price);
            appBarMerger.addTextViewInsideDynamicContainers(R.drawable.ic_euro, license);
        }
    }

    private void setBackdropPager() {

        // A new adapter is built on each call, so the pager and the backdrop behavior both switch
        // to the current POI's images.
        List<Image> images = pointOfInterest.getImages();
        BackdropPagerAdapter backdropPagerAdapter = new BackdropPagerAdapter(getContext(), images);
        backdropPager.setAdapter(backdropPagerAdapter);
        backdropPagerBehavior.setBackdropAdapter(backdropPagerAdapter);
    }

    private void setCommentsAdapter() {
        buildCommentsAdapter();
        // Nested scrolling is off so the list moves with the enclosing sheet instead of scrolling
        // on its own.
        recyclerComments.setNestedScrollingEnabled(false);
        recyclerComments.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerComments.setAdapter(commentsAdapter);
    }

    private void buildCommentsAdapter() {
        // A new adapter per call, so comments from a previous POI are not kept.
        commentsAdapter = new CommentsAdapter(getContext(), pointOfInterest.getComments());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the fragment below that this fullscreen page is finished, then drops the
        // reference.
        belowFullscreenFragment.onFullscreenDestroyed();
        belowFullscreenFragment = null;
    }

    // FullscreenFragment implementation
    @Override
    public String getBelowFragmentTag() {
        return belowFragmentTag;
    }

    @Override
    public void setBelowFragment(BelowFullscreenFragment belowFullscreenFragment) {
        this.belowFullscreenFragment = belowFullscreenFragment;
        // The tag is kept as a String for getBelowFragmentTag; the passed object must be a
        // Fragment for the cast to hold.
        this.belowFragmentTag = ((Fragment) belowFullscreenFragment).getTag();
    }

    // PoiLoaderCallback implementation
    @Override
    public void onPreLoadData(PointOfInterest preLoadedPoi) {
        // May run before the view exists; enableBottomSheetAnchored then just stores the flag.
        enableBottomSheetAnchored(false);
        pointOfInterest = preLoadedPoi;
        // The POI is stored before collapsing, since the preload refresh reads it.
        collapseBottomSheetForPreload();
    }

    @Override
    public void onNewDataReady(PointOfInterest newPoi) {
        // Unlocks the sheet, then shows the details, applies color, buttons and comments, and
        // reloads images from the full POI.
        enableBottomSheetAnchored(true);
        pointOfInterest = newPoi;
        showContent();
        setContentData();
        setBackdropPager();
    }

    private void enableBottomSheetAnchored(boolean enabled) {
        isBottomSheetEnabled = enabled;

        // Views and behavior are null if the loader calls before onCreateView; only the flag is
        // kept then.
        if (anchoredBottomSheet != null) {
            anchoredBottomSheet.setScrollingEnabled(enabled);
        }

        if (bottomSheetAnchoredBehavior != null) {
            bottomSheetAnchoredBehavior.setExpandable(enabled);
        }
    }

    private void setContentData(){
        setMainColor();
        setButtonsUi();
        setCommentsAdapter();
    }

    private void showContent() {
        progressBar.hide();
        progressBar.setVisibility(View.GONE);
        containerInformation.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of showContent: the details are hidden and the spinner shown while data loads.
     */
    private void hideContent() {
        containerInformation.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.show();
    }

    // BackListener implementation
    @Override
    public boolean onBackPressed() {
        // Back is consumed in any state other than 5: the app bar fades to the collapsed style,
        // the sheet moves to 5 and its content scrolls to the top. In state 5, false lets the host
        // handle back.
        int bottomSheetAnchoredState = bottomSheetAnchoredBehavior.getState();

        if (bottomSheetAnchoredState != 5) {
            fadeAppBarUiCollapsed();
            bottomSheetAnchoredBehavior.setState(5);
            resetBottomSheetScrollTop();

            return true;
        } else {
            return false;
        }
    }

    private void collapseBottomSheetForPreload() {
        // When a change is needed only setState is called, and the sheet callback runs onPreloadUi
        // once it is reported; if the sheet is already in 5 or the behavior is not yet bound, the
        // refresh runs here directly.
        if (bottomSheetAnchoredBehavior != null && bottomSheetAnchoredBehavior.getState() != 5) {
            bottomSheetAnchoredBehavior.setState(5);
        } else {
            onPreloadUi();
        }
    }

    private void onPreloadUi() {
        // Skipped while detached, because the resource and helper calls below need a Context.
        if (getContext() != null) {
            hideContent();
            setAppBarData();
            setBackdropPager();
        }
    }
}
