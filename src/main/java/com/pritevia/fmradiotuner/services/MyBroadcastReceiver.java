/*
 * Decides, when the alarm fires, whether today is a day to play, then plays a station from
 * Constant.item_radio through RadioPlayerService. When no day is ticked in "sh_days" every day
 * counts; otherwise today's key must be ticked.
 */
package com.pritevia.fmradiotuner.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pritevia.fmradiotuner.utils.Constant;

import java.util.Calendar;

/**
 * Fires at the alarm's time and plays the station that the alarm screen picked, every day or only
 * on the repeat days saved in "sh_days" when any are.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    /** The "sh_days" keys in Calendar.DAY_OF_WEEK order, Sunday first. */
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences days = context.getSharedPreferences("sh_days", Context.MODE_PRIVATE);
        boolean anyDay = false;
        for (String day : DAYS) {
            // One ticked day is enough to make the day list apply.
            anyDay |= days.getBoolean(day, false);
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one is the index into
        // DAYS; a Wednesday gives 4 and reads "wednesday".
        if (anyDay && !days.getBoolean(DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], false)) {
            return;
        }
        // A missing extra means position 0.
        int position = intent.getIntExtra("itemPosition", 0);
        // The list is only filled once a station list has loaded in this process; before that, or
        // for a position past its end, the alarm plays nothing.
        if (position < Constant.item_radio.size()) {
            RadioPlayerService.play(context, Constant.item_radio.get(position));
        }
    }
}
