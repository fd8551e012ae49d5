/*
 * Runs a full sign-in against a local SignInServer and follows the profile completion it triggers.
 * The server marks the new account's profile incomplete, the login screen's sign-in goes through
 * Accounts.signIn, and the app then starts CompleteUserProfileActivity. The test builds that
 * activity, waits for its WebView to load a URL, posts the page's form by hand over HTTPS and
 * gives the redirect to the page's WebViewClient. The Config shadow DeviceAccountManager handles
 * the account calls.
 */
package com.garrino.api.userProfile;

import android.webkit.WebView;

import com.garrino.api.DigiApi;
import com.garrino.api.userProfile.internal.ui.CompleteUserProfileActivity;
import com.garrino.bts.Accounts;
import com.garrino.bts.BtsTestRunner;
import com.garrino.bts.DeviceAccountManager;
import com.garrino.stubs.signin.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user profile asked for after a sign-in (NDRC login step), against the replacement sign-in
 * and profile servers.
 */
@RunWith(BtsTestRunner.class)
@Config(shadows = DeviceAccountManager.class)
public class UserProfileTest {

    private static final String EMAIL = "nouveau@bts.example";
    /**
     * This is the request line the server records for the profile call; counting it shows how
     * often the app asked for the profile.
     */
    private static final String ME = "GET /api/v1/me";

    private final SignInServer server = new SignInServer();

    @Before
    public void startServer() throws Exception {
        // The server starts fresh for each test and is stopped after it, so accounts and recorded
        // requests do not carry over.
        server.start("/servers/api.p12", "changeit", "/servers/signin_key.b64");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void meOnAnIncompleteProfileOpensTheCompletionPageWhoseFormCompletesIt() throws Exception {
        // The account's profile is incomplete, so the profile check after sign-in sends the user
        // to the completion page.
        server.addAccount(EMAIL, "premier-essai").setProfileComplete(false);
        Accounts.ndrcLoginScreen().findViewById(com.garrino.genericak.R.id.signIn).performClick();
        Accounts.signIn(EMAIL, "premier-essai");

        final CompleteUserProfileActivity page = Robolectric.buildActivity(CompleteUserProfileActivity.class,
                Accounts.nextStarted(CompleteUserProfileActivity.class)).setup().get();
        final WebView webView = (WebView) page.findViewById(R.id.webContent);
        final ShadowWebView web = shadowOf(webView);
        // The page loads its URL asynchronously, so the test polls, running the main looper, until
        // the WebView reports a loaded URL.
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getLastLoadedUrl() != null;
            }
        });
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://profile.api.example/api/v1/complete?platform=Android&redirectUrl="));
        // The profile was requested exactly once up to this point.
        assertEquals(1, Collections.frequency(server.getRequests(), ME));

        // what the page does in the web view: the form, loaded with the bearer token, is posted
        String form = Accounts.fetch(url, web.getLastAdditionalHttpHeaders().get("Authorization"));
        // The form's action is HTML-escaped in the page, so &amp; is turned back into & before
        // posting; the form_token value is sent back together with the chosen grade and degree.
        String location = Accounts.postForm("https://profile.api.example" + Accounts.match(form, "action=\"([^\"]+)\"").replace("&amp;", "&"),
                "form_token=" + Accounts.match(form, "name=\"form_token\" value=\"([^\"]+)\"") + "&grade=BTS&degree=NDRC");
        // The redirect location goes to the page's WebViewClient as the WebView would hand it
        // over; true means the client handled it, and the next line checks that this finished the
        // activity.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, location));

        assertTrue(page.isFinishing());
        // The server recorded the posted form on the account.
        assertTrue(server.getAccount(EMAIL).isProfileComplete());

        // the completed profile is answered
        assertNotNull(Accounts.first(DigiApi.UserProfile.me()));
    }
}
