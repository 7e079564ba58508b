/*
 * Shows a full-screen alarm, even over the lock screen, when an alarm broadcast opens it with an
 * alarm id and a tone URI. On start it writes the stored alarm's status as false on a background
 * task and loops the tone on the alarm stream. Once the row is loaded, it re-arms the alarm one
 * day later if today's weekday is among its repeat days. Snooze stops the tone and schedules the
 * same broadcast five minutes ahead before closing; close only stops the tone and finishes. The
 * media player and the loaded alarm row are shared between these steps, and the row is read only
 * after the background load fills it.
 */
package com.brinono.udiary.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinono.udiary.R;
import com.brinono.udiary.database.NotesDao;
import com.brinono.udiary.database.NotesDatabase;
import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.reciever.Alarm;
import com.brinono.udiary.utils.PreferenceManagerUtils;

import java.util.Calendar;

public class AlarmMessageActivity extends AppCompatActivity {

    /**
     * Data access object taken from the shared notes database in onCreate; every database call
     * here runs inside an AsyncTask, off the main thread.
     */
    private NotesDao dbDao;
    /**
     * Alarm row id read from the "note_alarm" extra; snooze passes it on unchanged so the next
     * screen loads the same row.
     */
    private long alarmId;
    /**
     * Tone to play, parsed from the "note_alarm_uri" extra and reused as the snooze extra.
     */
    private Uri alarmUri;
    private TextView closeReminderScreenTv;
    public static final String GET_ALARM = "get_alarm";
    private Ringtone ringtone;
    /**
     * Created in playAlarm, stopped by either button and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Row loaded by updateAlarm's background task; it stays null until then, and afterwards null
     * means no row matched alarmId.
     */
    private TBL_M_ALARM tbl_m_alarm;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ringtone != null)
            ringtone.stop();
        // Releasing here frees the player whichever way the screen closes, including after a
        // button has already stopped it.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notes);
        Window window = getWindow();
        // These flags let the alarm show above the keyguard and wake the display, so it is visible
        // without unlocking.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getSupportActionBar().hide();
        dbDao = NotesDatabase.getNotesDatabaseInstance(this).getNotesDao();
        Bundle bundle = getIntent().getExtras();
        // Both keys are the ones the re-arm and snooze code put into the broadcast intent, so the
        // extras match whichever path fired the alarm.
        alarmId = bundle.getLong("note_alarm");
        alarmUri = Uri.parse(bundle.getString("note_alarm_uri"));
        Log.e("AlucarD get", String.valueOf(alarmId));
        // The database work runs in the background and does not hold up playAlarm, so the tone
        // starts without waiting for the row.
        updateAlarm();
        TextView snoozeAlarmTv = findViewById(R.id.split_action_bar);
        closeReminderScreenTv = findViewById(R.id.close_deleting);
        playAlarm();
        snoozeAlarmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer != null)
                    mMediaPlayer.stop();
                // Stopping first keeps the tone from running on while the screen finishes.
                setAlarmAfterFiveMinute();
            }
        });
        closeReminderScreenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer != null)
                    mMediaPlayer.stop();
                finish();
            }
        });
    }

    private void playAlarm() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, alarmUri);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // When the alarm stream volume is zero the player is created but never prepared or
            // started, so the screen appears without sound.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                // Looping keeps the tone going until one of the buttons stops it.
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    private void updateAlarm() {

        //update alarm DB
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // The row is read back after this status write, so the loaded copy already carries
                // the false status unless it is re-armed later.
                dbDao.updateAlarmStatus(false, alarmId);
                // getParticularAlarm takes an int, so the long id is narrowed here.
                tbl_m_alarm = dbDao.getParticularAlarm((int) alarmId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // set again for the next day when today's week day is set; a snoozed alarm may
                // have been deleted since
                if (tbl_m_alarm != null)
                    checkAndSetNewAlarm();
            }
        }.execute();
    }

    private void checkAndSetNewAlarm() {
        boolean setNext24Hours = false;

        // Uses the current day, the day the alarm rings, not a day stored with the alarm.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // getWhichDay turns Calendar's Sunday-first numbering into 1 for Monday through 7 for
        // Sunday; for example Calendar.SUNDAY (1) maps to 7 and checks isSun. Its -1 default
        // matches no case, leaving setNext24Hours false.
        switch (getWhichDay(day)) {
            case 1:
                if(tbl_m_alarm.isMon())
                    setNext24Hours = true;
                break;
            case 2:
                if(tbl_m_alarm.isTues())
                    setNext24Hours = true;
                break;
            case 3:
                if(tbl_m_alarm.isWed())
                    setNext24Hours = true;
                break;
            case 4:
                if(tbl_m_alarm.isThrus())
                    setNext24Hours = true;
                break;
            case 5:
                if(tbl_m_alarm.isFri())
                    setNext24Hours = true;
                break;
            case 6:
                if(tbl_m_alarm.isSat())
                    setNext24Hours = true;
                break;
            case 7:
                if(tbl_m_alarm.isSun())
                    setNext24Hours = true;
                break;
        }

        if (setNext24Hours) {
            // move the alarm forward by one day (in milliseconds)
            tbl_m_alarm.setTimeSelected(tbl_m_alarm.getTimeSelected() + AlarmManager.INTERVAL_DAY);
            tbl_m_alarm.setIsaAlarmActive(true);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Writes every column from the loaded row, repeat days and tone included, and
                    // the active flag set back to true undoes the false written in updateAlarm.
                    dbDao.updateAlarm(tbl_m_alarm.getTimeSelected(), tbl_m_alarm.isIsaAlarmActive(),
                            tbl_m_alarm.getId(), tbl_m_alarm.isMon(), tbl_m_alarm.isTues(),
                            tbl_m_alarm.isWed(), tbl_m_alarm.isThrus(), tbl_m_alarm.isFri(), tbl_m_alarm.isSat(),
                            tbl_m_alarm.isSun(), tbl_m_alarm.getAlarmToneUri(), tbl_m_alarm.getAlarmToneName());
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Scheduling waits for onPostExecute, so the broadcast is set only after the
                    // row has been written.
                    long alarmId = tbl_m_alarm.getId();
                    Intent intent = new Intent(AlarmMessageActivity.this, Alarm.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("note_alarm", alarmId);
                    bundle.putString("note_alarm_uri", tbl_m_alarm.getAlarmToneUri());
                    AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    Log.e("AlucarD Put", String.valueOf(alarmId));
                    intent.putExtras(bundle);
                    // Using the alarm's own request code with FLAG_UPDATE_CURRENT means a matching
                    // pending broadcast for this alarm is updated with the new extras rather than
                    // added a second time.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AlarmMessageActivity.this,
                            tbl_m_alarm.getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (manager != null) {
                        // A one-shot set, not a repeating alarm: each ring runs this check again
                        // to decide whether to schedule the following day.
                        manager.set(AlarmManager.RTC_WAKEUP, tbl_m_alarm.getTimeSelected(), pendingIntent);
                    }
                }
            }.execute();

        }
    }

    private void setAlarmAfterFiveMinute() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The request code comes from PreferenceManagerUtils.getNoteReminderCount rather than from
        // the alarm row, which may still be loading when snooze is pressed.
        int requestCode = PreferenceManagerUtils.getNoteReminderCount(this);
        Intent intent = new Intent(AlarmMessageActivity.this, Alarm.class);
        Bundle bundle = new Bundle();
        bundle.putLong("note_alarm", alarmId);
        // Same extras as the original broadcast, so the snoozed screen reloads the same row and
        // plays the same tone.
        bundle.putString("note_alarm_uri", alarmUri.toString());
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (manager != null) {
            // 5 * 60 * 1000 = 300,000 ms, counted from the moment snooze is pressed.
            manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (5 * 60 * 1000), pendingIntent);
        }
        // finish leads to onDestroy, which releases the player.
        finish();
    }

    /**
     * get which day from date
     *
     * @param dayOfWeek will tell the day of week
     * @return return integer number to day of week 1 is monday and 7 is sunday
     */
    private int getWhichDay(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
                return 7;
            default:
                // Only reached for a value outside Calendar's seven day constants.
                return -1;
        }
    }
}
