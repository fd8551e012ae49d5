/*
 * Shows a tips card with a title, a text and one positive button whose label comes from the item.
 * Only the button reports clicks, passing the holder's position to the ViewListener; clicks
 * elsewhere on the card hit the empty onClick override, so the ViewHolderListener is never
 * reached.
 */
package com.cyvivik.feedget.learning.ui.viewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.ItemDescriptionTips;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewListener;

public class CardTipsViewHolder extends AbstractDataViewHolder<ItemDescriptionTips> {

    private TextView tvTitle;
    private TextView tvContent;
    private Button buttonPositive;

    private ViewListener viewListener;

    public CardTipsViewHolder(View itemView, ViewHolderListener viewHolderListener, ViewListener viewListener) {
        super(itemView, viewHolderListener);
        tvTitle = (TextView) itemView.findViewById(R.id.card_tips_tv_title);
        tvContent = (TextView) itemView.findViewById(R.id.card_tips_tv_content);
        buttonPositive = (Button) itemView.findViewById(R.id.card_tips_button_positive);
        this.viewListener = viewListener;
    }

    @Override
    public void setData(ItemDescriptionTips item) {
        tvTitle.setText(item.getTitle());
        tvContent.setText(item.getContent());
        buttonPositive.setText(item.getTextButton());
        // A fresh listener is attached on each bind, and it reads the position field only when
        // clicked, so it reports whatever position was bound last.
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewListener.onClick(position);
            }
        });
    }

    @Override
    public void onClick(View view) {
    }
}
