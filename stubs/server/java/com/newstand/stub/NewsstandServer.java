// Stand-in: replaces the magazine's real backend (app API, image and page hosting,
// and the AWS Kinesis / DynamoDB endpoints) with a small local HTTP server for tests.
package com.newstand.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.cryptonode.jncryptor.AES256JNCryptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsstandServer {
    public static final String KEY_A = "channelworld-sei";
    public static final String DATA_DIR = "stubs/server/data";
    private static final int PAGE_IMAGES = 4;
    private static final Map<String, Integer> DURATIONS = Map.of("2", 1, "4", 3, "5", 6, "6", 12);

    /** userId -> account (includes "password", and "deviceId" for guests). */
    public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** userId -> edition ids bought. */
    public final Map<String, Set<String>> purchases = new HashMap<>();
    /** userId -> list of {"code","start","end"}. */
    public final Map<String, List<JSONObject>> subscriptions = new HashMap<>();
    /** userId -> clips. */
    public final Map<String, List<JSONObject>> clips = new HashMap<>();

    private final List<JSONObject> kinesis = new ArrayList<>();
    private final Map<String, JSONObject> dynamo = new LinkedHashMap<>();
    private final JSONObject data;
    private final HttpServer http;
    private final String base;
    private int nextUserId = 1;

    private NewsstandServer(int port) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_DIR, "magazine-8473.json")), StandardCharsets.UTF_8);
        data = new JSONObject(text);
        JSONArray list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject a = list.getJSONObject(i);
            String id = a.getString("user_id");
            JSONArray c = (JSONArray) a.remove("clips");
            List<JSONObject> userClips = new ArrayList<>();
            for (int j = 0; c != null && j < c.length(); j++) {
                userClips.add(c.getJSONObject(j));
            }
            accounts.put(id, a);
            clips.put(id, userClips);
            nextUserId = Math.max(nextUserId, Integer.parseInt(id) + 1);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
    }

    public static NewsstandServer start(int port) {
        try {
            NewsstandServer s = new NewsstandServer(port);
            s.http.start();
            return s;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        NewsstandServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18473);
        System.out.println("Newsstand stand-in listening on " + s.base);
    }

    public JSONObject data() {
        return data;
    }

    public List<JSONObject> kinesisRecords() {
        return kinesis;
    }

    public Map<String, JSONObject> dynamoItems() {
        return dynamo;
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/")) {
                aws(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                JSONObject answer = api(path.substring(5), form(new String(body, StandardCharsets.UTF_8)));
                if (answer == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, 200, "application/json; charset=utf-8", answer);
                }
            } else if (path.startsWith("/images/") && !path.contains("..")) {
                file(ex, Paths.get(DATA_DIR, "images", path.substring(8)));
            } else if (path.startsWith("/pages/")) {
                page(ex, path.substring(7).split("/"));
            } else if (path.equals("/web/about")) {
                String html = "<html><body><h1>About " + magazine().getString("name") + "</h1></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String name, Map<String, String> p) throws Exception {
        switch (name) {
            case "home": return home();
            case "adcampaign": return ok().put("campaign", withLinks(data.getJSONObject("campaign"), "image", "link"));
            case "issues": return issues(p);
            case "specialissues": return ok().put("issues", listing(true, 0, Integer.MAX_VALUE))
                    .put("forex", magazine().getJSONObject("forex"));
            case "articles": return ok().put("articles", articles(Integer.MAX_VALUE));
            case "subscriptions": return plans();
            case "register": return register(p);
            case "login": return login(p);
            case "guest": return guest(p);
            case "purchase": return purchase(p);
            case "subscribe": return subscribe(p);
            case "userpurchases": return ok()
                    .put("issues", new JSONArray(purchases.getOrDefault(p.get("userId"), Set.of())));
            case "usersubscriptions": return userSubscriptions(p);
            case "download": return download(p);
            case "clips": return userClips(p);
            case "deleteclips": return deleteClips(p);
            default: return null;
        }
    }

    // ---- app endpoints ----

    private JSONObject home() throws JSONException {
        JSONObject m = magazine();
        JSONObject mag = new JSONObject();
        for (String k : new String[] {"name", "description", "articleCount", "externalLink", "forex"}) {
            mag.put(k, m.get(k));
        }
        JSONArray banners = new JSONArray();
        JSONArray list = data.getJSONArray("banners");
        for (int i = 0; i < list.length(); i++) {
            banners.put(withLinks(list.getJSONObject(i), "image", "unit_id"));
        }
        return ok().put("magazine", mag).put("latest", listing(false, 0, 1).get(0))
                .put("banners", banners).put("articles", articles(3));
    }

    private JSONObject issues(Map<String, String> p) throws JSONException {
        int offset = number(p.get("offset"), 0);
        int limit = number(p.get("limit"), 2);
        JSONArray page = listing(false, offset, limit);
        int total = issuesOf(false).size();
        String next = offset + page.length() < total ? String.valueOf(offset + page.length()) : "";
        return ok().put("issues", page).put("nextOffset", next).put("forex", magazine().getJSONObject("forex"));
    }

    private JSONArray articles(int max) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray list = data.getJSONArray("articles");
        for (int i = 0; i < list.length() && i < max; i++) {
            out.put(withLinks(list.getJSONObject(i), "image"));
        }
        return out;
    }

    private JSONObject plans() throws JSONException {
        JSONObject sub = data.getJSONObject("subscription");
        JSONArray list = sub.getJSONArray("plans");
        JSONArray out = new JSONArray();
        for (String trial : new String[] {"1", "0"}) {
            for (int i = 0; i < list.length(); i++) {
                if (trial.equals(list.getJSONObject(i).optString("freeTrial", "0"))) {
                    out.put(list.getJSONObject(i));
                }
            }
        }
        return ok().put("freeTrial", sub.getString("freeTrial")).put("plans", out);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String email = p.getOrDefault("email", "").trim();
        String password = p.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            return fail("Please enter an email and a password.");
        }
        if (findByEmail(email) != null) {
            return fail("This email is already registered.");
        }
        JSONObject a = newAccount(email).put("usr_f_name", p.getOrDefault("name", "")).put("password", password);
        return ok().put("user", user(a));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject a = findByEmail(p.getOrDefault("email", "").trim());
        if (a == null || !a.getString("password").equals(p.getOrDefault("password", ""))) {
            return fail("Wrong email or password.");
        }
        return ok().put("user", user(a));
    }

    private JSONObject guest(Map<String, String> p) throws JSONException {
        String device = p.getOrDefault("deviceId", "");
        for (JSONObject a : accounts.values()) {
            if (!device.isEmpty() && device.equals(a.optString("deviceId"))) {
                return ok().put("user", user(a));
            }
        }
        return ok().put("user", user(newAccount("").put("deviceId", device)));
    }

    private JSONObject purchase(Map<String, String> p) throws JSONException {
        String userId = p.getOrDefault("userId", "");
        String issueId = p.getOrDefault("issueId", "");
        boolean good = accounts.containsKey(userId) && findIssue(issueId) != null && paid(p);
        if (good) {
            purchases.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(issueId);
        }
        return ok().put("flag", good ? "1" : "0");
    }

    private JSONObject subscribe(Map<String, String> p) throws JSONException {
        String userId = p.getOrDefault("userId", "");
        String code = p.getOrDefault("duration", "");
        if (!accounts.containsKey(userId) || !DURATIONS.containsKey(code) || !paid(p)) {
            return ok().put("flag", "0");
        }
        LocalDate start = LocalDate.parse(issuesOf(false).get(0).getString("editionDate"));
        JSONObject s = new JSONObject().put("code", code).put("start", start.toString())
                .put("end", start.plusMonths(DURATIONS.get(code)).toString());
        subscriptions.computeIfAbsent(userId, k -> new ArrayList<>()).add(s);
        return ok().put("flag", "1");
    }

    private JSONObject userSubscriptions(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : subscriptions.getOrDefault(p.get("userId"), List.of())) {
            out.put(new JSONObject().put("duration", s.get("code"))
                    .put("start", s.get("start")).put("end", s.get("end")));
        }
        return ok().put("subscriptions", out);
    }

    private JSONObject download(Map<String, String> p) throws Exception {
        String userId = p.getOrDefault("userId", "");
        JSONObject issue = findIssue(p.getOrDefault("issueId", ""));
        if (issue == null) {
            return fail("This issue does not exist.");
        }
        String id = issue.getString("editionId");
        if (!"1".equals(issue.getString("isFree"))) {
            if (!accounts.containsKey(userId)) {
                return fail("Please log in to download this issue.");
            }
            // As in the app, a subscription covers regular issues only.
            boolean covered = !"1".equals(issue.optString("special")) && subscribed(userId, issue);
            if (!purchases.getOrDefault(userId, Set.of()).contains(id) && !covered) {
                return fail("You have not bought this issue.");
            }
        }
        JSONArray formats = new JSONArray();
        JSONArray list = issue.getJSONArray("formats");
        for (int i = 0; i < list.length(); i++) {
            JSONObject f = new JSONObject(list.getJSONObject(i).toString());
            f.put("path", encrypt(base + "pages/" + id, id));
            f.put("bucketname", "1".equals(f.optString("issthree")) ? encrypt(magazine().getString("bucket"), id) : "");
            formats.put(f);
        }
        JSONObject answer = ok().put("formats", formats);
        if (issue.has("sei")) {
            answer.put("sei", new JSONObject().put("fp", encrypt(issue.getString("sei"), id + KEY_A)));
        }
        return answer;
    }

    private JSONObject userClips(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : clips.getOrDefault(p.get("userId"), List.of())) {
            out.put(new JSONObject(c.toString())
                    .put("image", base + "pages/" + c.getString("editionId") + "/" + c.getString("page")));
        }
        return ok().put("clips", out);
    }

    private JSONObject deleteClips(Map<String, String> p) throws JSONException {
        Set<String> ids = Set.of(p.getOrDefault("clipIds", "").split(","));
        List<JSONObject> list = clips.getOrDefault(p.get("userId"), new ArrayList<>());
        int before = list.size();
        list.removeIf(c -> ids.contains(c.optString("id")));
        return ok().put("deleted", before - list.size());
    }

    // ---- files ----

    private void page(HttpExchange ex, String[] parts) throws IOException, JSONException {
        JSONObject issue = findIssue(parts[0]);
        int n = parts.length >= 2 ? number(parts[parts.length - 1], 0) : 0;
        int pages = issue == null ? 0
                : number(issue.getJSONArray("formats").getJSONObject(0).optString("number_pages"), 0);
        if (n < 1 || n > pages) {
            send(ex, 404, "text/plain", "No such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        file(ex, Paths.get(DATA_DIR, "images", "pages", "page" + ((n - 1) % PAGE_IMAGES + 1) + ".png"));
    }

    private void file(HttpExchange ex, Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            send(ex, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- AWS ----

    private void aws(HttpExchange ex, String body) throws IOException, JSONException {
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        String dynamoType = "application/x-amz-json-1.0";
        switch (target) {
            // PutRecord accepts any body without checking StreamName or PartitionKey, and no
            // request signature is checked, unlike Kinesis, which rejects unsigned requests and
            // records missing those fields. The record is kept in memory with its Data field
            // decoded from Base64 under "decoded".
            case "Kinesis_20131202.PutRecord": {
                JSONObject r = new JSONObject(body);
                r.put("decoded", new String(Base64.getDecoder().decode(r.optString("Data")), StandardCharsets.UTF_8));
                kinesis.add(r);
                // SequenceNumber here is just the count of stored records (1, 2, 3, …) and ShardId
                // is always the same. Kinesis instead returns long opaque sequence numbers and the
                // shard the partition key maps to.
                sendJson(ex, 200, "application/x-amz-json-1.1", new JSONObject()
                        .put("SequenceNumber", String.valueOf(kinesis.size())).put("ShardId", "shardId-000000000000"));
                break;
            }
            // Any TableName is accepted and no key schema is checked, unlike DynamoDB, which fails
            // on a table that does not exist or an item lacking its key attributes. A put with an
            // existing key silently replaces the stored item.
            case "DynamoDB_20120810.PutItem": {
                JSONObject r = new JSONObject(body);
                JSONObject item = r.getJSONObject("Item");
                dynamo.put(dynamoKey(r.getString("TableName"), item), item);
                sendJson(ex, 200, dynamoType, new JSONObject());
                break;
            }
            // Deleting a key that was never stored still answers 200 with an empty object. No
            // table check is made here, whereas DynamoDB reports a missing table as an error.
            case "DynamoDB_20120810.DeleteItem": {
                JSONObject r = new JSONObject(body);
                dynamo.remove(dynamoKey(r.getString("TableName"), r.getJSONObject("Key")));
                sendJson(ex, 200, dynamoType, new JSONObject());
                break;
            }
            default:
                sendJson(ex, 400, dynamoType, new JSONObject().put("__type", "UnknownOperationException"));
        }
    }

    /**
     * Keys are built from "uuid" (or else whichever attribute the JSON lists first), plus "id"
     * when present. DynamoDB instead uses the table's declared key schema. For example, an item
     * with uuid S "u1" and id S "7" in table T is stored under "T/u1/7".
     */
    private static String dynamoKey(String table, JSONObject attrs) throws JSONException {
        String first = attrs.has("uuid") ? "uuid" : attrs.keys().next();
        String key = table + "/" + attrValue(attrs.getJSONObject(first));
        if (attrs.has("id")) {
            key += "/" + attrValue(attrs.getJSONObject("id"));
        }
        return key;
    }

    /**
     * Takes the single type tag of an attribute value, such as {"S": "x"}, and returns its content
     * as a string. DynamoDB's other types, such as N or BOOL, are not told apart here.
     */
    private static String attrValue(JSONObject value) throws JSONException {
        return value.getString(value.keys().next());
    }

    // ---- helpers ----

    private JSONObject magazine() throws JSONException {
        return data.getJSONObject("magazine");
    }

    /** Regular (special=false) or special issues from the data, newest first. */
    private List<JSONObject> issuesOf(boolean special) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray list = data.getJSONArray("issues");
        for (int i = 0; i < list.length(); i++) {
            JSONObject issue = list.getJSONObject(i);
            if (special == "1".equals(issue.optString("special"))) {
                out.add(issue);
            }
        }
        out.sort((a, b) -> b.optString("editionDate").compareTo(a.optString("editionDate")));
        return out;
    }

    /** Issue objects as sent in listings. */
    private JSONArray listing(boolean special, int offset, int limit) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> list = issuesOf(special);
        for (int i = Math.max(offset, 0); i < list.size() && out.length() < limit; i++) {
            JSONObject src = list.get(i);
            JSONObject issue = new JSONObject();
            for (String k : new String[] {"editionId", "editionName", "editionDate", "editionDescription",
                    "editionPrice", "editionPriceIdentifier", "isFree"}) {
                issue.put(k, src.getString(k));
            }
            String cover = src.getString("cover");
            issue.put("editionCover", cover.isEmpty() ? "" : base + "images/" + cover);
            JSONArray formats = new JSONArray(src.getJSONArray("formats").toString());
            for (int j = 0; j < formats.length(); j++) {
                formats.getJSONObject(j).put("path", "").put("bucketname", "");
            }
            out.put(issue.put("formats", formats));
        }
        return out;
    }

    private JSONObject findIssue(String id) throws JSONException {
        JSONArray list = data.getJSONArray("issues");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("editionId").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private boolean subscribed(String userId, JSONObject issue) throws JSONException {
        String date = issue.getString("editionDate");
        for (JSONObject s : subscriptions.getOrDefault(userId, List.of())) {
            if (s.getString("start").compareTo(date) <= 0 && date.compareTo(s.getString("end")) < 0) {
                return true;
            }
        }
        return false;
    }

    /** Google purchases must carry purchase data with an orderId, card payments the gateway's transaction id. */
    private static boolean paid(Map<String, String> p) {
        if (!"google".equals(p.get("via"))) {
            return !p.getOrDefault("purchaseData", "").isEmpty();
        }
        try {
            return !new JSONObject(p.getOrDefault("purchaseData", "")).optString("orderId").isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    private JSONObject findByEmail(String email) {
        for (JSONObject a : accounts.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(a.optString("usr_email"))) {
                return a;
            }
        }
        return null;
    }

    private JSONObject newAccount(String email) throws JSONException {
        String id = String.valueOf(nextUserId++);
        JSONObject a = new JSONObject().put("user_id", id).put("uuid", UUID.randomUUID().toString())
                .put("usr_email", email);
        accounts.put(id, a);
        clips.put(id, new ArrayList<>());
        return a;
    }

    private static JSONObject user(JSONObject account) throws JSONException {
        JSONObject u = new JSONObject(account.toString());
        u.remove("password");
        u.remove("deviceId");
        return u.put("country_code", "IN");
    }

    /** Copy of obj where image fields become image URLs and local links ("/...") become absolute. */
    private JSONObject withLinks(JSONObject obj, String image, String... links) throws JSONException {
        JSONObject out = new JSONObject(obj.toString());
        out.put(image, base + "images/" + obj.getString(image));
        for (String k : links) {
            String v = obj.getString(k);
            out.put(k, v.startsWith("/") ? base + v.substring(1) : v);
        }
        return out;
    }

    private static String encrypt(String plain, String password) throws Exception {
        byte[] enc = new AES256JNCryptor().encryptData(plain.getBytes(StandardCharsets.UTF_8), password.toCharArray());
        return Base64.getEncoder().encodeToString(enc);
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "1");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", "0").put("message", message);
    }

    private static void sendJson(HttpExchange ex, int code, String type, JSONObject json) throws IOException {
        send(ex, code, type, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
