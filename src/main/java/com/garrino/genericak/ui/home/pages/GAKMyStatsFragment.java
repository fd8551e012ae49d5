/*
 * Shows the current user's statistics in up to three sections: quiz progress and simulation
 * progress line charts, and per-category success bar charts. Each section is enabled by a bit in
 * the stat config read in onCreateView. Enabled sections are inflated from view stubs and stay
 * hidden until their loader delivers rows. Loaders restart on every start and are destroyed on
 * stop, and each finished load sets an availability flag. These three flags decide whether the
 * empty view shows and whether the two progress cards can be flipped.
 */
package com.garrino.genericak.ui.home.pages;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.home.PageConfig;
import com.garrino.gak.ui.home.pages.ConfiguredPageFragment;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.loaders.StatsQuizByCategoryListCursorLoader;
import com.garrino.genericak.loaders.StatsQuizListCursorLoader;
import com.garrino.genericak.ui.animations.FlipAnimation;
import com.garrino.genericak.utils.GenericAKUtils;
import com.garrino.genericak.utils.StatsUtils;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.cyvivik.feedget.learning.ui.GenericActivity;
import com.cyvivik.feedget.learning.utils.Utils;

public class GAKMyStatsFragment extends ConfiguredPageFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * filter statistics and charts to display depending on the module
     */
    private int moduleChooserFlag = 0;

    /**
     * Distinct ids that route each loader through onCreateLoader, onLoadFinished and
     * onLoaderReset.
     */
    private static final int LOADER_STAT_QUIZ = 1507051120;
    private static final int LOADER_STAT_SIMULATIONS = 1507051158;
    private static final int LOADER_STAT_QUIZ_CATEGORY = 1510261838; // category based

    /**
     * Separate single bits of the stat config's flag value, tested against moduleChooserFlag.
     */
    private static final int PROGRESS_SIMULATION = 0x1;
    private static final int PROGRESS_QUIZ = 0x2;
    private static final int PERCENT_SUCCESS = 0x4;
    /**
     * 0x3 is PROGRESS_SIMULATION | PROGRESS_QUIZ, that is 0x1 | 0x2.
     */
    private static final int PROGRESS_FULL = 0x3;

    //chart animation duration
    private int chartAnimationDuration = 1500;

    /**
     * Each stays null unless its bit is set, so later code either re-tests the bit or checks for
     * null before touching them.
     */
    private View progressQuizContainer;
    private View progressSimulationContainer;
    private View successCategoryContainer;

    private LinearLayout thematicsList;

    //this is for display the empty view with message (no stat , no datas, no question has been read....)
    private LinearLayout emptyView;

    //the value asked by the loader is equal to true if it has been able to load data
    private boolean areDataAvailableForQuizStat = false;
    private boolean areDataAvailableForSimulationStat = false;
    private boolean areDataAvailableForCategorySuccess = false;

    // We define a state that will be Triggered when none of the 'ad hoc' loaders find data to display
    private boolean isEmptyViewVisible = !areDataAvailableForQuizStat && !areDataAvailableForSimulationStat && !areDataAvailableForCategorySuccess;

    /**
     * Before onCreateView reads the config, moduleChooserFlag is 0, so earlier calls test against
     * an empty flag value.
     */
    public boolean needModuleForStat(int statModuleFlag) {
        return GenericAKUtils.needParameter(moduleChooserFlag, statModuleFlag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_stats, container, false);
        moduleChooserFlag = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getStatConfig().getStatItems();
        if (needModuleForStat(PROGRESS_QUIZ)) {
            // ViewStub.inflate replaces the stub with its layout and returns it; the section
            // starts GONE so no empty chart shows before its loader reports rows.
            progressQuizContainer = ((ViewStub) view.findViewById(R.id.stub_my_quiz_progress)).inflate();
            progressQuizContainer.setVisibility(View.GONE);
        }
        if (needModuleForStat(PROGRESS_SIMULATION)) {
            progressSimulationContainer = ((ViewStub) view.findViewById(R.id.stub_my_simulation_progress)).inflate();
            progressSimulationContainer.setVisibility(View.GONE);
        }
        if (GenericAKUtils.needParameter(moduleChooserFlag, PERCENT_SUCCESS)) {
            successCategoryContainer = ((ViewStub) view.findViewById(R.id.stub_my_stats_thematic)).inflate();
            successCategoryContainer.setVisibility(View.GONE);
        }
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        // Repeats onCreateView's bit tests, so the containers read here are the ones inflated
        // there.
        if (needModuleForStat(PROGRESS_QUIZ)) {
            // The lookup is scoped to this container because both progress sections carry the same
            // scoreLineChart and scoreLineChartTitle ids.
            LineChart scoreLineChart = (LineChart) progressQuizContainer.findViewById(R.id.scoreLineChart);
            TextView scoreLineChartTitle = (TextView) progressQuizContainer.findViewById(R.id.scoreLineChartTitle);
            scoreLineChartTitle.setText(R.string.my_stats_chart_title_quiz);
            StatsUtils.initScoreLineChart(scoreLineChart);
        }
        if (needModuleForStat(PROGRESS_SIMULATION)) {
            LineChart scoreLineChart = (LineChart) progressSimulationContainer.findViewById(R.id.scoreLineChart);
            TextView scoreLineChartTitle = (TextView) progressSimulationContainer.findViewById(R.id.scoreLineChartTitle);
            scoreLineChartTitle.setText(R.string.my_stats_chart_title_simulation);
            StatsUtils.initScoreLineChart(scoreLineChart);
        }
        if (GenericAKUtils.needParameter(moduleChooserFlag, PERCENT_SUCCESS)) {
            // Looked up in the whole content view rather than in successCategoryContainer.
            thematicsList = (LinearLayout) contentView.findViewById(R.id.thematics_list);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaders are restarted on each start, so returning to the page queries the stats again.
        loadData();
    }

    private void loadData() {
        loadChartData();
    }

    private void loadChartData() {
        if (needModuleForStat(PROGRESS_QUIZ))
            Utils.restartLoader(this, LOADER_STAT_QUIZ, null, this);
        if (needModuleForStat(PROGRESS_SIMULATION))
            Utils.restartLoader(this, LOADER_STAT_SIMULATIONS, null, this);
        if (GenericAKUtils.needParameter(moduleChooserFlag, PERCENT_SUCCESS))
            Utils.restartLoader(this, LOADER_STAT_QUIZ_CATEGORY, null, this);
    }

    @Override
    public void onStop() {
        // Loaders are destroyed before the base onStop, mirroring the restart in onStart.
        stopLoaders();
        super.onStop();
    }

    private void stopLoaders() {
        if (needModuleForStat(PROGRESS_QUIZ))
            Utils.destroyLoader(this, LOADER_STAT_QUIZ);
        if (needModuleForStat(PROGRESS_SIMULATION))
            Utils.destroyLoader(this, LOADER_STAT_SIMULATIONS);
        if (needModuleForStat(PERCENT_SUCCESS)) Utils.destroyLoader(this,LOADER_STAT_QUIZ_CATEGORY);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int idLoader, Bundle args) {
        // No loader is created without an attached activity, since each loader takes it as its
        // context.
        if (getActivity() == null || isDetached()) {
            return null;
        }

        int currentUserId = GenericAKApplication.getInstance().getUserEngine().getCurrentUser().getId();

        switch (idLoader) {
            case LOADER_STAT_QUIZ: {
                // Quiz and simulation share one loader class; the boolean passed to
                // buildUriForLoader selects the simulation URI when true.
                return new StatsQuizListCursorLoader(getActivity(), currentUserId, StatsQuizListCursorLoader.buildUriForLoader(false));
            }
            case LOADER_STAT_SIMULATIONS: {
                return new StatsQuizListCursorLoader(getActivity(), currentUserId, StatsQuizListCursorLoader.buildUriForLoader(true));
            }
            case LOADER_STAT_QUIZ_CATEGORY: {
                return new StatsQuizByCategoryListCursorLoader(getActivity(), currentUserId);
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int idLoader = loader.getId();

        // Each case records whether its loader found rows, then recomputes the empty view. Only
        // the two progress loaders re-check the flip animation, since it depends on both of their
        // flags.
        switch (idLoader) {
            case LOADER_STAT_QUIZ:
                if (hasData(data)) {
                    updateUserProgressChart(data, progressQuizContainer);
                    areDataAvailableForQuizStat = true;
                } else {
                    areDataAvailableForQuizStat = false;
                    progressQuizContainer.setVisibility(View.GONE);
                    // With no quiz rows the quiz card is hidden, so the simulation card is shown
                    // if its data already arrived, keeping one progress chart on screen.
                    if (areDataAvailableForSimulationStat) progressSimulationContainer.setVisibility(View.VISIBLE);
                }
                updateDisplayForEmptyView();
                checkToActivateAnimation();
                break;
            case LOADER_STAT_SIMULATIONS:
                if (hasData(data)) {
                    updateUserProgressChart(data, progressSimulationContainer);
                    areDataAvailableForSimulationStat = true;
                } else {
                    areDataAvailableForSimulationStat = false;
                }
                updateDisplayForEmptyView();
                checkToActivateAnimation();
                break;
            case LOADER_STAT_QUIZ_CATEGORY:
                if (hasData(data)) {
                    updateUserProgressByCategoryChart(data);
                    areDataAvailableForCategorySuccess = true;
                } else {
                    areDataAvailableForCategorySuccess = false;
                }
                updateDisplayForEmptyView();
                break;

            default:
                break;
        }
    }

    private boolean hasData(Cursor data) {
        // moveToFirst leaves the cursor on its first row, which updateUserProgressByCategoryChart
        // reads before advancing.
        return (getActivity() != null && data.moveToFirst());
    }

    private void updateUserProgressChart(Cursor data, View container) {
        // Only the first chart with data is made visible; the other is reached by flipping.
        if ((progressQuizContainer == null || progressQuizContainer.getVisibility() == View.GONE) && (progressSimulationContainer == null || progressSimulationContainer.getVisibility() == View.GONE)) {
            // Example: quiz rows arrive first while both cards are GONE, so the quiz card is
            // shown. When simulation rows follow, the quiz card is visible, so the simulation card
            // stays GONE.
            container.setVisibility(View.VISIBLE);
        }
        LineChart scoreLineChart = (LineChart) container.findViewById(R.id.scoreLineChart);
        scoreLineChart.setData(StatsUtils.GraphDataBuilder.build(data));
        // Both axes animate over chartAnimationDuration (1500).
        scoreLineChart.animateXY(chartAnimationDuration, chartAnimationDuration);
    }

    private void updateUserProgressByCategoryChart(Cursor data) {

        // Clearing first stops a reload from stacking a second set of panels under the first.
        thematicsList.removeAllViews();
        successCategoryContainer.setVisibility(View.VISIBLE);
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // do-while because hasData already moved the cursor to the first row; advancing first
        // would skip it.
        do {
            View thematicPanel = li.inflate(R.layout.view_my_stats_weaknesses_panel, null);
            HorizontalBarChart mChart = (HorizontalBarChart) thematicPanel.findViewById(R.id.barchart);
            // Column 2 over column 3 as a percentage, with the remainder as the second bar; for
            // example, 3 and 4 give 75 and 25.
            float goodAnswerPercent = data.getFloat(2) * 100 / data.getFloat(3);
            StatsUtils.buildChartAnswers(mChart, goodAnswerPercent, 100 - goodAnswerPercent, getContext());
            ((TextView) thematicPanel.findViewById(R.id.text_thematic_title)).setText(data.getString(1));
            thematicsList.addView(thematicPanel);
            mChart.invalidate();
        } while (data.moveToNext());
    }

    //in case of no data available the empty view is displayed
    private void updateDisplayForEmptyView() {
        // Only the containers whose bit is set exist.
        if (!areDataAvailableForCategorySuccess && !areDataAvailableForQuizStat && !areDataAvailableForSimulationStat) {
            emptyView.setVisibility(View.VISIBLE);
            if (successCategoryContainer != null) successCategoryContainer.setVisibility(View.GONE);
            if (progressQuizContainer != null) progressQuizContainer.setVisibility(View.GONE);
            if (progressSimulationContainer != null) progressSimulationContainer.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Enable the flip card animation only when both quiz and simulation data are available, disable it otherwise
     */
    private void checkToActivateAnimation() {
        // When both flags are true, both progress loaders ran, so both containers exist; the else
        // branch re-checks for null because either may be disabled.
        if (areDataAvailableForQuizStat && areDataAvailableForSimulationStat) {
            progressQuizContainer.setOnClickListener(flipAnimationClickListener);
            progressSimulationContainer.setOnClickListener(flipAnimationClickListener);
            // scoreRotate is shown on each card only while flipping is possible.
            progressQuizContainer.findViewById(R.id.scoreRotate).setVisibility(View.VISIBLE);
            progressSimulationContainer.findViewById(R.id.scoreRotate).setVisibility(View.VISIBLE);
        } else if (progressQuizContainer != null && progressSimulationContainer != null) {
            progressQuizContainer.setOnClickListener(null);
            progressSimulationContainer.setOnClickListener(null);
            progressQuizContainer.findViewById(R.id.scoreRotate).setVisibility(View.GONE);
            progressSimulationContainer.findViewById(R.id.scoreRotate).setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int idLoader = loader.getId();

        switch (idLoader) {
            // called when new update has been done or when there is no cursor anymore
            // that the old data have to be replace the new ones
            case LOADER_STAT_QUIZ:
            case LOADER_STAT_SIMULATIONS:
                // A reset of either progress loader turns off the activity's refreshing state,
                // which requires the host activity to be a GenericActivity.
                if (getActivity() == null || isDetached()) {
                    return;
                }
                ((GenericActivity) getActivity()).setRefreshingState(false);
                break;

            case LOADER_STAT_QUIZ_CATEGORY:
                // Removes panels built from the reset cursor, then falls through to default.
                thematicsList.removeAllViews();
            default:
                break;
        }
    }

    /**
     * Display of the animation and flipping of the progress charts
     */
    private View.OnClickListener flipAnimationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            flipCard();
        }
    };

    private void flipCard() {
        // The animation runs between the two progress cards, so both must exist;
        // checkToActivateAnimation attaches the click listener only when they do.
        FlipAnimation flipAnimation = new FlipAnimation(progressQuizContainer, progressSimulationContainer);

        // Reversed when the quiz card is hidden, that is, when the simulation card is the one
        // showing.
        if (progressQuizContainer.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }
        // Started on R.id.layout_anim in the fragment's view, so that view must still exist when a
        // card is clicked.
        getView().findViewById(R.id.layout_anim).startAnimation(flipAnimation);
    }

    @Override
    protected boolean neededConfigExist(PageConfig pageConfig) {
        // The page needs a stat config; this reports whether PageConfig holds one.
        return pageConfig.hasStatConfig();
    }

    @Override
    protected String getConfigParamName() {
        return "HomeConfig > PageConfig > statConfig";
    }
}
