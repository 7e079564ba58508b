/*
 * Lets a logged-in user change their password in two steps on one button, whose label holds the
 * current step. The first tap checks the current password against the one stored in preferences
 * and, if it matches, locks that field and reveals the new and confirm fields. Later taps validate
 * those two fields and send the change to the server through Retrofit. Only a server reply whose
 * "msg" is "success" updates the stored password and closes the screen.
 */
package com.brinono.udiary.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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

public class ChangePasswordActivity extends AppCompatActivity {

    private ApiInterface apiInterface;
    private TextInputEditText pass_tiet, new_pass_tiet, confirm_pass_tiet;
    private TextInputLayout new_pass_til, confirm_pass_til;
    private TextView next_pass;
    private LinearLayout progressContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        pass_tiet = findViewById(R.id.pass_tiet);
        new_pass_tiet = findViewById(R.id.new_pass_tiet);
        confirm_pass_tiet = findViewById(R.id.confirm_pass_tiet);
        new_pass_til = findViewById(R.id.new_pass_til);
        confirm_pass_til = findViewById(R.id.confirm_pass_til);
        next_pass = findViewById(R.id.next_pass);
        progressContainer = findViewById(R.id.progressContainer);
        // Retrofit service built once here and used by changePassword.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        next_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label is the step state: it reads "next" until the current password
                // checks out, then is changed to "save", so every later tap takes the else branch.
                if (next_pass.getText().toString().equalsIgnoreCase(getString(R.string.next))) {
                    if (TextUtils.isEmpty(pass_tiet.getText())) {
                        Toast.makeText(ChangePasswordActivity.this, "Please enter your current password", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Checked locally against the password saved at login; this step makes no
                    // network call.
                    if (!PreferenceManagerUtils.isLoggedInUserPassword(ChangePasswordActivity.this, Utils.getFormattedString(pass_tiet))) {
                        Toast.makeText(ChangePasswordActivity.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new_pass_til.setVisibility(View.VISIBLE);
                    confirm_pass_til.setVisibility(View.VISIBLE);
                    // Disabling the field keeps the checked password from being edited once the
                    // save step is shown.
                    pass_tiet.setEnabled(false);
                    next_pass.setText(getString(R.string.save));
                } else {
                    if (TextUtils.isEmpty(new_pass_tiet.getText())) {
                        Toast.makeText(ChangePasswordActivity.this, "Please enter new password", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(confirm_pass_tiet.getText())) {
                        Toast.makeText(ChangePasswordActivity.this, "Please enter confirm password", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both fields are compared through Utils.getFormattedString, the same form
                    // that is sent to the server and stored afterwards.
                    if (!Utils.getFormattedString(new_pass_tiet).equals(Utils.getFormattedString(confirm_pass_tiet))) {
                        Toast.makeText(ChangePasswordActivity.this, "Password must be same", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    changePassword();
                }
            }
        });
    }

    private void changePassword() {
        // The progress view stays visible for the whole request and is hidden in every response
        // and failure path below.
        progressContainer.setVisibility(View.VISIBLE);
        // Sends the user id from preferences with the new password; the reply is read as a JSON
        // object with a "msg" field.
        apiInterface.updatePassword(PreferenceManagerUtils.getLoggedInUserId(this), Utils.getFormattedString(new_pass_tiet)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body().get("msg").getAsString().equalsIgnoreCase("success")) {
                        Toast.makeText(ChangePasswordActivity.this, "Password Changed Successfully", Toast.LENGTH_SHORT).show();
                        // Storing the new password keeps the local check in the first step in line
                        // with the server for the next change.
                        PreferenceManagerUtils.storeUserLoginPassword(ChangePasswordActivity.this, Utils.getFormattedString(new_pass_tiet));
                        finish();
                    } else {
                        // Any other msg is shown to the user as is, and the screen stays open for
                        // another try.
                        Toast.makeText(ChangePasswordActivity.this, response.body().get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx response and a network failure both end in the same toast.
                    Toast.makeText(ChangePasswordActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                }
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ChangePasswordActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                progressContainer.setVisibility(View.GONE);
            }
        });
    }
}
