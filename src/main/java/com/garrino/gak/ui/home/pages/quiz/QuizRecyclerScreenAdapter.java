/*
 * Recycler screen adapter for quizzes that adds a subtitle bar, filled with the quiz fragment
 * title during bindView and made visible on request through SubTitleSetter.
 */
package com.garrino.gak.ui.home.pages.quiz;

import android.view.View;
import android.widget.TextView;

import com.garrino.gak.ui.home.pages.base.SubTitleSetter;
import com.garrino.gak.ui.home.pages.base.recycler.RecyclerScreenAdapter;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class QuizRecyclerScreenAdapter extends RecyclerScreenAdapter implements SubTitleSetter {

	/**
	 * Null until bindView runs, so both SubTitleSetter methods must be called only after binding.
	 */
	private TextView subTitleTv;

	@Override
	public void bindView(View view, ViewHolderListener viewHolderListener, AdapterListener adapterListener) {
		super.bindView(view, viewHolderListener, adapterListener);
		subTitleTv = (TextView) view.findViewById(R.id.subtitle_bar);
		subTitleTv.setText(R.string.fragmentTitleQuiz);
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
