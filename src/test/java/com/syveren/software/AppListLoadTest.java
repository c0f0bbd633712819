/*
 * Starts MainActivity under Robolectric after installing sample packages through SampleApps, then
 * checks the user list, the system list's section items and the stored rows. Stored rows outlive a
 * stop of the activity, so one test can change them between two starts and check what the second
 * start shows. The field main holds the activity the test last started, and tearDown stops it.
 */
package com.syveren.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syveren.software.dao.AppDbHelper;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.dao.AppInfoDao;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.SectionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** AppLoadTask at start: the first load, later loads from the stored rows, sections, errors. */
@RunWith(RobolectricTestRunner.class)
public class AppListLoadTest {

    /**
     * Supplies the package manager, settings and database that both the tests and the activity
     * use.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @After
    public void tearDown() {
        SampleApps.stop(main);
    }

    @Test
    public void firstStartStoresPackagesAndFillsLists() throws Exception {
        SampleApps.installDefaults();
        AppUtils.setSortOrder(context, 1);
        main = SampleApps.startMain();
        assertEquals("[Weather, Notes, App Manager]", names(main.userAppsFragment.getDisplayList()));
        // The system list begins with the section header "S", printed by items() as its title,
        // followed by its one app.
        assertEquals("[S, Settings Provider]", items(main.systemAppItems));
        // User and system packages are both stored, four rows in all.
        assertEquals(4, dao().count());
        assertTrue(dao().queryBuilder().where(AppInfoDao.Properties.PackageName.eq("com.example.settings"))
                .unique().sysApp);
        assertTrue(AppUtils.isDbInitialized(context));
    }

    @Test
    public void laterStartTakesStoredRowsStoresNewAndDropsGone() throws Exception {
        SampleApps.installDefaults();
        main = SampleApps.startMain();
        // These renames touch only the stored rows, so the second start shows which names it takes
        // from the database and which from the package manager.
        rename("com.example.notes", "Notes (stored)");
        // The app's own row is renamed too, yet the next start expects "App Manager", so for its
        // own package the stored name is not the one shown.
        rename(context.getPackageName(), "Stale self");
        rename("com.example.settings", "Zettings (stored)");
        // Maps is installed only after the first start, so it must be added as a new row; Weather
        // is removed and its row must go.
        SampleApps.install("com.example.maps", "Maps", "1.0", 10, false);
        shadowOf(context.getPackageManager()).removePackage("com.example.weather");
        SampleApps.stop(main);

        main = SampleApps.startMain();
        assertEquals("[App Manager, Maps, Notes (stored)]", names(main.userApps));
        assertEquals("1.2", main.userApps.get(2).versionName);
        assertEquals("[Z, Zettings (stored)]", items(main.systemAppItems));
        assertNotNull(AppDbHelper.findByPackageName(context, "com.example.maps"));
        assertNull(AppDbHelper.findByPackageName(context, "com.example.weather"));
        // Four rows again: Maps was added and Weather dropped.
        assertEquals(4, dao().count());
    }

    @Test
    public void systemSectionsAreSortedWithHashLast() throws Exception {
        // Sound goes in before the defaults and the other two after them, so the expected order
        // cannot come from install order.
        SampleApps.install("com.example.asound", "Sound", "1.0", 1, true);
        SampleApps.installDefaults();
        SampleApps.install("com.example.viewer", "3D Viewer", "1.0", 1, true);
        SampleApps.install("com.example.system", "android System", "1.0", 1, true);
        main = SampleApps.startMain();
        // "android System" falls under "A" despite its lower-case letter, and "3D Viewer" starts
        // with a digit, so it goes under "#" after every letter section.
        assertEquals("[A, android System, S, Settings Provider, Sound, #, 3D Viewer]",
                items(main.systemAppItems));
        // Section positions are indexes into systemAppItems: "A" at 0, "S" at 2 after "A" and its
        // one app, "#" at 5 after "S" and its two apps.
        assertEquals("[0, 2, 5]", Arrays.asList(main.sectionPositions.get("A"),
                main.sectionPositions.get("S"), main.sectionPositions.get("#")).toString());
    }

    @Test
    public void closingBeforeTheListsLoadedEndsCleanly() throws Exception {
        SampleApps.installDefaults();
        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // the load is not run yet
        SampleApps.stop(main); // nor is the backup tab's
        // The activity must reach destroyed even though neither load had run.
        assertTrue(main.isDestroyed());
    }

    @Test
    public void databaseThatCannotOpenLeavesListsEmpty() throws Exception {
        SampleApps.installDefaults();
        // The open helper lives as long as the process: close its database and put a file where
        // its folder was, so that reopening it fails.
        SQLiteDatabase db = AppDbHelper.getSession(context, true).getDatabase();
        File dbDir = new File(db.getPath()).getParentFile();
        db.close();
        deleteTree(dbDir);
        // createNewFile returns true only when nothing is at that path, so this also checks that
        // deleteTree removed the folder.
        assertTrue(dbDir.createNewFile());
        try {
            main = SampleApps.startMain();
            assertTrue(main.userApps.isEmpty());
            assertTrue(main.systemAppItems.isEmpty());
            assertEquals(0, main.userAppsFragment.getDisplayList().size());
            // Besides leaving every list empty, the failed open shows a toast that names the
            // database and leaves the initialized flag false.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("app-info-db"));
            assertFalse(AppUtils.isDbInitialized(context));
        } finally {
            // Removing the blocking file lets later tests create the database folder again.
            dbDir.delete();
        }
    }

    private AppInfoDao dao() {
        return AppDbHelper.getSession(context, false).getAppInfoDao();
    }

    /**
     * Changes the name on the stored row only, leaving the installed package as it was.
     */
    private void rename(String packageName, String name) {
        AppInfo row = AppDbHelper.findByPackageName(context, packageName);
        row.appName = name;
        AppDbHelper.getSession(context, true).getAppInfoDao().update(row);
    }

    /**
     * Children are deleted before their folder, since File.delete removes a folder only once it is
     * empty.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * The names are joined by List.toString, e.g. "[Weather, Notes]", so one string comparison
     * checks both the names and their order.
     */
    static String names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.appName);
        }
        return names.toString();
    }

    /**
     * A header item has no appInfo and is printed as its section title.
     */
    static String items(List<SectionItem> items) {
        List<String> names = new ArrayList<>();
        for (SectionItem item : items) {
            names.add(item.appInfo == null ? item.sectionTitle : item.appInfo.appName);
        }
        return names.toString();
    }
}
