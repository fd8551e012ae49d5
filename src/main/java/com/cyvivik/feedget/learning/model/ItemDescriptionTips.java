/*
 * Holds the title, body text and button label for one tips card, and supplies a static factory
 * that inflates the item_tips layout into a CardTipsViewHolder bound to the given listeners.
 * Position type, handler id and span size are handled by ItemDescription.
 */
package com.cyvivik.feedget.learning.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.CardTipsViewHolder;
import com.cyvivik.feedget.learning.utils.ManagerViewHolder;

public class ItemDescriptionTips extends ItemDescription {

    /**
     * Layout that buildViewHolder inflates for every tips card.
     */
    public static final int VIEW_HOLDER_LAYOUT_ID = R.layout.item_tips;

    private String title;
    private String content;
    private String textButton;


    public ItemDescriptionTips(String title, String content, String textButton, ManagerViewHolder.TypePosition typePosition, int idHandler, ManagerViewHolder.SpanSize spanSize) {
        // The superclass takes the handler id before the position type, the reverse of this
        // constructor's parameter order.
        super(idHandler, typePosition, spanSize);
        this.title = title;
        this.content = content;
        this.textButton = textButton;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTextButton() {
        return textButton;
    }

    public static AbstractBaseViewHolder buildViewHolder(LayoutInflater layoutInflater, ViewGroup parent, ViewHolderListener listener, ViewListener viewListener) {
        // With attachToRoot false, parent only provides layout params, so the view is not added to
        // parent here.
        View view = layoutInflater.inflate(VIEW_HOLDER_LAYOUT_ID, parent, false);
        CardTipsViewHolder tipsViewHolder = new CardTipsViewHolder(view, listener, viewListener);
        return tipsViewHolder;
    }
}
