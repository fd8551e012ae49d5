/*
 * Keeps every issued credential in memory: accounts keyed by lower-cased e-mail, and refresh
 * tokens and authorization codes each mapped to a Grant that is removed from its map when
 * redeemed. serve registers on the server that start creates, so start must come first. start
 * loads the realm key before anything that signs or verifies, then registers its own paths and
 * ProfileService's, then starts the server. Every path passes through serve's filter, so
 * getRequests lists all of them. Roles are read when a token is issued, so a role change shows in
 * the next token, not in tokens already handed out.
 */
package com.garrino.stubs.signin;

import com.garrino.stubs.LoopbackHttps;
import com.garrino.stubs.profile.ProfileService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the maker's Keycloak sign-in server (the auth-server-url of the app's
 * keycloak/keycloak.json asset, https://sso.api.example/auth, realm garrino, public client
 * bts-android) and its admin add-ons, for the calls com.garrino.oss.authentication and
 * com.garrino.api.cyvivikAuth make:
 * POST /auth/realms/garrino/protocol/openid-connect/token (form grant_type=password with
 * username/password, refresh_token, authorization_code with redirect_uri; client_id checked)
 * answers {access_token, refresh_token, token_type, expires_in} or {error, error_description};
 * GET/POST .../openid-connect/auth is the web sign-in form whose success redirects to
 * .../oauth/oob?code=...; GET /admin/locales answers {"langs":[...]}; POST /admin/user/userpass
 * (JSON {mail, password, locale}) stores a new account, 400 when the address is taken; POST
 * /admin/user/resetpassword (JSON {mail}) records a reset for a held address, 404 otherwise.
 * Access tokens are RS256 JWTs signed with the realm key (PKCS8, base64, read from the classpath),
 * whose public half is in the app's asset; they carry the account's e-mail, realm roles and the
 * client roles of bts-android. The same server answers the user-profile service
 * (com.garrino.stubs.profile.ProfileService) since both host names resolve to loopback, where one
 * server listens with TLS on port 443, its key store read from the classpath (a test resource).
 * It holds one account (HELD_EMAIL / HELD_PASSWORD, mail validated, profile complete); tests may
 * add others (addAccount, with client roles such as "abonne", premium), change an account's roles
 * (the next token or refresh carries them), read the requests served, and serve further paths of
 * the *.api.example services on the same server (serve).
 */
public class SignInServer {

    public static final String HELD_EMAIL = "candidat@bts.example";
    public static final String HELD_PASSWORD = "revision2026";

    private static final String REALM = "garrino";
    private static final String CLIENT_ID = "bts-android";
    private static final String REALM_PATH = "/auth/realms/" + REALM;
    private static final String OIDC_PATH = REALM_PATH + "/protocol/openid-connect";
    private static final long ACCESS_LIFESPAN_SECONDS = 300;
    private static final List<String> LOCALES = java.util.Arrays.asList("en", "fr");

    public static class Account {
        public final String email;
        private String mPassword;
        public final String locale;
        public final Set<String> realmRoles = Collections.synchronizedSet(new LinkedHashSet<String>());
        public final Set<String> clientRoles = Collections.synchronizedSet(new LinkedHashSet<String>());
        private volatile boolean mProfileComplete;
        private final Map<String, String> mProfile = Collections.synchronizedMap(new HashMap<String, String>());

        Account(String email, String password, String locale) {
            this.email = email;
            this.mPassword = password;
            this.locale = locale;
        }

        public boolean isProfileComplete() {
            return mProfileComplete;
        }

        public void setProfileComplete(boolean complete) {
            mProfileComplete = complete;
        }

        /** What the profile completion form stored. */
        public Map<String, String> getProfile() {
            return mProfile;
        }
    }

    private static class Grant {
        final String email;
        final String redirectUri;

        Grant(String email, String redirectUri) {
            this.email = email;
            this.redirectUri = redirectUri;
        }
    }

    private final Map<String, Account> mAccounts = Collections.synchronizedMap(new HashMap<String, Account>());
    private final Map<String, Grant> mRefreshTokens = Collections.synchronizedMap(new HashMap<String, Grant>());
    private final Map<String, Grant> mCodes = Collections.synchronizedMap(new HashMap<String, Grant>());
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> mPasswordResets = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom mRandom = new SecureRandom();
    private PrivateKey mPrivateKey;
    private PublicKey mPublicKey;
    private HttpsServer mServer;

    public SignInServer() {
        Account held = addAccount(HELD_EMAIL, HELD_PASSWORD);
        held.realmRoles.add("mail_valide");
        held.setProfileComplete(true);
    }

    /** Holds a new account (mail not validated, profile complete) with the given client roles. */
    public Account addAccount(String email, String password, String... clientRoles) {
        Account account = new Account(email, password, "fr");
        account.setProfileComplete(true);
        Collections.addAll(account.clientRoles, clientRoles);
        mAccounts.put(email.toLowerCase(), account);
        return account;
    }

    public Account getAccount(String email) {
        return mAccounts.get(email.toLowerCase());
    }

    /** The addresses a password reset was asked for, in order. */
    public List<String> getPasswordResets() {
        synchronized (mPasswordResets) {
            return new ArrayList<String>(mPasswordResets);
        }
    }

    public void start(String keyStoreResource, String password, String realmKeyResource) throws Exception {
        loadRealmKey(realmKeyResource);
        mServer = LoopbackHttps.create(keyStoreResource, password);
        serve(OIDC_PATH + "/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                token(exchange);
            }
        });
        serve(OIDC_PATH + "/auth", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                signInPage(exchange);
            }
        });
        serve("/admin/locales", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject langs = new JsonObject();
                JsonArray list = new JsonArray();
                for (String locale : LOCALES) {
                    list.add(locale);
                }
                langs.add("langs", list);
                answer(exchange, 200, langs.toString());
            }
        });
        serve("/admin/user/userpass", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                register(exchange);
            }
        });
        serve("/admin/user/resetpassword", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                resetPassword(exchange);
            }
        });
        new ProfileService(this).attach(this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Serves a path on this server, each request's method and path kept for getRequests. */
    public void serve(String path, HttpHandler handler) {
        mServer.createContext(path, handler).getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                chain.doFilter(exchange);
            }

            @Override
            public String description() {
                return "request log";
            }
        });
    }

    /** "METHOD /path" of every request served, in order. */
    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    /** The account a valid, unexpired access token of this realm was issued to, else null. */
    public Account verifyAccessToken(String jwt) {
        try {
            String[] parts = jwt.split("\\.");
            if (parts.length != 3) {
                return null;
            }
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(mPublicKey);
            verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!verifier.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JsonObject payload = new JsonParser().parse(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (payload.get("exp").getAsLong() < System.currentTimeMillis() / 1000
                    || !payload.get("iss").getAsString().endsWith(REALM_PATH)) {
                return null;
            }
            return getAccount(payload.get("email").getAsString());
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private void loadRealmKey(String resource) throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(LoopbackHttps.read(SignInServer.class.getResourceAsStream(resource)).trim());
        KeyFactory factory = KeyFactory.getInstance("RSA");
        mPrivateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(der));
        RSAPrivateCrtKey crt = (RSAPrivateCrtKey) mPrivateKey;
        mPublicKey = factory.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
    }

    private void token(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, error("invalid_request", "POST only"));
            return;
        }
        Map<String, String> form = LoopbackHttps.query(LoopbackHttps.read(exchange.getRequestBody()));
        if (!CLIENT_ID.equals(form.get("client_id")) || form.get("client_secret") != null) {
            answer(exchange, 400, error("unauthorized_client", "Invalid client credentials"));
            return;
        }
        String grantType = String.valueOf(form.get("grant_type"));
        Account account;
        if ("password".equals(grantType)) {
            if (form.containsKey("provider")) {
                // no identity provider is linked to this realm
                answer(exchange, 400, error("invalid_grant", "Identity provider " + form.get("provider") + " not linked"));
                return;
            }
            account = form.get("username") == null ? null : getAccount(form.get("username"));
            if (account == null || !account.mPassword.equals(form.get("password"))) {
                answer(exchange, 400, error("invalid_grant", "Invalid user credentials"));
                return;
            }
        } else if ("refresh_token".equals(grantType)) {
            // The refresh token is removed when used, so each one works once. Keycloak by default
            // leaves a refresh token usable after a refresh until its session ends.
            Grant grant = form.get("refresh_token") == null ? null : mRefreshTokens.remove(form.get("refresh_token"));
            account = grant == null ? null : getAccount(grant.email);
            if (account == null) {
                answer(exchange, 400, error("invalid_grant", "Invalid refresh token"));
                return;
            }
        } else if ("authorization_code".equals(grantType)) {
            Grant grant = form.get("code") == null ? null : mCodes.remove(form.get("code"));
            if (grant == null || !grant.redirectUri.equals(form.get("redirect_uri"))) {
                answer(exchange, 400, error("invalid_grant", "Code not valid"));
                return;
            }
            account = getAccount(grant.email);
        } else {
            answer(exchange, 400, error("unsupported_grant_type", "Unsupported grant_type"));
            return;
        }
        answer(exchange, 200, issueTokens(exchange, account));
    }

    private String issueTokens(HttpExchange exchange, Account account) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = new JsonObject();
        payload.addProperty("jti", newSecret());
        payload.addProperty("exp", now + ACCESS_LIFESPAN_SECONDS);
        payload.addProperty("iat", now);
        payload.addProperty("iss", "https://" + exchange.getRequestHeaders().getFirst("Host") + REALM_PATH);
        payload.addProperty("aud", CLIENT_ID);
        // sub is the hex of the e-mail's hashCode here, whereas Keycloak puts the user's id there.
        payload.addProperty("sub", Integer.toHexString(account.email.hashCode()));
        payload.addProperty("typ", "Bearer");
        payload.addProperty("azp", CLIENT_ID);
        payload.addProperty("session_state", newSecret());
        payload.addProperty("email", account.email);
        payload.addProperty("preferred_username", account.email);
        payload.add("realm_access", roles(account.realmRoles));
        JsonObject resourceAccess = new JsonObject();
        resourceAccess.add(CLIENT_ID, roles(account.clientRoles));
        payload.add("resource_access", resourceAccess);

        // Refresh tokens are random strings held in mRefreshTokens with no expiry, unlike
        // Keycloak, which issues signed JWT refresh tokens that expire with the session.
        String refreshToken = newSecret();
        mRefreshTokens.put(refreshToken, new Grant(account.email, null));

        // This response lacks the refresh_expires_in, session_state and scope fields that
        // Keycloak's token response carries.
        JsonObject response = new JsonObject();
        response.addProperty("access_token", sign(payload));
        response.addProperty("expires_in", ACCESS_LIFESPAN_SECONDS);
        response.addProperty("refresh_token", refreshToken);
        response.addProperty("token_type", "bearer");
        return response.toString();
    }

    private static JsonObject roles(Set<String> roles) {
        JsonArray list = new JsonArray();
        synchronized (roles) {
            for (String role : roles) {
                list.add(role);
            }
        }
        JsonObject access = new JsonObject();
        access.add("roles", list);
        return access;
    }

    private String sign(JsonObject payload) throws IOException {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "RS256");
        header.addProperty("typ", "JWT");
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String content = encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(mPrivateKey);
            signer.update(content.getBytes(StandardCharsets.US_ASCII));
            return content + "." + encoder.encodeToString(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The web sign-in form of the authorization-code flow; a right password redirects with a code. */
    private void signInPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = LoopbackHttps.query(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            query.putAll(LoopbackHttps.query(LoopbackHttps.read(exchange.getRequestBody())));
        }
        String redirectUri = query.get("redirect_uri");
        if (!CLIENT_ID.equals(query.get("client_id")) || !"code".equals(query.get("response_type")) || redirectUri == null) {
            answerHtml(exchange, 400, "<p>Invalid request</p>");
            return;
        }
        String message = "";
        if ("POST".equals(exchange.getRequestMethod())) {
            Account account = query.get("username") == null ? null : getAccount(query.get("username"));
            if (account != null && account.mPassword.equals(query.get("password"))) {
                String code = newSecret();
                mCodes.put(code, new Grant(account.email, redirectUri));
                // A right password always redirects to the oob page and drops any state parameter.
                // Keycloak instead redirects to the requested redirect_uri with the code and the
                // state.
                exchange.getResponseHeaders().set("Location", "https://" + exchange.getRequestHeaders().getFirst("Host")
                        + OIDC_PATH + "/oauth/oob?code=" + code);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            message = "<p>Invalid username or password.</p>";
        }
        String action = OIDC_PATH + "/auth?" + exchange.getRequestURI().getRawQuery();
        answerHtml(exchange, 200, "<html><body>" + message + "<form method=\"post\" action=\"" + action + "\">"
                + "<input name=\"username\" type=\"email\"/><input name=\"password\" type=\"password\"/>"
                + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>");
    }

    private void register(HttpExchange exchange) throws IOException {
        JsonObject body;
        try {
            body = new JsonParser().parse(LoopbackHttps.read(exchange.getRequestBody())).getAsJsonObject();
        } catch (RuntimeException e) {
            answer(exchange, 422, message("Malformed registration"));
            return;
        }
        String mail = body.has("mail") ? body.get("mail").getAsString() : "";
        String password = body.has("password") ? body.get("password").getAsString() : "";
        if (!mail.contains("@") || password.isEmpty()) {
            answer(exchange, 422, message("A mail and a password are needed"));
            return;
        }
        synchronized (mAccounts) {
            if (getAccount(mail) != null) {
                answer(exchange, 400, message("An account exists with this mail"));
                return;
            }
            Account account = new Account(mail, password, body.has("locale") ? body.get("locale").getAsString() : "en");
            // a new account has its profile to complete
            mAccounts.put(mail.toLowerCase(), account);
        }
        answer(exchange, 201, "{}");
    }

    private void resetPassword(HttpExchange exchange) throws IOException {
        String mail;
        try {
            mail = new JsonParser().parse(LoopbackHttps.read(exchange.getRequestBody())).getAsJsonObject().get("mail").getAsString();
        } catch (RuntimeException e) {
            answer(exchange, 422, message("Malformed request"));
            return;
        }
        if (getAccount(mail) == null) {
            answer(exchange, 404, message("No account with this mail"));
            return;
        }
        mPasswordResets.add(mail);
        answer(exchange, 200, "{}");
    }

    private String newSecret() {
        return new BigInteger(130, mRandom).toString(32);
    }

    private static String error(String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        return json.toString();
    }

    private static String message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json.toString();
    }

    public static void answer(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json", json);
    }

    public static void answerHtml(HttpExchange exchange, int code, String html) throws IOException {
        send(exchange, code, "text/html; charset=utf-8", html);
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        LoopbackHttps.answer(exchange, code, type, text);
    }
}
