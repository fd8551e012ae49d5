/*
 * Exercises account sign-in under Robolectric: the NDRC login step, the authenticator's screen and
 * the drawer switch, all against a local sign-in server whose recorded requests, accounts and
 * password resets the tests inspect. Device accounts are read through AccountManager with the
 * DeviceAccountManager shadow, so stored accounts, tokens and user data can be asserted directly.
 * Asynchronous results are awaited by handing a condition to Accounts.waitUntil, either on text in
 * a window or on the screen finishing. Several tests chain helpers: signInToHome() reaches the
 * home screen signed in, and logout() returns it to the signed-out state, and the logout and
 * stored-account tests depend on that order.
 */
package com.garrino.oss.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.garrino.api.DigiApi;
import com.garrino.bts.Accounts;
import com.garrino.bts.BtsTestRunner;
import com.garrino.bts.DeviceAccountManager;
import com.garrino.bts.Screens;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.activities.GAKLoginActivity;
import com.garrino.oss.authentication.androidAccount.ui.AuthenticationActivity;
import com.garrino.oss.authentication.internal.LibLife;
import com.garrino.oss.authentication.internal.TokenRetriever;
import com.garrino.stubs.signin.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts from the NDRC login step: sign-in, its refusals, registration and logout, through the
 * app's authenticator (the device's account service is DeviceAccountManager) and the replacement
 * sign-in server.
 */
@RunWith(BtsTestRunner.class)
@Config(shadows = DeviceAccountManager.class)
public class SignInTest {

    /**
     * The request line that the server records for the OpenID Connect token endpoint. Tests look
     * for it, or count it, to tell whether a grant was actually sent.
     */
    private static final String TOKEN_PATH = "POST /auth/realms/garrino/protocol/openid-connect/token";

    private final SignInServer server = new SignInServer();
    private final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
    /**
     * This package's R, unlike the genericak and cyvivikAuth R classes used elsewhere in this
     * class.
     */
    private final String accountType = RuntimeEnvironment.getApplication().getString(R.string.accountType);

    @Before
    public void startServer() throws Exception {
        // The last file is the key that the server signs tokens with.
        // aTokenNotSignedWithTheRealmKeyIsRefused starts a server with another key to get tokens
        // the app must refuse.
        server.start("/servers/api.p12", "changeit", "/servers/signin_key.b64");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * The view tree is searched again on each check, so text that appears later, after a server
     * answer, is found.
     */
    private static void waitForText(final Activity activity, final String text) {
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.find(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /** The drawer header's account switch. */
    private static TextView connectionSwitch(Activity home) {
        // The switch is in header 0 of the drawer. The tests show it holding the account's email
        // when signed in and the log_in text when signed out.
        return (TextView) ((NavigationView) home.findViewById(com.garrino.genericak.R.id.navigation_view)).getHeaderView(0)
                .findViewById(com.garrino.genericak.R.id.connectionSwitch);
    }

    private static void waitForSwitch(Activity home, final String text) {
        final TextView connectionSwitch = connectionSwitch(home);
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Needs exact equality, so a prefix or an old value does not satisfy the wait.
                return text.equals(connectionSwitch.getText().toString());
            }
        });
    }

    /** Signs in from the login step; returns the home screen it leads to, drawer switch settled. */
    private Activity signInToHome(String email, String password) {
        GAKLoginActivity login = Accounts.ndrcLoginScreen();
        // NDRC's media downloaded already (configured version 1), so the flow goes on to home
        PrefUtils.ByContest.setContestMediaLocalVersion(1);
        // These checks prove that the login step itself is showing before sign-in is pressed.
        assertNotNull(Screens.find(login.getWindow().getDecorView(), text(com.garrino.genericak.R.string.login_title)));
        assertNotNull(Screens.find(login.getWindow().getDecorView(), text(com.garrino.genericak.R.string.login_advantage_premium)));
        login.findViewById(com.garrino.genericak.R.id.signIn).performClick();
        Accounts.signIn(email, password);
        // The home screen is built from the intent the login flow started, so any extras it
        // carries reach the activity.
        Activity home = Robolectric.buildActivity(GAKHomeActivity.class, Accounts.nextStarted(GAKHomeActivity.class))
                .setup().get();
        Accounts.showWindow(home);
        // The switch showing the email is the sign that the signed-in state has reached the
        // drawer.
        waitForSwitch(home, email);
        return home;
    }

    @Test
    public void signingInStoresTheAccountAndTokenAndTheDrawerShowsTheEmail() {
        signInToHome(SignInServer.HELD_EMAIL, SignInServer.HELD_PASSWORD);

        Account account = new Account(SignInServer.HELD_EMAIL, accountType);
        // Exactly one account, so sign-in does not add a duplicate.
        assertEquals(1, accounts.getAccountsByType(accountType).length);
        assertNotNull(accounts.peekAuthToken(account, "bts-android"));
        // The refresh token is kept as account user data under a key prefixed by the token type.
        assertNotNull(accounts.getUserData(account, "bts-android:KEY_REFRESH_TOKEN"));
        assertTrue(DigiApi.RxAuth.isConnected());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStoresNothing() {
        Accounts.ndrcLoginScreen().findViewById(com.garrino.genericak.R.id.signIn).performClick();
        AuthenticationActivity screen = Accounts.openSignIn();
        Accounts.send(screen, SignInServer.HELD_EMAIL, "wrong-password");

        waitForText(screen, text(R.string.errorMsg_cannotLogin));
        // The refusal came from the server, since the grant was sent, rather than from checks made
        // before the call.
        assertTrue(server.getRequests().contains(TOKEN_PATH));
        assertFalse(screen.isFinishing());
        // A failed grant must leave no account behind.
        assertEquals(0, accounts.getAccountsByType(accountType).length);
    }

    @Test
    public void anEmptyEmailIsRefusedBeforeAnyCall() {
        Accounts.ndrcLoginScreen().findViewById(com.garrino.genericak.R.id.signIn).performClick();
        AuthenticationActivity screen = Accounts.openSignIn();
        Accounts.send(screen, "", SignInServer.HELD_PASSWORD);

        // Checked at once, with no wait, so the empty email is rejected before anything
        // asynchronous happens.
        assertNotNull(Screens.find(screen.getWindow().getDecorView(), text(R.string.errorMsg_notValidEmail)));
        // No request of any kind reached the server.
        assertTrue(server.getRequests().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registeringANewAddressSignsInAndATakenOneShowsTheServersError() {
        Accounts.ndrcLoginScreen().findViewById(com.garrino.genericak.R.id.signIn).performClick();
        final AuthenticationActivity screen = Accounts.openSignIn();
        ((ToggleButton) screen.findViewById(com.garrino.api.cyvivikAuth.R.id.notYetRegisteredToggle)).setChecked(true);
        Screens.settle(screen);

        Accounts.send(screen, SignInServer.HELD_EMAIL, "another-password");
        // Registering an address the server already holds gives the server's account-exists error
        // and leaves the screen open for another try.
        waitForText(screen, text(R.string.errorMsg_accountExit));
        assertFalse(screen.isFinishing());

        // The same screen is reused after the error, so the test also shows that a retry works
        // after a refusal.
        Accounts.send(screen, "nouvelle@bts.example", "premier-mot-de-passe");
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertNotNull(server.getAccount("nouvelle@bts.example"));
        // Index 0 is taken as the new account, so this passes only if it is the first account of
        // the type.
        assertEquals("nouvelle@bts.example", accounts.getAccountsByType(accountType)[0].name);
    }

    @Test
    public void logoutFromTheDrawerRemovesTheToken() {
        Activity home = signInToHome(SignInServer.HELD_EMAIL, SignInServer.HELD_PASSWORD);

        logout(home);

        // Logout must remove the cached token. The switch then goes back to the log_in text.
        assertNull(accounts.peekAuthToken(new Account(SignInServer.HELD_EMAIL, accountType), "bts-android"));
        waitForSwitch(home, text(com.garrino.genericak.R.string.log_in));
    }

    @Test
    public void signingInAgainOffersTheStoredAccountWhichSignsInWithItsStoredPassword() {
        Activity home = signInToHome(SignInServer.HELD_EMAIL, SignInServer.HELD_PASSWORD);
        logout(home);
        // Counted after the first sign-in and the logout, so the later check isolates the grant
        // made by choosing the stored account.
        int grants = Collections.frequency(server.getRequests(), TOKEN_PATH);

        connectionSwitch(home).performClick();
        AuthenticationActivity screen = Accounts.openSignIn();
        // With a stored account, the sign-in screen offers a chooser whose first item is that
        // account's email.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(SignInServer.HELD_EMAIL, String.valueOf(choices.getAdapter().getItem(0)));
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);

        waitForSwitch(home, SignInServer.HELD_EMAIL);
        assertTrue(screen.isFinishing());
        // Exactly one new token grant is made, and no password is typed, so the stored password is
        // used.
        assertEquals(grants + 1, Collections.frequency(server.getRequests(), TOKEN_PATH));
        assertNotNull(accounts.peekAuthToken(new Account(SignInServer.HELD_EMAIL, accountType), "bts-android"));
    }

    @Test
    public void forgottenPasswordAsksTheServerToMailTheTypedAddress() {
        Accounts.ndrcLoginScreen().findViewById(com.garrino.genericak.R.id.signIn).performClick();
        AuthenticationActivity screen = Accounts.openSignIn();
        ((EditText) screen.findViewById(R.id.email)).setText(SignInServer.HELD_EMAIL);
        Screens.tap(screen.getWindow().getDecorView(), text(com.garrino.api.cyvivikAuth.R.string.passwordHelperForgot));

        waitForText(screen, RuntimeEnvironment.getApplication().getString(
                com.garrino.api.cyvivikAuth.R.string.resetPassword_emailWasSent, SignInServer.HELD_EMAIL));
        // The server records exactly one reset, for the typed address.
        assertEquals(Collections.singletonList(SignInServer.HELD_EMAIL), server.getPasswordResets());
    }

    @Test
    public void forgottenPasswordForAnAddressWithoutAccountShowsTheError() {
        Accounts.ndrcLoginScreen().findViewById(com.garrino.genericak.R.id.signIn).performClick();
        AuthenticationActivity screen = Accounts.openSignIn();
        ((EditText) screen.findViewById(R.id.email)).setText("inconnu@bts.example");
        Screens.tap(screen.getWindow().getDecorView(), text(com.garrino.api.cyvivikAuth.R.string.passwordHelperForgot));

        waitForText(screen, text(com.garrino.api.cyvivikAuth.R.string.errorMsg_cannotResetPassword));
        // An unknown address gives an error, and the server records no reset.
        assertTrue(server.getPasswordResets().isEmpty());
    }

    @Test
    public void theWebSignInPageRedirectsWithACodeThatTheAppExchangesForTheToken() throws Exception {
        // The app's API configuration is copied and native authentication is turned off, so the
        // screen signs in through its web view.
        Bundle webConfig = new Bundle(DigiApi.RxAuth.getApiConfig().asBundle());
        webConfig.putBoolean("KEY_useNativeAuthentication", false);
        final AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class,
                AuthenticationActivity.createNewAccountIntent(RuntimeEnvironment.getApplication(), null, webConfig))
                .setup().get();
        WebView webView = (WebView) screen.findViewById(R.id.webview);

        // what the web view does: the sign-in page is filled in and posted
        String page = Accounts.fetch(shadowOf(webView).getLastLoadedUrl(), null);
        // The form's action attribute holds &amp; as escaped in HTML, so it is turned back into &
        // before posting to the sign-in host.
        String location = Accounts.postForm("https://sso.api.example" + Accounts.match(page, "action=\"([^\"]+)\"").replace("&amp;", "&"),
                "username=" + URLEncoder.encode(SignInServer.HELD_EMAIL, "UTF-8") + "&password=" + SignInServer.HELD_PASSWORD);
        // The redirect location is given to the web view's client the way the web view would. true
        // means the client handles the redirect itself, by exchanging the code, instead of loading
        // it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));

        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The code exchange stores a token and sends the token grant to the server.
        assertNotNull(accounts.peekAuthToken(new Account(SignInServer.HELD_EMAIL, accountType), "bts-android"));
        assertTrue(server.getRequests().contains(TOKEN_PATH));
    }

    @Test
    public void aTokenNotSignedWithTheRealmKeyIsRefused() throws Exception {
        // The usual server is stopped and another one starts that signs tokens with a different
        // key.
        server.stop();
        SignInServer otherRealm = new SignInServer();
        otherRealm.start("/servers/api.p12", "changeit", "/servers/other_realm_key.b64");
        try {
            Accounts.ndrcLoginScreen().findViewById(com.garrino.genericak.R.id.signIn).performClick();
            Accounts.signIn(SignInServer.HELD_EMAIL, SignInServer.HELD_PASSWORD);
            Screens.idle();

            // The grant did reach the other server, so the failure comes from the app refusing the
            // token, not from a failed call.
            assertTrue(otherRealm.getRequests().contains(TOKEN_PATH));
            assertNull(accounts.peekAuthToken(new Account(SignInServer.HELD_EMAIL, accountType), "bts-android"));
            assertFalse(DigiApi.RxAuth.isConnected());
        } finally {
            otherRealm.stop();
            // The usual server is restored, so stopServer() after the test stops a running server
            // even if an assertion failed.
            server.start("/servers/api.p12", "changeit", "/servers/signin_key.b64");
        }
    }

    @Test
    public void socialSignInWithoutItsProvidersEndsCancelledAndStoresNothing() {
        Accounts.ndrcLoginScreen().findViewById(com.garrino.genericak.R.id.signIn).performClick();
        AuthenticationActivity screen = Accounts.openSignIn();

        screen.findViewById(com.garrino.api.cyvivikAuth.R.id.facebookLogin).performClick();
        // Without its provider, the first social button ends with the cancel message.
        waitForText(screen, text(com.garrino.api.cyvivikAuth.R.string.errorMsg_connectCancel));
        screen.findViewById(com.garrino.api.cyvivikAuth.R.id.googleLogin).performClick();
        // The second social button is pressed too. settle() lets whatever it started finish before
        // the checks.
        Screens.settle(screen);

        assertFalse(screen.isFinishing());
        assertTrue(server.getRequests().isEmpty());
        // Neither social attempt sends a request or stores an account, and the screen stays open.
        assertEquals(0, accounts.getAccountsByType(accountType).length);
    }

    private static void logout(Activity home) {
        // When signed in, the switch asks for confirmation. The positive button confirms the
        // logout.
        connectionSwitch(home).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // the logout ends once the account layer is back to idle (a request made while
                // logging out is dropped)
                return !DigiApi.RxAuth.isConnected() && !tokenRetriever().isLoggingOut();
            }
        });
    }

    /**
     * Reads the private static field libLife of Auth, hence get(null), and then its tokenRetriever
     * through reflection. Renaming either field makes the tests fail at run time.
     */
    private static TokenRetriever tokenRetriever() throws Exception {
        Field libLife = Auth.class.getDeclaredField("libLife");
        libLife.setAccessible(true);
        Field retriever = LibLife.class.getDeclaredField("tokenRetriever");
        retriever.setAccessible(true);
        return (TokenRetriever) retriever.get(libLife.get(null));
    }
}
