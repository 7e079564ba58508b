/*
 * Hosts the pager of the two tabs and the navigation drawer, and passes drawer choices on. Backup
 * and restore go to the registered NoteBackupCallback with true or false. Change password and
 * feedback start their screens, and log out clears the stored user, starts the login screen and
 * finishes this one. While hideDrawer has locked the drawer closed, Back goes to
 * NoteSelectedFragmentCallback instead of leaving. Both callbacks are called without a null check,
 * so they must be registered before those events arrive.
 */
package com.brinono.udiary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brinono.udiary.FeedbackActivity;
import com.brinono.udiary.R;
import com.brinono.udiary.ui.main.SectionsPagerAdapter;
import com.brinono.udiary.utils.PreferenceManagerUtils;

/**
 * Main screen: the Notes and Alarm tabs, and a drawer for the account jobs. The notes page
 * registers its callbacks here; while notes are selected the drawer and the paging are locked.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Called from onBackPressed while the drawer is locked closed; the registered listener is
     * expected to clear the note selection.
     */
    public interface NoteSelectedFragmentCallback {
        void callBack();
    }

    /**
     * isBackup is true for the backup item and false for the restore item.
     */
    public interface NoteBackupCallback {
        void callback(boolean isBackup);
    }

    /**
     * A ViewPager that ignores swipes while paging is disabled.
     */
    public static class LockableViewPager extends ViewPager {
        /**
         * Starts as true, so the pager swipes normally until disablePagerSliding sets it to false.
         */
        private boolean isPagingEnabled = true;

        public LockableViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // The && skips super while paging is off, so the pager neither takes over a drag from
            // its children nor scrolls; the children still get their touches.
            return isPagingEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Returning false here also leaves the touch unconsumed, so a drag on the pager itself
            // does nothing while paging is off.
            return isPagingEnabled && super.onTouchEvent(ev);
        }
    }

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private LockableViewPager viewPager;
    private TabLayout tabs;
    private NoteSelectedFragmentCallback noteSelectedFragmentCallback;
    private NoteBackupCallback noteBackupCallback;

    /**
     * Only one listener is held, so a later registration replaces the earlier one.
     */
    public void setNoteSelectedFragmentCallback(NoteSelectedFragmentCallback noteSelectedFragmentCallback) {
        this.noteSelectedFragmentCallback = noteSelectedFragmentCallback;
    }

    public void setNoteBackupCallback(NoteBackupCallback noteBackupCallback) {
        this.noteBackupCallback = noteBackupCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        viewPager = findViewById(R.id.view_pager);
        tabs = findViewById(R.id.tabs);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // The adapter is set before setupWithViewPager, so the tabs are built from the adapter's
        // pages and titles.
        viewPager.setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager()));
        tabs.setupWithViewPager(viewPager);

        // The toggle listens to the drawer, and syncState then matches the home icon to the
        // drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open_drawer, R.string.close_drawer);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();

        // The account jobs are offered only to a logged-in user; log out is always there.
        boolean isLoggedIn = PreferenceManagerUtils.checkUserLoggedIn(this);
        // The menu is read from the view, so visibility changes here apply to the drawer as it is
        // shown.
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.nav_backup).setVisible(isLoggedIn);
        menu.findItem(R.id.nav_restore).setVisible(isLoggedIn);
        menu.findItem(R.id.nav_change_password).setVisible(isLoggedIn);
        menu.findItem(R.id.nav_feedback).setVisible(isLoggedIn);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle is asked first, so the home button opens or closes the drawer before any
        // other handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes before any action, including before log out finishes this screen.
        drawer.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_backup:
                // Calls the registered callback, which does the backup.
                noteBackupCallback.callback(true);
                break;
            case R.id.nav_restore:
                // Calls the same callback with false, which does the restore.
                noteBackupCallback.callback(false);
                break;
            case R.id.nav_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.nav_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.nav_logout:
                // The user is cleared before the login screen starts, because that screen sends a
                // stored user straight back here.
                PreferenceManagerUtils.clearUser(this);
                startActivity(new Intent(this, EmailLoginActivity.class));
                finish();
                break;
        }
        // Returns true for every id, even one no case matches, so the tapped item is always shown
        // as selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first. Next comes the locked state set by hideDrawer, and only
        // then does the screen close.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            // The drawer is locked while notes are selected: Back cancels the selection.
            noteSelectedFragmentCallback.callBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Locking the drawer closed is also the signal onBackPressed checks, so after this call Back
     * goes to the selection callback.
     */
    public void hideDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Unlocking returns Back to its normal behavior.
     */
    public void showDrawer() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Turns off both swipes and tab taps, so the page cannot change while the drawer is hidden.
     */
    public void disablePagerSliding() {
        setPagerSliding(false);
    }

    public void enablePagerSliding() {
        setPagerSliding(true);
    }

    // Swipes are ignored by the pager and taps by the tabs.
    private void setPagerSliding(boolean isEnabled) {
        viewPager.isPagingEnabled = isEnabled;
        // The tab layout's first child is the strip with one view per tab; disabling each view
        // stops a tap from switching pages.
        ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setEnabled(isEnabled);
        }
    }
}
