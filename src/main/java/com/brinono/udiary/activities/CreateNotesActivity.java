/*
 * Creates a new diary note, or edits one passed in the launching intent under "note_edit", and
 * saves it through NotesDao on a background AsyncTask. The title and one of two content fields
 * (plain or lined) are watched, and the content watchers mirror the trimmed text into dataTyping.
 * One optional image, from the camera or the gallery, is scaled to 512 px wide and written to the
 * app's private imageDir, with noteImagePath holding its path. A reminder is picked with date and
 * time pickers and a reminder dialog that fill alarmSelected, reminderText and isReminderSet. The
 * confirmation dialog, opened by the done button or by back press when an image path is held,
 * schedules that reminder with AlarmManager as a broadcast to Alarm, keyed by reminderRequestCode,
 * then inserts or updates the note and finishes.
 */
package com.brinono.udiary.activities;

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

public class CreateNotesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions when askPermission finds either storage permission
     * missing.
     */
    public static final int CALL_FROM_FILE_REQUEST = 6;
    /**
     * Request code for the camera capture intent, matched in onActivityResult to read the photo
     * from mTempPhotoPath.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Bundle key for the note title in the alarm intent; setNoteReminder always puts it.
     */
    public static final String REMINDER_TITLE = "reminder_title";
    /**
     * Bundle key for the reminder message in the alarm intent; setNoteReminder puts it only when
     * reminderText is non-empty.
     */
    public static final String REMINDER_TEXT = "reminder_text";
    /**
     * Request code for the gallery pick intent, matched in onActivityResult to read the picked
     * Uri.
     */
    public static final int FILE_FROM_GALLERY = 4;
    /**
     * Authority given to FileProvider.getUriForFile in launchCamera; it has to match a provider
     * the app declares, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.example.udiary.fileprovider";


    /**
     * Absolute path of the temporary camera file, set just before the capture intent starts and
     * read back in onActivityResult.
     */
    private String mTempPhotoPath;
    private ImageView backImage, reminderImage, doneImage, notesImageIv, cameraImage, galleryImageIv, fontChangeIv,
            changeInputIv, deleteImage;
    private EditText notesTitleEt;
    private EditText notesContentEt;
    private LinedEditText notesLiningContentEt;
    /**
     * Absolute path of the image file written by saveToInternalStorage, or null when this screen
     * has written none. When editing it stays null until a new image is chosen, and updateNotes
     * then falls back to the stored path.
     */
    private String noteImagePath;
    // BLANK_INPUT: plain content input, LINING_INPUT: lined content input
    private int inputFieldSelected;
    private NotesDao dbDao;
    /**
     * Trimmed text of the content field last edited; only the two content watchers write it, the
     * title watcher never does.
     */
    private String dataTyping;
    /**
     * True when the intent carried "note_edit"; it decides between updateNotes and insertNotes at
     * save time and whether clearing the image marks the stored file for deletion.
     */
    private boolean isUpdate = false;
    /**
     * Note loaded from the intent; set only when isUpdate is true, and read by cancelReminder,
     * updateNotes and deleteOldFile.
     */
    private TBL_M_NOTES noteToEdit;
    private TextView clearImageTv;
    private LinearLayout imageContainerLL;
    /**
     * Uri of the image path currently shown, parsed from the stored path when editing or from the
     * camera temp path after a capture.
     */
    private Uri path;
    /**
     * Kept as a field so the save tasks can dismiss it from onPostExecute once the database write
     * is done.
     */
    private AlertDialog confirmationDialog;
    /**
     * Timer started in onCreate that hides setReminderTagTv after two seconds.
     */
    private CountDownTimer timer;
    private TextView setReminderTagTv;
    private AlarmManager alarmManager;
    /**
     * Set when the image is cleared while editing, so updateNotes deletes the stored file even
     * though no new image replaced it.
     */
    private boolean isStoredFileToDelete = false;
    /**
     * Request code of the reminder's PendingIntent; -1 means none. Loaded from the note when
     * editing, replaced by setNoteReminder when scheduling, reset by a complete removal.
     */
    private int reminderRequestCode = -1;
    /**
     * Chosen reminder time. Created by showAlarmDateTimePicker, or in onCreate from a stored
     * reminder that is still in the future; otherwise null.
     */
    private Calendar alarmSelected;
    private AlertDialog reminderTextDialog;
    /**
     * Reminder message saved with the note and put into the alarm intent; null when no text was
     * given or after the reminder is removed.
     */
    private String reminderText;
    /**
     * Pattern for the reminder time label: unpadded day, short month name, four-digit year,
     * 12-hour hour, two-digit minutes and an AM/PM marker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy h:mm aaa");
    /**
     * True once the reminder dialog's positive action is taken in this session; the confirmation
     * dialog only schedules an alarm when it is set.
     */
    private boolean isReminderSet = false;
    /**
     * True when the edited note has a stored reminder time later than now, meaning an alarm is
     * still pending under the note's request code.
     */
    private boolean isReminderCanUpdate = false;
    /**
     * Font resource id applied to the title and both content fields; 0 means the default
     * sans-serif typeface.
     */
    private int settedFontId;

    /**
     * Runs for 2000 ms with 100 ms ticks, and on finish hides the reminder tag view; onCreate
     * starts it once, so the tag shows for about two seconds after the screen opens.
     */
    private void createCountDownTimer() {
        timer = new CountDownTimer(2000, 100) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                setReminderTagTv.setVisibility(View.GONE);
                countDownTimerStop();
            }
        };
        timer.start();
    }

    /**
     * Called on finish, onStop and onDestroy, so a running timer does not fire onFinish after the
     * activity has stopped.
     */
    private void countDownTimerStop() {
        if (timer != null) {
            timer.cancel();
        }
    }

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
     * Asks for confirmation only when this screen has written an image file (noteImagePath set);
     * otherwise leaves without saving. When editing without a new image, back exits directly.
     */
    @Override
    public void onBackPressed() {
        if(noteImagePath != null) {
            showDialog(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the save confirmation dialog from an inflated layout; isTagLine only picks which
     * strings fill the title, body and positive action, and each caller here passes false. The
     * positive action schedules any reminder and saves; the negative one discards this session's
     * image file and finishes without saving.
     */
    private void showDialog(boolean isTagLine){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.app_bar_main, null, false);
        TextView title  = view.findViewById(R.id.design_navigation_view);
        TextView updateContent = view.findViewById(R.id.design_menu_item_text);
        TextView rightGreenTv = view.findViewById(R.id.parent);
        TextView leftRedTv = view.findViewById(R.id.nav_settings);
        if (isTagLine) {
            title.setText(getString(R.string.confirm_password));
            updateContent.setText(getString(R.string.content));
            rightGreenTv.setText(getString(R.string.confirm_password));
        } else {
            title.setText(getString(R.string.permission_denied));
            updateContent.setText(getString(R.string.restore_notes));
            rightGreenTv.setText(getString(R.string.permission_denied));
        }
        rightGreenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the pending alarm is cancelled first by the current request code,
                // keeping the reminder text for the new one.
                if(isReminderCanUpdate && isReminderSet) {
                    deleteReminderService(false);
                }
                // setNoteReminder replaces reminderRequestCode before the save below, so the
                // request code written to the database is the one the new alarm was scheduled
                // with.
                if (isReminderSet) {
                    if(isReminderCanUpdate) {
                        cancelReminder();
                    }
                    setNoteReminder();
                }
                // Both save paths dismiss the dialog and finish the activity only after the
                // background write completes.
                if(isUpdate) {
                    updateNotes();
                } else {
                    insertNotes();
                }
            }
        });
        leftRedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the file written in this session is removed; when editing without a new
                // image, noteImagePath is null and the stored image is kept.
                deleteSelectedCreatedFile();
                confirmationDialog.dismiss();
                finish();
            }
        });
        builder.setView(view);
        confirmationDialog = builder.create();
        confirmationDialog.show();
        confirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Fixed window size in pixels, set after show() since the window is only laid out then.
        confirmationDialog.getWindow().setLayout(700,500);
    }

    /**
     * Cancels the alarm scheduled under the edited note's stored request code. A PendingIntent
     * with the same target class and request code matches the one scheduled earlier, because
     * Intent matching ignores extras. Reached only when isReminderCanUpdate is true, which implies
     * noteToEdit is set.
     */
    private void cancelReminder() {
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, noteToEdit.getReminderRequestCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * To update the notes data
     */
    private void updateNotes() {
        // Writes every edited field in one NotesDao update keyed by the note's id on a background
        // thread, then toasts, dismisses the dialog and finishes on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // 0 stands for "no reminder"; onCreate treats only a timing above 0 as a reminder.
                // A future reminder that was not reopened keeps its time.
                long alarmTime = isReminderSet || isReminderCanUpdate ? alarmSelected.getTimeInMillis() : 0L;
                // Example: stored image A. Picking a new image B deletes A and saves B; clearing
                // the image sets isStoredFileToDelete, deletes A and saves null; leaving the image
                // untouched keeps noteImagePath null, so the else branch restores A's path.
                if ((noteImagePath != null && !noteImagePath.equalsIgnoreCase(noteToEdit.getImagePath()))
                        || isStoredFileToDelete) {
                    deleteOldFile();
                } else {
                    noteImagePath = noteToEdit.getImagePath();
                }
                dbDao.updateNote(noteImagePath, Utils.getFormattedString(notesTitleEt), dataTyping,
                        inputFieldSelected, System.currentTimeMillis(), noteToEdit.getId(),
                        settedFontId, reminderText, alarmTime, reminderRequestCode);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Toast.makeText(CreateNotesActivity.this, "Note Saved", Toast.LENGTH_SHORT).show();
                confirmationDialog.dismiss();
                finish();
            }
        }.execute();
    }

    /**
     * To save notes into DB
     */
    private void insertNotes() {
        // Builds a fresh entity from the current screen state; the id is left for the database to
        // assign through addNotes.
        TBL_M_NOTES noteToSave = new TBL_M_NOTES();
        noteToSave.setContent(dataTyping);
        noteToSave.setTitle(Utils.getFormattedString(notesTitleEt));
        noteToSave.setNoteTiming(System.currentTimeMillis());
        noteToSave.setPageType(inputFieldSelected);
        noteToSave.setFontIdSelected(settedFontId);
        noteToSave.setReminderContent(reminderText);
        noteToSave.setReminderRequestCode(reminderRequestCode);
        // Reminder timing is stored whenever a reminder was set, with or without text; otherwise
        // the note is saved with timing 0.
        if (isReminderSet) {
            noteToSave.setReminderTiming(alarmSelected.getTimeInMillis());
        } else {
            noteToSave.setReminderTiming(0L);
        }
        // Null when no image was attached in this session.
        noteToSave.setImagePath(noteImagePath);
        addNotes(noteToSave);
    }

    /**
     * Inserts the note on a background thread; the toast, dismiss and finish run on the UI thread
     * once the insert returns.
     */
    private void addNotes(TBL_M_NOTES tbl_m_notes) {
        new AsyncTask<TBL_M_NOTES, Void, Void>() {
            @Override
            protected Void doInBackground(TBL_M_NOTES... tbl_m_notes) {
                dbDao.addNotes(tbl_m_notes[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Toast.makeText(CreateNotesActivity.this, "Note Saved", Toast.LENGTH_SHORT).show();
                confirmationDialog.dismiss();
                finish();
            }
        }.execute(tbl_m_notes);
    }

    /**
     * Schedules a one-shot broadcast to Alarm at alarmSelected. FLAG_UPDATE_CURRENT replaces the
     * extras of an existing PendingIntent with the same request code, so title and text reflect
     * the latest edit. RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
     */
    private void setNoteReminder() {
        this.alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The new code is stored with the note through reminderRequestCode, which is why the
        // confirmation dialog calls this before inserting or updating.
        reminderRequestCode = PreferenceManagerUtils.getNoteReminderCount(CreateNotesActivity.this);
        Intent intent = new Intent(this, Alarm.class);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(reminderText)) {
            bundle.putString(REMINDER_TEXT, reminderText);
        }
        bundle.putString(REMINDER_TITLE, Utils.getFormattedString(notesTitleEt));
        intent.putExtras(bundle);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(CreateNotesActivity.this, reminderRequestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Drops seconds and milliseconds, so the alarm fires at the start of the chosen minute
        // even for a time loaded from a stored note.
        alarmSelected.set(Calendar.SECOND, 0);
        alarmSelected.set(Calendar.MILLISECOND, 0);
        long time = alarmSelected.getTimeInMillis();
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmPendingIntent);
        }
    }

    /**
     * Binds the views and click listeners, then, when the intent carries "note_edit", loads that
     * note's text, input mode, font, reminder and image into the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);
        // New notes start in the plain content field; editing overrides this with the stored page
        // type.
        inputFieldSelected = TBL_M_NOTES.BLANK_INPUT;
        // Starts the two-second timer that hides the reminder tag view.
        createCountDownTimer();

        dbDao = NotesDatabase.getNotesDatabaseInstance(this).getNotesDao();
        backImage = findViewById(R.id.close_add_alarm);
        reminderImage = findViewById(R.id.pin);
        doneImage = findViewById(R.id.disableHome);
        changeInputIv = findViewById(R.id.change_alarm_time);
        galleryImageIv = findViewById(R.id.for_pass_tv);
        cameraImage = findViewById(R.id.buttonPanel);
        deleteImage = findViewById(R.id.default_activity_button);
        fontChangeIv = findViewById(R.id.filled);
        notesTitleEt = findViewById(R.id.notes_content_et);
        notesContentEt = findViewById(R.id.normal);
        notesLiningContentEt = findViewById(R.id.note_reminder_text);
        notesImageIv = findViewById(R.id.note_grid_image);
        clearImageTv = findViewById(R.id.chronometer);
        imageContainerLL = findViewById(R.id.icon_group);
        setReminderTagTv = findViewById(R.id.search_plate);
        backImage.setOnClickListener(this);
        reminderImage.setOnClickListener(this);
        doneImage.setOnClickListener(this);
        changeInputIv.setOnClickListener(this);
        cameraImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        galleryImageIv.setOnClickListener(this);
        fontChangeIv.setOnClickListener(this);
        clearImageTv.setOnClickListener(this);
        // The title watcher only re-checks the done button; the two content watchers also copy the
        // text into dataTyping.
        notesTitleEt.addTextChangedListener(new NotesAddTextWatcher(false));
        notesContentEt.addTextChangedListener(new NotesAddTextWatcher(true));
        notesLiningContentEt.addTextChangedListener(new NotesAddTextWatcher(true));

        Bundle bundle = getIntent().getExtras();
        isUpdate = false;
        if (bundle != null && bundle.containsKey("note_edit")) {
            isUpdate = true;
            noteToEdit = bundle.getParcelable("note_edit");
            notesTitleEt.setText(noteToEdit.getTitle());
            // Both content fields get the stored text; each setText fires its watcher, so
            // dataTyping holds the trimmed stored content without any typing.
            notesContentEt.setText(noteToEdit.getContent());
            notesLiningContentEt.setText(noteToEdit.getContent());
            reminderText = noteToEdit.getReminderContent();
            reminderRequestCode = noteToEdit.getReminderRequestCode();
            inputFieldSelected = noteToEdit.getPageType();


            // Shows only the field that matches the stored page type, so later edits and the done
            // check go to that field.
            if (inputFieldSelected == TBL_M_NOTES.BLANK_INPUT) {
                notesContentEt.setVisibility(View.VISIBLE);
                notesLiningContentEt.setVisibility(View.GONE);
                changeInputIv.setImageDrawable(getDrawable(R.drawable.ic_vector_home));
            } else {
                notesContentEt.setVisibility(View.GONE);
                notesLiningContentEt.setVisibility(View.VISIBLE);
                changeInputIv.setImageDrawable(getDrawable(R.drawable.ic_vector_blank_input));
            }

            // Font ids of 0 or less keep SANS_SERIF; from API 26 the framework's getFont is used,
            // below that ResourcesCompat loads the same font resource.
            Typeface typeface = Typeface.SANS_SERIF;
            settedFontId = noteToEdit.getFontIdSelected();
            if(settedFontId > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    typeface = getResources().getFont(settedFontId);
                } else {
                    typeface = ResourcesCompat.getFont(CreateNotesActivity.this, settedFontId);
                }
            }
            notesContentEt.setTypeface(typeface);
            notesTitleEt.setTypeface(typeface);
            notesLiningContentEt.setTypeface(typeface);
            // A timing of 0 means no reminder. A past reminder leaves isReminderCanUpdate false
            // and alarmSelected null, so the reminder button opens the pickers as for a new note.
            // A future one loads alarmSelected so updateNotes keeps that time.
            if (noteToEdit.getReminderTiming() > 0) {
                if (System.currentTimeMillis() > noteToEdit.getReminderTiming()) {
                    isReminderCanUpdate = false;
                } else {
                    isReminderCanUpdate = true;
                    alarmSelected = Calendar.getInstance();
                    alarmSelected.setTimeInMillis(noteToEdit.getReminderTiming());
                }
            }
            // Only the file name is taken from the stored path and looked up again in the app's
            // imageDir directory, which getDir names with an "app_" prefix. Any failure is caught,
            // leaving the image area hidden and both image buttons enabled.
            if (noteToEdit.getImagePath() != null) {
                path = Uri.parse(noteToEdit.getImagePath());
                try {
                    String uriPath = path.getPath();
                    String fileNameWithExtension = uriPath.substring(uriPath.lastIndexOf("/") + 1);
                    String file_path = "/data/data/" + getPackageName() + "/app_imageDir/" + fileNameWithExtension;
                    FileInputStream imageStream = new FileInputStream(file_path);
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    // Disables camera and gallery so a note holds one image at a time until it is
                    // cleared.
                    imageSelectionButtonDisable();
                    notesImageIv.setImageBitmap(bitmap);
                    imageContainerLL.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Deletes the image file at noteImagePath, looked up by file name in imageDir, then forgets
     * the path. With a null path Uri.parse throws, the catch swallows it, and nothing changes.
     */
    private void deleteSelectedCreatedFile() {
        try {
            String uriPath = Uri.parse(noteImagePath).getPath();
            String fileNameWithExtension = uriPath.substring(uriPath.lastIndexOf("/") + 1);
            String file_path = "/data/data/" + getPackageName() + "/app_imageDir/" + fileNameWithExtension;
            File fileObject = new File(file_path);
            if (fileObject.exists()) {
                fileObject.delete();
            }
            noteImagePath = null;
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the edited note's stored image file by file name in imageDir; unlike
     * deleteSelectedCreatedFile it leaves noteImagePath as it is.
     */
    private void deleteOldFile() {
        try {
            String uriPath = Uri.parse(noteToEdit.getImagePath()).getPath();
            String fileNameWithExtension = uriPath.substring(uriPath.lastIndexOf("/") + 1);
            String file_path = "/data/data/" + getPackageName() + "/app_imageDir/" + fileNameWithExtension;
            File fileObject = new File(file_path);
            if (fileObject.exists()) {
                fileObject.delete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * One listener serves every clickable view bound in onCreate, dispatching on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_add_alarm: {
                onBackPressed();
                break;
            }

            // Swaps between the plain and lined content fields, copying dataTyping into the one
            // shown. Example: typing " hi " sets dataTyping to "hi", so after the switch the other
            // field shows "hi".
            case R.id.change_alarm_time: {
                switch (this.inputFieldSelected) {

                    case TBL_M_NOTES.BLANK_INPUT: {
                        notesLiningContentEt.setVisibility(View.VISIBLE);
                        notesLiningContentEt.setText(dataTyping);
                        changeInputIv.setImageDrawable(getDrawable(R.drawable.ic_vector_blank_input));

                        notesContentEt.setVisibility(View.GONE);
                        inputFieldSelected = TBL_M_NOTES.LINING_INPUT;
                        break;
                    }
                    case TBL_M_NOTES.LINING_INPUT: {
                        notesContentEt.setVisibility(View.VISIBLE);
                        notesContentEt.setText(dataTyping);
                        changeInputIv.setImageDrawable(getDrawable(R.drawable.ic_vector_home));

                        notesLiningContentEt.setVisibility(View.GONE);
                        inputFieldSelected = TBL_M_NOTES.BLANK_INPUT;
                        break;
                    }
                }
                break;
            }

            case R.id.buttonPanel: {
                askPermission(false);
                break;
            }

            // Removes the image written in this session; when editing, it also flags the stored
            // image so updateNotes deletes it at save time.
            case R.id.chronometer: {
                imageSelectionButtonEnable();
                deleteSelectedCreatedFile();
                if (isUpdate) {
                    isStoredFileToDelete = true;
                }
                notesImageIv.setImageBitmap(null);
                noteImagePath = null;
                imageContainerLL.setVisibility(View.GONE);
                break;
            }
            // Always opens the confirmation dialog; the button can only be clicked while
            // enableDisableDoneButton leaves it enabled.
            case R.id.disableHome: {
                showDialog(false);
                break;
            }
            case R.id.for_pass_tv: {
                askPermission(true);
                break;
            }
            // A null font family from the picker resets the font id to 0 and applies sans serif;
            // otherwise the family's id is kept and its typeface applied to all three fields.
            case R.id.filled: {
                FontListBottomFragment bottomFragment =
                        FontListBottomFragment.newInstance(settedFontId, new FontListBottomFragment.FontPathSelectionCallback() {
                            @Override
                            public void callback(int p, FontFamily fontFamily) {
                                Typeface typeface = Typeface.SANS_SERIF;
                                if (fontFamily != null) {
                                    settedFontId = fontFamily.getFontIds();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        typeface = getResources().getFont(fontFamily.getFontIds());
                                    } else {
                                        typeface = ResourcesCompat.getFont(CreateNotesActivity.this, fontFamily.getFontIds());
                                    }
                                } else {
                                    settedFontId = 0;
                                }
                                notesContentEt.setTypeface(typeface);
                                notesTitleEt.setTypeface(typeface);
                                notesLiningContentEt.setTypeface(typeface);
                            }
                        });
                bottomFragment.show(getSupportFragmentManager(), "Font Picker");
                break;
            }
            // With no reminder in this session and none pending from the stored note, the pickers
            // run first; otherwise the reminder dialog opens directly on the current
            // alarmSelected.
            case R.id.pin: {
                if (!isReminderSet && !isReminderCanUpdate) {
                    showAlarmDateTimePicker();
                } else {
                    showReminderSetDialog();
                }
                break;
            }
            default: {
                break;
            }
        }

    }


    /**
     * Reuses an existing alarmSelected as the pickers' starting value, else starts from now. The
     * date choice opens the time picker, and the time choice opens the reminder dialog. setMinDate
     * blocks choosing a day earlier than today.
     */
    private void showAlarmDateTimePicker() {
        if (alarmSelected == null) {
            alarmSelected = Calendar.getInstance();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                alarmSelected.set(Calendar.YEAR, year);
                alarmSelected.set(Calendar.MONTH, month);
                alarmSelected.set(Calendar.DATE, day);

                TimePickerDialog timePickerDialog = new TimePickerDialog(CreateNotesActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        alarmSelected.set(Calendar.HOUR_OF_DAY, hour);
                        alarmSelected.set(Calendar.MINUTE, minute);
                        alarmSelected.set(Calendar.SECOND, 0);
                        alarmSelected.set(Calendar.MILLISECOND, 0);
                        showReminderSetDialog();
                    }
                }, alarmSelected.get(Calendar.HOUR_OF_DAY), alarmSelected.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        }, alarmSelected.get(Calendar.YEAR), alarmSelected.get(Calendar.MONTH), alarmSelected.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Shows the chosen time and a text field for the message. The positive action sets
     * isReminderSet and takes the typed text only when it is non-empty, so a blank entry keeps
     * earlier text; the left action dismisses without changing anything.
     */
    private void showReminderSetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.progress_container, null, false);
        TextView center = view.findViewById(R.id.design_navigation_view);
        TextView startAssignedReminder = view.findViewById(R.id.chains);
        TextView endAssignedReminder = view.findViewById(R.id.percent);
        TextView reminderTimeSelectedTv = view.findViewById(R.id.progressContainer);
        TextInputEditText reminderTextSelectedTiet = view.findViewById(R.id.postive_button);
        reminderTimeSelectedTv.setText(dateFormat.format(alarmSelected.getTime()));
        TextView rightAction = view.findViewById(R.id.parent);
        TextView leftAction = view.findViewById(R.id.nav_settings);
        // The change and remove actions appear only when reminder text already exists; a reminder
        // set without text has neither.
        if (!TextUtils.isEmpty(reminderText)) {
            startAssignedReminder.setVisibility(View.VISIBLE);
            endAssignedReminder.setVisibility(View.VISIBLE);
            reminderTextSelectedTiet.setText(reminderText);
            rightAction.setText(getString(R.string.t));
            startAssignedReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pickers change alarmSelected in place, so the new time holds even if
                    // this dialog is then dismissed with the left action.
                    showDateTimePicker(new ChangeDateTimeCallback() {
                        @Override
                        public void callback() {
                            String selectedDateTime = dateFormat.format(alarmSelected.getTime());
                            reminderTimeSelectedTv.setText(selectedDateTime);
                        }
                    });
                }
            });
            endAssignedReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears both flags so the save stores timing 0 and schedules nothing, cancels
                    // any alarm under the current request code, and resets the code to -1 and the
                    // text to null.
                    isReminderSet = false;
                    isReminderCanUpdate = false;
                    deleteReminderService(true);
                    reminderTextDialog.dismiss();
                }
            });
        }
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(reminderTextSelectedTiet.getText().toString())) {
                    reminderText = Utils.getFormattedString(reminderTextSelectedTiet);
                }
                isReminderSet = true;
                reminderTextDialog.dismiss();
            }
        });
        leftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reminderTextDialog.dismiss();
            }
        });
        builder.setView(view);
        reminderTextDialog = builder.create();
        reminderTextDialog.show();
        reminderTextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Cancels the alarm whose PendingIntent uses reminderRequestCode. With isCompleteRemove it
     * also forgets the request code and text; without it both are kept so the reminder can be
     * scheduled again.
     */
    private void deleteReminderService(boolean isCompleteRemove) {
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, Alarm.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, reminderRequestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        if (isCompleteRemove) {
            alarmManager = null;
            reminderRequestCode = -1;
            reminderText = null;
        }
    }

    /**
     * Same chained date and time pickers as showAlarmDateTimePicker, but they need alarmSelected
     * to exist already, which holds because the reminder dialog formatted it. The callback runs
     * after the time is set.
     */
    private void showDateTimePicker(ChangeDateTimeCallback changeDateTimeCallback) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                alarmSelected.set(Calendar.YEAR, year);
                alarmSelected.set(Calendar.MONTH, month);
                alarmSelected.set(Calendar.DATE, day);
                alarmSelected.set(Calendar.SECOND, 0);
                alarmSelected.set(Calendar.MILLISECOND, 0);

                TimePickerDialog timePickerDialog = new TimePickerDialog(CreateNotesActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        alarmSelected.set(Calendar.HOUR_OF_DAY, hour);
                        alarmSelected.set(Calendar.MINUTE, minute);
                        alarmSelected.set(Calendar.SECOND, 0);
                        alarmSelected.set(Calendar.MILLISECOND, 0);
                        changeDateTimeCallback.callback();
                    }
                }, alarmSelected.get(Calendar.HOUR_OF_DAY), alarmSelected.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        }, alarmSelected.get(Calendar.YEAR), alarmSelected.get(Calendar.MONTH), alarmSelected.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }


    /**
     * Both read and write storage permissions must be granted before the gallery or camera opens;
     * otherwise both are requested and nothing is launched.
     */
    private void askPermission(boolean isFromGallery) {
        if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (isFromGallery) {
                openGallery();
            } else {
                launchCamera();
            }
        } else {
            requestPermission(CALL_FROM_FILE_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    public void openGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, FILE_FROM_GALLERY);
    }

    /**
     * Runs only when some app can handle the capture intent. The photo is written to a temp file
     * through a FileProvider content Uri given as EXTRA_OUTPUT; if the temp file cannot be
     * created, nothing is launched.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = BitmapUtils.createTempImageFile(this);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                mTempPhotoPath = photoFile.getAbsolutePath();
                Uri photoUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Below API 23 permissions are granted at install time, so they count as granted.
     */
    public boolean isPermissionGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the currently visible content field together with the title; when Utils.checkForEmpty
     * returns true the done button is disabled and given the other icon.
     */
    private void enableDisableDoneButton() {
        if (inputFieldSelected == TBL_M_NOTES.LINING_INPUT) {
            if (Utils.checkForEmpty(notesLiningContentEt, notesTitleEt)) {
                doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_share));
                doneImage.setEnabled(false);
            } else {
                doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_delete_white));
                doneImage.setEnabled(true);
            }
        } else if (Utils.checkForEmpty(notesContentEt, notesTitleEt)) {
            doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_share));
            doneImage.setEnabled(false);
        } else {
            doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_delete_white));
            doneImage.setEnabled(true);
        }
    }

    /**
     * Any exception while decoding or scaling the result is caught, leaving the image area as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            try {
                path = Uri.parse(mTempPhotoPath);
                Bitmap bitmap = BitmapUtils.resamplePic(this, mTempPhotoPath);
                // scale to a width of 512 keeping the aspect ratio
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 512,
                        (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth())), true);
                // Example: a 4000 x 3000 photo becomes 512 x 384, since 3000 x (512 / 4000) = 384.
                saveToInternalStorage(scaledBitmap);
                imageSelectionButtonDisable();
                notesImageIv.setImageBitmap(scaledBitmap);
                imageContainerLL.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        } else if (requestCode == FILE_FROM_GALLERY) {
            try {
                // A null data Intent makes getData throw, which the catch below absorbs.
                setImage(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the full picked image through the content resolver, then scales, saves and shows it
     * the same way as a camera capture.
     */
    private void setImage(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            // scale to a width of 512 keeping the aspect ratio
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 512,
                    (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth())), true);
            saveToInternalStorage(scaledBitmap);
            imageSelectionButtonDisable();
            notesImageIv.setImageBitmap(scaledBitmap);
            imageContainerLL.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables both image sources and swaps their icons while an image is attached.
     */
    private void imageSelectionButtonDisable() {
        cameraImage.setEnabled(false);
        cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_camera_disable));
        galleryImageIv.setEnabled(false);
        galleryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_gallery_image));
    }

    /**
     * Re-enables both image sources after the image is cleared.
     */
    private void imageSelectionButtonEnable() {
        cameraImage.setEnabled(true);
        cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_camera));
        galleryImageIv.setEnabled(true);
        galleryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_font_family));
    }

    /**
     * Writes the bitmap to a new file with a random UUID name in the app's private imageDir on a
     * background thread. noteImagePath is assigned from that thread before the write. PNG
     * compression is lossless, so the quality value of 100 has no effect, and onPostExecute only
     * calls super.
     */
    private void saveToInternalStorage(final Bitmap bitmapImage) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                File directory = new ContextWrapper(getApplicationContext()).getDir("imageDir", Context.MODE_PRIVATE);
                File imageFile = new File(directory, UUID.randomUUID() + ".jpg");
                noteImagePath = imageFile.getAbsolutePath();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imageFile);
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
                return imageFile.getAbsolutePath();
            }

            @Override
            protected void onPostExecute(String imagePath) {
                super.onPostExecute(imagePath);
            }
        }.execute();
    }

    /**
     * Every change in any watched field re-checks the done button; watchers built with isContent
     * true also store the trimmed text in dataTyping.
     */
    private class NotesAddTextWatcher implements TextWatcher {
        private boolean isContent;

        public NotesAddTextWatcher(boolean isContent) {
            this.isContent = isContent;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            enableDisableDoneButton();
            if (isContent) {
                dataTyping = charSequence.toString().trim();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Notified by showDateTimePicker once both date and time are chosen, so the caller can refresh
     * its time label.
     */
    private interface ChangeDateTimeCallback {
        void callback();
    }
}
