package com.garrino.gak.entities.inApp.internal.ui.home.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.anjlab.android.iab.v3.SkuDetails;
import com.garrino.gak.entities.inApp.internal.ui.home.pages.internal.InAppAdapter;
import com.garrino.genericak.R;

import java.util.List;

/**
 * Lists every configured product below the advantages header; a click on a product buys it through
 * the base class.
 */
public class MultipleProductInAppBillingFragment extends InAppBillingBaseFragment {

    private RecyclerView productList;
    private InAppAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_multiple_product, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        productList = (RecyclerView) view.findViewById(R.id.recyclerView);
        productList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new InAppAdapter(buyListener);
        productList.setAdapter(adapter);

        // Bound before the base class registers its listeners, whose callbacks reach
        // updateContent and switchUI.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void updateContent(List<SkuDetails> skuDetails) {
        // The billing library gives null when the Play Store cannot list the products: the
        // adapter then throws, and the base class's load reports it as its error.
        adapter.setProducts(skuDetails);
    }

    @Override
    protected void switchUI(boolean isSubscribed) {
        // The products are hidden while subscribed; "change subscription" calls switchUI(false)
        // to show them again.
        productList.setVisibility(isSubscribed ? View.GONE : View.VISIBLE);
        super.switchUI(isSubscribed);
    }

    @Override
    protected SkuDetails getCurrentProductSubscription(String productId) {
        return adapter.getProduct(productId);
    }
}
