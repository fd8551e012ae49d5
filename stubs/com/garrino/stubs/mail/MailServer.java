package com.garrino.stubs.mail;

import com.garrino.stubs.LoopbackHttps;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the maker's mail service (https://mail.service.example/, see
 * com.garrino.api.akmail.AKMail): answers POST /message/send with the JSON body AKMail's Retrofit
 * interface sends, {"message":{"content":{text, subject, from_email, from_name, to:[{email, name,
 * type}]}}}, by an array with one entry per receiver, and keeps each message in memory. Listens on
 * loopback only, with TLS on port 443; the key store is read from the classpath (a test resource).
 */
public class MailServer {

    public static class Mail {
        public final String to;
        public final String subject;
        public final String text;

        Mail(String to, String subject, String text) {
            this.to = to;
            this.subject = subject;
            this.text = text;
        }
    }

    private final List<Mail> mMails = Collections.synchronizedList(new ArrayList<Mail>());
    private HttpsServer mServer;

    public void start(String keyStoreResource, String password) throws Exception {
        mServer = LoopbackHttps.create(keyStoreResource, password);
        mServer.createContext("/message/send", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public List<Mail> getMails() {
        synchronized (mMails) {
            return new ArrayList<Mail>(mMails);
        }
    }

    private void send(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            LoopbackHttps.answer(exchange, 405, "application/json", "{}");
            return;
        }
        JsonArray result = new JsonArray();
        try {
            JsonObject content = new JsonParser().parse(LoopbackHttps.read(exchange.getRequestBody())).getAsJsonObject()
                    .getAsJsonObject("message").getAsJsonObject("content");
            String subject = content.get("subject").getAsString();
            String text = content.get("text").getAsString();
            for (JsonElement receiver : content.getAsJsonArray("to")) {
                String email = receiver.getAsJsonObject().get("email").getAsString();
                mMails.add(new Mail(email, subject, text));
                JsonObject sent = new JsonObject();
                sent.addProperty("email", email);
                sent.addProperty("status", "sent");
                result.add(sent);
            }
        } catch (RuntimeException e) {
            LoopbackHttps.answer(exchange, 400, "application/json", "{\"errors\":{\"key\":[\"" + e.getClass().getSimpleName() + "\"]}}");
            return;
        }
        LoopbackHttps.answer(exchange, 200, "application/json", result.toString());
    }
}
