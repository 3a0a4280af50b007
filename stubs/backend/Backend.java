// Stand-in for the FrogCam cloud backend (the "videocloud" REST API, its OAuth token endpoint and the signed
// certificate list), which no registry serves. A small HTTP server on 127.0.0.1 that keeps users, tokens, devices,
// streams, events, clips, mobile endpoints and settings in memory and answers the app's Retrofit interfaces from them.
// Start: new Backend(0).start(); getPort(); stop(), or its main (see README, "Stand-ins").
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    /** The client credentials the app sends (com.evvoto.app.SecretsProviderImpl), as HTTP Basic auth. */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID", CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    static final int NONE = 0, BASIC = 1, CLIENT = 2, USER = 3;
    static final long TOKEN_SECONDS = 3600;
    static final Gson GSON = new Gson();

    final int rtmpPort;
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    final Certificates certificates;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>(), mfaTokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<String> resetMails = new ArrayList<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>(), streams = new HashMap<>(),
            artifacts = new LinkedHashMap<>(), endpoints = new LinkedHashMap<>(), signIns = new HashMap<>();
    final List<JsonObject> events = new ArrayList<>();
    /** The newest app version and the oldest one still allowed, which the app version check compares with. */
    String latestVersion = "2.19.0", minimumVersion = "2.19.0";
    /** The media server's finished recordings (streamId, path, startTime, endTime), by file name. */
    final Map<String, JsonObject> recordings = new HashMap<>();
    /** Owner (user uuid) of every device, stream, artifact, event, endpoint and sign-in, by its uuid. */
    final Map<String, String> owners = new HashMap<>();

    public Backend(int port) { this(port, 1935); }

    /** @param rtmpPort port of the RTMP server that the stream URLs point at */
    public Backend(int port, int rtmpPort) {
        this.requestedPort = port;
        this.rtmpPort = rtmpPort;
        try {
            certificates = new Certificates();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        on("POST", "videocloud/oauth/token", BASIC, this::token);
        on("GET", "camhost\\.(dev|stg|live)\\.certs\\.json", NONE, c -> c.bytes(certificates.json, "application/json"));
        on("GET", "camhost\\.(dev|stg|live)\\.certs\\.json\\.sig", NONE, c -> c.bytes(certificates.signature, "text/plain"));
        Accounts.register(this);
        Cameras.register(this);
    }

    public synchronized Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The URL to use as the app's API base URL (with a trailing slash). */
    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    /** The key that signs the certificate list (the app's SignatureVerifier must hold it to accept the list). */
    public PublicKey publicKey() { return certificates.keys.getPublic(); }

    // region seed and inspection methods for tests

    /** Registers a user as the sign-up endpoint does; returns its uuid. */
    public synchronized String addUser(String email, String password) {
        return Accounts.createUser(this, Accounts.signUp(email, password, "DE", "en", "Europe/Berlin"), null).uuid;
    }

    /** Marks the current legal documents accepted by this user, as the accept endpoint does. */
    public synchronized void acceptLegalDocuments(String email) {
        for (String type : Accounts.DOCUMENTS) findUser(email).acceptedDocuments.put(type, Accounts.DOCUMENT_VERSION);
    }

    /** Turns SMS MFA on for this user with this number, as a verified activation does. */
    public synchronized void enableMfa(String email, String phoneNumber) {
        user(email).mfaType = "SMS";
        user(email).mfaPhone = phoneNumber;
    }

    /** The sign-up origin (campaign, newCustomer, partner, platform) that this user's account was created with. */
    public synchronized JsonElement origin(String email) { return user(email).origin; }

    /** The newest app version and the oldest one still allowed, which the app version check answers from. */
    public synchronized void setAppVersions(String latest, String minimum) {
        latestVersion = latest;
        minimumVersion = minimum;
    }

    /** The last code sent by SMS to this number, or null. */
    public synchronized String smsCode(String phoneNumber) { return smsCodes.get(phoneNumber); }

    /** The addresses that password reset mails were sent to, oldest first. */
    public synchronized List<String> passwordResetMails() { return new ArrayList<>(resetMails); }

    /** The mobile endpoints this user registered (name, deviceToken, paused: device uuid to the end of its pause, ms). */
    public synchronized List<JsonObject> mobileEndpoints(String email) {
        String uuid = user(email).uuid;
        List<JsonObject> list = new ArrayList<>();
        endpoints.forEach((id, endpoint) -> { if (uuid.equals(owners.get(id))) list.add(endpoint); });
        return list;
    }

    /** The camera that a sign-in was started for joins the cloud; returns the new device's uuid. */
    public synchronized String connectCamera(String wifiToken) { return Cameras.connect(this, wifiToken); }

    /** The RTMP server reports that a stream started or stopped publishing. */
    public synchronized void setPublishing(String streamUuid, boolean publishing) {
        JsonObject stream = streams.get(streamUuid);
        stream.addProperty("publishState", publishing ? "Publishing" : "Idle");
        stream.addProperty(publishing ? "publishStart" : "modifiedAt", System.currentTimeMillis());
    }

    /** A camera of this user, as the create-device endpoint makes it; returns its uuid. */
    public synchronized String addDevice(String email, String name) {
        return Cameras.create(this, user(email).uuid, obj("displayName", name, "deviceModel", "Dlink2132L")).get("uuid").getAsString();
    }

    /** An event of this camera with its clip, as the camera posts it; returns the event's uuid. */
    public synchronized String addEvent(String deviceUuid, String type, long startTime) {
        return Cameras.addEvent(this, devices.get(deviceUuid), obj("eventType", type, "startTime", startTime, "endTime", startTime + 10_000)).get("uuid").getAsString();
    }

    public synchronized String addSubscription(String email, String name) {
        JsonObject subscription = obj("uuid", newId(), "name", name);
        user(email).subscriptions.add(subscription);
        return subscription.get("uuid").getAsString();
    }

    // endregion

    static final class User {
        String uuid, email, password, name, countryCode, language, timezone, mfaType = "NONE", mfaPhone, pendingPhone, socialId;
        boolean newsletter, suspended;
        JsonElement origin;
        final Map<String, String> acceptedDocuments = new HashMap<>();
        final List<String> actions = new ArrayList<>();
        final JsonArray orders = new JsonArray(), subscriptions = new JsonArray();
    }

    static final class Token {
        final String user;
        final long expires;

        Token(String user, long expires) { this.user = user; this.expires = expires; }
    }

    /** An error as the app reads it (RetrofitCloudFailure: key, message, fieldErrors, mfa_token). */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, String key, String message) {
            super(key);
            this.status = status;
            body = obj("key", key, "message", message);
        }

        Fail field(String field, String message) {
            if (!body.has("fieldErrors")) body.add("fieldErrors", new JsonArray());
            body.getAsJsonArray("fieldErrors").add(obj("field", field, "message", message));
            return this;
        }
    }

    interface Handler { Object handle(Call call) throws Exception; }

    private static final class Route {
        final String method;
        final Pattern path;
        final int auth;
        final Handler handler;

        Route(String method, Pattern path, int auth, Handler handler) {
            this.method = method; this.path = path; this.auth = auth; this.handler = handler;
        }
    }

    /** Adds an endpoint; "{}" in the path stands for one path segment, read with Call.path(n). */
    void on(String method, String path, int auth, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replace("{}", "([^/]+)")), auth, handler));
    }

    /** One request: path segments, query and form parameters, the JSON body and the user of the token. */
    final class Call {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, String> params = new HashMap<>();
        JsonElement body;
        User user;
        String type = "application/json; charset=utf-8";
        Object result;

        Call(HttpExchange exchange, Matcher path) throws IOException {
            this.exchange = exchange;
            this.path = path;
            parse(exchange.getRequestURI().getRawQuery());
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) parse(raw);
            else if (!raw.isBlank()) body = JsonParser.parseString(raw);
        }

        private void parse(String query) {
            if (query == null) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        String path(int group) { return path.group(group); }

        String param(String name) { return params.get(name); }

        String required(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) throw new Fail(400, "validation.MissingParameter", name + " is missing");
            return value;
        }

        JsonObject json() {
            if (body == null || !body.isJsonObject()) throw new Fail(400, "validation.InvalidBody", "A JSON object is expected");
            return body.getAsJsonObject();
        }

        Object bytes(byte[] bytes, String contentType) {
            type = contentType;
            return bytes;
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                Call call = dispatch(exchange);
                result = call.result;
                type = call.type;
            }
        } catch (Fail fail) {
            status = fail.status;
            result = fail.body;
        } catch (Exception e) {
            // what a request lacks or gets wrong (a missing field, a bad number, malformed JSON) is a bad request
            status = e instanceof IllegalStateException || e instanceof IllegalArgumentException || e instanceof NullPointerException
                    || e instanceof UnsupportedOperationException || e instanceof com.google.gson.JsonParseException ? 400 : 500;
            result = obj("key", status == 400 ? "validation.InvalidRequest" : "InternalError", "message", String.valueOf(e));
        }
        byte[] bytes = result == null ? null
                : result instanceof byte[] ? (byte[]) result : GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        if (bytes == null) {
            exchange.sendResponseHeaders(status == 200 ? 204 : status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Call dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        boolean known = false;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!matcher.matches()) continue;
            known = true;
            if (!route.method.equals(exchange.getRequestMethod())) continue;
            Call call = new Call(exchange, matcher);
            authorize(call, route.auth);
            call.result = route.handler.handle(call);
            return call;
        }
        throw known ? new Fail(405, "MethodNotAllowed", path) : new Fail(404, "NotFound", path);
    }

    /** Token endpoint: the client's Basic credentials; every other endpoint: a Bearer client or user token. */
    private void authorize(Call call, int level) {
        String header = call.exchange.getRequestHeaders().getFirst("Authorization");
        if (level == BASIC) {
            String basic = "Basic " + Base64.getEncoder().encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
            boolean inForm = CLIENT_ID.equals(call.param("client_id")) && CLIENT_SECRET.equals(call.param("client_secret"));
            if (!basic.equals(header) && !inForm) throw new Fail(401, "invalid_client", "Unknown client credentials");
        } else if (level != NONE) {
            Token token = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
            if (token == null || token.expires < System.currentTimeMillis()) throw new Fail(401, "invalid_token", "Missing, unknown or expired token");
            call.user = token.user == null ? null : users.get(token.user);
            if (level == USER && call.user == null) throw new Fail(403, "access_denied", "This needs a user token");
        }
    }

    private Object token(Call call) {
        String grant = call.required("grant_type");
        switch (grant) {
            case "client_credentials":
                return issue(null);
            case "password": {
                User user = findUser(call.required("username"));
                if (user == null || user.suspended) throw new Fail(400, "user.InvalidUserNameOrEmail", "No such user");
                if (!call.required("password").equals(user.password)) throw new Fail(400, "user.InvalidPassword", "Wrong password");
                if (!"SMS".equals(user.mfaType)) return issue(user.uuid);
                String mfaToken = newId();
                mfaTokens.put(mfaToken, user.uuid);
                sendSms(user.mfaPhone);
                Fail fail = new Fail(401, "mfa_required", "A code was sent to the phone number of the account");
                fail.body.addProperty("mfa_token", mfaToken);
                fail.body.addProperty("mfa_phone_number", user.mfaPhone);
                throw fail;
            }
            case "refresh_token": {
                String user = refreshTokens.remove(call.required("refresh_token"));
                if (user == null || users.get(user).suspended) throw new Fail(400, "invalid_grant", "Unknown refresh token");
                return issue(user);
            }
            case "mfa": {
                User user = users.get(mfaTokens.get(call.required("mfa_token")));
                if (user == null) throw new Fail(400, "invalid_grant", "Unknown MFA token");
                if (!call.required("mfa_code").equals(smsCodes.get(user.mfaPhone))) throw new Fail(400, "invalid_grant", "Wrong code");
                mfaTokens.remove(call.param("mfa_token"));
                smsCodes.remove(user.mfaPhone);
                return issue(user.uuid);
            }
            default:
                throw new Fail(400, "unsupported_grant_type", grant);
        }
    }

    /** A new access token (and, for a user, a refresh token) as OAuthTokenResponse / ClientTokenResponse read it. */
    JsonObject issue(String user) {
        String access = newId();
        tokens.put(access, new Token(user, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        JsonObject response = obj("access_token", access, "expires_in", TOKEN_SECONDS);
        if (user != null) {
            String refresh = newId();
            refreshTokens.put(refresh, user);
            response.addProperty("refresh_token", refresh);
        }
        return response;
    }

    void sendSms(String phoneNumber) {
        smsCodes.put(phoneNumber, String.format("%06d", random.nextInt(1_000_000)));
    }

    String newId() { return UUID.randomUUID().toString(); }

    User findUser(String email) {
        for (User user : users.values()) if (user.email.equalsIgnoreCase(email)) return user;
        return null;
    }

    private User user(String email) {
        User user = findUser(email);
        if (user == null) throw new IllegalArgumentException("No user " + email);
        return user;
    }

    /** A JSON object from name, value pairs (values go through Gson; null values are left out on output). */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return object;
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        List<Integer> ports = new ArrayList<>();
        for (String arg : args) if (!arg.startsWith("--")) ports.add(Integer.parseInt(arg));
        Backend backend = new Backend(ports.isEmpty() ? 8080 : ports.get(0), ports.size() > 1 ? ports.get(1) : 1935).start();
        if (List.of(args).contains("--demo")) backend.addUser("demo@frogcam.example", "Demo1234");
        System.out.println("FrogCam backend stand-in on " + backend.baseUrl() + " (RTMP URLs on port " + backend.rtmpPort
                + "); certificate list key: " + Base64.getEncoder().encodeToString(backend.publicKey().getEncoded()));
    }
}
