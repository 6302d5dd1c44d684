/*
 * Checks, on Robolectric against StubServer, what the user sees at start, what a tap on a station
 * and the player control do, and how a last known location picks the local tab's country.
 * Robolectric records a started service without running it. runStartedService therefore takes the
 * recorded intent, registers the station's stream with ShadowMediaPlayer and runs
 * RadioPlayerService itself, while players collects every MediaPlayer created so tests can check
 * playback. names turns a station list into its names, for this and the other test classes.
 */
package com.pritevia.fmradiotuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.fragments.FragmentLocal;
import com.pritevia.fmradiotuner.fragments.FragmentRecents;
import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.services.RadioPlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class PlayerTest extends RunningApp {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled, in order of creation, by the ShadowMediaPlayer create listener that
     * runStartedService sets.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Test
    public void startShowsTheTabsAndTheFirstStationInTheBar() {
        MainActivity activity = startApp();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The five tabs and a station name in the player bar must both be present before the
        // labels are read.
        waitFor(() -> tabs.getTabCount() == 5 && activity.stationName.length() > 0);
        assertEquals("Local", tabs.getTabAt(0).getText());
        assertEquals("All", tabs.getTabAt(4).getText());
        waitFor(() -> tab(activity, 0, FragmentLocal.class).radioList.size() == 5);
        // Once the local list has loaded, the bar names its first station.
        assertEquals("Minsk FM", activity.stationName.getText().toString());
    }

    @Test
    public void aTapPlaysTheStationTheControlStopsItAndRecentListsThePlayed() {
        MainActivity activity = startApp();
        FragmentLocal local = tab(activity, 0, FragmentLocal.class);
        waitFor(() -> local.radioList.size() == 5);

        row(local.recyclerView, 1).itemView.performClick();
        // The bar takes the tapped station's name before the service runs.
        assertEquals("Radio Svaboda Test", activity.stationName.getText().toString());
        ServiceController<RadioPlayerService> service = runStartedService();
        // The stream address is the server base plus the station's url path, as StubServer writes
        // it.
        assertEquals(server.base + "/stream/by-02", RadioPlayerService.playing.getRadio_url());
        assertEquals(1, players.size());
        // Playback begins once the shadow player has finished preparing the stream on a later
        // looper pass.
        waitFor(() -> players.get(0).isPlaying());

        activity.playerControl.performClick();
        // Robolectric only records the stop request, so the test destroys the service itself;
        // after that RadioPlayerService.playing is null and the control reads "Play".
        assertEquals(RadioPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(RadioPlayerService.playing);
        assertEquals("Play", activity.playerControl.getText().toString());

        row(local.recyclerView, 0).itemView.performClick();
        runStartedService();
        FragmentRecents recents = tab(activity, 2, FragmentRecents.class);
        // The recents list puts the latest station first: row 0's "Minsk FM" comes ahead of the
        // earlier "Radio Svaboda Test".
        assertEquals(List.of("Minsk FM", "Radio Svaboda Test"), names(recents.radioList));
    }

    @Test
    public void theLocalTabsNextLoadUsesTheGeocodedCountry() {
        // With the coarse location permission and a last known network location in Berlin,
        // StubServer's geocoder answers with the place nearest those coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location berlin = new Location(LocationManager.NETWORK_PROVIDER);
        berlin.setLatitude(52.51);
        berlin.setLongitude(13.39);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, berlin);
        MainActivity activity = startApp();
        FragmentLocal local = tab(activity, 0, FragmentLocal.class);
        // The app stores the geocoded country in the "con" preference; the retry then starts a
        // load that returns Germany's four stations.
        waitFor(() -> "Germany".equals(local.sharedPreferences.getString("con", null)));

        local.emptyRetryButton.performClick();
        waitFor(() -> local.radioList.size() == 4);
        assertEquals("Berlin Beats", local.radioList.get(0).getRadio_name());
    }

    /** Runs the player service with the intent the app started it with, as Android would. */
    private ServiceController<RadioPlayerService> runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        ItemRadio radio = (ItemRadio) intent.getSerializableExtra("radio");
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it; here the stream gets a length of 60 000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio.getRadio_url()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The listener must be set before the service creates its player, or that player would be
        // missing from players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as Android does
        // after startService.
        return Robolectric.buildService(RadioPlayerService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Keeps the list's order; other test classes use it through a static import.
     */
    static List<String> names(List<ItemRadio> radios) {
        List<String> names = new ArrayList<>();
        radios.forEach(radio -> names.add(radio.getRadio_name()));
        return names;
    }
}
