/*
 * Inflates a header layout and shows the user's trophy count against the total, choosing a plural
 * or a singular string by count.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrino.genericak.R;

public class HeaderTrophyView extends RelativeLayout {

    @SuppressWarnings("unused")
    public static final String TAG = HeaderTrophyView.class.getSimpleName();

    private TextView mTrophyTextView;

    public HeaderTrophyView(Context context) {
        super(context);
        init(context);
    }

    public HeaderTrophyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_trophy_header, this, true);
        mTrophyTextView = (TextView) findViewById(R.id.trophy_total);
    }


    /**
     * Both strings receive userTrophies and totalTrophies as format arguments; only counts above 1
     * take the plural one, so 0 and 1 both use the singular. Nothing happens if the inflated
     * layout had no trophy_total view.
     */
    public void setContent(int userTrophies, int totalTrophies) {
        if (mTrophyTextView != null) {
            if (userTrophies > 1) {
                mTrophyTextView.setText(getResources().getString(R.string.header_total_trophies, userTrophies, totalTrophies));
            } else {
                mTrophyTextView.setText(getResources().getString(R.string.header_total_trophy, userTrophies, totalTrophies));
            }
        }
    }

}
