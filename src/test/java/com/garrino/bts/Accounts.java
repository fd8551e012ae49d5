package com.garrino.bts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.garrino.api.DigiApi;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.ui.activities.GAKLoginActivity;
import com.garrino.genericak.ui.activities.GAKSplashActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.oss.authentication.R;
import com.garrino.oss.authentication.androidAccount.ui.AuthenticationActivity;
import com.garrino.oss.authentication.androidAccount.utils.AccountUtils;
import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.garrino.oss.authentication.auth.support.AccountTokenStore;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.gson.JsonArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a person does on the account screens (with DeviceAccountManager as the device's account
 * service and com.garrino.stubs.signin.SignInServer as the sign-in server): allow account access,
 * then fill in and send the sign-in screen that the app's token request opened.
 */
public final class Accounts {

    private Accounts() {
    }

    /**
     * What an earlier sign-in leaves on the device, without a sign-in server: the account, its
     * cached token with the given client roles (premium is "abonne") and the account chosen for the
     * app, with account access allowed.
     */
    public static void cachedSignIn(String... roles) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiConfig config = DigiApi.RxAuth.getApiConfig();
        String clientId = config.getAuthTokenType();
        JsonArray clientRoles = new JsonArray();
        for (String role : roles) {
            clientRoles.add(role);
        }
        long now = System.currentTimeMillis() / 1000;
        String payload = "{\"aud\":\"" + clientId + "\",\"email\":\"student@example.com\",\"iat\":" + now
                + ",\"exp\":" + (now + 3600) + ",\"resource_access\":{\"" + clientId + "\":{\"roles\":" + clientRoles + "}}}";
        String jwt = base64Url("{\"alg\":\"RS256\",\"typ\":\"JWT\"}") + "." + base64Url(payload) + "." + base64Url("signature");
        KeyCloakAccessToken token = KeyCloakAccessToken.parse(JacksonFactory.getDefaultInstance(), jwt, "refresh");
        Account account = AccountUtils.accountFromToken(token, config);
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountTokenStore.saveToken(app, account, config, token);
        AccountUtils.setPreferredAccount(app, account.name);
        allowAccountAccess();
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The first item the observable emits, waiting with the main looper running. */
    public static <T> T first(Observable<T> observable) {
        final List<T> items = new ArrayList<T>();
        Subscription subscription = observable.subscribe(new Action1<T>() {
            @Override
            public void call(T item) {
                items.add(item);
            }
        });
        Accounts.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !items.isEmpty();
            }
        });
        subscription.unsubscribe();
        return items.get(0);
    }

    /** The user's answer to the app's account-access (GET_ACCOUNTS) request. */
    public static void allowAccountAccess() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    /** Waits (running the main looper) until the condition holds, at most 20 s. */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 2000; i++) {
                Screens.idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached: " + condition);
    }

    /** The next started activity of this class (others started meanwhile are passed over). */
    public static Intent nextStarted(final Class<? extends Activity> activity) {
        final Intent[] found = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * The login step of the launch flow: a signed-out start of NDRC (the contest configuring the
     * login entity) goes from the splash to the login screen.
     */
    public static GAKLoginActivity ndrcLoginScreen() {
        allowAccountAccess();
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Ndrc"));
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(GAKSplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        GAKLoginActivity login = Robolectric.buildActivity(GAKLoginActivity.class, nextStarted(GAKLoginActivity.class))
                .setup().get();
        Screens.settle(login);
        return login;
    }

    /**
     * Shows the activity's window as the device's window manager does once the activity is
     * resumed (Robolectric leaves it hidden to the views: no onWindowVisibilityChanged(VISIBLE)),
     * then lets the screen settle.
     */
    public static void showWindow(Activity activity) {
        Object root = activity.getWindow().getDecorView().getViewRootImpl();
        try {
            root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Screens.settle(activity);
    }

    /** Opens the sign-in screen the app asked for. */
    public static AuthenticationActivity openSignIn() {
        AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class,
                nextStarted(AuthenticationActivity.class)).setup().get();
        Screens.settle(screen);
        return screen;
    }

    /** Types the e-mail and password and sends the form. */
    public static void send(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.validation).performClick();
        Screens.idle();
    }

    /** Signs in on the sign-in screen the app opened and waits until the screen hands the account back. */
    public static void signIn(String email, String password) {
        final AuthenticationActivity screen = openSignIn();
        send(screen, email, password);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /** The first group of the regex in the text. */
    public static String match(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(regex, matcher.find());
        return matcher.group(1);
    }

    /** What a web view gets for this URL with this Authorization header (null: none). */
    public static String fetch(String url, String authorization) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        assertEquals(200, connection.getResponseCode());
        return read(connection.getInputStream());
    }

    /** Posts the form as a web view does; returns where the answer redirects. */
    public static String postForm(String url, String form) throws Exception {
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
