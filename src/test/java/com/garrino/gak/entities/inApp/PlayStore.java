/*
 * Fakes the device's in-app billing service for Robolectric tests. A test lists the catalogue with
 * sells and the account's subscriptions with owns, which chain because each returns this, then
 * calls install so that a bind to the billing intent reaches this object. Queries are answered
 * from those two collections: getSkuDetails builds one JSON detail per known SKU, and
 * getPurchases, which purchase history reuses, builds one purchase, data and signature entry per
 * owned SKU, for subscriptions only. Support checks answer OK, while every buy, replace and
 * consume call answers item-unavailable, so a test can read ownership but never buy.
 */
package com.garrino.gak.entities.inApp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests only: the device's Play Store billing service (IInAppBillingService v3, the one the
 * anjlab library binds), holding this app's subscription catalogue and the subscriptions the
 * device's Google account owns. Installing it with {@link #install()} is what makes billing answer
 * "paid"; the app's own code never can.
 */
public class PlayStore extends IInAppBillingService.Stub {

    /**
     * Response codes sent as RESPONSE_CODE: 0 is success and 4 is item unavailable.
     */
    private static final int OK = 0;
    private static final int ITEM_UNAVAILABLE = 4;

    /** Play services present on the device (Robolectric has none), for the tests that need billing. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServicesPresent {
        /**
         * Active only as a Robolectric shadow; it makes every availability check report SUCCESS,
         * so code that checks for Play services before binding billing goes on.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * SKU to title. A second sells call for the same SKU keeps the last title, and details come
     * back in the order of the requested list, not this map's order.
     */
    private final Map<String, String> mTitles = new LinkedHashMap<>();
    /**
     * Owned SKUs in the order owns was called; a duplicate is listed twice and yields two
     * purchases.
     */
    private final List<String> mOwned = new ArrayList<>();

    public PlayStore sells(String sku, String title) {
        mTitles.put(sku, title);
        return this;
    }

    public PlayStore owns(String sku) {
        mOwned.add(sku);
        return this;
    }

    /** Binds this service where the Play Store's billing service would be. */
    public PlayStore install() {
        // Robolectric hands this stub to any bindService whose intent equals this one (the billing
        // bind action, limited to the store's package) and reports the given component as
        // connected.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), this);
        return this;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        try {
            // Unknown SKUs are skipped, so a request naming only unknown SKUs still gets OK with
            // an empty DETAILS_LIST. A bundle without ITEM_ID_LIST gives null here and the loop
            // throws.
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (mTitles.containsKey(sku)) {
                    // Every product gets the same price, with micros matching it (4.99 × 1,000,000
                    // = 4,990,000); the title doubles as the description, and type echoes the
                    // request.
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("title", mTitles.get(sku)).put("description", mTitles.get(sku))
                            .put("price", "4,99 €").put("price_amount_micros", 4990000L)
                            .put("price_currency_code", "EUR").toString());
                }
            }
        } catch (JSONException e) {
            // Rethrown unchecked because the AIDL method cannot declare JSONException.
            throw new IllegalStateException(e);
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Any type other than "subs" gets three empty lists with OK, meaning no one-time products
        // are owned.
        if ("subs".equals(type)) {
            try {
                for (String sku : mOwned) {
                    skus.add(sku);
                    // Ids are derived from the SKU: "premium" gives order "GPA.0000-premium" and
                    // token "token-premium". purchaseState 0 marks it purchased, and purchaseTime
                    // is the current clock.
                    purchases.add(new JSONObject().put("orderId", "GPA.0000-" + sku).put("packageName", packageName)
                            .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0).put("purchaseToken", "token-" + sku)
                            .put("autoRenewing", true).toString());
                    signatures.add("signature-" + sku);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        // No continuation token is put, so a client reads every owned SKU in one page.
        Bundle answer = response(OK);
        // The three lists stay index-aligned: entry i of each describes the i-th owned SKU.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // No buy intent is ever returned, so a test can become paid only through owns.
        return response(ITEM_UNAVAILABLE);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_UNAVAILABLE;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return response(ITEM_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return response(ITEM_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        // History is the owned list again, so a restore sees the same subscriptions as
        // getPurchases.
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return OK;
    }

    /**
     * Every Bundle answer is built here, so RESPONSE_CODE is always present.
     */
    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
