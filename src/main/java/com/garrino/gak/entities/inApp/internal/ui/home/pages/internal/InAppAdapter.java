/*
 * Feeds a RecyclerView with one header row followed by one row per billing product, so every
 * adapter position is one more than its index in the product list. Holders are created by view
 * type, and each item holder gets the shared buy listener when it is created. Item holders are
 * bound to the product at position minus one. setProducts replaces the list and redraws
 * everything, and getProduct searches that same list by id.
 */
package com.garrino.gak.entities.inApp.internal.ui.home.pages.internal;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class InAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<SkuDetails> products = new ArrayList<>();

    private InAppItemViewHolder.OnInAppBuyClick buyListener;

    public InAppAdapter(InAppItemViewHolder.OnInAppBuyClick buyListener) {
        this.buyListener = buyListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header holders get no listener and no data; only item holders carry the buy callback.
        return viewType == TYPE_HEADER ? new InAppHeaderViewHolder.Builder(parent.getContext()).build() : new InAppItemViewHolder.Builder(parent.getContext()).click(buyListener).build();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders are skipped. For adapter position 3, product index 2 is bound and index 2
        // is also passed on as the row position.
        if (holder instanceof InAppItemViewHolder) {
            ((InAppItemViewHolder) holder).bindData(products.get(position - 1), position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header row, so an empty product list still shows the header.
        return products.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    public void setProducts(List<SkuDetails> products) {
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // do not reach the adapter until setProducts is called again.
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first product whose id matches by TextUtils.equals, which also
     * counts two nulls as equal. It returns null when nothing matches.
     */
    public SkuDetails getProduct(String productId) {
        for (SkuDetails productDetail : products) {
            if (TextUtils.equals(productDetail.productId, productId)) {
                return productDetail;
            }
        }
        return null;
    }
}
