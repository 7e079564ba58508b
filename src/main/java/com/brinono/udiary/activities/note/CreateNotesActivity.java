/*
 * Lets the user write a new note, or edit one passed in the "note_edit" extra, with a title, a
 * body typed in either a plain or a lined field, at most one image, a font and an optional
 * reminder. Text watchers keep the trimmed body in dataTyping and turn the done button on or off.
 * Camera and gallery images are scaled to 512 pixels wide and written under the app's private
 * imageDir, and that path is kept in noteImagePath. Setting or changing a reminder only changes
 * flags and alarmSelected until the save dialog's positive button. That button cancels and
 * reschedules the AlarmManager broadcast to Alarm, then inserts or updates the row through
 * NotesDao on an AsyncTask and finishes the activity; deleting a reminder cancels its alarm at
 * once.
 */
package com.brinono.udiary.activities.note;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brinono.udiary.R;
import com.brinono.udiary.database.NotesDao;
import com.brinono.udiary.database.NotesDatabase;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;
import com.brinono.udiary.model.FontFamily;
import com.brinono.udiary.reciever.Alarm;
import com.brinono.udiary.utils.BitmapUtils;
import com.brinono.udiary.utils.FontListBottomFragment;
import com.brinono.udiary.utils.LinedEditText;
import com.brinono.udiary.utils.PreferenceManagerUtils;
import com.brinono.udiary.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * Acts as the click listener for every toolbar icon and for the clear-image text, so all of them
 * go through the single onClick switch on the view id.
 */
public class CreateNotesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the camera intent in launchCamera, matched in onActivityResult to read the
     * photo from mTempPhotoPath.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for the gallery pick in openGallery, matched in onActivityResult, which reads
     * the picked Uri from the result intent.
     */
    public static final int FILE_FROM_GALLERY = 4;
    /**
     * Request code passed with the two storage permissions when askPermission finds either of them
     * missing.
     */
    public static final int CALL_FROM_FILE_REQUEST = 6;
    /**
     * Authority handed to FileProvider.getUriForFile in launchCamera; FileProvider throws unless a
     * provider with exactly this authority is declared in the manifest with a path covering the
     * temp file.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.example.fileprovider";
    /**
     * Keys of the extras bundle attached to the alarm intent in setNoteReminder; the title key is
     * always filled, the text key only when reminder text is non-empty.
     */
    public static final String REMINDER_TITLE = "reminder_title";
    public static final String REMINDER_TEXT = "reminder_text";
    private ImageView backImage, reminderImage, doneImage, galleryImageIv, cameraImage, deleteImage, fontChangeIv;
    private EditText notesTitleEt, notesContentEt;
    private LinedEditText notesLiningContentEt;
    /**
     * Page type of the note body: BLANK_INPUT shows the plain content field, LINING_INPUT shows the
     * lined one. The same value is saved as the note's page type and restored from it when editing.
     */
    private int inputFieldSelected;
    private ImageView changeInputIv, notesImageIv;
    private TextView clearImageTv, setReminderTagTv;
    /**
     * Trimmed text of whichever body field last changed, written by the content text watchers and
     * saved as the note content; null until a body field receives text.
     */
    private String dataTyping;
    private NotesDao dbDao;
    /**
     * Absolute path of the temp file the camera writes to, set before the camera starts and read
     * back when the capture result arrives.
     */
    private String mTempPhotoPath;
    private Uri path;
    /**
     * Row being edited, set only when the "note_edit" extra is present; cancelReminder,
     * deleteOldFile and updateNotes dereference it, so they are only valid in edit mode.
     */
    private TBL_M_NOTES noteToEdit;
    /**
     * Chooses whether the save button updates noteToEdit or inserts a new row.
     */
    private boolean isUpdate = false;
    private LinearLayout imageContainerLL;
    /**
     * Font resource id applied to all three text fields; 0 means the default sans serif face, and
     * any value above 0 is loaded as a font resource.
     */
    private int settedFontId;
    /**
     * Path of the image file written in this session, or null; a non-null value makes the back
     * button ask to save or discard. saveToInternalStorage sets it from its background thread.
     */
    private String noteImagePath;
    /**
     * Set when the image of an existing note is cleared, so that updateNotes deletes the stored
     * file; the deletion waits for the save, and discarding keeps the file.
     */
    private boolean isStoredFileToDelete = false;
    private AlertDialog confirmationDialog;
    /**
     * PendingIntent request code of this note's alarm; the same code must be used again to cancel
     * the alarm, and -1 means no reminder.
     */
    private int reminderRequestCode = -1;
    private AlarmManager alarmManager;
    /**
     * Label format for the reminder dialog: day without leading zero, short month name, four-digit
     * year, then a 12-hour time with an AM/PM marker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy h:mm aaa");
    /**
     * Reminder time being chosen; null until the date picker opens or an edited note has a
     * reminder still ahead. Both picker flows change this object in place.
     */
    private Calendar alarmSelected;
    /**
     * True once the reminder dialog's positive button is pressed; the alarm is scheduled only when
     * the note is saved.
     */
    private boolean isReminderSet = false;
    /**
     * Reminder text; stays unchanged when the dialog's text field is left empty, and is cleared
     * when the reminder is deleted.
     */
    private String reminderText;
    private AlertDialog reminderTextDialog;
    /**
     * True when the edited note has a reminder time still in the future; the save path then
     * cancels that alarm before setting a new one.
     */
    private boolean isReminderCanUpdate = false;
    /**
     * Started in onCreate; hides the reminder tag when it runs out.
     */
    private CountDownTimer timer;

    /**
     * Runs for 2000 ms with 100 ms ticks that do nothing, so the only effect is onFinish hiding
     * the reminder tag about two seconds after the screen opens.
     */
    private void createCountDownTimer() {
        timer = new CountDownTimer(2000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                setReminderTagTv.setVisibility(View.GONE);
                countDownTimerStop();
            }

        }.start();
    }

    private void countDownTimerStop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Cancelling here and in onStop keeps onFinish from touching the tag view once the activity is
     * no longer visible.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimerStop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        countDownTimerStop();
    }

    /**
     * When an image was written in this session, the user must choose save or discard, and the
     * discard path deletes that file. With no image the screen closes and typed text is dropped
     * without asking.
     */
    @Override
    public void onBackPressed() {
        if (noteImagePath != null)
            showDialog(false);
        else
            super.onBackPressed();
    }

    /**
     * Builds the confirmation dialog from a custom layout; delete selects the delete wording and
     * false the save wording, while the buttons behave the same either way. The dialog is kept in
     * confirmationDialog so the save tasks can dismiss it when they finish.
     */
    private void showDialog(boolean delete) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateNotesActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.confirmation_dialog_layout, null, false);
        TextView title = dialogView.findViewById(R.id.dialog_title);
        TextView msg = dialogView.findViewById(R.id.dialog_messge);
        TextView positive = dialogView.findViewById(R.id.postive_button);
        TextView negative = dialogView.findViewById(R.id.negative_button);
        if (delete) {
            title.setText(getString(R.string.delete));
            msg.setText(getString(R.string.delete_msg));
            positive.setText(getString(R.string.delete));
        } else {
            title.setText(getString(R.string.save));
            msg.setText(getString(R.string.save_msg));
            positive.setText(getString(R.string.save));
        }

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an upcoming reminder was loaded and a reminder is confirmed, the alarm
                // under the current request code is cancelled first; passing false keeps
                // reminderText and the code.
                if (isReminderCanUpdate && isReminderSet) {
                    deleteReminderService(false);
                }
                if (isReminderSet) {
                    // cancelReminder also cancels by the code stored in the note, and then
                    // setNoteReminder schedules the alarm under a new code.
                    if (isReminderCanUpdate) {
                        cancelReminder();
                    }
                    setNoteReminder();
                }
                // Saving must come after setNoteReminder, because that call assigns the
                // reminderRequestCode stored with the note.
                if (isUpdate)
                    updateNotes();
                else
                    insertNotes();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard deletes only the image written in this session; the edited note's stored
                // image is left alone.
                deleteSelectedCreatedFile();
                confirmationDialog.dismiss();
                finish();
            }
        });
        dialogBuilder.setView(dialogView);
        confirmationDialog = dialogBuilder.create();
        confirmationDialog.show();
        // The transparent window background lets the layout's own shape show; the size is fixed at
        // 700 by 500 pixels.
        confirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmationDialog.getWindow().setLayout(700, 500);
    }

    /**
     * Rebuilds a PendingIntent with the same target class and the request code saved in
     * noteToEdit. Intent matching ignores extras, so this matches the scheduled alarm and
     * AlarmManager cancels it. Only reached when isReminderCanUpdate is true, which happens only
     * in edit mode.
     */
    private void cancelReminder() {
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(CreateNotesActivity.this, Alarm.class);
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent for this code if there is one,
        // which is exactly what cancel needs.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CreateNotesActivity.this, noteToEdit.getReminderRequestCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Saves the edited note on an AsyncTask, first settling which image file survives.
     * onPostExecute then closes the save dialog and the activity on the main thread.
     */
    private void updateNotes() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // A reminder time of 0 means no reminder. onCreate treats only values above 0 as a
                // scheduled reminder. A future reminder that was not reopened keeps its time.
                long reminderTiming = isReminderSet || isReminderCanUpdate ? alarmSelected.getTimeInMillis() : 0L;
                // delete old file from internal storage if necessary
                if ((noteImagePath != null && !noteImagePath.equalsIgnoreCase(noteToEdit.getImagePath())) || isStoredFileToDelete) {
                    // Example: the user cleared the image, so noteImagePath is null and
                    // isStoredFileToDelete is true; the stored file is deleted and null is saved.
                    // If instead a new image was picked, the old file is deleted and the new path
                    // is saved.
                    deleteOldFile();
                } else {
                    // set the old image path incase new file is not selected
                    noteImagePath = noteToEdit.getImagePath();
                }
                // update the note with the current image path
                dbDao.updateNote(noteImagePath, Utils.getFormattedString(notesTitleEt), dataTyping, inputFieldSelected, System.currentTimeMillis(), noteToEdit.getId(), settedFontId, reminderText, reminderTiming, reminderRequestCode);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Toast.makeText(CreateNotesActivity.this, "Note Saved", Toast.LENGTH_SHORT).show();
                // Dismisses the dialog that started the save; the activity then finishes.
                confirmationDialog.dismiss();
                CreateNotesActivity.this.finish();
            }
        }.execute();
    }

    /**
     * Builds a new row from the current fields and hands it to addNotes. The request code is -1
     * unless setNoteReminder ran before this call.
     */
    private void insertNotes() {
        TBL_M_NOTES note = new TBL_M_NOTES();
        note.setContent(dataTyping);
        note.setTitle(Utils.getFormattedString(notesTitleEt));
        note.setNoteTiming(System.currentTimeMillis());
        note.setPageType(inputFieldSelected);
        note.setFontIdSelected(settedFontId);
        note.setReminderContent(reminderText);
        note.setReminderRequestCode(reminderRequestCode);
        // The reminder time is saved whenever a reminder was set, with or without text. Otherwise
        // 0 marks the note as having no reminder.
        if (isReminderSet) {
            note.setReminderTiming(alarmSelected.getTimeInMillis());
        } else
            note.setReminderTiming(0L);
        note.setImagePath(noteImagePath);
        addNotes(note);
    }

    /**
     * Writes the row off the main thread, then on the main thread shows a toast, dismisses the
     * save dialog and finishes.
     */
    private void addNotes(TBL_M_NOTES note) {
        new AsyncTask<TBL_M_NOTES, Void, Void>() {
            @Override
            protected Void doInBackground(TBL_M_NOTES... notes) {
                dbDao.addNotes(notes[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Toast.makeText(CreateNotesActivity.this, "Note Saved", Toast.LENGTH_SHORT).show();
                confirmationDialog.dismiss();
                CreateNotesActivity.this.finish();
            }
        }.execute(note);
    }

    /**
     * Schedules the reminder broadcast to Alarm for alarmSelected, carrying the note title and,
     * when present, the reminder text as extras. Assigns reminderRequestCode, which the later save
     * stores so the alarm can be cancelled again.
     */
    private void setNoteReminder() {
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // request code comes from the stored reminder count
        reminderRequestCode = PreferenceManagerUtils.getNoteReminderCount(this);
        Intent myIntent = new Intent(CreateNotesActivity.this, Alarm.class);
        Bundle extras = new Bundle();
        // An empty reminder text is left out of the extras, so only the title key is present.
        if (!TextUtils.isEmpty(reminderText)) {
            extras.putString(REMINDER_TEXT, reminderText);
        }
        extras.putString(REMINDER_TITLE, Utils.getFormattedString(notesTitleEt));
        myIntent.putExtras(extras);
        // FLAG_UPDATE_CURRENT replaces the extras of any PendingIntent already held under this
        // code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CreateNotesActivity.this, reminderRequestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Seconds and milliseconds are cleared so the alarm fires at the start of the chosen
        // minute.
        alarmSelected.set(Calendar.SECOND, 0);
        alarmSelected.set(Calendar.MILLISECOND, 0);
        long timeInMilliSecond = alarmSelected.getTimeInMillis();
        if (alarmManager != null) {
            // RTC_WAKEUP uses wall-clock time and wakes the device; from API 19, set() lets the
            // system delay delivery to batch alarms.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliSecond, pendingIntent);
        }
    }

    /**
     * Sets up views and listeners, then, when the "note_edit" extra is present, fills the fields
     * from that row and restores its page type, font, reminder state and image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notes);
        // A new note starts on the plain page type.
        inputFieldSelected = TBL_M_NOTES.BLANK_INPUT;
        // Starts the two-second timer that hides the reminder tag.
        createCountDownTimer();
        NotesDatabase database = NotesDatabase.getNotesDatabaseInstance(CreateNotesActivity.this);
        dbDao = database.getNotesDao();
        backImage = findViewById(R.id.close_add_note);
        reminderImage = findViewById(R.id.remainder_iv);
        doneImage = findViewById(R.id.done_iv);
        changeInputIv = findViewById(R.id.change_input_iv);
        galleryImageIv = findViewById(R.id.gallery_iv);
        cameraImage = findViewById(R.id.camera_iv);
        deleteImage = findViewById(R.id.delete_iv);
        fontChangeIv = findViewById(R.id.font_iv);

        notesTitleEt = findViewById(R.id.notes_title_et);
        notesContentEt = findViewById(R.id.notes_content_et);
        notesLiningContentEt = findViewById(R.id.notes_lining_content_et);

        notesImageIv = findViewById(R.id.notes_image_iv);
        clearImageTv = findViewById(R.id.clear_image_tv);
        imageContainerLL = findViewById(R.id.image_container);
        setReminderTagTv = findViewById(R.id.set_reminder_tag);

        backImage.setOnClickListener(this);
        reminderImage.setOnClickListener(this);
        doneImage.setOnClickListener(this);
        changeInputIv.setOnClickListener(this);
        cameraImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        galleryImageIv.setOnClickListener(this);
        fontChangeIv.setOnClickListener(this);
        clearImageTv.setOnClickListener(this);
        // The title watcher passes false, so title text never reaches dataTyping; the title is
        // read straight from its field when saving.
        notesTitleEt.addTextChangedListener(new NotesAddTextWatcher(false));
        notesContentEt.addTextChangedListener(new NotesAddTextWatcher(true));
        notesLiningContentEt.addTextChangedListener(new NotesAddTextWatcher(true));
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        isUpdate = false;
        if (bundle != null && bundle.containsKey("note_edit")) {
            isUpdate = true;
            noteToEdit = bundle.getParcelable("note_edit");
            notesTitleEt.setText(noteToEdit.getTitle());
            notesContentEt.setText(noteToEdit.getContent());
            // Both body fields get the content so toggling the page type shows the same text. The
            // lined field is set last, so its watcher leaves dataTyping holding the trimmed
            // content.
            notesLiningContentEt.setText(noteToEdit.getContent());
            reminderText = noteToEdit.getReminderContent();
            reminderRequestCode = noteToEdit.getReminderRequestCode();
            inputFieldSelected = noteToEdit.getPageType();
            if (inputFieldSelected == TBL_M_NOTES.BLANK_INPUT) {
                notesContentEt.setVisibility(View.VISIBLE);
                notesLiningContentEt.setVisibility(View.GONE);
                // The toggle icon always shows the other page type, the one a tap switches to.
                changeInputIv.setImageDrawable(getDrawable(R.drawable.ic_vector_lining_input));
            } else {
                notesContentEt.setVisibility(View.GONE);
                notesLiningContentEt.setVisibility(View.VISIBLE);
                changeInputIv.setImageDrawable(getDrawable(R.drawable.ic_vector_blank_input));
            }
            // apply the saved font
            Typeface typeface = null;
            settedFontId = noteToEdit.getFontIdSelected();
            // Any positive id is loaded as a font resource; Resources.getFont exists from API 26,
            // and ResourcesCompat covers older versions.
            if (settedFontId > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    typeface = getResources().getFont(settedFontId);
                } else {
                    typeface = ResourcesCompat.getFont(this, settedFontId);
                }
            } else {
                typeface = Typeface.SANS_SERIF;
            }
            notesContentEt.setTypeface(typeface);
            notesTitleEt.setTypeface(typeface);
            notesLiningContentEt.setTypeface(typeface);
            // A reminder time of 0 means none. A time already past leaves isReminderCanUpdate
            // false and alarmSelected null, so the reminder button opens a fresh picker.
            if (noteToEdit.getReminderTiming() > 0L) {
                if (System.currentTimeMillis() > noteToEdit.getReminderTiming()) {
                    isReminderCanUpdate = false;
                } else {
                    isReminderCanUpdate = true;
                    alarmSelected = Calendar.getInstance();
                    alarmSelected.setTimeInMillis(noteToEdit.getReminderTiming());
                }
            }
            if (noteToEdit.getImagePath() != null) {
                path = Uri.parse(noteToEdit.getImagePath());
                try {
                    String pathUri = path.getPath();
                    // Context.getDir names its folder "app_" plus the given name, so this rebuilds
                    // the imageDir file from the file name of the stored path. Any read failure is
                    // ignored and the image stays hidden.
                    String imagePath = "/data/data/" + this.getPackageName() + "/app_imageDir/" + pathUri.substring(pathUri.lastIndexOf("/") + 1);
                    FileInputStream imageStream = new FileInputStream(imagePath);
                    Bitmap b = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    // Only one image per note, so camera and gallery are turned off while an image
                    // is shown.
                    imageSelectionButtonDisable();
                    notesImageIv.setImageBitmap(b);
                    imageContainerLL.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Deletes the file named by noteImagePath from imageDir and clears the field. When
     * noteImagePath is null, Uri.parse throws and the catch turns the call into a no-op.
     */
    private void deleteSelectedCreatedFile() {
        try {
            Uri localUri = Uri.parse(noteImagePath);
            String pathUri = localUri.getPath();
            String imagePath = "/data/data/" + this.getPackageName() + "/app_imageDir/" + pathUri.substring(pathUri.lastIndexOf("/") + 1);
            File file = new File(imagePath);
            if (file.exists()) {
                file.delete();
            }
            noteImagePath = null;
        } catch (Exception e) {
        }
    }

    /**
     * Same lookup as deleteSelectedCreatedFile but for the edited note's stored image;
     * noteImagePath is left untouched, and failures are ignored.
     */
    private void deleteOldFile() {
        try {
            Uri localUri = Uri.parse(noteToEdit.getImagePath());
            String pathUri = localUri.getPath();
            String imagePath = "/data/data/" + this.getPackageName() + "/app_imageDir/" + pathUri.substring(pathUri.lastIndexOf("/") + 1);
            File file = new File(imagePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_add_note:
                onBackPressed();
                break;
            case R.id.remainder_iv:
                // With no confirmed reminder and no upcoming one loaded, the date and time are
                // chosen first; otherwise the dialog opens directly on the current alarmSelected.
                if (!isReminderSet && !isReminderCanUpdate) {
                    showAlarmDateTimePicker();
                } else {
                    showReminderSetDialog();
                }
                break;
            case R.id.change_input_iv:
                // Each branch copies dataTyping into the field being shown, then hides the other
                // field and flips inputFieldSelected. The setText fires that field's watcher,
                // which trims and stores the same text again.
                switch (inputFieldSelected) {
                    case TBL_M_NOTES.BLANK_INPUT:
                        notesLiningContentEt.setVisibility(View.VISIBLE);
                        notesLiningContentEt.setText(dataTyping);
                        changeInputIv.setImageDrawable(getDrawable(R.drawable.ic_vector_blank_input));
                        notesContentEt.setVisibility(View.GONE);
                        inputFieldSelected = TBL_M_NOTES.LINING_INPUT;
                        break;
                    case TBL_M_NOTES.LINING_INPUT:
                        notesContentEt.setVisibility(View.VISIBLE);
                        notesContentEt.setText(dataTyping);
                        changeInputIv.setImageDrawable(getDrawable(R.drawable.ic_vector_lining_input));
                        notesLiningContentEt.setVisibility(View.GONE);
                        inputFieldSelected = TBL_M_NOTES.BLANK_INPUT;
                        break;
                }
                break;
            case R.id.done_iv:
                showDialog(false);
                break;
            case R.id.camera_iv:
                askPermission(false);
                break;
            case R.id.delete_iv:
                break;
            case R.id.gallery_iv:
                askPermission(true);
                break;
            // Turns the image buttons back on and deletes this session's file. For an edited note,
            // the stored file is only marked, and updateNotes deletes it.
            case R.id.clear_image_tv:
                imageSelectionButtonEnable();
                deleteSelectedCreatedFile();
                if (isUpdate)
                    isStoredFileToDelete = true;
                notesImageIv.setImageBitmap(null);
                noteImagePath = null;
                imageContainerLL.setVisibility(View.GONE);
                break;
            case R.id.font_iv:
                // The bottom sheet gets the current font id; a null family means the default face
                // and resets settedFontId to 0. Otherwise the family's font id is stored and
                // applied to all three fields.
                FontListBottomFragment bottomFragment = FontListBottomFragment.newInstance(settedFontId, new FontListBottomFragment.FontPathSelectionCallback() {
                    @Override
                    public void callback(int position, FontFamily family) {
                        Typeface typeface = null;
                        if (family != null) {
                            settedFontId = family.getFontIds();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                typeface = getResources().getFont(family.getFontIds());
                            } else {
                                typeface = ResourcesCompat.getFont(CreateNotesActivity.this, family.getFontIds());
                            }
                            notesContentEt.setTypeface(typeface);
                            notesTitleEt.setTypeface(typeface);
                            notesLiningContentEt.setTypeface(typeface);
                        } else {
                            settedFontId = 0;
                            typeface = Typeface.SANS_SERIF;
                            notesContentEt.setTypeface(typeface);
                            notesTitleEt.setTypeface(typeface);
                            notesLiningContentEt.setTypeface(typeface);
                        }
                    }
                });
                bottomFragment.show(getSupportFragmentManager(), "Font Picker");
        }
    }

    /**
     * Chains a date picker and then a time picker that both write into alarmSelected, which starts
     * at now when no time exists yet. It then opens the reminder dialog; nothing counts as set
     * until that dialog is confirmed.
     */
    private void showAlarmDateTimePicker() {
        if (alarmSelected == null)
            alarmSelected = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(CreateNotesActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, as Calendar.MONTH is, so the value is stored
                // unchanged.
                alarmSelected.set(Calendar.YEAR, year);
                alarmSelected.set(Calendar.MONTH, month);
                alarmSelected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The final false argument makes the time picker use a 12-hour display; it opens
                // at alarmSelected's current hour and minute.
                TimePickerDialog mTimePicker = new TimePickerDialog(CreateNotesActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        alarmSelected.set(Calendar.HOUR_OF_DAY, hour);
                        alarmSelected.set(Calendar.MINUTE, minute);
                        alarmSelected.set(Calendar.SECOND, 0);
                        alarmSelected.set(Calendar.MILLISECOND, 0);
                        showReminderSetDialog();
                    }
                }, alarmSelected.get(Calendar.HOUR_OF_DAY), alarmSelected.get(Calendar.MINUTE), false);
                mTimePicker.show();
            }
        }, alarmSelected.get(Calendar.YEAR), alarmSelected.get(Calendar.MONTH), alarmSelected.get(Calendar.DAY_OF_MONTH));
        // The minimum date blocks earlier days; it places no limit on the time chosen afterwards.
        datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Shows the chosen time and a text field for the reminder. The edit and delete options appear
     * only when reminder text already exists, and in that case the positive label becomes the
     * update text.
     */
    private void showReminderSetDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateNotesActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.reminder_dialog_layout, null, false);
        TextView editReminder = dialogView.findViewById(R.id.change_alarm_time);
        TextView deleteReminder = dialogView.findViewById(R.id.remainder_delete);
        final TextView dateTextView = dialogView.findViewById(R.id.reminder_time_selected);
        final TextInputEditText reminderTextEt = dialogView.findViewById(R.id.reminder_text_tiet);
        dateTextView.setText(dateFormat.format(alarmSelected.getTime()));
        TextView positive = dialogView.findViewById(R.id.postive_button);
        TextView negative = dialogView.findViewById(R.id.negative_button);
        if (!TextUtils.isEmpty(reminderText)) {
            editReminder.setVisibility(View.VISIBLE);
            deleteReminder.setVisibility(View.VISIBLE);
            reminderTextEt.setText(reminderText);
            positive.setText(getString(R.string.update));
            editReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new date and time are written into alarmSelected as soon as they are
                    // picked, before the positive button, and the label is refreshed through the
                    // callback.
                    showDateTimePicker(new ChangeDateTimeCallback() {
                        @Override
                        public void callback() {
                            String dateText = dateFormat.format(alarmSelected.getTime());
                            dateTextView.setText(dateText);
                        }
                    });
                }
            });
            // on click delete
            deleteReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing both flags makes the next save write 0 as the reminder time.
                    // deleteReminderService(true) cancels the alarm now and resets the code to -1
                    // and the text to null.
                    isReminderSet = false;
                    isReminderCanUpdate = false;
                    deleteReminderService(true);
                    reminderTextDialog.dismiss();
                }
            });
        }

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field keeps any earlier reminderText instead of clearing it.
                if (!TextUtils.isEmpty(reminderTextEt.getText().toString())) {
                    reminderText = Utils.getFormattedString(reminderTextEt);
                }
                // This only marks the reminder as chosen; showDialog's positive button schedules
                // it.
                isReminderSet = true;
                reminderTextDialog.dismiss();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without changing the flags; changes already made to alarmSelected stay.
                reminderTextDialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        reminderTextDialog = dialogBuilder.create();
        reminderTextDialog.show();
        reminderTextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Cancels the alarm held under the current reminderRequestCode. With alarm true it also
     * forgets the code and the text, which marks the reminder as deleted; false keeps them because
     * the save path is about to replace the alarm.
     */
    private void deleteReminderService(boolean alarm) {
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(CreateNotesActivity.this, Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CreateNotesActivity.this, reminderRequestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        if (alarm) {
            alarmManager = null;
            reminderRequestCode = -1;
            reminderText = null;
        }
    }

    /**
     * Same date-then-time chain as showAlarmDateTimePicker, but reports through the callback
     * instead of opening the reminder dialog. alarmSelected must already be non-null.
     */
    private void showDateTimePicker(ChangeDateTimeCallback callback) {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(CreateNotesActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                alarmSelected.set(Calendar.YEAR, year);
                alarmSelected.set(Calendar.MONTH, month);
                alarmSelected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                alarmSelected.set(Calendar.SECOND, 0);
                alarmSelected.set(Calendar.MILLISECOND, 0);
                TimePickerDialog mTimePicker = new TimePickerDialog(CreateNotesActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        alarmSelected.set(Calendar.HOUR_OF_DAY, hour);
                        alarmSelected.set(Calendar.MINUTE, minute);
                        alarmSelected.set(Calendar.SECOND, 0);
                        alarmSelected.set(Calendar.MILLISECOND, 0);
                        callback.callback();
                    }
                }, alarmSelected.get(Calendar.HOUR_OF_DAY), alarmSelected.get(Calendar.MINUTE), false);
                mTimePicker.show();
            }
        }, alarmSelected.get(Calendar.YEAR), alarmSelected.get(Calendar.MONTH), alarmSelected.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Called once the time picker has written the new hour and minute into alarmSelected.
     */
    private interface ChangeDateTimeCallback {
        void callback();
    }

    /*
    Function to check if the user has granted the storage permissions needed for picking or capturing images
    @param isGallery. True if user is trying to pick image from the gallery else false
     */
    private void askPermission(boolean isGallery) {
        // Both storage permissions must be granted; if either is missing, both are requested and
        // this tap does not open the gallery or camera.
        if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (isGallery) {
                this.openGallery();
            } else {
                launchCamera();
            }
        } else {
            this.requestPermission(CALL_FROM_FILE_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /*
    Method to launch the  gallery
     */
    public void openGallery() {
        // The picked image comes back to onActivityResult under FILE_FROM_GALLERY.
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhotoIntent, FILE_FROM_GALLERY);
    }

    /*
    Method to launch the camera
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent, the tap does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = BitmapUtils.createTempImageFile(this);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The path is kept for onActivityResult; the camera writes the full-size image to
                // the content Uri passed as EXTRA_OUTPUT.
                mTempPhotoPath = photoFile.getAbsolutePath();
                Uri photoUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /*
    method to request permission
     */
    private void requestPermission(int requestCode, String... permission) {
        // The result callback receives the granted state under requestCode.
        ActivityCompat.requestPermissions(this, permission, requestCode);
    }

    /*
    Check if the permission is granted by user or not
    @param permission. The permission to check
     */
    public boolean isPermissionGranted(String permission) {
        // Below API 23, permissions are granted at install time, so the check returns true without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One watcher per field; isContent marks body fields, whose text is copied into dataTyping on
     * every change.
     */
    private class NotesAddTextWatcher implements TextWatcher {
        private boolean isContent;

        public NotesAddTextWatcher(boolean isContent) {
            this.isContent = isContent;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Every change in the title or either body field re-checks whether the done button may
            // be used.
            enableDisableDoneButton();
            if (isContent)
                dataTyping = charSequence.toString().trim();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Checks the visible body field, chosen by inputFieldSelected, together with the title through
     * Utils.checkForEmpty; a true result disables the done button and shows its disabled icon.
     */
    private void enableDisableDoneButton() {
        if (inputFieldSelected == TBL_M_NOTES.LINING_INPUT) {
            if (Utils.checkForEmpty(notesLiningContentEt, notesTitleEt)) {
                doneImage.setImageDrawable(getDrawable(R.drawable.ic_vectore_done_disable));
                doneImage.setEnabled(false);
            } else {
                doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_done));
                doneImage.setEnabled(true);
            }
        } else {
            if (Utils.checkForEmpty(notesContentEt, notesTitleEt)) {
                doneImage.setImageDrawable(getDrawable(R.drawable.ic_vectore_done_disable));
                doneImage.setEnabled(false);
            } else {
                doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_done));
                doneImage.setEnabled(true);
            }
        }
    }

    /**
     * Handles camera and gallery results; resultCode is not read, and any failure is caught so no
     * image appears.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                try {
                    path = Uri.parse(mTempPhotoPath);
                    Bitmap bitmapResample = BitmapUtils.resamplePic(CreateNotesActivity.this, mTempPhotoPath);
                    int targetWidth = 512;
                    // The width is fixed at 512 and the height keeps the aspect ratio. Example:
                    // 2000 by 1500 gives 1500 times 0.256 = 384.
                    int targetHeight = (int) (bitmapResample.getHeight() * (512.0 / bitmapResample.getWidth()));
                    Bitmap finalBitmap = Bitmap.createScaledBitmap(bitmapResample, targetWidth, targetHeight, true);
                    saveToInternalStorage(finalBitmap);
                    imageSelectionButtonDisable();
                    notesImageIv.setImageBitmap(finalBitmap);
                    imageContainerLL.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
                break;
            case FILE_FROM_GALLERY:
                try {
                    // A cancelled pick can return a null intent; the resulting exception is caught
                    // and printed.
                    setImage(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Loads the full picked image, scales it to 512 pixels wide, saves a copy to private storage
     * and shows it.
     */
    private void setImage(Uri data) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data);
            int targetWidth = 512;
            // Example: 1080 by 1920 gives 1920 times 512/1080, about 910.2, truncated to 910.
            int targetHeight = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
            Bitmap finalBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            saveToInternalStorage(finalBitmap);
            imageSelectionButtonDisable();
            notesImageIv.setImageBitmap(finalBitmap);
            imageContainerLL.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off both image sources and swaps in their disabled icons while an image is attached.
     */
    private void imageSelectionButtonDisable() {
        cameraImage.setEnabled(false);
        cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_camera_disable));
        galleryImageIv.setEnabled(false);
        galleryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_gallery_image_disable));
    }

    private void imageSelectionButtonEnable() {
        cameraImage.setEnabled(true);
        cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_camera));
        galleryImageIv.setEnabled(true);
        galleryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_gallery_image));
    }

    /**
     * Writes the bitmap to a new file in the private imageDir on an AsyncTask under a random UUID
     * name, so each save creates a separate file.
     */
    private void saveToInternalStorage(final Bitmap bitmapImage) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File mypath = new File(directory, UUID.randomUUID() + ".jpg");
                // noteImagePath is set before the bytes are written; deleteSelectedCreatedFile and
                // the save paths use this value.
                noteImagePath = mypath.getAbsolutePath();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(mypath);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return mypath.getAbsolutePath();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        }.execute();
    }
}
