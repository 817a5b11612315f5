/*
 * Stand-in for the SDK's ad/location API (the hosts api.example, m2m-api.sdkvendor.example and
 * beacon-api.example), an ad service that is not rebuilt: a plain local server on the JDK's HTTP
 * server that answers each path the SDK's network tasks call, from the request. It issues an
 * instance at publisher init and refuses requests of unknown instances (-2002, "init first"),
 * lists the stores of a small table near the request's point, answers a store notification
 * with a local push, a flexible moment (or a push's prepared ad) with an interstitial when
 * the placement has a page (a moment's once in ten minutes an instance), and a notification of a store's beacon with an interstitial to show.
 * Publisher init hands out the proximity UUIDs of the stores' beacons.
 * The SDK is pointed at it with the system property "sdkapi.url" (e.g. http://127.0.0.1:8765);
 * without it the SDK keeps its own hosts. Run alone: java sdkapi.SdkApiServer [port].
 */
package sdkapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkApiServer {
    /** Stores: id, chain name, latitude, longitude. */
    private static final Object[][] STORES = {
            {1001L, "Green Grocer", 40.7580, -73.9855},
            {1002L, "Corner Market", 40.7614, -73.9776},
            {1003L, "Harbor Foods", 40.7033, -74.0170},
            {1004L, "Lakeside Pantry", 41.8781, -87.6298},
    };
    /** The stores' beacons: proximity UUID, major, minor. */
    private static final Object[][] BEACONS = {
            {"F7826DA6-4FA2-4E98-8024-BC5B71E0893E", 7, 9},
    };
    /** Placements that have an interstitial page; the one who runs the server may take one off. */
    public final Set<String> placements = ConcurrentHashMap.newKeySet();
    /** Settings publisher init hands out besides its own (e.g. alarms_over_location_update 0); the one who runs the server may add them. */
    public final Map<String, Object> settings = new ConcurrentHashMap<>();
    /** The placement of the ads prepared for server pushes. */
    private static final String PREPARED_PLACEMENT = "server_push";
    private static final double RADIUS_METERS = 5000;
    /** The interstitial page: it answers the SDK's calls with m2m://interstitial/ commands. */
    private static final String PAGE = "/ad/interstitial";
    private static final String PAGE_HTML = "<html><body><div id='ad'></div><script>"
            + "function go(c){location.href='m2m://interstitial/'+c;}"
            + "function preload(p){document.getElementById('ad').textContent=JSON.stringify(p);go('didFinishPreload');}"
            + "function prepareToShow(){go('didFinishPrepareToShow');}"
            + "function show(){go('didFinishShow');}"
            + "function unload(){go('didFinishUnload');}"
            + "window.dismiss=function(){go('dismissSuccess');};"
            + "go('didFinishLoad');</script></body></html>";

    private final HttpServer server;
    private final Set<String> instances = ConcurrentHashMap.newKeySet();
    /** When each instance was last offered each placement's interstitial. */
    private final Map<String, Long> offers = new ConcurrentHashMap<>();
    /** Every request received: its path and body, for the one who runs the server. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    public SdkApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        placements.addAll(Set.of("list_screen", "server_push"));
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SdkApiServer s = new SdkApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("SDK API stand-in at " + s.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(PAGE)) {
            send(exchange, 200, "text/html", PAGE_HTML);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String answer;
        try {
            JSONObject request = parse(body, exchange.getRequestHeaders().getFirst("Content-Type"));
            requests.add(new JSONObject().put("path", path).put("body", request));
            JSONObject data = answer(path, request);
            answer = data == null ? null : ok(data).toString();
        } catch (NeedsInit e) {
            answer = error(-2002, "Unknown instance, publisher init required").toString();
        } catch (JSONException e) {
            answer = error(-1, "Bad request: " + e.getMessage()).toString();
        }
        if (answer == null) {
            code = 404;
            answer = error(-404, "No such endpoint " + path).toString();
        }
        send(exchange, code, "application/json", answer);
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class NeedsInit extends Exception {
    }

    private JSONObject answer(String path, JSONObject req) throws JSONException, NeedsInit {
        if (path.equals("/publisher/init")) {
            return publisherInit(req);
        }
        if (!instances.contains(req.optString("inst_id"))) {
            throw new NeedsInit();
        }
        switch (path) {
            case "/location/loc":
                return new JSONObject().put("locations", storesNear(req.optDouble("lat", Double.NaN), req.optDouble("lon", Double.NaN)));
            case "/location/notify":
            case "/advertiser/checkin":
                return storeDecision(req.optLong("location_id", -1));
            case "/i-beacon/notify":
                return beaconDecision(req.optJSONObject("ibeacon"));
            case "/flexible-moment/ad":
                return flexibleMoment(offered(req.optString("inst_id"), req.optString("placement_id", null)), null);
            case "/flexible-moment/fetch-prepared-ad":
                return flexibleMoment(PREPARED_PLACEMENT, req.optString("inm_push_id", null));
            case "/advertiser/decision":
            case "/location/notify-exit":
            case "/location/check-in-available":
            case "/location/log":
            case "/log/event":
            case "/device-log/event":
            case "/device-log/entry":
            case "/device/init":
            case "/i-beacon/notify-exit":
            case "/i-beacon/notify-wild":
            case "/publisher/client-ready":
                return new JSONObject().put("actions", new JSONArray());
            default:
                return null;
        }
    }

    private JSONObject publisherInit(JSONObject req) throws JSONException {
        String device = req.optString("app_pkg") + "|" + req.optString("android_id") + "|" + req.optString("uuid");
        String instance = "inst-" + hex(device).substring(0, 16);
        instances.add(instance);
        JSONObject config = new JSONObject()
                .put("init_interval", 600)
                .put("geofence_optin", 1)
                .put("local_push_optin", 1)
                .put("beacon_location_refresh_timeout", 4)
                .put("device_log_types", "");
        for (Map.Entry<String, Object> setting : settings.entrySet()) {
            config.put(setting.getKey(), setting.getValue());
        }
        return new JSONObject()
                .put("server_uuid", UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString())
                .put("config", config)
                .put("instance", new JSONObject().put("id", instance).put("signature", hex(instance)))
                .put("proximity_uuids", new JSONArray().put(BEACONS[0][0]))
                .put("actions", new JSONArray().put(new JSONObject().put("type", "config").put("interstitial_url", url() + PAGE)));
    }

    private static JSONArray storesNear(double lat, double lon) throws JSONException {
        JSONArray locations = new JSONArray();
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return locations;
        }
        for (Object[] store : STORES) {
            double d = meters(lat, lon, (Double) store[2], (Double) store[3]);
            if (d <= RADIUS_METERS) {
                locations.put(new JSONObject().put("location_id", store[0]).put("chain_name", store[1])
                        .put("lat", store[2]).put("lon", store[3]).put("radius", 300).put("distance", Math.round(d)));
            }
        }
        return locations;
    }

    private static JSONObject storeDecision(long locationId) throws JSONException {
        JSONArray actions = new JSONArray();
        for (Object[] store : STORES) {
            if (store[0].equals(locationId)) {
                actions.put(new JSONObject().put("type", "local_push")
                        .put("message", "Deals today at " + store[1] + ". Tap to see them."));
            }
        }
        return new JSONObject().put("actions", actions);
    }

    /** An interstitial to show at once when a reported beacon ({uuid: {major: {minor: ...}}}) is a store's. */
    private static JSONObject beaconDecision(JSONObject reported) throws JSONException {
        JSONArray actions = new JSONArray();
        for (Object[] beacon : BEACONS) {
            JSONObject majors = reported == null ? null : reported.optJSONObject((String) beacon[0]);
            JSONObject minors = majors == null ? null : majors.optJSONObject(beacon[1].toString());
            if (minors != null && minors.has(beacon[2].toString())) {
                actions.put(new JSONObject().put("type", "display_interstitial")
                        .put("impression_id", UUID.randomUUID().toString())
                        .put("timestamp", System.currentTimeMillis() / 1000).put("expiration", 600));
            }
        }
        return new JSONObject().put("actions", actions);
    }

    /**
     * The placement, when the instance was not offered its interstitial in the last ten minutes
     * (the expiration the ad is given): a screen that asks again as the ad closes gets none.
     */
    private String offered(String instance, String placement) {
        long now = System.currentTimeMillis();
        Long last = offers.get(instance + "/" + placement);
        if (last != null && now - last < 600_000) {
            return null;
        }
        offers.put(instance + "/" + placement, now);
        return placement;
    }

    /**
     * A queue_interstitial action when the placement has a page; a push's prepared ad takes the
     * push id as its impression id.
     */
    private JSONObject flexibleMoment(String placement, String pushId) throws JSONException {
        JSONArray actions = new JSONArray();
        if (placement != null && placements.contains(placement)) {
            String impression = pushId != null ? pushId : UUID.randomUUID().toString();
            actions.put(new JSONObject().put("type", "queue_interstitial")
                    .put("impression_id", impression)
                    .put("expiration", 600)
                    .put("ads", new JSONArray().put(new JSONObject().put("placement_id", placement).put("impression_id", impression))));
        }
        return new JSONObject().put("actions", actions);
    }

    private static JSONObject parse(String body, String contentType) throws JSONException {
        if (body.isEmpty()) {
            return new JSONObject();
        }
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            JSONObject json = new JSONObject();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    json.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return json;
        }
        return new JSONObject(body);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", new JSONObject().put("result", 0).put("result_message", "OK")).put("data", data);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("status", new JSONObject().put("result", -1).put("result_message", message))
                    .put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
