/*
 * Shows a list of paths in a RecyclerView, filled from a cursor loader that is restarted on every
 * start of the fragment. onCreateView builds the adapter through bindView before any loader
 * callback can swap a cursor into it. When the configuration lists excluded category ids,
 * onCreateLoader turns them into a "NOT IN" selection with one placeholder per id and passes the
 * ids as selection arguments. Tapping an item reads the category and level ids from the adapter's
 * cursor row and asks the home activity to show the path detail fragment with them.
 */
package com.garrino.genericak.ui.home.pages;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.genericak.R;
import com.garrino.genericak.loaders.GAKPathListCursorLoader;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.adapters.GAKPathAdapter;
import com.garrino.genericak.ui.fragments.GAKPathDetailFragment;
import com.garrino.genericak.ui.layoutManager.ShiftedGridLayoutManager;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Arrays;

public class PathFragment extends PageFragment implements GAKPathAdapter.OnItemClickPathAdapterListener, LoaderManager.LoaderCallbacks<Cursor>  {

	/**
	 * Shared by onCreateLoader, onLoadFinished and onLoaderReset; callbacks for any other id are
	 * ignored.
	 */
	protected static final int LOADER_PATH_LIST = 1411121833;


	public final static String TAG = PathFragment.class.getSimpleName();

	// View
	protected RecyclerView recycler;
	protected TextView noItem;
	protected GAKPathAdapter adapter;

	//----------------------------------------------------------------------------------------------
	// Creation methods
	//----------------------------------------------------------------------------------------------
	public static PathFragment newInstance(){
        return new PathFragment();
    }

	public static Bundle buildDefaultBundle(){
		return new Bundle();
	}

	//----------------------------------------------------------------------------------------------
	// LifeCycle methods
	//----------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentLayoutId(), container, false);
		bindView(view);
		return view;
	}

	/**
	 * Update the content layout id to have an other layout than {@code R.layout.fragment_path_level}.
	 * @return the resource id of the layout
     */
	protected int getContentLayoutId(){
		return R.layout.fragment_path_level;
	}

	/**
	 * Binding Function to the view
	 * @param view the view to bind
	 */
	protected void bindView(View view){
		noItem = (TextView)view.findViewById(R.id.no_item);
		recycler = (RecyclerView)view.findViewById(R.id.pathlistview);

		// Goes through the overridable getLayoutManager so subclasses can replace the shifted
		// grid.
		recycler.setLayoutManager(getLayoutManager());

		adapter = new GAKPathAdapter(getActivity());
		adapter.setOnItemClickPathAdapterListener(this);
		recycler.setAdapter(adapter);
	}

	/**
	 * Return the view layout manager. The default implementation return a
	 * {@link ShiftedGridLayoutManager}
	 * @return the LayoutManager
     */
	protected RecyclerView.LayoutManager getLayoutManager() {
		return new ShiftedGridLayoutManager(getActivity());
	}

    @Override
    public void onStart() {
        super.onStart();
        // Restarting instead of initialising makes the list reload each time the page becomes
        // visible again; it relies on the adapter created in bindView.
        Utils.restartLoader(this, LOADER_PATH_LIST, null, this);
    }

	//----------------------------------------------------------------------------------------------
	// Loader methods
	//----------------------------------------------------------------------------------------------
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle b) {
		Loader<Cursor> loader = null;

		switch (id){
			case LOADER_PATH_LIST:
				int[] excludedCategoryArray = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getPathConfig().getExcludedCategoryArray();
				if(excludedCategoryArray.length > 0) {
					// For {3, 7}, Arrays.toString gives "[3, 7]", removing brackets gives "3, 7",
					// and splitting on commas with surrounding spaces gives {"3", "7"}.
					String[] idsList = Arrays.toString(excludedCategoryArray)
							.replaceAll("[\\[\\]]", "")
							.split("\\s*,\\s*");
					// Builds one placeholder per id so the ids are bound as selection arguments
					// instead of being written into the SQL text.
					String selectionExcludeId = makeSelectionArgsPlaceholders(idsList);
					loader = new GAKPathListCursorLoader(getActivity(), selectionExcludeId, idsList, 1);
				}else{
					// With no excluded categories the loader gets neither a selection nor
					// arguments, so nothing is filtered out.
					loader = new GAKPathListCursorLoader(getActivity(), null, null, 1);
				}
				break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		int id = loader.getId();
	    switch (id){
		    case LOADER_PATH_LIST:
			    adapter.swapCursor(c);
			    break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int id = loader.getId();
	    switch (id){
		    case LOADER_PATH_LIST:
			    // Drops the adapter's cursor so no reference to the reset loader's data is kept.
			    adapter.swapCursor(null);
			    break;
		}
	}

	//----------------------------------------------------------------------------------------------
	// Listener methods
	//----------------------------------------------------------------------------------------------

	@Override
	public void onPathAdapterItemClick(int position) {
		Cursor c = (Cursor)adapter.getItem(position);
		// Column 0 is read as the category id and column 1 as the level id, so this depends on the
		// column order of the loader's query.
		int categoryId = c.getInt(0);
		int levelId = c.getInt(1);

		Bundle bundle = new Bundle();
		bundle.putInt("EXTRA_CATEGORY_ID", categoryId);
		bundle.putInt("EXTRA_LEVEL_ID", levelId);
		((GAKHomeActivity)getActivity()).showFragment(GAKPathDetailFragment.class, bundle, true);
	}

	//----------------------------------------------------------------------------------------------
	// Utility methods
	//----------------------------------------------------------------------------------------------
	protected String makeSelectionArgsPlaceholders(String[] specialIdList){
		String selectionExcludeId = null;
		int idListSize = specialIdList.length;
		// An empty array gives null, which the caller treats as no selection.
		if (specialIdList.length < 1) {
			selectionExcludeId = null;
		} else {
			// Capacity is n question marks plus n-1 commas; for 3 ids "?,?,?" is 5 characters.
			StringBuilder sb = new StringBuilder(idListSize * 2 - 1);
			sb.append("?");
			for (int i = 1; i < idListSize; i++) {
				sb.append(",?");
			}

			// For 3 ids this yields "category.id NOT IN (?,?,?)", matching the 3 strings passed as
			// selection arguments.
			selectionExcludeId = "category.id NOT IN (" + sb.toString() + ")";
		}

		return selectionExcludeId;
	}

}
