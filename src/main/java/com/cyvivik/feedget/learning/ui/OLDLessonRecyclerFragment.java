/*
 * Shows a vertical list of lessons from a cursor and opens a lesson's detail screen when a row is
 * tapped. Category, level and list mode travel in the fragment arguments set by newInstance and
 * are read back into inherited fields in onCreate. bindView wires the RecyclerView to a
 * GenericRecyclerAdapter that calls back into this fragment to create row holders and to report
 * clicks. Results of the lesson list loader arrive in onLoadFinished and are swapped into that
 * adapter, and a click reads the tapped row from the adapter's current cursor.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.LessonListCursorLoader;
import com.cyvivik.feedget.learning.ui.adapter.GenericRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractCursorViewHolder;

public class OLDLessonRecyclerFragment extends OLDAbstractLessonFragment implements ViewHolderListener, AdapterListener,LoaderManager.LoaderCallbacks<Cursor>{


    public static final String TAG = OLDLessonRecyclerFragment.class.getSimpleName();
    protected RecyclerView mRecyclerView;
    protected GenericRecyclerAdapter mAdapter;





    /**
     * Defaults to level -1 and list mode 1, the same values onCreate falls back to when those
     * arguments are absent.
     */
    public static OLDLessonRecyclerFragment newInstance(final int categoryId) {
        return newInstance(categoryId, -1, 1);
    }

    public static OLDLessonRecyclerFragment newInstance(final int categoryId, final int levelId,final int mode) {
        OLDLessonRecyclerFragment frag = new OLDLessonRecyclerFragment();
        Bundle b = new Bundle();
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID",levelId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_LESSON_MODE",mode);
        frag.setArguments(b);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null) {
            // Missing keys fall back to mode 1, category 0 and level -1; with no arguments at all
            // the inherited fields keep whatever they already hold.
            mLessonListMode = args.getInt("com.cyvivik.feedget.learning.EXTRA_LESSON_MODE",1);
            mCategoryId = args.getInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", 0);
            mLevelId = args.getInt("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID",-1);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_lesson_recycler;
    }

    @Override
    protected void bindView(final View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setHasFixedSize(true);


        // The fragment is passed as both the view holder listener and the adapter listener, so
        // onCreateViewHolder and onClickViewHolder below act as the adapter's callbacks.
        mAdapter = buildAdapter();
        mRecyclerView.setAdapter(mAdapter);


    }

    /**
     * Subclasses can override this and buildAdapter to change the list's layout or adapter;
     * bindView uses whatever they return.
     */
    protected RecyclerView.LayoutManager getLayoutManager(){
        return new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
    }


    protected GenericRecyclerAdapter buildAdapter(){
        return new GenericRecyclerAdapter(getActivity(),this,this);
    }

    @Override
    public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Each row inflates item_generic and, when bound, writes the title column of its cursor
        // row into row_title_tv.
        return new AbstractCursorViewHolder(inflater.inflate(R.layout.item_generic, parent, false), this) {
            @Override
            public void setData(Cursor cursor) {
                ((TextView) itemView.findViewById(R.id.row_title_tv)).setText(cursor.getString(LessonListCursorLoader.PROJ_LIST.TITLE));
            }
        };
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch(loader.getId()){
            // lesson list loader
            case LOADER_LESSON_LIST_ID:
                // Loaders with other ids are ignored; for the lesson list the activity's
                // refreshing indicator is stopped before the new cursor replaces the adapter's old
                // one.
                setActivityRefreshingState(false);
                mAdapter.swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch(loader.getId()){
            // lesson list loader
            case LOADER_LESSON_LIST_ID:
                setActivityRefreshingState(false);
                // Swapping in null makes the adapter drop its reference to the cursor the loader
                // is releasing, which leaves the list empty.
                mAdapter.swapCursor(null);
                break;

        }
    }

    @Override
    public void onClickViewHolder(final int position) {

        if (mAdapter != null) {

            Cursor cursor = mAdapter.getCursor();
            // moveToPosition returns false for a position outside the cursor, and then nothing is
            // started.
            if(cursor != null && cursor.moveToPosition(position)) {

                // Column 0 of the lesson cursor is taken as the lesson id, and the cursor stays on
                // the tapped row while getLessonDetailIntent reads it.
                int lessonId = cursor.getInt(0);
                    Intent intent = getLessonDetailIntent(cursor,lessonId);
                    startActivity(intent);
            }

        }
    }





}
