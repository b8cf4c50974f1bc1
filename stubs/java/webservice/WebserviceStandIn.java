// Stand-in for the app's backend webservice (not to be had here): a small loopback HTTP server implementing every endpoint of util.URLRepo in memory.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend webservice of the app, on 127.0.0.1.
 * <p>
 * Requests are the app's unencoded form bodies ("k=v&k=v", UTF-8): split on '&' and at the first
 * '=', never URL-decoded. Users, places (subscriptions), their category links and test pushes are
 * kept in memory; categories, messages, the test message, info links and the searchable areas come
 * from a JSON data file (stubs/webservice/data.json). Message validity in that file is given in
 * minutes relative to the server's start ("valid_from_minutes", "valid_until_minutes"); the test
 * message's relative to the test push.
 * <p>
 * Paths (relative to the base http://127.0.0.1:&lt;port&gt;/, one per URLRepo constant):
 * createOrUpdateUser, updateOrCreateSubscription, getCategories, clearCategories, addCategories,
 * unsubscribe, getSubscriptions, updatePushEnabled, testpush, getShortnewsForUserId, getSingleNews,
 * getInfoItems, landkreise, latlngForId; "share" and "feedback" are only markers.
 */
public class WebserviceStandIn {

    public static final int DEFAULT_PORT = 18480;
    public static final String DEFAULT_DATA_FILE = "stubs/webservice/data.json";
    private static final double EARTH_RADIUS_M = 6371008.8;

    private final HttpServer server;
    private final ExecutorService executor;
    private final long startMillis;
    private boolean verbose;

    // data file
    private final List<Category> categories = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private Message testMessage;
    private final List<String[]> infos = new ArrayList<>();
    private final List<Area> areas = new ArrayList<>();

    // state, guarded by "this"
    private final Map<Integer, String> userTokens = new HashMap<>();
    private final Map<String, Integer> usersByToken = new HashMap<>();
    private int nextUserId = 1;
    private final Map<Integer, Subscription> subscriptions = new TreeMap<>();
    private int nextSubscriptionId = 1;
    private final Map<Integer, Set<Integer>> links = new HashMap<>();
    private final Map<Integer, Long> testPushes = new HashMap<>();

    private WebserviceStandIn(int port, File dataFile) throws IOException {
        startMillis = new Date().getTime();
        load(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "webservice-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static WebserviceStandIn start(int port, File dataFile) throws IOException {
        WebserviceStandIn standIn = new WebserviceStandIn(port, dataFile);
        standIn.server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [data file [port]]; defaults stubs/webservice/data.json and 18480. */
    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : DEFAULT_DATA_FILE);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        WebserviceStandIn standIn = start(port, data);
        standIn.verbose = true;
        System.out.println("Webservice stand-in on " + standIn.base() + " with " + data.getPath()
                + " (app: -Dbiwapp.webservice=" + standIn.base() + ")");
    }

    private String base() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> p = parseParams(exchange);
            reply = dispatch(path, p);
            if (reply == null) {
                status = 404;
                reply = "{}";
            }
            if (verbose) {
                System.out.println(path + " " + p + " -> " + reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseParams(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            // a query string (curl -G, a browser) is URL-encoded as usual
            for (Map.Entry<String, String> e : split(query).entrySet()) {
                p.put(URLDecoder.decode(e.getKey(), "UTF-8"), URLDecoder.decode(e.getValue(), "UTF-8"));
            }
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        }
        // the app's bodies are not encoded: take them as they are
        p.putAll(split(new String(buffer.toByteArray(), StandardCharsets.UTF_8)));
        return p;
    }

    private static Map<String, String> split(String s) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                p.put(pair, "");
            } else {
                p.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return p;
    }

    private synchronized String dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "createOrUpdateUser":
                return createOrUpdateUser(p);
            case "updateOrCreateSubscription":
                return updateOrCreateSubscription(p);
            case "getCategories":
                return getCategories(p);
            case "clearCategories":
                if (subscriptions.containsKey(intParam(p, "sub_id", -1))) {
                    links.put(intParam(p, "sub_id", -1), new LinkedHashSet<>());
                }
                return "{}";
            case "addCategories":
                return addCategory(p);
            case "unsubscribe":
                int subId = intParam(p, "sub_id", -1);
                subscriptions.remove(subId);
                links.remove(subId);
                return "{}";
            case "getSubscriptions":
                return getSubscriptions(p);
            case "updatePushEnabled":
                Subscription s = subscriptions.get(intParam(p, "sub_id", -1));
                if (s != null) {
                    s.push = Boolean.parseBoolean(p.getOrDefault("push_activated", "").trim());
                }
                return "{}";
            case "testpush":
                return testPush(p);
            case "getShortnewsForUserId":
                return newsForUser(p);
            case "getSingleNews":
                return singleNews(p);
            case "getInfoItems":
                return infoItems();
            case "landkreise":
                return searchAreas(p);
            case "latlngForId":
                return latLngForId(p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** arn, phone, user_id, token: user_id -1 creates a user for the token; a known id stays. */
    private String createOrUpdateUser(Map<String, String> p) {
        int userId = intParam(p, "user_id", -1);
        String token = p.getOrDefault("token", "").trim();
        int id;
        if (userTokens.containsKey(userId)) {
            id = userId;
        } else if (!token.isEmpty() && usersByToken.containsKey(token)) {
            id = usersByToken.get(token);
        } else if (userId > 0) {
            // an id this server has not issued (e.g. it was restarted): take it over
            id = userId;
            nextUserId = Math.max(nextUserId, userId + 1);
        } else {
            id = nextUserId++;
        }
        if (!userTokens.containsKey(id) || userTokens.get(id).isEmpty()) {
            userTokens.put(id, token);
        }
        if (!token.isEmpty()) {
            usersByToken.putIfAbsent(token, id);
        }
        return "{\"user_id\":" + id + "}";
    }

    /**
     * sub_id, lat, lon, radius, push_activated, user_id, title, token (any order). sub_id <= 0
     * creates a place (with all categories linked) unless the user already has one with that
     * title, which is then updated; a known sub_id is updated; an unknown positive one is created
     * under that id. Answers {"id": n}.
     */
    private String updateOrCreateSubscription(Map<String, String> p) {
        int subId = intParam(p, "sub_id", -1);
        int userId = userOf(p);
        String title = p.getOrDefault("title", "");
        Subscription s = subscriptions.get(subId);
        if (s == null && subId <= 0) {
            for (Subscription other : subscriptions.values()) {
                if (other.userId == userId && other.title.equals(title)) {
                    s = other;
                    break;
                }
            }
        }
        if (s == null) {
            s = new Subscription();
            if (subId > 0) {
                s.id = subId;
                nextSubscriptionId = Math.max(nextSubscriptionId, subId + 1);
            } else {
                s.id = nextSubscriptionId++;
            }
            s.userId = userId;
            subscriptions.put(s.id, s);
            Set<Integer> all = new LinkedHashSet<>();
            for (Category c : categories) {
                all.add(c.id);
            }
            links.put(s.id, all);
        }
        if (p.containsKey("title")) {
            s.title = title;
        }
        s.lat = doubleParam(p, "lat", s.lat);
        s.lon = doubleParam(p, "lon", s.lon);
        s.radius = intParam(p, "radius", s.radius);
        if (p.containsKey("push_activated")) {
            s.push = Boolean.parseBoolean(p.get("push_activated").trim());
        }
        if (userId > 0) {
            s.userId = userId;
        }
        return "{\"id\":" + s.id + "}";
    }

    /** sub_id (or subid), token: the catalogue, activated = linked to that place (all for a new one). */
    private String getCategories(Map<String, String> p) {
        int subId = intParam(p, p.containsKey("sub_id") ? "sub_id" : "subid", -1);
        // a place not (yet) known here, e.g. sub_id -1 or 0 of a new one, starts with all categories
        Set<Integer> linked = subscriptions.containsKey(subId) ? links.getOrDefault(subId, new HashSet<>()) : null;
        StringBuilder b = new StringBuilder("{\"categories\":[");
        for (int i = 0; i < categories.size(); i++) {
            Category c = categories.get(i);
            boolean activated = linked == null || linked.contains(c.id);
            b.append(i > 0 ? "," : "").append("{\"id\":").append(c.id).append(",\"name\":").append(quote(c.name))
                    .append(",\"activated\":").append(activated).append('}');
        }
        return b.append("]}").toString();
    }

    /** sub_id, cat_id, token: links one category of the catalogue to a known place. */
    private String addCategory(Map<String, String> p) {
        int subId = intParam(p, "sub_id", -1);
        int catId = intParam(p, "cat_id", Integer.MIN_VALUE);
        if (subscriptions.containsKey(subId)) {
            for (Category c : categories) {
                if (c.id == catId) {
                    links.computeIfAbsent(subId, k -> new LinkedHashSet<>()).add(catId);
                }
            }
        }
        return "{}";
    }

    /** user_id, token: the user's places. */
    private String getSubscriptions(Map<String, String> p) {
        int userId = userOf(p);
        StringBuilder b = new StringBuilder("{\"subscriptions\":[");
        boolean first = true;
        for (Subscription s : subscriptions.values()) {
            if (userId <= 0 || s.userId != userId) {
                continue;
            }
            b.append(first ? "" : ",").append("{\"title\":").append(quote(s.title))
                    .append(",\"push_enabled\":").append(s.push)
                    .append(",\"lat\":").append(s.lat).append(",\"lon\":").append(s.lon)
                    .append(",\"radius\":").append(s.radius).append(",\"id\":").append(s.id).append('}');
            first = false;
        }
        return b.append("]}").toString();
    }

    /** userid, token: from now on the user also gets the test message. */
    private String testPush(Map<String, String> p) {
        int userId = intParam(p, "userid", -1);
        if (!userTokens.containsKey(userId)) {
            userId = usersByToken.getOrDefault(p.getOrDefault("token", "").trim(), -1);
        }
        if (userId > 0) {
            testPushes.put(userId, new Date().getTime());
        }
        return "{}";
    }

    /** user_id [, token]: the messages meeting one of the user's places, plus the test message. */
    private String newsForUser(Map<String, String> p) {
        int userId = userOf(p);
        List<String> items = new ArrayList<>();
        if (userId > 0) {
            for (Message m : messages) {
                if (reaches(m, userId)) {
                    items.add(newsItem(m, m.fromMillis(startMillis), m.untilMillis(startMillis)));
                }
            }
            if (testMessage != null && testPushes.containsKey(userId)) {
                long at = testPushes.get(userId);
                items.add(newsItem(testMessage, testMessage.fromMillis(at), testMessage.untilMillis(at)));
            }
        }
        return newsList(items);
    }

    /** user_id, news_id, token: that message; the test message only after the user's test push. */
    private String singleNews(Map<String, String> p) {
        int newsId = intParam(p, "news_id", Integer.MIN_VALUE);
        List<String> items = new ArrayList<>();
        int userId = userOf(p);
        if (testMessage != null && newsId == testMessage.id && testPushes.containsKey(userId)) {
            long at = testPushes.get(userId);
            items.add(newsItem(testMessage, testMessage.fromMillis(at), testMessage.untilMillis(at)));
        } else {
            for (Message m : messages) {
                if (m.id == newsId) {
                    items.add(newsItem(m, m.fromMillis(startMillis), m.untilMillis(startMillis)));
                    break;
                }
            }
        }
        return newsList(items);
    }

    /** user_id: the links; a url without a scheme ("share", "feedback") gets this server's base. */
    private String infoItems() {
        StringBuilder b = new StringBuilder("{\"infos\":[");
        for (int i = 0; i < infos.size(); i++) {
            String url = infos.get(i)[1];
            if (!url.contains("://")) {
                url = base() + url;
            }
            b.append(i > 0 ? "," : "").append("{\"title\":").append(quote(infos.get(i)[0]))
                    .append(",\"url\":").append(quote(url)).append('}');
        }
        return b.append("]}").toString();
    }

    /** search: areas whose title contains the text, ignoring case. */
    private String searchAreas(Map<String, String> p) {
        String search = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        StringBuilder titles = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        for (Area a : areas) {
            if (a.title.toLowerCase(Locale.ROOT).contains(search)) {
                titles.append(titles.length() > 0 ? "," : "").append(quote(a.title));
                ids.append(ids.length() > 0 ? "," : "").append(quote(a.id));
            }
        }
        return "{\"areas\":[" + titles + "],\"ids\":[" + ids + "]}";
    }

    /** id: the area's centre as strings with a decimal comma. */
    private String latLngForId(Map<String, String> p) {
        String id = p.getOrDefault("id", "").trim();
        for (Area a : areas) {
            if (a.id.equals(id)) {
                return "{\"latitude\":" + quote(String.valueOf(a.lat).replace('.', ','))
                        + ",\"longitude\":" + quote(String.valueOf(a.lon).replace('.', ',')) + "}";
            }
        }
        return "{}";
    }

    // ---------------------------------------------------------------- helpers

    /** user_id (or, when that is not a known user, the token's user); -1 if none. */
    private int userOf(Map<String, String> p) {
        int userId = intParam(p, "user_id", -1);
        if (userTokens.containsKey(userId)) {
            return userId;
        }
        Integer byToken = usersByToken.get(p.getOrDefault("token", "").trim());
        return byToken != null ? byToken : userId;
    }

    /** Whether the message's area comes within the radius of a place of the user linked to its category. */
    private boolean reaches(Message m, int userId) {
        for (Subscription s : subscriptions.values()) {
            Set<Integer> linked = links.get(s.id);
            if (s.userId == userId && linked != null && linked.contains(m.category)
                    && distanceMetres(s.lat, s.lon, m.rings) <= s.radius * 1000.0) {
                return true;
            }
        }
        return false;
    }

    /** Distance from a point to polygons (0 inside, else to the nearest edge or point), metres. */
    static double distanceMetres(double lat, double lon, List<double[][]> rings) {
        double best = Double.MAX_VALUE;
        double cos = Math.cos(Math.toRadians(lat));
        for (double[][] ring : rings) {
            if (ring.length == 1) {
                best = Math.min(best, haversine(lat, lon, ring[0][0], ring[0][1]));
                continue;
            }
            boolean inside = false;
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                double yi = ring[i][0], xi = ring[i][1], yj = ring[j][0], xj = ring[j][1];
                if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
            if (inside) {
                return 0;
            }
            // equirectangular projection around the point, metres
            for (int i = 0; i < ring.length; i++) {
                double[] a = ring[i];
                double[] c = ring[(i + 1) % ring.length];
                double ax = Math.toRadians(a[1] - lon) * cos * EARTH_RADIUS_M;
                double ay = Math.toRadians(a[0] - lat) * EARTH_RADIUS_M;
                double cx = Math.toRadians(c[1] - lon) * cos * EARTH_RADIUS_M;
                double cy = Math.toRadians(c[0] - lat) * EARTH_RADIUS_M;
                double dx = cx - ax, dy = cy - ay;
                double len2 = dx * dx + dy * dy;
                double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
                best = Math.min(best, Math.hypot(ax + t * dx, ay + t * dy));
            }
        }
        return best;
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String newsList(List<String> items) {
        return "{\"news\":[" + String.join(",", items) + "]}";
    }

    private static String newsItem(Message m, long from, long until) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
        StringBuilder b = new StringBuilder("{");
        b.append("\"title\":").append(quote(m.title));
        b.append(",\"details\":").append(quote(m.details));
        b.append(",\"shortdescription\":").append(quote(m.shortdescription));
        b.append(",\"category\":").append(m.category);
        b.append(",\"id\":").append(m.id);
        b.append(",\"valid_from\":").append(quote(format.format(new Date(from))));
        b.append(",\"valid_until\":").append(quote(format.format(new Date(until))));
        b.append(",\"area\":").append(quote(m.area));
        b.append(",\"location\":").append(quote(m.location));
        b.append(",\"sender\":").append(quote(m.sender));
        b.append(",\"categoryIcon\":").append(quote(m.categoryIcon));
        b.append(",\"isCatastrophy\":").append(m.catastrophe);
        if (m.userAnswer != null) {
            b.append(",\"userAnswer\":").append(quote(m.userAnswer));
        }
        return b.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The app sends "52,520008": a decimal comma. */
    private static double doubleParam(Map<String, String> p, String key, double fallback) {
        try {
            return Double.parseDouble(p.getOrDefault(key, "").trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- data file

    private static class Category {
        int id;
        String name;
    }

    private static class Subscription {
        int id;
        int userId;
        String title = "";
        double lat;
        double lon;
        int radius = 20;
        boolean push = true;
    }

    private static class Area {
        String id;
        String title;
        double lat;
        double lon;
    }

    private static class Message {
        int id;
        String title, details, shortdescription, location, sender, categoryIcon, userAnswer, area;
        int category;
        boolean catastrophe;
        long fromMinutes, untilMinutes;
        List<double[][]> rings = new ArrayList<>(); // [lat, lon] points

        long fromMillis(long base) {
            return base + fromMinutes * 60000L;
        }

        long untilMillis(long base) {
            return base + untilMinutes * 60000L;
        }
    }

    @SuppressWarnings("unchecked")
    private void load(File dataFile) throws IOException {
        Object parsed = new JsonReader(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).read();
        if (!(parsed instanceof Map)) {
            throw new IOException(dataFile + ": not a JSON object");
        }
        Map<String, Object> data = (Map<String, Object>) parsed;
        Set<Integer> ids = new HashSet<>();
        for (Object o : list(data, "categories")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Category c = new Category();
            c.id = ((Number) m.get("id")).intValue();
            c.name = String.valueOf(m.get("name"));
            categories.add(c);
        }
        for (Object o : list(data, "messages")) {
            Message m = message((Map<String, Object>) o);
            if (!ids.add(m.id)) {
                throw new IOException(dataFile + ": message id " + m.id + " twice");
            }
            messages.add(m);
        }
        if (data.get("testMessage") instanceof Map) {
            testMessage = message((Map<String, Object>) data.get("testMessage"));
            if (ids.contains(testMessage.id)) {
                throw new IOException(dataFile + ": test message id " + testMessage.id + " also used by a message");
            }
        }
        for (Object o : list(data, "infos")) {
            Map<String, Object> m = (Map<String, Object>) o;
            infos.add(new String[]{String.valueOf(m.get("title")), String.valueOf(m.get("url"))});
        }
        for (Object o : list(data, "areas")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Area a = new Area();
            a.id = String.valueOf(m.get("id"));
            a.title = String.valueOf(m.get("title"));
            a.lat = number(m.get("latitude"));
            a.lon = number(m.get("longitude"));
            areas.add(a);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> data, String key) {
        Object o = data.get(key);
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static double number(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o).replace(',', '.'));
    }

    /**
     * A message: id, title, shortdescription, details, category, categoryIcon, location, sender,
     * isCatastrophy, valid_from_minutes, valid_until_minutes, optional userAnswer, and area: either
     * a list of [lat, lon] points (one point = a place) or a WKT string "POLYGON ((lng lat, ...))".
     */
    @SuppressWarnings("unchecked")
    private static Message message(Map<String, Object> o) throws IOException {
        Message m = new Message();
        m.id = ((Number) o.get("id")).intValue();
        m.title = String.valueOf(o.get("title"));
        m.shortdescription = String.valueOf(o.get("shortdescription"));
        m.details = String.valueOf(o.get("details"));
        m.category = ((Number) o.get("category")).intValue();
        m.categoryIcon = String.valueOf(o.get("categoryIcon"));
        m.location = String.valueOf(o.get("location"));
        m.sender = String.valueOf(o.get("sender"));
        m.catastrophe = Boolean.TRUE.equals(o.get("isCatastrophy"));
        m.fromMinutes = ((Number) o.get("valid_from_minutes")).longValue();
        m.untilMinutes = ((Number) o.get("valid_until_minutes")).longValue();
        m.userAnswer = o.get("userAnswer") == null ? null : String.valueOf(o.get("userAnswer"));
        Object area = o.get("area");
        if (area instanceof String) {
            m.area = (String) area;
            // "(lng lat, lng lat), (…)" rings between the innermost parentheses
            for (String ring : m.area.replaceAll("^[^(]*\\(+", "").replaceAll("\\)+\\s*$", "").split("\\)+\\s*,\\s*\\(+")) {
                List<double[]> points = new ArrayList<>();
                for (String point : ring.split(",")) {
                    String[] xy = point.trim().split("\\s+");
                    points.add(new double[]{Double.parseDouble(xy[1]), Double.parseDouble(xy[0])});
                }
                m.rings.add(points.toArray(new double[0][]));
            }
        } else if (area instanceof List && !((List<Object>) area).isEmpty()) {
            List<double[]> points = new ArrayList<>();
            StringBuilder wkt = new StringBuilder("POLYGON ((");
            for (Object point : (List<Object>) area) {
                List<Object> latLon = (List<Object>) point;
                double lat = number(latLon.get(0));
                double lon = number(latLon.get(1));
                points.add(new double[]{lat, lon});
                wkt.append(points.size() > 1 ? ", " : "").append(lon).append(' ').append(lat);
            }
            double[] first = points.get(0);
            double[] last = points.get(points.size() - 1);
            if (points.size() > 1 && (first[0] != last[0] || first[1] != last[1])) {
                wkt.append(", ").append(first[1]).append(' ').append(first[0]); // close the ring
            }
            m.area = wkt.append("))").toString();
            m.rings.add(points.toArray(new double[0][]));
        } else {
            throw new IOException("message " + m.id + ": no area");
        }
        return m;
    }

    /** A small JSON reader: objects become LinkedHashMaps, arrays Lists, numbers Long or Double. */
    private static class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object read() throws IOException {
            Object value = value();
            skip();
            if (i < s.length()) {
                throw error("trailing text");
            }
            return value;
        }

        private Object value() throws IOException {
            skip();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (peek('}')) {
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                    skip();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            try {
                if (number.matches("-?\\d+")) {
                    return Long.parseLong(number);
                }
                return Double.parseDouble(number);
            } catch (NumberFormatException e) {
                i = start;
                throw error("bad value");
            }
        }

        private String string() throws IOException {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) {
                    break;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw error("bad escape");
                        }
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
            throw error("unterminated string");
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) throws IOException {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IOException error(String what) {
            return new IOException("data file: " + what + " at offset " + i);
        }
    }
}
