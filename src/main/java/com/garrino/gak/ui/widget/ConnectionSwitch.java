/*
 * Shows the signed-in account as a clickable text label. When connected it shows the user's email,
 * with a tinted premium icon on the left and a logout icon on the right; otherwise it shows a
 * log-in prompt. Clicking while connected asks to confirm logout, and clicking while disconnected
 * fetches a token through DigiApi.RxAuth with a forced refresh. Connection and billing listeners
 * are registered only while the view is attached, and they and window visibility all lead to
 * updateForConnection. Every refresh path ends by writing the three status fields and calling
 * updateStatuses, which turns them into drawables and text.
 */
package com.garrino.gak.ui.widget;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.garrino.api.DigiApi;
import com.garrino.api.userProfile.ws.model.User;
import com.garrino.gak.entities.inApp.internal.billing.BillListener;
import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.gak.ui.utils.DialogUtils;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.gak.utils.NetworkUtils;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.OneSignalUtils;
import com.garrino.oss.appLife.AppLife;
import com.garrino.oss.authentication.ConnectionListener;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ConnectionSwitch extends AppCompatTextView {

    private static final String TAG = ConnectionSwitch.class.getSimpleName();
    /**
     * Label applied by updateStatuses: the token's email when connected, the log-in string
     * otherwise.
     */
    private String textValue;
    /**
     * Drawable resource for the right-hand icon; 0 means no icon, which is the not-connected
     * state.
     */
    private int connectionStatusRedId = 0;
    /**
     * Drawable resource for the left-hand premium indicator; 0 when disconnected or when the token
     * lacks the checked client role.
     */
    private int premiumStatusResId = 0;

    public ConnectionSwitch(Context context) {
        this(context, null);
    }

    public ConnectionSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectionSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Field initializers have already run once super returns, so clickListener is assigned by
        // the time init installs it.
        init();
    }

    private void init() {
        setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The branch uses the auth state at click time, not the text on display, so an
            // out-of-date label still leads to the right action.
            if (DigiApi.RxAuth.isConnected()) {

                // Connected: ask for logout confirmation
                final Activity activity = AppLife.tryGetTopActivity();
                // With no top activity there is nothing to host the dialog, so the click does
                // nothing.
                if (activity != null) {
                    DialogUtils.alert(activity,
                            getContext().getString(R.string.dialog_confirmation_logout),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The view is redrawn directly after logout, so the label
                                    // changes without waiting for a connection callback.
                                    DigiApi.RxAuth.logout();
                                    refreshAsNotConnected();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { }
                            },
                            null
                    );
                }
            } else {
                // A disconnected click takes the forced path, which on success also requests the
                // user profile in onNext.
                refresh(true);
            }
        }
    };

    private ConnectionListener connectionUpdater = new ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            updateForConnection(connected);
        }
    };

    private BillListener premiumUpdater = new BillListener() {
        @Override
        public void onBillValidationResult(boolean status) {
            // The billing status passed in is not used; the premium flag is read again from a
            // fresh token through the normal connection path.
            updateForConnection(DigiApi.RxAuth.isConnected());
        }
    };

    /**
     * Single entry point for the listeners and visibility changes. The connected state goes
     * through a token fetch, while the disconnected state is drawn locally without any request.
     */
    private void updateForConnection(boolean connected) {
        if (connected) {
            refresh(false);
        } else {
            refreshAsNotConnected();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only becoming visible triggers a refresh; hiding the window changes nothing.
        if (visibility == View.VISIBLE) {
            updateForConnection(DigiApi.RxAuth.isConnected());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each listener added here is removed in onDetachedFromWindow, so a detached view stops
        // receiving updates.
        DigiApi.RxAuth.registerConnectionListener(connectionUpdater);
        HillaryAkaBillManager.addBillListener(premiumUpdater);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        HillaryAkaBillManager.removeBillListener(premiumUpdater);
        DigiApi.RxAuth.unregisterConnectionListener(connectionUpdater);
    }

    /**
     * Fetches the current token and redraws from its contents. With forceFullSynchronize true (a
     * click or a retry), getToken always receives true and the profile is requested too; with
     * false (background updates), it receives true only when NetworkUtils reports a network
     * connection.
     */
    private void refresh(final boolean forceFullSynchronize) {
        DigiApi.RxAuth.getToken(forceFullSynchronize || NetworkUtils.isConnected(getContext()))
                // Set destination of callback as main thread to allow ui management on callback
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<KeyCloakAccessToken>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        // A cause of type OperationCanceledException is handled as a cancelled
                        // sign-in: the session is dropped and the log-in prompt is shown.
                        if (throwable.getCause() != null && throwable.getCause() instanceof OperationCanceledException) {
                            DigiApi.RxAuth.logout();
                            refreshAsNotConnected();
                        } else {
                            // Other errors prompt the user only when both the network and the
                            // session are up; otherwise nothing happens and the label keeps its
                            // previous state.
                            if (NetworkUtils.isConnected(ConnectionSwitch.this.getContext())
                                    && DigiApi.RxAuth.isConnected()) {
                                DialogUtils.alert(ConnectionSwitch.this.getContext(),
                                        getResources().getString(R.string.token_synch_error),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Retry takes the forced path again, so a repeated
                                                // failure shows this same dialog again.
                                                refresh(true);
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                DigiApi.RxAuth.logout();
                                                refreshAsNotConnected();
                                            }
                                        },
                                        null);
                            }
                        }
                    }

                    @Override
                    public void onNext(KeyCloakAccessToken token) {
                        // Premium status depends only on whether the token carries the client role
                        // named here.
                        refreshAsConnected(token.getPayload().getEmail(), token.hasClientRole("abonne"));

                        if (forceFullSynchronize) {
                            // Only forced refreshes request the user profile as well; none of its
                            // callbacks update this view.
                            DigiApi.UserProfile
                                    .me()
                                    .subscribe(new Subscriber<User>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }

                                        @Override
                                        public void onNext(User user) {
                                        }
                                    });
                        }
                    }
                });
    }

    private void refreshAsConnected(String emailToShow, boolean isPremium) {
        // The tag sent next carries the same boolean as text, e.g. isPremium true sends "true".
        premiumStatusResId = isPremium ? R.drawable.ic_premium_indicator : 0;
        if (OneSignalUtils.isEnable(getContext())) {
            OneSignalUtils.sendTag("Premium", String.valueOf(isPremium));
        }

        textValue = emailToShow;
        // A nonzero right-hand icon is what marks the connected state in updateStatuses.
        connectionStatusRedId = R.drawable.ic_logout;

        updateStatuses();
    }

    private void refreshAsNotConnected() {
        // The Premium tag is reset to false on disconnect so that it does not keep a previous true
        // value.
        if (OneSignalUtils.isEnable(getContext())) {
            OneSignalUtils.sendTag("Premium", String.valueOf(false));
        }

        premiumStatusResId = 0;
        textValue = getContext().getString(R.string.log_in);
        connectionStatusRedId = 0;

        updateStatuses();
    }

    /**
     * Builds both drawables from the stored resource ids, skipping any id of 0, then sets the
     * text; running it twice with the same fields gives the same result.
     */
    private void updateStatuses() {
        Drawable premiumIndicator = null;
        Drawable logoutIcon = null;
        if (premiumStatusResId != 0) {
            // The premium icon is tinted with the premiumPrimary colour, and the logout icon below
            // is tinted white.
            premiumIndicator = TintUtils.getIconTintedFromColorInt(getContext(),
                    premiumStatusResId, getResources().getColor(R.color.premiumPrimary));
        }

        if (connectionStatusRedId != 0) {
            logoutIcon = TintUtils.getIconTintedFromColorInt(getContext(),
                    connectionStatusRedId, Color.WHITE);
        }

        // Argument order is left, top, right, bottom: premium on the left, logout on the right,
        // and a null clears that side.
        setCompoundDrawablesWithIntrinsicBounds(premiumIndicator, null, logoutIcon, null);

        setText(textValue);
    }

}
