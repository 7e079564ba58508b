/*
 * Shows a reminder for a note as a full-screen screen that can appear over the lock screen, with
 * the title and text taken from the intent extras. While it is open, it loops the device's default
 * alarm tone. The stop button schedules the same reminder again five minutes later and closes the
 * screen, and the close button only stops the sound and closes it. No database is involved; the
 * two extras are the only state carried into the snoozed broadcast. onDestroy releases the player.
 */
package com.brinono.udiary.activities.note;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinono.udiary.R;
import com.brinono.udiary.reciever.Alarm;
import com.brinono.udiary.utils.PreferenceManagerUtils;

public class NoteReminderActivity extends AppCompatActivity {

    private TextView noteReminderTitleTv;
    private TextView noteReminderTextTv;
    private TextView stopAlarmTv;
    private TextView closeReminderScreenTv;
    private String noteReminderText;
    private String noteReminderTitle;
    private MediaPlayer mMediaPlayer;
    private Ringtone ringtone;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released whenever it was created, even if a zero alarm volume meant it
        // never started.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_reminder);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        noteReminderTitleTv = findViewById(R.id.note_reminder_title);
        noteReminderTextTv = findViewById(R.id.note_reminder_text);
        closeReminderScreenTv = findViewById(R.id.close_reminder_screen);
        stopAlarmTv = findViewById(R.id.stop_alarm_text);

        Bundle bundle = getIntent().getExtras();
        // getString gives null when the key is absent, and setText then shows an empty view.
        noteReminderText = bundle.getString("reminder_text");
        noteReminderTitle = bundle.getString("reminder_title");
        Log.e("AlucarD", noteReminderText + "\n" + noteReminderTitle);

        playAlarm();

        stopAlarmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer != null){
                    mMediaPlayer.stop();
                }
                setAlarmAfterFiveMinute();
                // finish() was already requested inside setAlarmAfterFiveMinute, so hiding the
                // button only affects the view while the activity closes.
                stopAlarmTv.setVisibility(View.GONE);
            }
        });

        noteReminderTitleTv.setText(noteReminderTitle);
        noteReminderTextTv.setText(noteReminderText);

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
     * Uses the default alarm tone instead of a per-note one. Playback happens only when the alarm
     * stream volume is above zero, and any exception is swallowed so the reminder still shows
     * silently.
     */
    private void playAlarm(){
        try {
            mMediaPlayer = new MediaPlayer();
            Uri uri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            mMediaPlayer.setDataSource(this,uri);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }

        }catch (Exception e){

        }
    }

    /**
     * The repeat carries only the title and text, under a request code read from preferences. 1000
     * * 60 * 5 = 300,000 ms puts it five minutes after the current time.
     */
    private void setAlarmAfterFiveMinute(){
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        int requestCode = PreferenceManagerUtils.getNoteReminderCount(this);
        Intent intent = new Intent(this, Alarm.class);
        Bundle bundle = new Bundle();
        bundle.putString("reminder_text", noteReminderText);
        bundle.putString("reminder_title", noteReminderTitle);
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null){
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 5, pendingIntent);
        }
        finish();
    }
}
