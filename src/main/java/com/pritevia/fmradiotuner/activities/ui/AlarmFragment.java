/*
 * Lets the user pick an alarm time, repeat weekdays and a station, and schedules a daily wake-up
 * broadcast to MyBroadcastReceiver that carries the chosen station's list position. The repeat
 * days and the on/off state live in the "sh_days" preferences. onCreateView reads them to count
 * the days and color the on/off controls, showRepeatDialog writes one key per toggle, and the on
 * button reads them back when it computes the first trigger. The time picker fills alarmHour and
 * alarmMinute, and the station dialog, filled by the Volley response in loadStations, sets
 * selectedPosition. If either is never picked, the on button uses 0, which means midnight or the
 * first station.
 */
package com.pritevia.fmradiotuner.activities.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.JsonArrayRequest;
import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.models.ItemRadio;
import com.pritevia.fmradiotuner.services.MyBroadcastReceiver;
import com.pritevia.fmradiotuner.utils.Constant;
import com.pritevia.fmradiotuner.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmFragment extends Fragment {

    public Button alarmTimeButton, alarmOnButton, alarmOffButton, repeatButton, stationButton;

    /**
     * Hour (0–23) and minute from the time picker. Both start at 0 and are not restored from the
     * stored "time" text, so a fresh view schedules midnight until a time is picked.
     */
    public int alarmHour;
    public int alarmMinute;

    /**
     * Starting check states for the repeat dialog, Monday first, rebuilt from preferences each
     * time the dialog opens.
     */
    public boolean[] checkedItems;


    /**
     * Number of repeat days that are set, shown as the repeat button's text. onCreateView counts
     * it from preferences, then each toggle in showRepeatDialog moves it by one.
     */
    public int dayCount = 0;

    /**
     * Built anew on every station-button tap, after loadStations has queued its request, and shown
     * by that request's response.
     */
    @Nullable
    public Dialog stationDialog;
    /**
     * Created in loadStations right after its request is queued, and dismissed by that request's
     * callbacks.
     */
    @Nullable
    public ProgressDialog progressDialog;
    /**
     * stationNames and radioList grow in step, so entry k of one matches entry k of the other, and
     * a position picked in the dialog indexes both.
     */
    public ArrayList<String> stationNames;
    public ArrayList<ItemRadio> radioList;
    public ListView stationList;
    /**
     * Position tapped in the station list, sent to the receiver as the "itemPosition" extra; it
     * stays 0 until a station is picked.
     */
    public int selectedPosition;
    /**
     * daysPrefs ("sh_days") holds the lowercase weekday keys, "alarm" and "time"; daysEditor is
     * its one editor and is committed synchronously after each change.
     */
    public SharedPreferences daysPrefs, sharedPreferences;
    public SharedPreferences.Editor daysEditor;

    /**
     * Labels for the repeat dialog: index 0–6 is Monday–Sunday, the order showRepeatDialog uses to
     * map "which" onto the preference keys.
     */
    public String[] days;

    public View alarmView, timerView;

    /**
     * Forces the soft keyboard hidden for the activity window, then hides it from the focused view
     * if there is one. The context must be an AppCompatActivity; any exception, a failed cast
     * included, is caught and only printed.
     */
    public static void hideKeyboard(@NonNull Context context) {
        try {
            ((AppCompatActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (((AppCompatActivity) context).getCurrentFocus() != null && Objects.requireNonNull(((AppCompatActivity) context).getCurrentFocus()).getWindowToken() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(((AppCompatActivity) context).getCurrentFocus()).getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues a Volley GET for the stations of the given country and shows a non-cancelable
     * progress dialog until the response or the error dismisses it. A null country is joined into
     * the URL as the text "null". After each parsed station the adapter is rebuilt over
     * stationNames and the station dialog is shown.
     */
    public final void loadStations(@Nullable String country) {
        String url = Constant.radio_api + "/json/stations/bycountry/" + country;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                response -> {
                    // Each answer replaces the list, so tapping the station button again shows
                    // every station once.
                    radioList.clear();
                    stationNames.clear();
                    // An entry that lacks any of the four keys throws JSONException and is skipped
                    // after its stack trace is printed; the entries after it still load.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject stationObject = response.getJSONObject(i);


                            ItemRadio item_radio = new ItemRadio();
                            // The id is the entry's index in the response, so it runs ahead of the
                            // list position once an earlier entry has been skipped.
                            item_radio.setId(String.valueOf(i));
                            item_radio.setRadio_id(stationObject.getString("stationuuid"));
                            item_radio.setRadio_name(stationObject.getString("name"));
                            item_radio.setRadio_image(stationObject.getString("favicon"));
                            item_radio.setRadio_url(stationObject.getString("url"));


                            radioList.add(item_radio);

                            // The shared Constant.item_radio is refilled from radioList after
                            // every addition, so at the end it holds the same stations in the same
                            // order.
                            Constant.item_radio.clear();
                            Constant.item_radio.addAll(radioList);
                            stationNames.add(item_radio.getRadio_name());

                            ArrayAdapter<String> listViewAdapter = new ArrayAdapter<>(
                                    getActivity(),
                                    R.layout.layout_listview,
                                    R.id.list_content,
                                    stationNames
                            );

                            stationList.setAdapter(listViewAdapter);
                            stationDialog.show();
                            // Dismissing a dialog that is already dismissed does nothing, so the
                            // repeated calls here and after the loop are harmless.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("Response:", String.valueOf(response));
                    // An empty answer shows no list, and must still free the screen.
                    progressDialog.dismiss();

                }, error -> {
                    Log.e("Volley", error.toString());
                    progressDialog.dismiss();
                });
        // The request is added before progressDialog is created. Volley delivers its callbacks on
        // the main thread, which cannot happen until this method returns, so they see the new
        // dialog.
        Tools.requestQueue(getActivity()).add(jsonArrayRequest);
        progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        progressDialog.setMessage("Load Stations");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alarm, container, false);
        //widgets are initiated
        hideKeyboard(getActivity());
        alarmTimeButton = root.findViewById(R.id.alarm_ed_time);
        alarmOnButton = root.findViewById(R.id.alarm_on);

        stationNames = new ArrayList<>();
        radioList = new ArrayList<>();

        alarmView = root.findViewById(R.id.alarm_view);
        timerView = root.findViewById(R.id.timer_view);


        daysPrefs = getActivity().getSharedPreferences("sh_days", Context.MODE_PRIVATE);
        daysEditor = daysPrefs.edit();
        days = new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "saturday", "Sunday"};


        sharedPreferences = getActivity().getSharedPreferences("sh_latlng", Context.MODE_PRIVATE);

        alarmOffButton = root.findViewById(R.id.alarm_off);

        repeatButton = root.findViewById(R.id.alarm_ed_repeat);
        stationButton = root.findViewById(R.id.alarm_ed_station);

        repeatButton.setOnClickListener(v -> showRepeatDialog());
        // Counts the stored repeat days for the button label; for example, Monday and Friday set
        // give 2.
        dayCount = 0;
        if (daysPrefs.getBoolean("monday", false)) {
            dayCount++;
        }
        if (daysPrefs.getBoolean("tuesday", false)) {
            dayCount++;
        }
        if (daysPrefs.getBoolean("wednesday", false)) {
            dayCount++;
        }
        if (daysPrefs.getBoolean("thursday", false)) {
            dayCount++;
        }
        if (daysPrefs.getBoolean("friday", false)) {
            dayCount++;
        }
        if (daysPrefs.getBoolean("saturday", false)) {
            dayCount++;
        }
        if (daysPrefs.getBoolean("sunday", false)) {
            dayCount++;
        }
        // The colors follow the stored on/off state: the active button and its view turn yellow,
        // and the other pair turns white.
        if (daysPrefs.getBoolean("alarm", false)) {
            alarmOnButton.setTextColor(Color.parseColor("#FFEB3B"));
            alarmOffButton.setTextColor(Color.parseColor("#FFFFFF"));
            alarmView.setBackgroundColor(Color.parseColor("#FFEB3B"));
            timerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            alarmOffButton.setTextColor(Color.parseColor("#FFEB3B"));
            alarmOnButton.setTextColor(Color.parseColor("#FFFFFF"));
            timerView.setBackgroundColor(Color.parseColor("#FFEB3B"));
            alarmView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }
        repeatButton.setText("" + dayCount);
        alarmOnButton.setOnClickListener(v -> {
                    // Stores the on state and the time exactly as the button shows it, for example
                    // "7:5" for 07:05, because the picker text is not zero-padded.
                    daysEditor.putBoolean("alarm", true);
                    daysEditor.putString("time", alarmTimeButton.getText().toString());
                    daysEditor.commit();
                    alarmOnButton.setTextColor(Color.parseColor("#FFEB3B"));
                    alarmOffButton.setTextColor(Color.parseColor("#FFFFFF"));
                    alarmView.setBackgroundColor(Color.parseColor("#FFEB3B"));
                    timerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    // The start is the next picked hour and minute still ahead, on a repeat day
                    // when any are chosen. Seconds and milliseconds are kept from the current time.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
                    calendar.set(Calendar.MINUTE, alarmMinute);
                    Intent intent = new Intent(getContext(), MyBroadcastReceiver.class);
                    intent.putExtra("itemPosition", selectedPosition);
                    // The off button must build its PendingIntent with this same request code,
                    // receiver class and FLAG_IMMUTABLE. Only then does it match this alarm and
                    // cancel it. Extras play no part in that match.
                    int requestCode = 234324243;
                    // FLAG_UPDATE_CURRENT puts this station into an alarm that was switched on before.
                    PendingIntent recurringRadio = PendingIntent.getBroadcast(getActivity(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarms = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    // Turns each set weekday key into Calendar's DAY_OF_WEEK constant, so the loop
                    // below can compare it with the candidate date.
                    Set<Integer> repeatDays = new HashSet<>();

            if (daysPrefs.getBoolean("monday", false)) {
                repeatDays.add(Calendar.MONDAY);
            }
            if (daysPrefs.getBoolean("tuesday", false)) {
                repeatDays.add(Calendar.TUESDAY);
            }
            if (daysPrefs.getBoolean("wednesday", false)) {
                repeatDays.add(Calendar.WEDNESDAY);
            }
            if (daysPrefs.getBoolean("thursday", false)) {
                repeatDays.add(Calendar.THURSDAY);
            }
            if (daysPrefs.getBoolean("friday", false)) {
                repeatDays.add(Calendar.FRIDAY);
            }
            if (daysPrefs.getBoolean("saturday", false)) {
                repeatDays.add(Calendar.SATURDAY);
            }
            if (daysPrefs.getBoolean("sunday", false)) {
                repeatDays.add(Calendar.SUNDAY);
            }

            // Steps one day at a time until the candidate is in the future and, when any repeat
            // days are set, falls on one of them. Example: on Wednesday at 10:00, with 07:30
            // picked and Monday and Friday chosen, Wednesday 07:30 is past and Thursday is not
            // chosen, so the alarm takes Friday 07:30. With no days set, it stops at the first
            // future 07:30.
            while (calendar.getTimeInMillis() <= System.currentTimeMillis() || !repeatDays.isEmpty() && !repeatDays.contains(calendar.get(Calendar.DAY_OF_WEEK))) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            // The alarm repeats every 24 hours from the first trigger; MyBroadcastReceiver plays
            // only on the repeat days.
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, recurringRadio);

                    // Shows the whole seconds until the first trigger: the millisecond difference
                    // divided by 1000 and truncated.
                    Toast.makeText(getActivity(), "Alarm set in " + (calendar.getTimeInMillis() - System.currentTimeMillis()) / 1000 + " seconds", Toast.LENGTH_LONG).show();
                }
        );

        alarmOffButton.setOnClickListener(v -> {
                    // Clears the on state and the stored time before the alarm is cancelled.
                    daysEditor.putBoolean("alarm", false);
                    daysEditor.putString("time", "");
                    daysEditor.commit();
                    alarmOffButton.setTextColor(Color.parseColor("#FFEB3B"));
                    alarmOnButton.setTextColor(Color.parseColor("#FFFFFF"));
                    timerView.setBackgroundColor(Color.parseColor("#FFEB3B"));
                    alarmView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    Intent intent = new Intent(getActivity(), MyBroadcastReceiver.class);

                    int requestCode = 234324243;
                    PendingIntent recurringRadio = PendingIntent.getBroadcast(getActivity(), requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarms = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                    // Cancels the PendingIntent token as well as the AlarmManager entry, so a
                    // later getBroadcast with this request code builds a new one.
                    recurringRadio.cancel();
                    alarms.cancel(recurringRadio);
                }
        );


        stationButton.setOnClickListener(v -> {
            // The country is fixed here. The request is queued first, and the dialog below is
            // built in this same tap, before the response can arrive; loadStations only shows it
            // once stations come in.
            loadStations("Belarus");

            stationDialog = new Dialog(getActivity());
            stationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stationDialog.setContentView(R.layout.layout_list_station);

            stationList = stationDialog.findViewById(R.id.list);

            // Picking a row stores its position for the alarm intent, puts the station name on the
            // button and closes the dialog.
            stationList.setOnItemClickListener((parent, view, position, id) -> {
                selectedPosition = position;
                String itemValue = (String) stationList.getItemAtPosition(position);
                stationButton.setText(itemValue);
                Toast.makeText(getActivity(), "Position :" + selectedPosition + "  ListItem : " + itemValue, Toast.LENGTH_LONG).show();

                stationDialog.cancel();
            });
        });

        // The button takes no key input and shows no cursor, so the time only changes through the
        // picker.
        alarmTimeButton.setOnKeyListener(null);
        alarmTimeButton.setCursorVisible(false);

        alarmTimeButton.setOnClickListener(v -> {
            // The picker opens at the current hour and minute, in 24-hour mode.
            Calendar currentTime = Calendar.getInstance();
            int hour = currentTime.get(Calendar.HOUR_OF_DAY);
            int minute = currentTime.get(Calendar.MINUTE);

            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), (timePicker, selectedHour, selectedMinute) -> {
                // The button text is not padded, for example "7:5", while the int fields keep the
                // values the on button schedules.
                alarmTimeButton.setText(selectedHour + ":" + selectedMinute);
                alarmHour = selectedHour;
                alarmMinute = selectedMinute;
            }, hour, minute, true);//Yes 24 hour time
            timePickerDialog.setTitle("Select Time");
            timePickerDialog.show();

        });

        return root;
    }


    /**
     * Opens a multi-choice dialog of weekdays, seeded from preferences. Each toggle commits its
     * key at once and moves dayCount by one, so the repeat button updates live and the choice is
     * kept even if the dialog closes without OK; OK only dismisses it.
     */
    public final void showRepeatDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireActivity());
        checkedItems = new boolean[]{daysPrefs.getBoolean("monday", false), daysPrefs.getBoolean("tuesday", false),
                daysPrefs.getBoolean("wednesday", false), daysPrefs.getBoolean("thursday", false),
                daysPrefs.getBoolean("friday", false), daysPrefs.getBoolean("saturday", false),
                daysPrefs.getBoolean("sunday", false)};
        // Set the dialog title
        builder.setTitle("Repeat Days")

                .setMultiChoiceItems(days, checkedItems, (dialog, which, isChecked) -> {
                    Toast.makeText(getActivity(), "Position: " + which + " Value: " + days[which] + " State: " + (isChecked ? "checked" : "unchecked"), Toast.LENGTH_LONG).show();
                    // "which" is 0–6 in the order of days, so 0 maps to "monday" and 6 to
                    // "sunday", and only one branch matches per call.
                    if (isChecked) {
                        if (which == 0) {
                            daysEditor.putBoolean("monday", true);
                            daysEditor.commit();
                            dayCount++;
                            Log.d("monday", "true");
                        }
                        if (which == 1) {
                            daysEditor.putBoolean("tuesday", true);
                            daysEditor.commit();
                            dayCount++;
                        }
                        if (which == 2) {
                            daysEditor.putBoolean("wednesday", true);
                            daysEditor.commit();
                            dayCount++;
                        }
                        if (which == 3) {
                            daysEditor.putBoolean("thursday", true);
                            daysEditor.commit();
                            dayCount++;
                        }
                        if (which == 4) {
                            daysEditor.putBoolean("friday", true);
                            daysEditor.commit();
                            dayCount++;
                        }
                        if (which == 5) {
                            daysEditor.putBoolean("saturday", true);
                            daysEditor.commit();
                            dayCount++;
                        }
                        if (which == 6) {
                            daysEditor.putBoolean("sunday", true);
                            daysEditor.commit();
                            dayCount++;
                        }
                    } else {
                        if (which == 0) {
                            daysEditor.putBoolean("monday", false);
                            daysEditor.commit();
                            dayCount--;
                        }
                        if (which == 1) {
                            daysEditor.putBoolean("tuesday", false);
                            daysEditor.commit();
                            dayCount--;
                        }
                        if (which == 2) {
                            daysEditor.putBoolean("wednesday", false);
                            daysEditor.commit();
                            dayCount--;
                        }
                        if (which == 3) {
                            daysEditor.putBoolean("thursday", false);
                            daysEditor.commit();
                            dayCount--;
                        }
                        if (which == 4) {
                            daysEditor.putBoolean("friday", false);
                            daysEditor.commit();
                            dayCount--;
                        }
                        if (which == 5) {
                            daysEditor.putBoolean("saturday", false);
                            daysEditor.commit();
                            dayCount--;
                        }
                        if (which == 6) {
                            daysEditor.putBoolean("sunday", false);
                            daysEditor.commit();
                            dayCount--;
                        }
                    }
                    // The label shows the running count, for example "3" after checking a third
                    // day.
                    repeatButton.setText("" + dayCount);
                });

        // Set the action buttons
        builder.setPositiveButton("ok", (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = builder.create();

        dialog.show();

    }


}
