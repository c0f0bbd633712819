/*
 * Drives MainActivity's background tasks through the default EventBus and checks what they leave
 * behind: toasts, the title of the tab at index 2, files in the backup folder, a share intent and
 * the snackbar. Each test starts from the sample apps SampleApps installs and an emptied backup
 * folder, then starts MainActivity, and stops it afterwards. Posted events are handled
 * asynchronously, so every check after a post goes through SampleApps.waitFor instead of asserting
 * at once.
 */
package com.syveren.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.nispok.snackbar.Snackbar;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.events.AppListUpdateEvent;
import com.syveren.software.events.DrawerAction;
import com.syveren.software.events.TaskEvent;
import com.syveren.software.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tasks MainActivity runs for events: backups and the backup folder's move. */
@RunWith(RobolectricTestRunner.class)
public class MainTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * The backup folder as AppUtils resolves it. Backups made by the app are named
     * label_vName(code).apk, while buildApk writes package-code.apk.
     */
    private File backupDir;

    @Before
    public void setUp() throws Exception {
        // The samples must be installed before startMain, so that the first app list load sees
        // Notes, Weather and Settings Provider.
        SampleApps.installDefaults();
        backupDir = new File(AppUtils.getBackupDir(context));
        FileUtils.deleteQuietly(backupDir); // fixed when its class loads: earlier tests' backups
        main = SampleApps.startMain();
    }

    @After
    public void tearDown() {
        // Ending the activity also ends its single-instance tabs, so the next test's startMain
        // gets fresh ones.
        SampleApps.stop(main);
    }

    @Test
    public void backupEventBacksUpTheNamedAppsAndSnackbarViewShowsBackups() throws Exception {
        // The event carries the Notes and Weather entries from main.userApps. The tab at index 2
        // is titled with the backup count, so two new files give "Backups (2)".
        EventBus.getDefault().post(new AppListUpdateEvent(userApps("Notes", "Weather"), false));
        SampleApps.waitFor(() -> "Backups (2)".equals(MainScreenTest.tabTitles(main).get(2)));
        assertEquals(context.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
        // The saving dialog is found by its title and must be dismissed once the task is done.
        assertFalse(MainScreenTest.dialogs(context.getString(R.string.saving_apps)).get(0).isShowing());
        // Each name joins label, version name and code: Notes 1.2 with code 12 gives
        // Notes_v1.2(12).apk.
        assertTrue(new File(backupDir, "Notes_v1.2(12).apk").isFile());
        assertTrue(new File(backupDir, "Weather_v2.0(20).apk").isFile());
        new AppBackupTask(main, userApps("Notes", "Weather"), true).execute(); // backed up to be shared
        // The started activity is a chooser. peek only waits for it without taking it, then
        // getNextStartedActivity takes it and reads the send intent from EXTRA_INTENT.
        SampleApps.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        // The send intent has one stream per app, so two.
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // a row's own backup reports in the snackbar, whose View shows the backup tab
        ListView list = (ListView) main.userAppsFragment.getView().findViewById(android.R.id.list);
        // Builds the Notes row from the adapter at the index Notes has in the display list, then
        // clicks that row's backup action.
        int notes = main.userAppsFragment.getDisplayList().indexOf(userApps("Notes").get(0));
        list.getAdapter().getView(notes, null, list).findViewById(R.id.backupActionLayout).performClick();
        Snackbar bar = MainActivity.getSnackbar(false);
        // The snackbar text puts the app label in front of the success message.
        assertEquals("Notes " + context.getString(R.string.backup_success), bar.getText().toString());
        MainScreenTest.find(bar, context.getString(R.string.view)).get(0).performClick();
        MainScreenTest.idle();
        // The View action switches the pager to index 2, the same index whose tab title counts the
        // backups.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void failedBackupsAreListedByName() throws Exception {
        // Ghost and Phantom point at APK paths in a folder that doesn't exist, so only Notes can
        // be copied.
        ArrayList<AppInfo> apps = userApps("Notes");
        for (String name : new String[] {"Ghost", "Phantom"}) {
            AppInfo gone = new AppInfo();
            gone.appName = name;
            gone.packageName = "com.example." + name.toLowerCase();
            gone.apkFilePath = new File(backupDir, "missing/" + name).getPath();
            apps.add(gone);
        }
        EventBus.getDefault().post(new AppListUpdateEvent(apps, false));
        // The toast lists the failed labels one per line after "Error:", in the order given, and
        // Notes is still written.
        SampleApps.waitFor(() -> "Error:\nGhost\nPhantom".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(backupDir, "Notes_v1.2(12).apk").isFile());
    }

    @Test
    public void movedBackupFolderTakesTheBackupsAlong() throws Exception {
        // Seeds the old folder with one APK. buildApk names it package-code.apk, so
        // com.example.notes-11.apk.
        SampleApps.buildApk(backupDir, "com.example.notes", "Notes", "1.1", 11);
        File newDir = new File(context.getFilesDir(), "backups");
        // as the settings screen does when a new backup folder is chosen
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(AppUtils.KEY_BACKUP_DIR, newDir.getPath()).commit();
        // message carries the old folder and detail the new one, and the files go from the first
        // to the second.
        TaskEvent event = new TaskEvent(DrawerAction.MOVE_BACKUP_DIR);
        event.message = backupDir.getPath();
        event.detail = newDir.getPath();
        EventBus.getDefault().post(event);
        SampleApps.waitFor(() -> context.getString(R.string.move_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(newDir, "com.example.notes-11.apk").isFile());
        assertFalse(new File(backupDir, "com.example.notes-11.apk").exists());
        // The backups tab reloads and counts the single moved file.
        SampleApps.waitFor(() -> "Backups (1)".equals(MainScreenTest.tabTitles(main).get(2)));
    }

    /**
     * Picks entries of main.userApps by label. The result keeps main.userApps' order, not the
     * order of the names. Names that match no label are skipped, so the result can be empty.
     */
    private ArrayList<AppInfo> userApps(String... names) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (AppInfo app : main.userApps) {
            if (Arrays.asList(names).contains(app.appName)) {
                apps.add(app);
            }
        }
        return apps;
    }
}
