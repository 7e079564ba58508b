/*
 * Builds a new alarm, or edits one passed in as alarm_data: the user picks a time, toggles seven
 * day views and chooses a tone, and the result is stored through AlarmViewModel. Day toggles are
 * written into alarmToBuild, and the TimePicker keeps the hour and minute of timeSelectedCalender
 * current. selectedAlarmTone starts at the device default and is replaced by the stored tone or by
 * the result from RingToneListActivity. In edit mode saveAlarm calls deleteAlarm(false, ...) to
 * cancel the old broadcast and update the stored row, and the delete button calls
 * deleteAlarm(true, null); otherwise saveAlarm inserts alarmToBuild.
 */
package com.brinono.udiary.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brinono.udiary.R;
import com.brinono.udiary.database.AlarmViewModel;
import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.model.AlarmToneList;
import com.brinono.udiary.model.WeekDay;
import com.brinono.udiary.reciever.Alarm;
import com.brinono.udiary.utils.PreferenceManagerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class AddAlarmActivity extends AppCompatActivity {
    public static final String NOTE_ALARM = "note_alarm";
    public static final String RING_TONE_LIST = "ring_list";
    /**
     * Result extra read in onActivityResult for the tone chosen in RingToneListActivity.
     */
    public static final String RING_TONE = "ring_tone";
    /**
     * Request code passed to startActivityForResult; onActivityResult acts only on results that
     * carry it.
     */
    private static final int RING_TONE_REQUEST = 2;
    /**
     * One day in milliseconds.
     */
    public static final long ADD24Hrs = AlarmManager.INTERVAL_DAY;
    /**
     * Extra key that sends the current tone to RingToneListActivity when that screen is opened.
     */
    public static final String RING_TONE_SELECTED = "r_selected";
    public static final String NOTE_ALARM_TONE_URI = "note_alarm_uri";

    //This will be used in case of update of ring tone
    private AlarmToneList selectedAlarmTone;
    /**
     * Its click listener is attached only in edit mode.
     */
    private TextView deleteAlarmTv;
    /**
     * True only when the intent carried alarm_data; saveAlarm uses it to choose between update and
     * insert.
     */
    private boolean isForUpdate;
    /**
     * Set only in edit mode. deleteAlarm reads it without a check, so it must be reached only
     * while isForUpdate is true.
     */
    private TBL_M_ALARM editAlarm;
    private HashSet<String> daysSelected;
    private TextView sun, mon, tues, wed, thrus, fri, sat;
    private List<WeekDay> weekDayList;
    private LinearLayout selectAlarmToneLl;
    private TextView toneSelectedTv;
    private TextView mAlarmSaveTv;
    /**
     * currentTimeCalender holds the moment onCreate ran; timeSelectedCalender holds the picked
     * time that saveAlarm turns into milliseconds.
     */
    private Calendar currentTimeCalender, timeSelectedCalender;
    private ImageView closeAlarm;
    private AlarmViewModel mAlarmViewModel;
    private TimePicker mTimePicker;
    /**
     * Collects the day flags from the day views. In create mode it is the entity that gets
     * inserted; in edit mode only its day flags are copied onto editAlarm.
     */
    private TBL_M_ALARM alarmToBuild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // XOR toggles the light status bar flag instead of setting it: the flag is turned on when
        // the decor view's current flags lack it and turned off when they already have it.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() ^ flags);

        setContentView(R.layout.activity_add_alarm);
        mTimePicker = findViewById(R.id.textSpacerNoTitle);
        closeAlarm = findViewById(R.id.clip_vertical);
        mAlarmSaveTv = findViewById(R.id.right);
        deleteAlarmTv = findViewById(R.id.decor_content_parent);
        toneSelectedTv = findViewById(R.id.timePicker);

        selectAlarmToneLl = findViewById(R.id.search_close_btn);
        mon = findViewById(R.id.message);
        tues = findViewById(R.id.transition_current_scene);
        wed = findViewById(R.id.useLogo);
        thrus = findViewById(R.id.text2);
        fri = findViewById(R.id.font_tv);
        sat = findViewById(R.id.reminder_title);
        sun = findViewById(R.id.src_over);

        // The device's default alarm tone is the starting selection. In edit mode the stored tone
        // replaces it, so saving without picking a tone keeps that tone.
        Uri defaultToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        Ringtone defaultRingtone = RingtoneManager.getRingtone(this, defaultToneUri);
        String defaultRingToneName = defaultRingtone.getTitle(this);

        selectedAlarmTone = new AlarmToneList(defaultRingToneName, defaultToneUri.toString());
        toneSelectedTv.setText(defaultRingToneName);

        alarmToBuild = new TBL_M_ALARM();

        // Each day view flips its own flag on alarmToBuild and switches its own style to match, so
        // the view styles keep mirroring the flags that will be saved. The other six listeners
        // follow the same pattern.
        mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmToBuild.isMon()) {
                    alarmToBuild.setMon(false);
                    setViewNotSelected(mon);
                } else {
                    alarmToBuild.setMon(true);
                    setViewSelected(mon);
                }
            }
        });

        tues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmToBuild.isTues()) {
                    alarmToBuild.setTues(false);
                    setViewNotSelected(tues);
                } else {
                    alarmToBuild.setTues(true);
                    setViewSelected(tues);
                }
            }
        });

        wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmToBuild.isWed()) {
                    alarmToBuild.setWed(false);
                    setViewNotSelected(wed);
                } else {
                    alarmToBuild.setWed(true);
                    setViewSelected(wed);
                }
            }
        });

        thrus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmToBuild.isThrus()) {
                    alarmToBuild.setThrus(false);
                    setViewNotSelected(thrus);
                } else {
                    alarmToBuild.setThrus(true);
                    setViewSelected(thrus);
                }
            }
        });

        fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmToBuild.isFri()) {
                    alarmToBuild.setFri(false);
                    setViewNotSelected(fri);
                } else {
                    alarmToBuild.setFri(true);
                    setViewSelected(fri);
                }
            }
        });

        sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmToBuild.isSat()) {
                    alarmToBuild.setSat(false);
                    setViewNotSelected(sat);
                } else {
                    alarmToBuild.setSat(true);
                    setViewSelected(sat);
                }
            }
        });

        sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmToBuild.isSun()) {
                    alarmToBuild.setSun(false);
                    setViewNotSelected(sun);
                } else {
                    alarmToBuild.setSun(true);
                    setViewSelected(sun);
                }
            }
        });



        selectAlarmToneLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddAlarmActivity.this, RingToneListActivity.class);
                // The current tone goes to the list screen, and the user's choice comes back
                // through onActivityResult under RING_TONE_REQUEST.
                intent.putExtra(RING_TONE_SELECTED, selectedAlarmTone);
                startActivityForResult(intent, RING_TONE_REQUEST);
            }
        });

        daysSelected = new HashSet<>();
        isForUpdate = false;
        mAlarmViewModel = ViewModelProviders.of(this).get(AlarmViewModel.class);

        // Hour and minute default to the current time; edit mode overwrites them with the stored
        // alarm's values before the picker is set.
        currentTimeCalender = Calendar.getInstance();
        int hour = currentTimeCalender.get(Calendar.HOUR_OF_DAY);
        int minute = currentTimeCalender.get(Calendar.MINUTE);


        // Only hour and minute are changed below; in edit mode the date part is set to today's.
        timeSelectedCalender = Calendar.getInstance();

        // Edit mode: the alarm to change arrives as a parcelable extra.
        if (getIntent().hasExtra("alarm_data")) {
            isForUpdate = true;
            editAlarm = getIntent().getParcelableExtra("alarm_data");

            selectedAlarmTone = new AlarmToneList(editAlarm.getAlarmToneName(), editAlarm.getAlarmToneUri());
            toneSelectedTv.setText(editAlarm.getAlarmToneName());
            // The stored time gives the picker's starting hour and minute, on today's date, so a
            // stored date days in the past does not keep the alarm there.
            timeSelectedCalender.setTimeInMillis(editAlarm.getTimeSelected());
            hour = timeSelectedCalender.get(Calendar.HOUR_OF_DAY);
            minute = timeSelectedCalender.get(Calendar.MINUTE);
            // Example: a stored alarm at 08:00 three days ago becomes 08:00 today. This set call
            // changes only year, month and day, so the stored seconds remain until saveAlarm
            // clears them.
            timeSelectedCalender.set(currentTimeCalender.get(Calendar.YEAR), currentTimeCalender.get(Calendar.MONTH), currentTimeCalender.get(Calendar.DAY_OF_MONTH));

            // Only days switched on in the stored alarm are turned on, both in alarmToBuild and in
            // the view styles, so later taps toggle from the stored state.
            if (editAlarm.isMon()) {
                alarmToBuild.setMon(true);
                setViewSelected(mon);
            }
            if (editAlarm.isTues()) {
                alarmToBuild.setTues(true);
                setViewSelected(tues);
            }
            if (editAlarm.isWed()) {
                alarmToBuild.setWed(true);
                setViewSelected(wed);
            }
            if (editAlarm.isThrus()) {
                alarmToBuild.setThrus(true);
                setViewSelected(thrus);
            }
            if (editAlarm.isFri()) {
                alarmToBuild.setFri(true);
                setViewSelected(fri);
            }
            if (editAlarm.isSat()) {
                alarmToBuild.setSat(true);
                setViewSelected(sat);
            }
            if (editAlarm.isSun()) {
                alarmToBuild.setSun(true);
                setViewSelected(sun);
            }

            // Passing null works here because the update branch of deleteAlarm, the only branch
            // that reads the alarm argument, is skipped when deleting.
            deleteAlarmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAlarm(true, null);
                    Toast.makeText(AddAlarmActivity.this, "Alarm Deleted", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            // Create mode: the calendar already holds the current time, so this sets the same hour
            // and minute again; saveAlarm clears the seconds later.
            timeSelectedCalender.set(Calendar.HOUR_OF_DAY, hour);
            timeSelectedCalender.set(Calendar.MINUTE, minute);
        }

        // setHour and setMinute exist from API 23; older devices use setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTimePicker.setHour(hour);
            mTimePicker.setMinute(minute);
        } else {
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);
        }
        // The listener is added after the starting values are set, and from then on it changes
        // only hour and minute, so the date part set above is kept.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                timeSelectedCalender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                timeSelectedCalender.set(Calendar.MINUTE, minute);
            }
        });

        mAlarmSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm();
            }
        });

        closeAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // One WeekDay for each entry of the week_day_list resource, each starting unselected.
        List<String> weekDay = Arrays.asList(getResources().getStringArray(R.array.week_day_list));
        weekDayList = new ArrayList<>();
        for (int i = 0; i < weekDay.size(); i++) {
            weekDayList.add(new WeekDay(weekDay.get(i), false));
        }

    }

    private void setViewSelected(TextView view) {
        view.setBackground(getDrawable(R.drawable.circular_back));
        view.setTextColor(Color.WHITE);
    }

    /**
     * Clearing the background and restoring the accent text colour undoes setViewSelected.
     */
    private void setViewNotSelected(TextView view) {
        view.setBackground(null);
        view.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Cancels the scheduled broadcast of the alarm being edited, then either deletes it from
     * the database or updates it with the selected days, time and tone.
     *
     * @param deleteAlarm true to delete the alarm, false to update it
     * @param alarm holds the new time; used only when updating
     */
    private void deleteAlarm(boolean deleteAlarm, TBL_M_ALARM alarm) {

        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (deleteAlarm) {
            // The row is removed before the broadcast is cancelled; the cancel below runs both
            // when deleting and when updating.
            mAlarmViewModel.deleteAlarm(editAlarm.getId());
        }
        Intent myIntent = new Intent(this, Alarm.class);
        // An intent for the same receiver with the alarm's stored request code matches a pending
        // broadcast created the same way, so the cancel below removes that broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, editAlarm.getRequestCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // getSystemService may return null, and in that case the cancel is skipped.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        if (!deleteAlarm) {
            editAlarm.setMon(alarmToBuild.isMon());
            editAlarm.setTues(alarmToBuild.isTues());
            editAlarm.setWed(alarmToBuild.isWed());
            editAlarm.setThrus(alarmToBuild.isThrus());
            editAlarm.setFri(alarmToBuild.isFri());
            editAlarm.setSat(alarmToBuild.isSat());
            editAlarm.setSun(alarmToBuild.isSun());
            // An updated alarm is marked active again, even if it was switched off before.
            editAlarm.setIsaAlarmActive(true);
            // The new time from saveAlarm replaces the old one. The alarm keeps its request code,
            // because updateAlarm does not store a new one.
            editAlarm.setTimeSelected(alarm.getTimeSelected());
            editAlarm.setAlarmToneName(selectedAlarmTone.getName());
            editAlarm.setAlarmToneUri(selectedAlarmTone.getUri());
            mAlarmViewModel.updateAlarm(editAlarm);
        }
    }

    private void saveAlarm() {

        // This temporary alarm carries only the time, the request code and the active flag; the
        // days and tone come from alarmToBuild, editAlarm and selectedAlarmTone.
        TBL_M_ALARM alarm = new TBL_M_ALARM();
        alarm.setIsaAlarmActive(true);
        // Seconds and milliseconds are cleared so the alarm falls at the start of the picked
        // minute; in edit mode this also drops the stored seconds.
        timeSelectedCalender.set(Calendar.SECOND, 0);
        timeSelectedCalender.set(Calendar.MILLISECOND, 0);
        long alarmTimeMills = timeSelectedCalender.getTimeInMillis();

        // The comparison is against the time of saving. Example: saved at 10:00 and set to 09:30,
        // one day is added, giving 09:30 the next day.
        if (alarmTimeMills < System.currentTimeMillis()) {
            // Only one day is added, and the calendar is on today's date, so the result lies
            // within the next 24 hours.
            alarmTimeMills += ADD24Hrs;
        }
        alarm.setTimeSelected(alarmTimeMills);
        // In create mode this request code is copied onto the inserted row.
        alarm.setRequestCode(PreferenceManagerUtils.getStoredCount(this));

        if (isForUpdate) {
            deleteAlarm(false, alarm);
        } else {
            alarmToBuild.setTimeSelected(alarm.getTimeSelected());
            alarmToBuild.setRequestCode(alarm.getRequestCode());
            alarmToBuild.setIsaAlarmActive(alarm.isIsaAlarmActive());
            alarmToBuild.setAlarmToneName(selectedAlarmTone.getName());
            alarmToBuild.setAlarmToneUri(selectedAlarmTone.getUri());
            mAlarmViewModel.insertAlarm(alarmToBuild);
        }
        // Leaves the screen right after the insert or update is requested.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled tone screen returns a different result code, so the current tone is kept.
        if (requestCode == RING_TONE_REQUEST) {
            if (resultCode == RESULT_OK) {
                selectedAlarmTone = data.getParcelableExtra(AddAlarmActivity.RING_TONE);
                toneSelectedTv.setText(selectedAlarmTone.getName());
            }
        }
    }
}
