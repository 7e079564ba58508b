/*
 * Robolectric tests drive the real screens against an AccountServer reached through ApiClient.
 * They check toasts, finished screens, stored preferences, the device database and the requests
 * the server recorded. setUp gives each test a fresh app and a server. Tests that point the client
 * elsewhere through the base-url system property call server() again before they use the account
 * server once more. They count server().getCalls() before an action, so only the new requests are
 * compared.
 */
package com.brinono.udiary;

import static com.brinono.udiary.AppTestSupport.*;
import static org.junit.Assert.*;

import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.brinono.udiary.activities.ChangePasswordActivity;
import com.brinono.udiary.activities.EmailLoginActivity;
import com.brinono.udiary.activities.EmailRegistartionActivity;
import com.brinono.udiary.activities.ForgetPasswordActivity;
import com.brinono.udiary.activities.MainActivity;
import com.brinono.udiary.databasemodel.TBL_M_NOTES;
import com.brinono.udiary.network.ApiClient;
import com.brinono.udiary.utils.PreferenceManagerUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import accountserver.AccountServer;

/** Jobs 1 to 6 and 18 to 22: the account jobs, through the screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before each test, so no test sees the accounts, preferences or notes of another.
     */
    @Before
    public void setUp() throws Exception {
        freshApp();
        server();
    }

    @Test
    public void loggedInUserGoesStraightToTheMainScreen() {
        // A stored email alone counts as logged in, so the login screen finishes at once and
        // starts the main screen.
        PreferenceManagerUtils.storeUserLoginEmailId(app(), "start@example.com");
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void logInStoresTheAccountAndOpensTheMainScreen() throws Exception {
        // The account is created straight over the API; its user_id is kept to compare with the id
        // stored at login.
        int userId = api().createUser("login@example.com", "secret").execute().body().get("user_id").getAsInt();
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(login, R.id.email_tiet, "login@example.com");
        // The first click with only an email shows the password field, so login takes two clicks.
        click(login, R.id.log_in);
        assertTrue(shown(login.findViewById(R.id.pass_til)));
        type(login, R.id.pass_tiet, "secret");
        click(login, R.id.log_in);
        idleUntil(login::isFinishing);
        assertEquals("login@example.com", PreferenceManagerUtils.getLoggedInUserEmail(app()));
        // The password is not stored as typed, yet isLoggedInUserPassword still matches the typed
        // one.
        assertNotEquals("secret", PreferenceManagerUtils.getLoggedInUserPassword(app()));
        assertTrue(PreferenceManagerUtils.isLoggedInUserPassword(app(), "secret"));
        assertTrue(server().getCalls().contains("POST getUser.php"));
        assertEquals(userId, PreferenceManagerUtils.getLoggedInUserId(app()));
        // Rights of 1 are what the server hands out unless BACKUP_SETTING is set.
        assertEquals(1, PreferenceManagerUtils.getBackUpRights(app()));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        api().createUser("refused@example.com", "secret").execute();
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        // An empty email is refused synchronously, so toast() can be read at once without waiting.
        click(login, R.id.log_in);
        assertEquals("Please Enter Email Id", toast());
        type(login, R.id.email_tiet, "refused@example.com");
        click(login, R.id.log_in);
        // After the email is typed, one click reveals the password field, and the next click, with
        // it still empty, gives the password toast.
        click(login, R.id.log_in);
        assertEquals("Please Enter Password", toast());
        type(login, R.id.pass_tiet, "wrong");
        click(login, R.id.log_in);
        waitForToast("Wrong password");
        assertFalse(login.isFinishing());
        assertFalse(PreferenceManagerUtils.checkUserLoggedIn(app()));
        // The progress panel is hidden again after the server refuses the password.
        assertFalse(shown(login.findViewById(R.id.progressContainer)));
    }

    @Test
    public void continueWithoutAccountOpensTheMainScreenWithoutAccountJobs() {
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        // Skipping login stores no user, so the main screen built next hides the account items and
        // shows only log out.
        click(login, R.id.continue_to_notes);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Menu drawer = drawerMenu(main.get());
        assertFalse(drawer.findItem(R.id.nav_backup).isVisible());
        assertFalse(drawer.findItem(R.id.nav_feedback).isVisible());
        assertTrue(drawer.findItem(R.id.nav_logout).isVisible());
        // Made anew, as on a rotation, the screen keeps its alarm page.
        main.recreate();
        assertNotNull(main.get().findViewById(R.id.alarm_list_rv));
    }

    @Test
    public void signUpCreatesTheAccountAndRefusesATakenEmail() throws Exception {
        EmailRegistartionActivity signUp = Robolectric.buildActivity(EmailRegistartionActivity.class).setup().get();
        // Both fields are empty, but only the email toast shows, because the email check runs
        // first.
        click(signUp, R.id.signUp);
        assertEquals("Please Enter Email Id", toast());
        type(signUp, R.id.email_tiet, "new@example.com");
        type(signUp, R.id.pass_tiet, "secret");
        click(signUp, R.id.signUp);
        waitForToast("Account created, please log in");
        assertTrue(signUp.isFinishing());
        // A direct login confirms that the account exists with the typed password.
        assertEquals("success", api().loginUser("new@example.com", "secret").execute().body().get("msg").getAsString());

        EmailRegistartionActivity again = Robolectric.buildActivity(EmailRegistartionActivity.class).setup().get();
        type(again, R.id.email_tiet, "new@example.com");
        type(again, R.id.pass_tiet, "other");
        click(again, R.id.signUp);
        // The server's own message is shown, and the screen stays open.
        waitForToast("This email is already registered");
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgotPasswordSendsAKnownEmailAndTellsOfAnUnknownOne() throws Exception {
        api().createUser("forgot@example.com", "secret").execute();
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The shared layout's ids are used: fab is the email field and src_in is the send button.
        type(forgot, R.id.fab, "nobody@example.com");
        click(forgot, R.id.src_in);
        waitForToast("No account with this email");
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.fab, "forgot@example.com");
        click(forgot, R.id.src_in);
        waitForToast("Password sent to your email");
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void changePasswordChecksTheCurrentOneAndTheConfirmation() throws Exception {
        logIn("change@example.com", "old");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The current password is checked right after the click, without waiting on a reply, and a
        // wrong one keeps the new-password field hidden.
        type(change, R.id.pass_tiet, "wrong");
        click(change, R.id.next_pass);
        assertEquals("Incorrect Password", toast());
        assertFalse(shown(change.findViewById(R.id.new_pass_til)));
        type(change, R.id.pass_tiet, "old");
        click(change, R.id.next_pass);
        assertTrue(shown(change.findViewById(R.id.confirm_pass_til)));
        type(change, R.id.new_pass_tiet, "fresh");
        type(change, R.id.confirm_pass_tiet, "other");
        click(change, R.id.next_pass);
        // The confirmation mismatch is also caught before any request is made.
        assertEquals("Password must be same", toast());
        type(change, R.id.confirm_pass_tiet, "fresh");
        click(change, R.id.next_pass);
        waitForToast("Password Changed Successfully");
        assertTrue(change.isFinishing());
        // After the change, the stored password matches the new one and not the old one, and the
        // server accepts the new one.
        assertTrue(PreferenceManagerUtils.isLoggedInUserPassword(app(), "fresh"));
        assertFalse(PreferenceManagerUtils.isLoggedInUserPassword(app(), "old"));
        assertEquals("success", api().loginUser("change@example.com", "fresh").execute().body().get("msg").getAsString());
    }

    @Test
    public void feedbackIsKeptByTheServerAndAnEmptyOneRefused() throws Exception {
        logIn("feedback@example.com", "secret");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        click(feedback, R.id.src_in);
        assertEquals("Please write something to submit", toast());
        // Two spaces are typed, but the server keeps one, so the text is normalized before it is
        // stored.
        type(feedback, R.id.fab, "Lovely  diary");
        click(feedback, R.id.src_in);
        waitForToast("Thanks for your feed back");
        assertTrue(feedback.isFinishing());
        assertEquals(Collections.singletonList("Lovely diary"), server().getFeedback("feedback@example.com"));
    }

    @Test
    public void logOutClearsTheUserAndReturnsToTheLogin() throws Exception {
        logIn("logout@example.com", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(drawerMenu(main).findItem(R.id.nav_feedback).isVisible());
        // performIdentifierAction routes through onNavigationItemSelected, just as a tap on the
        // drawer item would.
        drawerMenu(main).performIdentifierAction(R.id.nav_logout, 0);
        assertFalse(PreferenceManagerUtils.checkUserLoggedIn(app()));
        assertEquals(EmailLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backUpWithRights1SendsAllNotesInOnePostAndGivesTheScreenBackOnARefusal() throws Exception {
        logIn("backup1@example.com", "secret");
        MainActivity main = mainWithNotes("First", "Second");
        // Port 0 picks a free loopback port; every request is answered with 500, so the backup
        // takes its failure path.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        refusing.start();
        // ApiClient rebuilds its client when this property differs from the current base url, so
        // the backup goes to the refusing server.
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:" + refusing.getAddress().getPort() + "/");
        drawerMenu(main).performIdentifierAction(R.id.nav_backup, 0);
        idleUntil(() -> !shown(main.findViewById(R.id.progressContainer)));
        refusing.stop(0);
        // After the refusal, the drawer is unlocked again, which gives the screen back to the
        // user.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));

        server();
        int calls = server().getCalls().size();
        drawerMenu(main).performIdentifierAction(R.id.nav_backup, 0);
        waitForToast("Backup Successfully");
        // With rights 1, both notes go to the server in a single POST.
        assertEquals(Collections.singletonList("POST createNotes.php"), server().getCalls().subList(calls, server().getCalls().size()));
        assertEquals(2, server().getNotes("backup1@example.com").size());
        assertFalse(shown(main.findViewById(R.id.progressContainer)));
    }

    @Test
    public void backUpWithRights2SendsOneRequestPerNoteAgainAfterAFailure() throws Exception {
        // The server hands out rights of 2 while this property is set. It is cleared in finally,
        // so later tests get the default rights.
        System.setProperty(AccountServer.BACKUP_SETTING, "2");
        try {
            logIn("backup2@example.com", "secret");
        } finally {
            System.clearProperty(AccountServer.BACKUP_SETTING);
        }
        MainActivity main = mainWithNotes("First", "Second");
        View progress = main.findViewById(R.id.progressContainer);
        // The client is pointed at an address where the request fails, so no note reaches the
        // server.
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:1/");
        drawerMenu(main).performIdentifierAction(R.id.nav_backup, 0);
        idleUntil(() -> !shown(progress));
        assertTrue(server().getNotes("backup2@example.com").isEmpty());

        server();
        int calls = server().getCalls().size();
        drawerMenu(main).performIdentifierAction(R.id.nav_backup, 0);
        // With rights 2, each note is its own request, so the test waits until both have arrived
        // before it looks for the toast.
        idleUntil(() -> server().getNotes("backup2@example.com").size() == 2);
        waitForToast("Backup Successfully");
        idleUntil(() -> !shown(progress));
        assertEquals(2, server().getCalls().size() - calls);
        // Exactly two calls, one per note, and the first one is a GET.
        assertEquals("GET createNotes.php", server().getCalls().get(calls));
    }

    @Test
    public void backUpWithoutNotesSendsNothing() throws Exception {
        logIn("empty@example.com", "secret");
        MainActivity main = mainWithNotes();
        int calls = server().getCalls().size();
        drawerMenu(main).performIdentifierAction(R.id.nav_backup, 0);
        // With no notes, the toast shows at once and the server's call count stays the same.
        assertEquals("No data for Back-Up", toast());
        assertEquals(calls, server().getCalls().size());
    }

    @Test
    public void restoreReplacesTheNotesOnTheDeviceOnlyWithTheServersNotes() throws Exception {
        // logIn returns the new account's id, which the note made on the server below needs.
        int userId = logIn("restore@example.com", "secret");
        MainActivity main = mainWithNotes("Only on the device");
        drawerMenu(main).performIdentifierAction(R.id.nav_restore, 0);
        // The server has no notes, so the restore leaves the device's note in place.
        waitForToast("No Notes to restore");
        // The database work the app has queued so far is done once a later task on its executor runs.
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get();
        List<TBL_M_NOTES> kept = allNotes();
        assertEquals(1, kept.size());
        assertEquals("Only on the device", kept.get(0).getTitle());

        // The note is created on the server with id 7; the restore must keep that id, the page
        // type and the reminder content.
        api().createNotes(7, "Kept", "on the server", "1000", TBL_M_NOTES.LINING_INPUT, 0, "call", "0", 0, userId).execute();
        drawerMenu(main).performIdentifierAction(R.id.nav_restore, 0);
        waitForToast("Notes Restored");
        List<TBL_M_NOTES> restored = allNotes();
        // The note that was only on the device is gone, so a restore replaces the device's notes
        // rather than merging them.
        assertEquals(1, restored.size());
        assertEquals("Kept", restored.get(0).getTitle());
        assertEquals(7, restored.get(0).getId());
        assertEquals(TBL_M_NOTES.LINING_INPUT, restored.get(0).getPageType());
        assertEquals("call", restored.get(0).getReminderContent());
    }

    /**
     * The notes are written to the database before the screen is built, and the helper waits until
     * the list shows exactly that many items.
     */
    private static MainActivity mainWithNotes(String... titles) throws Exception {
        for (String title : titles) {
            db(dao -> dao.addNotes(note(title, "text of " + title)));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> notesList(main).getAdapter() != null && notesList(main).getAdapter().getItemCount() == titles.length);
        return main;
    }

    /**
     * Package-private, not private, so other tests in this package can reach the notes list too.
     */
    static RecyclerView notesList(MainActivity main) {
        return main.findViewById(R.id.notes_list_rv);
    }

    private static Menu drawerMenu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }
}
