/*
 * Asks the server to mail an account's password: the send click refuses an empty email, then
 * forgotPassword shows the progress panel and sends the email through the Retrofit interface. On a
 * reply of "msg" equal to "success", in any letter case, it shows a confirmation and finishes. Any
 * other message is shown as it came and the screen stays open. An HTTP error status or a network
 * failure gets one generic toast, and every path hides the panel again.
 */
package com.brinono.udiary.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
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
 * Asks the server to send the password of an account to its email.
 */
public class ForgetPasswordActivity extends AppCompatActivity {

    private ApiInterface apiInterface;
    private TextInputEditText emailTiet;
    private LinearLayout progressContainerLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with FeedbackActivity, so its field is named for neither screen.
        setContentView(R.layout.activity_forget_password);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The ids fab, parentPanel and src_in belong to the shared layout, so the field, the
        // progress panel and the button are all found under them.
        emailTiet = findViewById(R.id.fab);
        // The hint and the email keyboard are set in code, so this screen's look for the field
        // comes only from these two calls.
        emailTiet.setHint(R.string.email);
        emailTiet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        progressContainerLL = findViewById(R.id.parentPanel);
        TextView sendTv = findViewById(R.id.src_in);

        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only check before the request; its return means no call is made and the
                // panel never shows.
                if (TextUtils.isEmpty(emailTiet.getText().toString())) {
                    Toast.makeText(ForgetPasswordActivity.this, "Please Enter Email Id", Toast.LENGTH_SHORT).show();
                    return;
                }
                forgotPassword();
            }
        });
    }

    private void forgotPassword() {
        // Made visible before the call is queued; both callbacks hide it on every path.
        progressContainerLL.setVisibility(View.VISIBLE);
        apiInterface.forgotPassword(Utils.getFormattedString(emailTiet)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // The comparison ignores case, so "Success" also finishes the screen.
                    String message = response.body().get("msg").getAsString();
                    if (message.equalsIgnoreCase("success")) {
                        Toast.makeText(ForgetPasswordActivity.this, "Password sent to your email", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Shows the server's text, for example "No account with this email", and
                        // keeps the screen so another address can be typed.
                        Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status is not read and gets the same toast as a network failure.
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
     * Shared by the error-status path and onFailure.
     */
    private void failMessage() {
        Toast.makeText(this, "Try again later", Toast.LENGTH_SHORT).show();
    }
}
