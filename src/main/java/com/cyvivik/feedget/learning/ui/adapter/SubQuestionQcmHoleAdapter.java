/*
 * Feeds a list of answer strings to a list widget. swapAdapter sets the list and notifies
 * observers, getCount and getItem read from it, and getView shows each string in a reused or newly
 * inflated platform dialog row.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the possible answers of a QCM hole, one text row each, for the hole choice dialog.
 */
public class SubQuestionQcmHoleAdapter extends BaseAdapter {

    protected final LayoutInflater mInflater;
    protected ArrayList<String> mAnswers;

    public SubQuestionQcmHoleAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the answers shown; null empties the list.
     */
    public void swapAdapter(ArrayList<String> answers) {
        mAnswers = answers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There are zero rows until a list is given, so a null list shows an empty dialog.
        return mAnswers == null ? 0 : mAnswers.size();
    }

    @Override
    public String getItem(int position) {
        return mAnswers == null ? null : mAnswers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and change when the list is
        // swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the cast relies on the inflated row layout being a
        // TextView.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) mInflater.inflate(android.R.layout.select_dialog_item, parent, false);
        }
        textView.setText(getItem(position));
        return textView;
    }
}
