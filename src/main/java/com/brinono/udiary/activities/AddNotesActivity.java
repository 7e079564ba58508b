/*
 * Lets the user create, edit or delete one diary note: a title, a body typed in either a plain or
 * a lined field, an optional image, a font and an optional reminder alarm. onCreate wires every
 * button to the single onClick dispatcher and, when a "note_edit" extra is present, fills the
 * screen from that note. The text watchers keep dataTyping and the done button in step with what
 * is typed. The done, back and delete buttons open one confirmation dialog whose confirm action
 * inserts (addNotes), updates (updateNotes) or deletes (deleteNote) the row on an AsyncTask;
 * addedNoteId stays -1 until the first insert. Camera and gallery images are scaled to 512 pixels
 * wide and written to a randomly named file in the private imageDir, and the isNoteSaved and
 * isFileToDelete flags decide which file is removed on clear, cancel or save. Reminders are
 * AlarmManager broadcasts to Alarm, keyed by reminderRequestCode.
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
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * Implements View.OnClickListener so one onClick switch, keyed on the view id, handles every
 * toolbar and image button.
 */
public class AddNotesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to FileProvider.getUriForFile when launching the camera; it has to name a
     * FileProvider registered for this app, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY =  "com.example.udiary.fileprovider";
    /**
     * Request code for the camera intent, matched in onActivityResult to read the captured photo
     * from mTempPhotoPath.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code that askPermission passes when it asks for both storage permissions.
     */
    public static final int CALL_FROM_FILE_REQUEST = 6;
    /**
     * Request code for the gallery pick, matched in onActivityResult to decode the returned
     * content URI.
     */
    public static final int FILE_FROM_GALLERY = 4;
    /**
     * Compared in onRequestPermissionsResult before the camera is launched after a grant.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 2;
    /**
     * Bundle keys for the reminder text and note title put into the Alarm broadcast intent by
     * setNoteReminder; public so other classes can read the extras.
     */
    public static final String REMINDER_TITLE = "reminder_title";
    public static final String REMINDER_TEXT = "reminder_text";



    /**
     * Obtained from the NotesDatabase singleton; it is called only inside doInBackground of the
     * add, update and delete tasks, never on the main thread.
     */
    private NotesDao dbDao;

    private ImageView doneImage, backImage, cameraImage, galleryImageIv, deleteImage, fontChangeIv;
    private TextView clearImageTv, setReminderTagTv;
    private ImageView reminderImage;
    private ImageView changeInputIv, notesImageIv;
    private EditText notesContentEt, notesTitleEt;
    private LinearLayout imageContainerLL;
    private LinedEditText notesLiningContentEt;
    /**
     * Trimmed text of whichever content field last changed. It is saved as the note's content,
     * copied into the other field when the input type is toggled, and while non-empty a back press
     * opens the save dialog instead of leaving.
     */
    private String dataTyping;
    /**
     * BLANK_INPUT shows the plain field notesContentEt and LINING_INPUT shows the lined field
     * notesLiningContentEt. The value is stored as the note's page type.
     */
    private int inputFieldSelected;
    /**
     * True only when the screen was opened with a "note_edit" extra; it chooses between the
     * new-note and edit-note branches for image clearing and cancel.
     */
    private boolean isUpdate;
    /**
     * The note being edited, or after a first save in this session the record just inserted, so
     * the file-deleting helpers can find its stored image path.
     */
    private TBL_M_NOTES noteToEdit;
    /**
     * -1 means no row exists yet: the confirm action inserts while it is -1 and updates this id
     * afterwards. It is set from the edited note or from the id that addNotes returns.
     */
    private long addedNoteId = -1;
    /**
     * confirmationDialog is kept so the AsyncTasks can dismiss it in onPostExecute;
     * reminderTextDialog is kept so its own buttons can close it.
     */
    private AlertDialog confirmationDialog, reminderTextDialog;
    private Bitmap noteImage;
    /**
     * Font resource id applied to all three text fields; 0 means the default sans-serif typeface.
     */
    private int settedFontId;
    private Uri path;
    /**
     * A non-empty value means the note has a reminder; when empty or null, the reminder timing is
     * stored as 0 and no alarm is scheduled.
     */
    private String reminderText;

    /**
     * noteImagePath is the absolute path of an image file written in this session (null means
     * none); mTempPhotoPath is the file the camera writes its full-size photo into.
     */
    private String noteImagePath, mTempPhotoPath;

    /**
     * Set when the user clears the image, on a new note that has been saved or on an edited note;
     * the stored file is then deleted on the next confirmed update.
     */
    private boolean isFileToDeleteAfterAdd = false, isFileToDeleteInUpdate = false;

    private AlarmManager alarmManager;
    /**
     * The chosen reminder time. It is created lazily from the current time or loaded from the
     * edited note, and the pickers always store it with seconds and milliseconds set to zero.
     */
    private Calendar alarmSelected;
    /**
     * Request code of the reminder PendingIntent; -1 means no alarm has been scheduled by this
     * screen.
     */
    private int reminderRequestCode = -1;
    /**
     * True while the note already has a reminder, so tapping the pin opens the reminder dialog
     * directly instead of the date picker.
     */
    private boolean isReminderCanUpdate;

    /**
     * Formats the reminder time: day without a leading zero, abbreviated month, four-digit year,
     * then 12-hour time with an AM/PM marker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy h:mm aaa");
    private Bitmap mResultsBitmap;
    /**
     * Becomes true once the confirm action has inserted or updated the note; cancel and image
     * clearing use it to decide whether a newly written image file may be deleted at once.
     */
    private boolean isNoteSaved = false;
    private CountDownTimer timer;

    /**
     * Two-second timer with 100 ms ticks that hides setReminderTagTv when it finishes; onTick does
     * nothing, so only the end matters. It is started once in onCreate.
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

    /**
     * Cancels the timer if it exists, so onFinish does not run after the screen has stopped or
     * been destroyed.
     */
    private void countDownTimerStop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved body text sends the user to the done button's handler, which shows the save
        // confirmation dialog instead of leaving.
        if(!TextUtils.isEmpty(dataTyping)){
            doneImage.callOnClick();
        }else{
            super.onBackPressed();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_message);

        // New notes start in the plain field; the edit branch below may switch this to the stored
        // page type.
        inputFieldSelected = TBL_M_NOTES.BLANK_INPUT;
        isReminderCanUpdate = false;
        createCountDownTimer();

        dbDao = NotesDatabase.getNotesDatabaseInstance(this).getNotesDao();

        backImage = findViewById(R.id.close_add_alarm);
        reminderImage = findViewById(R.id.pin);
        doneImage = findViewById(R.id.disableHome);
        // Stays disabled until enableDisableDoneButton sees both a title and content in the
        // visible field.
        doneImage.setEnabled(false);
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
        // The title watcher passes false, so only the two content fields write dataTyping, while
        // all three refresh the done button.
        notesTitleEt.addTextChangedListener(new NotesAddTextWatcher(false));
        notesContentEt.addTextChangedListener(new NotesAddTextWatcher(true));
        notesLiningContentEt.addTextChangedListener(new NotesAddTextWatcher(true));

        isUpdate = false;
        // Edit mode: every field, the reminder, the image, the page type and the font are loaded
        // from the parcelled note.
        if (getIntent().hasExtra("note_edit")) {
            isUpdate = true;
            noteToEdit = getIntent().getParcelableExtra("note_edit");

            notesTitleEt.setText(noteToEdit.getTitle());
            notesContentEt.setText(noteToEdit.getContent());
            // Both content fields receive the text, so toggling the input type later shows the
            // same content.
            notesLiningContentEt.setText(noteToEdit.getContent());
            reminderText = noteToEdit.getReminderContent();
            reminderRequestCode = noteToEdit.getReminderRequestCode();
            // A stored timing above 0 marks an existing reminder, so the pin goes straight to the
            // reminder dialog with this time.
            if (noteToEdit.getReminderTiming() > 0) {
                isReminderCanUpdate = true;
                alarmSelected = Calendar.getInstance();
                alarmSelected.setTimeInMillis(noteToEdit.getReminderTiming());
            }

            if (noteToEdit.getImagePath() != null) {
                path = Uri.parse(noteToEdit.getImagePath());
                try {
                    String uriPath = path.getPath();
                    String file = uriPath.substring(uriPath.lastIndexOf("/") + 1);
                    // Only the file name is taken from the stored path and reopened under
                    // /data/data/<package>/app_imageDir/, the folder that getDir("imageDir")
                    // creates. If the read fails, the exception is swallowed and the image area
                    // stays hidden.
                    File f = new File("/data/data/" + getPackageName() + "/app_imageDir/" + file);
                    FileInputStream imageStream = new FileInputStream(f);
                    Bitmap b = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();

                    // A note holds one image, so camera and gallery are disabled while one is
                    // shown.
                    imageSelectionButtonDisable();

                    notesImageIv.setImageBitmap(b);
                    imageContainerLL.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
            // Any stored page type other than BLANK_INPUT shows the lined field.
            inputFieldSelected = noteToEdit.getPageType();

            if (inputFieldSelected == TBL_M_NOTES.BLANK_INPUT) {
                notesContentEt.setVisibility(View.VISIBLE);
                notesLiningContentEt.setVisibility(View.GONE);
                changeInputIv.setImageDrawable(getDrawable(R.drawable.ic_vector_home));
            } else {
                notesContentEt.setVisibility(View.GONE);
                notesLiningContentEt.setVisibility(View.VISIBLE);
                changeInputIv.setImageDrawable(getDrawable(R.drawable.ic_vector_blank_input));
            }

            settedFontId = noteToEdit.getFontIdSelected();
            Typeface typeface;
            // A positive id is a font resource, loaded through Resources.getFont on Android O and
            // later and through ResourcesCompat below that; 0 falls back to sans-serif.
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
            // Copying the stored id makes the confirm action update this row instead of inserting
            // a new one.
            addedNoteId = noteToEdit.getId();
        }
    }

    /**
     * Greys out and disables both image sources while an image is attached; clearing the image
     * calls imageSelectionButtonEnable to undo this.
     */
    private void imageSelectionButtonDisable() {
        cameraImage.setEnabled(false);
        cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_camera_disable));
        galleryImageIv.setEnabled(false);
        galleryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_gallery_image));

    }

    private void imageSelectionButtonEnable() {
        cameraImage.setEnabled(true);
        cameraImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_camera));
        galleryImageIv.setEnabled(true);
        galleryImageIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_vector_font_family));

    }

    /**
     * Checks the visible content field together with the title. If either is empty, the done
     * button is disabled and shows the inactive icon; otherwise it is enabled.
     */
    private void enableDisableDoneButton() {
        if (inputFieldSelected == TBL_M_NOTES.LINING_INPUT) {
            if (checkForEmpty(notesLiningContentEt, notesTitleEt)) {
                doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_share));
                doneImage.setEnabled(false);
            } else {
                doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_delete_white));
                doneImage.setEnabled(true);

            }
        } else {
            if (checkForEmpty(notesContentEt, notesTitleEt)) {
                doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_share));
                doneImage.setEnabled(false);
            } else {

                doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_delete_white));
                doneImage.setEnabled(true);

            }
        }

    }

    /**
     * Returns true at the first empty TextView or TextInputLayout and clears the error on each
     * non-empty one checked before it; other view types are skipped, and no views gives false.
     * Example: (content "abc", title "") clears the content error, then returns true on the title.
     */
    public static boolean checkForEmpty(View... views) {
        for (View v : views) {
            if (v instanceof TextView) {
                TextView et = (TextView) v;
                if (TextUtils.isEmpty(et.getText())) {
                    return true;
                }
                else {
                    et.setError(null);
                }
            } else if (v instanceof TextInputLayout) {
                TextInputLayout et = (TextInputLayout) v;
                if (TextUtils.isEmpty(et.getEditText().getText())) {
                    return true;
                }
                else {
                    et.setError(null);
                }
            }
        }
        return false;
    }


    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.buttonPanel: {
                askPermission(false);
                break;
            }
            // Toggles between the plain and lined fields. dataTyping is copied into the field
            // being shown, and that setText fires its watcher, which refreshes dataTyping and the
            // done button.
            case R.id.change_alarm_time: {

                switch (inputFieldSelected) {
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
            // Clear image: on an unsaved new note the file written this session is deleted at
            // once; on a saved new note only isFileToDeleteAfterAdd is set so the next update
            // removes it; in edit mode any newly written file is deleted now and the stored one is
            // marked for deletion on update.
            case R.id.chronometer: {
                imageSelectionButtonEnable();
                if (!isUpdate) {
                    if (!isNoteSaved) {
                        deleteSelectedCreatedFile();
                        notesImageIv.setImageBitmap(null);
                        noteImagePath = null;
                        imageContainerLL.setVisibility(View.GONE);
                    }
                    if (isNoteSaved) {
                        isFileToDeleteAfterAdd = true;
                        notesImageIv.setImageBitmap(null);
                        noteImagePath = null;
                        imageContainerLL.setVisibility(View.GONE);
                    }
                } else {
                    if (noteImagePath != null) {
                        deleteSelectedCreatedFile();
                    }
                    isFileToDeleteInUpdate = true;
                    notesImageIv.setImageBitmap(null);
                    noteImagePath = null;
                    imageContainerLL.setVisibility(View.GONE);
                }
                break;
            }
            // Offers to save only when the title and the plain content field both have text;
            // otherwise it falls back to onBackPressed, which may still open the dialog through
            // dataTyping.
            case R.id.close_add_alarm: {
                if (!TextUtils.isEmpty(notesTitleEt.getText().toString())
                        && !TextUtils.isEmpty(notesContentEt.getText().toString()))
                    showDialog(false);
                else
                    onBackPressed();

                break;
            }
            case R.id.default_activity_button: {
                showDialog(true);

                break;
            }
            case R.id.disableHome: {
                showDialog(false);
                break;
            }
            case R.id.filled: {
                // The picker gets the current font id. A null selection resets to id 0 and
                // sans-serif; otherwise the chosen font is loaded the same way as in onCreate and
                // applied to all three fields.
                FontListBottomFragment.newInstance(settedFontId, new FontListBottomFragment.FontPathSelectionCallback() {
                    @Override
                    public void callback(int pos, FontFamily data) {
                        if (data != null) {
                            settedFontId = data.getFontIds();
                            Typeface typeface;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                typeface = getResources().getFont(data.getFontIds());
                            } else {
                                typeface = ResourcesCompat.getFont(AddNotesActivity.this, data.getFontIds());
                            }
                            notesContentEt.setTypeface(typeface);
                            notesTitleEt.setTypeface(typeface);
                            notesLiningContentEt.setTypeface(typeface);
                        } else {
                            settedFontId = 0;
                            Typeface typeface = Typeface.SANS_SERIF;
                            notesContentEt.setTypeface(typeface);
                            notesTitleEt.setTypeface(typeface);
                            notesLiningContentEt.setTypeface(typeface);
                        }

                    }
                }).show(getSupportFragmentManager(), "Font Picker");
                break;
            }
            case R.id.for_pass_tv: {
                askPermission(true);
                break;
            }
            // Without an existing reminder the user picks a date (today at the earliest) and then
            // a time; seconds and milliseconds are zeroed, and the reminder dialog opens to take
            // its text.
            case R.id.pin: {
                // alarm set
                if (isReminderCanUpdate) {
                    showReminderSetDialog();
                } else {

                    if (alarmSelected == null) {
                        alarmSelected = Calendar.getInstance();
                    }
                    DatePickerDialog datePickerDialog =
                            new DatePickerDialog(AddNotesActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                            alarmSelected.set(Calendar.YEAR, year);
                                            alarmSelected.set(Calendar.MONTH, monthOfYear);
                                            alarmSelected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                            new TimePickerDialog(AddNotesActivity.this,
                                                    new TimePickerDialog.OnTimeSetListener() {
                                                        @Override
                                                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                                            alarmSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                            alarmSelected.set(Calendar.MINUTE, minute);
                                                            alarmSelected.set(Calendar.SECOND, 0);
                                                            alarmSelected.set(Calendar.MILLISECOND, 0);
                                                            showReminderSetDialog();
                                                        }
                                                    }, alarmSelected.get(Calendar.HOUR_OF_DAY), alarmSelected.get(Calendar.MINUTE), false).show();


                                        }
                                    }, alarmSelected.get(Calendar.YEAR), alarmSelected.get(Calendar.MONTH), alarmSelected.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
                    datePickerDialog.show();
                }


                break;
            }
        }
    }

    /**
     * Shows the chosen time and a text box. When reminder text already exists, the change-time and
     * delete actions appear and the box is prefilled. Saving here only stores reminderText; the
     * alarm itself is scheduled by setNoteReminder when the note is confirmed in showDialog.
     */
    private void showReminderSetDialog() {
        AlertDialog.Builder reminderDialogBuilder = new AlertDialog.Builder(this);
        final View reminderDialog = getLayoutInflater().inflate(R.layout.progress_container, null, false);
        final TextView deleteReminderTv = reminderDialog.findViewById(R.id.percent);
        final TextView reminderTimeSelectedTv = reminderDialog.findViewById(R.id.progressContainer);
        final TextInputEditText reminderTextSelectedTiet = reminderDialog.findViewById(R.id.postive_button);
        reminderTimeSelectedTv.setText(dateFormat.format(alarmSelected.getTime()));
        TextView saveTv = reminderDialog.findViewById(R.id.parent);
        final TextView changeTimeTv = reminderDialog.findViewById(R.id.chains);
        TextView cancelTv = reminderDialog.findViewById(R.id.nav_settings);
        TextView titleTv = reminderDialog.findViewById(R.id.design_navigation_view);

        if (!TextUtils.isEmpty(reminderText)) {
            changeTimeTv.setVisibility(View.VISIBLE);
            deleteReminderTv.setVisibility(View.VISIBLE);
            reminderTextSelectedTiet.setText(reminderText);
            saveTv.setText(getString(R.string.t));

            changeTimeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDateTimePicker(new ChangeDateTimeCallback() {
                        @Override
                        public void callback() {
                            reminderTimeSelectedTv.setText(dateFormat.format(alarmSelected.getTime()));
                        }
                    });
                }
            });

            // Cancels the scheduled alarm and clears the request code and text, so the next save
            // stores a reminder timing of 0.
            deleteReminderTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isReminderCanUpdate = false;
                    deleteReminderService(true);
                    reminderTextDialog.dismiss();
                }
            });

        }

        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box keeps the previous reminderText and shows a toast, but the dialog
                // closes either way.
                if (!TextUtils.isEmpty(reminderTextSelectedTiet.getText().toString())) {
                    reminderText = reminderTextSelectedTiet.getText().toString();
                } else {
                    Toast.makeText(AddNotesActivity.this, "Please enter the reminder content", Toast.LENGTH_SHORT).show();
                }

                reminderTextDialog.dismiss();

            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reminderTextDialog.dismiss();
            }
        });

        reminderDialogBuilder.setView(reminderDialog);
        reminderTextDialog = reminderDialogBuilder.create();
        reminderTextDialog.show();
        reminderTextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Rebuilds a PendingIntent with the same Alarm target and request code as setNoteReminder, so
     * AlarmManager.cancel matches the scheduled alarm; intent extras play no part in that match.
     * With isDelete, the stored reminder state is cleared as well.
     */
    private void deleteReminderService(boolean isDelete) {
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent myIntent = new Intent(this, Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, reminderRequestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        if (isDelete) {
            alarmManager = null;
            reminderRequestCode = -1;
            reminderText = null;
        }


    }


    /**
     * Same date-then-time flow as the pin button, edited in place on alarmSelected, after which
     * the callback refreshes the label in the reminder dialog.
     */
    private void showDateTimePicker(final ChangeDateTimeCallback callback) {
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(AddNotesActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                alarmSelected.set(Calendar.YEAR, year);
                                alarmSelected.set(Calendar.MONTH, monthOfYear);
                                alarmSelected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                alarmSelected.set(Calendar.SECOND, 0);
                                alarmSelected.set(Calendar.MILLISECOND, 0);
                                new TimePickerDialog(AddNotesActivity.this,
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                                alarmSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                alarmSelected.set(Calendar.MINUTE, minute);
                                                alarmSelected.set(Calendar.SECOND, 0);
                                                alarmSelected.set(Calendar.MILLISECOND, 0);

                                                callback.callback();
                                            }
                                        }, alarmSelected.get(Calendar.HOUR_OF_DAY), alarmSelected.get(Calendar.MINUTE), false).show();


                            }
                        }, alarmSelected.get(Calendar.YEAR), alarmSelected.get(Calendar.MONTH), alarmSelected.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();


    }


    /**
     * true opens the gallery and false the camera, but only when both storage permissions are
     * held; otherwise both are requested under CALL_FROM_FILE_REQUEST.
     */
    private void askPermission(boolean type) {
        if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, this) &&
                isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            if (type) {
                openGallery();
            } else {
                launchCamera();
            }
        } else {
            requestPermission(CALL_FROM_FILE_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    public void openGallery() {

        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), FILE_FROM_GALLERY);

    }

    /**
     * Runtime permissions exist only from Android M; on older versions they are granted at
     * install, so the method returns true.
     */
    public static boolean isPermissionGranted(String type, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, type) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private void requestPermission(int code, String... type) {
        ActivityCompat.requestPermissions(this, type, code);
    }

    /**
     * Trims the text and collapses each whitespace run to one space, e.g. "  My   day\n note "
     * becomes "My day note".
     */
    private String getFormattedString(EditText text) {
        return text.getText().toString().trim().replaceAll("\\s+", " ");
    }

    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera is started only if some app handles ACTION_IMAGE_CAPTURE and the temporary
        // file could be created; otherwise nothing happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = BitmapUtils.createTempImageFile(this);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                mTempPhotoPath = photoFile.getAbsolutePath();
                // The camera app writes the full-size photo through this content URI given as
                // EXTRA_OUTPUT, and onActivityResult reads it back from mTempPhotoPath.
                Uri imageUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }


    /**
     * Deletes the image file written in this session, or the note's stored one when noteImagePath
     * is null, in both cases rebuilt from the file name alone under app_imageDir. Any failure,
     * such as having neither path, is swallowed.
     */
    private void deleteSelectedCreatedFile() {
        try {
            String uriPath;
            if (noteImagePath != null) {
                uriPath = Uri.parse(noteImagePath).getPath();
            } else {
                uriPath = Uri.parse(noteToEdit.getImagePath()).getPath();
            }
            String file = uriPath.substring(uriPath.lastIndexOf("/") + 1);
            String imagePath = "/data/data/" + getPackageName() + "/app_imageDir/" + file;
            File f = new File(imagePath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * One dialog serves three actions: delete (isDelete), first save (addedNoteId is -1) and
     * update; the heading, message and confirm label are chosen to match.
     */
    private void showDialog(boolean isDelete) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.app_bar_main, null, false);
        final TextView headingTv = dialogView.findViewById(R.id.design_navigation_view);
        final TextView infoText = dialogView.findViewById(R.id.design_menu_item_text);
        final TextView doneTv = dialogView.findViewById(R.id.parent);
        final TextView cancelTv = dialogView.findViewById(R.id.nav_settings);

        if (isDelete) {
            headingTv.setText(getString(R.string.confirm_password));
            infoText.setText(getString(R.string.content));
            doneTv.setText(getString(R.string.confirm_password));
        } else {
            if (addedNoteId == -1) {
                headingTv.setText(getString(R.string.permission_denied));
                infoText.setText(getString(R.string.restore_notes));
                doneTv.setText(getString(R.string.permission_denied));
            } else {
                headingTv.setText(getString(R.string.t));
                infoText.setText(getString(R.string.tab_text_1));
                doneTv.setText(getString(R.string.t));
            }
        }

        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDelete) {
                    deleteNote();
                } else {
                    // First save: the request code is reset to -1 and stays so unless reminder
                    // text exists, in which case setNoteReminder schedules the alarm and stores a
                    // new code before the record is built.
                    if (addedNoteId == -1) {
                        reminderRequestCode = -1;
                        if (reminderImage != null && !TextUtils.isEmpty(reminderText)) {
                            setNoteReminder();
                            Log.e("UDiary", "Reminder Set");
                        } else {
                            Log.e("UDiary", "Reminder Not Set");
                        }


                        TBL_M_NOTES notes = new TBL_M_NOTES();
                        notes.setContent(dataTyping);
                        notes.setTitle(getFormattedString(notesTitleEt));
                        notes.setNoteTiming(System.currentTimeMillis());
                        notes.setPageType(inputFieldSelected);
                        notes.setFontIdSelected(settedFontId);

                        notes.setReminderContent(reminderText);
                        notes.setReminderRequestCode(reminderRequestCode);
                        // Reminder timing is stored only with reminder text; otherwise 0 is
                        // stored, matching the check in onCreate.
                        if (!TextUtils.isEmpty(reminderText)) {
                            notes.setReminderTiming(alarmSelected.getTimeInMillis());
                        } else {
                            notes.setReminderTiming(0);
                        }
                        notes.setImagePath(noteImagePath);
                        isNoteSaved = true;
                        addNotes(notes);
                        // Keeping the inserted record lets later updates and deletions in this
                        // session find its image path.
                        noteToEdit = notes;
                    } else {
                        // The alarm scheduled under the old request code is cancelled first, and
                        // then setNoteReminder schedules a new one with a freshly read code. A
                        // reminder whose time has passed is not set again.
                        if (!TextUtils.isEmpty(reminderText) && alarmSelected.getTimeInMillis() > System.currentTimeMillis()) {
                            // The boolean false cancels the old alarm but keeps reminderText for
                            // the one scheduled next.
                            deleteReminderService(false);
                            setNoteReminder();
                        }
                        // The stored image file is deleted only when the user cleared it: on a new
                        // note after it was saved, or in edit mode.
                        if (!isUpdate) {
                            if (isNoteSaved && isFileToDeleteAfterAdd) {
                                deleteSelectedFileBeforeUpdate();
                            }
                        } else {
                            if (isFileToDeleteInUpdate) {
                                deleteSelectedFileBeforeUpdate();
                            }
                        }
                        isNoteSaved = true;
                        updateNotes();
                    }
                }

            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel leaves without saving. A file written for an unsaved new note is deleted;
                // in edit mode only a newly written file is removed, never the stored image.
                if (!isUpdate) {
                    if (!isNoteSaved) {
                        deleteSelectedCreatedFile();
                    }
                } else {
                    if (noteImagePath != null && !isNoteSaved) {
                        deleteSelectedCreatedFile();

                    }
                }

                confirmationDialog.dismiss();
                finish();
            }
        });

        alertDialogBuilder.setView(dialogView);

        this.confirmationDialog = alertDialogBuilder.create();
        confirmationDialog.show();
        confirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The size is given in pixels, so the dialog's size on screen varies with display density.
        confirmationDialog.getWindow().setLayout(700, 500);
    }

    /**
     * Deletes the file of the note's stored image path, taking only its file name and rebuilding
     * the path under app_imageDir; failures, including a null path, are swallowed.
     */
    private void deleteSelectedFileBeforeUpdate() {
        try {
            Uri uri = Uri.parse(noteToEdit.getImagePath());
            String uriPath = uri.getPath();
            String file = uriPath.substring(uriPath.lastIndexOf("/") + 1);
            String imagePath = "/data/data/" + getPackageName() + "/app_imageDir/" + file;
            File f = new File(imagePath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Schedules a one-shot RTC_WAKEUP broadcast to Alarm at alarmSelected, with the reminder text
     * and formatted title as extras. The request code read from PreferenceManagerUtils identifies
     * the PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras if a matching one already
     * exists.
     */
    private void setNoteReminder() {

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        reminderRequestCode = PreferenceManagerUtils.getNoteReminderCount(this);
        Intent myIntent = new Intent(this, Alarm.class);
        final Bundle bundle = new Bundle();
        bundle.putString(REMINDER_TEXT, reminderText);
        bundle.putString(REMINDER_TITLE, getFormattedString(notesTitleEt));
        myIntent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, reminderRequestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmSelected.set(Calendar.SECOND, 0);
        alarmSelected.set(Calendar.MILLISECOND, 0);
        long triggerTiming = alarmSelected.getTimeInMillis();
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTiming, pendingIntent);
        }
    }


    /**
     * Writes every editable field to the row addedNoteId on a background thread, then shows a
     * toast and dismisses the dialog on the main thread.
     */
    private void updateNotes() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                long triggerTiming = TextUtils.isEmpty(reminderText) ? 0 : alarmSelected.getTimeInMillis();
                if (noteImagePath == null) {
                    // With no new image, deleteSelectedCreatedFile falls back to the stored path,
                    // so a cleared image's file is removed and a null path is written.
                    if (isFileToDeleteAfterAdd || isFileToDeleteInUpdate) {
                        deleteSelectedCreatedFile();
                    } else {
                        // Neither cleared nor replaced: the note keeps its stored image.
                        noteImagePath = noteToEdit.getImagePath();
                    }
                }
                dbDao.updateNote(noteImagePath, getFormattedString(notesTitleEt), dataTyping, inputFieldSelected,
                        System.currentTimeMillis(), addedNoteId, settedFontId, reminderText, triggerTiming, reminderRequestCode);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Toast.makeText(AddNotesActivity.this, "Note Updated", Toast.LENGTH_SHORT).show();
                confirmationDialog.dismiss();
            }
        }.execute();


    }

    private void deleteNote() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                dbDao.deleteNotes(addedNoteId);
                // The note's image goes with it, the stored one and one picked in this session.
                deleteSelectedCreatedFile();
                // This call always targets the stored path; the call above targets the session
                // file when there is one.
                deleteSelectedFileBeforeUpdate();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Toast.makeText(AddNotesActivity.this, "Note Deleted", Toast.LENGTH_SHORT).show();
                confirmationDialog.dismiss();
                deleteImage.setVisibility(View.VISIBLE);
                // its reminder is cancelled, and the screen closes without offering to save
                deleteReminderService(false);
                // Finishing here keeps the dialog from being offered again for a row that no
                // longer exists.
                finish();

            }
        }.execute();


    }

    /**
     * Inserts the record in the background; the returned row id replaces -1 in addedNoteId, so
     * later confirmations update this row instead of inserting a second one.
     */
    private void addNotes(TBL_M_NOTES notes) {
        new AsyncTask<TBL_M_NOTES, Void, Void>() {
            @Override
            protected Void doInBackground(TBL_M_NOTES... tbl_m_notes) {
                addedNoteId = dbDao.addNotes(tbl_m_notes[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Toast.makeText(AddNotesActivity.this, "Note Saved", Toast.LENGTH_SHORT).show();
                confirmationDialog.dismiss();
                deleteImage.setVisibility(View.VISIBLE);
            }
        }.execute(notes);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        try {
            // An empty results array means the request was interrupted, and only a toast is shown.
            if (grantResults.length > 0) {
                boolean isPermissionAllowed = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isPermissionAllowed = false;
                    }
                }

                // If any permission is denied, the app's system settings page opens so the user
                // can grant it there.
                if (isPermissionAllowed) {
                    if (requestCode == REQUEST_STORAGE_PERMISSION) {
                        if (grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            launchCamera();

                        } else {
                            Toast.makeText(this, R.string.password_toggle_content_description,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                }


            } else {
                Toast.makeText(this, "No Permission asked", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Exceptions are logged rather than rethrown, so a failure here never closes the
            // screen.
            Log.e("UDiary, selected code", "e", e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {

            try {
                // Captured photo: the file at mTempPhotoPath is resampled, scaled, copied to
                // internal storage and shown; the image buttons are disabled. Any exception is
                // swallowed and leaves the screen unchanged.
                path = Uri.parse(mTempPhotoPath);

                Bitmap bitmap = BitmapUtils.resamplePic(this, mTempPhotoPath);
                final int MAXDIMENSION = 512;
                // Width is fixed at 512 and height keeps the aspect ratio, truncated to an int: a
                // 4000x3000 photo becomes 512x384, and 1080x1920 gives 1920 * 512 / 1080 = 910.2,
                // so 910.
                final int newHeight = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, MAXDIMENSION, newHeight, true);
                saveToInternalStorage(scaledBitmap);

                imageSelectionButtonDisable();
                notesImageIv.setImageBitmap(scaledBitmap);
                imageContainerLL.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        } else if (requestCode == FILE_FROM_GALLERY) {
            try {
                // A cancelled pick gives null data; the resulting exception is caught and printed,
                // so nothing changes.
                setImage(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Decodes the picked gallery image, scales it to 512 pixels wide like a camera photo, stores a
     * copy and shows it, disabling further image selection.
     */
    private void setImage(Uri contentURI) {
        try {
            Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
            final int MAXDIMENSION = 512;
            final int newHeight = (int) (bmp.getHeight() * (512.0 / bmp.getWidth()));
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, MAXDIMENSION, newHeight, true);
            saveToInternalStorage(scaledBitmap);

            imageSelectionButtonDisable();
            notesImageIv.setImageBitmap(scaledBitmap);
            imageContainerLL.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Writes the bitmap on a background thread to a file named by a random UUID in the private
     * imageDir. noteImagePath is set to that path before the write, so later saves and deletions
     * refer to this copy, not to the camera or gallery source.
     */
    private void saveToInternalStorage(final Bitmap bitmapImage) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File mypath = new File(directory, UUID.randomUUID() + ".jpg");
                noteImagePath = mypath.getAbsolutePath();
                FileOutputStream fos = null;
                try {

                    fos = new FileOutputStream(mypath);
                    // PNG is lossless, so the quality value 100 is ignored by Bitmap.compress.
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

    /**
     * One instance per field: each change refreshes the done button, and only content fields
     * (isContent true) update dataTyping with the trimmed text.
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
     * Called by showDateTimePicker after both the date and the time have been set on
     * alarmSelected.
     */
    private interface ChangeDateTimeCallback {
        void callback();
    }
}
