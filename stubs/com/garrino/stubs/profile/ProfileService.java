/*
 * Reads and completes the study profile kept on SignInServer's Account objects, so a profile
 * filled in here changes what the same account's /me answer returns. Tokens are checked with the
 * sign-in server's verifyAccessToken, but the posted form carries no bearer token. Instead, page
 * mints a random 130-bit form token mapped to the account's e-mail, and a POST removes it from
 * mFormTokens, so each token serves one submission. A submission that leaves a field empty gets a
 * new form with a new token. The profile is marked complete only once both grade and degree are
 * held.
 */
package com.garrino.stubs.profile;

import com.garrino.stubs.LoopbackHttps;
import com.garrino.stubs.signin.SignInServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the maker's user-profile service (https://profile.api.example/api/v1/, see
 * com.garrino.api.userProfile.UserProfile), served by com.garrino.stubs.signin.SignInServer on
 * its loopback server, whose accounts it reads: GET /api/v1/me?platform=... with an
 * "Authorization: Bearer" access token of the sign-in server answers the account's profile
 * {email, study:{locale, grade, degree, specialty}}, 401 without a valid token, and 409
 * {"validation errors":[missing fields], "redirect":"<completion page>?platform=..."} while the
 * profile is incomplete. The completion page (GET /api/v1/complete with the bearer token and
 * redirectUrl=&lt;name&gt;) is a form for the missing study fields; posting them completes the
 * profile and redirects to /&lt;name&gt;.
 */
public class ProfileService {

    private static final String BASE_PATH = "/api/v1";
    private static final List<String> STUDY_FIELDS = Arrays.asList("grade", "degree");

    private final SignInServer mAccounts;
    /** Form tokens handed out by the completion page, each for one account. */
    private final Map<String, String> mFormTokens = Collections.synchronizedMap(new HashMap<String, String>());
    private final SecureRandom mRandom = new SecureRandom();

    public ProfileService(SignInServer accounts) {
        mAccounts = accounts;
    }

    public void attach(SignInServer server) {
        server.serve(BASE_PATH + "/me", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                me(exchange);
            }
        });
        server.serve(BASE_PATH + "/complete", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                complete(exchange);
            }
        });
    }

    private SignInServer.Account bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return mAccounts.verifyAccessToken(authorization.substring("Bearer ".length()).trim());
    }

    private void me(HttpExchange exchange) throws IOException {
        String platform = LoopbackHttps.query(exchange.getRequestURI().getRawQuery()).get("platform");
        SignInServer.Account account = bearer(exchange);
        if (account == null) {
            SignInServer.answer(exchange, 401, "{\"message\":\"Invalid or missing token\"}");
            return;
        }
        if (platform == null) {
            SignInServer.answer(exchange, 400, "{\"message\":\"platform is needed\"}");
            return;
        }
        if (!account.isProfileComplete()) {
            JsonObject conflict = new JsonObject();
            JsonArray errors = new JsonArray();
            for (String field : STUDY_FIELDS) {
                if (!account.getProfile().containsKey(field)) {
                    errors.add("study." + field + " is missing");
                }
            }
            conflict.add("validation errors", errors);
            conflict.addProperty("redirect", "https://" + exchange.getRequestHeaders().getFirst("Host")
                    + BASE_PATH + "/complete?platform=" + platform);
            SignInServer.answer(exchange, 409, conflict.toString());
            return;
        }
        JsonObject study = new JsonObject();
        study.addProperty("locale", account.locale);
        study.addProperty("grade", account.getProfile().get("grade"));
        study.addProperty("degree", account.getProfile().get("degree"));
        study.add("specialty", new JsonArray());
        JsonObject user = new JsonObject();
        user.addProperty("email", account.email);
        user.add("study", study);
        SignInServer.answer(exchange, 200, user.toString());
    }

    private void complete(HttpExchange exchange) throws IOException {
        Map<String, String> query = LoopbackHttps.query(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirectUrl");
        if (redirect == null) {
            SignInServer.answerHtml(exchange, 400, "<p>redirectUrl is needed</p>");
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = LoopbackHttps.query(LoopbackHttps.read(exchange.getRequestBody()));
            String email = form.get("form_token") == null ? null : mFormTokens.remove(form.get("form_token"));
            SignInServer.Account account = email == null ? null : mAccounts.getAccount(email);
            if (account == null) {
                SignInServer.answerHtml(exchange, 401, "<p>Session expired</p>");
                return;
            }
            for (String field : STUDY_FIELDS) {
                String value = form.get(field);
                if (value != null && !value.trim().isEmpty()) {
                    account.getProfile().put(field, value.trim());
                }
            }
            if (account.getProfile().keySet().containsAll(STUDY_FIELDS)) {
                account.setProfileComplete(true);
                exchange.getResponseHeaders().set("Location", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/" + redirect);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            page(exchange, account, "<p>Every field is needed.</p>");
            return;
        }
        SignInServer.Account account = bearer(exchange);
        if (account == null) {
            SignInServer.answerHtml(exchange, 401, "<p>Invalid or missing token</p>");
            return;
        }
        page(exchange, account, "");
    }

    private void page(HttpExchange exchange, SignInServer.Account account, String message) throws IOException {
        String formToken = new BigInteger(130, mRandom).toString(32);
        mFormTokens.put(formToken, account.email);
        StringBuilder html = new StringBuilder("<html><body>").append(message)
                .append("<form method=\"post\" action=\"").append(BASE_PATH).append("/complete?")
                .append(exchange.getRequestURI().getRawQuery()).append("\">")
                .append("<input type=\"hidden\" name=\"form_token\" value=\"").append(formToken).append("\"/>");
        for (String field : STUDY_FIELDS) {
            String value = account.getProfile().get(field);
            html.append("<input name=\"").append(field).append("\" value=\"").append(value == null ? "" : value).append("\"/>");
        }
        html.append("<input type=\"submit\"/></form></body></html>");
        SignInServer.answerHtml(exchange, 200, html.toString());
    }
}
