package com.brinono.udiary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brinono.udiary.database.NotesDao;
import com.brinono.udiary.database.NotesDatabase;
import com.brinono.udiary.databasemodel.TBL_M_ALARM;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;
import com.brinono.udiary.network.ApiClient;
import com.brinono.udiary.network.ApiInterface;
import com.brinono.udiary.utils.PreferenceManagerUtils;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import accountserver.AccountServer;

/**
 * What the tests share: the account server stand-in, the main looper, the database and an account.
 */
final class AppTestSupport {

    private static AccountServer server;

    private AppTestSupport() {
    }

    /** The stand-in, one for the whole run, with the app pointed at it. */
    static AccountServer server() {
        if (server == null) {
            try {
                server = new AccountServer(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.start();
        }
        System.setProperty(ApiClient.BASE_URL_SETTING, server.getBaseUrl());
        return server;
    }

    /**
     * Each test has a new app, while the process's singletons stay: the database of an earlier
     * test's app is closed and built anew in this app's empty folder, before screens left over from
     * earlier tests can build it there, and view models are made for this app.
     */
    static void freshApp() throws Exception {
        Field instance = NotesDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        NotesDatabase database = (NotesDatabase) instance.get(null);
        if (database != null) {
            database.close();
            instance.set(null, null);
        }
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        NotesDatabase.getNotesDatabaseInstance(app());
    }

    /**
     * The device's /data/data/<package> alias of the app's folder, which the app's image paths use:
     * under the host it is a link to this test's app folder.
     */
    static void linkAppFolder() throws IOException {
        Path link = Paths.get("/data/data", app().getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, app().getDataDir().toPath());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where background work and server answers arrive, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Database work off the main thread, as Room requires. */
    static <T> T db(DaoCall<T> call) {
        final NotesDao dao = NotesDatabase.getNotesDatabaseInstance(app()).getNotesDao();
        try {
            return Executors.newSingleThreadExecutor().submit(new Callable<T>() {
                @Override
                public T call() {
                    return call.run(dao);
                }
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The notes in the database now. */
    static List<TBL_M_NOTES> allNotes() {
        return current(NotesDatabase.getNotesDatabaseInstance(app()).getNotesDao().getAllNotes());
    }

    static List<TBL_M_ALARM> allAlarms() {
        return current(NotesDatabase.getNotesDatabaseInstance(app()).getNotesDao().getAllAlarm());
    }

    private static <T> T current(LiveData<T> liveData) {
        Observer<T> observer = new Observer<T>() {
            @Override
            public void onChanged(T value) {
            }
        };
        liveData.observeForever(observer);
        idleUntil(() -> liveData.getValue() != null);
        liveData.removeObserver(observer);
        return liveData.getValue();
    }

    interface DaoCall<T> {
        T run(NotesDao dao);
    }

    static TBL_M_NOTES note(String title, String content) {
        TBL_M_NOTES note = new TBL_M_NOTES();
        note.setTitle(title);
        note.setContent(content);
        note.setPageType(TBL_M_NOTES.BLANK_INPUT);
        note.setNoteTiming(System.currentTimeMillis());
        return note;
    }

    static ApiInterface api() throws Exception {
        server();
        return ApiClient.getClient().create(ApiInterface.class);
    }

    /** Creates an account on the stand-in and stores it as the logged-in user, as the login does. */
    static int logIn(String email, String password) throws Exception {
        api().createUser(email, password).execute();
        JsonObject user = api().loginUser(email, password).execute().body();
        PreferenceManagerUtils.storeUserLoginEmailId(app(), email);
        PreferenceManagerUtils.storeUserLoginPassword(app(), password);
        PreferenceManagerUtils.storeUserLoginUserId(app(), user.get("user_id").getAsInt());
        PreferenceManagerUtils.storeUserBackUpRights(app(), user.get("backup").getAsInt());
        return user.get("user_id").getAsInt();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
    }

    /** A picture as a camera or the gallery gives it: PNG bytes. */
    static byte[] png() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says this, as after a server's answer. */
    static void waitForToast(String text) {
        idleUntil(() -> text.equals(toast()));
    }

    static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm scheduled under this request code, or null. */
    static ScheduledAlarm alarmWithCode(int requestCode) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /** A private field of the app's, such as a screen's media player. */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
