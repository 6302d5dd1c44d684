/*
 * Drives the alarm and sleep-timer screens through Robolectric from the tab screen and checks what
 * they schedule with the shadow AlarmManager. The alarm test sets a time and repeat days, picks a
 * station, fires the alarm and checks which station the player service gets; another test checks
 * the station list against reloads and a failed load; the timer test sets, fires, resets and
 * reopens the sleep timer. Each test starts from a fresh app made by startApp.
 */
package com.pritevia.fmradiotuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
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
import com.pritevia.fmradiotuner.utils.Constant;
import com.pritevia.fmradiotuner.utils.SharedPref;
import com.pritevia.fmradiotuner.utils.SleepTimeReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class AlarmTest extends RunningApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The alarm screen, opened from the tab screen's timer icon. */
    private AlarmActivity openAlarmScreen() {
        // The alarm screen is opened by intent, so the intent MainActivity started is taken and
        // run by hand.
        MainActivity main = startApp();
        main.findViewById(R.id.toolbar_timer).performClick();
        // setup runs the activity up to resumed, so AlarmActivity has shown the alarm tab.
        return Robolectric.buildActivity(AlarmActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void pickStation(AlarmFragment alarm, int position) {
        alarm.stationButton.performClick();
        // The station list loads over the network behind a progress dialog, and the list is only
        // ready once that dialog is gone.
        waitFor(() -> !alarm.progressDialog.isShowing());
        // The position is also passed as the id.
        alarm.stationList.performItemClick(null, position, position);
    }

    @Test
    public void anAlarmSwitchedOnPlaysThePickedStationOnItsDaysAndOffCancelsIt() throws Exception {
        AlarmActivity activity = openAlarmScreen();
        AlarmFragment alarm = (AlarmFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alarm_container);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs 1 to 7 from Sunday, so this is today plus two, wrapping around: today
        // Saturday (7) gives (8 % 7) + 1 = 2, Monday.
        int dayAfterTomorrow = (today + 1) % 7 + 1;

        // Midnight has passed today, so the first start is on the next repeat day.
        alarm.alarmTimeButton.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Midnight, which is always already past, so today is never the first trigger.
        picker.updateTime(0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("0:0", alarm.alarmTimeButton.getText().toString());

        // The dialog lists Monday first.
        alarm.repeatButton.performClick();
        ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // (day + 5) % 7 turns DAY_OF_WEEK into the dialog's Monday-first index: Monday (2) gives
        // 0, Sunday (1) gives 6.
        days.performItemClick(null, (today + 5) % 7, 0);
        days.performItemClick(null, (dayAfterTomorrow + 5) % 7, 0);
        // The button shows how many days are ticked.
        assertEquals("2", alarm.repeatButton.getText().toString());

        pickStation(alarm, 1);
        alarm.alarmOnButton.performClick();
        // Switching the alarm on twice, with another station picked in between, must leave one
        // alarm for the station picked last.
        pickStation(alarm, 2);
        assertEquals("Belarus Classic", alarm.stationButton.getText().toString());
        alarm.alarmOnButton.performClick();

        // Today's midnight has passed and tomorrow is not ticked, so the first start is the day
        // after tomorrow at 0:00, repeated daily.
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.getIntervalMs());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(scheduled.getTriggerAtMs());
        assertTrue(start.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(start.getTimeInMillis() < System.currentTimeMillis() + 3 * AlarmManager.INTERVAL_DAY);
        assertEquals(dayAfterTomorrow, start.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));
        // The toast gives the seconds until the first start; keeping only its digits and allowing
        // 2 seconds covers the time the test takes to run.
        long toldSeconds = Long.parseLong(ShadowToast.getTextOfLatestToast().replaceAll("\\D", ""));
        assertTrue(Math.abs(toldSeconds - (start.getTimeInMillis() - System.currentTimeMillis()) / 1000) <= 2);
        assertEquals(MyBroadcastReceiver.class.getName(), shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
        scheduled.operation.send();
        // The receiver starts the player service; the started service is consumed by the read
        // below, so a later check sees only new starts.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("Belarus Classic", ((ItemRadio) shadowOf(app).getNextStartedService().getSerializableExtra("radio")).getRadio_name());

        // Today is no longer a repeat day: the alarm fires but plays nothing.
        alarm.repeatButton.performClick();
        // The dialog is only shown once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, (today + 5) % 7, 0);
        // The day after tomorrow is still ticked, so the day list still applies and the receiver
        // returns before playing.
        scheduled.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no start since the one read above.
        assertNull(shadowOf(app).getNextStartedService());

        alarm.alarmOffButton.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void theStationListShowsEachStationOnceAndAFailedLoadFreesTheScreen() {
        AlarmFragment alarm = (AlarmFragment) openAlarmScreen().getSupportFragmentManager().findFragmentById(R.id.alarm_container);
        pickStation(alarm, 0);
        pickStation(alarm, 0);
        // Loading the list twice keeps five names, so a reload replaces the list instead of adding
        // to it.
        assertEquals(5, alarm.stationNames.size());

        // This path makes the server fail each request, so the load ends in an error.
        Constant.radio_api = server.base + "/down";
        alarm.stationButton.performClick();
        // Returns only when the failure closed the progress dialog; if it stayed open the test
        // would hang here.
        waitFor(() -> !alarm.progressDialog.isShowing());
    }

    @Test
    public void theSleepTimerCountsDownStopsPlaybackAndResetCancelsIt() throws Exception {
        AlarmActivity activity = openAlarmScreen();
        TabLayout tabs = activity.findViewById(R.id.alarm_tabs);
        tabs.getTabAt(1).select();
        // The tab switch commits asynchronously, so the timer fragment appears only after the
        // looper runs.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.alarm_container) instanceof TimerFragment);
        TimerFragment timer = (TimerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alarm_container);
        SharedPref sharedPref = new SharedPref(app);

        timer.numberPickerHours.setValue(0);
        timer.numberPickerMins.setValue(1);
        timer.okButton.performClick();
        // The display counts down, so a second may already have passed: "00:01:00" or "00:00:5x".
        assertTrue(timer.timeDisplay.getText().toString().matches("00:0(1:00|0:5\\d)"));
        assertTrue(sharedPref.getIsSleepTimeOn());
        // Unlike peek, getNextScheduledAlarm removes the alarm from the shadow's list, so the
        // count below covers only alarms set after this one.
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertEquals(SleepTimeReceiver.class.getName(), shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
        scheduled.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RadioPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(sharedPref.getIsSleepTimeOn());

        // Setting it again, or coming back to it, leaves one alarm at the time last set.
        timer.numberPickerHours.setValue(2);
        timer.okButton.performClick();
        // Pressing OK again must replace the alarm, not add a second one.
        timer.okButton.performClick();
        long end = sharedPref.getSleepTime();
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        // Each tab switch builds a new fragment, so the wait also checks that it isn't the old
        // instance; the new one reads the saved end time back.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.alarm_container) instanceof TimerFragment
                && activity.getSupportFragmentManager().findFragmentById(R.id.alarm_container) != timer);
        assertEquals(end, sharedPref.getSleepTime());
        // One alarm after two OKs and a reopened screen.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(sharedPref.getIsSleepTimeOn());
        ((TimerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alarm_container)).resetButton.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(sharedPref.getIsSleepTimeOn());
    }
}
