/*
 * Fetches the past-paper documents over the network, groups them by category id, and then loads
 * from the local database only the categories those documents belong to. startLoader subscribes on
 * an io thread and handles results on the main thread. Each response rebuilds the id list and the
 * grouping, then restarts the cursor loader, whose where clause is built from that id list. When
 * the cursor arrives it is swapped into the adapter together with the grouping, which the adapter
 * uses for counts and clicks. stopLoader cancels the request and clears both fields.
 */
package com.garrino.bts.screens.home.pages.categories.pastpapers;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.garrino.bts.R;
import com.garrino.bts.screens.home.pages.categories.CategoryCursorAdapter;
import com.garrino.bts.screens.home.pages.categories.model.Category;
import com.garrino.bts.screens.home.pages.categories.model.Document;
import com.garrino.bts.ws.PastPaper;
import com.garrino.bts.ws.PastPaperGetResponse;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.ui.home.pages.base.BaseDataType;
import com.garrino.genericak.loaders.GAKCategoryListCursorLoader;
import com.cyvivik.feedget.learning.ui.listing.CursorSwapper;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PastPapersCategoryDataType extends BaseDataType {

    /**
     * Identifies the category cursor loader; onCreateLoader, onLoadFinished and onLoaderReset act
     * only for this id.
     */
    public static final int LOADER_ID = 1738;
    /**
     * Comma-separated category ids inserted into an SQL IN clause. Repeats are kept, because every
     * document appends each of its categories.
     */
    private String categoryIds;
    /**
     * Documents keyed by category id; a document tagged with several categories appears in each of
     * their lists.
     */
    private SparseArray<List<Document>> categoryData;
    private Subscription subscription;

    @Override
    public void initData(final Bundle bundle) {

    }

    @Override
    public void startLoader(final Fragment fragment, final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks) {
        subscription = PastPaper.getDocuments()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PastPaperGetResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // A failed request only shows a short toast; the loader is not restarted
                        // here.
                        Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.lead_access_ws_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(final PastPaperGetResponse pastPaperGetResponse) {
                        // Both fields are rebuilt from scratch on each response, so ids from an
                        // earlier response do not carry into the new query.
                        categoryIds = "";
                        categoryData = new SparseArray<>();
                        for (final Document document : pastPaperGetResponse.data) {
                            for (final Category category : document.getCategories()) {
                                // The first id goes in without a separator. For example, a
                                // document with category 4 followed by one with 7 and 4 gives
                                // "4,7,4".
                                if (TextUtils.isEmpty(categoryIds)) {
                                    categoryIds = categoryIds + category.id;
                                } else {
                                    categoryIds = categoryIds + "," + category.id;
                                }

                                // Appends to the category's list when one exists, else starts a
                                // new one, so each key holds every document tagged with it, in
                                // response order.
                                if (categoryData.get(category.id) != null) {
                                    categoryData.get(category.id).add(document);
                                } else {
                                    List<Document> documents = new ArrayList<Document>();
                                    documents.add(document);
                                    categoryData.put(category.id, documents);
                                }
                            }
                        }
                        // Restarting makes onCreateLoader run again with the new id list; this
                        // runs on the main thread because of observeOn.
                        Utils.restartLoaderInFragment(fragment, LOADER_ID, null, loaderCallbacks);
                    }
                });
    }

    @Override
    public void stopLoader(Fragment fragment) {
        // Unsubscribing drops any pending response, so onNext cannot restart the loader after
        // stop.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        categoryIds = null;
        categoryData = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle, final Fragment fragment) {
        GAKCategoryListCursorLoader categoryListCursorLoader = null;

        // Any other id returns null, so this data type creates only its own loader.
        if (id == LOADER_ID) {
            final String whereClause;
            // Ids are inlined into the SQL text rather than passed as arguments, so categoryIds
            // must hold only the numeric ids built in onNext.
            whereClause = "category.id IN (" + categoryIds + ")";
            categoryListCursorLoader = new GAKCategoryListCursorLoader(fragment.getContext(), GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getListingConfigCategory().getIdRoot(), whereClause, null);
        }

        return categoryListCursorLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader, CursorSwapper cursorSwapper) {
        if (loader.getId() == LOADER_ID) {
            // Releasing the cursor on reset keeps the adapter from reading a cursor the loader is
            // discarding.
            cursorSwapper.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor, CursorSwapper cursorSwapper) {
        if (loader.getId() == LOADER_ID) {
            // The grouping is handed over right after the swap. A later response assigns a new map
            // to categoryData, and the adapter keeps the old one until the next load finishes; the
            // cast requires the swapper to be a CategoryCursorAdapter.
            cursorSwapper.swapCursor(cursor);
            ((CategoryCursorAdapter) cursorSwapper).setCategoriesData(categoryData);
        }
    }
}
