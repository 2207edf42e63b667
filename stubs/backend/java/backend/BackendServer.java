// Stand-in for the app's REST backend, for tests and local runs: a small HTTP server on
// 127.0.0.1 that keeps users, tokens and custom colours in memory and reads its reference data
// from stubs/backend/seed.json (or the path in the system property backend.seed).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the app's calls under /api/ and the push picture under /images/push.png. Replies are
 * {status, message, data}: RC200 on success, RC100 on a refusal, RC300 "Session expired" (HTTP
 * 200) for a token passed to expire(); a missing or unknown token gets HTTP 401.
 */
public class BackendServer {
    static final String OK = "RC200";
    static final String FAIL = "RC100";
    static final String EXPIRED = "RC300";

    private static final Set<String> OPEN = Set.of("get-data", "login", "user-registration", "forgot-password");
    private static final Set<String> GETS = Set.of("get-data", "get-profile", "get-colors", "get-color-codes",
            "create-custom-color", "get-custom-color-list", "edit-custom-color");
    private static final Set<String> POSTS = Set.of("login", "user-registration", "forgot-password",
            "profile-update", "change-password", "fcm-id-update", "save-custom-color",
            "update-custom-color", "delete-custom-color");

    private final int requestedPort;
    private final Path seedPath;
    private final Store store;
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(int port) {
        requestedPort = port;
        seedPath = Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        try {
            store = new Store(new JSONObject(Files.readString(seedPath, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read backend seed " + seedPath.toAbsolutePath(), e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad backend seed " + seedPath.toAbsolutePath(), e);
        }
    }

    public void start() {
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            server = HttpServer.create(new InetSocketAddress(loopback, requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the backend stand-in", e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for Network.SERVICE_URL: "http://127.0.0.1:PORT/api/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    // ---- for tests ----

    /** Logs in as the login endpoint does and returns a fresh token; wrong credentials throw. */
    public String login(String email, String password) {
        synchronized (store) {
            Store.User user = store.user(email);
            if (user == null || !user.password.equals(password)) {
                throw new IllegalArgumentException("Wrong credentials for " + email);
            }
            return store.issueToken(user);
        }
    }

    /** From now on this token gets status RC300 "Session expired" (HTTP 200). */
    public void expire(String token) {
        synchronized (store) {
            store.expired.add(token);
        }
    }

    /**
     * A copy of the user's live state, or null: the profile keys, password, fcm_token (latest or
     * ""), fcm_tokens, device_type and custom_colors (as edit-custom-color gives them, with ids).
     */
    public JSONObject user(String email) {
        synchronized (store) {
            Store.User user = store.user(email);
            if (user == null) {
                return null;
            }
            JSONArray colors = new JSONArray();
            user.colors.forEach(c -> colors.put(c.toJson()));
            String last = user.fcmTokens.isEmpty() ? "" : user.fcmTokens.get(user.fcmTokens.size() - 1);
            JSONObject out = copy(user.profile);
            putAll(out, "password", user.password, "fcm_token", last, "fcm_tokens", new JSONArray(user.fcmTokens),
                    "device_type", user.deviceType, "custom_colors", copy(colors));
            return out;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/images/push.png")) {
                servePicture(exchange);
                return;
            }
            int code;
            JSONObject reply;
            String name = path.startsWith("/api/") ? path.substring(5) : "";
            String method = exchange.getRequestMethod();
            JSONObject params = readBody(exchange);
            if (!GETS.contains(name) && !POSTS.contains(name)) {
                code = 404;
                reply = fail("Not found: " + path);
            } else if (!method.equals(GETS.contains(name) ? "GET" : "POST")) {
                code = 405;
                reply = fail("Method " + method + " not allowed for " + name);
            } else if (params == null) {
                code = 400;
                reply = fail("Request body must be a JSON object");
            } else {
                String token = bearer(exchange.getRequestHeaders().getFirst("Authorization"));
                synchronized (store) {
                    Store.User user = store.tokens.get(token);
                    code = 200;
                    if (OPEN.contains(name)) {
                        reply = dispatch(name, parseQuery(exchange), params, null);
                    } else if (store.expired.contains(token)) {
                        reply = reply(EXPIRED, "Session expired", JSONObject.NULL);
                    } else if (user == null) {
                        code = 401;
                        exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
                        reply = reply("RC401", "Unauthenticated: missing or unknown token", JSONObject.NULL);
                    } else {
                        reply = dispatch(name, parseQuery(exchange), params, user);
                    }
                }
            }
            send(exchange, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    fail("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject dispatch(String name, Map<String, String> q, JSONObject p, Store.User user) {
        switch (name) {
            case "get-data": return ok("Data", store.referenceData());
            case "login": return login(p);
            case "user-registration": return register(p);
            case "forgot-password": return forgotPassword(p);
            case "get-profile": return ok("Profile", user.profile);
            case "profile-update": return updateProfile(user, p);
            case "change-password": return changePassword(user, p);
            case "fcm-id-update": return updateFcm(user, p);
            case "get-colors": return colors(user, q);
            case "get-color-codes": return colorCodes(q);
            case "create-custom-color": return createCustomColor(q);
            case "save-custom-color": return saveCustomColor(user, p, null);
            case "get-custom-color-list": return ok("Custom colours", store.customColorList(user));
            case "edit-custom-color": return editCustomColor(user, q);
            case "update-custom-color": return updateCustomColor(user, p);
            case "delete-custom-color": return deleteCustomColor(user, p);
            default: throw new IllegalStateException(name);
        }
    }

    // ---- accounts ----

    private JSONObject login(JSONObject p) {
        Store.User user = store.user(str(p, "email"));
        if (str(p, "email").isEmpty() || str(p, "password").isEmpty()) {
            return fail("Please enter email and password");
        }
        if (user == null || !user.password.equals(str(p, "password"))) {
            return fail("Invalid email or password");
        }
        return ok("Login successful", session(user));
    }

    private JSONObject register(JSONObject p) {
        String missing = missing(p, "full_name", "full name", "password", "password",
                "conf_password", "confirm password", "company_name", "company name", "phone_no", "phone number",
                "email", "email address", "streat_address", "address", "country", "country", "city", "city",
                "state", "state", "zip", "zip code");
        if (missing != null) {
            return fail(missing);
        } else if (!str(p, "email").contains("@")) {
            return fail("Please enter a valid email address");
        } else if (!str(p, "password").equals(str(p, "conf_password"))) {
            return fail("Password and confirm password do not match");
        } else if (store.user(str(p, "email")) != null) {
            return fail("This email is already registered");
        }
        JSONObject profile = new JSONObject();
        for (String key : Store.PROFILE_KEYS) {
            putAll(profile, key, str(p, key));
        }
        putAll(profile, "currency_id", store.currencies.optJSONObject(0).optString("id"));
        return ok("Registration successful", session(store.addUser(profile, str(p, "password"))));
    }

    private JSONObject session(Store.User user) {
        return obj("token", store.issueToken(user), "username", user.profile.optString("full_name"));
    }

    private JSONObject forgotPassword(JSONObject p) {
        String email = str(p, "email");
        if (email.isEmpty()) {
            return fail("Please enter email address");
        }
        if (store.user(email) == null) {
            return fail("No account found with this email address");
        }
        return ok("A password reset link has been sent to " + email, JSONObject.NULL);
    }

    private JSONObject updateProfile(Store.User user, JSONObject p) {
        String missing = missing(p, "company_name", "company name", "full_name", "full name",
                "phone_no", "phone number", "email", "email address", "currency_id", "currency",
                "streat_address", "address", "city", "city", "state", "state", "zip", "zip code");
        String email = str(p, "email");
        Store.User other = store.user(email);
        if (missing != null) {
            return fail(missing);
        } else if (Store.find(store.currencies, str(p, "currency_id")) == null) {
            return fail("Please select a valid currency");
        } else if (!email.contains("@")) {
            return fail("Please enter a valid email address");
        } else if (other != null && other != user) {
            return fail("This email is already registered");
        }
        store.users.remove(Store.key(user.profile.optString("email")));
        for (String key : Store.PROFILE_KEYS) {
            if (p.has(key)) {
                putAll(user.profile, key, str(p, key));
            }
        }
        store.users.put(Store.key(email), user);
        return ok("Profile updated successfully", user.profile);
    }

    private JSONObject changePassword(Store.User user, JSONObject p) {
        String current = str(p, "current_password");
        String next = str(p, "new_password");
        if (current.isEmpty() || next.isEmpty() || str(p, "new_confirm_password").isEmpty()) {
            return fail("Please enter current, new and confirm password");
        } else if (!current.equals(user.password)) {
            return fail("Current password is incorrect");
        } else if (!next.equals(str(p, "new_confirm_password"))) {
            return fail("New password and confirm password do not match");
        }
        user.password = next;
        return ok("Password changed successfully", JSONObject.NULL);
    }

    private JSONObject updateFcm(Store.User user, JSONObject p) {
        String token = str(p, "fcm_id");
        if (token.isEmpty()) {
            return fail("FCM token is required");
        }
        user.fcmTokens.remove(token);
        user.fcmTokens.add(token);
        user.deviceType = str(p, "device_type");
        return ok("FCM token updated", JSONObject.NULL);
    }

    // ---- colours ----

    /**
     * The colours of one system: the code's system when code_id is known (its colour first), else
     * system_id's, else (-1) the first system's. A page above 1 is empty: one page holds all.
     */
    private JSONObject colors(Store.User user, Map<String, String> q) {
        String codeId = q.getOrDefault("code_id", "-1");
        JSONObject code = Store.find(store.codes, codeId);
        String systemId = code != null ? code.optString("system_id") : q.getOrDefault("system_id", "-1");
        if (code == null && !codeId.equals("-1")) {
            return fail("Colour code not found");
        } else if (systemId.equals("-1")) {
            systemId = store.systems.optJSONObject(0).optString("id");
        } else if (Store.find(store.systems, systemId) == null) {
            return fail("Colour system not found");
        }
        JSONArray list = new JSONArray();
        if (parseInt(q.getOrDefault("page", "-1"), -1) <= 1) {
            JSONObject requested = store.colorOfCode(codeId);
            if (requested != null) {
                list.put(store.colorItem(requested));
            }
            for (JSONObject color : Store.items(store.colors)) {
                JSONObject itsCode = Store.find(store.codes, color.optString("code_id"));
                if (itsCode.optString("system_id").equals(systemId) && color != requested) {
                    list.put(store.colorItem(color));
                }
            }
        }
        JSONObject currency = store.currencyOf(user);
        return ok("Colours", obj("currency_symbol", currency.optString("symbol"),
                "currency_rate", currency.optString("rate"), "data", list));
    }

    private JSONObject colorCodes(Map<String, String> q) {
        String systemId = q.getOrDefault("system_id", "");
        if (Store.find(store.systems, systemId) == null) {
            return reply(FAIL, "Colour system not found", new JSONArray());
        }
        JSONArray list = new JSONArray();
        for (JSONObject code : Store.items(store.codes)) {
            if (code.optString("system_id").equals(systemId)) {
                list.put(obj("id", code.optString("id"), "code", code.optString("code"),
                        "haxcode", code.optString("haxcode")));
            }
        }
        return ok("Colour codes", list);
    }

    /** The base pigments of the code's colour, or (code_id -1) of the system's first colour. */
    private JSONObject createCustomColor(Map<String, String> q) {
        String codeId = q.getOrDefault("code_id", "-1");
        JSONObject color = codeId.equals("-1")
                ? store.firstColorOfSystem(q.getOrDefault("system_id", "-1")) : store.colorOfCode(codeId);
        if (color == null) {
            return fail("Colour code not found");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject part : Store.items(color.optJSONArray("formula"))) {
            JSONObject row = copy(Store.find(store.pigments, part.optString("pigment_id")));
            rows.put(putAll(row, "percent", part.optString("percent")));
        }
        JSONObject code = Store.find(store.codes, color.optString("code_id"));
        return ok("Base pigments", obj("color_name", color.optString("name"),
                "color_code_name", code.optString("code"), "data", rows));
    }

    /** Saves a new colour, or overwrites target (keeping its id, system, code and date). */
    private JSONObject saveCustomColor(Store.User user, JSONObject p, Store.CustomColor target) {
        String name = str(p, "name");
        int batch = parseInt(str(p, "batch_amount"), 0);
        JSONObject weight = Store.find(store.weights, str(p, "batch_weight"));
        if (name.isEmpty()) {
            return fail("Please enter name");
        } else if (batch <= 0) {
            return fail("Batch amount must be a whole number above 0");
        } else if (weight == null) {
            return fail("Please select a valid weight");
        }
        // Parallel arrays, as CreateCustomColorActivity and EditCustomColorActivity send them.
        String[] keys = {"pigment_id", "pigments", "color_haxcode", "cost", "buy_link", "ratio"};
        JSONArray[] arrays = new JSONArray[keys.length];
        for (int k = 0; k < keys.length; k++) {
            arrays[k] = p.optJSONArray(keys[k]);
            if (arrays[k] == null || arrays[k].length() != arrays[0].length()) {
                return fail("Pigment arrays must all be present with the same length");
            }
        }
        if (arrays[0].length() == 0) {
            return fail("Please enter at least one pigment");
        }
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < arrays[0].length(); i++) {
            String cost = arrays[3].optString(i).trim();
            String ratio = arrays[5].optString(i).trim();
            if (!isNumber(cost) || !isNumber(ratio)) {
                return fail("Cost and ratio must be numbers (row " + (i + 1) + ")");
            }
            items.add(obj("pigment_id", arrays[0].optString(i), "pigment_name", arrays[1].optString(i),
                    "color_code", arrays[2].optString(i), "cost", cost, "buy_link", arrays[4].optString(i),
                    "ink_ratio", ratio));
        }
        Store.CustomColor color = target;
        if (color == null) {
            color = new Store.CustomColor(store.nextColorId++, str(p, "system_id"), str(p, "code_id"));
            user.colors.add(color);
        }
        color.name = name;
        color.batchAmount = batch;
        color.weightId = weight.optString("id");
        color.items = items;
        return ok(target == null ? "Custom colour saved" : "Custom colour updated",
                obj("id", String.valueOf(color.id)));
    }

    private JSONObject editCustomColor(Store.User user, Map<String, String> q) {
        Store.CustomColor color = user.color(q.getOrDefault("id", ""));
        if (color == null) {
            return fail("Custom colour not found");
        }
        JSONObject currency = store.currencyOf(user);
        return ok("Custom colour", putAll(color.toJson(), "currency_rate", currency.optString("rate"),
                "currency_symbol", currency.optString("symbol"),
                "weight_cr", Store.find(store.weights, color.weightId).optString("multiply")));
    }

    private JSONObject updateCustomColor(Store.User user, JSONObject p) {
        Store.CustomColor color = user.color(str(p, "id"));
        return color == null ? fail("Custom colour not found") : saveCustomColor(user, p, color);
    }

    private JSONObject deleteCustomColor(Store.User user, JSONObject p) {
        Store.CustomColor color = user.color(str(p, "custom_color_id"));
        if (color == null) {
            return fail("Custom colour not found");
        }
        user.colors.remove(color);
        return ok("Custom colour deleted", JSONObject.NULL);
    }

    // ---- helpers ----

    static JSONObject reply(String status, String message, Object data) {
        return obj("status", status, "message", message, "data", data);
    }

    static JSONObject ok(String message, Object data) {
        return reply(OK, message, data);
    }

    static JSONObject fail(String message) {
        return reply(FAIL, message, JSONObject.NULL);
    }

    /** A JSON object from key, value pairs. */
    static JSONObject obj(Object... keyValues) {
        return putAll(new JSONObject(), keyValues);
    }

    static JSONObject putAll(JSONObject target, Object... keyValues) {
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                target.put((String) keyValues[i], keyValues[i + 1]);
            }
            return target;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A deep copy, so callers cannot change stored state. */
    static <T> T copy(T json) {
        try {
            Object copy = json instanceof JSONArray ? new JSONArray(json.toString()) : new JSONObject(json.toString());
            @SuppressWarnings("unchecked") T result = (T) copy;
            return result;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "Please enter <label>" for the first empty key of the key, label pairs, or null. */
    private static String missing(JSONObject p, String... keyLabels) {
        for (int i = 0; i < keyLabels.length; i += 2) {
            if (str(p, keyLabels[i]).isEmpty()) {
                return "Please enter " + keyLabels[i + 1];
            }
        }
        return null;
    }

    private static String str(JSONObject p, String key) {
        return p.isNull(key) ? "" : p.optString(key).trim();
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean isNumber(String text) {
        try {
            return Double.isFinite(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String bearer(String header) {
        String value = header == null ? "" : header.trim();
        return value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : value;
    }

    private static Map<String, String> parseQuery(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8).trim());
        }
        return query;
    }

    /** The body as a JSON object ({} when empty), or null when it is not one. */
    private static JSONObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** push.png beside the seed file (stubs/backend/push.png by default). */
    private void servePicture(HttpExchange exchange) throws IOException {
        Path picture = seedPath.toAbsolutePath().getParent().resolve("push.png");
        if (!exchange.getRequestMethod().equals("GET") || !Files.isRegularFile(picture)) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(picture));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
