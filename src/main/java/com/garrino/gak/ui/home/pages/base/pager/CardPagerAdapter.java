/*
 * Builds each pager page from a view holder, gives it the shared level items, binds it to its
 * cursor row and adds its view to the container. The page's CardView is then recorded by position,
 * set to report clicks to the view holder listener and given a raised maximum elevation.
 * destroyItem drops both the view and the record, so getCardViewAt only returns cards of pages
 * that are currently instantiated, which CardPagerTransformer relies on.
 */
package com.garrino.gak.ui.home.pages.base.pager;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.configuration.home.pages.level.LevelConfigUtils;
import com.garrino.gak.configuration.home.pages.level.LevelItem;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardPagerAdapter extends BasePagerAdapter {

    /**
     * The maximum card elevation is this multiple of the base elevation; for example, a base of 4
     * gives a maximum of 40.
     */
    public static final int MAX_ELEVATION_FACTOR = 10;
    private float baseElevation;

    /**
     * Pages currently instantiated, keyed by position; a position missing here makes getCardViewAt
     * return null.
     */
    private Map<Integer, CardView> cards = new HashMap<>();
    /**
     * Read once when the adapter is created and shared by every holder that implements
     * LevelItemsOwner.
     */
    private ArrayList<LevelItem> levelItems = LevelConfigUtils.getLevelItems();

    public CardPagerAdapter(Context context, ViewHolderListener viewHolderListener, AdapterListener adapterListener) {
        super(context, viewHolderListener, adapterListener);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public CardView getCardViewAt(int position) {
        return cards.get(position);
    }

    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page position is passed as the view type.
        AbstractBaseViewHolder viewHolder = onCreateViewHolder(container, position);
        // Level items must be set before binding, because the level holder's setData looks its
        // level up in them.
        if(viewHolder instanceof LevelItemsOwner)
            ((LevelItemsOwner) viewHolder).setLevelItems(levelItems);
        onBindViewHolder(viewHolder, position);
        View itemView = viewHolder.itemView;
        container.addView(itemView);
        // Runs after binding and adding, and needs the inflated layout to contain a CardView with
        // id cardView.
        initCardView(position, itemView);
        return itemView;
    }

    private void initCardView(int position, View itemView) {
        CardView cardView = (CardView) itemView.findViewById(R.id.cardView);

        setOnClickListener(cardView, position);
        setElevation(cardView);
        cards.put(position, cardView);      // Both viewpager and cardView are needed to apply the transformation.
    }

    private void setOnClickListener(CardView cardView, final int position) {
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolderListener.onClickViewHolder(position);
            }
        });
    }

    private void setElevation(CardView cardView) {
        // Taken from the first card that has a nonzero elevation and reused for every later card.
        if (baseElevation == 0)
            baseElevation = cardView.getCardElevation();

        cardView.setMaxCardElevation(baseElevation * MAX_ELEVATION_FACTOR);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        cards.remove(position);
    }
}
