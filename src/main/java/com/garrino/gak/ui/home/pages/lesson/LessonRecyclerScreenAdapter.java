/*
 * Screen adapter for the lesson listing, with one item per row and a subtitle bar. bindView must
 * run before getTextSubTitleTv or showSubTitleTv, because it looks up the subtitle view and sets
 * its fixed lesson text, which the fragment later reads back as the analytics subject.
 */
package com.garrino.gak.ui.home.pages.lesson;

import android.view.View;
import android.widget.TextView;

import com.garrino.gak.ui.home.pages.base.SubTitleSetter;
import com.garrino.gak.ui.home.pages.base.recycler.RecyclerScreenAdapter;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class LessonRecyclerScreenAdapter extends RecyclerScreenAdapter implements SubTitleSetter {

    private TextView subTitleTv;

    @Override
    public void bindView(View view, ViewHolderListener viewHolderListener, AdapterListener adapterListener) {
        super.bindView(view, viewHolderListener, adapterListener);
        // The bound layout must contain a TextView with id subtitle_bar, or the subtitle calls
        // below fail.
        subTitleTv = (TextView) view.findViewById(R.id.subtitle_bar);
        subTitleTv.setText(R.string.fragmentTitleLesson);
    }

    @Override
    public int getNbItemsPerRow() {
        return 1;
    }

    @Override
    public CharSequence getTextSubTitleTv() {
        return subTitleTv.getText();
    }

    @Override
    public void showSubTitleTv() {
        subTitleTv.setVisibility(View.VISIBLE);
    }
}
