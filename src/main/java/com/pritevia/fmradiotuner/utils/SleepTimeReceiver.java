/*
 * Stops playback when the sleep timer's alarm fires and clears the timer state, so the timer
 * screen shows no running timer.
 */
package com.pritevia.fmradiotuner.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritevia.fmradiotuner.services.RadioPlayerService;

/**
 * Fires when the sleep timer ends: stops playback and turns the timer off.
 */
public class SleepTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stopping the service runs its onDestroy, which releases the player; nothing happens if
        // it isn't running.
        context.stopService(new Intent(context, RadioPlayerService.class));
        new SharedPref(context).setSleepTime(false, 0, 0);
    }
}
