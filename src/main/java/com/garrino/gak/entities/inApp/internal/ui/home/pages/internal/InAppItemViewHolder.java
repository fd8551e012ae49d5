/*
 * Wraps a product row widget in a view holder and turns clicks on it into a buy request for the
 * product last bound. The builder creates the widget and holder, click attaches the listener, and
 * build returns the holder. bindData must run before a click, or the callback receives a null id.
 */
package com.garrino.gak.entities.inApp.internal.ui.home.pages.internal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.anjlab.android.iab.v3.SkuDetails;
import com.garrino.genericak.ui.widgets.InAppView;

public class InAppItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Replaced on each bind, so a recycled holder reports the product it currently shows.
     */
    private String productId;

    private InAppItemViewHolder(View itemView) {
        super(itemView);
    }

    public void bindData(SkuDetails skuDetails, int position){
        this.productId = skuDetails.productId;

        ((InAppView)this.itemView).setContent(skuDetails.title, skuDetails.description, skuDetails.priceText, position);
    }

    static public class Builder {

        private final InAppView item;
        private InAppItemViewHolder result;

        public Builder(Context context) {
            this.item = new InAppView(context);
            this.result =  new InAppItemViewHolder(item);
        }

        public Builder click(OnInAppBuyClick buyListener) {
            item.setOnItemProductClickListener(new InAppView.OnItemProductClickListener() {
                @Override
                public void onItemProductClick(View v, int position) {
                    // productId is read when the click happens, not when the listener is attached,
                    // so rebinding changes which id is sent. The widget's position argument is not
                    // used.
                    buyListener.attemptBuy(result.productId);
                }
            });
            return this;
        }

        public InAppItemViewHolder build() {
            return result;
        }
    }

    public interface OnInAppBuyClick {
        public void attemptBuy(String productId);
    }
}
