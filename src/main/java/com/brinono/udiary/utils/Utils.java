/*
 * Static form helpers: normalise text from an EditText, build a Gson JsonObject from parallel key
 * and value arrays, and report whether any of several text fields is empty.
 */
package com.brinono.udiary.utils;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Utils {

    public static String getFormattedString(EditText editText){
        String string = editText.getText().toString();
        // Trims, then collapses any run of whitespace, including tabs and newlines, into one
        // space; "  a \n b " becomes "a b".
        string = string.trim().replaceAll("\\s+", " ");
        return string;
    }

    /**
     * Pairs key[i] with values[i], so values needs at least key.length entries and any extra ones
     * are ignored; null values and unlisted types are skipped and leave the key out.
     */
    public static JsonObject getJsonObject(String[] key, Object... values){
        JsonObject jsonObject = new JsonObject();
        for (int i = 0; i < key.length; i++) {
            if (values[i] != null){
                if(values[i] instanceof Number){
                    jsonObject.addProperty(key[i], (Number) values[i]);
                }else if(values[i] instanceof Boolean){
                    jsonObject.addProperty(key[i], (Boolean) values[i]);
                }else if(values[i] instanceof Character){
                    jsonObject.addProperty(key[i], (Character) values[i]);
                }else if(values[i] instanceof String) {
                    jsonObject.addProperty(key[i], (String) values[i]);
                }else if(values[i] instanceof JsonElement) {
                    jsonObject.add(key[i], (JsonElement) values[i]);
                }
            }
        }
        return jsonObject;
    }

    /**
     * Returns true at the first empty field; errors are cleared on the fields before it, and the
     * fields after it are not touched. Other view types are ignored, and no views returns false.
     */
    public static boolean checkForEmpty(View... views) {
        for (View view : views) {
            if (view instanceof TextView){
                TextView textView = (TextView) view;
                if (TextUtils.isEmpty(textView.getText())){
                    return true;
                } else {
                    textView.setError(null);
                }
            }else if (view instanceof  TextInputLayout){
                TextInputLayout editText = (TextInputLayout) view;
                if (TextUtils.isEmpty(editText.getEditText().getText())){
                    return true;
                } else {
                    editText.setError(null);
                }
            }
        }
        return false;
    }
}
