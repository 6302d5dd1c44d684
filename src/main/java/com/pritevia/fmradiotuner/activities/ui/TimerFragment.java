/*
 * Sets and shows a sleep timer: settimer schedules a one-shot exact wake-up broadcast to
 * SleepTimeReceiver at now plus the picked hours and minutes, and a countdown of the time left
 * ticks once a second. The on flag, end time and request code are kept in SharedPref.
 * onCreateView, the reset button and the next settimer read them back to redraw the countdown or
 * to rebuild the matching PendingIntent for cancelling. The countdown runs on handler and stops
 * when the time runs out, when the stored flag turns off, or when the view is destroyed.
 */
package com.pritevia.fmradiotuner.activities.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.utils.SharedPref;
import com.pritevia.fmradiotuner.utils.SleepTimeReceiver;
import com.pritevia.fmradiotuner.utils.Tools;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TimerFragment extends Fragment {

    public Button okButton, resetButton;
    public View okView, resetView;
    public TextView timeDisplay;
    public RelativeLayout timerLayout;
    public LinearLayout numberPickerLayout;
    public NumberPicker numberPickerHours;
    public NumberPicker numberPickerMins;
    @Nullable
    public SharedPref sharedPref;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; every countdown tick runs there.
     */
    @NonNull
    public Handler handler = new Handler();
    @Nullable
    public Tools tools;

    /**
     * Shows the hh:mm:ss left until endTime and schedules itself again in one second while the
     * stored timer is on, rereading the end time from SharedPref each tick so that a newly set
     * timer is followed. Example: 3,723,000 ms left shows 01:02:03. Once the time left is zero or
     * less, nothing is set or scheduled, so the last text stays on screen.
     */
    public final void updateCountdown(@NonNull TextView textView, long endTime) {

        long currentTime = System.currentTimeMillis();
        long remainingTime = endTime - currentTime;

        if (remainingTime > 0) {

            String formattedTime = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(remainingTime),
                    TimeUnit.MILLISECONDS.toMinutes(remainingTime) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(remainingTime) % TimeUnit.MINUTES.toSeconds(1));

            textView.setText(formattedTime);

            handler.postDelayed(() -> {
                if (sharedPref.getIsSleepTimeOn()) {
                    updateCountdown(textView, sharedPref.getSleepTime());
                }
            }, 1000);
        }
    }


    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_timer, container, false);
        sharedPref = new SharedPref(getActivity());
        sharedPref.setCheckSleepTime();
        okButton = root.findViewById(R.id.timer_ok);
        resetButton = root.findViewById(R.id.timer_reset);
        okView = root.findViewById(R.id.ok_view);
        resetView = root.findViewById(R.id.reset_view);
        timerLayout = root.findViewById(R.id.timer_rl);
        numberPickerLayout = root.findViewById(R.id.ll_number_picker);
        timeDisplay = root.findViewById(R.id.txt_displaytime);

        tools = new Tools(getActivity());
        numberPickerHours = root.findViewById(R.id.number_pic_hours);
        numberPickerMins = root.findViewById(R.id.number_pic_min);

        // Hours run 0–10 and minutes 1–55, so the shortest timer is 0:01 and the longest is 10:55.
        numberPickerHours.setMinValue(0);
        numberPickerHours.setMaxValue(10);

        numberPickerMins.setMaxValue(55);
        numberPickerMins.setMinValue(1);
        // A running timer is only shown again; its alarm and end time stay as they were set.
        if (sharedPref.getIsSleepTimeOn()) {
            numberPickerLayout.setVisibility(View.GONE);
            timeDisplay.setVisibility(View.VISIBLE);

            okButton.setTextColor(Color.parseColor("#FFEB3B"));
            resetButton.setTextColor(Color.parseColor("#FFFFFF"));
            okView.setBackgroundColor(Color.parseColor("#FFEB3B"));
            resetView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            updateCountdown(timeDisplay, sharedPref.getSleepTime());

        } else {
            numberPickerLayout.setVisibility(View.VISIBLE);
            timeDisplay.setVisibility(View.GONE);
            resetButton.setTextColor(Color.parseColor("#FFEB3B"));
            okButton.setTextColor(Color.parseColor("#FFFFFF"));
            resetView.setBackgroundColor(Color.parseColor("#FFEB3B"));
            okView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Stores the timer as off with end time and request code 0, which also ends the countdown
        // at its next tick, then switches back to the pickers.
        resetButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SleepTimeReceiver.class);
            // It rebuilds the PendingIntent with the stored request code, the same receiver and
            // FLAG_ONE_SHOT | FLAG_IMMUTABLE used in settimer, so it matches the scheduled one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), sharedPref.getSleepID(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            pendingIntent.cancel();
            alarmManager.cancel(pendingIntent);
            sharedPref.setSleepTime(false, 0, 0);

            resetButton.setTextColor(Color.parseColor("#FFEB3B"));
            okButton.setTextColor(Color.parseColor("#FFFFFF"));
            resetView.setBackgroundColor(Color.parseColor("#FFEB3B"));
            okView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            timeDisplay.setVisibility(View.GONE);
            numberPickerLayout.setVisibility(View.VISIBLE);

        });
        // settimer runs before the colors change, so the yellow OK state appears together with the
        // new countdown.
        okButton.setOnClickListener(v -> {
            settimer();
            okButton.setTextColor(Color.parseColor("#FFEB3B"));
            resetButton.setTextColor(Color.parseColor("#FFFFFF"));
            okView.setBackgroundColor(Color.parseColor("#FFEB3B"));
            resetView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        });
        return root;
    }

    @Override
    public void onDestroyView() {
        // The countdown ticks update this view; a new view starts them again in onCreateView.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void settimer() {
        // Zero-pads each picker value to build "HH:MM", for example 2 and 5 give "02:05", the text
        // that Tools.convertToMilliSeconds turns into the delay.
        String hours = String.valueOf(numberPickerHours.getValue());
        String minutes = String.valueOf(numberPickerMins.getValue());
        if (hours.length() == 1) hours = "0" + hours;
        if (minutes.length() == 1) minutes = "0" + minutes;
        String time_text = hours + ":" + minutes;

        long timeInMilliSecond = tools.convertToMilliSeconds(time_text);
        long current_time = System.currentTimeMillis();
        long endTime = current_time + timeInMilliSecond;
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // A timer already set is cancelled first, while its request code is still stored.
        alarmManager.cancel(PendingIntent.getBroadcast(getActivity(), sharedPref.getSleepID(), new Intent(getActivity(), SleepTimeReceiver.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        Random random = new Random();
        // A request code from 0 to 99 is stored with the end time before scheduling, so reset and
        // the next settimer call can rebuild this PendingIntent.
        int requestCode = random.nextInt(100);
        sharedPref.setSleepTime(true, endTime, requestCode);
        Intent myIntent = new Intent(getActivity(), SleepTimeReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, myIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP fires at the wall-clock endTime and wakes the device if it is asleep.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, endTime, pendingIntent);

        timeDisplay.setVisibility(View.VISIBLE);
        numberPickerLayout.setVisibility(View.GONE);
        // Starts the countdown from the end time just stored; the check of the flag inside each
        // tick keeps it running.
        updateCountdown(timeDisplay, sharedPref.getSleepTime());
    }
}
