package com.garrino.stubs.push;

import com.garrino.stubs.LoopbackHttps;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for OneSignal's REST server (https://onesignal.com/api/v1/) as the OneSignal Android
 * library 3.6.5 calls it from the app's start and tags: GET apps/{app}/android_params.js answers
 * the parameters of an app the server knows (added with addApp; no sender id, no package
 * whitelist); POST players registers a device of a known app (a device_type is required) and
 * answers its new player id; PUT players/{id} and POST players/{id}/on_session update a stored
 * player's fields and tags (a tag set to "" is deleted); an unknown player is refused with the
 * error the library recognises. Players live in memory. Listens on loopback only, with TLS on port
 * 443; the key store is read from the classpath (a test resource).
 */
public class OneSignalServer {

    private static final String BASE = "/api/v1/";

    private static class Player {
        final String appId;
        final Map<String, JsonElement> fields = new HashMap<String, JsonElement>();
        final Map<String, String> tags = new HashMap<String, String>();

        Player(String appId) {
            this.appId = appId;
        }
    }

    private final Set<String> mApps = new HashSet<String>();
    private final Map<String, Player> mPlayers = new HashMap<String, Player>();
    private HttpsServer mServer;

    public void start(String keyStoreResource, String password) throws Exception {
        mServer = LoopbackHttps.create(keyStoreResource, password);
        mServer.createContext(BASE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                route(exchange);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Creates an app, as its owner does on the dashboard. */
    public synchronized void addApp(String appId) {
        mApps.add(appId);
    }

    /** The tags stored for a player, or null for an unknown player. */
    public synchronized Map<String, String> getTags(String playerId) {
        Player player = mPlayers.get(playerId);
        return player == null ? null : new HashMap<String, String>(player.tags);
    }

    private void route(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(BASE.length()).split("/");
        String method = exchange.getRequestMethod();
        try {
            if (path.length == 3 && path[0].equals("apps") && path[2].equals("android_params.js") && method.equals("GET")) {
                androidParams(exchange, path[1]);
            } else if (path.length == 1 && path[0].equals("players") && method.equals("POST")) {
                register(exchange, body(exchange));
            } else if (path.length == 2 && path[0].equals("players") && method.equals("PUT")) {
                update(exchange, path[1], body(exchange));
            } else if (path.length == 3 && path[0].equals("players") && path[2].equals("on_session") && method.equals("POST")) {
                update(exchange, path[1], body(exchange));
            } else {
                LoopbackHttps.answer(exchange, 404, "application/json", error("Not found"));
            }
        } catch (RuntimeException e) {
            LoopbackHttps.answer(exchange, 400, "application/json", error(e.getClass().getSimpleName()));
        }
    }

    private synchronized void androidParams(HttpExchange exchange, String appId) throws IOException {
        if (!mApps.contains(appId)) {
            LoopbackHttps.answer(exchange, 400, "application/json", error("app_id not found"));
            return;
        }
        JsonObject params = new JsonObject();
        params.add("awl_list", new JsonObject());
        LoopbackHttps.answer(exchange, 200, "application/json", params.toString());
    }

    private synchronized void register(HttpExchange exchange, JsonObject body) throws IOException {
        String appId = body.has("app_id") ? body.get("app_id").getAsString() : null;
        if (!mApps.contains(appId)) {
            LoopbackHttps.answer(exchange, 400, "application/json", error("app_id not found"));
            return;
        }
        if (!body.has("device_type") || !body.get("device_type").isJsonPrimitive()
                || !body.get("device_type").getAsJsonPrimitive().isNumber()) {
            LoopbackHttps.answer(exchange, 400, "application/json", error("device_type is not a valid device_type"));
            return;
        }
        String id = UUID.randomUUID().toString();
        Player player = new Player(appId);
        store(player, body);
        mPlayers.put(id, player);
        JsonObject created = new JsonObject();
        created.addProperty("success", true);
        created.addProperty("id", id);
        LoopbackHttps.answer(exchange, 200, "application/json", created.toString());
    }

    private synchronized void update(HttpExchange exchange, String playerId, JsonObject body) throws IOException {
        Player player = mPlayers.get(playerId);
        if (player == null) {
            LoopbackHttps.answer(exchange, 400, "application/json", error("No user with this id found"));
            return;
        }
        if (body.has("app_id") && !player.appId.equals(body.get("app_id").getAsString())) {
            LoopbackHttps.answer(exchange, 400, "application/json", error("app_id does not match the player's app"));
            return;
        }
        store(player, body);
        LoopbackHttps.answer(exchange, 200, "application/json", "{\"success\":true}");
    }

    private static void store(Player player, JsonObject body) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (field.getKey().equals("tags")) {
                for (Map.Entry<String, JsonElement> tag : field.getValue().getAsJsonObject().entrySet()) {
                    String value = tag.getValue().getAsString();
                    if (value.isEmpty()) {
                        player.tags.remove(tag.getKey());
                    } else {
                        player.tags.put(tag.getKey(), value);
                    }
                }
            } else if (!field.getKey().equals("app_id")) {
                player.fields.put(field.getKey(), field.getValue());
            }
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return new JsonParser().parse(LoopbackHttps.read(exchange.getRequestBody())).getAsJsonObject();
    }

    private static String error(String message) {
        return "{\"errors\":[\"" + message + "\"]}";
    }
}
