/*
 * Retrofit service declaration for the diary backend: user accounts, feedback, and reading and
 * writing notes. Each method only builds a Call, which the caller must execute or enqueue to send
 * the request. All paths start with a slash, so Retrofit resolves them against the host of the
 * base URL and drops any path the base URL has. Field and query names are sent exactly as written
 * and use several naming styles, so they must match what each server script reads.
 */
package com.brinono.udiary.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    // Calls that carry a password send it in a form body, never in the URL.
    @FormUrlEncoded
    @POST("/udiary/api/createUser.php")
    Call<JsonObject> createUser(@Field("username_vc") String userName,
                                @Field("password_vc") String passWord);

    /**
     * Login is a POST to getUser.php with the same two form fields as createUser.
     */
    @FormUrlEncoded
    @POST("/udiary/api/getUser.php")
    Call<JsonObject> loginUser(@Field("username_vc") String userName,
                               @Field("password_vc") String passWord);

    /**
     * Identifies the account by numeric user id, not by user name.
     */
    @FormUrlEncoded
    @POST("/udiary/api/updatePassword.php")
    Call<JsonObject> updatePassword(@Field("m_user_id") int mUserId,
                                    @Field("password_vc") String passWord);

    /**
     * The email address travels in the URL query string.
     */
    @GET("/udiary/api/forgotPassword.php")
    Call<JsonObject> forgotPassword(@Query("email") String email);

    /**
     * Retrofit URL-encodes the free-text feedback, so spaces and symbols reach the server intact.
     */
    @GET("/udiary/api/createFeedback.php")
    Call<JsonObject> createFeedback(@Query("m_user_id") int mUserId,
                                    @Query("feedback_vc") String userFeedback);

    /**
     * Returns the raw JSON so the caller can inspect the response itself.
     */
    @GET("/udiary/api/getNotes.php")
    Call<JsonObject> getNotes(@Query("mUserId") int mUserId);

    /**
     * Same endpoint as getNotes, but the converter maps the body straight to note rows, which
     * works only when the response is a JSON array.
     */
    @GET("/udiary/api/getNotes.php")
    Call<List<TBL_M_NOTES>> getAllNotes(@Query("mUserId") int mUserId);

    /**
     * Sends one note as query parameters on a GET; the user id key here is m_userId, unlike
     * mUserId and m_user_id in the other calls.
     */
    @GET("/udiary/api/createNotes.php")
    Call<JsonObject> createNotes(@Query("id") long id,
                                 @Query("title_vc") String title,
                                 @Query("content_vc") String content,
                                 @Query("note_timing") String noteTiming,
                                 @Query("pageType") int pageType,
                                 @Query("fontIdSelected") int fontIdSelected,
                                 @Query("reminderContent") String reminderContent,
                                 @Query("reminderTiming") String reminderTiming,
                                 @Query("reminderRequestCode") int reminderRequestCode,
                                 @Query("m_userId") int userId);

    /**
     * Overload that sends many notes at once as a JSON array in the POST body.
     */
    @POST("/udiary/api/createNotes.php")
    Call<JsonObject> createNotes(@Body JsonArray notesList);

}
