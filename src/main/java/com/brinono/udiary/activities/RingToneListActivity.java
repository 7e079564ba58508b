/*
 * Lets the user pick an alarm tone from the device's alarm sounds and hands the choice back to the
 * screen that opened it. onCreate starts a background load of the tones through RingtoneManager.
 * When the load finishes, the list is shown with a callback that records the tapped tone and plays
 * it as a preview. The single preview held in ringtone is stopped before the next one starts, on
 * Back and in onDestroy. Back, or the back icon, returns RESULT_OK with the last tapped tone under
 * the ring_tone extra.
 */
package com.brinono.udiary.activities;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brinono.udiary.R;
import com.brinono.udiary.model.AlarmToneList;
import com.brinono.udiary.ui.adaptor.RingToneListAdaptor;

import java.util.ArrayList;

public class RingToneListActivity extends AppCompatActivity {
    private RecyclerView toneListsRv;
    private ArrayList<AlarmToneList> ringToneLists;
    private RingToneListAdaptor ringToneListAdaptor;
    private ImageView backToAddAlarmIv;
    /**
     * Preview currently sounding, or null before the first tap; each new tap replaces it after
     * stopping the old one.
     */
    private Ringtone ringtone;
    /**
     * Last tone tapped in the list; stays null until a row is tapped.
     */
    private AlarmToneList selectedAlarmToneList;

    /**
     * Always reports RESULT_OK, so with no row tapped the extra holds null; AddAlarmActivity only
     * takes a non-null tone, so it keeps its earlier choice.
     */
    @Override
    public void onBackPressed() {
        if (ringtone != null) {
            ringtone.stop();
        }
        Intent data = new Intent();
        data.putExtra("ring_tone", selectedAlarmToneList);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A preview still sounding when the screen goes without Back, as on a rotation, stops here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_tone_list);
        // Can start before toneListsRv is looked up: onPostExecute runs on the main thread, which
        // is busy with onCreate until it returns, so the view is assigned by then.
        getTones();
        toneListsRv = findViewById(R.id.tone_lists);
        backToAddAlarmIv = findViewById(R.id.back_to_add_alarm);
        backToAddAlarmIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        toneListsRv.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new
                DividerItemDecoration(toneListsRv.getContext(), linearLayoutManager.getOrientation());
        toneListsRv.addItemDecoration(itemDecoration);

    }

    /**
     * Needs selectedAlarmToneList set, which the row callback does just before calling this; the
     * alarm usage on newer releases, or the alarm stream on older ones, plays the preview as an
     * alarm sound.
     */
    private void playRingTone() {
        Uri toneUri = Uri.parse(selectedAlarmToneList.getUri());
        if (ringtone != null) {
            ringtone.stop();
        }
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), toneUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            ringtone.setAudioAttributes(audioAttributes);
        } else {
            ringtone.setStreamType(AudioManager.STREAM_ALARM);
        }
        ringtone.play();
    }

    private void getTones() {
        // The tone query runs in doInBackground off the main thread; onPostExecute then builds the
        // adapter and attaches it on the main thread.
        new AsyncTask<Void, Void, ArrayList<AlarmToneList>>() {
            @Override
            protected ArrayList<AlarmToneList> doInBackground(Void... voids) {
                return getAlarmTones();
            }


            @Override
            protected void onPostExecute(ArrayList<AlarmToneList> ringToneLists) {
                super.onPostExecute(ringToneLists);
                Log.e("AlucarD",String.valueOf(ringToneLists.size()));
                RingToneListActivity.this.ringToneLists = ringToneLists;
                RingToneListAdaptor.RingToneSelectCallback ringToneSelectCallback = new RingToneListAdaptor.RingToneSelectCallback() {
                    @Override
                    public void callback(AlarmToneList alarmToneList) {
                        selectedAlarmToneList = alarmToneList;
                        playRingTone();
                    }
                };
                ringToneListAdaptor = new RingToneListAdaptor(RingToneListActivity.this.ringToneLists, RingToneListActivity.this,
                        ringToneSelectCallback);
                toneListsRv.setAdapter(ringToneListAdaptor);
                // A view cache as large as the list keeps every row's view once created, so rows
                // scrolled back into sight are not rebound.
                toneListsRv.setItemViewCacheSize(ringToneLists.size());
            }


        }.execute();
    }


    /**
     * Reads every row of the alarm-type tone cursor into a title and uri pair, in cursor order;
     * with no alarm tones it returns an empty list. Called from the background task.
     */
    public ArrayList<AlarmToneList> getAlarmTones() {
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = manager.getCursor();
        ArrayList<AlarmToneList> toneLists = new ArrayList<>();
        while (cursor.moveToNext()) {
            String toneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String collectionUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            String ringtoneID = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            // Full tone uri is the collection uri followed by the row id
            toneLists.add(new AlarmToneList(toneTitle,collectionUri+"/"+ringtoneID));
        }
        return toneLists;
    }
}
