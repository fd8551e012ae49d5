package com.garrino.stubs.receipt;

import com.garrino.stubs.LoopbackHttps;
import com.garrino.stubs.signin.SignInServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the maker's receipt-verification service (https://agentsmith.<api domain>/, see
 * com.garrino.api.agentSmith.AgentSmith): answers POST /android/validate, whose JSON body is the
 * array of {receipt (the Play purchase data, Base64), signature} the app sends with the user's
 * bearer token. A plain stand-in: it never grants anything. It keeps the product id of each
 * receipt it was shown and always refuses them, 402 with {code, message} ("not paid"); a request
 * without a valid access token of the sign-in server gets 401, a body it cannot read 400. Served by
 * com.garrino.stubs.signin.SignInServer on its loopback server (one server listens on port 443;
 * both host names resolve to loopback).
 */
public class ReceiptServer {

    private final List<String> mProductIds = Collections.synchronizedList(new ArrayList<String>());
    private SignInServer mAccounts;

    public void attach(SignInServer server) {
        mAccounts = server;
        server.serve("/android/validate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                validate(exchange);
            }
        });
    }

    /** The product ids of the receipts received so far. */
    public List<String> getProductIds() {
        synchronized (mProductIds) {
            return new ArrayList<String>(mProductIds);
        }
    }

    private void validate(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "method_not_allowed", "POST only");
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")
                || mAccounts.verifyAccessToken(authorization.substring("Bearer ".length()).trim()) == null) {
            answer(exchange, 401, "unauthorized", "a bearer token is needed");
            return;
        }
        List<String> productIds = new ArrayList<String>();
        try {
            for (JsonElement receipt : new JsonParser().parse(LoopbackHttps.read(exchange.getRequestBody())).getAsJsonArray()) {
                String purchase = new String(Base64.getDecoder().decode(
                        receipt.getAsJsonObject().get("receipt").getAsString()), StandardCharsets.UTF_8);
                JsonObject purchaseData = new JsonParser().parse(purchase).getAsJsonObject();
                productIds.add(purchaseData.get("productId").getAsString());
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "bad_request", e.getClass().getSimpleName());
            return;
        }
        if (productIds.isEmpty()) {
            answer(exchange, 400, "bad_request", "no receipt");
            return;
        }
        mProductIds.addAll(productIds);
        answer(exchange, 402, "not_paid", "no payment found for " + productIds);
    }

    private static void answer(HttpExchange exchange, int code, String errorCode, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", errorCode);
        json.addProperty("message", message);
        LoopbackHttps.answer(exchange, code, "application/json", json.toString());
    }
}
