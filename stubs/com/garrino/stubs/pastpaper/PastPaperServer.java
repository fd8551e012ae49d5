package com.garrino.stubs.pastpaper;

import com.garrino.stubs.LoopbackHttps;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the maker's past-paper servers: the documents service
 * (https://api.pastpapers.example/access/user/, see com.garrino.bts.ws.PastPaper) and the file CDN
 * (https://cdn.example/prod/okulus/&lt;okulusId&gt;, see PastPapersFragment). GET
 * /access/user/documents?categories-full=&lt;link&gt;&amp;embed=&lt;names&gt;&amp;limit=&lt;n&gt; answers
 * {"data":[...]} with at most n of the documents filed under that link (the contest's
 * pastPaperConfig link), each with id and name, and categories, metadata and media (okulusId)
 * when embed names "categories", "metadata" and "documents"; GET /prod/okulus/&lt;okulusId&gt;
 * answers a small valid PDF generated for that document, or 404. Both host names resolve to
 * loopback; one server listens there with TLS on port 443, the key store read from the classpath
 * (a test resource).
 */
public class PastPaperServer {

    private static class Paper {
        final String link;
        final int id;
        final String name;
        final String type;
        final String okulusId;
        final int[] categories;

        Paper(String link, int id, String name, String type, String okulusId, int... categories) {
            this.link = link;
            this.id = id;
            this.name = name;
            this.type = type;
            this.okulusId = okulusId;
            this.categories = categories;
        }
    }

    private final List<Paper> mPapers = new ArrayList<Paper>();
    private HttpsServer mServer;

    public PastPaperServer() {
        // BTS SIO: papers filed under the subjects Réseaux (2) and Programmation (3); none for NDRC
        mPapers.add(new Paper("bts-sio", 101, "Sujet E5 2023", "Sujet", "sio-e5-2023-sujet.pdf", 2));
        mPapers.add(new Paper("bts-sio", 102, "Corrigé E5 2023", "Corrigé", "sio-e5-2023-corrige.pdf", 2));
        mPapers.add(new Paper("bts-sio", 103, "Sujet Algorithmique 2022", "Sujet", "sio-algo-2022-sujet.pdf", 3));
    }

    public void start(String keyStoreResource, String password) throws Exception {
        mServer = LoopbackHttps.create(keyStoreResource, password);
        mServer.createContext("/access/user/documents", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                documents(exchange);
            }
        });
        mServer.createContext("/prod/okulus/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                file(exchange);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void documents(HttpExchange exchange) throws IOException {
        Map<String, String> query = LoopbackHttps.query(exchange.getRequestURI().getRawQuery());
        String link = query.get("categories-full");
        List<String> embed = query.containsKey("embed")
                ? Arrays.asList(query.get("embed").split(",")) : new ArrayList<String>();
        int limit;
        try {
            limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
        } catch (NumberFormatException e) {
            LoopbackHttps.answer(exchange, 400, "application/json", "{\"error\":\"limit\"}");
            return;
        }
        JsonArray data = new JsonArray();
        for (Paper paper : mPapers) {
            if (data.size() < limit && paper.link.equals(link)) {
                JsonObject document = new JsonObject();
                document.addProperty("id", paper.id);
                document.addProperty("name", paper.name);
                if (embed.contains("categories")) {
                    JsonArray categories = new JsonArray();
                    for (int id : paper.categories) {
                        JsonObject category = new JsonObject();
                        category.addProperty("id", id);
                        categories.add(category);
                    }
                    document.add("categories", categories);
                }
                if (embed.contains("metadata")) {
                    JsonObject metadata = new JsonObject();
                    metadata.addProperty("type", paper.type);
                    document.add("metadata", metadata);
                }
                if (embed.contains("documents")) {
                    JsonObject media = new JsonObject();
                    media.addProperty("okulusId", paper.okulusId);
                    document.add("media", media);
                }
                data.add(document);
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        LoopbackHttps.answer(exchange, 200, "application/json", result.toString());
    }

    private void file(HttpExchange exchange) throws IOException {
        String okulusId = exchange.getRequestURI().getPath().substring("/prod/okulus/".length());
        for (Paper paper : mPapers) {
            if (paper.okulusId.equals(okulusId)) {
                LoopbackHttps.answer(exchange, 200, "application/pdf", pdf(paper.name));
                return;
            }
        }
        LoopbackHttps.answer(exchange, 404, "text/plain", "not found");
    }

    /** A one-page PDF showing the title, with a correct cross-reference table. */
    static byte[] pdf(String title) {
        String text = title.replaceAll("[^A-Za-z0-9 ]", "?");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
