package com.garrino.gak.configuration.others;

import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.find;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.api.DigiApi;
import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.inApp.PlayStore;
import com.garrino.gak.entities.inApp.internal.ui.BillContainerActivity;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.GAKSplashActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.oss.authentication.androidAccount.utils.AccountUtils;
import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.garrino.oss.authentication.auth.support.AccountTokenStore;
import com.google.api.client.json.jackson2.JacksonFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The premium gate of the SIO contest: locked quizzes, the free quota and the purchase page. The
 * device has Play services; its Play Store billing service is absent unless a test installs one.
 */
@RunWith(BtsTestRunner.class)
@Config(shadows = PlayStore.ShadowPlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class PremiumAccessTest {

    private static final String MONTHLY = "bts_premium_monthly";
    private static final String YEARLY = "bts_premium_yearly";

    private GAKHomeActivity home;

    @Before
    public void chooseContest() {
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
    }

    private View openHome(String navigationItem) {
        home = Robolectric.buildActivity(GAKHomeActivity.class).setup().get();
        idle();
        tap(home.findViewById(R.id.navigation_view), navigationItem);
        return home.findViewById(R.id.fragmentContainer);
    }

    /** The launcher, as a person opens the app: the splash starts the entities, then home. */
    private View startApp(String navigationItem) {
        Activity splash = Robolectric.buildActivity(GAKSplashActivity.class).setup().get();
        idle();
        home = Robolectric.buildActivity(GAKHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        tap(home.findViewById(R.id.navigation_view), navigationItem);
        return home.findViewById(R.id.fragmentContainer);
    }

    /** The screen started from home with this activity, shown as the device would. */
    private Activity started(Class<? extends Activity> activityClass) {
        Intent intent = null;
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activityClass.getName())) {
                intent = i;
            }
        }
        assertNotNull(activityClass.getSimpleName(), intent);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * What a sign-in without the premium offer leaves on the device: the account, its cached token
     * (premium would be the token's client role "abonne"; this one has none) and the chosen account.
     */
    private static void signInWithoutPremium() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiConfig config = DigiApi.RxAuth.getApiConfig();
        long now = System.currentTimeMillis() / 1000;
        String payload = "{\"aud\":\"" + config.getAuthTokenType() + "\",\"email\":\"student@example.com\",\"iat\":" + now
                + ",\"exp\":" + (now + 3600) + "}";
        String jwt = base64Url("{\"alg\":\"RS256\",\"typ\":\"JWT\"}") + "." + base64Url(payload) + "." + base64Url("signature");
        KeyCloakAccessToken token = KeyCloakAccessToken.parse(JacksonFactory.getDefaultInstance(), jwt, "refresh");
        Account account = AccountUtils.accountFromToken(token, config);
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountTokenStore.saveToken(app, account, config, token);
        AccountUtils.setPreferredAccount(app, account.name);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    private static String base64Url(String text) throws Exception {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The dialog on screen, or null. */
    private static View shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Whether a quiz was started since the last call (the sign-in check may also ask for a permission). */
    private boolean quizStarted() {
        boolean started = false;
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            started |= i.getComponent() != null && i.getComponent().getClassName().equals(GenericAKQuizDetailActivity.class.getName());
        }
        return started;
    }

    /** Scrolls the shown lists to their end (the quiz list opens with the premium offer above the rows). */
    private static void scrollDown(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            ((RecyclerView) v).scrollBy(0, 10000);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollDown(((ViewGroup) v).getChildAt(i));
            }
        }
        idle();
    }

    @Test
    public void premiumQuizWithoutAccountAsksToSignInAndDoesNotStart() {
        View page = openHome("Quizzes");
        tap(page, "Réseaux");
        scrollDown(page);

        tap(page, "Routage avancé");

        assertNotNull(find(shownDialog(), "Sign in to continue"));
        assertFalse(quizStarted());
    }

    @Test
    public void freeQuizzesPastTheQuotaAskToSignIn() {
        View page = openHome("Quizzes");
        tap(page, "Réseaux");
        for (int i = 0; i < 3; i++) {
            tap(page, "Adressage IP");
            assertTrue(quizStarted());
        }
        assertNull(shownDialog());

        tap(page, "Adressage IP");

        assertNotNull(find(shownDialog(), "Sign in to continue"));
        assertFalse(quizStarted());
        tap(shownDialog(), "Later");
        assertNull(shownDialog());
    }

    @Test
    public void premiumOfferOfAListOpensThePurchasePageWithTheConfiguredProducts() {
        new PlayStore().sells(MONTHLY, "Premium monthly").sells(YEARLY, "Premium yearly")
                .sells("bts_other_app", "Another app's offer").install();
        View page = openHome("Quizzes");

        tap(page, "Every quiz");

        View purchase = started(BillContainerActivity.class).getWindow().getDecorView();
        assertNotNull(find(purchase, "Premium content"));
        assertNotNull(find(purchase, "Premium monthly"));
        assertNotNull(find(purchase, "Premium yearly"));
        assertNull(find(purchase, "Another app's offer"));
    }

    @Test
    public void premiumPageSaysWhenThePlayStoreCannotListTheProducts() {
        View page = startApp("Premium");

        assertNotNull(find(home.getWindow().getDecorView(), "Could not connect to the Play Store."));
        assertNotNull(find(page, "Premium content"));
    }

    @Test
    public void aPaidSubscriptionWithoutThePremiumRoleUnlocksNothing() throws Exception {
        signInWithoutPremium();
        new PlayStore().sells(MONTHLY, "Premium monthly").sells(YEARLY, "Premium yearly").owns(MONTHLY).install();

        // the purchase page still offers the products, not the subscriber's view
        View page = startApp("Premium");
        assertNotNull(find(page, "Premium monthly"));
        assertNull(find(page, "Change subscription"));

        tap(home.findViewById(R.id.navigation_view), "Quizzes");
        tap(page, "Réseaux");
        scrollDown(page);
        tap(page, "Routage avancé");
        assertFalse(quizStarted());
    }
}
