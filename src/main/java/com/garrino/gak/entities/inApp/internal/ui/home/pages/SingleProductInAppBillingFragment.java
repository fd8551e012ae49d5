/*
 * Shows one subscription offer. The first configured product drives the buy button, the first SKU
 * returned by billing supplies the displayed price, and the UI config supplies the free-trial,
 * advantage and button texts. The offer block is hidden for subscribers, and the
 * change-subscription control is hidden because there is nothing to switch to.
 */
package com.garrino.gak.entities.inApp.internal.ui.home.pages;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.inApp.ConfigInApp;
import com.garrino.gak.entities.inApp.EntityInApp;
import com.garrino.gak.entities.inApp.config.ProductItem;
import com.garrino.gak.entities.inApp.config.UiConfig;
import com.garrino.genericak.R;

import java.util.List;

public class SingleProductInAppBillingFragment extends InAppBillingBaseFragment {
    private static final String TAG = InAppBillingBaseFragment.class.getSimpleName();

    private LinearLayout content;
    private Button buyButton;
    private TextView priceText;
    private TextView freeTryText;
    private TextView mainAdvantageText;

    /**
     * First loaded SKU, kept for getCurrentProductSubscription; it stays null until updateContent
     * receives a non-empty list.
     */
    private SkuDetails singleProductId = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_single_product, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binds this screen's views before calling super, which starts the callbacks that reach
        // switchUI and updateContent through these fields.
        ConfigInApp configInApp = (ConfigInApp)
                GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class).getConfig();
        ProductItem product = configInApp.getDataConfig().getProductItems().get(0);
        initContent(view, product);

        super.onViewCreated(view, savedInstanceState);
    }

    private void initContent(View view, final ProductItem product) {
        content = (LinearLayout) view.findViewById(R.id.singleInAppContent);
        buyButton = (Button) view.findViewById(R.id.singleInAppSubscribe);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buys the configured product's sku, not the sku loaded from billing.
                SingleProductInAppBillingFragment.this.buyListener.attemptBuy(product.getSku());
            }
        });

        priceText = (TextView) view.findViewById(R.id.singleInAppPrice);
        freeTryText = (TextView) view.findViewById(R.id.singleInAppFreeTry);
        mainAdvantageText = (TextView) view.findViewById(R.id.singleInAppMainAdvantage);

        view.findViewById(R.id.changeSubscription).setVisibility(View.GONE);
    }

    @Override
    protected void updateContent(List<SkuDetails> skuDetails) {
        if (skuDetails != null && !skuDetails.isEmpty()) {
            singleProductId = skuDetails.get(0);
            // Cuts a parenthesised suffix from the title. For "Premium (X)" the '(' is at 8, so
            // substring(0, 7) gives "Premium" and drops the space before it. A '(' at index 0, or
            // none at all, keeps the whole title.
            int indexOfAppName = singleProductId.title.indexOf("(");
            String initialPrice;
            if (indexOfAppName > 0) {
                initialPrice = singleProductId.title.substring(0, indexOfAppName - 1);
            } else {
                initialPrice = singleProductId.title;
            }
            SpannableStringBuilder sb = getSpannableToDisplay(initialPrice);
            priceText.setText(sb);
        }

        // Config texts are applied even when no SKU was loaded, so the offer stays labelled after
        // a load failure.
        ConfigInApp configInApp = (ConfigInApp)
                GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class).getConfig();
        UiConfig uiConfig = configInApp.getUiConfig();

        updateFreeTry(uiConfig);
        updateMainAdvantage(uiConfig);
        updateBuyButon(uiConfig);
    }

    private void updateFreeTry(UiConfig uiConfig) {
        String freeTry = uiConfig.getAdvantageFreeTry();
        // An empty or null text hides the view instead of leaving a blank line.
        if (!TextUtils.isEmpty(freeTry)) {
            freeTryText.setText(freeTry);
            freeTryText.setVisibility(View.VISIBLE);
        } else {
            freeTryText.setVisibility(View.GONE);
        }
    }

    private void updateMainAdvantage(UiConfig uiConfig) {
        String mainAdvantage = uiConfig.getAdvantageMainWording();
        if (!TextUtils.isEmpty(mainAdvantage)) {
            mainAdvantageText.setText(mainAdvantage);
            mainAdvantageText.setVisibility(View.VISIBLE);
        } else {
            mainAdvantageText.setVisibility(View.GONE);
        }
    }

    private void updateBuyButon(UiConfig uiConfig) {
        String buyActionLabel = uiConfig.getBuyActionLabel();
        buyButton.setText(buyActionLabel);
    }

    @NonNull
    private SpannableStringBuilder getSpannableToDisplay(String initialPrice) {
        SpannableStringBuilder sb = new SpannableStringBuilder(initialPrice);

        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.premiumPrimaryDark));
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        int indexLimit = initialPrice.indexOf("/");

        if (indexLimit > 0) {
            sb.setSpan(fcs, 0, indexLimit, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(bss, 0, indexLimit, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return sb;
    }

    @Override
    protected void switchUI(boolean isSubscribed) {
        // The offer block is shown only to non-subscribers; the base then handles the spinner and
        // the subscriber panel.
        content.setVisibility(
                    isSubscribed? View.GONE : View.VISIBLE
                );
        super.switchUI(isSubscribed);
    }

    @Override
    protected SkuDetails getCurrentProductSubscription(String productId) {
        // Ignores productId: every transaction is listed under the single loaded product, or
        // skipped while none is loaded.
        return singleProductId;
    }
}
