package com.garrino.genericak.ui.home.pages;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.listeners.GooglePlayGameListener;
import com.garrino.genericak.loaders.TrophyListCursorLoader;
import com.garrino.genericak.ui.adapters.MultiItemRowTrophyAdapter;
import com.garrino.genericak.ui.widgets.HeaderTrophyView;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * Trophy page: loads every trophy, counts the achieved ones for the header and shows the Google
 * Play Games menu only while connected.
 */
public class GenericAKTrophyListFragment extends PageFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	public final static String TAG = GenericAKTrophyListFragment.class.getSimpleName();
	public final static int LOADER_TROPHIES_COUNT = 1308221729;
    /**
     * Every loader callback below switches on this id, so it must stay distinct from other loader
     * ids used by this fragment.
     */
    private static final int LOADER_TROPHY_LIST_ID = 1308061646;

	// Extras
	public final static String EXTRA_GOOGLE_PLAY_GAMES_CONNECTED = "com.garrino.genericak.EXTRA_GOOGLE_PLAY_GAMES_CONNECTED";

	// Views
	protected View mFooter;
    protected MultiItemRowTrophyAdapter mGridAdapter;
	protected ListView mListView;
	protected HeaderTrophyView mHeader;

	// Attributes
	protected boolean mIsGoolePlayGameConnected;

	protected int mTotalTrophyAchieved = 0;

	// Google Play game listener
	protected GooglePlayGameListener mGooglePlayGameListener = null;

	// =============================================================================================
	// Static method
	// =============================================================================================

	/**
	 * Return a new instance of GenericAKTrophyListFragment
	 * @param isGoolePlayGameConnected a boolean informing if the user is already connected
	 *                                 to Google Play game
	 * @return the new fragment
	 */
	public static GenericAKTrophyListFragment newInstance(boolean isGoolePlayGameConnected) {
        // The flag goes into the arguments, not a field, so it is still there when the framework
        // recreates the fragment.
        GenericAKTrophyListFragment frag = new GenericAKTrophyListFragment();
        Bundle b = new Bundle();
        b.putBoolean(EXTRA_GOOGLE_PLAY_GAMES_CONNECTED, isGoolePlayGameConnected);
        frag.setArguments(b);
        return frag;
    }

    // =============================================================================================
    // Lifecycle
    // =============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are null when the fragment is built without newInstance; the flag then stays
        // false.
        if(args != null){
            mIsGoolePlayGameConnected = args.getBoolean(EXTRA_GOOGLE_PLAY_GAMES_CONNECTED, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentLayoutId(), container, false);
		// The menu is requested only when connected; setGooglePlayGamesConnectionState can switch
		// it later.
		setHasOptionsMenu(mIsGoolePlayGameConnected);
		bindView(view);
		return view;
	}

	/**
	 * Return the content layout id
	 */
	protected int getContentLayoutId(){
		return R.layout.fragment_trophy_list;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(mIsGoolePlayGameConnected)
            inflater.inflate(R.menu.google_play_game, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The achievements item counts as handled even when no listener is set.
		if(item.getItemId() == R.id.achievements){
			if(mGooglePlayGameListener != null)
				mGooglePlayGameListener.onAchievementsButtonClicked();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

    /**
     * Call before the on start phase. In this method the UI is set to the default state.
     */
    protected void bindView(View view){
		mListView = (ListView) view.findViewById(R.id.listview);

		//Create adapter
		int itemPerRow = getResources().getInteger(R.integer.grid_trophy_number_column);
		// The adapter packs itemPerRow trophies into each list row.
		mGridAdapter = new MultiItemRowTrophyAdapter(getActivity(), itemPerRow,
				getResources().getDimensionPixelSize(R.dimen.space_big));
		mGridAdapter.setOnItemClickListener(this);

		mHeader = new HeaderTrophyView(getActivity());

		//init the footer
		mFooter = getLayoutInflater(getArguments()).inflate(R.layout.view_trophy_footer, null);

		//Set header, footer and adapter
		mListView.addHeaderView(mHeader);
		mListView.addFooterView(mFooter);
		// Header and footer are added before setAdapter because older platform versions reject
		// addHeaderView/addFooterView once an adapter is set.
		mListView.setAdapter(mGridAdapter);
	}

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start refreshes the achieved count after the user comes back from
        // elsewhere.
        refreshData();
    }

	// =============================================================================================
	// Data Method
	// =============================================================================================

	/**
	 * Restart the trophy list loader
	 *
	 * @return true if the data are completely load false otherwise
	 */
	protected boolean refreshData(){
		// Restarting drops the previous loader's data. This method always returns false.
		Utils.restartLoader(this, LOADER_TROPHY_LIST_ID, null, this);
		return false;
	}

	// =============================================================================================
	// Loader callbacks
	// =============================================================================================

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;

		switch(id){
			case LOADER_TROPHY_LIST_ID:
				// Any other id gets a null loader.
				loader = new TrophyListCursorLoader(getActivity());
				break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId()){
			case LOADER_TROPHY_LIST_ID:
				// Reset before counting, or each reload would add to the previous total.
				mTotalTrophyAchieved = 0;
				// On a null cursor the count stays 0, and the header and adapter keep their old
				// content.
				if(cursor != null) {
					int cursorSize = cursor.getCount();
					for(int i = 0; i < cursorSize; i++){
						// Column 3 holds the achieved flag, and only the value 1 counts. Example:
						// 10 rows, 4 of them with 1, so the header shows 4 of 10.
						if(cursor.moveToPosition(i) && cursor.getInt(3) == 1)
							mTotalTrophyAchieved++;
					}
					// totalCup is always 0 here; the base updateHeaderTrophy ignores it.
					updateHeaderTrophy(0, mTotalTrophyAchieved, cursorSize);
					mGridAdapter.swapCursor(cursor);
				}
				break;
		}
	}

	/**
	 * update the header with the new info and trophy count.
	 *
	 * @param totalCup the total of achieved cup
	 * @param totalTrophyUser the total of achieved trophy by user
	 * @param totalTrophyApp the total of trophy in the app
	 */
	protected void updateHeaderTrophy(int totalCup, int totalTrophyUser, int totalTrophyApp){
		mHeader.setContent(totalTrophyUser, totalTrophyApp);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch(loader.getId()){
			case LOADER_TROPHY_LIST_ID:
				// The adapter lets go of the cursor before the loader closes it.
				mGridAdapter.swapCursor(null);
				break;
		}
	}

	// =============================================================================================
	// Accessors
	// =============================================================================================

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter reports 1 for an achieved trophy; the row id is narrowed to int for the
		// dialog.
		boolean achieved = (mGridAdapter.getItemIsAchieved(position) == 1);
		((GenericAKApplication)getActivity().getApplication()).getGamificationEngine()
				.showDialog(GenericAKTrophyListFragment.this, (int)id, achieved, false);
	}

	/**
	 * Listener for Google play games callbacks
	 *
	 * @param listener the listener to call when action are perform on Google Play Game UI
	 */
	public void setGooglePlayGamesListener(GooglePlayGameListener listener){
		mGooglePlayGameListener = listener;
	}

    /**
     * Set the connection state for Google Play Games service.
     *
     * @param isGooglePlayGameConnected true if the user is connected to Google Play Games
     */
    public void setGooglePlayGamesConnectionState(boolean isGooglePlayGameConnected){
        mIsGoolePlayGameConnected = isGooglePlayGameConnected;
        setHasOptionsMenu(isGooglePlayGameConnected);
        // When detached there is nothing to invalidate; the stored flag applies when the menu is
        // next created.
        if(getActivity() != null)
            getActivity().supportInvalidateOptionsMenu();
    }
}
