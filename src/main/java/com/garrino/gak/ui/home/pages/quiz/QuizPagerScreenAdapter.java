/*
 * Screen adapter that shows quiz items as cards in a ViewPager from the fragment_pager layout.
 * bindView builds the CardPagerAdapter, stores it in the inherited adapter field, sets up the
 * pager with CardPagerTransformer, and only then attaches the adapter.
 */
package com.garrino.gak.ui.home.pages.quiz;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.garrino.gak.ui.home.pages.base.BaseScreenAdapter;
import com.garrino.gak.ui.home.pages.base.pager.CardPagerAdapter;
import com.garrino.gak.ui.home.pages.base.pager.CardPagerTransformer;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class QuizPagerScreenAdapter extends BaseScreenAdapter<CardPagerAdapter> {
	
	protected ViewPager pager;
	
	@Override
	protected CardPagerAdapter buildItemAdapter(ViewHolderListener viewHolderListener, AdapterListener adapterListener) {
		return new CardPagerAdapter(fragment.getContext(), viewHolderListener, adapterListener);
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.fragment_pager;
	}

	@Override
	public void bindView(View view, ViewHolderListener viewHolderListener, AdapterListener adapterListener) {
		adapter = buildItemAdapter(viewHolderListener, adapterListener);
		pager = (ViewPager) view.findViewById(R.id.pager);
		
		// Attach the card transformer before the adapter is set on the pager
		new CardPagerTransformer(pager, (CardPagerAdapter) adapter, viewHolderListener).apply(10);
		
		// Keeps three pages on each side of the current card alive, so nearby cards are not
		// recreated while the user swipes.
		pager.setOffscreenPageLimit(3);
		
		pager.setAdapter(adapter);
	}

}
