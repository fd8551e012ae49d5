/*
 * Animates the card pager while it scrolls. On every scroll event it works out from the change in
 * offset which card is leaving and which is arriving. It then scales each card, changes its shadow
 * elevation and sets the alpha of the description text beside it in proportion to the scroll. It
 * also reassigns click listeners so that the centred card reports a click and its neighbours
 * scroll the pager to themselves. apply must be called to register it and set the elevation step;
 * cards and base elevation are read from CardPagerAdapter.
 */
package com.garrino.gak.ui.home.pages.base.pager;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class CardPagerTransformer implements ViewPager.OnPageChangeListener {
    /**
     * Largest extra scale, so a fully centred card ends at 1.1.
     */
    private static final float SCALE_FACTOR = 0.1f;

    private ViewPager viewPager;
    private CardPagerAdapter adapter;
    /**
     * Extra elevation added on top of the base elevation for a fully centred card; set only
     * through apply.
     */
    private int elevationFactor;
    /**
     * Offset from the previous scroll event, compared with the new one to tell the direction of
     * the scroll.
     */
    private float lastOffset;
    private int nextPosition;
    private int currentPosition;
    /**
     * Share of the scroll completed towards the incoming card, from 0 to 1 whichever way the user
     * drags.
     */
    private float realOffset;
    private float baseElevation;
    private ViewHolderListener viewHolderListener;

    public CardPagerTransformer(ViewPager viewPager, CardPagerAdapter adapter, ViewHolderListener viewHolderListener) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.viewHolderListener = viewHolderListener;
    }

    public void apply(int elevationFactor) {
        this.elevationFactor = elevationFactor;
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fetched here rather than in the constructor because the adapter records it only once a
        // card has been built.
        initBaseElevation();

        determinePositioning(position, positionOffset);
        // Listeners are refreshed before the end check, so they are updated even when no card is
        // animated.
        updateClickListeners(position);

        if (hasReachedEnd())
            return;

        // When the end is reached lastOffset is not updated, so the next event compares against
        // the last offset seen inside the range.
        updateCardOutgoing();
        updateCardIncoming();
        lastOffset = positionOffset;
    }

    private void updateClickListeners(int position) {
        updateCurrentCardClickListener(position);
        updateNextCardClickListener(position);
        updatePreviousCardClickListener(position);
    }

    /**
     * The card at the pager's reported position gets a listener that reports that position as a
     * click, replacing the handler the adapter set.
     */
    private void updateCurrentCardClickListener(final int position) {
        CardView currentCard = adapter.getCardViewAt(position);
        currentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolderListener.onClickViewHolder(position);
            }
        });
    }

    private void updateNextCardClickListener(final int position) {
        int count = adapter.getCount();
        final int nextPosition = position + 1;
        // Skipped for the last page; otherwise tapping the card to the right scrolls to it with
        // animation.
        if (nextPosition < count) {
            CardView nextCard = adapter.getCardViewAt(nextPosition);
            nextCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(nextPosition, true);
                }
            });
        }
    }

    private void updatePreviousCardClickListener(final int position) {
        final int previousPosition = position - 1;
        if (previousPosition > -1) {
            CardView previousCard = adapter.getCardViewAt(previousPosition);
            // Null once the pager has destroyed that page, two behind the new current item.
            if (previousCard != null) {
                previousCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(previousPosition, true);
                    }
                });
            }
        }
    }

    private void initBaseElevation() {
        if (baseElevation == 0) {
            baseElevation = adapter.getBaseElevation();
        }
    }

    private boolean hasReachedEnd() {
        // With 5 pages the last index is 4, so an outgoing or incoming position of 5 stops the
        // animation.
        int lastPagerPosition = adapter.getCount() - 1;
        return nextPosition > lastPagerPosition || currentPosition > lastPagerPosition;
    }

    private void determinePositioning(int position, float positionOffset) {
        // Equal offsets count as leftwards. At position 2 with last offset 0.5, a new offset of
        // 0.4 gives outgoing 3, incoming 2 and realOffset 0.6; a new offset of 0.7 gives outgoing
        // 2, incoming 3 and realOffset 0.7.
        boolean goingLeft = (lastOffset >= positionOffset); // Direction scrolled in.
        if (goingLeft) {
            currentPosition = position + 1; // Outgoing
            nextPosition = position; // Incoming
            realOffset = 1 - positionOffset; // Make sense of positionOffset depending on orientation.
        } else {
            nextPosition = position + 1; // Incoming
            currentPosition = position; // Outgoing
            realOffset = positionOffset; // Make sense of positionOffset depending on orientation.
        }
    }

    private void updateCardOutgoing() {
        CardView currentCard = adapter.getCardViewAt(currentPosition);
        // Null when that page is not instantiated, in which case the card is left as it is.
        if (currentCard != null) {
            scaleCardDown(currentCard);
            elevateShadowDown(currentCard);
            fadeInExplanationText(currentCard);
        }
    }

    private void updateCardIncoming() {
        CardView nextCard = adapter.getCardViewAt(nextPosition);
        if (nextCard != null) {
            scaleCardUp(nextCard);
            elevateShadowUp(nextCard);
            fadeOutExplanationText(nextCard);
        }
    }

    private void scaleCardDown(CardView card) {
        // At realOffset 0.4 the outgoing card scales to 1.06 and the incoming card to 1.04.
        float scale = 1 + SCALE_FACTOR * (1 - realOffset);
        scaleCard(card, scale);
    }

    private void scaleCardUp(CardView card) {
        float scale = 1 + SCALE_FACTOR * realOffset;
        scaleCard(card, scale);
    }

    private void scaleCard(CardView card, float scale) {
        card.setScaleX(scale);
        card.setScaleY(scale);
    }

    private void elevateShadowDown(CardView card) {
        // With a base of 4 and a factor of 8, realOffset 0.4 gives the outgoing card 8.8 and the
        // incoming card 7.2.
        float elevation = baseElevation + elevationFactor * (1 - realOffset);
        elevateShadow(card, elevation);
    }

    private void elevateShadowUp(CardView card) {
        float elevation = baseElevation + elevationFactor * realOffset;
        elevateShadow(card, elevation);
    }

    private void elevateShadow(CardView card, float elevation) {
        card.setCardElevation(elevation);
    }

    private void fadeInExplanationText(CardView cardView) {
        TextView tvExplanation = getTextViewSibling(cardView);
        // The outgoing card's description alpha falls as the scroll goes on, for example to 0.6 at
        // realOffset 0.4, while the incoming card's alpha rises to match.
        tvExplanation.setAlpha(1 - realOffset);
    }

    private void fadeOutExplanationText(CardView cardView) {
        TextView tvExplanation = getTextViewSibling(cardView);
        tvExplanation.setAlpha(realOffset);
    }

    private TextView getTextViewSibling(CardView cardView) {
        // Searches the card's parent, so the description must sit under the same parent view as
        // the card.
        return (TextView) ((ViewGroup) cardView.getParent()).findViewById(R.id.level_tv_desc);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
