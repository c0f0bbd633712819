/*
 * Drives the backup tab through the BackupTabTest fixture, which puts the backup files in place,
 * starts the activity and reads the tab's rows. Changes reach the tab from the user list's backup
 * button, from package broadcasts and from events posted straight onto the EventBus. Each test
 * waits with SampleApps.waitFor until the asynchronous updates show in the rows before it asserts.
 * The tall screen qualifier gives the lists room to lay out more rows as child views.
 */
package com.syveren.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.syveren.software.dao.AppInfo;
import com.syveren.software.events.AppListEvent;
import com.syveren.software.events.SingleAppEvent;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.InstallStatus;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The backup tab following the other screens through the event bus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class BackupEventsTest {

    /**
     * An instance of another test class serves only as a fixture here and is torn down after each
     * test.
     */
    final BackupTabTest ui = new BackupTabTest();

    @After
    public void tearDown() {
        ui.tearDown();
    }

    @Test
    public void backupOnUserTabAppearsAndViewShakesIt() throws Exception {
        BackupTabTest.putBackups();
        ui.start();
        ViewPager pager = (ViewPager) ui.main.findViewById(R.id.pager);
        pager.setCurrentItem(0);
        ListView users = ui.main.userAppsFragment.getListView();
        // The rows must be laid out before one of their buttons can be clicked.
        SampleApps.waitFor(() -> users.getChildCount() > 0);
        AppInfo notes = null;
        for (int i = 0; i < users.getCount(); i++) {
            if (((AppInfo) users.getItemAtPosition(i)).appName.equals("Notes")) {
                notes = (AppInfo) users.getItemAtPosition(i);
                // ListView children cover only the visible rows, so the child index is the adapter
                // position minus the first visible position.
                users.getChildAt(i - users.getFirstVisiblePosition()).findViewById(R.id.backupActionLayout)
                        .performClick();
            }
        }
        // The fixture's four backups plus the new Notes backup make five rows.
        SampleApps.waitFor(() -> ui.rows(null).size() == 5);
        assertEquals("Notes INSTALLED_SAME_VER", ui.rows(null).get(2));

        // the snackbar's "View" button
        MainActivity.getSnackbar(false).getChildAt(1).performClick();
        // 600 ms lets the snackbar's action switch pages and start the row animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Page 2 is the backup tab.
        assertEquals(2, pager.getCurrentItem());
        // The row view is found from the display list index of the same Notes object that was
        // backed up.
        View added = ui.list.getChildAt(ui.tab.getDisplayList().indexOf(notes) - ui.list.getFirstVisiblePosition());
        assertTrue(shadowOf(added).getAnimations().get(0) instanceof TranslateAnimation); // the shake
    }

    @Test
    public void installRemovalAndDeletedBackupsUpdateTheList() throws Exception {
        BackupTabTest.putBackups();
        AppUtils.saveSortType(RuntimeEnvironment.getApplication(), 0, 6);
        ui.start();
        SampleApps.install("com.example.clock", "Clock", "1.0", 3, false);
        // Installing in the shadow package manager does not tell the app by itself; the broadcast
        // does.
        ui.main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.clock")));
        shadowOf(ui.main.getPackageManager()).removePackage("com.example.notes");
        ui.main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        // Clock's backup now matches the installed version, while Notes, just removed, shows as
        // not installed.
        SampleApps.waitFor(() -> ui.rows(null).equals(Arrays.asList("Clock INSTALLED_SAME_VER",
                "Weather INSTALLED_SAME_VER", "Notes NOT_INSTALLED", "Settings Provider LOWER_INSTALLED_VER")));

        // a deleted backup leaves the list unless it is locked
        AppInfo notes = (AppInfo) ui.list.getItemAtPosition(ui.pos("Notes"));
        AppInfo clock = (AppInfo) ui.list.getItemAtPosition(ui.pos("Clock"));
        // Clock is locked before both events are posted, so it stays while Notes leaves.
        ui.row("Clock").findViewById(R.id.lock).performClick();
        EventBus.getDefault().post(new SingleAppEvent(clock));
        EventBus.getDefault().post(new SingleAppEvent(notes));
        assertEquals(Arrays.asList("Clock", "Weather", "Settings Provider"), ui.rows(i -> true));
    }

    /** A backup reported while the list loads is merged into the loaded list, once per file. */
    @Test
    public void eventsWhileLoadingAreMergedAfter() throws Exception {
        File dir = BackupTabTest.putBackups();
        ui.start();
        AppInfo radio = new AppInfo();
        radio.appName = "Radio";
        radio.appType = InstallStatus.NOT_INSTALLED;
        radio.backupFilePath = new File(dir, "radio.apk").getPath();
        AppInfo notes = (AppInfo) ui.list.getItemAtPosition(ui.pos("Notes"));
        notes.appType = InstallStatus.INSTALLED_SAME_VER;
        // A fresh load starts, and isLoading() stays true until its list is delivered, so the
        // events below arrive during the load.
        ui.tab.loadList();
        assertTrue(ui.tab.isLoading());
        EventBus.getDefault().post(new AppListEvent(radio));
        // Radio is posted twice to check that the merge adds only one row per backup file.
        EventBus.getDefault().post(new AppListEvent(radio));
        EventBus.getDefault().post(new AppListEvent(notes));
        SampleApps.waitFor(() -> !ui.tab.isLoading());
        // The merged list holds the four loaded backups plus one Radio row.
        assertEquals(Arrays.asList("Clock NOT_INSTALLED", "Notes INSTALLED_SAME_VER", "Radio NOT_INSTALLED",
                "Settings Provider LOWER_INSTALLED_VER", "Weather INSTALLED_SAME_VER"), ui.rows(null));
    }
}
