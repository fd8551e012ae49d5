/*
 * Serves a fixed seed of five schools and three licences from memory; posted comments,
 * representatives, contacts and assigned numbers live only in this instance and are lost with it,
 * and both request paths, api and assignNumber, run under the instance lock.
 */
package com.garrino.stubs.map;

import com.garrino.stubs.LoopbackHttps;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the maker's driving-school services used by the map page: the schools service
 * (https://www.api.example/api/v1/, see com.garrino.api.whatsAround.WhatsAround and
 * DrivingSchoolApi) and the phone-number proxy (https://newtechproxy.example/, see NewTech).
 * It holds a few schools (address, coordinates, prices per licence, comments) and the licence list.
 * Schools service: GET licenses; GET schools/&lt;id&gt; (with ?embed=comments the comments too);
 * POST schools/search/text and schools/search/geo (JSON body: search text or geo_selection
 * corners, min_note, premium_only; query sort = SuccessRate|Mark|Name|Premium, limit) answer
 * {"paging":{total,limit,count},"data":[...]} filtered and sorted; POST schools/&lt;id&gt;/comments,
 * /representatives and /contacts need a Bearer token, check their fields and are kept for the test
 * (a comment's vote is the mean of its three marks and updates the school's note and vote count;
 * a school takes one representative; a contact names an existing licence). Number proxy: GET
 * /?client&amp;ringtime&amp;maxtime&amp;numtype&amp;dst assigns a tracking number of the numtype's range
 * bound to dst ("number" without its leading 0) and keeps the binding. Both host names resolve to
 * loopback; one server listens there with TLS on port 443, the key store read from the classpath
 * (a test resource).
 */
public class DrivingSchoolServer {

    private static final String API = "/api/v1/";
    private static final String NUMBER_HOST = "newtechproxy.example";
    private static final int MAX_MARK = 20;

    private static class School {
        final int id;
        final String name;
        final String street;
        final String zipCode;
        final String city;
        final double latitude;
        final double longitude;
        final String phone;
        final boolean premium;
        final double successRate;
        final Map<Integer, Integer> prices = new LinkedHashMap<Integer, Integer>();
        final List<JsonObject> comments = new ArrayList<JsonObject>();
        JsonObject representative;

        School(int id, String name, String street, String zipCode, String city, double latitude,
               double longitude, String phone, boolean premium, double successRate) {
            this.id = id;
            this.name = name;
            this.street = street;
            this.zipCode = zipCode;
            this.city = city;
            this.latitude = latitude;
            this.longitude = longitude;
            this.phone = phone;
            this.premium = premium;
            this.successRate = successRate;
        }

        int note() {
            if (comments.isEmpty()) {
                return 0;
            }
            int sum = 0;
            for (JsonObject comment : comments) {
                sum += comment.get("vote").getAsInt();
            }
            return Math.round((float) sum / comments.size());
        }
    }

    private final Map<Integer, String> mLicenses = new LinkedHashMap<Integer, String>();
    private final List<School> mSchools = new ArrayList<School>();
    private final List<JsonObject> mContacts = new ArrayList<JsonObject>();
    private final Map<String, String> mAssignedNumbers = new LinkedHashMap<String, String>();
    private final Map<String, String> mRanges = new HashMap<String, String>();
    private HttpsServer mServer;

    public DrivingSchoolServer() {
        mLicenses.put(3, "B");
        mLicenses.put(7, "A2");
        mLicenses.put(12, "AM");

        School marais = school(1, "Auto-École du Marais", "12 rue de Bretagne", "75003", "Paris", 48.8627, 2.3622, "0142720000", true, 60.5);
        marais.prices.put(3, 1290);
        marais.prices.put(12, 350);
        comment(marais, "Léa", "2026-10-02T09:30:00+0000", "Très bonne équipe, j'ai eu mon permis du premier coup.", 18);
        comment(marais, "Hugo", "2026-11-15T17:00:00+0000", "Bien, mais les créneaux sont rares.", 16);
        School bastille = school(2, "École de Conduite Bastille", "5 rue de la Roquette", "75011", "Paris", 48.8546, 2.3720, "0143550000", false, 81.0);
        bastille.prices.put(3, 1150);
        comment(bastille, "Inès", "2026-09-20T11:00:00+0000", "Prix correct, accueil moyen.", 12);
        School montmartre = school(3, "Permis Montmartre", "8 rue Lepic", "75018", "Paris", 48.8850, 2.3330, "0646000000", false, 70.0);
        montmartre.prices.put(3, 0);
        comment(montmartre, "Tom", "2026-08-01T08:00:00+0000", "Trop d'attente entre les leçons.", 9);
        School bellecour = school(4, "Auto-École Bellecour", "20 place Bellecour", "69002", "Lyon", 45.7578, 4.8320, "0478370000", false, 82.0);
        bellecour.prices.put(3, 1050);
        bellecour.prices.put(7, 890);
        comment(bellecour, "Chloé", "2026-07-12T14:00:00+0000", "Moniteurs patients.", 15);
        School vieuxPort = school(5, "Conduite Vieux-Port", "3 quai du Port", "13002", "Marseille", 43.2965, 5.3698, "0491900000", true, 74.0);
        vieuxPort.prices.put(3, 1100);
        comment(vieuxPort, "Nora", "2026-06-05T10:00:00+0000", "Sérieux et ponctuels.", 14);

        mRanges.put("0171", "171");
        mRanges.put("0214", "214");
        mRanges.put("0310", "310");
        mRanges.put("0413", "413");
        mRanges.put("0581", "581");
    }

    private School school(int id, String name, String street, String zipCode, String city, double latitude,
                          double longitude, String phone, boolean premium, double successRate) {
        School school = new School(id, name, street, zipCode, city, latitude, longitude, phone, premium, successRate);
        mSchools.add(school);
        return school;
    }

    private static void comment(School school, String author, String date, String content, int vote) {
        JsonObject user = new JsonObject();
        user.addProperty("id", school.comments.size() + 1);
        user.addProperty("username", author);
        JsonObject comment = new JsonObject();
        comment.add("author", user);
        comment.addProperty("date_creation", date);
        comment.addProperty("content", content);
        comment.addProperty("vote", vote);
        school.comments.add(comment);
    }

    public void start(String keyStoreResource, String password) throws Exception {
        mServer = LoopbackHttps.create(keyStoreResource, password);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    if (host != null && host.split(":")[0].equalsIgnoreCase(NUMBER_HOST)) {
                        assignNumber(exchange);
                    } else {
                        api(exchange);
                    }
                } catch (RuntimeException e) {
                    answer(exchange, 400, error(String.valueOf(e.getMessage())));
                }
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The comments posted so far to the school (its whole list, the posted ones last). */
    public synchronized List<JsonObject> comments(int schoolId) {
        return new ArrayList<JsonObject>(find(schoolId).comments);
    }

    /** The contact requests received, each with school_id added. */
    public synchronized List<JsonObject> contacts() {
        return new ArrayList<JsonObject>(mContacts);
    }

    /** The school's representative request, or null. */
    public synchronized JsonObject representative(int schoolId) {
        return find(schoolId).representative;
    }

    /** The destination each assigned number rings, by assigned number. */
    public synchronized Map<String, String> assignedNumbers() {
        return new LinkedHashMap<String, String>(mAssignedNumbers);
    }

    // ---------------------- Schools service -------------------------

    private synchronized void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = LoopbackHttps.query(exchange.getRequestURI().getRawQuery());
        if (!path.startsWith(API)) {
            answer(exchange, 404, error("not found"));
            return;
        }
        String[] parts = path.substring(API.length()).split("/");
        if ("GET".equals(method) && parts.length == 1 && parts[0].equals("licenses")) {
            JsonArray data = new JsonArray();
            for (Map.Entry<Integer, String> license : mLicenses.entrySet()) {
                data.add(license(license.getKey()));
            }
            JsonObject result = new JsonObject();
            result.add("data", data);
            answer(exchange, 200, result);
        } else if ("POST".equals(method) && parts.length == 3 && parts[0].equals("schools") && parts[1].equals("search")) {
            search(exchange, parts[2], body(exchange), query);
        } else if (parts.length >= 2 && parts[0].equals("schools") && parts[1].matches("\\d+")) {
            School school = find(Integer.parseInt(parts[1]));
            if (school == null) {
                answer(exchange, 404, error("no school " + parts[1]));
            } else if ("GET".equals(method) && parts.length == 2) {
                String embed = query.get("embed");
                answer(exchange, 200, json(school, embed != null && embed.contains("comments")));
            } else if ("POST".equals(method) && parts.length == 3) {
                String user = bearerUser(exchange);
                if (user == null) {
                    answer(exchange, 401, error("a Bearer token is needed"));
                } else if (parts[2].equals("comments")) {
                    postComment(exchange, school, user, body(exchange));
                } else if (parts[2].equals("representatives")) {
                    postRepresentative(exchange, school, user, body(exchange));
                } else if (parts[2].equals("contacts")) {
                    postContact(exchange, school, user, body(exchange));
                } else {
                    answer(exchange, 404, error("not found"));
                }
            } else {
                answer(exchange, 405, error("method not allowed"));
            }
        } else {
            answer(exchange, 404, error("not found"));
        }
    }

    private void search(HttpExchange exchange, String kind, JsonObject body, Map<String, String> query) throws IOException {
        int minNote = body.has("min_note") ? body.get("min_note").getAsInt() : 0;
        boolean premiumOnly = body.has("premium_only") && body.get("premium_only").getAsBoolean();
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
        String sort = query.get("sort");
        if (sort != null && !sort.matches("SuccessRate|Mark|Name|Premium")) {
            answer(exchange, 400, error("unknown sort " + sort));
            return;
        }
        List<School> found = new ArrayList<School>();
        if (kind.equals("text")) {
            String search = body.has("search") ? body.get("search").getAsString() : "";
            String[] words = normalize(search).split("\\s+");
            for (School school : mSchools) {
                String text = normalize(school.name + " " + school.street + " " + school.zipCode + " " + school.city);
                boolean matches = true;
                for (String word : words) {
                    matches &= text.contains(word);
                }
                if (matches) {
                    found.add(school);
                }
            }
        } else if (kind.equals("geo")) {
            JsonObject selection = body.getAsJsonObject("geo_selection");
            JsonObject northWest = selection.getAsJsonObject("north_west");
            JsonObject southEast = selection.getAsJsonObject("south_east");
            double north = northWest.get("lat").getAsDouble();
            double west = northWest.get("lng").getAsDouble();
            double south = southEast.get("lat").getAsDouble();
            double east = southEast.get("lng").getAsDouble();
            for (School school : mSchools) {
                boolean inLatitude = school.latitude <= north && school.latitude >= south;
                // A rectangle crossing the antimeridian has its west edge east of its east edge.
                boolean inLongitude = west <= east
                        ? school.longitude >= west && school.longitude <= east
                        : school.longitude >= west || school.longitude <= east;
                if (inLatitude && inLongitude) {
                    found.add(school);
                }
            }
        } else {
            answer(exchange, 404, error("not found"));
            return;
        }
        List<School> kept = new ArrayList<School>();
        for (School school : found) {
            if (school.note() >= minNote && (!premiumOnly || school.premium)) {
                kept.add(school);
            }
        }
        sort(kept, sort);
        JsonArray data = new JsonArray();
        for (int i = 0; i < kept.size() && i < limit; i++) {
            data.add(json(kept.get(i), false));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("total", kept.size());
        paging.addProperty("limit", limit);
        paging.addProperty("count", data.size());
        JsonObject result = new JsonObject();
        result.add("paging", paging);
        result.add("data", data);
        answer(exchange, 200, result);
    }

    private static void sort(List<School> schools, String sort) {
        if ("SuccessRate".equals(sort)) {
            Collections.sort(schools, new Comparator<School>() {
                @Override
                public int compare(School s1, School s2) {
                    return Double.compare(s2.successRate, s1.successRate);
                }
            });
        } else if ("Mark".equals(sort)) {
            Collections.sort(schools, new Comparator<School>() {
                @Override
                public int compare(School s1, School s2) {
                    return s2.note() - s1.note();
                }
            });
        } else if ("Name".equals(sort)) {
            Collections.sort(schools, new Comparator<School>() {
                @Override
                public int compare(School s1, School s2) {
                    return s1.name.compareTo(s2.name);
                }
            });
        } else if ("Premium".equals(sort)) {
            Collections.sort(schools, new Comparator<School>() {
                @Override
                public int compare(School s1, School s2) {
                    return (s2.premium ? 1 : 0) - (s1.premium ? 1 : 0);
                }
            });
        }
    }

    private void postComment(HttpExchange exchange, School school, String user, JsonObject body) throws IOException {
        String content = text(body, "content");
        int[] marks = new int[3];
        String[] keys = {"reception", "instructors", "quality_price_ratio"};
        for (int i = 0; i < keys.length; i++) {
            marks[i] = body.has(keys[i]) ? body.get(keys[i]).getAsInt() : -1;
            if (marks[i] < 0 || marks[i] > MAX_MARK) {
                answer(exchange, 400, error(keys[i] + " must be a mark from 0 to " + MAX_MARK));
                return;
            }
        }
        if (content.isEmpty()) {
            answer(exchange, 400, error("content is empty"));
            return;
        }
        comment(school, user, now(), content, Math.round((marks[0] + marks[1] + marks[2]) / 3f));
        answer(exchange, 201, school.comments.get(school.comments.size() - 1));
    }

    private void postRepresentative(HttpExchange exchange, School school, String user, JsonObject body) throws IOException {
        if (school.representative != null) {
            answer(exchange, 409, error("the school already has a representative"));
            return;
        }
        for (String key : new String[]{"first_name", "last_name", "job", "phone_number"}) {
            if (text(body, key).isEmpty()) {
                answer(exchange, 400, error(key + " is empty"));
                return;
            }
        }
        body.addProperty("user", user);
        school.representative = body;
        answer(exchange, 201, new JsonObject());
    }

    private void postContact(HttpExchange exchange, School school, String user, JsonObject body) throws IOException {
        int licenseId = body.has("license_id") ? body.get("license_id").getAsInt() : 0;
        if (!mLicenses.containsKey(licenseId)) {
            answer(exchange, 400, error("unknown license " + licenseId));
            return;
        }
        for (String key : new String[]{"first_name", "last_name", "phone_number"}) {
            if (text(body, key).isEmpty()) {
                answer(exchange, 400, error(key + " is empty"));
                return;
            }
        }
        body.addProperty("school_id", school.id);
        body.addProperty("user", user);
        mContacts.add(body);
        answer(exchange, 201, new JsonObject());
    }

    private School find(int id) {
        for (School school : mSchools) {
            if (school.id == id) {
                return school;
            }
        }
        return null;
    }

    private JsonObject license(int id) {
        JsonObject license = new JsonObject();
        license.addProperty("id", id);
        license.addProperty("name", mLicenses.get(id));
        return license;
    }

    private JsonObject json(School school, boolean withComments) {
        JsonObject address = new JsonObject();
        address.addProperty("street", school.street);
        address.addProperty("zip_code", school.zipCode);
        address.addProperty("city", school.city);
        address.addProperty("latitude", school.latitude);
        address.addProperty("longitude", school.longitude);
        JsonArray prices = new JsonArray();
        for (Map.Entry<Integer, Integer> price : school.prices.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("value", price.getValue());
            item.add("license", license(price.getKey()));
            prices.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", school.id);
        result.addProperty("name", school.name);
        result.addProperty("slug", normalize(school.name).replaceAll("[^a-z0-9]+", "-"));
        result.add("address", address);
        result.addProperty("phone_number", school.phone);
        result.addProperty("origin", "stand-in");
        result.addProperty("license_success_percentage", school.successRate);
        result.addProperty("premium", school.premium);
        result.addProperty("validated", school.representative != null);
        result.addProperty("nb_vote", school.comments.size());
        result.addProperty("note", school.note());
        result.add("prices", prices);
        result.add("images", new JsonArray());
        if (withComments) {
            JsonArray comments = new JsonArray();
            for (JsonObject comment : school.comments) {
                comments.add(comment);
            }
            result.add("comments", comments);
        }
        return result;
    }

    /** The user named by the Bearer token (its preferred_username or email), or null without one. */
    private static String bearerUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String[] jwt = header.substring("Bearer ".length()).split("\\.");
        if (jwt.length != 3) {
            return null;
        }
        JsonObject payload = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(jwt[1]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : new String[]{"preferred_username", "email"}) {
            if (payload.has(key)) {
                return payload.get(key).getAsString();
            }
        }
        return null;
    }

    // ---------------------- Number proxy -------------------------

    private synchronized void assignNumber(HttpExchange exchange) throws IOException {
        Map<String, String> query = LoopbackHttps.query(exchange.getRequestURI().getRawQuery());
        JsonObject result = new JsonObject();
        String range = mRanges.get(query.get("numtype"));
        String destination = query.get("dst");
        if (!"GET".equals(exchange.getRequestMethod()) || !"/".equals(exchange.getRequestURI().getPath())) {
            answer(exchange, 404, error("not found"));
            return;
        }
        if (query.get("client") == null || query.get("client").isEmpty()) {
            result.addProperty("returncode", false);
            result.addProperty("message", "client missing");
        } else if (range == null) {
            result.addProperty("returncode", false);
            result.addProperty("message", "no number range for numtype " + query.get("numtype"));
        } else if (destination == null || !destination.matches("0\\d{9}")) {
            result.addProperty("returncode", false);
            result.addProperty("message", "dst is not a phone number");
        } else {
            String number = range + String.format(Locale.US, "%06d", mAssignedNumbers.size() + 1);
            mAssignedNumbers.put("0" + number, destination);
            result.addProperty("returncode", true);
            result.addProperty("message", "ok");
            result.addProperty("transaction", String.valueOf(mAssignedNumbers.size()));
            result.addProperty("tag", query.get("client"));
            result.addProperty("number", number);
        }
        answer(exchange, 200, result);
    }

    // ---------------------- Helpers -------------------------

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).trim();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = LoopbackHttps.read(exchange.getRequestBody());
        return text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void answer(HttpExchange exchange, int code, JsonObject body) throws IOException {
        LoopbackHttps.answer(exchange, code, "application/json; charset=utf-8", body.toString());
    }
}
