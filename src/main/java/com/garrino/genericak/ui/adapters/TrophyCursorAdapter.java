/*
 * Binds cursor rows to TrophyView items, reading column 1 as the trophy id, column 2 as a name
 * identifier and column 3 as the achieved flag. Each new view reports its clicks back to this
 * adapter. The adapter turns the clicked id into a list position by scanning the cursor, then
 * forwards the click to the listener given to setOnItemClickListenenr. getItemId,
 * getItemPositionFromId and getItemIsAchieved all move the shared cursor.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garrino.genericak.ui.widgets.TrophyView;
import com.garrino.genericak.utils.TrophyHelper;

public class TrophyCursorAdapter extends CursorAdapter implements TrophyView.OnItemTrophyClickListener {
    private static final String TAG = TrophyCursorAdapter.class.getSimpleName();

    protected final LayoutInflater mInflater;
    AdapterView.OnItemClickListener mListener;

    public TrophyCursorAdapter(Context context) {
        this(context, null);
    }

    public TrophyCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListenenr(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The result stays 0 when the data is invalid or the position cannot be reached. The id
        // comes from column 1, not from column 0.
        long id = 0;
        if (mDataValid && mCursor != null) {
            if (mCursor.moveToPosition(position)) {
                id = mCursor.getLong(1);
            }
        }
        return id;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The view is built from mContext, not from the context passed in. Registering this
        // adapter as the click listener is what routes clicks to onItemTrophyClick.
        TrophyView view = new TrophyView(mContext);
        view.setOnItemTrophyClickListener(this);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int id = cursor.getInt(1);
        String nameId = cursor.getString(2);
        String name = TrophyHelper.getNameIdentifierTrophy(mContext, nameId);
        // The image key is derived from the identifier, so "Gold" becomes "gold_logo".
        String imageFkId = nameId.toLowerCase() +"_logo";
        int isAchivied = cursor.getInt(3);

        TrophyView trophyView = (TrophyView) view;
        trophyView.setContent(id, name, imageFkId, isAchivied);
        // The tag holds the row position for this bind.
        trophyView.setTag(cursor.getPosition());
    }

    @Override
    public void onItemTrophyClick(View v, int id) {
        if(mListener != null) {
            // The parent view is passed as null, and the position is found by scanning for the id.
            mListener.onItemClick(null, v, getItemPositionFromId(id), id);
        }
    }

    /**
     * Scans the rows from the first, comparing column 1 with the id. It returns 0 both when the
     * first row matches and when no row matches. The cursor is left on the matched row or past the
     * last one.
     */
    public int getItemPositionFromId(int id) {
        int position = 0;
        if (mDataValid && mCursor != null) {
            if (mCursor.moveToFirst()) {
                int i = 0;
                do {
                    int idItem = mCursor.getInt(1);
                    if(id == idItem) {
                        position = i;
                        break;
                    } else {
                        ++i;
                    }
                } while(mCursor.moveToNext());
            }
        }

        return position;
    }

    /**
     * Returns 0 when the data is invalid or the position is out of range.
     */
    public int getItemIsAchieved(int position) {
        int isAchieved = 0;
        if (mDataValid && mCursor != null) {
            if (mCursor.moveToPosition(position)) {
                isAchieved = mCursor.getInt(3);
            }
        }
        return isAchieved;
    }
}
