// Stand-in for the app's REST server, which can't be had here: serves every endpoint the app calls from the data it keeps.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server keeps its state in one JSON tree loaded from the seed file: drivers (each with its cab and vendor), bookings,
 * tariff, cities and app_version, plus what it is sent: registrations, uploads and error_logs. Requests are handled one at
 * a time under this object's lock; a test that reads or changes data() while the app runs synchronizes on the server.
 */
public class CabServer implements HttpHandler {

    public static final String SEED = "stubs/server-seed.json";
    static final double CITY_SPEED_KMPH = 25;      // speed a straight-line route is timed at
    static final long OTP_VALID_MILLIS = 10 * 60 * 1000;

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();       // phone -> "otp:expiry millis"
    private final Random random = new Random();
    boolean verbose;
    /** When the last answer went out, so that an in-process user can wait for the app's calls to settle. */
    public volatile long lastAnswerAt;

    public static void main(String[] args) throws IOException {
        CabServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : SEED);
        server.verbose = true;
        System.out.println("REST server stand-in listening on http://localhost:" + server.port() + "/");
    }

    public static CabServer start(int port) throws IOException {
        return start(port, SEED);
    }

    public static CabServer start(int port, String seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        return new CabServer(port, seed);
    }

    CabServer(int port, JsonObject seed) throws IOException {
        data = seed;
        for (String list : new String[]{"drivers", "bookings", "cities", "registrations", "uploads", "error_logs"})
            if (!data.has(list)) data.add(list, new JsonArray());
        for (JsonElement b : data.getAsJsonArray("bookings")) {
            JsonObject o = b.getAsJsonObject();
            if (!o.has("distance")) o.addProperty("distance", Math.round(meters(point(o, "pickup_location"), point(o, "drop_location"))));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Everything the server keeps (live, not a copy). */
    public JsonObject data() { return data; }

    public JsonObject booking(String requestId) { return find(data.getAsJsonArray("bookings"), "request_id", requestId); }

    /** The OTP last sent to this phone (the stand-in has no SMS), or null. */
    public synchronized String otp(String phone) { return otps.containsKey(phone) ? otps.get(phone).split(":")[0] : null; }

    /** An answer other than 200: its message goes out as {"message": ...}, as the app reads errors. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /** One request: method, path segments, query, body. */
    class Req {
        final HttpExchange ex;
        final String method;
        final String[] seg;
        final Map<String, String> query;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            seg = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
            query = form(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
        }

        boolean at(String route) {
            String[] r = route.split(" ");
            String[] pattern = r[1].split("/");
            if (!r[0].equals(method) || pattern.length != seg.length) return false;
            for (int i = 0; i < seg.length; i++)
                if (!pattern[i].equals("*") && !pattern[i].equals(seg[i])) return false;
            return true;
        }

        JsonObject json() {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) throw new Fail(400, "A JSON object is expected");
            return e.getAsJsonObject();
        }

        Map<String, String> fields() { return form(new String(body, StandardCharsets.UTF_8)); }

        List<String> tokens() {
            List<String> tokens = new ArrayList<>();
            for (String h : ex.getRequestHeaders().getOrDefault("Authorization", new ArrayList<>()))
                tokens.add(h.replaceFirst("(?i)^bearer\\s+", "").trim());
            return tokens;
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(ex);
            if (req.at("GET uploads/*") && files.containsKey(req.seg[1])) {
                out = files.get(req.seg[1]);
                type = URLConnection.guessContentTypeFromName(req.seg[1]);
                if (type == null) type = "application/octet-stream";
            } else {
                out = new Gson().toJson(route(req)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = new Gson().toJson(message(f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            out = new Gson().toJson(message("Bad request: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        lastAnswerAt = System.currentTimeMillis();
    }

    JsonElement route(Req r) {
        // open to anyone
        if (r.at("GET appversion")) return object("version", data.get("app_version"));
        if (r.at("POST driver/login")) return login(r.fields());
        if (r.at("GET driver/getotp/*")) return sendOtp(r.seg[2]);
        if (r.at("POST driver/password/update")) return updatePassword(r.fields());
        if (r.at("POST driver/independent/register")) return register(r.json());
        if (r.at("GET driver/independent/citylist")) return object("cities", data.get("cities"));
        if (r.at("POST driver/independent/*")) return uploadDocument(r);
        if (!is(r.seg[0], "driver", "vendor")) throw new Fail(404, "No such endpoint: /" + String.join("/", r.seg));
        // a driver's session token from here on
        JsonObject d = null;
        for (String token : r.tokens())
            if (d == null && !token.isEmpty()) d = find(data.getAsJsonArray("drivers"), "token", token);
        if (d == null) throw new Fail(401, "Session expired, please log in again");
        if (r.at("POST driver/avatar")) {
            d.addProperty("image_url", keepFile(r, "avatar", "AVATAR", str(d, "id")));
            return object("image_url", d.get("image_url"));
        }
        if (r.at("PUT driver")) {
            d.add("device_details", r.json().get("device_details"));
            return driverView(d);
        }
        if (r.at("PUT driver/workStatus")) return workStatus(d, r.json());
        if (r.at("PUT driver/updateLocation")) return updateLocation(d, r.json());
        if (r.at("POST driver/update/fcmtoken")) {
            String token = r.fields().get("token");
            if (token == null || token.isEmpty()) throw new Fail(400, "token is required");
            d.addProperty("fcm_token", token);
            return object("fcm_token", d.get("fcm_token"));
        }
        if (r.at("GET driver/fcm/clear")) {
            d.remove("fcm_token");
            return message("Push token cleared");
        }
        if (r.at("POST driver/errorlog")) return errorLog(d, r.json());
        if (r.at("GET driver/activestatus")) {
            JsonObject s = object("is_online", d.get("is_online"));
            s.add("status", d.get("status"));
            JsonObject trip = currentTrip(d);
            if (trip != null) s.add("trip_data", tripView(trip));
            return s;
        }
        if (r.at("POST driver/logout")) {
            d.addProperty("is_online", false);
            d.remove("token");
            d.remove("fcm_token");
            return message("Logged out");
        }
        if (r.at("GET driver/trip/*")) {
            JsonObject b = bookingOf(d, r.seg[2]);
            JsonObject answer = object("action", b.get("status"));
            answer.add("request_id", b.get("request_id"));
            answer.add("driver_id", d.get("id"));
            answer.add("cab_id", d.getAsJsonObject("cab").get("id"));
            answer.add("data", tripView(b));
            return answer;
        }
        if (r.at("GET driver/trip/status/*")) return tripView(bookingOf(d, r.seg[3]));
        if (r.at("GET driver/trip/ack/*")) {
            JsonObject b = bookingOf(d, r.seg[3]);
            b.addProperty("acknowledged_at", System.currentTimeMillis());
            JsonObject answer = object("request_id", b.get("request_id"));
            answer.addProperty("acknowledged", true);
            return answer;
        }
        if (r.at("GET driver/prebook/response/*/*")) return respond(d, bookingOf(d, r.seg[3]), r.seg[4]);
        if (r.at("POST driver/rideactions")) return rideAction(d, r.json());
        if (r.at("GET driver/getAllChildStatus")) return orderInfo(order(d, r.query.get("order_id")));
        if (r.at("PUT driver/updateChildStatus")) {
            JsonObject b = order(d, r.query.get("order_id"));
            String status = r.query.get("status");
            if (status == null || status.isEmpty()) throw new Fail(400, "status is required");
            JsonObject child = null;
            for (JsonElement c : children(b))
                if (r.query.getOrDefault("phone", "").equals(str(c.getAsJsonObject(), "phone"))
                        && r.query.getOrDefault("childName", "").equals(str(c.getAsJsonObject(), "childName")))
                    child = c.getAsJsonObject();
            if (child == null) throw new Fail(404, "No such child on this order");
            child.addProperty("status", status);
            return orderInfo(b);
        }
        if (r.at("GET vendor/scheduledRides")) return scheduledRides(r.query);
        if (r.at("POST driver/ride/history")) return rideHistory(d, r.json());
        if (r.at("POST driver/booking/getDirection")) return direction(r.json());
        throw new Fail(404, "No such endpoint: " + r.method + " /" + String.join("/", r.seg));
    }

    // ---- account -------------------------------------------------------------------------------------------------

    JsonElement login(Map<String, String> f) {
        JsonObject d = find(data.getAsJsonArray("drivers"), "phone_1", f.get("userName"));
        if (d == null || !str(d, "password").equals(f.get("password")))
            throw new Fail(401, "Invalid phone number or password");
        if (!d.has("token")) d.addProperty("token", UUID.randomUUID().toString());
        return driverView(d);
    }

    JsonElement sendOtp(String phone) {
        if (find(data.getAsJsonArray("drivers"), "phone_1", phone) == null)
            throw new Fail(404, "No driver is registered with this phone number");
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(phone, otp + ":" + (System.currentTimeMillis() + OTP_VALID_MILLIS));
        System.out.println("OTP for " + phone + ": " + otp);
        return message("OTP sent to " + phone);
    }

    JsonElement updatePassword(Map<String, String> f) {
        JsonObject d = find(data.getAsJsonArray("drivers"), "phone_1", f.get("phone"));
        String[] sent = otps.getOrDefault(f.get("phone"), "-:0").split(":");
        if (d == null || !sent[0].equals(f.get("otp")) || Long.parseLong(sent[1]) < System.currentTimeMillis())
            throw new Fail(400, "Invalid or expired OTP");
        String password = f.get("password");
        if (password == null || password.isEmpty()) throw new Fail(400, "Password must not be empty");
        d.addProperty("password", password);
        otps.remove(f.get("phone"));
        return message("Password updated");
    }

    /** The profile is built up step by step: the first post opens it and gets its token, later posts carry that token. */
    JsonElement register(JsonObject form) {
        JsonArray registrations = data.getAsJsonArray("registrations");
        JsonObject p;
        if (form.has("token")) {
            p = find(registrations, "token", str(form, "token"));
            if (p == null) throw new Fail(401, "Unknown registration");
        } else {
            String phone = str(form, "phone_1");
            if (phone == null || !phone.matches("\\d{10}")) throw new Fail(400, "A 10-digit phone number is required");
            if (str(form, "name") == null || str(form, "name").trim().isEmpty()) throw new Fail(400, "Name is required");
            if (find(data.getAsJsonArray("drivers"), "phone_1", phone) != null || find(registrations, "phone_1", phone) != null)
                throw new Fail(409, "This phone number is already registered");
            p = object("id", "reg-" + (registrations.size() + 1));
            p.addProperty("token", UUID.randomUUID().toString());
            p.addProperty("enroll_type", "independent");
            registrations.add(p);
        }
        for (Map.Entry<String, JsonElement> e : form.entrySet())
            if (!e.getKey().equals("token") && !e.getKey().equals("id")) p.add(e.getKey(), e.getValue());
        return p.deepCopy();
    }

    JsonElement uploadDocument(Req r) {
        JsonObject p = null;
        for (String token : r.tokens())
            if (p == null) p = find(data.getAsJsonArray("registrations"), "token", token);
        if (p == null) throw new Fail(401, "Unknown registration");
        String type = r.seg[2];
        String url = keepFile(r, "pic", type, str(p, "id"));
        if (!p.has("documents")) p.add("documents", new JsonObject());
        p.getAsJsonObject("documents").addProperty(type, url);
        JsonObject item = object("fieldname", "pic");
        item.add("extra", object("Location", url));
        JsonArray answer = new JsonArray();
        answer.add(item);
        return answer;
    }

    /** Keeps the multipart part's file, served back at /uploads/{key}; returns that address. */
    String keepFile(Req r, String partName, String type, String owner) {
        String contentType = r.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) throw new Fail(400, "A multipart body is expected");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);      // one char per byte
        String delimiter = "--" + boundary.group(1);
        for (int at = body.indexOf(delimiter); at >= 0 && !body.startsWith("--", at + delimiter.length()); ) {
            int headEnd = body.indexOf("\r\n\r\n", at);
            int next = body.indexOf("\r\n" + delimiter, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = body.substring(at, headEnd);
            Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find() && name.group(1).equals(partName)) {
                String fileName = file.find() ? file.group(1).replaceAll("[^A-Za-z0-9._-]", "_") : "file";
                String key = type.toLowerCase(Locale.ROOT) + "-" + (files.size() + 1) + "-" + fileName;
                files.put(key, Arrays.copyOfRange(r.body, headEnd + 4, next));
                JsonObject upload = object("key", key);
                upload.addProperty("type", type);
                upload.addProperty("owner", owner);
                upload.addProperty("size", next - headEnd - 4);
                data.getAsJsonArray("uploads").add(upload);
                return "http://" + r.ex.getRequestHeaders().getFirst("Host") + "/uploads/" + key;
            }
            at = next + 2;
        }
        throw new Fail(400, "The part \"" + partName + "\" is missing");
    }

    JsonElement workStatus(JsonObject d, JsonObject s) {
        d.addProperty("is_online", s.has("is_online") && s.get("is_online").getAsBoolean());
        if (s.has("lat") && s.has("lng")) d.add("location", location(str(s, "lat"), str(s, "lng"), 0));
        JsonObject answer = object("id", d.get("id"));
        answer.add("cab_id", d.getAsJsonObject("cab").get("id"));
        answer.add("is_online", d.get("is_online"));
        answer.add("status_token", d.get("status_token"));
        answer.add("fcm_token", d.get("fcm_token"));
        if (d.has("location")) {
            answer.add("lat", d.getAsJsonObject("location").get("lat"));
            answer.add("lng", d.getAsJsonObject("location").get("lon"));
        }
        return answer;
    }

    /** Keeps the driver's position; during a started ride the point is added to the ride's route. */
    JsonElement updateLocation(JsonObject d, JsonObject u) {
        JsonObject at = u.getAsJsonObject("location");
        if (at == null || str(at, "lat") == null || str(at, "lon") == null) throw new Fail(400, "location is required");
        d.add("location", location(str(at, "lat"), str(at, "lon"), u.has("direction") ? u.get("direction").getAsDouble() : 0));
        JsonObject trip = currentTrip(d);
        if (trip != null && "start_ride".equals(str(trip, "status"))) trip.getAsJsonArray("waypoints").add(geo(at));
        return message("Location updated");
    }

    JsonElement errorLog(JsonObject d, JsonObject body) {
        JsonArray log = body.has("log") && body.get("log").isJsonArray() ? body.getAsJsonArray("log") : new JsonArray();
        for (JsonElement e : log) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            entry.add("key", body.get("key"));
            entry.add("driver_id", d.get("id"));
            data.getAsJsonArray("error_logs").add(entry);
        }
        return object("received", log.size());
    }

    // ---- bookings ------------------------------------------------------------------------------------------------

    /** The driver's booking, or one still open to them (a request not yet answered). */
    JsonObject bookingOf(JsonObject d, String id) {
        JsonObject b = booking(id);
        if (b == null || (b.has("driver_id") && !str(b, "driver_id").equals(str(d, "id"))))
            throw new Fail(404, "No such booking");
        return b;
    }

    JsonObject currentTrip(JsonObject d) {
        for (JsonElement e : data.getAsJsonArray("bookings")) {
            JsonObject b = e.getAsJsonObject();
            if (str(d, "id").equals(str(b, "driver_id")) && is(str(b, "status"), "accepted", "arrived", "start_ride")) return b;
        }
        return null;
    }

    JsonElement respond(JsonObject d, JsonObject b, String answer) {
        if (!is(answer, "accepted", "rejected", "time_out")) throw new Fail(400, "Unknown response: " + answer);
        if (!is(str(b, "status"), "booking_request", "prebook_request")) throw new Fail(409, "This booking is no longer available");
        boolean prebooked = b.has("prebooked") && b.get("prebooked").getAsBoolean();
        b.addProperty("status", answer.equals("accepted") && prebooked ? "scheduled" : answer);
        if (answer.equals("accepted")) {
            b.add("driver_id", d.get("id"));
            b.addProperty("ongoing", !prebooked);
        }
        JsonObject reply = object("request_id", b.get("request_id"));
        reply.add("status", b.get("status"));
        return reply;
    }

    JsonElement rideAction(JsonObject d, JsonObject a) {
        JsonObject b = bookingOf(d, str(a, "request_id"));
        if (!b.has("driver_id")) throw new Fail(409, "This booking is not assigned to you");
        String action = String.valueOf(str(a, "action"));
        String status = str(b, "status");
        long now = System.currentTimeMillis();
        JsonObject reply = object("request_id", b.get("request_id"));
        switch (action) {
            case "arrived":
                need(status, "accepted", "scheduled");
                b.addProperty("arrived_at", now);
                break;
            case "start_ride":
                need(status, "accepted", "scheduled", "arrived");
                if (!String.valueOf(str(b, "trip_otp")).equals(str(a, "trip_otp"))) throw new Fail(400, "Invalid OTP");
                JsonObject start = a.has("location") && a.get("location").isJsonObject() ? geo(a.getAsJsonObject("location")) : null;
                if (start == null) start = geo(location(String.valueOf(point(b, "pickup_location")[0]), String.valueOf(point(b, "pickup_location")[1]), 0));
                b.add("start_location", start);
                b.add("waypoints", new JsonArray());
                b.getAsJsonArray("waypoints").add(start);
                b.addProperty("started_at", now);
                b.addProperty("ongoing", true);
                break;
            case "driver_canceled":
            case "prebook_cancel":
                need(status, "accepted", "scheduled", "arrived");
                b.addProperty("ongoing", false);
                break;
            case "end_ride":
                need(status, "start_ride");
                if (!orderInfo(b).get("allow_endride").getAsBoolean())
                    throw new Fail(400, "Please update student status to end the ride.");
                endRide(b, a, now);
                reply.add("bill", b.get("bill"));
                reply.add("trip_distance", b.get("trip_distance"));
                reply.add("time", b.get("time"));
                break;
            default:
                throw new Fail(400, "Unknown action: " + action);
        }
        b.addProperty("status", action);
        reply.addProperty("status", action);
        return reply;
    }

    /**
     * The bill: min_fare covers min_km; each further km costs rate_per_km, each minute of the ride rate_per_min, and
     * each minute waited at the pickup past max_free_wait_time wait_time_charge. The distance is the one the app
     * measured (metres), else the route the server kept from the ride's location updates and its end point.
     */
    void endRide(JsonObject b, JsonObject a, long now) {
        double metres = 0;
        try {
            metres = Double.parseDouble(str(a, "distance"));
        } catch (RuntimeException ignored) {
        }
        JsonArray route = b.getAsJsonArray("waypoints");
        if (a.has("end_lat") && a.has("end_lng") && a.get("end_lat").getAsDouble() != 0)
            route.add(geo(location(a.get("end_lat").getAsString(), a.get("end_lng").getAsString(), 0)));
        if (!(metres > 0))
            for (int i = 1; i < route.size(); i++) metres += meters(latLon(route.get(i - 1)), latLon(route.get(i)));
        double minutes = Math.max(1, Math.round((now - b.get("started_at").getAsLong()) / 60000.0));
        double waited = b.has("arrived_at") ? (b.get("started_at").getAsLong() - b.get("arrived_at").getAsLong()) / 60000.0 : 0;
        JsonObject t = data.getAsJsonObject("tariff");
        double fare = num(t, "min_fare") + Math.max(0, metres / 1000 - num(t, "min_km")) * num(t, "rate_per_km")
                + minutes * num(t, "rate_per_min") + Math.max(0, waited - num(t, "max_free_wait_time")) * num(t, "wait_time_charge");
        b.addProperty("bill", String.format(Locale.US, "%.2f", fare));
        b.addProperty("trip_distance", Math.round(metres));
        b.addProperty("time", minutes);
        b.addProperty("ended_at", now);
        b.addProperty("ongoing", false);
    }

    JsonObject order(JsonObject d, String orderId) {
        for (JsonElement e : data.getAsJsonArray("bookings")) {
            JsonObject b = e.getAsJsonObject();
            if (orderId != null && orderId.equals(str(b, "order_id")) && str(d, "id").equals(str(b, "driver_id"))) return b;
        }
        throw new Fail(404, "No such order");
    }

    JsonArray children(JsonObject b) {
        if (!b.has("children")) b.add("children", new JsonArray());
        return b.getAsJsonArray("children");
    }

    /** The order's child list; the ride may end once no child is left at "na". */
    JsonObject orderInfo(JsonObject b) {
        JsonObject info = object("order_id", b.get("order_id"));
        info.addProperty("trip_type", b.has("trip_type") ? str(b, "trip_type") : "pickup");
        boolean allow = true;
        for (JsonElement c : children(b)) allow &= !"na".equalsIgnoreCase(str(c.getAsJsonObject(), "status"));
        info.addProperty("allow_endride", allow);
        info.add("data", children(b).deepCopy());
        return info;
    }

    /** Bookings of query driverID between startDate and endDate (days, both included), ordered by trip_time, paged. */
    JsonElement scheduledRides(Map<String, String> q) {
        List<JsonObject> rides = between(q.get("driverID"), q.get("startDate"), q.get("endDate"), null);
        rides.sort((x, y) -> String.valueOf(str(x, "trip_time")).compareTo(String.valueOf(str(y, "trip_time"))));
        if ("desc".equalsIgnoreCase(q.get("order"))) java.util.Collections.reverse(rides);
        int limit = Integer.parseInt(q.getOrDefault("limit", "50")), page = Integer.parseInt(q.getOrDefault("page", "1"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(rides.size(), page * limit); i++) out.add(tripView(rides.get(i)));
        return object("data", out);
    }

    /** The driver's rides between fromDate and toDate (days, both included); a type naming a status keeps those alone. */
    JsonElement rideHistory(JsonObject d, JsonObject filter) {
        JsonArray history = new JsonArray();
        double total = 0;
        for (JsonObject b : between(str(d, "id"), str(filter, "fromDate"), str(filter, "toDate"), str(filter, "type"))) {
            JsonObject ride = tripView(b);
            ride.add("vendor", d.get("vendor"));
            JsonArray points = new JsonArray();
            for (JsonElement w : b.has("waypoints") ? b.getAsJsonArray("waypoints") : new JsonArray()) points.add(latLng2(latLon(w)));
            ride.add("waypoints", points);
            JsonArray times = new JsonArray();
            for (String k : new String[]{"started_at", "ended_at"}) if (b.has(k)) times.add(b.get(k));
            ride.add("ride_times", times);
            if (b.has("bill")) {
                total += num(b, "bill");
                ride.add("receipt", object("total_bill", num(b, "bill")));
                ride.addProperty("invoice", "INV-" + str(b, "order_id"));
            }
            history.add(ride);
        }
        JsonObject answer = object("overview", object("invoice", String.format(Locale.US, "%d rides, %.2f billed", history.size(), total)));
        answer.add("history", history);
        return answer;
    }

    List<JsonObject> between(String driverId, String from, String to, String status) {
        List<JsonObject> found = new ArrayList<>();
        String first = day(from), last = day(to);
        for (JsonElement e : data.getAsJsonArray("bookings")) {
            JsonObject b = e.getAsJsonObject();
            String day = day(str(b, "trip_time"));
            if (driverId != null && driverId.equals(str(b, "driver_id")) && day != null
                    && (first == null || day.compareTo(first) >= 0) && (last == null || day.compareTo(last) <= 0)
                    && (status == null || !b.has("status") || !isStatus(status) || status.equals(str(b, "status"))))
                found.add(b);
        }
        return found;
    }

    /** The booking as the app's Trip reads it: pickup/destination/location repeat pickup_location/drop_location/address. */
    JsonObject tripView(JsonObject b) {
        JsonObject t = b.deepCopy();
        for (String internal : new String[]{"trip_otp", "children", "driver_id", "arrived_at", "started_at", "ended_at", "acknowledged_at"})
            t.remove(internal);
        t.add("id", b.get("request_id"));
        t.add("pickup", b.get("pickup_location"));
        t.add("destination", b.get("drop_location"));
        t.add("location", b.get("address"));
        return t;
    }

    JsonObject driverView(JsonObject d) {
        JsonObject v = d.deepCopy();
        v.remove("password");
        JsonObject trip = currentTrip(d);
        if (trip != null) v.add("trip_data", tripView(trip));
        return v;
    }

    // ---- directions ----------------------------------------------------------------------------------------------

    /** A straight route between the origin and destination of a Google Directions URL, in that service's JSON shape. */
    JsonElement direction(JsonObject body) {
        String url = str(body, "url");
        if (url == null) throw new Fail(400, "url is required");
        // Only origin, destination and units are read from the query; Google also honours mode,
        // waypoints, avoid and alternatives, which change the route it returns.
        Map<String, String> q = form(url.contains("?") ? url.substring(url.indexOf('?') + 1) : "");
        // Google geocodes an origin or destination given as an address or place ID; here anything
        // other than "lat,lng" gives null and so NOT_FOUND.
        double[] from = coordinates(q.get("origin")), to = coordinates(q.get("destination"));
        // Google answers INVALID_REQUEST when origin or destination is missing; here a missing one
        // also gives NOT_FOUND.
        JsonObject answer = object("status", from == null || to == null ? "NOT_FOUND" : "OK");
        answer.add("routes", new JsonArray());
        if (from == null || to == null) return answer;
        // Google measures the route along roads; here the distance is the great-circle line
        // between the two points.
        double metres = meters(from, to);
        // Google's duration comes from road speeds and, with departure_time, from traffic; here it
        // is only the straight-line distance at CITY_SPEED_KMPH.
        long seconds = Math.round(metres / (CITY_SPEED_KMPH / 3.6));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        // Google's leg also carries steps, start_address and end_address; this leg has only
        // distance, duration and its two end points.
        JsonObject leg = new JsonObject();
        JsonObject distance = object("text", "imperial".equals(q.get("units"))
                ? String.format(Locale.US, "%.1f mi", metres / 1609.344) : String.format(Locale.US, "%.1f km", metres / 1000));
        distance.addProperty("value", Math.round(metres));
        JsonObject duration = object("text", (minutes >= 60 ? minutes / 60 + (minutes >= 120 ? " hours " : " hour ") : "")
                + minutes % 60 + (minutes % 60 == 1 ? " min" : " mins"));
        duration.addProperty("value", seconds);
        leg.add("distance", distance);
        leg.add("duration", duration);
        leg.add("start_location", latLng(from));
        leg.add("end_location", latLng(to));
        JsonObject route = object("summary", "straight line");
        // Google's overview polyline follows the roads; this one encodes just the two end points,
        // so a map drawn from it shows one straight segment.
        route.add("overview_polyline", object("points", polyline(from, to)));
        route.add("legs", new JsonArray());
        route.getAsJsonArray("legs").add(leg);
        answer.getAsJsonArray("routes").add(route);
        return answer;
    }

    /** Google's encoded polyline: each coordinate as the difference from the last, in 1e-5 degrees, 5 bits a char. */
    static String polyline(double[]... points) {
        StringBuilder s = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) s.append((char) ((0x20 | (v & 0x1f)) + 63));
                s.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return s.toString();
    }

    /** Great-circle distance in metres. */
    static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    static double[] coordinates(String s) {
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- small helpers -------------------------------------------------------------------------------------------

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list)
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return o;
    }

    static JsonObject message(String text) {
        return object("message", text);
    }

    static boolean is(String value, String... any) {
        return value != null && Arrays.asList(any).contains(value);
    }

    static boolean isStatus(String s) {
        return is(s, "booking_request", "prebook_request", "scheduled", "accepted", "arrived", "start_ride", "end_ride",
                "rejected", "time_out", "driver_canceled", "rider_canceled", "prebook_cancel");
    }

    static void need(String status, String... allowed) {
        if (!is(status, allowed)) throw new Fail(409, "Not allowed while the booking is " + status);
    }

    static double[] point(JsonObject o, String key) {
        JsonObject p = o.getAsJsonObject(key);
        return new double[]{num(p, "latitude"), num(p, "longitude")};
    }

    static double[] latLon(JsonElement geo) {
        return new double[]{num(geo.getAsJsonObject(), "lat"), num(geo.getAsJsonObject(), "lon")};
    }

    static JsonObject geo(JsonObject at) {
        JsonObject g = object("lat", str(at, "lat"));
        g.addProperty("lon", str(at, "lon"));
        return g;
    }

    static JsonObject location(String lat, String lon, double direction) {
        JsonObject l = object("lat", lat);
        l.addProperty("lon", lon);
        l.addProperty("direction", direction);
        l.addProperty("time", System.currentTimeMillis());
        return l;
    }

    static JsonObject latLng(double[] p) {
        JsonObject o = object("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    static JsonObject latLng2(double[] p) {
        JsonObject o = object("latitude", p[0]);
        o.addProperty("longitude", p[1]);
        return o;
    }

    /** "yyyy-MM-dd" of a date or time written as yyyy-MM-dd... or dd-MM-yyyy..., else null. */
    static String day(String s) {
        if (s == null) return null;
        if (s.matches("\\d{4}-\\d\\d-\\d\\d.*")) return s.substring(0, 10);
        if (s.matches("\\d\\d-\\d\\d-\\d{4}.*")) return s.substring(6, 10) + "-" + s.substring(3, 5) + "-" + s.substring(0, 2);
        return null;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
