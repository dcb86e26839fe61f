/*
 * Stand-in for the reverse-geocoding service that com.telrotor.sl.ane.location.gn.
 * GetLocationNameFunction asks (a Google-geocoding-shaped GET .../maps/api/geocode/json?latlng=
 * lat,lng&language=..&sensor=..). The real service can't be had, so this one answers from a small
 * table of cities: the city nearest the point (great-circle distance), as one result whose
 * address_components are its city ("locality"), province ("administrative_area_level_1") and
 * country ("country"). Names are English whatever the language asked. A missing or bad latlng
 * gets status INVALID_REQUEST and no results.
 *
 * In-process: GeocodeServer g = GeocodeServer.start(0); g.url() is the value for the app's
 *             "config" preference "geocode_url"; g.stop().
 * Standalone: java stubs.server.GeocodeServer [port]   (default 8870, the app's default URL)
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class GeocodeServer {

    public static final int DEFAULT_PORT = 8870;
    static final String PATH = "/maps/api/geocode/json";

    // city, province, country, latitude, longitude
    private static final Object[][] CITIES = {
            {"Beijing", "Beijing", "China", 39.9042, 116.4074},
            {"Shanghai", "Shanghai", "China", 31.2304, 121.4737},
            {"Guangzhou", "Guangdong", "China", 23.1291, 113.2644},
            {"Chengdu", "Sichuan", "China", 30.5728, 104.0668},
            {"Tokyo", "Tokyo", "Japan", 35.6762, 139.6503},
            {"London", "England", "United Kingdom", 51.5074, -0.1278},
            {"New York", "New York", "United States", 40.7128, -74.0060},
            {"San Francisco", "California", "United States", 37.7749, -122.4194},
            {"Toronto", "Ontario", "Canada", 43.6532, -79.3832},
            {"Sydney", "New South Wales", "Australia", -33.8688, 151.2093},
    };

    private final HttpServer http;

    private GeocodeServer(HttpServer http) {
        this.http = http;
    }

    public static GeocodeServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            GeocodeServer s = new GeocodeServer(http);
            http.createContext(PATH, s::serve);
            http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        GeocodeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("geocoding stand-in at " + s.url());
    }

    /**
     * No API key is checked or needed here, unlike Google's geocoding service, which refuses
     * requests without a valid key with status REQUEST_DENIED.
     */
    private void serve(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        double[] point = latLng(ex.getRequestURI().getRawQuery());
        if (point == null) {
            reply.addProperty("status", "INVALID_REQUEST");
        } else {
            // Any valid point, even one far out at sea, gets one city and status OK here, whereas
            // Google's reverse geocoding can answer ZERO_RESULTS with an empty results array.
            results.add(result(nearest(point[0], point[1])));
            reply.addProperty("status", "OK");
        }
        reply.add("results", results);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static double[] latLng(String query) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith("latlng=")) {
                String[] v = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8).split(",");
                try {
                    double lat = Double.parseDouble(v[0].trim()), lng = Double.parseDouble(v[1].trim());
                    return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    static Object[] nearest(double lat, double lng) {
        Object[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] c : CITIES) {
            double d = distance(lat, lng, (Double) c[3], (Double) c[4]);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    /** Central angle between two points (haversine), enough to compare distances. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static JsonObject result(Object[] city) {
        JsonArray components = new JsonArray();
        components.add(component((String) city[0], "locality"));
        components.add(component((String) city[1], "administrative_area_level_1"));
        components.add(component((String) city[2], "country"));
        JsonObject r = new JsonObject();
        // Each result carries only address_components and formatted_address, while Google's
        // results also hold geometry, place_id and a types array, so code reading those fields
        // finds nothing in this stub's replies.
        r.add("address_components", components);
        r.addProperty("formatted_address", city[0] + ", " + city[1] + ", " + city[2]);
        return r;
    }

    private static JsonObject component(String name, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        c.add("types", types);
        return c;
    }
}
