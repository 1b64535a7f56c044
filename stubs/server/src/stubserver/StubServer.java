/*
 * A stand-in of the app's backend, for tests and the start example: a plain JDK HTTP server on
 * 127.0.0.1 answering every endpoint SeyuAPI calls, with its own JSON (Gson's tree model) in the
 * app's wire format (field names as in the app's data classes, dates as epoch milliseconds). The
 * state lives in memory and is seeded from seed.json, where dates are hour offsets from the reset.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final Set<String> DATE_KEYS = Set.of("startDate", "imageSendStartDate", "creationDate", "date");
    private static final String[] EVENT_KEYS = {"id", "homeTeam", "opponentTeam", "city", "place", "eventTypeName",
            "homeLogoToken", "opponentLogoToken", "backgroundImageToken", "eventSponsorToken", "homeColor",
            "opponentColor", "startDate", "imageSendStartDate", "prices"};
    private static final String[] HEADER_KEYS = {"id", "homeLogoToken", "opponentLogoToken", "selfieSponsorToken",
            "approveSponsorToken", "footerShown"};

    private final HttpServer http;
    private final JsonObject seed;
    private long tokenLifetime;
    private JsonObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private int seq;

    /** An error answer: its HTTP status and JSON body. */
    private static class Fail extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Fail(int status, String message) {
            this.status = status;
            body.addProperty("code", status);
            body.addProperty("message", message);
        }
    }

    private StubServer(int port) throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), UTF_8)).getAsJsonObject();
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    /** Starts a server on the port, or on a free one for 0. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app's base URL for this server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Applies to access tokens issued from now on. */
    public synchronized void setAccessTokenLifetimeMillis(long millis) {
        tokenLifetime = millis;
    }

    /** Drops every change and re-seeds the state. */
    public synchronized void reset() {
        db = seed.deepCopy();
        files.clear();
        tokenLifetime = 24 * 3600_000L; // also the start value: the constructor resets
        seq = 1000;
        walk(db, System.currentTimeMillis());
        for (JsonElement u : db.getAsJsonArray("users")) {
            fill(u.getAsJsonObject());
        }
        db.add("reports", new JsonArray());
        db.add("surveyResponses", new JsonArray());
    }

    /**
     * The live state: startingBalance, events, partners, surveys, users (with credits,
     * refreshToken, accessTokens (each token's expiry in epoch millis),
     * firebaseToken, profile, providers, marketing, acceptedTerms, parentEmail, selectedPartners,
     * images, transactions, invitationRequests, invitations), reports and surveyResponses.
     */
    public synchronized JsonObject state() {
        return db;
    }

    /** The user that signed in with this social token, or null. */
    public synchronized JsonObject user(String socialToken) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            for (Map.Entry<String, JsonElement> p : e.getAsJsonObject().getAsJsonObject("providers").entrySet()) {
                if (p.getValue().getAsString().equals(socialToken)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Stored bytes of an image token, or null. */
    public synchronized byte[] file(String token) {
        return files.get(token);
    }

    /** Turns date hour offsets into epoch millis and gives every seeded *Token a placeholder PNG. */
    private void walk(JsonElement e, long now) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(c -> walk(c, now));
        }
        if (!e.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (DATE_KEYS.contains(en.getKey()) && v.isJsonPrimitive()) {
                en.setValue(new JsonPrimitive(now + (long) (v.getAsDouble() * 3600_000)));
            } else if (en.getKey().endsWith("Token") && v.isJsonPrimitive()) {
                files.put(v.getAsString(), png(v.getAsString()));
            } else {
                walk(v, now);
            }
        }
    }

    private static byte[] png(String token) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(token.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private JsonObject fill(JsonObject u) {
        for (String k : new String[]{"selectedPartners", "images", "transactions", "invitationRequests", "invitations"}) {
            if (!u.has(k)) u.add(k, new JsonArray());
        }
        if (!u.has("profile")) u.add("profile", new JsonObject());
        if (!u.has("accessTokens")) u.add("accessTokens", new JsonObject());
        if (!u.has("credits")) u.add("credits", db.get("startingBalance"));
        if (!u.has("testUser")) u.addProperty("testUser", false);
        if (!u.has("acceptedTerms")) u.addProperty("acceptedTerms", false);
        return u;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = null;
        byte[] out = null;
        try {
            Object r;
            synchronized (this) {
                r = route(ex);
            }
            if (r instanceof byte[]) {
                out = (byte[]) r;
                type = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            } else if (r instanceof String) {
                out = ((String) r).getBytes(UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (r != null) {
                out = r.toString().getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body.toString().getBytes(UTF_8);
            type = "application/json; charset=utf-8";
        } catch (RuntimeException e) {
            status = 500;
            out = new Fail(500, e.toString()).body.toString().getBytes(UTF_8);
            type = "application/json; charset=utf-8";
        }
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> q = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null) {
            for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
            }
        }
        long id = 0;
        for (String s : path.split("/")) {
            if (s.matches("-?\\d+")) id = Long.parseLong(s);
        }
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, UTF_8);
        String key = ex.getRequestMethod() + " " + path.replaceAll("/-?\\d+", "/#");
        long now = System.currentTimeMillis();

        switch (key) {
            case "POST auth":
                return login(JsonParser.parseString(body).getAsJsonObject());
            case "POST auth/get-access-token":
                JsonObject owner = find("refreshToken", body);
                if (owner == null) throw new Fail(401, "INVALID_REFRESH_TOKEN");
                return newAccessToken(owner);
            case "GET images/download":
                byte[] f = files.get(q.get("token"));
                if (f == null) throw new Fail(404, "NOT_FOUND");
                return f;
        }

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject u = auth == null ? null : tokenOwner(auth.replace("Bearer ", ""), now);
        if (u == null) throw new Fail(401, "UNAUTHORIZED");
        JsonObject providers = u.getAsJsonObject("providers");

        switch (key) {
            case "POST auth/logout":
                u.add("accessTokens", new JsonObject());
                u.remove("refreshToken");
                return null;
            case "GET auth/profile":
                JsonObject profile = u.getAsJsonObject("profile").deepCopy();
                profile.add("socialProviders", providerList(u));
                return profile;
            case "PUT auth/profile":
                JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> u.getAsJsonObject("profile").add(e.getKey(), e.getValue()));
                return null;
            case "GET auth/list-providers":
                return providerList(u);
            case "POST auth/add-provider":
                JsonObject d = JsonParser.parseString(body).getAsJsonObject();
                providers.add(d.get("socialProvider").getAsString(), d.get("token"));
                return null;
            case "POST auth/remove-provider":
                if (providers.size() < 2) throw new Fail(400, "LAST_PROVIDER");
                providers.remove(JsonParser.parseString(body).getAsString());
                return null;
            case "POST auth/firebase-token":
                u.addProperty("firebaseToken", body);
                return null;
            case "PUT auth/accept-terms":
                u.addProperty("acceptedTerms", true);
                return null;
            case "POST auth/parent-email":
                String email = q.get("email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "INVALID_EMAIL");
                u.addProperty("parentEmail", email);
                return null;
            case "GET auth/avatar":
                return u.has("avatarToken") ? u.get("avatarToken").getAsString() : "";
            case "GET auth/marketing":
                JsonObject m = new JsonObject();
                m.addProperty("answered", u.has("marketing"));
                return m;
            case "PUT auth/marketing":
                u.add("marketing", JsonParser.parseString(body));
                return null;
            case "GET events":
                JsonArray events = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("events")) {
                    JsonObject ev = pick(e.getAsJsonObject(), EVENT_KEYS);
                    ev.addProperty("mySeyu", latestImage(u, ev.get("id").getAsLong()) != null);
                    ev.addProperty("active", !ev.has("imageSendStartDate") || ev.get("imageSendStartDate").getAsLong() <= now);
                    events.add(ev);
                }
                return events;
            case "GET events/#/event-data":
                return eventData(u, byId("events", id), q.get("token"), q.get("lang"));
            case "GET events/#/selfie-data":
                JsonObject ev = byId("events", id);
                JsonObject info = pick(ev, HEADER_KEYS);
                info.addProperty("hasMessages", messages(ev, "EN").size() > 0);
                return info;
            case "POST events/#/invitation-request":
                JsonPrimitive eventId = byId("events", id).getAsJsonPrimitive("id");
                if (!u.getAsJsonArray("invitationRequests").contains(eventId)) u.getAsJsonArray("invitationRequests").add(eventId);
                return null;
            case "GET events/#/fanmessages":
                return messages(byId("events", id), q.get("lang"));
            case "POST images/new-image":
                upload(u, ex.getRequestHeaders().getFirst("Content-Type"), raw, now);
                return null;
            case "GET images/my-images":
                JsonArray images = new JsonArray();
                for (int i = u.getAsJsonArray("images").size() - 1; i >= 0; i--) {
                    images.add(u.getAsJsonArray("images").get(i));
                }
                return images;
            case "GET images/previews/#":
                JsonObject img = latestImage(u, id);
                if (img == null) throw new Fail(404, "NOT_FOUND");
                return img;
            case "GET credit/transactions":
                return transactions(u, "true".equals(q.get("show-pending")), q.get("offset"), q.get("limit"));
            case "GET partners":
                JsonArray partners = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("partners")) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    p.addProperty("selected", u.getAsJsonArray("selectedPartners").contains(p.get("id")));
                    partners.add(p);
                }
                return partners;
            case "POST partners/selected":
                u.add("selectedPartners", JsonParser.parseString(body));
                return null;
            case "POST reports":
                JsonObject report = JsonParser.parseString(body).getAsJsonObject();
                if (!report.has("reportText") || report.get("reportText").getAsString().trim().isEmpty()) throw new Fail(400, "EMPTY_REPORT");
                report.add("userId", u.get("id"));
                db.getAsJsonArray("reports").add(report);
                return null;
            case "GET survey/all":
                JsonArray records = new JsonArray();
                db.getAsJsonArray("surveys").forEach(e -> records.add(pick(e.getAsJsonObject(), "id", "surveyName", "openable", "soon")));
                return records;
            case "GET survey/#":
                JsonObject survey = byId("surveys", id);
                if (!survey.get("openable").getAsBoolean()) throw new Fail(400, "SURVEY_NOT_OPEN");
                return pick(survey, "id", "surveyName", "questions");
            case "POST survey/response":
                JsonObject response = JsonParser.parseString(body).getAsJsonObject();
                response.add("userId", u.get("id"));
                db.getAsJsonArray("surveyResponses").add(response);
                return null;
            default:
                throw new Fail(404, "NOT_FOUND");
        }
    }

    /** Finds or creates the user of the social token, then issues new tokens. */
    private JsonObject login(JsonObject c) {
        String provider = c.get("socialProvider").getAsString();
        JsonObject u = null;
        for (JsonElement e : db.getAsJsonArray("users")) {
            if (c.get("token").equals(e.getAsJsonObject().getAsJsonObject("providers").get(provider))) u = e.getAsJsonObject();
        }
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", ++seq);
            u.add("providers", new JsonObject());
            u.getAsJsonObject("providers").add(provider, c.get("token"));
            db.getAsJsonArray("users").add(fill(u));
        }
        for (String k : new String[]{"firebaseToken", "deviceId", "language"}) {
            if (c.has(k)) u.add(k, c.get(k));
        }
        u.addProperty("refreshToken", UUID.randomUUID().toString());
        JsonObject r = new JsonObject();
        r.addProperty("accessToken", newAccessToken(u));
        r.add("refreshToken", u.get("refreshToken"));
        return r;
    }

    private String newAccessToken(JsonObject u) {
        String token = UUID.randomUUID().toString();
        u.getAsJsonObject("accessTokens").addProperty(token, System.currentTimeMillis() + tokenLifetime);
        return token;
    }

    /** Every access token stays valid until its own expiry: a refresh revokes none of them. */
    private JsonObject tokenOwner(String accessToken, long now) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonElement expires = e.getAsJsonObject().getAsJsonObject("accessTokens").get(accessToken);
            if (expires != null && expires.getAsLong() >= now) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject find(String key, String value) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject byId(String list, long id) {
        for (JsonElement e : db.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new Fail(404, "NOT_FOUND");
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) r.add(k, src.get(k).deepCopy());
        }
        return r;
    }

    private static JsonArray providerList(JsonObject u) {
        JsonArray r = new JsonArray();
        u.getAsJsonObject("providers").keySet().forEach(r::add);
        return r;
    }

    private static long credits(JsonObject u) {
        return u.get("credits").getAsLong();
    }

    private static Fail creditFail(JsonObject u, long needed) {
        Fail f = new Fail(402, "NOT_ENOUGH_CREDIT");
        f.body.addProperty("currentCredits", credits(u));
        f.body.addProperty("creditsNeeded", needed);
        return f;
    }

    /** The event's fan messages in the language, or in EN when it has none in that one. */
    private static JsonArray messages(JsonObject ev, String lang) {
        JsonObject m = ev.getAsJsonObject("messages");
        if (m == null) return new JsonArray();
        return m.getAsJsonArray(m.has(lang) ? lang : "EN").deepCopy();
    }

    private static JsonObject latestImage(JsonObject u, long eventId) {
        JsonObject r = null;
        for (JsonElement e : u.getAsJsonArray("images")) {
            if (e.getAsJsonObject().get("eventId").getAsLong() == eventId) r = e.getAsJsonObject();
        }
        return r;
    }

    /** Invitation-only events (those with a token) let in invited users, and the right token invites. */
    private JsonObject eventData(JsonObject u, JsonObject ev, String token, String lang) {
        JsonElement id = ev.get("id");
        JsonArray invitations = u.getAsJsonArray("invitations");
        if (ev.has("token") && !invitations.contains(id)) {
            if (!ev.get("token").getAsString().equals(token)) {
                throw new Fail(400, u.getAsJsonArray("invitationRequests").contains(id) ? "INVITATION_PENDING" : "NOT_INVITED");
            }
            invitations.add(id);
        }
        long minimum = ev.getAsJsonObject("prices").get("minimumPrice").getAsLong();
        if (credits(u) < minimum) throw creditFail(u, minimum);
        JsonObject info = pick(ev, HEADER_KEYS);
        info.add("messages", messages(ev, lang));
        info.add("prices", ev.get("prices").deepCopy());
        info.add("testUser", u.get("testUser"));
        return info;
    }

    /** Stores a multipart upload (parts "file" and "json") and charges its price. */
    private void upload(JsonObject u, String contentType, byte[] raw, long now) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        byte[] file = null;
        JsonObject data = null;
        for (String part : new String(raw, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            byte[] content = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("name=\"file\"")) file = content;
            if (part.substring(0, h).contains("name=\"json\"")) data = JsonParser.parseString(new String(content, UTF_8)).getAsJsonObject();
        }
        JsonObject ev = byId("events", data.get("eventId").getAsLong());
        JsonObject prices = ev.getAsJsonObject("prices");
        boolean custom = data.has("customMessage") && !data.get("customMessage").getAsString().isEmpty();
        String message = data.has("fanMessageId") && data.get("fanMessageId").getAsLong() > 0 ? "chosenMessage"
                : custom ? "customMessage" : "defaultMessage";
        long price = prices.get("normalPhoto").getAsLong() + prices.get(message).getAsLong();
        if (credits(u) < price) throw creditFail(u, price);

        int id = ++seq;
        String token = "img-" + id;
        files.put(token, file);
        JsonObject img = new JsonObject();
        img.addProperty("id", id);
        img.add("eventId", ev.get("id"));
        img.addProperty("thumbnailToken", token);
        img.addProperty("previewToken", token);
        img.addProperty("originalToken", token);
        img.addProperty("creationDate", now);
        img.add("photoData", data);
        u.getAsJsonArray("images").add(img);
        u.addProperty("credits", credits(u) - price);

        JsonObject t = new JsonObject();
        t.addProperty("transactionId", "T" + id);
        t.addProperty("eventName", ev.get("homeTeam").getAsString() + (ev.has("opponentTeam") ? " - " + ev.get("opponentTeam").getAsString() : ""));
        t.addProperty("date", now);
        t.addProperty("amount", -price);
        t.addProperty("status", "PAID");
        u.getAsJsonArray("transactions").add(t);
    }

    /** One page of the user's transactions, newest first; pending ones only when asked. */
    private static JsonObject transactions(JsonObject u, boolean showPending, String offset, String limit) {
        List<JsonObject> list = new ArrayList<>();
        long pending = 0;
        for (JsonElement e : u.getAsJsonArray("transactions")) {
            boolean isPending = "PENDING".equals(e.getAsJsonObject().get("status").getAsString());
            if (isPending) pending += e.getAsJsonObject().get("amount").getAsLong();
            if (showPending || !isPending) list.add(0, e.getAsJsonObject());
        }
        list.sort(Comparator.comparingLong((JsonObject t) -> t.get("date").getAsLong()).reversed());
        int from = Math.min(offset == null ? 0 : Integer.parseInt(offset), list.size());
        int to = limit == null ? list.size() : Math.min(from + Integer.parseInt(limit), list.size());
        JsonObject r = new JsonObject();
        r.addProperty("count", list.size());
        r.add("data", new JsonArray());
        list.subList(from, to).forEach(r.getAsJsonArray("data")::add);
        r.addProperty("balance", credits(u));
        r.addProperty("pendingAmount", pending);
        return r;
    }
}
