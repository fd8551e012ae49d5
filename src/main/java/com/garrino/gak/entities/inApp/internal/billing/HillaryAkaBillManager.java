/*
 * Wraps a Play billing processor in a single enum instance. init waits for Play services before
 * building the processor, and the processor's initialization callback then verifies owned
 * subscriptions, notifies init listeners, replays queued subscribe requests and registers for
 * connection changes. Purchases, restores and reconnections all send subscription transactions
 * through a server chain that fetches the profile, verifies and refreshes the token. The outcome
 * reaches bill listeners as true or false. The processor, the listener lists, the queued product
 * IDs and the current verify subscriber all live on the instance, and release tears down the
 * processor and the subscriber.
 */
package com.garrino.gak.entities.inApp.internal.billing;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.garrino.api.DigiApi;
import com.garrino.api.cyvivikAuth.RxAuth;
import com.garrino.api.userProfile.ws.model.User;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.inApp.ConfigInApp;
import com.garrino.gak.entities.inApp.EntityInApp;
import com.garrino.gak.entities.inApp.config.ProductItem;
import com.garrino.gak.entities.inApp.internal.ui.BillContainerActivity;
import com.garrino.gak.ui.utils.DialogUtils;
import com.garrino.genericak.R;
import com.garrino.oss.appLife.AppLife;
import com.garrino.oss.authentication.ConnectionListener;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

public enum HillaryAkaBillManager {
    INSTANCE;

    private static final String TAG = HillaryAkaBillManager.class.getSimpleName();

    /**
     * Only starts setup. The processor appears after the Play services task succeeds, and it
     * counts as ready only once the processor reports that it is initialized.
     */
    public static void init() {
        INSTANCE.innerInit();
    }

    /**
     * Returns false without looking at the result until the processor is initialized; after that,
     * the processor decides whether the request belongs to billing.
     */
    public static boolean handleResult(int requestCode, int resultCode, Intent data) {
        return (INSTANCE.isReady()) ? INSTANCE.billingProcessor.handleActivityResult(requestCode, resultCode, data) : false;
    }

    /**
     * Each step is guarded, so a repeated call does nothing. Cancelling the verify subscriber
     * stops any pending result from reaching bill listeners.
     */
    public static void release() {
        if (INSTANCE.isReady()) {
            INSTANCE.billingProcessor.release();
            INSTANCE.billingProcessor = null;
            DigiApi.RxAuth.unregisterConnectionListener(INSTANCE.connectionRestoration);
        }
        if (INSTANCE.userIsSubscribed != null) {
            INSTANCE.userIsSubscribed.unsubscribe();
            INSTANCE.userIsSubscribed = null;
        }
    }

    /**
     * Looks up listing details for the SKUs configured on the in-app entity. Returns an empty
     * list, not null, while no processor exists.
     */
    public static List<SkuDetails> getAvailableProducts() {
        return (INSTANCE.billingProcessor != null) ?
                INSTANCE.billingProcessor.getSubscriptionListingDetails(((ConfigInApp) GAKConfigurator.GAK_CONFIGURATOR
                        .getEntityConfigured(EntityInApp.class).getConfig()).getDataConfig().getSkuListFromProductitemArray()) :
                Collections.<SkuDetails>emptyList();
    }

    /**
     * The manager holds listeners weakly, so the caller must keep its own reference for callbacks
     * to keep arriving.
     */
    public static void addBillListener(BillListener listener) {
        INSTANCE.billListeners.add(listener);
    }

    public static void removeBillListener(BillListener listener) {
        INSTANCE.billListeners.remove(listener);
    }

    public static void addInitListener(InitListener listener){
        INSTANCE.innerAddInitLister(listener);
    }

    public static void removeInitLister(InitListener listener) {
        INSTANCE.initListeners.remove(listener);
    }

    public static void showInAppBilling(Activity activity) {
        activity.startActivity(new Intent(activity, BillContainerActivity.class));
    }

    /**
     * Requires init to have created the processor, because the processor is used without a null
     * check.
     */
    public static ArrayList<TransactionDetails> getSubscriptionTransaction() {
        return INSTANCE.getSubscriptionTransactionDetails();
    }

    /**
     * Before the processor is ready, the product ID is queued and later replayed in order against
     * the top activity when billing initializes.
     */
    public void subscribe(Activity activity, String productId){
        if (isReady()){
            subscribeInternal(activity, productId);
        }
        else{
            pendingSubscriptions.add(productId);
        }
    }

    private ArrayList<InitListener> initListeners = new ArrayList<>();
    private BillListenerManager billListeners = new BillListenerManager();
    private ArrayList<String> pendingSubscriptions = new ArrayList<>();

    private BillingProcessor billingProcessor;

    /**
     * Re-verifies owned subscriptions each time authentication reports a reconnection. It is
     * registered only after billing initializes.
     */
    private ConnectionListener connectionRestoration = new ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean isConnected) {
            if (isConnected) {
                restoreBill();
            }
        }
    };


    /**
     * Holds the one live verification subscriber. Building a new one unsubscribes the previous
     * one, so only the latest verification reports to listeners.
     */
    private Subscriber<KeyCloakAccessToken> userIsSubscribed;

    private HillaryAkaBillManager() {
    }


    /**
     * Needs a foreground activity because Play services may prompt the user. With no activity on
     * top, the call does nothing.
     */
    private void innerInit() {
        if (!isReady()) {
            Activity activity = AppLife.tryGetTopActivity();
            if (activity != null) {
                Task<Void> googlePlayServicesAvailable = GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
                googlePlayServicesAvailable.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        initPlayBilling();
                    }
                });
            }
        }
    }

    /**
     * A listener added after initialization is called back at once and is not stored.
     */
    private void innerAddInitLister(InitListener listener){
        if (!isReady()) {
            initListeners.add(listener);
        }
        else{
            listener.isReady();
        }
    }

    /**
     * Example: owned ["a"] is active and "b" is requested, so the processor upgrades from ["a"] to
     * "b". Requesting "a" does nothing. If "a" is expired, a fresh subscribe for the requested ID
     * starts.
     */
    private void subscribeInternal(Activity activity, String productId) {
        ArrayList<String> ownedSubscription = (ArrayList<String>) billingProcessor.listOwnedSubscriptions();
        if (ownedSubscription.isEmpty() || ownedSubscriptionFinished(ownedSubscription)) {
            billingProcessor.subscribe(activity, productId);
        } else {
            if (!ownedSubscription.contains(productId)) {
                billingProcessor.updateSubscription(activity, ownedSubscription, productId);
            }
        }
    }

    /**
     * Returns true as soon as any owned subscription is expired, refunded or canceled, even if
     * others are still active.
     */
    private boolean ownedSubscriptionFinished(ArrayList<String> ownedSubscription) {
        for (String ownedId : ownedSubscription) {
            TransactionDetails transactionDetails = billingProcessor.getSubscriptionTransactionDetails(ownedId);
            switch (transactionDetails.purchaseInfo.parseResponseData().purchaseState) {
                case SubscriptionExpired:
                case Refunded:
                case Canceled:
                    return true;
            }
        }
        return false;
    }


    /**
     * Creation alone is not enough, because the processor reports initialized only later and
     * asynchronously.
     */
    private boolean isReady() {
        return (billingProcessor != null && billingProcessor.isInitialized());
    }

    /**
     * The license key comes from the in-app entity's Java config. The guard keeps an initialized
     * processor from being replaced.
     */
    private void initPlayBilling() {
        if (!isReady()) {
            billingProcessor = new BillingProcessor(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(),
                    ((ConfigInApp) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class).getConfig()).getJavaConfig().getLicenseKey(),
                    new BillingProcessor.IBillingHandler() {
                        @Override
                        public void onProductPurchased(String productId, TransactionDetails details) {
                            // A fresh purchase shows a progress dialog during validation; restores
                            // do not.
                            verifyBill(Lists.newArrayList(details), true);
                            sendAdWordConversionTrackingForProductItem(productId);
                        }

                        @Override
                        public void onBillingError(int i, Throwable throwable) {

                        }

                        @Override
                        public void onBillingInitialized() {
                            // Order matters: existing subscriptions are verified, then init
                            // listeners are told, then queued purchases start, and only then are
                            // reconnections watched.
                            restoreBill();

                            // Iterates a copy so listeners that remove themselves inside isReady
                            // do not disturb the loop.
                            ArrayList<InitListener> tempInitListeners = new ArrayList<>(initListeners);
                            if (!tempInitListeners.isEmpty()) {
                                for (InitListener listener : tempInitListeners) {
                                    listener.isReady();
                                }
                            }

                            if (!pendingSubscriptions.isEmpty()){
                                for (String pendingSubscriptionId : pendingSubscriptions) {
                                    subscribeInternal(AppLife.tryGetTopActivity(), pendingSubscriptionId);
                                }
                            }

                            RxAuth.registerConnectionListener(connectionRestoration);
                        }

                        @Override
                        public void onPurchaseHistoryRestored() {

                        }
                    });
        }
    }

    /**
     * Contacts the server only when at least one configured SKU has a subscription transaction;
     * otherwise listeners hear nothing.
     */
    private void restoreBill() {
        ArrayList<TransactionDetails> transactions = getSubscriptionTransactionDetails();
        if (!transactions.isEmpty()) {
            verifyBill(transactions, false);
        }
    }

    @NonNull
    private ArrayList<TransactionDetails> getSubscriptionTransactionDetails() {
        billingProcessor.loadOwnedPurchasesFromGoogle();
        ArrayList<TransactionDetails> transactions = new ArrayList<>();

        ConfigInApp configInApp = ((ConfigInApp) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class).getConfig());
        ArrayList<String> skuList = configInApp.getDataConfig().getSkuListFromProductitemArray();

        for (String confProductSku : skuList) {
            TransactionDetails transaction = billingProcessor.getSubscriptionTransactionDetails(confProductSku);

            if (transaction != null) {
                transactions.add(transaction);
            }
        }
        return transactions;
    }

    /**
     * Receiving the refreshed token counts as validated, and any error in the chain counts as not
     * validated. Without an authenticated connection, nothing is sent.
     */
    private void verifyBill(final ArrayList<TransactionDetails> details, boolean needProgress) {
        Activity activity = AppLife.tryGetTopActivity();
        // The dialog appears only when it was asked for and an activity is in front.
        final AppCompatDialog progressDialog = (needProgress && activity != null) ?
                DialogUtils.showProgressDialog(activity, R.string.premium_subscription_validating) : null;
        if (DigiApi.RxAuth.isConnected()) {
            DigiApi.UserProfile.me().flatMap(new Func1<User, Observable<Void>>() {
                @Override
                public Observable<Void> call(User user) {
                    return DigiApi.AgentSmith.verify(details);
                }
            }).flatMap(new Func1<Void, Observable<KeyCloakAccessToken>>() {
                @Override
                public Observable<KeyCloakAccessToken> call(Void aVoid) {
                    return DigiApi.RxAuth.refreshToken();
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            // Runs on the main thread because of observeOn, after either success
                            // or error.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    })
                    .subscribe(buildVerifySubscriber());
        }
    }

    private Subscriber<KeyCloakAccessToken> buildVerifySubscriber() {
        if (userIsSubscribed != null) {
            userIsSubscribed.unsubscribe();
        }
        userIsSubscribed = new Subscriber<KeyCloakAccessToken>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                billListeners.onBillNotValidated();
            }

            @Override
            public void onNext(KeyCloakAccessToken ignored) {
                // The token value is unused; its arrival alone means validation succeeded.
                billListeners.onBillValidated();
            }
        };
        return userIsSubscribed;
    }

    /**
     * productId must match a configured product item. A conversion event with its label and value
     * is reported only when that item carries an ad-word config.
     */
    private void sendAdWordConversionTrackingForProductItem(String productId) {
        ProductItem purchasedProductItem = ((ConfigInApp) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class).getConfig()).getDataConfig().getProductItemById(productId);
        if(purchasedProductItem.hasAdWordConfig()){
            GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getAdWordWrapper().reportEvent(purchasedProductItem.getAdWordConfig().getLabel(),purchasedProductItem.getAdWordConfig().getValue());
        }
    }


    /**
     * Fired once billing initializes, or immediately on registration if it already has.
     */
    public interface InitListener {
        void isReady();
    }
}
