/*
 * Shows a full-screen alarm screen that can appear over the lock screen and plays the tone whose
 * URI arrives in the intent extras. onCreate reads the alarm id and tone URI, then calls
 * updateAlarm. On a background thread, updateAlarm marks the row inactive and loads it, and its
 * onPostExecute hands the row to checkAndSetNewAlarm. If today's week day is enabled on the row,
 * that method moves the row one day later, saves it and schedules a broadcast to Alarm. The stop
 * button snoozes by scheduling the same extras five minutes ahead; the close button only stops the
 * sound, and onDestroy releases the player.
 */
package com.brinono.udiary.activities.alarm;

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
import android.support.v7.app.ActionBar;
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

    private TextView closeReminderScreenTv;
    private NotesDao dbDao;
    private MediaPlayer mMediaPlayer;
    /**
     * Row id read from the "note_alarm" extra; getLong gives 0 when the extra is absent, and
     * updateAlarm casts it to int to load the row.
     */
    private long alarmId;
    private Uri alarmUri;
    /**
     * Written on the background thread in updateAlarm and read afterwards on the main thread in
     * onPostExecute and checkAndSetNewAlarm; it stays null until that load finishes.
     */
    private TBL_M_ALARM tbl_m_alarm;
    private Ringtone ringtone;
    public static final String GET_ALARM = "get_alarm";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists even when it was never started, for example when the alarm volume is
        // zero, so it is released here whenever it was created.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_message);

        Window window = getWindow();
        // These flags let the window show above the keyguard and turn the screen on when the alarm
        // fires.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        dbDao = NotesDatabase.getNotesDatabaseInstance(this).getNotesDao();
        Bundle bundle = getIntent().getExtras();
        alarmId = bundle.getLong("note_alarm");
        // The same two keys are written again by checkAndSetNewAlarm and setAlarmAfterFiveMinute
        // when they schedule the next broadcast to Alarm.
        alarmUri = Uri.parse(bundle.getString("note_alarm_uri"));
        Log.e("AlucarD get", String.valueOf(alarmId));

        // The row is marked inactive as soon as the screen opens, whether the user later snoozes
        // or closes, and then set again for the next day when today's week day is set.
        updateAlarm();

        TextView stopAlarmTv = findViewById(R.id.stop_alarm_text);
        closeReminderScreenTv = findViewById(R.id.close_reminder_screen);
        playAlarm();

        stopAlarmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer != null){
                    mMediaPlayer.stop();
                }
                // Playback is stopped first; setAlarmAfterFiveMinute then schedules the repeat and
                // finishes the screen.
                setAlarmAfterFiveMinute();
            }
        });

        closeReminderScreenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer != null){
                    mMediaPlayer.stop();
                }
                finish();
            }
        });
    }


    /**
     * Loops the tone on the alarm stream, but only when that stream's volume is not zero; at zero
     * the player is given its source but is never prepared or started. Any exception, such as an
     * unreadable URI, is swallowed, so the screen still shows without sound.
     */
    private void playAlarm(){
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, alarmUri);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Both DAO calls run off the main thread. Because the status is written before the row is
     * read, the loaded row has its active flag false, and checkAndSetNewAlarm sets it back to true
     * only when it reschedules.
     */
    private void updateAlarm() {
          new AsyncTask<Void, Void, Void>(){
              @Override
              protected Void doInBackground(Void... voids) {
                  dbDao.updateAlarmStatus(false,alarmId);
                  tbl_m_alarm = dbDao.getParticularAlarm((int) alarmId);
                  return null;
              }

              @Override
              protected void onPostExecute(Void aVoid) {
                  super.onPostExecute(aVoid);
                  // A snoozed alarm may have been deleted since it was set.
                  if (tbl_m_alarm != null) {
                      checkAndSetNewAlarm();
                  }
              }
          }.execute();
    }

    /**
     * Example: the alarm fires on a Wednesday and isWed is true, so the stored time gains
     * 86,400,000 ms, the row is set active, every field is written back and a broadcast is set for
     * the new time. If today's flag is false, nothing is scheduled and the row stays inactive.
     */
    private void checkAndSetNewAlarm() {
        boolean canSetAlarm = false;
        Calendar calendar = Calendar.getInstance();
        // getWhichDay returns -1 only for a value that is not a Calendar day constant; no case
        // matches it, so canSetAlarm stays false.
        switch (getWhichDay(calendar.get(Calendar.DAY_OF_WEEK)))
        {
            case 1:
                if (tbl_m_alarm.isMon()){
                    canSetAlarm = true;
                }
                break;

            case 2:
                if (tbl_m_alarm.isTues()){
                    canSetAlarm = true;
                }
                break;

            case 3:
                if (tbl_m_alarm.isWed()){
                    canSetAlarm = true;
                }
                break;

            case 4:
                if (tbl_m_alarm.isThrus()){
                    canSetAlarm = true;
                }
                break;

            case 5:
                if (tbl_m_alarm.isFri()){
                    canSetAlarm = true;
                }
                break;

            case 6:
                if (tbl_m_alarm.isSat()){
                    canSetAlarm = true;
                }
                break;

            case 7:
                if (tbl_m_alarm.isSun()){
                    canSetAlarm = true;
                }
                break;

        }

        if (canSetAlarm){
            // The day is added to the stored time, not to the current time. For example, a stored
            // Wednesday 08:00 becomes Thursday 08:00. Whether the next day is enabled is not
            // checked here.
            tbl_m_alarm.setTimeSelected(tbl_m_alarm.getTimeSelected() + AlarmManager.INTERVAL_DAY);
            tbl_m_alarm.setIsaAlarmActive(true);

            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... voids) {
                    // Day flags and tone are unchanged but are passed back because this update
                    // writes every column it takes.
                    dbDao.updateAlarm(tbl_m_alarm.getTimeSelected(),tbl_m_alarm.isIsaAlarmActive(),tbl_m_alarm.getId(), tbl_m_alarm.isMon(), tbl_m_alarm.isTues(), tbl_m_alarm.isWed(), tbl_m_alarm.isThrus(), tbl_m_alarm.isFri(), tbl_m_alarm.isSat(), tbl_m_alarm.isSun(), tbl_m_alarm.getAlarmToneUri(), tbl_m_alarm.getAlarmToneName());
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // This local shadows the field and takes its value from the loaded row.
                    long alarmId = tbl_m_alarm.getId();

                    Intent intent = new Intent(AlarmMessageActivity.this, Alarm.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("note_alarm", alarmId);
                    bundle.putString("note_alarm_uri", tbl_m_alarm.getAlarmToneUri());
                    AlarmManager alarmManager = (AlarmManager) AlarmMessageActivity.this.getSystemService(Context.ALARM_SERVICE);
                    Log.e("AlucarD Put", String.valueOf(alarmId));
                    intent.putExtras(bundle);

                    // The row's stored request code with FLAG_UPDATE_CURRENT replaces the extras
                    // of an existing matching broadcast instead of creating a second one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AlarmMessageActivity.this, tbl_m_alarm.getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (alarmManager != null) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, tbl_m_alarm.getTimeSelected(), pendingIntent);
                    }
                }
            }.execute();

        }

    }

    /**
     * The snooze does not touch the database. The repeat is keyed by a request code read from
     * preferences and carries the id and tone URI this screen received.
     */
    private void setAlarmAfterFiveMinute(){
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        int requestCode = PreferenceManagerUtils.getNoteReminderCount(this);
        Intent intent = new Intent(this, Alarm.class);
        Bundle bundle = new Bundle();
        bundle.putLong("note_alarm", alarmId);
        bundle.putString("note_alarm_uri", alarmUri.toString());
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null){
            // 1000 * 60 * 5 = 300,000 ms, which is five minutes. It fits in an int before it is
            // added to the long current time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 5, pendingIntent);
        }
        // Finishing closes the screen after scheduling; onDestroy then releases the player.
        finish();
    }

    // Maps a Calendar day of week to the day number checked in checkAndSetNewAlarm.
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

        }
        return -1;
    }
}
