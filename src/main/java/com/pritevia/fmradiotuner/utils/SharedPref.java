/*
 * Keeps the sleep timer's state in the "sh_sleep" preferences; setSleepTime writes all three
 * values at once, and setCheckSleepTime clears a timer whose end has passed.
 */
package com.pritevia.fmradiotuner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sleep timer's state: whether it is on, when it ends and the request code of its alarm.
 */
public class SharedPref {

    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences("sh_sleep", Context.MODE_PRIVATE);
    }

    /**
     * commit writes at once, so a read right after this sees the new state.
     */
    public void setSleepTime(boolean isOn, long sleepTime, int sleepID) {
        sharedPreferences.edit().putBoolean("sleep_on", isOn).putLong("sleep_time", sleepTime)
                .putInt("sleep_id", sleepID).commit();
    }

    public boolean getIsSleepTimeOn() {
        return sharedPreferences.getBoolean("sleep_on", false);
    }

    public long getSleepTime() {
        return sharedPreferences.getLong("sleep_time", 0);
    }

    public int getSleepID() {
        return sharedPreferences.getInt("sleep_id", 0);
    }

    /**
     * Turns the timer off once its end time has passed.
     */
    public void setCheckSleepTime() {
        // An end time equal to now counts as passed.
        if (getIsSleepTimeOn() && getSleepTime() <= System.currentTimeMillis()) {
            setSleepTime(false, 0, 0);
        }
    }
}
