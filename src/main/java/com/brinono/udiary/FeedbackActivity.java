/*
 * Sends a piece of feedback text, together with the logged-in user's id, to the server through a
 * Retrofit call and reports the outcome with toasts. The click listener set in onCreate refuses
 * empty text and otherwise calls createFeedback, which makes a layout visible while the call runs
 * and enqueues it. The callback reads the msg field of the JSON body. A value of success ends the
 * activity, and any other value is shown as it is. An unsuccessful response or a failed call falls
 * back to failMessage, and the layout is hidden again in every one of these paths.
 */
package com.brinono.udiary;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brinono.udiary.network.ApiClient;
import com.brinono.udiary.network.ApiInterface;
import com.brinono.udiary.utils.PreferenceManagerUtils;
import com.brinono.udiary.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity {
    private LinearLayout progressContainerLL;
    private ApiInterface apiInterface;
    private TextInputEditText feedBackTiet;
    private TextView submitFeedbackTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        feedBackTiet = findViewById(R.id.fab);
        submitFeedbackTv = findViewById(R.id.src_in);
        progressContainerLL = findViewById(R.id.parentPanel);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
                submitFeedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero-length text is refused here; text made only of spaces still goes on to
                // createFeedback.
                if (TextUtils.isEmpty(feedBackTiet.getText().toString())) {

                    Toast.makeText(FeedbackActivity.this, "Please write something to submit", Toast.LENGTH_SHORT).show();

                } else {
                    createFeedback();

                }
            }
        });
    }

    private void createFeedback() {
        progressContainerLL.setVisibility(View.VISIBLE);
        Call<JsonObject> call = apiInterface.createFeedback(PreferenceManagerUtils.getLoggedInUserId(FeedbackActivity.this), Utils.getFormattedString(feedBackTiet));
        Log.e("AlucarD",call.request().url().toString());
        // enqueue returns at once. On Android, Retrofit runs these callbacks on the main thread,
        // which lets them show toasts and change view visibility directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    String message = response.body().get("msg").getAsString();
                    // The match ignores case, so SUCCESS or Success also closes the screen; any
                    // other text becomes the toast shown to the user.
                    if (message.equalsIgnoreCase("success")) {
                        Toast.makeText(FeedbackActivity.this, "Thanks for your feed back", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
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
        Toast.makeText(this, "Try again later", Toast.LENGTH_SHORT).show();
    }
}
