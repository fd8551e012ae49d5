package com.garrino.gak.configuration.others;

import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.find;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.api.DigiApi;
import com.garrino.bts.Accounts;
import com.garrino.bts.BtsTestRunner;
import com.garrino.bts.DeviceAccountManager;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.inApp.PlayStore;
import com.garrino.gak.entities.inApp.internal.ui.BillContainerActivity;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.GAKSplashActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.oss.authentication.auth.support.AccountTokenStore;
import com.garrino.stubs.receipt.ReceiptServer;
import com.garrino.stubs.signin.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;


/**
 * The premium gate of the SIO contest: locked quizzes, the free quota and the purchase page. The
 * device has Play services; its Play Store billing service is absent unless a test installs one.
 * Accounts come from the replacement sign-in server, which also serves the receipt stand-in.
 */
@RunWith(BtsTestRunner.class)
@Config(shadows = {PlayStore.ShadowPlayServicesPresent.class, DeviceAccountManager.class},
        instrumentedPackages = "com.google.android.gms.common")
public class PremiumAccessTest {

    private static final String MONTHLY = "bts_premium_monthly";
    private static final String YEARLY = "bts_premium_yearly";
    private static final String EMAIL = "etudiant@bts.example";
    private static final String PASSWORD = "sans-abonnement";

    private final SignInServer server = new SignInServer();
    private final ReceiptServer receipts = new ReceiptServer();
    private GAKHomeActivity home;

    @Before
    public void chooseContestAndStartServers() throws Exception {
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
        server.start("/servers/api.p12", "changeit", "/servers/signin_key.b64");
        receipts.attach(server);
        server.addAccount(EMAIL, PASSWORD);
        Accounts.allowAccountAccess();
    }

    @After
    public void stopServers() {
        server.stop();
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

    /** Waits until a dialog with this text is on screen. */
    private static void waitForDialog(final String text) {
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialog() != null && find(shownDialog(), text) != null;
            }
        });
    }

    /** Opens the quiz list's networks category and taps its premium quiz. */
    private void tapPremiumQuiz(View page) {
        tap(home.findViewById(R.id.navigation_view), "Quizzes");
        tap(page, "Réseaux");
        scrollDown(page);
        tap(page, "Routage avancé");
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
    public void premiumQuizAsksToSignInThenWithoutTheRoleOffersPremiumAndDoesNotStart() {
        View page = openHome("Quizzes");
        tapPremiumQuiz(page);
        assertNotNull(find(shownDialog(), "Sign in to continue"));
        assertFalse(quizStarted());

        tap(shownDialog(), "Sign in");
        Accounts.signIn(EMAIL, PASSWORD);

        // signed in: the profile is loaded, then the token's role is checked
        waitForDialog("Premium content");
        assertTrue(server.getRequests().contains("GET /api/v1/me"));
        assertFalse(quizStarted());
        tap(shownDialog(), "Go premium");
        assertNull(shownDialog());
        assertNotNull(find(started(BillContainerActivity.class).getWindow().getDecorView(), "Premium content"));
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
    public void aPaidSubscriptionWithoutThePremiumRoleUnlocksNothingUntilTheServerGrantsIt() throws Exception {
        new PlayStore().sells(MONTHLY, "Premium monthly").sells(YEARLY, "Premium yearly").owns(MONTHLY).install();
        View page = startApp("Premium");

        // buying signed out asks to sign in; the sign-in sends the owned subscription for verification
        tap(page, "Premium monthly");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.signIn(EMAIL, PASSWORD);
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !receipts.getProductIds().isEmpty();
            }
        });

        // the receipt is refused: still the offer, not the subscriber's view, and the quiz stays locked
        assertEquals(Collections.singleton(MONTHLY), new HashSet<String>(receipts.getProductIds()));
        assertNotNull(find(page, "Premium monthly"));
        assertNull(find(page, "Change subscription"));
        tapPremiumQuiz(page);
        waitForDialog("Premium content");
        assertFalse(quizStarted());
        tap(shownDialog(), "Later");

        // the server grants the role; once the app's token has expired, its refresh carries it
        server.getAccount(EMAIL).clientRoles.add("abonne");
        AccountManager.get(home).setUserData(DigiApi.RxAuth.getCurrentAccount(),
                AccountTokenStore.createTimeKey(DigiApi.RxAuth.getApiConfig()),
                String.valueOf(System.currentTimeMillis() - 3600 * 1000));
        tap(page, "Routage avancé");
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return quizStarted();
            }
        });
    }
}
