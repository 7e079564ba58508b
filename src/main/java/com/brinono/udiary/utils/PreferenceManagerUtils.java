/*
 * Static helpers that keep the logged-in user's email, id, backup rights and password hash, plus a
 * running counter, in SharedPreferences. Every method reassigns the static sharedPreferences field
 * before using it, so it holds only the last file opened and carries nothing between calls. User
 * data lives in the default preferences file, and the counter lives in its own file. Writes use
 * commit, so they finish before the method returns. The password is stored as a salted hash and
 * checked by hashing the candidate again with the stored salt.
 */
package com.brinono.udiary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PreferenceManagerUtils {

    /**
     * REMINDER_COUNT and ALARM_COUNT hold the same string, so both counter methods read and
     * advance one shared file and key.
     */
    private static final String REMINDER_COUNT = "alarm_count";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_PASSWORD = "user_password";
    private static final String USER_ID = "user_id";
    private static final String USER_BACK = "user_backup";
    private static final String ALARM_COUNT = "alarm_count";
    private static SharedPreferences sharedPreferences;

    /**
     * Increments and saves before returning: an absent key reads -1, so the first call returns 0,
     * then 1, 2 and so on.
     */
    public static int getNoteReminderCount(Context context){
        sharedPreferences = context.getSharedPreferences(REMINDER_COUNT, Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt(REMINDER_COUNT, -1);
        count++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(REMINDER_COUNT, count);
        editor.commit();
        return count;
    }

    public static int getStoredCount(Context context) {
        sharedPreferences = context.getSharedPreferences(ALARM_COUNT, Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt(ALARM_COUNT, -1);
        count++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(ALARM_COUNT, count);
        editor.commit();
        return  count;
    }

    /**
     * Wipes the whole default file (email, password hash, id and backup rights); the counter, kept
     * in its own file, is not touched.
     */
    public static void clearUser(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public static boolean checkUserLoggedIn(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Logged in means the email key holds a non-null string; the password and id are not
        // checked.
        if (sharedPreferences.contains(USER_EMAIL)){
            String userEmail = sharedPreferences.getString(USER_EMAIL, null);
            if (userEmail != null){
                return true;
            }
        }
        return false;
    }

    public static String getLoggedInUserEmail(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(USER_EMAIL, null);
    }

    /**
     * Returns the stored "salt:hash" text rather than the password, or null when none is stored.
     */
    public static String getLoggedInUserPassword(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(USER_PASSWORD, null);
    }

    /**
     * Returns -1 when no id has been stored.
     */
    public static int getLoggedInUserId(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(USER_ID, -1);
    }

    public static int getBackUpRights(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(USER_BACK, -1);
    }

    public static void storeUserLoginUserId(Context context, int id){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(USER_ID, id);
        editor.commit();
    }

    public static void storeUserLoginEmailId(Context context, String email){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_EMAIL, email);
        editor.commit();
    }

    /** The password is kept only as "salt:hash", a salted PBKDF2 hash, never as plain text. */
    public static void storeUserLoginPassword(Context context, String password){
        // The 16 random bytes become 24 Base64 characters with NO_WRAP, and that text, not the raw
        // bytes, is the salt that is hashed and stored before the colon.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_PASSWORD, hashPassword(password, Base64.encodeToString(salt, Base64.NO_WRAP)));
        editor.commit();
    }

    /** Whether the password is the logged-in user's, checked against the stored hash. */
    public static boolean isLoggedInUserPassword(Context context, String password){
        String stored = getLoggedInUserPassword(context);
        // Base64 text never contains a colon, so split(":")[0] recovers the salt, and rehashing
        // with it reproduces the whole stored string only for the same password; nothing stored
        // gives false.
        return stored != null && stored.equals(hashPassword(password, stored.split(":")[0]));
    }

    private static String hashPassword(String password, String salt){
        try {
            // 10000 iterations and a 256-bit key give a 32-byte hash, which is 44 Base64
            // characters, so a stored value is 24 + 1 + 44 = 69 characters.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm or bad key spec becomes an unchecked exception, so storing or
            // checking a password fails loudly instead of returning.
            throw new IllegalStateException(e);
        }
    }

    public static void storeUserBackUpRights(Context context, int rights){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(USER_BACK, rights);
        editor.commit();
    }
}
