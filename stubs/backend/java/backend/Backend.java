package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's remote servers (content/CMS, account, payment and stream ticket), for
 * running and testing the app here. All of its answers are computed from the request and from the
 * data files under {@code /backend/} on the classpath (stubs/backend/data): service.json (country
 * check, packages, promo codes), localization.json (texts and keys per country), categories.json,
 * movies.json and accounts.json.
 *
 * <p>The app's JVM is started with {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N}, so every
 * http:// request of the app reaches this server as a proxy request with an absolute URI. Requests
 * are dispatched on the path alone, with the parameters of the query and of a form body (POST), so
 * direct requests (http://127.0.0.1:N/plugin/login?...) work too. App-level answers, refusals
 * included, are 200 with JSON; unknown paths are 404.
 *
 * <p>Use: {@code Backend backend = Backend.start(port)}; a second start on the same port returns
 * the running instance (the registry is per class loader, so one Robolectric sandbox cannot see
 * another's). The test hooks are instance methods: {@link #acceptPayments(boolean)} (payments are
 * refused until a test accepts them), {@link #grantAccess(String)}, {@link #answer(String, int, String)}
 * (a set reply in place of the real one), {@link #requests()} and {@link #reset()}.
 * {@link #stop()} frees the port.
 */
public final class Backend {

    private static final JSONObject SERVICE = data("service.json");
    /** Country code to texts. */
    private static final JSONObject TEXTS = data("localization.json").optJSONObject("countries");
    /** Country code to categories. */
    private static final JSONObject CATEGORIES = data("categories.json").optJSONObject("countries");
    private static final List<JSONObject> MOVIES = objects(data("movies.json").optJSONArray("movies"));
    /** Public key to private key, from the texts of every country. */
    private static final Map<String, String> KEYS = new HashMap<>();
    /** The free-trial codes of every country and the promo codes. */
    private static final Set<String> VOUCHERS = new HashSet<>();
    private static final Set<String> TARIFFS = new HashSet<>();
    private static final Set<String> PUBLISHERS = new HashSet<>();
    private static final Map<Integer, Backend> RUNNING = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        for (JSONObject texts : objects(TEXTS)) {
            KEYS.put(texts.optString("public_key"), texts.optString("private_key"));
            VOUCHERS.add(texts.optString("free_trail2"));
        }
        JSONArray promoCodes = SERVICE.optJSONArray("promo_codes");
        for (int i = 0; i < promoCodes.length(); i++) {
            VOUCHERS.add(promoCodes.optString(i));
        }
        for (JSONObject pack : objects(SERVICE.optJSONObject("packages"))) {
            PUBLISHERS.add(pack.optString("publisher_id"));
            for (JSONObject tariff : objects(pack.optJSONArray("tariffs"))) {
                TARIFFS.add(tariff.optString("id"));
            }
        }
    }

    private final int port;
    private final HttpServer server;
    private final ExecutorService executor;
    /** Accounts by lower-case e-mail. */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Session id to lower-case e-mail. */
    private final Map<String, String> sessions = new HashMap<>();
    private boolean paymentsAccepted;
    private int nextId;
    /** The URIs of the requests since the last reset, in order. */
    private final List<String> requests = new ArrayList<>();
    /** Path prefix to the status and body that a test set in place of the real answer. */
    private final Map<String, Object[]> answers = new HashMap<>();

    /** An account: its user_info fields (from accounts.json or made at sign-up), password and access. */
    private static final class Account {
        final JSONObject info = new JSONObject();
        final String email;
        final String password;
        boolean access;

        Account(JSONObject record) throws JSONException {
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("password") && !key.equals("access")) {
                    info.put(key, record.get(key));
                }
            }
            email = record.getString("email");
            password = record.getString("password");
            access = record.optBoolean("access");
        }
    }

    private Backend(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend-" + port);
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        reset();
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running there. */
    public static Backend start(int port) {
        synchronized (RUNNING) {
            Backend running = RUNNING.get(port);
            if (running != null) {
                return running;
            }
            try {
                Backend backend = new Backend(port);
                backend.server.start();
                RUNNING.put(port, backend);
                return backend;
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot start the backend on port " + port, e);
            }
        }
    }

    public void stop() {
        synchronized (RUNNING) {
            server.stop(0);
            executor.shutdownNow();
            RUNNING.remove(port, this);
        }
    }

    /** Test hook: card payments and voucher redemptions go through only after acceptPayments(true). */
    public synchronized void acceptPayments(boolean accept) {
        paymentsAccepted = accept;
    }

    /** Test hook: gives the account of that e-mail access. Returns false when there is no such account. */
    public synchronized boolean grantAccess(String email) {
        Account account = accounts.get(key(email));
        if (account != null) {
            account.access = true;
        }
        return account != null;
    }

    /** Test hook: requests whose path starts with this one get the given status and body instead, until reset. */
    public synchronized void answer(String path, int status, String body) {
        answers.put(path, new Object[] {status, body});
    }

    /** Test hook: the URIs of the requests since the last reset. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Test hook: accounts back to accounts.json, no sessions, payments refused, no answers set, no requests seen. */
    public synchronized void reset() {
        accounts.clear();
        sessions.clear();
        answers.clear();
        requests.clear();
        paymentsAccepted = false;
        nextId = 1000;
        try {
            for (JSONObject record : objects(data("accounts.json").optJSONArray("accounts"))) {
                accounts.put(key(record.getString("email")), new Account(record));
                nextId = Math.max(nextId, record.getInt("id") + 1);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad data file /backend/accounts.json", e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            URI uri = exchange.getRequestURI();
            // A form body (POST) adds its parameters to those of the query.
            Map<String, String> q = query(uri.getRawQuery());
            q.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JSONObject reply;
            Object[] answer = null;
            synchronized (this) {
                requests.add(uri.toString());
                for (Map.Entry<String, Object[]> set : answers.entrySet()) {
                    if (uri.getPath().startsWith(set.getKey())) answer = set.getValue();
                }
                reply = answer != null ? null : route(exchange, uri.getPath(), q);
            }
            status = answer != null ? (Integer) answer[0] : reply == null ? 404 : 200;
            body = answer != null ? (String) answer[1]
                    : reply == null ? "{\"status\":\"error\",\"message\":\"Not found\"}" : reply.toString();
        } catch (Exception e) {
            status = 500;
            body = "{\"status\":\"error\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        } finally {
            exchange.close();
        }
    }

    private JSONObject route(HttpExchange exchange, String path, Map<String, String> q) throws JSONException {
        String cms = "/api/v0.1/";
        if (path.startsWith(cms + "getLocalization/")) {
            return localization(segment(path, cms + "getLocalization/"));
        }
        if (path.startsWith(cms + "getAllCategories/")) {
            return categories(segment(path, cms + "getAllCategories/"));
        }
        switch (path) {
            case "/json":
                return copy(SERVICE.getJSONObject("geo"))
                        .put("ClientIP", exchange.getRemoteAddress().getAddress().getHostAddress());
            case "/plugin/get_package_details":
                return packageDetails(q);
            case "/plugin/get_package_videos":
                return packageVideos(q);
            case "/plugin/register":
                return register(q);
            case "/plugin/login":
                return login(q);
            case "/plugin/logout":
                return sessions.remove(q.getOrDefault("session_id", "")) == null
                        ? failure("Invalid session") : success(new JSONObject());
            case "/plugin/get_user_info":
                return userInfo(q);
            case "/plugin/save_card":
                return saveCard(q);
            case "/write/redeem_total_voucher":
                return redeemVoucher(q);
            case "/android/android_service_V2/services.aspx":
                return "GetMovieTicket".equals(q.get("method")) ? movieTicket(q) : null;
            default:
                return null;
        }
    }

    // ---- CMS ----

    private static JSONObject localization(String country) throws JSONException {
        JSONObject texts = TEXTS.optJSONObject(country);
        return texts == null ? error("Unknown country: " + country)
                : new JSONObject().put("status", "success").put("result", texts);
    }

    private static JSONObject categories(String country) throws JSONException {
        JSONArray categories = CATEGORIES.optJSONArray(country);
        if (categories == null) {
            return error("Unknown country: " + country);
        }
        JSONArray result = new JSONArray();
        for (JSONObject category : objects(categories)) {
            result.put(copy(category).put("country", country));
        }
        return new JSONObject().put("status", "success").put("result", result);
    }

    // ---- Packages and videos ----

    private static JSONObject packageDetails(Map<String, String> q) throws JSONException {
        String id = q.getOrDefault("package_id", "");
        JSONObject pack = SERVICE.getJSONObject("packages").optJSONObject(id);
        if (pack == null) {
            return failure("Unknown package: " + id);
        }
        return success(copy(pack).put("package_id", id));
    }

    private static JSONObject packageVideos(Map<String, String> q) throws JSONException {
        String packageId = q.getOrDefault("package_id", "");
        JSONObject pack = SERVICE.getJSONObject("packages").optJSONObject(packageId);
        if (pack == null) {
            return failure("Unknown package: " + packageId);
        }
        if (!pack.getString("publisher_id").equals(q.get("publisher_id"))) {
            return failure("Unknown publisher: " + q.getOrDefault("publisher_id", ""));
        }
        String genre = q.getOrDefault("custom_filter_by_genre", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject movie : MOVIES) {
            if (genre.isEmpty() || genre.equalsIgnoreCase(movie.optString("genre"))) {
                found.add(movie);
            }
        }
        found.sort(Comparator.comparingInt(movie -> movie.optInt("order_priority")));
        int perPage = Math.max(1, number(q.get("records_per_page"), 50));
        int page = Math.max(1, number(q.get("page"), 1));
        JSONArray videos = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            videos.put(video(found.get(i)));
        }
        return success(new JSONObject().put("videos", videos).put("total_records", found.size())
                .put("page", page).put("records_per_page", perPage));
    }

    /**
     * A movie record as the app reads it: id, title, description and source_url at the top, the
     * other fields of the record in custom_attributes, where they may override the default URLs.
     */
    private static JSONObject video(JSONObject movie) throws JSONException {
        String id = movie.getString("id");
        JSONObject custom = new JSONObject()
                .put("title_en", movie.getString("title"))
                .put("genres_en", movie.getString("genre"))
                .put("promoImage", "http://img.example/movies/" + id + "/promo.jpg")
                .put("thumbnail", "http://img.example/movies/" + id + "/thumb.jpg")
                .put("largeImage", "http://img.example/movies/" + id + "/cover.jpg")
                .put("nexus_bg", "http://img.example/movies/" + id + "/background.jpg")
                .put("4k_master_bg", "http://video.example/movies/" + id + "/background.mp4")
                .put("lg_source_url", "http://media.example/movies/" + id + "/master.m3u8");
        for (Iterator<String> keys = movie.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!Set.of("id", "title", "description", "genre").contains(key)) {
                custom.put(key, movie.get(key));
            }
        }
        return new JSONObject().put("id", id).put("title", movie.getString("title"))
                .put("description", movie.optString("description"))
                .put("source_url", "http://media.example/movies/" + id + "/source.mp4")
                .put("custom_attributes", custom);
    }

    private static JSONObject movie(String id) {
        return MOVIES.stream().filter(movie -> movie.optString("id").equals(id)).findFirst().orElse(null);
    }

    // ---- Accounts ----

    private JSONObject register(Map<String, String> q) throws JSONException {
        String email = q.getOrDefault("email", "").trim();
        String password = q.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            return failure("E-mail and password are required");
        }
        if (!email.contains("@")) {
            return failure("Invalid e-mail address");
        }
        if (!password.equals(q.get("repeat_password"))) {
            return failure("Passwords do not match");
        }
        if (!PUBLISHERS.contains(q.getOrDefault("publisher_id", ""))) {
            return failure("Unknown publisher: " + q.getOrDefault("publisher_id", ""));
        }
        if (accounts.containsKey(key(email))) {
            return failure("This e-mail is already registered");
        }
        return signedIn(createAccount(email, password));
    }

    private JSONObject login(Map<String, String> q) throws JSONException {
        Account account = accounts.get(key(q.getOrDefault("username", "")));
        if (account == null || !account.password.equals(q.get("password"))) {
            return failure("Wrong e-mail or password");
        }
        return signedIn(account);
    }

    private JSONObject userInfo(Map<String, String> q) throws JSONException {
        String session = q.getOrDefault("session_id", "");
        Account account = account(session);
        if (account == null) {
            return failure("Invalid session");
        }
        String videoId = q.getOrDefault("video_id", "");
        boolean paid = account.access && (videoId.isEmpty() || movie(videoId) != null);
        return success(new JSONObject().put("user_info", userInfo(account, session)).put("is_paid", paid));
    }

    private JSONObject signedIn(Account account) throws JSONException {
        String session = token(16);
        sessions.put(session, key(account.email));
        return success(new JSONObject().put("user_info", userInfo(account, session)));
    }

    private static JSONObject userInfo(Account account, String session) throws JSONException {
        return copy(account.info).put("session_id", session);
    }

    private Account createAccount(String email, String password) throws JSONException {
        JSONObject geo = SERVICE.getJSONObject("geo");
        Account account = new Account(new JSONObject().put("id", nextId++).put("email", email)
                .put("username", email).put("password", password).put("guest", 0).put("active", 1)
                .put("country_code", geo.getString("countryCode")).put("Country", geo.getString("Country")));
        accounts.put(key(email), account);
        return account;
    }

    private Account account(String session) {
        String email = sessions.get(session);
        return email == null ? null : accounts.get(email);
    }

    // ---- Payment ----

    private JSONObject saveCard(Map<String, String> q) throws JSONException {
        Account account = account(q.getOrDefault("session_id", ""));
        if (account == null) {
            return failure("Invalid session");
        }
        for (String name : List.of("name", "number", "cvv2", "exp_month", "exp_year")) {
            if (q.getOrDefault(name, "").isBlank()) {
                return failure("Missing card details: " + name);
            }
        }
        if (!paymentsAccepted) {
            return failure("Payment refused");
        }
        account.access = true;
        String number = q.get("number").replaceAll("\\D", "");
        String last = number.substring(Math.max(0, number.length() - 4));
        JSONObject card = new JSONObject().put("name", q.get("name"))
                .put("number", "*".repeat(number.length() - last.length()) + last)
                .put("exp_month", q.get("exp_month")).put("exp_year", q.get("exp_year"));
        return success(new JSONObject().put("saved_cards", new JSONArray().put(card)));
    }

    private JSONObject redeemVoucher(Map<String, String> q) throws JSONException {
        String privateKey = KEYS.get(q.getOrDefault("key", ""));
        if (privateKey == null) {
            return failure("Unknown key");
        }
        String data = q.getOrDefault("data", "");
        byte[] expected = hmacSha1(privateKey, data).getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(expected, q.getOrDefault("sig", "").getBytes(StandardCharsets.UTF_8))) {
            return failure("Invalid signature");
        }
        JSONObject request;
        try {
            request = new JSONObject(data);
        } catch (JSONException e) {
            return failure("Invalid data");
        }
        String email = request.optString("email").trim();
        String code = request.optString("voucher_code");
        if (!email.contains("@")) {
            return failure("Invalid e-mail address");
        }
        if (!"package".equals(request.optString("item_type")) || !TARIFFS.contains(request.optString("item_id"))) {
            return failure("Unknown item: " + request.optString("item_id"));
        }
        if (!paymentsAccepted) {
            return failure("Payment refused");
        }
        if (code.isEmpty() || !VOUCHERS.contains(code)) {
            return failure("Invalid voucher code");
        }
        Account account = accounts.get(key(email));
        boolean created = account == null;
        if (created) {
            account = createAccount(email, code);
        }
        account.access = true;
        return success(new JSONObject().put("email", account.email).put("voucher_code", code)
                .put("item_id", request.optString("item_id")).put("item_type", "package")
                .put("access", true).put("new_account", created));
    }

    private static String hmacSha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Stream ticket ----

    private JSONObject movieTicket(Map<String, String> q) throws JSONException {
        Account account = account(q.getOrDefault("session_id", ""));
        String movieId = q.getOrDefault("mov_id", "");
        if (account == null || !account.access || movie(movieId) == null) {
            return new JSONObject().put("data", "");
        }
        return new JSONObject().put("data", "http://stream.example/" + movieId + "/index.m3u8?ticket=" + token(12));
    }

    // ---- Helpers ----

    private static JSONObject success(JSONObject result) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("status", "success").put("result", result));
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("response", error(message));
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("message", message);
    }

    /** The path segment right after the prefix, e.g. the country of /getLocalization/TR//. */
    private static String segment(String path, String prefix) {
        return path.substring(prefix.length()).split("/", -1)[0];
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.putIfAbsent(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String token(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return HexFormat.of().formatHex(random);
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    /** The JSON objects of an array, or the values of an object. */
    private static List<JSONObject> objects(Object container) {
        List<JSONObject> list = new ArrayList<>();
        if (container instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) container).length(); i++) {
                list.add(((JSONArray) container).optJSONObject(i));
            }
        } else {
            for (Iterator<String> keys = ((JSONObject) container).keys(); keys.hasNext(); ) {
                list.add(((JSONObject) container).optJSONObject(keys.next()));
            }
        }
        return list;
    }

    /** A data file: a JSON object whose "about" says what it holds. */
    private static JSONObject data(String name) {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) {
                throw new IllegalStateException("Missing data file /backend/" + name);
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Bad data file /backend/" + name, e);
        }
    }
}
