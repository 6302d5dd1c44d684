package stubs;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class StubServerTest {

    private final StubServer server = new StubServer(0);

    public StubServerTest() throws IOException {
    }

    @After
    public void stop() {
        server.stop();
    }

    private String get(String path) throws IOException {
        try (InputStream in = new URL(server.base + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String names(String path) throws Exception {
        JSONArray stations = new JSONArray(get(path));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < stations.length(); i++) {
            names.append(i == 0 ? "" : ", ").append(stations.getJSONObject(i).getString("name"));
        }
        return names.toString();
    }

    @Test
    public void stationListsFollowCountryPageSearchAndVotes() throws Exception {
        assertEquals("London Talk, Manchester Indie, Cardiff Folk, Glasgow Jazz FM", names("/json/stations/bycountry/United%20Kingdom"));
        assertEquals("Belarus Classic, Gomel Wave", names("/json/stations?offset=2&limit=2"));
        assertEquals("Brest Jazz, Hamburg Jazz", names("/json/stations/search?name=JAZZ&offset=0&limit=2"));
        assertEquals(13, new JSONArray(get("/json/stations/search?name=&offset=0&limit=100")).length());
        assertEquals("Berlin Beats, London Talk, Minsk FM", names("/json/stations/topvote/3"));
        assertEquals("{\"name\":\"Germany\"}", new JSONArray(get("/json/countries")).getJSONObject(1).toString());
    }

    @Test
    public void geocodingGivesTheNearestPlacesCountrySixthAndNothingForABadLatlng() throws Exception {
        JSONObject glasgow = new JSONObject(get("/maps/api/geocode/json?latlng=55.9,-4.3&sensor=false"));
        JSONArray components = glasgow.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
        assertEquals("Glasgow", components.getJSONObject(2).getString("long_name"));
        assertEquals("United Kingdom", components.getJSONObject(5).getString("long_name"));
        assertEquals(0, new JSONObject(get("/maps/api/geocode/json?latlng=,")).getJSONArray("results").length());
        assertEquals(0, new JSONObject(get("/maps/api/geocode/json?latlng=north,east")).getJSONArray("results").length());
    }
}
