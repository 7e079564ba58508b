/*
 * Login screen that skips straight to the main screen when preferences show a user already logged
 * in. Otherwise the log-in button runs a two-step flow keyed on its label: the first tap locks the
 * email field and reveals the password field, and the next sends both to the server. A reply whose
 * "msg" is "success" stores email, password, user id and backup rights in preferences and opens
 * the main screen; other replies show the message or a retry toast. Separate links open the main
 * screen without logging in, password recovery and registration.
 */
package com.brinono.udiary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brinono.udiary.R;
import com.brinono.udiary.network.ApiClient;
import com.brinono.udiary.network.ApiInterface;
import com.brinono.udiary.utils.PreferenceManagerUtils;
import com.brinono.udiary.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailLoginActivity extends AppCompatActivity {

    private ApiInterface apiInterface;
    private TextView signUp, forPassTv;
    private TextInputEditText emailTiet, passTiet;
    private TextInputLayout passTil;
    private TextView logIn, continueToNotes;
    private TextView noEmailMsgTv;
    private LinearLayout progressContainerLL;

    /**
     * Each lifecycle override only logs its name after calling super.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("AlucarD", "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("AlucarD", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("AlucarD", "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("AlucarD", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("AlucarD", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("AlucarD", "onRestart");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        continueToNotes = findViewById(R.id.continue_to_notes);
        emailTiet = findViewById(R.id.email_tiet);
        passTil = findViewById(R.id.pass_til);
        passTiet = findViewById(R.id.pass_tiet);
        logIn = findViewById(R.id.log_in);
        forPassTv = findViewById(R.id.for_pass_tv);
        signUp = findViewById(R.id.signUp);
        progressContainerLL = findViewById(R.id.progressContainer);
        // After startActivity and finish, onCreate still runs through the listener setup below;
        // the activity closes once it returns.
        if (PreferenceManagerUtils.checkUserLoggedIn(this)) {
            String loggedInUserEmail = PreferenceManagerUtils.getLoggedInUserEmail(this);
            Toast.makeText(this, "Logged in from " + loggedInUserEmail, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        emailTiet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Opens the notes screen without any login and removes this screen from the back stack.
        continueToNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EmailLoginActivity.this, MainActivity.class));
                finish();
            }
        });

        forPassTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No finish here, so Back returns to the login screen.
                startActivity(new Intent(EmailLoginActivity.this, ForgetPasswordActivity.class));
            }
        });

        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is required at both steps, even though from the second step on its
                // field is disabled.
                if (TextUtils.isEmpty(emailTiet.getText().toString())) {
                    Toast.makeText(EmailLoginActivity.this, "Please Enter Email Id", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The label reads "next" until the first valid tap; after that it holds the log-in
                // string, so later taps check the password and call logInUser.
                if (logIn.getText().equals(getString(R.string.next))) {
                    // Locking the email field keeps the address that will be sent fixed while the
                    // password is entered.
                    emailTiet.setEnabled(false);
                    logIn.setText(getString(R.string.logIn));
                    passTil.setVisibility(View.VISIBLE);
                } else {
                    if (TextUtils.isEmpty(passTiet.getText().toString())) {
                        Toast.makeText(EmailLoginActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    logInUser();
                }
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with password recovery, this screen stays on the back stack.
                startActivity(new Intent(EmailLoginActivity.this, EmailRegistartionActivity.class));
            }
        });
    }

    private void logInUser() {
        // The progress view stays visible until one of the callbacks below hides it.
        progressContainerLL.setVisibility(View.VISIBLE);
        Call<JsonObject> call = apiInterface.loginUser(Utils.getFormattedString(emailTiet), Utils.getFormattedString(passTiet));
        // log only the path; the credentials travel in the body and never reach the log
        Log.e("AlucarD",call.request().url().encodedPath());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    // The reply is read as a JSON object; "msg" decides success, compared without
                    // regard to case.
                    String message = jsonObject.get("msg").getAsString();
                    if (message.equalsIgnoreCase("success")) {
                        PreferenceManagerUtils.storeUserLoginEmailId(EmailLoginActivity.this, Utils.getFormattedString(emailTiet));
                        PreferenceManagerUtils.storeUserLoginPassword(EmailLoginActivity.this, Utils.getFormattedString(passTiet));
                        // user_id is the value ChangePasswordActivity later sends with a password
                        // change; backup is read as an int and stored as the user's rights.
                        PreferenceManagerUtils.storeUserLoginUserId(EmailLoginActivity.this, jsonObject.get("user_id").getAsInt());
                        int backUpPermission = jsonObject.get("backup").getAsInt();
                        PreferenceManagerUtils.storeUserBackUpRights(EmailLoginActivity.this, backUpPermission);
                        Toast.makeText(EmailLoginActivity.this, "Log In from " + Utils.getFormattedString(emailTiet), Toast.LENGTH_SHORT).show();
                        // Same destination as the already-logged-in shortcut in onCreate; finish
                        // keeps Back from returning here.
                        startActivity(new Intent(EmailLoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        // Any other msg is shown as is, and the fields keep their values so the
                        // user can retry.
                        Toast.makeText(EmailLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx responses and network failures share failMessage.
                    failMessage();
                }
                progressContainerLL.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                failMessage();
                progressContainerLL.setVisibility(View.GONE);
            }
        });
    }

    private void failMessage() {
        Toast.makeText(EmailLoginActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
    }

}
