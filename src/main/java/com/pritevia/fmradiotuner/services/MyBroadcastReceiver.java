package com.pritevia.fmradiotuner.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritevia.fmradiotuner.utils.Constant;

/**
 * Fires at the alarm's time and plays the station that the alarm screen picked.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int position = intent.getIntExtra("itemPosition", 0);
        if (position < Constant.item_radio.size()) {
            RadioPlayerService.play(context, Constant.item_radio.get(position));
        }
    }
}
