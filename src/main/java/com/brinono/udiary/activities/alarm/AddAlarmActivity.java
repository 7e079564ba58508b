/*
 * Creates a new alarm, or edits one passed in under alarm_data, using a time picker, seven day
 * toggles and a tone chosen in RingToneListActivity. The day toggles write into alarmToBuild, the
 * picker into timeSelectedCalender, and the tone into selectedAlarmTone; saveAlarm reads all
 * three. For a new alarm it fills alarmToBuild with the time, a request code and the tone, and
 * inserts it through AlarmViewModel. For an edit, deleteAlarm cancels the pending Alarm broadcast
 * of the stored alarm and then updates its row, or, from the delete button, removes the row.
 * Either way the screen then closes.
 */
package com.brinono.udiary.activities.alarm;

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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brinono.udiary.R;
import com.brinono.udiary.activities.RingToneListActivity;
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

    private TextView mon, tues, wed, thrus, fri, sat, sun, deleteAlarmTv, toneSelectedTv;
    private ImageView closeAlarm;
    private TimePicker mTimePicker;
    private Calendar timeSelectedCalender;
    private Calendar currentTimeCalender;
    private TextView mAlarmSaveTv;
    private HashSet<String> daysSelected;
    private List<WeekDay> weekDayList;
    /**
     * Alarm being edited, read from the intent; null when adding, and only the edit paths read it.
     */
    private TBL_M_ALARM editAlarm;
    private AlarmViewModel mAlarmViewModel;
    /**
     * Set once in onCreate when alarm_data is present; chooses the update path in saveAlarm.
     */
    private boolean isForUpdate;
    /**
     * Holds the day flags the buttons toggle in both modes; when adding it is also the row
     * inserted, when editing its flags are copied into editAlarm.
     */
    private TBL_M_ALARM alarmToBuild;
    public static final String RING_TONE_LIST = "ring_list";
    private LinearLayout selectAlarmToneLl;
    public static final String RING_TONE_SELECTED = "r_selected";
    public static final String RING_TONE = "ring_tone";
    /**
     * Matches the tone list's result in onActivityResult.
     */
    private static final int RING_TONE_REQUEST = 2;
    /**
     * Tone saved with the alarm; starts as the default or stored tone and is replaced by a tone
     * returned from the list.
     */
    private AlarmToneList selectedAlarmTone;
    public static final String NOTE_ALARM_TONE_URI = "note_alarm_uri";
    public static final String NOTE_ALARM = "note_alarm";
    /**
     * One day in milliseconds.
     */
    public static final long ADD24Hrs = AlarmManager.INTERVAL_DAY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Colors the status bar with the accent; the next line's XOR flips the light-bar flag from
        // whatever the window already had, rather than forcing it on.
        window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        // Toggle the light status bar flag
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_alarm);
        mTimePicker = findViewById(R.id.timePicker);
        closeAlarm = findViewById(R.id.close_add_alarm);
        mAlarmSaveTv = findViewById(R.id.save_alarm_tv);
        deleteAlarmTv = findViewById(R.id.delete_alarm_tv);
        toneSelectedTv = findViewById(R.id.tone_selected);
        selectAlarmToneLl = findViewById(R.id.select_alarm_tone);
        mon = findViewById(R.id.mon);
        tues = findViewById(R.id.tue);
        wed = findViewById(R.id.wed);
        thrus = findViewById(R.id.thrus);
        fri = findViewById(R.id.fri);
        sat = findViewById(R.id.sat);
        sun = findViewById(R.id.sun);
        // A new alarm uses the system default alarm tone, and an edited one its stored tone, until
        // another is picked from the list.
        Uri defaultToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        Ringtone r = RingtoneManager.getRingtone(this, defaultToneUri);
        String defaultToneName = r.getTitle(this);
        // Stores the default tone as a title and uri pair, the same form the tone list returns.
        selectedAlarmTone = new AlarmToneList(defaultToneName, defaultToneUri.toString());
        toneSelectedTv.setText(defaultToneName);
        alarmToBuild = new TBL_M_ALARM();
        // Each of the seven day buttons flips its flag in alarmToBuild and restyles itself to
        // match, so the flag and the look stay in step.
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
        // The current tone goes along as an extra; the pick comes back through onActivityResult
        // under RING_TONE_REQUEST.
        selectAlarmToneLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddAlarmActivity.this, RingToneListActivity.class);
                i.putExtra(RING_TONE_SELECTED, selectedAlarmTone);
                startActivityForResult(i, RING_TONE_REQUEST);

            }
        });


        daysSelected = new HashSet<>();
        isForUpdate = false;
        // Supplies the insert, update and delete calls used when saving or deleting.
        mAlarmViewModel = ViewModelProviders.of(this).get(AlarmViewModel.class);
        // Captured once, when the screen opens: the starting hour and minute and today's date.
        currentTimeCalender = Calendar.getInstance();
        int hour = currentTimeCalender.get(Calendar.HOUR_OF_DAY);
        int min = currentTimeCalender.get(Calendar.MINUTE);
        timeSelectedCalender = Calendar.getInstance();
        // Edit mode: the picker, the days, the selected tone and its label start from the stored alarm.
        if (getIntent().hasExtra("alarm_data")) {
            isForUpdate = true;
            // The stored alarm supplies the time, days and tone; its request code is what
            // deleteAlarm uses to cancel the pending broadcast.
            editAlarm = getIntent().getParcelableExtra("alarm_data");
            selectedAlarmTone = new AlarmToneList(editAlarm.getAlarmToneName(), editAlarm.getAlarmToneUri());
            toneSelectedTv.setText(editAlarm.getAlarmToneName());
            // Also overwrites hour and min so the picker shows the stored time instead of now. The
            // date is today's, so a stored date days in the past does not keep the alarm there.
            timeSelectedCalender.setTimeInMillis(editAlarm.getTimeSelected());
            hour = timeSelectedCalender.get(Calendar.HOUR_OF_DAY);
            min = timeSelectedCalender.get(Calendar.MINUTE);
            timeSelectedCalender.set(currentTimeCalender.get(Calendar.YEAR), currentTimeCalender.get(Calendar.MONTH), currentTimeCalender.get(Calendar.DAY_OF_MONTH));
            // Only days set in the stored alarm are copied and highlighted; the rest keep
            // alarmToBuild's initial values and unstyled buttons.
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
            // The delete action is wired only in edit mode, the only case where editAlarm exists.
            deleteAlarmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAlarm(true,null);
                    Toast.makeText(AddAlarmActivity.this, "Alarm Deleted", Toast.LENGTH_SHORT).show();
                    AddAlarmActivity.this.finish();
                }
            });

        }else {
            // A new alarm starts at the current hour and minute; seconds are cleared later, in
            // saveAlarm.
            timeSelectedCalender.set(Calendar.HOUR_OF_DAY, hour);
            timeSelectedCalender.set(Calendar.MINUTE, min);
        }
        // setHour and setMinute exist from API 23; older releases use the setCurrent forms. The
        // values are set before the change listener below is registered, so they do not pass
        // through it; in edit mode timeSelectedCalender already holds them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTimePicker.setHour(hour);
            mTimePicker.setMinute(min);
        } else {
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(min);
        }

        // Only hour and minute change here, so the date stays today's.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
                timeSelectedCalender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                timeSelectedCalender.set(Calendar.MINUTE, minuteOfHour);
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
        // One WeekDay per name in the week_day_list resource, each starting unselected.
        List<String> weekDays = Arrays.asList(getResources().getStringArray(R.array.week_day_list));
        weekDayList = new ArrayList<>();
        for (int i = 0; i < weekDays.size(); i++) {
            weekDayList.add(new WeekDay(weekDays.get(i), false));
        }

    }

    /**
     * Styling for a day that is on; setViewNotSelected below undoes it by clearing the background
     * and using the accent text color.
     */
    private void setViewSelected(TextView textView) {
        textView.setBackground(getDrawable(R.drawable.circular_back));
        textView.setTextColor(Color.WHITE);
    }

    private void setViewNotSelected(TextView textView) {
        textView.setBackground(null);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
    }


    // Cancels the scheduled alarm of editAlarm; deletes it, or otherwise updates it from the given alarm
    private void deleteAlarm(boolean justDelete, TBL_M_ALARM tbl_m_alarm) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Needs editAlarm, so it is reached only from edit mode: the delete button and saveAlarm
        // with isForUpdate. With justDelete the row is removed by id before the broadcast is
        // cancelled; without it, tbl_m_alarm must be non-null because its time is read below.
        if(justDelete){
        mAlarmViewModel.deleteAlarm(editAlarm.getId());}
        Intent intent = new Intent(this, Alarm.class);
        // Cancel matches a pending broadcast by receiver class and request code; extras are not
        // compared. So it must use the request code stored with editAlarm. An edit keeps that
        // code, because updateAlarm does not store a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, editAlarm.getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        if(!justDelete) {
            // The day flags come from alarmToBuild, which onCreate seeded from editAlarm and the
            // buttons may have changed since.
            editAlarm.setMon(alarmToBuild.isMon());
            editAlarm.setTues(alarmToBuild.isTues());
            editAlarm.setWed(alarmToBuild.isWed());
            editAlarm.setThrus(alarmToBuild.isThrus());
            editAlarm.setFri(alarmToBuild.isFri());
            editAlarm.setSat(alarmToBuild.isSat());
            editAlarm.setSun(alarmToBuild.isSun());
            // Saving an edit always marks the alarm active again.
            editAlarm.setIsaAlarmActive(true);
            // The new time comes from the alarm built in saveAlarm.
            editAlarm.setTimeSelected(tbl_m_alarm.getTimeSelected());
            editAlarm.setAlarmToneName(selectedAlarmTone.getName());
            editAlarm.setAlarmToneUri(selectedAlarmTone.getUri());
            // editAlarm keeps its id and request code; only the days, active flag, time and tone
            // change before the update.
            mAlarmViewModel.updateAlarm(editAlarm);
        }
    }

    /**
     * Builds tbl_m_alarm as a carrier for the normalized time, a request code and the active flag,
     * then routes to the update or insert path and closes the screen.
     */
    private void saveAlarm() {
        TBL_M_ALARM tbl_m_alarm = new TBL_M_ALARM();
        tbl_m_alarm.setIsaAlarmActive(true);
        // Seconds and milliseconds are cleared so the alarm falls on the start of the picked
        // minute. Because of that, picking the current minute moves the alarm to tomorrow: saved
        // at 09:15:30 with 09:15 picked, 09:15:00 is already past.
        timeSelectedCalender.set(Calendar.SECOND, 0);
        timeSelectedCalender.set(Calendar.MILLISECOND, 0);
        long selectedAlarmTime = timeSelectedCalender.getTimeInMillis();
        // A time earlier than the moment of saving moves to the next day. For example, saved at
        // 22:00 with 07:00 picked, it becomes 07:00 tomorrow.
        selectedAlarmTime = selectedAlarmTime < System.currentTimeMillis() ? selectedAlarmTime + ADD24Hrs : selectedAlarmTime;
        tbl_m_alarm.setTimeSelected(selectedAlarmTime);
        // getStoredCount counts up on each call, so each new alarm gets its own request code.
        int requestCode = PreferenceManagerUtils.getStoredCount(this);
        // In edit mode this new code is not used: deleteAlarm reads only the time from
        // tbl_m_alarm.
        tbl_m_alarm.setRequestCode(requestCode);
        if (isForUpdate) {
            deleteAlarm(false, tbl_m_alarm);
        } else {
            // alarmToBuild already holds the day flags; the remaining fields are copied in before
            // the insert.
            alarmToBuild.setTimeSelected(tbl_m_alarm.getTimeSelected());
            alarmToBuild.setRequestCode(tbl_m_alarm.getRequestCode());
            alarmToBuild.setIsaAlarmActive(tbl_m_alarm.isIsaAlarmActive());
            alarmToBuild.setAlarmToneName(selectedAlarmTone.getName());
            alarmToBuild.setAlarmToneUri(selectedAlarmTone.getUri());
            mAlarmViewModel.insertAlarm(alarmToBuild);
        }
        // With no override in this class, the default Back handling closes the screen.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the tone request counts. RingToneListActivity returns OK even when
        // no row was tapped, with a null tone, so the null check keeps the previous choice and its
        // label.
        if ((requestCode == RING_TONE_REQUEST) && resultCode == RESULT_OK) {
            if (data.getParcelableExtra(RING_TONE) != null) {
                selectedAlarmTone = data.getParcelableExtra(RING_TONE);
                toneSelectedTv.setText(selectedAlarmTone.getName());
            }
        }

    }
}
