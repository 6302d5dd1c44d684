/*
 * Hosts the alarm and sleep-timer screens under two tabs and swaps the fragment in alarm_container
 * whenever a tab is picked. The first tab's screen is shown by hand on a fresh start, because the
 * tab selection listener never sees that tab.
 */
package com.pritevia.fmradiotuner.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.activities.ui.AlarmFragment;
import com.pritevia.fmradiotuner.activities.ui.TimerFragment;

/**
 * The alarm and the sleep timer, one tab each.
 */
public class AlarmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        TabLayout tabs = findViewById(R.id.alarm_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.tab_alarm));
        tabs.addTab(tabs.newTab().setText(R.string.tab_timer));
        // TabLayout selects the first tab added before this listener exists, so onTabSelected is
        // not called for it and the first screen needs the show(0) below.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // After recreation the fragment manager restores the fragment that was shown, and
        // replacing it here would drop that state.
        if (savedInstanceState == null) {
            show(0);
        }
    }

    private void show(int position) {
        // Every switch builds a new fragment, so a screen left and reopened starts over and must
        // read its state back from storage.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.alarm_container, position == 0 ? new AlarmFragment() : new TimerFragment()).commit();
    }
}
