// Stand-in for the two web APIs that the app calls and that can't be reached here: the
// radio-browser API (https://de1.api.radio-browser.info) and Google's geocoding API
// (https://maps.googleapis.com). It answers the requests the app makes from the made-up data in
// stations.tsv and places.tsv, in the JSON shapes the app reads, on 127.0.0.1. Station urls point
// at this server, which streams no audio.
// Run alone: java -cp target/test-classes stubs.StubServer [port]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StubServer {

    private static final String[] ADDRESS_TYPES = {"route", "sublocality", "locality",
            "administrative_area_level_2", "administrative_area_level_1", "country"};

    /** stationuuid, name, favicon, url, country, votes. */
    private final List<String[]> stations = read("stations.tsv");
    /** lat, lng, then the address components in ADDRESS_TYPES order. */
    private final List<String[]> places = read("places.tsv");
    private final HttpServer server;
    public final String base;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server at " + new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).base);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = null;
        if (path.startsWith("/json/stations/bycountry/")) {
            String country = path.substring("/json/stations/bycountry/".length());
            body = json(stations.stream().filter(s -> s[4].equalsIgnoreCase(country)));
        } else if (path.equals("/json/countries")) {
            // Each country carries its name alone, without the ISO code and station count that
            // radio-browser also returns.
            body = stations.stream().map(s -> s[4]).distinct()
                    .map(c -> "{\"name\":" + quote(c) + "}").collect(Collectors.joining(",", "[", "]"));
        } else if (path.equals("/json/stations") || path.equals("/json/stations/search")) {
            // Only name, offset and limit are read: radio-browser's other search parameters, such
            // as order and hidebroken, are ignored here, and the results keep the file's order.
            String name = query.getOrDefault("name", "").toLowerCase();
            body = json(stations.stream().filter(s -> s[1].toLowerCase().contains(name))
                    .skip(Long.parseLong(query.getOrDefault("offset", "0")))
                    .limit(Long.parseLong(query.getOrDefault("limit", "100000"))));
        } else if (path.startsWith("/json/stations/topvote/")) {
            body = json(stations.stream().sorted(Comparator.comparingInt((String[] s) -> -Integer.parseInt(s[5])))
                    .limit(Long.parseLong(path.substring("/json/stations/topvote/".length()))));
        } else if (path.equals("/maps/api/geocode/json")) {
            body = geocode(query.getOrDefault("latlng", ""));
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String json(Stream<String[]> found) {
        return found.map(s -> "{\"stationuuid\":" + quote(s[0]) + ",\"name\":" + quote(s[1])
                + ",\"favicon\":" + quote(base + s[2]) + ",\"url\":" + quote(base + s[3])
                + ",\"country\":" + quote(s[4]) + ",\"votes\":" + s[5] + "}").collect(Collectors.joining(",", "[", "]"));
    }

    /** The place nearest to "LAT,LNG"; an empty or malformed latlng gives no results. */
    private String geocode(String latlng) {
        double lat, lng;
        try {
            String[] parts = latlng.split(",");
            lat = Double.parseDouble(parts[0]);
            lng = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        }
        // Only the single nearest listed place is returned, as address components alone, and no
        // API key is checked, whereas Google's geocoding API returns results with geometry and a
        // formatted address and refuses requests without a valid key.
        String[] place = places.stream().min(Comparator.comparingDouble((String[] p) ->
                Math.pow(Double.parseDouble(p[0]) - lat, 2) + Math.pow(Double.parseDouble(p[1]) - lng, 2))).get();
        StringBuilder components = new StringBuilder();
        for (int i = 0; i < ADDRESS_TYPES.length; i++) {
            components.append(i == 0 ? "" : ",").append("{\"long_name\":").append(quote(place[i + 2]))
                    .append(",\"types\":[\"").append(ADDRESS_TYPES[i]).append("\"]}");
        }
        return "{\"results\":[{\"address_components\":[" + components + "]}],\"status\":\"OK\"}";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static List<String[]> read(String name) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubs/" + name), StandardCharsets.UTF_8))) {
            return reader.lines().filter(line -> !line.startsWith("#") && !line.isBlank())
                    .map(line -> line.split("\t")).collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
