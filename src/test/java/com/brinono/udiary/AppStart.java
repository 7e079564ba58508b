/*
 * Launches the app once under Robolectric, as a user would see it. It starts an AccountServer and
 * points ApiClient at its base URL through a system property. It then builds the activity the
 * package manager names as launcher, prints the visible texts of its window and renders the window
 * to a PNG. The server is stopped in a finally block, whatever the launch does.
 */
package com.brinono.udiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinono.udiary.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import accountserver.AccountServer;

/**
 * The start, not a test: does what the host does for a user. It runs the account server
 * stand-in, points the app at it, starts the launcher activity that the manifest names, prints
 * the texts on its screen and writes a PNG of that screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The port comes from the accountserver.port system property, and is 0 when that property
        // is unset.
        AccountServer server = new AccountServer(Integer.getInteger("accountserver.port", 0));
        server.start();
        // Set before the activity is built, so the app's client is pointed at this server from the
        // start.
        System.setProperty(ApiClient.BASE_URL_SETTING, server.getBaseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher class is loaded by name, so whichever activity the manifest marks as
            // launcher is the one started.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Account server stand-in: " + server.getBaseUrl());
            System.out.println("Screen: " + launcher.getName());
            View screen = activity.getWindow().getDecorView();
            printTexts(screen);
            System.out.println("Picture: " + writePng(screen, launcher.getSimpleName()));
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first, and skips a view that is not VISIBLE together with all its
     * children. A TextView prints its text, or its hint in brackets when the text is empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                System.out.println("  " + textView.getText());
            } else if (textView.getHint() != null) {
                System.out.println("  [" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static File writePng(View screen, String name) throws Exception {
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        // The window is measured and laid out at the full display size before drawing, so the
        // picture has the screen's size however the view was laid out before.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Written relative to the working directory, under the activity's simple name. The quality
        // argument of 100 has no effect, because PNG is lossless.
        File file = new File("target/start/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
