/*
 * Holds the title, body text and drawable shown on one premium card, and supplies a static factory
 * that inflates the item_premium layout and wraps it in a CardPremiumViewHolder wired to the two
 * given listeners. The position type, handler id and span size go up to ItemDescription.
 */
package com.cyvivik.feedget.learning.model;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.CardPremiumViewHolder;
import com.cyvivik.feedget.learning.utils.ManagerViewHolder;

/**
 * Used to fill CardPremium.
 */
public class ItemDescriptionPremium extends ItemDescription {

    /**
     * Layout that buildViewHolder inflates for every premium card.
     */
    public static final int VIEW_HOLDER_LAYOUT_ID = R.layout.item_premium;

    private String title;
    private String content;
    private Drawable drawable;

    public ItemDescriptionPremium(String title, String content, Drawable drawable, ManagerViewHolder.TypePosition typePosition, int idHandler, ManagerViewHolder.SpanSize spanSize) {
        // The superclass takes the handler id first and the position type second, the reverse of
        // this constructor's parameter order.
        super(idHandler, typePosition, spanSize);
        this.title = title;
        this.content = content;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public static AbstractBaseViewHolder buildViewHolder(LayoutInflater layoutInflater, ViewGroup parent, ViewHolderListener listener, ViewListener viewListener) {
        // Passing false keeps the view out of parent for now, so parent only supplies layout
        // params and the list can attach the view itself.
        View view = layoutInflater.inflate(VIEW_HOLDER_LAYOUT_ID, parent, false);
        CardPremiumViewHolder premiumViewHolder = new CardPremiumViewHolder(view, listener, viewListener);
        return premiumViewHolder;
    }
}
