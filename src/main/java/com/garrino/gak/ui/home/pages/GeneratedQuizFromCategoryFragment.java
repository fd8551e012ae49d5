/*
 * Home page where the user picks categories in a mosaic grid and starts a quiz generated from
 * them. Two cursor loaders run between onStart and onStop. The first lists the child categories of
 * the configured root and fills the mosaic; it leaves out the tips root when a tip listing is
 * configured. The second fetches the generated quiz, which the floating button hands to a
 * GAKSuperQuizAccess delegate together with the selected category ids. The category list is kept
 * across recreation through the saved state, and the delegate saves and restores its own state
 * alongside it.
 */
package com.garrino.gak.ui.home.pages;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.configuration.others.QuizAccessor;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.R;
import com.garrino.genericak.loaders.GAKCategoryListCursorLoader;
import com.garrino.genericak.model.CategoryData;
import com.garrino.genericak.ui.access.GAKSuperQuizAccess;
import com.garrino.genericak.ui.adapters.MosaicAdapter;
import com.garrino.genericak.ui.widgets.MosaicGridLayout;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.ui.CategoryListActivity;
import com.cyvivik.feedget.learning.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A custom home page fragment to create a generated quiz by selected categories
 */
public class GeneratedQuizFromCategoryFragment extends PageFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String EXTRA_CATEGORIES = "categories";
    protected static final int LOADER_EXCLUDE_ID = 1;
    protected static final int LOADER_SUPER_QUIZ_ID = 2;

    protected MosaicGridLayout mosaicGrid;
    protected ViewGroup mosaicContainer;
    protected FloatingActionButton quizAccessButton;
    protected GAKSuperQuizAccess quizAccessDelegate;

    protected List<CategoryData> categories;
    protected MosaicAdapter mosaicAdapter;
    protected int categoryId;
    protected int simulationQuizId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored list is reused as it is, because buildCategoryMosaic reads the cursor
            // only while categories is still null.
            categories = (List<CategoryData>) savedInstanceState.getSerializable(EXTRA_CATEGORIES);
        }

        // Get quiz id and categoryId to display in Mosaic Grid
        simulationQuizId = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getMosaicConfig().getIdQuiz();
        // Both ids come from the mosaic configuration and must be set before the delegate is
        // built, since buildQuizAccessDelegate passes categoryId to it.
        categoryId = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getMosaicConfig().getIdRootCategory();

        quizAccessDelegate = buildQuizAccessDelegate();
        // The delegate receives the same saved state that onSaveInstanceState filled through it.
        quizAccessDelegate.onCreate(savedInstanceState);
    }

    private GAKSuperQuizAccess buildQuizAccessDelegate() {
        return new GAKSuperQuizAccess(this, true, categoryId, CategoryListActivity.Mode.QUIZ.value(), false, -1, QuizDataType.QuizGenType.CATEGORY.ordinal());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_mosaic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView(view);
    }

    public void bindView(View rootView) {
        mosaicGrid = (MosaicGridLayout) rootView.findViewById(R.id.mosaicGrid);
        mosaicContainer = (ViewGroup) rootView.findViewById(R.id.mosaicContainer);
        quizAccessButton = (FloatingActionButton) rootView.findViewById(R.id.startSimulationButton);

        // The adapter is given the floating button; the button's click listener is set later, when
        // the quiz loader finishes.
        mosaicAdapter = new MosaicAdapter(getContext(), quizAccessButton);
        mosaicGrid.setAdapter(mosaicAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        quizAccessDelegate.onSaveInstanceState(outState);

        // The adapter exists only after the view was bound; without it no category list is saved,
        // and the next onCreate leaves categories null.
        if (mosaicAdapter != null) {
            outState.putSerializable(EXTRA_CATEGORIES, (Serializable) mosaicAdapter.getCategories());
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
        startLoader();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopLoader();
    }

    /**
     * Called from onStart, and stopLoader from onStop, so the loaders are managed only while the
     * fragment is started.
     */
    public void startLoader() {
        Utils.restartLoaderInFragment(this, LOADER_EXCLUDE_ID, null, this);
        Utils.restartLoaderInFragment(this, LOADER_SUPER_QUIZ_ID, null, this);
    }

    public void stopLoader() {
        Utils.destroyLoaderInFragment(this, LOADER_EXCLUDE_ID);
        Utils.destroyLoaderInFragment(this, LOADER_SUPER_QUIZ_ID);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // The category loader is created only while the fragment has an activity and is not
        // detached; otherwise null is returned for it.
        if (id == LOADER_EXCLUDE_ID && this.getActivity() != null && !this.isDetached()) {
            if (GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().hasListingConfigTip()) {
                // get the id of the tips root category to exclude it from the display
                int excludedId = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getListingConfigTip().getIdRoot();
                // The single excluded id matches the single placeholder in
                // makeSelectionArgsPlaceholders; a subclass that changes the clause must keep the
                // argument count in step.
                String[] excludedIdsList = new String[]{String.valueOf(excludedId)};
                loader = new GAKCategoryListCursorLoader(getActivity(), categoryId, makeSelectionArgsPlaceholders(), excludedIdsList);
            } else {
                loader = new GAKCategoryListCursorLoader(getActivity(), categoryId);
            }
        } else if (id == LOADER_SUPER_QUIZ_ID) {
            // A value of -1 means no quiz id is configured, and the loader is then built without
            // one.
            if (simulationQuizId != -1) {
                loader = new GeneratedQuizListCursorLoader(getContext(), simulationQuizId);
            } else {
                loader = new GeneratedQuizListCursorLoader(getContext());
            }
        }
        return loader;
    }


    protected String makeSelectionArgsPlaceholders() {
        return "category.id NOT IN (?)";
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        if (loader.getId() == LOADER_EXCLUDE_ID) {
            buildCategoryMosaic(cursor);
        } else if (loader.getId() == LOADER_SUPER_QUIZ_ID) {
            // Each quiz result replaces the listener, so a click uses the cursor from the latest
            // quiz load.
            quizAccessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onQuizItemClicked(cursor);
                }
            });
        }
    }

    protected void onQuizItemClicked(final Cursor cursor) {
        QuizAccessor.checkAccessForQuiz(getActivity(), QuizDataType.QuizGenType.CATEGORY.ordinal(), false, true, new QuizAccessor.QuizAccessorListener() {
            @Override
            public void onAccessQuiz() {
                // The stored cursor is moved to its first row on every click, because the same
                // cursor is shared across clicks.
                cursor.moveToFirst();
                quizAccessDelegate.prepareIntentRestartOrContinue(cursor, simulationQuizId, getSelectedCategoryIds());
                quizAccessDelegate.accessItemClick();

                ContestNode contestNode = PrefUtils.Global.getCurrentContestNode();
                // The tracking event label is formatted with the current contest node's name.
                GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingEventCustomSimulationStart, contestNode.getName()));
            }
        });
    }

    private String[] getSelectedCategoryIds() {
        Set<String> selectedCategoryIds = mosaicAdapter.getSelectedCategoryIds();
        // Converts the adapter's set of selected ids to an array; an empty selection gives an
        // empty array.
        return selectedCategoryIds.toArray(new String[selectedCategoryIds.size()]);
    }

    /**
     * Method to refresh mosaic grid
     */
    private void buildCategoryMosaic(Cursor categoryCursor) {
        // A null or empty cursor leaves the grid and its visibility unchanged.
        if (categoryCursor != null && categoryCursor.moveToFirst()) {
            if (categories == null) {
                categories = new ArrayList<CategoryData>();

                categoryCursor.moveToFirst();
                do {
                    // Columns are read by position, so the loader's projection must keep the id at
                    // 0, the name at 2, the image at 13 and the quiz count at 16.
                    int categoryIdServer = categoryCursor.getInt(0);
                    String categoryName = categoryCursor.getString(2);
                    String categoryImage = categoryCursor.getString(13);
                    //number of quizzes, categories without any are skipped
                    int nbChild = categoryCursor.getInt(16);
                    // For example, a row with 0 in column 16 is left out, and a row with 3 is
                    // added as unselected.
                    if (nbChild > 0) {
                        CategoryData category = new CategoryData(categoryIdServer, categoryName, categoryImage, false);
                        categories.add(category);
                    }

                } while (categoryCursor.moveToNext());

            }
            mosaicAdapter.setCategories(categories);

            // The container is shown only when at least one category was kept, and it is hidden
            // again only in onLoaderReset.
            if (!categories.isEmpty()) {
                mosaicContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset of either loader hides the button and clears the grid, not only the reset of the
        // loader whose data went away.
        quizAccessButton.hide();
        mosaicContainer.setVisibility(View.GONE);
        mosaicGrid.removeAllViews();
    }

}
