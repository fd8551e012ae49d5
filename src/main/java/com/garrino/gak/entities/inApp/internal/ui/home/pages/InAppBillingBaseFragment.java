/*
 * Base screen for in-app subscription offers. It loads the available products off the main thread
 * and hands them to a subclass through updateContent, then asks the auth API whether the user is
 * subscribed and toggles the subscriber panel to match. Products reload on start, when the billing
 * manager becomes ready and on any connectivity change; subscription state is rechecked on login
 * changes and after bill validation. Purchases go through buyListener, which makes the user log in
 * first when not connected. Listeners and the connectivity receiver are registered in
 * onViewCreated and released in onDestroyView, so the two must stay paired.
 */
package com.garrino.gak.entities.inApp.internal.ui.home.pages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.garrino.api.DigiApi;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.entities.inApp.EntityInApp;
import com.garrino.gak.entities.inApp.internal.billing.BillListener;
import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.gak.entities.inApp.internal.ui.home.pages.internal.InAppItemViewHolder;
import com.garrino.gak.ui.utils.DialogUtils;
import com.garrino.genericak.R;
import com.garrino.genericak.receivers.NetworkChangeReceiver;
import com.garrino.oss.appLife.AppLife;
import com.garrino.oss.authentication.ConnectionListener;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class InAppBillingBaseFragment extends Fragment{

    private static final String TAG = InAppBillingBaseFragment.class.getSimpleName();

    /**
     * Bound in onViewCreated; switchUI dereferences them, so it can only run once the view exists.
     */
    private View progressWaiter;
    private View subscriberView;
    private LinearLayout currentSubscriptions;

    /**
     * Shared receiver taken from the app context in onCreate; this fragment registers it with its
     * activity and attaches its own listener to it.
     */
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Any validation result, true or false, triggers a fresh subscription check from the server
     * rather than relying on the flag.
     */
    private BillListener billListener = new BillListener() {
        @Override
        public void onBillValidationResult(boolean result) {
            testIsSubscribed();
        }
    };
    /**
     * Used by subclasses' buy buttons. When connected it buys at once; otherwise it shows an alert
     * on the top activity and, after the user taps it, requests a token and buys only once a token
     * arrives. With no top activity the click does nothing.
     */
    protected InAppItemViewHolder.OnInAppBuyClick buyListener = new InAppItemViewHolder.OnInAppBuyClick() {
        @Override
        public void attemptBuy(final String productId) {
            if (DigiApi.RxAuth.isConnected()) {
                InAppBillingBaseFragment.this.buyInternal(productId);
            } else {
                Activity topActivity = AppLife.tryGetTopActivity();
                if (topActivity != null) {
                    DialogUtils.alert(topActivity,
                            getString(R.string.premium_account_not_connected),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The purchase starts only in onNext; an error or a completion
                                    // without a token leaves the screen unchanged.
                                    DigiApi.RxAuth.getToken().subscribe(new Subscriber<KeyCloakAccessToken>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(KeyCloakAccessToken keyCloakAccessToken) {
                                            InAppBillingBaseFragment.this.buyInternal(productId);
                                        }
                                    });
                                }
                            });

                }
            }
        }
    };
    /**
     * On login it re-queries the subscription status; on logout it shows the non-subscriber state
     * directly without a network call. An error from the status query leaves the UI as it was.
     */
    private ConnectionListener connectionUpdater = new ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean result) {
            if (result) {
                DigiApi.RxAuth.isSubscribed().subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean isPremium) {
                        switchUI(isPremium);
                    }
                });
            } else {
                switchUI(result);
            }
        }
    };
    /**
     * Both directions reload products, so the list and the subscription state follow the new
     * network state.
     */
    private NetworkChangeReceiver.OnNetworkChangeListener networkChangeListener = new NetworkChangeReceiver.OnNetworkChangeListener() {
        @Override
        public void onConnectivityRestored() {
            updateProducts();
        }

        @Override
        public void onConnectivityLost() {
            updateProducts();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast with ConfigException when no in-app entity is configured, because subclasses
        // read that config while building their views.
        if (!GAKConfigurator.GAK_CONFIGURATOR.hasConfigurationForEntity(EntityInApp.class)) {
            throw new ConfigException("need a inappConfig to use " + TAG);
        }
        this.networkChangeReceiver = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getNetworkChangeReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        progressWaiter = view.findViewById(R.id.progressWaiter);
        subscriberView = view.findViewById(R.id.subscriberView);
        currentSubscriptions = (LinearLayout) view.findViewById(R.id.currentSubscriptions);

        // Hides the subscriber panel so a subscriber sees the offers again and can pick another
        // plan.
        view.findViewById(R.id.changeSubscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchUI(false);
            }
        });
        view.findViewById(R.id.tvCancelSubscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the Play Store app first through a market URI; if no app handles it,
                // ActivityNotFoundException falls back to the store web page for this package.
                String appPackageName = getActivity().getApplication().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        HillaryAkaBillManager.addBillListener(billListener);
        DigiApi.RxAuth.registerConnectionListener(connectionUpdater);
        this.networkChangeReceiver.registerOnNetworkChangeListener(this.networkChangeListener);
        getActivity().registerReceiver(this.networkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // The listener removes itself on its first isReady, so it runs once and then loads both
        // the products and the current subscriptions.
        HillaryAkaBillManager.addInitListener(new HillaryAkaBillManager.InitListener() {
            @Override
            public void isReady() {
                HillaryAkaBillManager.removeInitLister(this);
                InAppBillingBaseFragment.this.updateProducts();
                InAppBillingBaseFragment.this.updateSubscribedUI();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on every start, independently of the init listener.
        updateProducts();
        updateSubscribedUI();
    }

    @Override
    public void onDestroyView() {
        // Releases everything added in onViewCreated. unregisterReceiver throws if the receiver is
        // not registered with this activity, so this must stay paired with the registration.
        HillaryAkaBillManager.removeBillListener(this.billListener);
        DigiApi.RxAuth.unregisterConnectionListener(this.connectionUpdater);
        this.networkChangeReceiver.unregisterOnNetworkChangeListener(this.networkChangeListener);
        getActivity().unregisterReceiver(this.networkChangeReceiver);
        super.onDestroyView();
    }

    /**
     * Fetches SKUs on the io scheduler and handles the result on the main thread. Success and
     * failure both end with a subscription check when connected, or with the non-subscriber state
     * otherwise. On failure an empty list goes to updateContent and a snackbar is shown.
     */
    private void updateProducts() {
        Observable<List<SkuDetails>> skuDetailsObservable = Observable.fromCallable(new Callable<List<SkuDetails>>() {
            @Override
            public List<SkuDetails> call() throws Exception {
                return HillaryAkaBillManager.getAvailableProducts();
            }
        });
        skuDetailsObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<SkuDetails>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // getView() is null once the view is destroyed, and the snackbar is skipped then.
                if(getView() != null){
                    Snackbar snackbar = Snackbar.make(getView(), getResources().getString(R.string.no_play_store_connection), Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(InAppBillingBaseFragment.this.getResources().getColor(R.color.black));
                    snackbar.setActionTextColor(InAppBillingBaseFragment.this.getResources().getColor(R.color.white));
                    snackbar.show();
                }
                updateContent(Collections.<SkuDetails>emptyList());
                if (DigiApi.RxAuth.isConnected()) {
                    testIsSubscribed();
                } else {
                    switchUI(false);
                }
            }

            @Override
            public void onNext(List<SkuDetails> skuDetails) {
                updateContent(skuDetails);

                if (DigiApi.RxAuth.isConnected()) {
                    testIsSubscribed();
                } else {
                    switchUI(false);
                }
            }
        });
    }

    private void buyInternal(String productId) {
        HillaryAkaBillManager.INSTANCE.subscribe(getActivity(), productId);
    }

    /**
     * Any error from the status query counts as not subscribed.
     */
    protected void testIsSubscribed() {
        DigiApi.RxAuth.isSubscribed().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isSubscribed) {
                switchUI(isSubscribed);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                switchUI(false);
            }
        });
    }

    /**
     * Hides the progress spinner at the first answer, toggles the subscriber panel, and reloads
     * the current subscription list only for subscribers. Subclasses override this to toggle their
     * own offer views and then call it.
     */
    protected void switchUI(boolean isSubscribed) {
        progressWaiter.setVisibility(View.GONE);
        subscriberView.setVisibility(isSubscribed ? View.VISIBLE : View.GONE);

        if (isSubscribed) {
            updateSubscribedUI();
        }
    }

    private void updateSubscribedUI() {
        Observable<List<TransactionDetails>> currentSubscriptions = Observable.fromCallable(new Callable<List<TransactionDetails>>() {
            @Override
            public List<TransactionDetails> call() throws Exception {
                return HillaryAkaBillManager.getSubscriptionTransaction();
            }
        });
        // There is no subscribeOn here, so the callable runs on the subscribing thread; an error
        // leaves the list as it was.
        currentSubscriptions.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<TransactionDetails>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<TransactionDetails> transactionsDetails) {
                updateCurrentSubscriptionsView(transactionsDetails);
            }
        });
    }

    /**
     * Rebuilds the list from scratch so that repeated calls don't duplicate rows; an empty list
     * leaves it cleared.
     */
    private void updateCurrentSubscriptionsView(List<TransactionDetails> transactionsDetails) {
        currentSubscriptions.removeAllViews();
        if (!transactionsDetails.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (TransactionDetails transactionDetail: transactionsDetails) {
                addSubscriptionView(inflater, transactionDetail);
            }
        }
    }

    /**
     * A row appears only for a transaction the subclass can map to a SkuDetails; others are
     * skipped. The purchase time is shown relative to now at day resolution, with abbreviated date
     * and year for older purchases.
     */
    private void addSubscriptionView(LayoutInflater inflater, TransactionDetails transactionDetail) {
        SkuDetails currentProductSubscription = getCurrentProductSubscription(transactionDetail.productId);

        if (currentProductSubscription != null) {
            TextView currentSubscriptionView = (TextView) inflater.inflate(R.layout.view_current_subscription, this.currentSubscriptions, false);
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL;
            String relativeTime = (String) DateUtils.getRelativeTimeSpanString(transactionDetail.purchaseTime.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, flags);
            currentSubscriptionView.setText(getString(R.string.inapp_current_subscription, currentProductSubscription.title, relativeTime));
            currentSubscriptions.addView(currentSubscriptionView);
        }
    }

    /**
     * Called on the main thread with the loaded SKUs, or with an empty list after a load failure;
     * it may run many times.
     */
    protected abstract void updateContent(List<SkuDetails> skuDetails);

    /**
     * Returns the product shown for a purchased product id, or null to leave that transaction out
     * of the list.
     */
    protected abstract SkuDetails getCurrentProductSubscription(String productId);
}
