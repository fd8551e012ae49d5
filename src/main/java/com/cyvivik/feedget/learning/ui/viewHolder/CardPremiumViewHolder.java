/*
 * Shows a premium card's title, text and drawable, and sends item-view clicks to a ViewListener
 * with the stored position. Its onClick replaces the base one, so clicks skip the bindPosition
 * check and never reach the ViewHolderListener.
 */
package com.cyvivik.feedget.learning.ui.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.ItemDescriptionPremium;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewListener;

public class CardPremiumViewHolder extends AbstractDataViewHolder<ItemDescriptionPremium> {

    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivIcon;

    /**
     * Optional; when null, clicks on the card do nothing.
     */
    private ViewListener viewListener;

    public CardPremiumViewHolder(View itemView, ViewHolderListener viewHolderListener, ViewListener viewListener) {
        super(itemView, viewHolderListener);
        tvTitle = (TextView) itemView.findViewById(R.id.card_premium_tv_title);
        tvContent = (TextView) itemView.findViewById(R.id.card_premium_tv_content);
        ivIcon = (ImageView) itemView.findViewById(R.id.card_premium_iv_icon);

        this.viewListener = viewListener;
    }

    @Override
    public void setData(ItemDescriptionPremium item) {
        tvTitle.setText(item.getTitle());
        tvContent.setText(item.getContent());
        ivIcon.setImageDrawable(item.getDrawable());
    }

    /**
     * Sends the stored position as it is, so without a prior bindPosition call the value passed is
     * -1.
     */
    @Override
    public void onClick(View view) {
        if (viewListener != null){
            viewListener.onClick(position);
        }
    }
}
