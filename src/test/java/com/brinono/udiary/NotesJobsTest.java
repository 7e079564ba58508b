/*
 * Drives the note screens end to end under Robolectric. Notes go into the Room database through
 * db(), and screens are built with their intents. The test itself answers the gallery, the camera,
 * the date and time pickers and the reminder receiver. What the editor saved is read back from the
 * database after save(), which clicks Done and confirms, and reminders are checked on the shadow
 * alarm manager by request code. setUp rebuilds the database, links the /data/data path to this
 * app's folder so stored image paths resolve, and grants storage permissions before any screen
 * starts.
 */
package com.brinono.udiary;

import static com.brinono.udiary.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinono.udiary.activities.MainActivity;
import com.brinono.udiary.activities.note.CreateNotesActivity;
import com.brinono.udiary.activities.note.NoteReminderActivity;
import com.brinono.udiary.activities.note.ViewNoteActivity;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;
import com.brinono.udiary.reciever.Alarm;
import com.brinono.udiary.utils.FontListBottomFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/** Jobs 7 to 12: the notes, through the Notes tab's screens; the test plays the device's side. */
@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
        linkAppFolder();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Two notes, one with an image file and a font. The grid shows the title, content and a time
     * led by a bullet for each. The image view appears only on the note that has an image, and the
     * add button starts the editor.
     */
    @Test
    public void theNotesListShowsTheNotesAndItsButtonOpensANewNote() throws Exception {
        TBL_M_NOTES withImage = note("Trip", "Photos of the lake");
        // The image path points at a real PNG in the app's image folder.
        withImage.setImagePath(picture("lake.png").getPath());
        withImage.setFontIdSelected(R.font.allura);
        db(dao -> dao.addMultipleNotes(withImage, note("Groceries", "Eggs")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.notes_list_rv);
        // The grid fills from live data after setup, so the test waits until both rows are bound.
        idleUntil(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder trip = grid.findViewHolderForAdapterPosition(0);
        assertEquals("Trip", text(trip, R.id.notes_title));
        assertEquals("Photos of the lake", text(trip, R.id.notes_content));
        assertTrue(text(trip, R.id.note_timing).startsWith("\u2022 "));
        assertTrue(shown(trip.itemView.findViewById(R.id.note_grid_image)));
        assertFalse(shown(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.note_grid_image)));
        click(main, R.id.fab);
        assertEquals(CreateNotesActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * A blank note with a gallery picture and a reminder. The saved row must hold the text, the
     * page type, an image file that exists, and the reminder's text and time. The alarm under the
     * stored request code must fire at that time, with the title and reminder text as extras.
     */
    @Test
    public void writeABlankNoteWithAGalleryImageAndAReminder() throws Exception {
        CreateNotesActivity editor = Robolectric.buildActivity(CreateNotesActivity.class).setup().get();
        type(editor, R.id.notes_title_et, "Shopping");
        type(editor, R.id.notes_content_et, "Milk and bread");
        assertTrue(editor.findViewById(R.id.done_iv).isEnabled());

        click(editor, R.id.gallery_iv);
        Intent pick = nextStarted(editor);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's answer is a content URI, which the shadow resolver serves as PNG bytes
        // once it is registered.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(shown(editor.findViewById(R.id.image_container)));
        // After one picture, the camera button is disabled.
        assertFalse(editor.findViewById(R.id.camera_iv).isEnabled());

        // Set for tomorrow, so the reminder is in the future whenever the test runs.
        Calendar when = tomorrowAt(9, 30);
        click(editor, R.id.remainder_iv);
        pickDateAndTime(when);
        type(ShadowDialog.getLatestDialog(), R.id.reminder_text_tiet, "Take the list");
        click(ShadowDialog.getLatestDialog(), R.id.postive_button);

        TBL_M_NOTES note = save(editor);
        assertEquals("Shopping", note.getTitle());
        assertEquals("Milk and bread", note.getContent());
        assertEquals(TBL_M_NOTES.BLANK_INPUT, note.getPageType());
        assertTrue(new File(note.getImagePath()).exists());
        assertEquals("Take the list", note.getReminderContent());
        assertEquals(when.getTimeInMillis(), note.getReminderTiming());
        ScheduledAlarm alarm = alarmWithCode(note.getReminderRequestCode());
        assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Shopping", reminder.getStringExtra(CreateNotesActivity.REMINDER_TITLE));
        assertEquals("Take the list", reminder.getStringExtra(CreateNotesActivity.REMINDER_TEXT));
    }

    @Test
    public void writeALinedNoteWithAFontACameraPictureAndAReminderWithoutText() throws Exception {
        // An activity that answers image capture. It has the default category, which an implicit
        // activity intent needs in order to resolve, so the editor finds a camera.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takesPictures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takesPictures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, takesPictures);
        ActivityController<CreateNotesActivity> opened = Robolectric.buildActivity(CreateNotesActivity.class).setup();
        // Made anew while the font sheet shows, as on a rotation, the editor closes the sheet.
        openFonts(opened.get());
        // Re-created while the font sheet shows. Idling the looper lets pending fragment work run
        // before the tag lookup.
        opened.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(opened.get().getSupportFragmentManager().findFragmentByTag("Font Picker"));
        CreateNotesActivity editor = opened.get();
        type(editor, R.id.notes_title_et, "Diary");
        // Switching to lined input swaps the plain content field for the lined one. The saved
        // content then comes from the lined field.
        click(editor, R.id.change_input_iv);
        assertTrue(shown(editor.findViewById(R.id.notes_lining_content_et)));
        assertFalse(shown(editor.findViewById(R.id.notes_content_et)));
        type(editor, R.id.notes_lining_content_et, "Dear diary");

        FontListBottomFragment fonts = openFonts(editor);
        // Row 2 of the font list, which the save below expects to be aladin.
        fontList(fonts).findViewHolderForAdapterPosition(2).itemView.performClick();
        fonts.getView().findViewById(R.id.done_font).performClick();

        click(editor, R.id.camera_iv);
        Intent capture = nextStarted(editor);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The editor has made exactly one file in the external cache for EXTRA_OUTPUT. The test
        // writes PNG bytes into it as a camera would, and answers with no data because the picture
        // is already at the output URI.
        File[] photos = app().getExternalCacheDir().listFiles();
        assertEquals(1, photos.length);
        Files.write(photos[0].toPath(), png());
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(shown(editor.findViewById(R.id.image_container)));
        Calendar when = tomorrowAt(8, 0);
        click(editor, R.id.remainder_iv);
        pickDateAndTime(when);
        // The reminder dialog is confirmed with no text typed.
        click(ShadowDialog.getLatestDialog(), R.id.postive_button);

        TBL_M_NOTES note = save(editor);
        assertEquals("Dear diary", note.getContent());
        assertEquals(TBL_M_NOTES.LINING_INPUT, note.getPageType());
        assertEquals(R.font.aladin, note.getFontIdSelected());
        assertTrue(new File(note.getImagePath()).exists());
        assertEquals(when.getTimeInMillis(), note.getReminderTiming());
        assertEquals(when.getTimeInMillis(), alarmWithCode(note.getReminderRequestCode()).triggerAtTime);
    }

    /**
     * Tapping grid row 1 opens the pages at index 1. That page shows note Two and lies flush with
     * the left edge, and its edit button starts the editor with note Two under NOTE_EDIT.
     */
    @Test
    public void tappingANoteOpensThePagesAtItAndEditOpensTheEditorWithIt() throws Exception {
        db(dao -> dao.addMultipleNotes(note("One", "1"), note("Two", "2"), note("Three", "3")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.notes_list_rv);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.note_container).performClick();
        Intent view = nextStarted(main);
        assertEquals(1, view.getIntExtra(ViewNoteActivity.NOTE_TO_VIEW, -1));

        ViewNoteActivity pages = Robolectric.buildActivity(ViewNoteActivity.class, view).setup().get();
        RecyclerView pager = pages.findViewById(R.id.notes_list);
        idleUntil(() -> pager.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder two = pager.findViewHolderForAdapterPosition(1);
        assertEquals("Two", text(two, R.id.notes_title_tv));
        // The first laid-out child starts at x = 0, so the pages opened on a page boundary rather
        // than part way between two pages.
        assertEquals(0, pager.getChildAt(0).getLeft());
        two.itemView.findViewById(R.id.edit_note).performClick();
        Intent edit = nextStarted(pages);
        assertEquals(CreateNotesActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Two", ((TBL_M_NOTES) edit.getParcelableExtra(ViewNoteActivity.NOTE_EDIT)).getTitle());
    }

    /**
     * The pages open at index 0. Deleting the note with a picture removes its row and its image
     * file, and the page at 0 then shows Plain. Deleting that last note finishes the screen.
     */
    @Test
    public void deletingNotesFromThePagesRemovesThemAndTheirImages() throws Exception {
        File image = picture("old.png");
        TBL_M_NOTES withImage = note("Pictured", "with an image");
        withImage.setImagePath(image.getPath());
        db(dao -> dao.addMultipleNotes(withImage, note("Plain", "no image")));
        Intent view = new Intent(app(), ViewNoteActivity.class).putExtra(ViewNoteActivity.NOTE_TO_VIEW, 0);
        ViewNoteActivity pages = Robolectric.buildActivity(ViewNoteActivity.class, view).setup().get();
        RecyclerView pager = pages.findViewById(R.id.notes_list);
        idleUntil(() -> pager.findViewHolderForAdapterPosition(0) != null);
        pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_note).performClick();
        // Deletes run off the main thread, so the test waits on the table.
        idleUntil(() -> allNotes().size() == 1);
        assertFalse(image.exists());
        idleUntil(() -> pager.findViewHolderForAdapterPosition(0) != null
                && "Plain".equals(text(pager.findViewHolderForAdapterPosition(0), R.id.notes_title_tv)));
        pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_note).performClick();
        idleUntil(() -> allNotes().isEmpty());
        assertTrue(pages.isFinishing());
    }

    /**
     * Edits a saved note that has a reminder. The note keeps its id, its font when the font sheet
     * is closed without a pick, and its reminder time, text and code 42. The old image file is
     * deleted in favour of the new one.
     */
    @Test
    public void editingSavesOverTheNoteAndKeepsItsFontAndReminder() throws Exception {
        File oldImage = picture("before.png");
        TBL_M_NOTES saved = noteWithReminder("Plan", tomorrowAt(8, 0), "Call mum", 42);
        saved.setImagePath(oldImage.getPath());
        saved.setFontIdSelected(R.font.bilbo);
        CreateNotesActivity editor = edit(saved);
        assertEquals("Plan", ((TextView) editor.findViewById(R.id.notes_title_et)).getText().toString());

        FontListBottomFragment fonts = openFonts(editor);
        // Done is pressed with no row tapped, so the font stays bilbo.
        fonts.getView().findViewById(R.id.done_font).performClick();

        type(editor, R.id.notes_title_et, "New plan");
        click(editor, R.id.change_input_iv);
        // Clearing the image enables the gallery button again.
        click(editor, R.id.clear_image_tv);
        assertTrue(editor.findViewById(R.id.gallery_iv).isEnabled());
        click(editor, R.id.gallery_iv);
        Intent pick = nextStarted(editor);
        Uri picked = Uri.parse("content://media/external/images/media/8");
        shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        TBL_M_NOTES note = save(editor);
        assertEquals(saved.getId(), note.getId());
        assertEquals("New plan", note.getTitle());
        assertEquals(TBL_M_NOTES.LINING_INPUT, note.getPageType());
        assertEquals(R.font.bilbo, note.getFontIdSelected());
        assertFalse(oldImage.exists());
        assertTrue(new File(note.getImagePath()).exists());
        assertEquals(saved.getReminderTiming(), note.getReminderTiming());
        assertEquals("Call mum", note.getReminderContent());
        assertEquals(42, note.getReminderRequestCode());
    }

    /**
     * Moves a reminder. The dialog shows the stored text, the time is changed through the pickers,
     * and save keeps the text. Code 42 is no longer scheduled while an alarm under the note's
     * stored code is, so the new reminder uses a code other than 42.
     */
    @Test
    public void changingTheReminderOfANoteKeepsItsText() throws Exception {
        TBL_M_NOTES saved = noteWithReminder("Plan", tomorrowAt(8, 0), "Call mum", 42);
        CreateNotesActivity editor = edit(saved);
        click(editor, R.id.remainder_iv);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("Call mum", ((TextView) reminder.findViewById(R.id.reminder_text_tiet)).getText().toString());
        click(reminder, R.id.change_alarm_time);
        Calendar later = tomorrowAt(18, 15);
        pickDateAndTime(later);
        click(reminder, R.id.postive_button);

        TBL_M_NOTES note = save(editor);
        assertEquals("Call mum", note.getReminderContent());
        assertEquals(later.getTimeInMillis(), note.getReminderTiming());
        assertNull(alarmWithCode(42));
        Intent scheduled = shadowOf(alarmWithCode(note.getReminderRequestCode()).operation).getSavedIntent();
        assertEquals("Call mum", scheduled.getStringExtra(CreateNotesActivity.REMINDER_TEXT));
    }

    /**
     * Deleting the reminder stores time 0 and no text, and cancels code 42.
     */
    @Test
    public void deletingTheReminderOfANoteCancelsIt() throws Exception {
        TBL_M_NOTES saved = noteWithReminder("Plan", tomorrowAt(8, 0), "Call mum", 42);
        CreateNotesActivity editor = edit(saved);
        click(editor, R.id.remainder_iv);
        click(ShadowDialog.getLatestDialog(), R.id.remainder_delete);
        TBL_M_NOTES note = save(editor);
        assertEquals(0, note.getReminderTiming());
        assertNull(note.getReminderContent());
        assertNull(alarmWithCode(42));
    }

    /**
     * A long press starts selection on row 0, a tap adds row 1, and the delete button removes
     * both, together with the first note's image. Third is left, and the toast counts the two
     * deleted notes.
     */
    @Test
    public void aLongPressSelectsNotesAndTheDeleteButtonDeletesThemWithTheirImages() throws Exception {
        File image = picture("selected.png");
        TBL_M_NOTES withImage = note("First", "1");
        withImage.setImagePath(image.getPath());
        db(dao -> dao.addMultipleNotes(withImage, note("Second", "2"), note("Third", "3")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.notes_list_rv);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.note_container).performLongClick());
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.note_container).performClick();
        // The delete button shows once selection starts. While selecting, the drawer is locked,
        // the second tab is disabled and swipes are refused.
        idleUntil(() -> shown(main.findViewById(R.id.fab_delete)));
        assertSelectionMode(main, true);

        click(main, R.id.fab_delete);
        assertEquals("2 Notes deleted", toast());
        idleUntil(() -> allNotes().size() == 1);
        assertEquals("Third", allNotes().get(0).getTitle());
        assertFalse(image.exists());
        idleUntil(() -> !shown(main.findViewById(R.id.fab_delete)));
        assertSelectionMode(main, false);
    }

    /**
     * Back during selection ends it without closing the screen. A tap afterwards opens the pages
     * instead of selecting, and nothing is deleted.
     */
    @Test
    public void backCancelsTheSelection() throws Exception {
        db(dao -> dao.addMultipleNotes(note("First", "1"), note("Second", "2")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.notes_list_rv);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.note_container).performLongClick();
        assertSelectionMode(main, true);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertSelectionMode(main, false);
        idleUntil(() -> !shown(main.findViewById(R.id.fab_delete)));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.note_container).performClick();
        assertEquals(ViewNoteActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(2, allNotes().size());
    }

    /**
     * Calls the reminder receiver directly with a note's title and text. It posts one notification
     * and starts the reminder screen, which shows both and plays the device's default alarm tone.
     * Stop snoozes about five minutes ahead with the same text. Close and back are then tried on
     * new screens built from the same intent.
     */
    @Test
    public void aReminderGoesOffWithTheNoteAndCanBeSnoozedOrClosed() throws Exception {
        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // The default tone needs media info before the shadow player will take it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        Intent fired = new Intent(app(), Alarm.class)
                .putExtra(CreateNotesActivity.REMINDER_TITLE, "Shopping")
                .putExtra(CreateNotesActivity.REMINDER_TEXT, "Take the list");
        new Alarm().onReceive(app(), fired);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(NoteReminderActivity.class.getName(), opened.getComponent().getClassName());

        NoteReminderActivity ringing = Robolectric.buildActivity(NoteReminderActivity.class, opened).setup().get();
        assertEquals("Shopping", ((TextView) ringing.findViewById(R.id.note_reminder_title)).getText().toString());
        assertEquals("Take the list", ((TextView) ringing.findViewById(R.id.note_reminder_text)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field(ringing, "mMediaPlayer")).getState());
        // Read just before the click; the 5000 ms tolerance covers the time in between.
        long now = System.currentTimeMillis();
        click(ringing, R.id.stop_alarm_text);
        assertTrue(ringing.isFinishing());
        ScheduledAlarm snoozed = shadowOf(alarmManager()).getNextScheduledAlarm();
        assertEquals(now + 5 * 60 * 1000, snoozed.triggerAtTime, 5000);
        assertEquals("Take the list", shadowOf(snoozed.operation).getSavedIntent().getStringExtra(CreateNotesActivity.REMINDER_TEXT));

        NoteReminderActivity closed = Robolectric.buildActivity(NoteReminderActivity.class, opened).setup().get();
        click(closed, R.id.close_reminder_screen);
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());

        // Back, then the lifecycle through to destroy, must leave the player in END, the state
        // after release.
        ActivityController<NoteReminderActivity> backed = Robolectric.buildActivity(NoteReminderActivity.class, opened).setup();
        MediaPlayer looping = (MediaPlayer) field(backed.get(), "mMediaPlayer");
        backed.get().onBackPressed();
        backed.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(looping).getState());
    }

    /**
     * A reminder with a title and no text still opens the reminder screen, showing the title.
     */
    @Test
    public void aReminderWithoutTextStillOpensTheReminderScreen() {
        Intent fired = new Intent(app(), Alarm.class).putExtra(CreateNotesActivity.REMINDER_TITLE, "Untitled reminder");
        new Alarm().onReceive(app(), fired);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(NoteReminderActivity.class.getName(), opened.getComponent().getClassName());
        NoteReminderActivity ringing = Robolectric.buildActivity(NoteReminderActivity.class, opened).setup().get();
        assertEquals("Untitled reminder", ((TextView) ringing.findViewById(R.id.note_reminder_title)).getText().toString());
    }

    /**
     * Stores a note with a reminder, and schedules a broadcast to the Alarm receiver under the
     * given request code at the reminder time. The id from addNotes is set back on the object, so
     * the editor edits that stored row.
     */
    private static TBL_M_NOTES noteWithReminder(String title, Calendar when, String text, int requestCode) throws Exception {
        TBL_M_NOTES note = note(title, "text of " + title);
        note.setReminderTiming(when.getTimeInMillis());
        note.setReminderContent(text);
        note.setReminderRequestCode(requestCode);
        note.setId(db(dao -> dao.addNotes(note)));
        Intent intent = new Intent(app(), Alarm.class).putExtra(CreateNotesActivity.REMINDER_TITLE, title);
        alarmManager().set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
                PendingIntent.getBroadcast(app(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return note;
    }

    private static CreateNotesActivity edit(TBL_M_NOTES note) {
        Intent intent = new Intent(app(), CreateNotesActivity.class).putExtra(ViewNoteActivity.NOTE_EDIT, note);
        return Robolectric.buildActivity(CreateNotesActivity.class, intent).setup().get();
    }

    /** Done, then Save in the confirmation: the note as saved. */
    private static TBL_M_NOTES save(CreateNotesActivity editor) {
        // Done must be enabled before it is clicked. The click opens a confirmation dialog, whose
        // positive button saves.
        assertTrue(editor.findViewById(R.id.done_iv).isEnabled());
        click(editor, R.id.done_iv);
        click(ShadowDialog.getLatestDialog(), R.id.postive_button);
        // Saving ends by finishing the editor, so the toast is checked only after that.
        idleUntil(editor::isFinishing);
        assertEquals("Note Saved", toast());
        List<TBL_M_NOTES> notes = allNotes();
        // The last row of the table. In these tests the saved or edited note is the only row, so
        // it is that note.
        return notes.get(notes.size() - 1);
    }

    private static FontListBottomFragment openFonts(CreateNotesActivity editor) {
        // The sheet is a fragment tagged Font Picker and is added after the click returns. The
        // test waits for the tag, then for row 2 to be bound, the row the font tests tap.
        click(editor, R.id.font_iv);
        idleUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("Font Picker") != null);
        FontListBottomFragment fonts = (FontListBottomFragment) editor.getSupportFragmentManager().findFragmentByTag("Font Picker");
        idleUntil(() -> fontList(fonts).findViewHolderForAdapterPosition(2) != null);
        return fonts;
    }

    private static RecyclerView fontList(FontListBottomFragment fonts) {
        return fonts.getView().findViewById(R.id.font_list);
    }

    /** The user picks the date, then the time, in the two pickers that open one after the other. */
    private static void pickDateAndTime(Calendar when) {
        // The date picker opens first. Idling after its OK lets the time picker open, which then
        // becomes the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the reminder dialog takes the picked time before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar tomorrowAt(int hour, int minute) {
        // Tomorrow at hour:minute, with seconds and milliseconds set to zero, so the picked time
        // equals the stored and scheduled ones exactly. Run at 23:50, tomorrowAt(9, 30) is
        // 09:30:00.000 of the next calendar day.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    private static void assertSelectionMode(MainActivity main, boolean selecting) {
        // Checks three signs of selection mode together: the start drawer locked closed, the tab
        // strip's second tab disabled, and the view pager refusing a touch-down at (200, 200). All
        // three must flip back when selection ends.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertEquals(selecting, drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(!selecting, tabs.getChildAt(1).isEnabled());
        MotionEvent swipeStart = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0);
        assertEquals(!selecting, main.findViewById(R.id.view_pager).onTouchEvent(swipeStart));
    }


    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** A picture saved in the app's image folder, as the editor saves one. */
    private static File picture(String name) throws Exception {
        // The file holds real PNG bytes in the app's imageDir folder, so a test can check whether
        // it was deleted.
        File file = new File(app().getDir("imageDir", Context.MODE_PRIVATE), name);
        Files.write(file.toPath(), png());
        return file;
    }
}
