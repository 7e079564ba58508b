/*
 * Lets a person create an account: the sign-up click checks that the email and password fields are
 * not empty, then createUser shows the progress panel and sends both values through the Retrofit
 * interface. The reply arrives asynchronously and decides the outcome. A "msg" of "success", in
 * any letter case, shows a toast and finishes the screen. Any other message is shown as it came,
 * and the screen stays open for another try. An HTTP error status or a network failure shows one
 * generic toast, and every one of these paths hides the progress panel again.
 */
package com.brinono.udiary.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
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
import com.brinono.udiary.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs a new account up on the server, then goes back to the login screen.
 */
public class EmailRegistartionActivity extends AppCompatActivity {

    /**
     * Built in onCreate from the client ApiClient shares, and used only by createUser.
     */
    private ApiInterface apiInterface;
    private TextInputEditText emailTiet, passTiet;
    private LinearLayout progressContainerLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_registartion);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        emailTiet = findViewById(R.id.email_tiet);
        passTiet = findViewById(R.id.pass_tiet);
        progressContainerLL = findViewById(R.id.progressContainer);
        TextView signUp = findViewById(R.id.signUp);

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, email first, so with both fields empty only the email
                // toast shows; the return stops before any request is made.
                if (TextUtils.isEmpty(emailTiet.getText().toString())) {
                    Toast.makeText(EmailRegistartionActivity.this, "Please Enter Email Id", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(passTiet.getText().toString())) {
                    Toast.makeText(EmailRegistartionActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                    return;
                }
                createUser();
            }
        });
    }

    private void createUser() {
        // Shown before the call is queued; each branch of both callbacks hides it again, so a
        // finished request never leaves it on screen.
        progressContainerLL.setVisibility(View.VISIBLE);
        apiInterface.createUser(Utils.getFormattedString(emailTiet), Utils.getFormattedString(passTiet)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // The "msg" field is compared ignoring case, so "Success" and "SUCCESS" also
                    // count as a created account.
                    String message = response.body().get("msg").getAsString();
                    if (message.equalsIgnoreCase("success")) {
                        Toast.makeText(EmailRegistartionActivity.this, "Account created, please log in", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The server's own text is shown, for example "This email is already
                        // registered"; the screen stays open so a different email can be tried.
                        Toast.makeText(EmailRegistartionActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status skips reading the body and gets the same message as a
                    // network failure.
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

    /**
     * Used by both the error-status path and onFailure, so the user cannot tell those two cases
     * apart.
     */
    private void failMessage() {
        Toast.makeText(this, "Try again later", Toast.LENGTH_SHORT).show();
    }
}
