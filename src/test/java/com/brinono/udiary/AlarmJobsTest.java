/*
 * Drives the alarm screens end to end under Robolectric. The helpers at the bottom store alarms in
 * the Room database and, when active, schedule them on the shadow alarm manager as pending
 * broadcasts to the Alarm receiver. Each test then works the list, the editor, the tone list or
 * the ringing screen. It checks the stored row, the scheduled alarms found by request code, and
 * the screen's media player. Times are cut to whole minutes so stored and scheduled times compare
 * exactly. fire() only works on an alarm that is already scheduled, since it looks the alarm up by
 * its request code.
 */
package com.brinono.udiary;

import static com.brinono.udiary.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brinono.udiary.activities.MainActivity;
import com.brinono.udiary.activities.RingToneListActivity;
import com.brinono.udiary.activities.alarm.AddAlarmActivity;
import com.brinono.udiary.activities.alarm.AlarmMessageActivity;
import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.model.AlarmToneList;
import com.brinono.udiary.reciever.Alarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

/** Jobs 13 to 17: the alarms, through the Alarm tab's screens; the test plays the device's side. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    /**
     * The tone every helper-made alarm carries. It ends in 3, the id of the Bells row in
     * DeviceAlarmTones, so the tone list's result and the scheduled extras are compared against
     * this one string.
     */
    private static final String TONE = "content://media/internal/audio/media/3";

    /**
     * Runs before each test. The app's database is rebuilt empty, and both the default alarm tone
     * and TONE get media info, so the shadow media player accepts them as data sources on the
     * ringing screens.
     */
    @Before
    public void setUp() throws Exception {
        freshApp();
        // The device's default alarm tone, and its alarm volume up.
        Uri defaultTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // MediaInfo(60000, 0) is a one-minute tone with no preparation delay, so the player
        // reaches STARTED as soon as the screen starts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), defaultTone), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(TONE)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
    }

    /**
     * Both alarms are an hour or more away, yet the inactive one is listed first because its
     * stored time is three days earlier. idAt reads each row's id by clicking the row.
     */
    @Test
    public void theListIsSortedByTimeAndItsSwitchSchedulesAndCancelsTheAlarm() throws Exception {
        long inOneHour = minuteFromNow(60);
        // Two hours ahead and active, so alarm() has already scheduled it under code 11.
        TBL_M_ALARM later = alarm(inOneHour + AlarmManager.INTERVAL_HOUR, 11, true);
        // Last set for three days ago: switched on, it goes off at that time of day next.
        TBL_M_ALARM sooner = alarm(inOneHour - 3 * AlarmManager.INTERVAL_DAY, 12, false);
        // MainActivity, once the Alarm tab shows two bound rows.
        RecyclerView list = alarmList(Robolectric.buildActivity(MainActivity.class).setup().get(), 2);
        assertEquals(sooner.getId(), idAt(list, 0));
        assertEquals(later.getId(), idAt(list, 1));

        Switch soonerOn = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.alarm_status_switch);
        assertFalse(soonerOn.isChecked());
        soonerOn.performClick();
        // The switch's work finishes off the main thread, so the looper is run until code 12 shows
        // up in the alarm manager.
        idleUntil(() -> alarmWithCode(12) != null);
        assertTrue(stored(sooner).isIsaAlarmActive());
        // Switching it on schedules the stored time rolled forward by three whole days. With
        // inOneHour at 11:17:00, the stored 11:17 of three days back becomes a trigger at 11:17:00
        // today.
        assertEquals(inOneHour, alarmWithCode(12).triggerAtTime);
        // Firing the newly scheduled alarm opens the ringing screen, whose player must use the
        // alarm's own tone rather than the device default.
        AlarmMessageActivity ringing = Robolectric.buildActivity(AlarmMessageActivity.class, fire(sooner)).setup().get();
        MediaPlayer player = (MediaPlayer) field(ringing, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(app(), Uri.parse(TONE)), shadowOf(player).getDataSource());

        // Switching the active one off must cancel code 11 and store it as inactive.
        Switch laterOn = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.alarm_status_switch);
        assertTrue(laterOn.isChecked());
        laterOn.performClick();
        idleUntil(() -> alarmWithCode(11) == null);
        assertFalse(stored(later).isIsaAlarmActive());
    }

    /**
     * Code 13 is added an hour before the others while the list is showing, so it takes row 0 and
     * shifts both rows down. The shift must not change whether they are stored active, and must
     * not schedule the inactive one.
     */
    @Test
    public void anEarlierAlarmAddedToTheListLeavesTheOthersSwitchesAlone() throws Exception {
        long inOneHour = minuteFromNow(60);
        TBL_M_ALARM on = alarm(inOneHour + AlarmManager.INTERVAL_HOUR, 11, true);
        TBL_M_ALARM off = alarm(inOneHour + 2 * AlarmManager.INTERVAL_HOUR, 12, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarmList(main, 2);
        // Stored and scheduled outside the screen. alarmList then waits for the live list to show
        // the third row.
        alarm(inOneHour, 13, true);
        alarmList(main, 3);
        assertTrue(stored(on).isIsaAlarmActive());
        assertFalse(stored(off).isIsaAlarmActive());
        assertNull(alarmWithCode(12));
    }

    /**
     * Builds a new alarm through the editor: 07:45 on Monday and Friday with the Bells tone.
     * Exactly one row must be stored, active at that time of day, and scheduled at its stored time
     * with the tone URI in the scheduled intent.
     */
    @Test
    public void addAnAlarmWithItsTimeWeekDaysAndTone() throws Exception {
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        TimePicker picker = add.findViewById(R.id.timePicker);
        picker.setHour(7);
        picker.setMinute(45);
        click(add, R.id.mon);
        click(add, R.id.fri);
        click(add, R.id.select_alarm_tone);
        // The tone button starts the tone list for a result. The test answers as that screen does,
        // with an AlarmToneList parcel under RING_TONE.
        Intent toneList = nextStarted(add);
        assertEquals(RingToneListActivity.class.getName(), toneList.getComponent().getClassName());
        shadowOf(add).receiveResult(toneList, Activity.RESULT_OK,
                new Intent().putExtra(AddAlarmActivity.RING_TONE, new AlarmToneList("Bells", TONE)));
        assertEquals("Bells", ((TextView) add.findViewById(R.id.tone_selected)).getText().toString());
        click(add, R.id.save_alarm_tv);

        // Saving writes off the main thread, so the test waits for the row to appear.
        idleUntil(() -> allAlarms().size() == 1);
        TBL_M_ALARM saved = allAlarms().get(0);
        assertTrue(saved.isMon() && saved.isFri());
        assertFalse(saved.isTues() || saved.isWed() || saved.isThrus() || saved.isSat() || saved.isSun());
        assertEquals("Bells", saved.getAlarmToneName());
        assertTrue(saved.isIsaAlarmActive());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(saved.getTimeSelected());
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, time.get(Calendar.MINUTE));
        // Looked up by the request code stored in the row, so the stored row and the alarm manager
        // must agree on that code.
        ScheduledAlarm scheduled = alarmWithCode(saved.getRequestCode());
        assertEquals(saved.getTimeSelected(), scheduled.triggerAtTime);
        assertEquals(TONE, shadowOf(scheduled.operation).getSavedIntent().getStringExtra(AddAlarmActivity.NOTE_ALARM_TONE_URI));
    }

    /**
     * The tone list reads the media store through DeviceAlarmTones and shows its two rows. A tap
     * plays the tapped tone, and back stops it and hands the pick back as an AlarmToneList.
     */
    @Test
    public void theToneListShowsTheDevicesAlarmTonesPlaysTheTappedOneAndBackReturnsIt() throws Exception {
        // Registered under the media store's authority, so the screen's media queries reach the
        // two rows below.
        Robolectric.setupContentProvider(DeviceAlarmTones.class, MediaStore.AUTHORITY);
        RingToneListActivity tones = Robolectric.buildActivity(RingToneListActivity.class).setup().get();
        RecyclerView list = tones.findViewById(R.id.tone_lists);
        // Rows are bound only after the query returns, so the test waits for row 1 to exist.
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bells", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ring_tone_tv)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The screen's Ringtone field, read by reflection, shows that the tap started playback and
        // that back stops it.
        Ringtone playing = (Ringtone) field(tones, "ringtone");
        assertTrue(playing.isPlaying());

        tones.onBackPressed();
        assertFalse(playing.isPlaying());
        // Back sets the result before the screen finishes. Its URI must equal TONE, which ends in
        // the Bells row's id.
        Intent result = shadowOf(tones).getResultIntent();
        AlarmToneList picked = result.getParcelableExtra(AddAlarmActivity.RING_TONE);
        assertEquals("Bells", picked.getName());
        assertEquals(TONE, picked.getUri());
    }

    /**
     * Opens a saved alarm from the list, moves it to 06:05 on Tuesdays and saves. The edit must
     * reuse code 21, so the alarm manager still holds exactly one alarm.
     */
    @Test
    public void editingAnAlarmSchedulesItAgainUnderItsOwnCode() throws Exception {
        TBL_M_ALARM saved = alarm(minuteFromNow(60) - 3 * AlarmManager.INTERVAL_DAY, 21, true);
        RecyclerView list = alarmList(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        // Clicking the row starts the editor with the alarm under the alarm_data extra. That
        // started intent is then used to build the editor.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = nextStarted((Activity) list.getContext());
        AddAlarmActivity edit = Robolectric.buildActivity(AddAlarmActivity.class, opened).setup().get();
        TimePicker picker = edit.findViewById(R.id.timePicker);
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(saved.getTimeSelected());
        // The picker opens at the stored hour, not at the current time.
        assertEquals(stored.get(Calendar.HOUR_OF_DAY), (int) picker.getHour());
        picker.setHour(6);
        picker.setMinute(5);
        click(edit, R.id.tue);
        click(edit, R.id.save_alarm_tv);

        // Waits on both the stored weekday and the scheduled code, because both are written off
        // the main thread.
        idleUntil(() -> stored(saved).isTues() && alarmWithCode(21) != null);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(stored(saved).getTimeSelected());
        assertEquals(6, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, time.get(Calendar.MINUTE));
        // Last set days ago, it is saved for the next 06:05 to come.
        assertTrue(time.getTimeInMillis() > System.currentTimeMillis());
        // No later than one day after now. Run at 10:17, 06:05 has already passed today, so the
        // stored time must be 06:05 tomorrow.
        assertTrue(time.getTimeInMillis() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // A count of one means the old alarm under code 21 was replaced, not joined by a second
        // under a new code.
        assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
        assertEquals(stored(saved).getTimeSelected(), alarmWithCode(21).triggerAtTime);
        // Saved without a new pick, the alarm keeps the tone it had.
        assertEquals("Bells", stored(saved).getAlarmToneName());
        assertEquals(TONE, stored(saved).getAlarmToneUri());
    }

    /**
     * Deleting from the editor shows a toast, finishes the screen, empties the table and cancels
     * code 22.
     */
    @Test
    public void deletingAnAlarmRemovesItAndCancelsIt() throws Exception {
        TBL_M_ALARM saved = alarm(minuteFromNow(60), 22, true);
        // The editor is opened directly with the alarm_data extra that a click in the list would
        // pass.
        Intent intent = new Intent(app(), AddAlarmActivity.class).putExtra("alarm_data", saved);
        AddAlarmActivity edit = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
        click(edit, R.id.delete_alarm_tv);
        assertEquals("Alarm Deleted", toast());
        assertTrue(edit.isFinishing());
        idleUntil(() -> allAlarms().isEmpty());
        assertNull(alarmWithCode(22));
    }

    /**
     * A repeating alarm that is due now. The ringing screen plays its tone, and the alarm is
     * stored and scheduled again exactly one day later. Stop snoozes it for five minutes, and
     * leaving by back releases the player.
     */
    @Test
    public void anAlarmGoesOffPlaysItsToneAndIsSetAgainForTodaysWeekDay() throws Exception {
        // A whole-minute now makes the one-day checks exact: a now of 10:17:00 expects 10:17:00
        // the next day.
        long now = minuteFromNow(0);
        TBL_M_ALARM ringing = alarm(now, 31, true);
        // setToday only changes the test's own object. updateAlarm writes today's weekday and the
        // tone to the stored row, which alarm() saved with no weekdays.
        setToday(ringing);
        db(dao -> dao.updateAlarm(ringing.getTimeSelected(), true, ringing.getId(), ringing.isMon(), ringing.isTues(),
                ringing.isWed(), ringing.isThrus(), ringing.isFri(), ringing.isSat(), ringing.isSun(), TONE, "Bells"));

        Intent opened = fire(ringing);
        ActivityController<AlarmMessageActivity> screen = Robolectric.buildActivity(AlarmMessageActivity.class, opened).setup();
        MediaPlayer player = (MediaPlayer) field(screen.get(), "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(app(), Uri.parse(TONE)), shadowOf(player).getDataSource());
        // Rescheduling runs off the main thread, so the test waits for code 31 to be scheduled
        // again.
        idleUntil(() -> alarmWithCode(31) != null);
        assertEquals(now + AlarmManager.INTERVAL_DAY, stored(ringing).getTimeSelected());
        assertTrue(stored(ringing).isIsaAlarmActive());
        Intent again = shadowOf(alarmWithCode(31).operation).getSavedIntent();
        assertEquals(TONE, again.getStringExtra(AddAlarmActivity.NOTE_ALARM_TONE_URI));
        assertEquals(now + AlarmManager.INTERVAL_DAY, alarmWithCode(31).triggerAtTime);

        // Stop finishes the screen and schedules a snooze about five minutes ahead.
        click(screen.get(), R.id.stop_alarm_text);
        assertTrue(screen.get().isFinishing());
        // Two alarms are now pending: the repeat one day later and the snooze. Only the snooze
        // falls before an hour from now, so the loop picks it out.
        ScheduledAlarm snoozed = null;
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (alarm.triggerAtTime < now + AlarmManager.INTERVAL_HOUR) {
                snoozed = alarm;
            }
        }
        // The five-second tolerance covers the time between the click and this check.
        assertEquals(System.currentTimeMillis() + 5 * 60 * 1000, snoozed.triggerAtTime, 5000);
        // The snooze carries the alarm's id under NOTE_ALARM.
        assertEquals(ringing.getId(), shadowOf(snoozed.operation).getSavedIntent().getLongExtra(AddAlarmActivity.NOTE_ALARM, -1));

        // A second screen is built from the same intent, left by back and taken through pause,
        // stop and destroy. Its player must end in END, the state after release.
        ActivityController<AlarmMessageActivity> backed = Robolectric.buildActivity(AlarmMessageActivity.class, opened).setup();
        MediaPlayer looping = (MediaPlayer) field(backed.get(), "mMediaPlayer");
        backed.get().onBackPressed();
        backed.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(looping).getState());
    }

    /**
     * An alarm with no weekdays is stored as inactive once it goes off, keeps its stored time and
     * leaves nothing scheduled. The close button finishes the screen.
     */
    @Test
    public void anAlarmWithoutWeekDaysIsMarkedOffAndCanBeClosed() throws Exception {
        TBL_M_ALARM ringing = alarm(minuteFromNow(0), 32, true);
        Intent opened = fire(ringing);
        AlarmMessageActivity screen = Robolectric.buildActivity(AlarmMessageActivity.class, opened).setup().get();
        // The row is updated off the main thread, so the test waits for the stored flag to turn
        // off.
        idleUntil(() -> !stored(ringing).isIsaAlarmActive());
        assertEquals(ringing.getTimeSelected(), stored(ringing).getTimeSelected());
        click(screen, R.id.close_reminder_screen);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    /** The device's media store, with two alarm tones. */
    public static class DeviceAlarmTones extends ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection. Each row gives four values, so the
            // screen's projection must have four columns. Any URI other than the internal audio
            // table gets an empty cursor.
            MatrixCursor tones = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                tones.addRow(new Object[]{2, "Alarm clock", "Alarm clock", "alarm clock"});
                tones.addRow(new Object[]{3, "Bells", "Bells", "bells"});
            }
            return tones;
        }

        /**
         * The remaining methods do nothing: no type, no insert, and zero rows deleted or updated.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The system fires the alarm: the receiver posts the notification and opens the alarm screen. */
    private static Intent fire(TBL_M_ALARM alarm) {
        // alarmWithCode returns null for a code that is not scheduled, so the alarm must be active
        // before it is fired.
        shadowOf(alarmManager()).fireAlarm(alarmWithCode(alarm.getRequestCode()));
        // The broadcast reaches the Alarm receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, because each test fires at most once.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(AlarmMessageActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    private static void setToday(TBL_M_ALARM alarm) {
        // Sets the weekday flag for the current day. SUNDAY is the one value left for default.
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY: alarm.setMon(true); break;
            case Calendar.TUESDAY: alarm.setTues(true); break;
            case Calendar.WEDNESDAY: alarm.setWed(true); break;
            case Calendar.THURSDAY: alarm.setThrus(true); break;
            case Calendar.FRIDAY: alarm.setFri(true); break;
            case Calendar.SATURDAY: alarm.setSat(true); break;
            default: alarm.setSun(true);
        }
    }

    /** An alarm stored and, when on, scheduled as the app does it. */
    private static TBL_M_ALARM alarm(long time, int requestCode, boolean active) throws Exception {
        TBL_M_ALARM alarm = new TBL_M_ALARM();
        alarm.setTimeSelected(time);
        alarm.setRequestCode(requestCode);
        alarm.setIsaAlarmActive(active);
        alarm.setAlarmToneUri(TONE);
        alarm.setAlarmToneName("Bells");
        // The alarm is inserted first, because the id that addAlarm returns goes into the
        // scheduled intent.
        alarm.setId(db(dao -> dao.addAlarm(alarm)));
        // Inactive alarms are only stored, never scheduled.
        if (active) {
            // A broadcast to the Alarm receiver with the alarm's id and tone, under the request
            // code that alarmWithCode searches by. FLAG_UPDATE_CURRENT makes a second call with
            // the same code overwrite the extras of the existing pending intent.
            Intent intent = new Intent(app(), Alarm.class).putExtra(AddAlarmActivity.NOTE_ALARM, alarm.getId())
                    .putExtra(AddAlarmActivity.NOTE_ALARM_TONE_URI, TONE);
            alarmManager().set(AlarmManager.RTC_WAKEUP, time,
                    PendingIntent.getBroadcast(app(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return alarm;
    }

    private static TBL_M_ALARM stored(TBL_M_ALARM alarm) {
        // Reads the row back by id, because the object a test holds does not see what the screens
        // write.
        return db(dao -> dao.getParticularAlarm((int) alarm.getId()));
    }

    /** The Alarm tab, once it lists this many alarms. */
    private static RecyclerView alarmList(MainActivity main, int count) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView list = main.findViewById(R.id.alarm_list_rv);
        // Waits for the list to reach count rows and for the last row to be bound, so callers can
        // reach every row's view holder.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    /**
     * Rows do not show an id, so the row is clicked and the id is read from the alarm_data extra
     * of the editor intent it starts. This takes that intent off the started list.
     */
    private static long idAt(RecyclerView list, int position) throws Exception {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        row.itemView.performClick();
        Intent opened = nextStarted((Activity) list.getContext());
        return ((TBL_M_ALARM) opened.getParcelableExtra("alarm_data")).getId();
    }

    /**
     * Now plus the given minutes, cut to a whole minute. At 10:16:42.120, minuteFromNow(60) is
     * 11:16:00.000, which lets stored, picked and scheduled times compare exactly.
     */
    private static long minuteFromNow(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }
}
