/*
 * Creates a single alarm from a date and a time chosen in picker dialogs, using the device's
 * default alarm tone, once a title and content have been typed. A shared text watcher on both
 * fields calls enableDisableDoneButton after each change. That method enables the done image only
 * while checkForEmpty finds no empty field. timeSelected and dateSelected hold the picks, and
 * setTime and setDate show them. onClick sends the four clickable views to going back, to the two
 * pickers and to saving.
 */
package com.brinono.udiary.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brinono.udiary.R;
import com.brinono.udiary.database.AlarmViewModel;
import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.utils.PreferenceManagerUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddToDoActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backImage, doneImage;
    private TextView timeSelectedTv, dateSelectedTv;
    /**
     * A 12-hour time with an AM/PM marker, so 14:05 shows as 02:05 PM; dateFormat shows a
     * zero-padded day, month and four-digit year.
     */
    SimpleDateFormat timeDateFormat = new SimpleDateFormat("hh:mm aa");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private EditText toDoTitleEt, toDoContentEt;
    private AlarmViewModel mAlarmViewModel;
    private Date timeSelected, dateSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        backImage = findViewById(R.id.close_add_alarm);
        doneImage = findViewById(R.id.disableHome);
        // Disabled until both text fields hold text; the text watchers enable it.
        doneImage.setEnabled(false);

        toDoTitleEt = findViewById(R.id.thrus);
        toDoContentEt = findViewById(R.id.textinput_helper_text);
        timeSelectedTv = findViewById(R.id.textStart);
        dateSelectedTv = findViewById(R.id.coordinator);

        timeSelectedTv.setOnClickListener(this);
        dateSelectedTv.setOnClickListener(this);
        backImage.setOnClickListener(this);
        doneImage.setOnClickListener(this);

        // Both picks start at the current moment, so saving without opening a picker uses the
        // current time on today's date.
        timeSelected = Calendar.getInstance().getTime();
        dateSelected = Calendar.getInstance().getTime();
        setDate();
        setTime();

        toDoTitleEt.addTextChangedListener(new NotesAddTextWatcher());
        toDoContentEt.addTextChangedListener(new NotesAddTextWatcher());

        mAlarmViewModel = ViewModelProviders.of(this).get(AlarmViewModel.class);
    }

    /**
     * @param views views to check; the error of each non-empty one checked is cleared
     * @return true if one of the views has empty text
     */
    public static boolean checkForEmpty(View... views) {
        // Stops at the first empty view, so the errors of views after it stay untouched; views of
        // neither type are skipped. Example: for (filled, empty) the first view's error is cleared
        // and true is returned.
        for (View currentView : views) {
            if (currentView instanceof TextView) {
                TextView tv = (TextView) currentView;
                if (TextUtils.isEmpty(tv.getText())) {
                    return true;
                }
                tv.setError(null);
            } else if (currentView instanceof TextInputLayout) {
                TextInputLayout et = (TextInputLayout) currentView;
                if (TextUtils.isEmpty(et.getEditText().getText())) {
                    return true;
                }
                et.setError(null);
            }
        }
        return false;
    }

    private void enableDisableDoneButton() {
        // The content field is checked before the title, and either one being empty disables the
        // button.
        if (checkForEmpty(toDoContentEt, toDoTitleEt)) {
            doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_share));
            doneImage.setEnabled(false);
        } else {
            doneImage.setImageDrawable(getDrawable(R.drawable.ic_vector_delete_white));
            doneImage.setEnabled(true);
        }
    }

    private class NotesAddTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Runs on each change in either field, so the button follows the current text of both
            // fields.
            enableDisableDoneButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_add_alarm:
                onBackPressed();
                break;
            case R.id.coordinator:

                // The dialog opens on the currently selected date.
                final Calendar cal = Calendar.getInstance();
                if (dateSelected != null) {
                    cal.setTime(dateSelected);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Starts from now and replaces year, month and day, so the stored Date
                        // carries the time of picking; only its date part is used when saving.
                        // DatePicker months are zero-based, as Calendar.MONTH expects.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DATE, day);
                        dateSelected = cal.getTime();
                        setDate();
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.disableHome:
                // The alarm falls on the chosen date at the chosen time, with the device's
                // default alarm tone, and is stored and scheduled through the view model.
                Calendar alarmTime = Calendar.getInstance();
                // The time of day, including seconds and milliseconds, comes from timeSelected;
                // the set call below replaces only year, month and day.
                alarmTime.setTime(timeSelected);
                Calendar chosenDate = Calendar.getInstance();
                chosenDate.setTime(dateSelected);
                alarmTime.set(chosenDate.get(Calendar.YEAR), chosenDate.get(Calendar.MONTH), chosenDate.get(Calendar.DAY_OF_MONTH));
                TBL_M_ALARM alarm = new TBL_M_ALARM();
                alarm.setTimeSelected(alarmTime.getTimeInMillis());
                Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                alarm.setAlarmToneUri(tone.toString());
                alarm.setAlarmToneName(RingtoneManager.getRingtone(this, tone).getTitle(this));
                alarm.setIsaAlarmActive(true);
                // Request code read from stored preferences and kept on the alarm row.
                alarm.setRequestCode(PreferenceManagerUtils.getStoredCount(this));
                mAlarmViewModel.insertAlarm(alarm);
                onBackPressed();
                break;
            case R.id.textStart:
                final Calendar calTime = Calendar.getInstance();
                if (timeSelected != null) {
                    calTime.setTime(timeSelected);
                }
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hr, int min) {
                        // Same pattern as the date picker: hour and minute replace those of now.
                        // The seconds are those of the moment of picking, and the date part of
                        // timeSelected is ignored when saving.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, hr);
                        cal.set(Calendar.MINUTE, min);
                        timeSelected = cal.getTime();
                        setTime();
                    }
                }, calTime.get(Calendar.HOUR_OF_DAY), calTime.get(Calendar.MINUTE), false);
                timePickerDialog.show();
                break;
        }
    }

    private String getFormattedString(EditText text) {
        // Trims both ends and collapses each run of whitespace to one space: "  a \n  b " gives "a
        // b".
        return text.getText().toString().trim().replaceAll("\\s+", " ");
    }

    private void setDate() {
        dateSelectedTv.setText(dateFormat.format(dateSelected));
    }

    private void setTime() {
        timeSelectedTv.setText(timeDateFormat.format(timeSelected));
    }
}
