package com.garrino.api.userProfile;

import android.webkit.WebView;

import com.garrino.api.DigiApi;
import com.garrino.api.userProfile.internal.ui.CompleteUserProfileActivity;
import com.garrino.api.userProfile.ws.model.User;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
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
    private static final String ME = "GET /api/v1/me";

    private final SignInServer server = new SignInServer();

    @Before
    public void startServer() throws Exception {
        server.start("/servers/api.p12", "changeit", "/servers/signin_key.b64");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void meOnAnIncompleteProfileOpensTheCompletionPageWhoseFormCompletesIt() throws Exception {
        server.addAccount(EMAIL, "premier-essai").setProfileComplete(false);
        Accounts.ndrcLoginScreen().findViewById(com.garrino.genericak.R.id.signIn).performClick();
        Accounts.signIn(EMAIL, "premier-essai");

        final CompleteUserProfileActivity page = Robolectric.buildActivity(CompleteUserProfileActivity.class,
                Accounts.nextStarted(CompleteUserProfileActivity.class)).setup().get();
        final WebView webView = (WebView) page.findViewById(R.id.webContent);
        final ShadowWebView web = shadowOf(webView);
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getLastLoadedUrl() != null;
            }
        });
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://profile.api.example/api/v1/complete?platform=Android&redirectUrl="));
        assertEquals(Collections.frequency(server.getRequests(), ME), 1);

        // what the page does in the web view: the form, loaded with the bearer token, is posted
        String form = fetch(url, web.getLastAdditionalHttpHeaders().get("Authorization"));
        String location = post("https://profile.api.example" + match(form, "action=\"([^\"]+)\"").replace("&amp;", "&"),
                "form_token=" + match(form, "name=\"form_token\" value=\"([^\"]+)\"") + "&grade=BTS&degree=NDRC");
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, location));

        assertTrue(page.isFinishing());
        assertTrue(server.getAccount(EMAIL).isProfileComplete());

        // the completed profile is answered
        final List<User> users = new ArrayList<User>();
        Subscription profile = DigiApi.UserProfile.me().subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                users.add(user);
            }
        });
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !users.isEmpty();
            }
        });
        profile.unsubscribe();
    }

    private static String match(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(regex, matcher.find());
        return matcher.group(1);
    }

    private static String fetch(String url, String authorization) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", authorization);
        assertEquals(200, connection.getResponseCode());
        return read(connection.getInputStream());
    }

    /** Posts the form; returns where the answer redirects. */
    private static String post(String url, String form) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
