package com.pritevia.fmradiotuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.pritevia.fmradiotuner.activities.AlarmActivity;
import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.activities.ui.AlarmFragment;
import com.pritevia.fmradiotuner.activities.ui.TimerFragment;
import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.services.MyBroadcastReceiver;
import com.pritevia.fmradiotuner.services.RadioPlayerService;
import com.pritevia.fmradiotuner.utils.SharedPref;
import com.pritevia.fmradiotuner.utils.SleepTimeReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class AlarmTest extends RunningApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The alarm screen, opened from the tab screen's timer icon. */
    private AlarmActivity openAlarmScreen() {
        MainActivity main = startApp();
        main.findViewById(R.id.toolbar_timer).performClick();
        return Robolectric.buildActivity(AlarmActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anAlarmSwitchedOnPlaysThePickedStationAndOffCancelsIt() throws Exception {
        AlarmActivity activity = openAlarmScreen();
        AlarmFragment alarm = (AlarmFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alarm_container);

        alarm.alarmTimeButton.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("7:30", alarm.alarmTimeButton.getText().toString());

        alarm.repeatButton.performClick();
        ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        days.performItemClick(null, 0, 0);
        days.performItemClick(null, 4, 4);
        assertEquals("2", alarm.repeatButton.getText().toString());

        alarm.stationButton.performClick();
        waitFor(() -> alarm.stationNames.size() == 5);
        alarm.stationList.performItemClick(null, 2, 2);
        assertEquals("Belarus Classic", alarm.stationButton.getText().toString());

        alarm.alarmOnButton.performClick();
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.getIntervalMs());
        assertEquals(MyBroadcastReceiver.class.getName(), shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
        scheduled.operation.send();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("Belarus Classic", ((ItemRadio) shadowOf(app).getNextStartedService().getSerializableExtra("radio")).getRadio_name());

        alarm.alarmOffButton.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void theSleepTimerCountsDownStopsPlaybackAndResetCancelsIt() throws Exception {
        AlarmActivity activity = openAlarmScreen();
        TabLayout tabs = activity.findViewById(R.id.alarm_tabs);
        tabs.getTabAt(1).select();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.alarm_container) instanceof TimerFragment);
        TimerFragment timer = (TimerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alarm_container);
        SharedPref sharedPref = new SharedPref(app);

        timer.numberPickerHours.setValue(0);
        timer.numberPickerMins.setValue(1);
        timer.okButton.performClick();
        assertTrue(timer.timeDisplay.getText().toString().matches("00:0(1:00|0:5\\d)"));
        assertTrue(sharedPref.getIsSleepTimeOn());
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertEquals(SleepTimeReceiver.class.getName(), shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
        scheduled.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RadioPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(sharedPref.getIsSleepTimeOn());

        timer.okButton.performClick();
        assertTrue(sharedPref.getIsSleepTimeOn());
        timer.resetButton.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(sharedPref.getIsSleepTimeOn());
    }
}
