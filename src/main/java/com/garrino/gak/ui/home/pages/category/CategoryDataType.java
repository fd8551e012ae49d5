/*
 * Reads the category to show from a fragment's arguments bundle and runs one cursor loader listing
 * that category's entries. initData has to run before the loader starts, because onCreateLoader
 * passes the id and mode it sets to the category list loader. When the page config has a tip
 * listing, the tip root category is left out through a NOT IN selection. Load results and resets
 * go to the caller's cursor swapper.
 */
package com.garrino.gak.ui.home.pages.category;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.ui.home.pages.base.BaseDataType;
import com.garrino.genericak.loaders.GAKCategoryListCursorLoader;
import com.cyvivik.feedget.learning.ui.listing.CursorSwapper;
import com.cyvivik.feedget.learning.utils.Utils;

public class CategoryDataType extends BaseDataType {

    /**
     * The single loader id; starting, stopping and both callbacks all key on it.
     */
    protected static final int LOADER_ID_CATEGORY          = 1;

    protected int          categoryId;
    protected String       categoryName;
    protected CategoryMode categoryMode;

    @Override
    public void initData(Bundle bundle) {
        if (bundle != null) {
            // A missing mode falls back to HAS_CHILD; the value is an enum ordinal, so enum order
            // decides what a stored number means and a number outside the enum's range throws.
            int ordinalCategoryMode = bundle.getInt("EXTRA_CATEGORY_MODE", CategoryMode.HAS_CHILD.ordinal());
            categoryMode = CategoryMode.values()[ordinalCategoryMode];

            if (bundle.containsKey("EXTRA_CATEGORY_ID")) {
                categoryId = bundle.getInt("EXTRA_CATEGORY_ID", 0);
            }
            else {
                // Without an explicit id the root id comes from the listing config for the mode,
                // which is why the mode is read first.
                retriverRootCategoryId();
            }

            // A missing name gives null, which getTitle then returns as is.
            categoryName = bundle.getString("EXTRA_CATEGORY_NAME");
        }
    }

    private void retriverRootCategoryId() {
        // Only LESSON and QUIZ have a root lookup; for ALL and HAS_CHILD categoryId keeps its
        // field default of 0.
        if (categoryMode == CategoryMode.LESSON) {
            categoryId = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getListingConfigLesson().getIdRoot();
        }
        else if (categoryMode == CategoryMode.QUIZ) {
            categoryId = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getListingConfigQuiz().getIdRoot();
        }
    }

    @Override
    public void startLoader(Fragment fragment, LoaderManager.LoaderCallbacks<Cursor> loaderCallback) {
        // No arguments are passed, since onCreateLoader takes the id and mode from the fields.
        Utils.restartLoaderInFragment(fragment, LOADER_ID_CATEGORY, null, loaderCallback);
    }

    @Override
    public void stopLoader(Fragment fragment) {
        Utils.destroyLoaderInFragment(fragment, LOADER_ID_CATEGORY);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args, Fragment fragment) {
        // Stays null for an unknown id or a detached fragment, and that null is what gets
        // returned.
        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_ID_CATEGORY:
                if (!fragment.isDetached()) {
                    if (GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().hasListingConfigTip()) {
                        // exclude the tip root category from the listing
                        int idTipRoot = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getListingConfigTip().getIdRoot();
                        // One placeholder matches the single argument built next; a tip root id of
                        // 7 becomes the argument "7", giving category.id NOT IN (7).
                        String selection = makeSelectionArgsPlaceholders();
                        String[] selectionArgs = new String[] {String.valueOf(idTipRoot) };
                        loader = new GAKCategoryListCursorLoader(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), categoryId, selection, selectionArgs, categoryMode);
                    }
                    else {
                        loader = new GAKCategoryListCursorLoader(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), categoryId, categoryMode);
                    }
                }
                break;
        }

        return loader;
    }

    private String makeSelectionArgsPlaceholders() {
        return "category.id NOT IN (?)";
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader, CursorSwapper cursorSwapper) {
        switch (loader.getId()) {
            case LOADER_ID_CATEGORY:
                // Passing null lets the listing release the old cursor when the loader is reset.
                cursorSwapper.swapCursor(null);
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor, CursorSwapper cursorSwapper) {
        switch (loader.getId()) {
            case LOADER_ID_CATEGORY:
                // The new cursor replaces the listing's current one.
                cursorSwapper.swapCursor(cursor);
                break;
        }

    }

    public CategoryMode getCategoryMode() {
        return categoryMode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Saved in the bundle by ordinal, so the declaration order matters.
     */
    public enum CategoryMode {
        ALL,
        QUIZ,
        LESSON,
        HAS_CHILD
    }
}
