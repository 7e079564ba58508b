package com.brinono.udiary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {

    /**
     * The file the camera writes its picture to, in the external cache folder that the
     * FileProvider's paths cover.
     */
    public static File createTempImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", context.getExternalCacheDir());
    }

    /**
     * Decodes the picture at the path, sampled down to about the size of the screen.
     */
    public static Bitmap resamplePic(Context context, String imagePath) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int scaleFactor = Math.min(options.outWidth / metrics.widthPixels, options.outHeight / metrics.heightPixels);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, scaleFactor);
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
