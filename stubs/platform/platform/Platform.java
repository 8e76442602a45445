// Stand-in for the asset-tracking platform that the app talks to: one server on 127.0.0.1 for its
// REST endpoints (paths are the app's api_* string resources), the pictures the answers name, and
// its SignalR hubs. It answers from the small data set beside it (data.json) and keeps state.
package platform;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * Runs one NanoWSD server on 127.0.0.1. serveHttp answers picture paths with generated PNGs and
 * hub negotiate requests directly. Any other URI goes to the api_* string-resource path that
 * matches it longest, and the Call is handed to the handler registered for that path. Before that,
 * each call is logged in calls, and it gets a 500 answer when its api is in failing. Sign-in
 * issues HS256 tokens kept in tokens, and later calls resolve them to a user through the
 * Authorization header. WebSocket upgrades become Hub connections, and the groups each one joins
 * decide which connections a broadcast reaches.
 */
public class Platform extends NanoWSD {

    /** One REST call as the platform sees it. */
    public static class Call {
        public String method;
        public String api;
        /** What follows the endpoint's path: "/7" for a path parameter, "" otherwise. */
        public String rest;
        public Map<String, String> query = new HashMap<>();
        public String body;
        /** The signed-in user that the Authorization header names, or null. */
        public JSONObject user;

        public JSONObject json() throws JSONException {
            return new JSONObject(body == null || body.isEmpty() ? "{}" : body);
        }
    }

    public interface Handler {
        Response handle(Call call) throws Exception;
    }

    public final JSONObject data;
    /** Every call answered, as "METHOD api rest", in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** The endpoints (api_* names) that fail now: answered 500 once recorded in calls. */
    public final java.util.Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Map<String, String> paths = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    /** Starts the platform on a free port of 127.0.0.1, with the app's endpoint paths. */
    public static Platform start(Context app) throws Exception {
        Platform platform = new Platform(app);
        platform.start(0, true);   // no read timeout: hub clients ping only every 15 s
        return platform;
    }

    private Platform(Context app) throws Exception {
        super("127.0.0.1", 0);
        data = load("data.json");
        Class<?> strings = Class.forName(app.getPackageName() + ".R$string");
        for (Field field : strings.getFields()) {
            if (field.getName().startsWith("api_")) {
                paths.put(app.getString(field.getInt(null)), field.getName());
            }
        }
        handlers.put("api_login", this::login);
        handlers.put("api_token", this::token);
        handlers.put("api_verifytopt", this::verifyOtp);
        handlers.put("api_getloc", this::places);
        handlers.put("api_mapList", this::locationMap);
        Dashboards.register(this);
        Maps.register(this);
        Alerts.register(this);
        Rfid.register(this);
    }

    /** Answers the endpoint that the app's string resource (api_*) names. */
    public void handle(String api, Handler handler) {
        handlers.put(api, handler);
    }

    /** The address of a picture of the data set (a map or an icon). */
    public String pictureUrl(String name) {
        return baseUrl() + "pictures/" + name;
    }

    /** The named row of a data set table: the first whose key holds the value. */
    public JSONObject row(String table, String key, Object value) {
        JSONArray rows = data.optJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.optJSONObject(i).opt(key)).equals(String.valueOf(value))) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    /** A JSON file of the data set, beside this class. */
    static JSONObject load(String name) throws Exception {
        try (InputStream in = Platform.class.getResourceAsStream(name)) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    /**
     * The answer of a list endpoint: the rows under the key, sorted by the request's sortBy
     * (numbers as numbers) and sortOrder, one page of them unless all records are asked, and
     * totalCount.
     */
    static JSONObject page(String key, List<JSONObject> rows, JSONObject body) throws JSONException {
        String sortBy = body.optString("sortBy");
        Comparator<JSONObject> order = (a, b) -> a.opt(sortBy) instanceof Number && b.opt(sortBy) instanceof Number
                ? Double.compare(a.optDouble(sortBy), b.optDouble(sortBy)) : String.valueOf(a.opt(sortBy)).compareTo(String.valueOf(b.opt(sortBy)));
        rows.sort("desc".equalsIgnoreCase(body.optString("sortOrder")) ? order.reversed() : order);
        int from = 0, to = rows.size();
        if (body.has("pageSize") && !body.optBoolean("isAllRecords")) {
            from = Math.min(rows.size(), Math.max(0, body.optInt("pageIndex")) * body.getInt("pageSize"));
            to = Math.min(rows.size(), from + body.getInt("pageSize"));
        }
        return new JSONObject().put(key, new JSONArray(rows.subList(from, to))).put("totalCount", rows.size());
    }

    /** A PNG of the data set's picture: a plain filled image of its size and colour. */
    private Response picture(String name) throws Exception {
        JSONObject picture = row("pictures", "name", name);
        if (picture == null) {
            return text(Response.Status.NOT_FOUND, "no such picture: " + name);
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(picture.getInt("width"),
                picture.getInt("height"), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.decode(picture.getString("color")));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return newFixedLengthResponse(Response.Status.OK, "image/png", new java.io.ByteArrayInputStream(png.toByteArray()), png.size());
    }

    /** The base URL that the app's QR set-up stores: ends with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    // ---- SignalR hubs: <base>notification and <base>track (negotiate, then WebSocket, JSON hub protocol) ----

    private static final char RS = 0x1e;
    private final List<Hub> hubs = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** One client connection to a hub, with the groups it joined. */
    public class Hub extends WebSocket {
        public final String name;
        public final List<String> groups = new java.util.concurrent.CopyOnWriteArrayList<>();
        private boolean handshaken;

        Hub(IHTTPSession handshake, String name) {
            super(handshake);
            this.name = name;
        }

        @Override
        protected void onOpen() {
            hubs.add(this);
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            hubs.remove(this);
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            try {
                for (String text : frame.getTextPayload().split(String.valueOf(RS))) {
                    if (text.isEmpty()) {
                        continue;
                    }
                    JSONObject message = new JSONObject(text);
                    // Any first message completes the handshake with an empty reply. A SignalR
                    // server checks the requested protocol and answers an unsupported one with an
                    // error, which this stub never does.
                    if (!handshaken) {   // {"protocol":"json","version":1}
                        handshaken = true;
                        send("{}" + RS);
                    } else if (message.optInt("type") == 1) {   // an invocation: joining a group
                        JSONArray args = message.optJSONArray("arguments");
                        String target = message.getString("target");
                        groups.add(target + (args == null || args.length() == 0 ? "" : ":" + args.get(0)));
                        if (message.has("invocationId")) {
                            send(new JSONObject().put("type", 3).put("invocationId", message.get("invocationId"))
                                    .put("result", JSONObject.NULL) + String.valueOf(RS));
                        }
                    } else if (message.optInt("type") == 6) {
                        send("{\"type\":6}" + RS);
                    }
                }
            } catch (Exception e) {
                calls.add("hub error " + e);
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            hubs.remove(this);
        }
    }

    /** The hub connections open now. */
    public List<Hub> hubs() {
        return hubs;
    }

    /** Sends an event to every connection of the hub that joined the group (null: to all of the hub). */
    public int broadcast(String hub, String group, String target, Object... arguments) throws Exception {
        JSONArray args = new JSONArray();
        for (Object argument : arguments) {
            args.put(argument);
        }
        String message = new JSONObject().put("type", 1).put("target", target).put("arguments", args) + String.valueOf(RS);
        int sent = 0;
        for (Hub connection : hubs) {
            if (connection.name.equals(hub) && (group == null || connection.groups.contains(group))) {
                connection.send(message);
                sent++;
            }
        }
        return sent;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Hub(handshake, handshake.getUri().substring(1));
    }

    /**
     * The hub name is ignored, and one fresh id serves as both connectionId and connectionToken.
     * For negotiateVersion 1, a SignalR server issues a connectionToken that differs from the
     * connectionId.
     */
    private Response negotiate(String hub) throws JSONException {
        String id = UUID.randomUUID().toString();
        return json(new JSONObject().put("connectionId", id).put("connectionToken", id).put("negotiateVersion", 1)
                .put("availableTransports", new JSONArray().put(new JSONObject().put("transport", "WebSockets")
                        .put("transferFormats", new JSONArray().put("Text").put("Binary")))));
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        try {
            String uri = session.getUri().substring(1);
            if (uri.startsWith("pictures/")) {
                calls.add("GET picture " + uri.substring(9));
                return picture(uri.substring(9));
            }
            if (uri.endsWith("/negotiate")) {
                calls.add("negotiate " + uri);
                return negotiate(uri.substring(0, uri.indexOf('/')));
            }
            String api = null;
            String rest = null;
            for (Map.Entry<String, String> path : paths.entrySet()) {
                String p = path.getKey();
                if ((uri.equals(p) || uri.startsWith(p + "/")) && (api == null || p.length() > rest.length())) {
                    api = path.getValue();
                    rest = p;
                }
            }
            if (api == null || !handlers.containsKey(api)) {
                return text(Response.Status.NOT_FOUND, "no such endpoint: " + uri);
            }
            Call call = new Call();
            call.method = session.getMethod().name();
            call.api = api;
            call.rest = uri.substring(rest.length());
            for (Map.Entry<String, List<String>> q : session.getParameters().entrySet()) {
                call.query.put(q.getKey(), q.getValue().isEmpty() ? "" : q.getValue().get(0));
            }
            String length = session.getHeaders().get("content-length");
            if (length != null) {
                byte[] body = new byte[Integer.parseInt(length)];
                int read = 0;
                while (read < body.length) {
                    read += session.getInputStream().read(body, read, body.length - read);
                }
                call.body = new String(body, StandardCharsets.UTF_8);
            }
            String auth = session.getHeaders().get("authorization");
            if (auth != null && auth.contains(" ")) {
                call.user = tokens.get(auth.substring(auth.indexOf(' ') + 1));
            }
            calls.add(call.method + " " + api + " " + call.rest);
            if (failing.contains(api)) {
                return text(Response.Status.INTERNAL_ERROR, "failing: " + api);
            }
            return handlers.get(api).handle(call);
        } catch (Exception e) {
            return text(Response.Status.INTERNAL_ERROR, String.valueOf(e));
        }
    }

    static Response json(Object body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body.toString());
    }

    static Response text(Response.Status status, String body) {
        return newFixedLengthResponse(status, "text/plain; charset=utf-8", body);
    }

    static Response unauthorized() {
        return text(Response.Status.UNAUTHORIZED, "unauthorized");
    }

    public static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public JSONObject user(String userName) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("userName").equalsIgnoreCase(userName)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- places: the locations (gateways) and their zones, shared by the maps, alerts and RFID ----

    /** {"id":2}: the locations; {"id":5,"locationId":[ids]}: the zones of those locations. */
    private Response places(Call call) throws Exception {
        if (call.user == null) {
            return unauthorized();
        }
        JSONObject body = call.json();
        JSONArray result = new JSONArray();
        if (body.optInt("id") == 5) {
            String wanted = "," + String.valueOf(body.opt("locationId")).replaceAll("[\\[\\]\" ]", "") + ",";
            JSONArray zones = data.getJSONArray("zones");
            for (int i = 0; i < zones.length(); i++) {
                JSONObject zone = zones.getJSONObject(i);
                if (wanted.contains("," + zone.getInt("locationId") + ",")) {
                    result.put(new JSONObject().put("id", zone.getInt("zoneId")).put("name", zone.getString("zoneName")));
                }
            }
        } else {
            JSONArray locations = data.getJSONArray("locations");
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.getJSONObject(i);
                result.put(new JSONObject().put("id", location.getInt("id")).put("name", location.getString("name")));
            }
        }
        return json(new JSONObject().put("result", result));
    }

    /** GET <api_mapList>/<locationId>: the location's map picture. */
    private Response locationMap(Call call) throws Exception {
        JSONObject location = row("locations", "id", call.rest.substring(1));
        if (call.user == null) {
            return unauthorized();
        }
        return location == null ? text(Response.Status.NOT_FOUND, "no such location")
                : json(new JSONObject().put("mapUrl", pictureUrl(location.getString("map"))));
    }

    // ---- sign-in ----

    private Response login(Call call) throws Exception {
        JSONObject body = call.json();
        JSONObject user = user(body.optString("userName"));
        if (user == null) {
            return unauthorized();
        }
        boolean valid = user.getString("password").equals(body.optString("password"));
        if (body.has("clientId")) {   // the older sign-in form, with the client and its OTP setting
            if (!valid) {
                return unauthorized();
            }
            String token = issueToken(user);
            return json(new JSONObject().put("loginStatusCode", 1).put("accessToken", token)
                    .put("loggedInUser", new JSONObject().put("currentUserId", user.getInt("userId"))
                            .put("currentUserName", user.getString("userName")).put("firstName", user.getString("firstName"))
                            .put("isClientConfigure", String.valueOf(body.getInt("clientId") == user.getInt("clientId")))
                            .put("defaultPosY", user.getString("defaultPosY")))
                    .put("defaultConfig", new JSONObject().put("assetCategory", data.getJSONArray("assetCategories"))));
        }
        JSONObject answer = new JSONObject().put("flag", valid);
        if (valid) {
            answer.put("jwt", new JSONObject().put("accessJwt", issueToken(user)))
                    .put("userId", user.getInt("userId"))
                    .put("menu", user.getJSONArray("menu"))
                    .put("license", refusedLicense());
        }
        return json(answer);
    }

    /** The stand-in grants no licensed module: every flag of the licence is false, for every user. */
    private static JSONObject refusedLicense() throws JSONException {
        JSONObject license = new JSONObject();
        for (String flag : new String[]{"isAssetAccess", "isTracking", "isPeopleTracking", "isPersonnelAccess",
                "isPARAccess", "isPAR", "isRFID", "isBLE"}) {
            license.put(flag, false);
        }
        return license;
    }

    private Response token(Call call) throws Exception {
        return call.user == null ? unauthorized()
                : json(new JSONObject().put("accessJwt", issueToken(call.user)));
    }

    private Response verifyOtp(Call call) throws Exception {
        JSONObject body = call.json();
        if (call.user == null || !call.user.getString("userName").equalsIgnoreCase(body.optString("userName"))) {
            return unauthorized();
        }
        boolean valid = body.optInt("clientID") == call.user.getInt("clientId")
                && body.optInt("totpCode", -1) == totp(call.user, System.currentTimeMillis());
        return valid ? json(new JSONObject().put("flag", true)) : unauthorized();
    }

    /** A signed JWT for the user (HS256), remembered as the user's bearer token. */
    String issueToken(JSONObject user) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        JSONObject claims = new JSONObject().put("userName", user.getString("userName"))
                .put("firstName", user.getString("firstName")).put("userId", user.getInt("userId"));
        String payload = b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        String token = header + "." + payload + "." + b64.encodeToString(hmac("HmacSHA256", secret,
                (header + "." + payload).getBytes(StandardCharsets.UTF_8)));
        tokens.put(token, user);
        return token;
    }

    /** The user's current one-time code (RFC 6238: HMAC-SHA1 over 30 s steps, 6 digits). */
    public int totp(JSONObject user, long millis) throws Exception {
        long step = millis / 30_000;
        byte[] counter = new byte[8];
        for (int i = 7; i >= 0; i--, step >>= 8) {
            counter[i] = (byte) step;
        }
        byte[] h = hmac("HmacSHA1", user.getString("otpSecret").getBytes(StandardCharsets.UTF_8), counter);
        int offset = h[h.length - 1] & 0xf;
        int binary = ((h[offset] & 0x7f) << 24) | ((h[offset + 1] & 0xff) << 16) | ((h[offset + 2] & 0xff) << 8) | (h[offset + 3] & 0xff);
        return binary % 1_000_000;
    }

    private static byte[] hmac(String algorithm, byte[] key, byte[] message) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(message);
    }
}
