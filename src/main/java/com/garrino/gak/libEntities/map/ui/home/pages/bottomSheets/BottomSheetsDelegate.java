/*
 * Coordinates three bottom sheets on a map page (a summary, a list of points of interest and a
 * filter panel) and an anchored fragment that shows one point's details. Public show methods hide
 * the other sheets before raising one, and the BottomSheetBehavior callbacks chain the next step:
 * hiding the filter or the list brings the summary back, and collapsing the list after it was
 * hidden syncs and shows its rows. The filter button writes its choices into
 * PointOfInterestRetriever's static setters and then notifies the FilterListener. While an
 * anchored fragment is set, summary and filter requests hide every sheet instead. The constructor
 * must run first, because it binds the views and creates the behaviors that every other method
 * reads.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.garrino.api.whatsAround.ws.SortBy;
import com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.EmptyStateDelegate;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.PointOfInterestAdapter;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.PointOfInterestRetriever;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks.FilterListener;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks.PoiLoaderCallback;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks.SinglePoiCallback;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.FullscreenFragment;

/**
 * Implements SinglePoiCallback so that onRetrieved receives the result of the query started in
 * showBottomSheetAnchored.
 */
public class BottomSheetsDelegate implements SinglePoiCallback  {
    /**
     * Bundle keys, one per sheet, under which saveInstanceState stores each behavior's state and
     * restoreInstanceState reads it back.
     */
    private static final String STATE_BOTTOM_SHEET_LIST = "STATE_BOTTOM_SHEET_LIST";
    private static final String STATE_BOTTOM_SHEET_SUMMARY = "STATE_BOTTOM_SHEET_SUMMARY";
    private static final String STATE_BOTTOM_SHEET_FILTER = "STATE_BOTTOM_SHEET_FILTER";

    private View bottomSheetFilter;
    private Button buttonFilter;
    private View bottomSheetList;
    private View bottomSheetSummary;
    private Button buttonShowList;
    private RecyclerView recyclerView;
    private Spinner spinnerSortBy;
    private CheckBox checkBoxNoteMin;
    private CheckBox checkBoxPremiumOnly;
    private FloatingActionButton fabValidateFilter;

    private BottomSheetBehavior bottomSheetListBehavior;
    private BottomSheetBehavior bottomSheetFilterBehavior;
    private BottomSheetBehavior bottomSheetSummaryBehavior;
    private Context context;

    /**
     * Null means "do not sort". The spinner listener updates it, but it only reaches the retriever
     * when the filter FAB is pressed, so changing the spinner alone applies nothing.
     */
    private SortBy sortBy;
    /**
     * Placeholder attached to the recycler's parent when there are no results. It is kept so
     * showRecyclerView can remove it before deciding again, which stops placeholders from stacking
     * up.
     */
    private View emptyStateView;
    /**
     * A non-null value means a detail fragment is on top. The fragment is cast to
     * PoiLoaderCallback, so any fragment set here must implement that interface.
     */
    private FullscreenFragment bottomSheetAnchoredFragment;

    private FilterListener filterListener;

    private PointOfInterestAdapter pointOfInterestAdapter;

    /**
     * bindViews must come first because every init step reads the bound fields. initBottomSheets
     * ends by hiding all three sheets, so the page starts with none shown.
     */
    public BottomSheetsDelegate(View view, PointOfInterestAdapter pointOfInterestAdapter, FilterListener filterListener) {
        this.context = view.getContext();
        this.pointOfInterestAdapter = pointOfInterestAdapter;
        this.filterListener = filterListener;

        bindViews(view);
        initBottomSheets();
        initButtons();
        initRecyclerView();
        initFilterUi();
    }

    /**
     * Saves the current state int of each behavior, whatever it is at that moment.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putInt(STATE_BOTTOM_SHEET_LIST, bottomSheetListBehavior.getState());
        outState.putInt(STATE_BOTTOM_SHEET_SUMMARY, bottomSheetSummaryBehavior.getState());
        outState.putInt(STATE_BOTTOM_SHEET_FILTER, bottomSheetFilterBehavior.getState());
    }

    /**
     * The default of -1 marks a missing key, so only sheets that have a saved state are restored.
     * A null bundle, as on first creation, leaves the hidden start state in place.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int stateList = savedInstanceState.getInt(STATE_BOTTOM_SHEET_LIST, -1);
            int stateSummary = savedInstanceState.getInt(STATE_BOTTOM_SHEET_SUMMARY, -1);
            int stateFilter = savedInstanceState.getInt(STATE_BOTTOM_SHEET_FILTER, -1);

            if (stateList > -1)
                bottomSheetListBehavior.setState(stateList);
            if (stateSummary > -1)
                bottomSheetSummaryBehavior.setState(stateSummary);
            if (stateFilter > -1)
                bottomSheetFilterBehavior.setState(stateFilter);
        }
    }

    private void initFilterUi() {
        fabValidateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noteMin is 0 when the checkbox is unchecked and 16 when it is checked.
                int noteMin = 0;

                if(checkBoxNoteMin.isChecked())
                    noteMin = 16;

                boolean premiumOnly = checkBoxPremiumOnly.isChecked();

                // These setters are static, so the values hold for every user of the retriever.
                // The listener is told only after all three are set.
                PointOfInterestRetriever.setNoteMin(noteMin);
                PointOfInterestRetriever.setPremiumOnly(premiumOnly);
                PointOfInterestRetriever.setSortBy(sortBy);

                filterListener.onFilterApplied();
            }
        });

        spinnerSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the displayed label with localized strings, so spinner entries must
                // match R.string.by_mark or R.string.by_success_rate exactly. Any other label,
                // such as a "no sort" entry, yields null.
                String selectedSortBy = (String) parent.getAdapter().getItem(position);
                if (selectedSortBy.equals(context.getString(R.string.by_mark))) {
                    sortBy = SortBy.Mark;
                } else if (selectedSortBy.equals(context.getString(R.string.by_success_rate))) {
                    sortBy = SortBy.SuccessRate;
                } else {
                    // Default is : do not sort
                    sortBy = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No need to implement
            }
        });
    }

    private void bindViews(View view) {
        bottomSheetSummary = view.findViewById(R.id.bottomSheetSummary);
        bottomSheetList = view.findViewById(R.id.bottomSheetList);
        bottomSheetFilter = view.findViewById(R.id.bottomSheetFilter);
        buttonShowList = view.findViewById(R.id.buttonShowList);
        buttonFilter = view.findViewById(R.id.buttonFilter);
        recyclerView = view.findViewById(R.id.recycler_poi);
        spinnerSortBy = view.findViewById(R.id.spinner_maps_sort);
        checkBoxNoteMin = view.findViewById(R.id.checkbox_note_min);
        checkBoxPremiumOnly = view.findViewById(R.id.checkbox_premium_only);
        fabValidateFilter = view.findViewById(R.id.fab_validate_filter);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Turns off nested scrolling for the recycler inside the list sheet.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(pointOfInterestAdapter);
    }

    // --------------------- BOTTOM SHEETS ---------------------

    private void initBottomSheets() {
        // Behaviors must exist before callbacks can be attached to them. The summary sheet gets no
        // callback, so hiding it never triggers another sheet.
        inflateBehaviors();
        setBottomSheetsCallback();
        hideBottomSheets();
    }

    private void setBottomSheetsCallback() {
        BottomSheetBehavior.BottomSheetCallback callbackFilter = buildBottomSheetFilterCallback();
        bottomSheetFilterBehavior.setBottomSheetCallback(callbackFilter);

        BottomSheetBehavior.BottomSheetCallback callbackList = buildBottomSheetListCallback();
        bottomSheetListBehavior.setBottomSheetCallback(callbackList);
    }

    private void inflateBehaviors() {
        bottomSheetSummaryBehavior = BottomSheetBehavior.from(bottomSheetSummary);
        bottomSheetListBehavior = BottomSheetBehavior.from(bottomSheetList);
        bottomSheetFilterBehavior = BottomSheetBehavior.from(bottomSheetFilter);
    }

    /**
     * Reacts only to HIDDEN. Going through showBottomSheetSummaryIfPossible means the summary
     * returns only when the list is also hidden, so hiding the filter on the way to the list does
     * not pop the summary up.
     */
    private BottomSheetBehavior.BottomSheetCallback buildBottomSheetFilterCallback() {
        return new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // If hidden, show summary unless the list is being shown
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    showBottomSheetSummaryIfPossible();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // NO ACTION
            }
        };
    }

    private BottomSheetBehavior.BottomSheetCallback buildBottomSheetListCallback() {
        return new BottomSheetBehavior.BottomSheetCallback() {
            // Remembers the last resting state (HIDDEN, COLLAPSED or EXPANDED) and ignores
            // dragging and settling, so wasHidden reflects where the sheet last rested. It starts
            // as HIDDEN to match the hidden sheets at construction.
            private int previousStableState = BottomSheetBehavior.STATE_HIDDEN;

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Calls showBottomSheetSummary rather than the IfPossible variant, so the filter
                // is also forced hidden, unless an anchored fragment is on top, in which case
                // everything is hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    showBottomSheetSummary();
                    previousStableState = newState;
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // While a query runs, the recycler is hidden so stale rows are not shown.
                    // Otherwise rows are synced only when coming from hidden. For example, HIDDEN
                    // → COLLAPSED syncs, but EXPANDED → COLLAPSED does nothing because the rows
                    // are already displayed.
                    if (PointOfInterestRetriever.isQueryInProgress()) {
                        hideRecyclerView();
                    } else if(wasHidden()){
                        syncDataAndShowList();
                    }
                    previousStableState = newState;
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    previousStableState = newState;
                }
            }

            private boolean wasHidden(){
                return previousStableState == BottomSheetBehavior.STATE_HIDDEN;
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // NO ACTION
            }
        };
    }

    /**
     * Clears any earlier placeholder first. With a null or empty adapter it attaches the
     * empty-state view and leaves the recycler as it was; otherwise it makes the recycler visible
     * and fades it in.
     */
    private void showRecyclerView(){
        ViewGroup parentView = (ViewGroup) recyclerView.getParent();

        if(emptyStateView != null){
            parentView.removeView(emptyStateView);
            emptyStateView = null;
        }

        if(pointOfInterestAdapter == null || pointOfInterestAdapter.isEmpty()){
            emptyStateView = EmptyStateDelegate.attachEmptyStateViewToRoot(parentView);

            EmptyStateDelegate.initEmptyState(
                    parentView,
                    R.string.no_result,
                    0,
                    R.drawable.ic_empty_results
            );
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.animate().alpha(1.0f).start();
        }
    }

    /**
     * Alpha is set to 0 so the fade in showRecyclerView starts from fully transparent.
     */
    private void hideRecyclerView(){
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAlpha(0f);
    }

    private void initButtons() {
        buttonShowList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheetList();
            }
        });
        buttonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheetFilter();
            }
        });
    }

    /**
     * If the list is already collapsed or expanded, it refreshes the rows in place. Otherwise it
     * hides the recycler and the other sheets and collapses the list, and the list callback then
     * syncs the data on that HIDDEN → COLLAPSED step. It does not check for an anchored fragment.
     */
    public void showBottomSheetList() {
        if (bottomSheetListBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || bottomSheetListBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            syncDataAndShowList();
        } else {
            hideRecyclerView();
            bottomSheetFilterBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetSummaryBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetListBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Unlike showBottomSheetList, this hides the recycler even when the list is already open, so
     * old results disappear while a new search loads.
     */
    public void showBottomSheetListForNewSearch() {
        hideRecyclerView();
        bottomSheetFilterBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetSummaryBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetListBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Does nothing while an anchored fragment is on top. With search enabled it opens or refreshes
     * the list; otherwise it refreshes an open list, or else tries to show the summary.
     */
    public void showBottomSheetListIfNeeded() {
        if (!hasBottomSheetAnchoredFragmentOnTop()) {
            if (PointOfInterestRetriever.isSearchEnabled()) {
                showBottomSheetList();
            } else if (bottomSheetListBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || bottomSheetListBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                syncDataAndShowList();
            } else {
                showBottomSheetSummaryIfPossible();
            }
        }
    }

    /**
     * The adapter must sync before showRecyclerView, because that method reads isEmpty to choose
     * between the rows and the empty state.
     */
    private void syncDataAndShowList() {
        pointOfInterestAdapter.notifySyncData();
        showRecyclerView();
    }

    /**
     * Requires both the list and the filter to be hidden, so it never takes over from a sheet that
     * is open.
     */
    public void showBottomSheetSummaryIfPossible(){
        if(bottomSheetListBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN && bottomSheetFilterBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN){
            showBottomSheetSummary();
        }
    }

    /**
     * Hides the filter and the list before collapsing the summary, so only the summary remains.
     */
    public void showBottomSheetSummary() {
        if (!hasBottomSheetAnchoredFragmentOnTop()) {
            bottomSheetFilterBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetSummaryBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            hideBottomSheets();
        }
    }

    /**
     * Same pattern as showBottomSheetSummary, with the filter as the sheet raised.
     */
    public void showBottomSheetFilter() {
        if (!hasBottomSheetAnchoredFragmentOnTop()) {
            bottomSheetSummaryBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetFilterBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            hideBottomSheets();
        }
    }

    public void hideBottomSheets() {
        bottomSheetSummaryBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetListBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetFilterBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * The only test the class uses to decide whether anchored mode is on.
     */
    public boolean hasBottomSheetAnchoredFragmentOnTop() {
        return bottomSheetAnchoredFragment != null;
    }

    // --------------------- BOTTOM SHEET ANCHORED ---------------------

    public void showBottomSheetAnchored(int poiId, Location lastKnownLocation) {
        // The anchored fragment must be set before this call, since it is cast without a null
        // check. The sheets are hidden, the fragment is preloaded with the adapter's copy of the
        // point so it has something to show at once, and the full data arrives later in
        // onRetrieved.
        hideBottomSheets();

        PointOfInterest pointOfInterest = pointOfInterestAdapter.getPointOfInterestById(poiId);
        ((PoiLoaderCallback) bottomSheetAnchoredFragment).onPreLoadData(pointOfInterest);

        PointOfInterestRetriever.queryPointOfInterest(this, pointOfInterest, lastKnownLocation);
    }

    public void setBottomSheetAnchoredFragment(FullscreenFragment bottomSheetAnchoredFragment) {
        this.bottomSheetAnchoredFragment = bottomSheetAnchoredFragment;
    }

    public void resetBottomSheetAnchoredFragment() {
        // Clearing the field first lets showBottomSheetSummary proceed instead of falling back to
        // hiding everything.
        bottomSheetAnchoredFragment = null;
        showBottomSheetSummaryIfPossible();
    }

    @Override
    public void onRetrieved(PointOfInterest pointOfInterest) {
        // If the fragment was reset before the query finished, the result is dropped.
        if (hasBottomSheetAnchoredFragmentOnTop()) {
            ((PoiLoaderCallback) bottomSheetAnchoredFragment).onNewDataReady(pointOfInterest);
        }
    }

    /**
     * Any state other than HIDDEN, including collapsed, expanded or mid-drag, counts as shown.
     */
    public boolean isBottomSheetListShown(){
        return bottomSheetListBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    public boolean isBottomSheetFilterShown(){
        return bottomSheetFilterBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN;
    }
}
