/*
 * Checks the app's manifest under Robolectric: the launch intent must resolve to the email login
 * screen, and each declared activity must get through setup with a content view, given an intent
 * carrying any extras that screen reads.
 */
package com.brinono.udiary;

import static com.brinono.udiary.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;

import com.brinono.udiary.activities.EmailLoginActivity;
import com.brinono.udiary.activities.alarm.AddAlarmActivity;
import com.brinono.udiary.activities.alarm.AlarmMessageActivity;
import com.brinono.udiary.activities.note.CreateNotesActivity;
import com.brinono.udiary.activities.note.NoteReminderActivity;
import com.brinono.udiary.activities.note.ViewNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/** The build: the manifest's launcher is the login, and every screen it declares opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void theLauncherIsTheLoginScreen() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(EmailLoginActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void everyScreenInTheManifestOpens() throws Exception {
        freshApp();
        // Robolectric's ShadowMediaPlayer rejects a data source with no registered media info, so
        // the default alarm tone is registered as 60000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Keyed by class name to match ActivityInfo.name; screens missing here open with a bare
        // intent.
        Map<String, Intent> intents = new HashMap<>();
        intents.put(ViewNoteActivity.class.getName(), new Intent().putExtra(ViewNoteActivity.NOTE_TO_VIEW, 0));
        intents.put(NoteReminderActivity.class.getName(), new Intent().putExtra(CreateNotesActivity.REMINDER_TITLE, "A note"));
        intents.put(AlarmMessageActivity.class.getName(), new Intent().putExtra(AddAlarmActivity.NOTE_ALARM, 1L)
                .putExtra(AddAlarmActivity.NOTE_ALARM_TONE_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()));
        ActivityInfo[] screens = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Pins the declared count at twelve, so adding or removing a screen in the manifest fails
        // here until this number changes.
        assertEquals(12, screens.length);
        for (ActivityInfo screen : screens) {
            Intent intent = intents.containsKey(screen.name) ? intents.get(screen.name) : new Intent();
            intent.setClassName(app(), screen.name);
            // setup() drives the activity through create, start, postCreate, resume and visible,
            // so a crash in any of those steps fails the test.
            Activity opened = Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup().get();
            // The screen name is the failure message, so the screen that lacks a content view is
            // named.
            assertNotNull(screen.name, opened.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }
}
