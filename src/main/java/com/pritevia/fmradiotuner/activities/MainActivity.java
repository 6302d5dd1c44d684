/*
 * Starts the app: it puts the tab screen into fragment_container, saves the last known location
 * for the local tab, and drives the player bar. The bar shows currentRadio, set through
 * changeText; play also starts RadioPlayerService, and the bar's button stops the service or plays
 * currentRadio again. Whether something is playing is read from RadioPlayerService.playing and not
 * from a field of this screen.
 */
package com.pritevia.fmradiotuner.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.fragments.FragmentTabLayout;
import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.services.RadioPlayerService;

/**
 * The start screen: the tabs in fragment_container and the player bar (FragmentMusicPlayer)
 * below them.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Null until a station is shown; while it is null and nothing plays, the bar's button does
     * nothing.
     */
    @Nullable
    public ItemRadio currentRadio;
    public TextView stationName;
    public Button playerControl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        stationName = findViewById(R.id.player_station_name);
        playerControl = findViewById(R.id.player_control);
        playerControl.setOnClickListener(v -> {
            // Set by the service only after the stream's source was accepted, so a stream that
            // failed to open counts as not playing and a tap starts it again.
            if (RadioPlayerService.playing != null) {
                stopService(new Intent(this, RadioPlayerService.class));
                playerControl.setText(R.string.play);
            } else if (currentRadio != null) {
                play(currentRadio);
            }
        });
        // On recreation the fragment manager brings back the tab screen itself, and adding one
        // here would stack a second copy; the location is also read only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentTabLayout()).commit();
            storeLocation();
        }
    }

    /**
     * Shows the station in the player bar and makes it the one that the bar's control plays.
     */
    public void changeText(ItemRadio radio) {
        currentRadio = radio;
        stationName.setText(radio.getRadio_name());
    }

    public void play(ItemRadio radio) {
        changeText(radio);
        RadioPlayerService.play(this, radio);
        playerControl.setText(R.string.stop);
    }

    public void openTimeDialog() {
        startActivity(new Intent(this, AlarmActivity.class));
    }

    /**
     * Saves the last known location as "Lat" and "Lng" in "sh_latlng", where FragmentLocal
     * geocodes it to a country; without the permission it asks for it.
     */
    private void storeLocation() {
        // Without the permission it returns at once; onRequestPermissionsResult calls this method
        // again once the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        // The network provider's last fix may be missing, for example on a device that never got
        // one, and then nothing is saved and any earlier "Lat" and "Lng" stay as they were.
        Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            getSharedPreferences("sh_latlng", MODE_PRIVATE).edit()
                    .putString("Lat", String.valueOf(location.getLatitude()))
                    .putString("Lng", String.valueOf(location.getLongitude())).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was cancelled. Only one request is ever made, so
        // the request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            storeLocation();
        }
    }
}
