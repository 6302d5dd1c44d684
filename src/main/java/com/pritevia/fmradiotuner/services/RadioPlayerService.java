/*
 * Plays one station at a time: each start command releases any current player, records the station
 * in the recents, and prepares a new MediaPlayer for the station's stream, which starts once it is
 * ready. The static playing field tells the screens what plays; stopping the service releases the
 * player and clears the field.
 */
package com.pritevia.fmradiotuner.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.utils.RecentsDatabaseHandler;

import java.io.IOException;

/**
 * Plays one station's stream with MediaPlayer and records it in the recents. Stopping the
 * service stops and releases the player.
 */
public class RadioPlayerService extends Service {

    /**
     * The station being played; null while nothing plays.
     */
    @Nullable
    public static ItemRadio playing;
    @Nullable
    private MediaPlayer mediaPlayer;

    /**
     * Each call delivers a new start command, so a second station replaces the first.
     */
    public static void play(Context context, ItemRadio radio) {
        context.startService(new Intent(context, RadioPlayerService.class).putExtra("radio", radio));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ItemRadio radio = (ItemRadio) intent.getSerializableExtra("radio");
        // Any earlier stream stops first, so two stations never play at once.
        release();
        // The station goes into the recents even when its stream then fails to open.
        try (RecentsDatabaseHandler recents = new RecentsDatabaseHandler(this)) {
            recents.AddtoRecent(radio);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        // prepareAsync returns at once, and playback starts only when the stream is ready.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            mediaPlayer.setDataSource(radio.getRadio_url());
            mediaPlayer.prepareAsync();
            // Set only after the source was accepted; on a failure release has already cleared it.
            playing = radio;
        } catch (IOException e) {
            Log.e("RadioPlayerService", "play: " + e.getMessage());
            // Stopping the service runs onDestroy, which releases the half-set player.
            stopSelf();
        }
        // A killed service is not restarted, so no start command without a station ever reaches
        // this method.
        return START_NOT_STICKY;
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = null;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
