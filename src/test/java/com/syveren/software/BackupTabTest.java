/*
 * Drives the backup tab of MainActivity under Robolectric against a folder of generated APK files
 * whose installed counterparts are newer, equal, older or absent. putBackups fills the folder
 * before start opens the activity and moves the pager to the backup page, and tearDown stops the
 * activity and deletes the folder again. The helpers rows, pos, row and text read the tab's
 * display list and its visible row views. longPress, tapHeader, range and menu drive selection
 * mode through the static MainActivity.actionMode. Each test then checks rows, titles, started
 * intents, toasts and the files left on disk.
 */
package com.syveren.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syveren.software.dao.AppDbHelper;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.fragments.BackupAppTabFragmentV2;
import com.syveren.software.utils.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The backup tab inside MainActivity, with real APK files in the backup folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class BackupTabTest {

    /**
     * Set by start and read by every helper; main stays null until start runs, which tearDown
     * relies on.
     */
    MainActivity main;
    BackupAppTabFragmentV2 tab;
    ListView list;

    /** One backup per install state: Notes 1.2, Weather 2.0 and Settings 5.0 are installed. */
    static File putBackups() throws Exception {
        // The folder is emptied first so backups left by an earlier test do not add rows.
        File dir = new File(AppUtils.getBackupDir(RuntimeEnvironment.getApplication()));
        FileUtils.deleteQuietly(dir);
        // The installed apps are what each backup's install state is compared against, so they
        // must exist before the tab loads.
        SampleApps.installDefaults();
        SampleApps.buildApk(dir, "com.example.notes", "Notes", "1.1", 11);
        SampleApps.buildApk(dir, "com.example.weather", "Weather", "2.0", 20);
        SampleApps.buildApk(dir, "com.example.settings", "Settings Provider", "6.0", 60);
        // The file is renamed with an upper-case extension, yet the tests expect Clock to be
        // listed, so the ".APK" suffix must still count as a backup.
        SampleApps.buildApk(dir, "com.example.clock", "Clock", "1.0", 3)
                .renameTo(new File(dir, "com.example.clock-3.APK"));
        // left out: a file that is not a readable APK
        Files.write(new File(dir, "broken.apk").toPath(), new byte[]{1});
        // Returned so tests can build expected file paths and clear the folder later.
        return dir;
    }

    void start() throws Exception {
        // Pager page 2 is the backup tab, the third of the tabs.
        main = SampleApps.startMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        tab = main.backupFragment;
        list = tab.getListView();
        // Rows arrive after the tab's load finishes, so this blocks until the list has at least
        // one child view.
        SampleApps.waitFor(() -> list.getChildCount() > 0);
    }

    @After
    public void tearDown() {
        // When a test fails before start, main is null and there is neither an activity nor a
        // folder path to clean up.
        if (main != null) {
            SampleApps.stop(main);
            FileUtils.deleteQuietly(new File(AppUtils.getBackupDir(main)));
        }
    }

    /** The app rows as "name state", or the names of those that pass the filter. */
    List<String> rows(Predicate<AppInfo> filter) {
        // With a null filter each row reads "name state", for example "Clock NOT_INSTALLED". With
        // a filter only the names that pass are kept, and isAppItem drops section headers in both
        // cases.
        List<String> rows = new ArrayList<String>();
        for (AppInfo info : tab.getDisplayList()) {
            if (AppUtils.isAppItem(info) && (filter == null || filter.test(info))) {
                rows.add(filter == null ? info.appName + " " + info.appType : info.appName);
            }
        }
        return rows;
    }

    int pos(String name) {
        // Positions count header items as well as app rows, so the result matches the index the
        // ListView uses.
        for (int i = 0; i < list.getCount(); i++) {
            if (((AppInfo) list.getItemAtPosition(i)).appName.equals(name)) {
                return i;
            }
        }
        // -1 means no row has that name, which tests use to see that a row was removed.
        return -1;
    }

    View row(String name) throws Exception {
        // An always-true wait lets pending UI work run before the child views are read.
        SampleApps.waitFor(() -> true);
        // Turns the adapter position into a child index, so the row must be on screen; the tall
        // h900dp screen keeps all rows visible.
        return list.getChildAt(pos(name) - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden view reads as "", so one string comparison checks both visibility and text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void listsBackupsWithStateSearchAndEmptyView() throws Exception {
        File dir = putBackups();
        start();
        // The rows come in name order, one per install state, and broken.apk gives no row.
        assertEquals(Arrays.asList("Clock NOT_INSTALLED", "Notes HIGHER_INSTALLED_VER",
                "Settings Provider LOWER_INSTALLED_VER", "Weather INSTALLED_SAME_VER"), rows(null));
        // The count in the title covers app rows only, not the header or the unreadable file.
        assertEquals("Backups (4)", tab.getTitle());
        final View notes = row("Notes");
        assertEquals("Notes 1.1", text(notes, R.id.app_name) + " " + text(notes, R.id.app_version));
        File file = new File(dir, "com.example.notes-11.apk");
        assertEquals(file.getName(), text(notes, R.id.app_filename));
        assertTrue(text(notes, R.id.app_size).endsWith("KB"));
        assertEquals("Higher version installed", text(notes, R.id.uninstallTxt));
        assertEquals("", text(row("Weather"), R.id.uninstallTxt));
        assertEquals("Not installed", text(row("Clock"), R.id.uninstallTxt));
        final ImageView icon = (ImageView) notes.findViewById(R.id.app_icon);
        // Waits until the icon is no longer a drawable created from a resource id (Robolectric
        // reports -1), that is, until the icon read from the APK is shown.
        SampleApps.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == -1);

        // A row tap opens the detail screen and an icon tap opens the icon screen, and both carry
        // the backup's path.
        list.performItemClick(notes, pos("Notes"), pos("Notes"));
        assertStarted(AppDetailActivity.class, file);
        icon.performClick();
        assertStarted(IconDisplayActivity.class, file);

        View empty = tab.getView().findViewById(R.id.emptyView);
        // "ath" occurs only in "Weather", so a single row is left.
        tab.filterList("ath");
        SampleApps.waitFor(() -> rows(i -> true).equals(Arrays.asList("Weather")));
        tab.filterList("");
        SampleApps.waitFor(() -> rows(null).size() == 4);
        assertEquals(View.GONE, empty.getVisibility());
        // With the folder emptied, a reload shows the empty view and the title loses its count.
        FileUtils.cleanDirectory(dir);
        tab.loadList();
        SampleApps.waitFor(() -> !tab.isLoading());
        assertEquals(0, rows(null).size());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Backups", tab.getTitle());
    }

    void assertStarted(Class<?> screen, File backup) {
        // Takes the latest start recorded by the shadow activity, so each call must follow the
        // click it checks.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The default 0 makes a missing APP_TYPE extra fail, because backup rows send 2.
        assertEquals(2, intent.getIntExtra("APP_TYPE", 0));
        assertEquals(backup.getPath(), ((AppInfo) intent.getParcelableExtra("APP_INFO")).backupFilePath);
    }

    @Test
    public void longPressOpensRowActions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = putBackups();
        // A backup of this app's own package gives an "App Manager" row whose launch action meets
        // the already-running case.
        SampleApps.buildApk(dir, context.getPackageName(), "App Manager", "1.0", 1);
        start();
        View notes = row("Notes");
        AppInfo info = (AppInfo) list.getItemAtPosition(pos("Notes"));
        // A long press on the icon shows the row's hover layout, which holds the action buttons.
        notes.findViewById(R.id.app_icon).performLongClick();
        SampleApps.waitFor(() -> notes.findViewById(R.id.hoverLayout).getVisibility() == View.VISIBLE);

        row("App Manager").findViewById(R.id.launch).performClick();
        assertEquals("This app is already running", ShadowToast.getTextOfLatestToast());
        notes.findViewById(R.id.install).performClick();
        assertEquals("file://" + info.backupFilePath, shadowOf(main).getNextStartedActivity().getDataString());
        notes.findViewById(R.id.market).performClick();
        notes.findViewById(R.id.details).performClick();
        // The details intent is read before the market intent, which is the reverse of the click
        // order.
        assertEquals("package:com.example.notes", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("market://details?id=com.example.notes", shadowOf(main).getNextStartedActivity().getDataString());
        notes.findViewById(R.id.more).performClick();
        SampleApps.waitFor(() -> dialog("MoreActionDialogFragment") != null);

        // Locking stores the backup path in the database and hides the row's delete button.
        notes.findViewById(R.id.lock).performClick();
        assertTrue(AppDbHelper.getLockedPaths(context).contains(info.backupFilePath));
        assertEquals(View.GONE, notes.findViewById(R.id.delete).getVisibility());
        assertEquals("Locked", text(notes, R.id.uninstallTxt));
        // The hidden button is still clicked directly, and one second of looper time passes so any
        // delayed work would run; the locked file must survive this.
        notes.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(new File(info.backupFilePath).exists());
        notes.findViewById(R.id.lock).performClick();
        assertFalse(AppDbHelper.getLockedPaths(context).contains(info.backupFilePath));

        // Once unlocked, delete removes both the file and the row. Five backups with the App
        // Manager one leave four rows.
        notes.findViewById(R.id.delete).performClick();
        SampleApps.waitFor(() -> pos("Notes") == -1);
        assertFalse(new File(info.backupFilePath).exists());
        assertEquals(4, rows(null).size());
    }

    void longPress(String name) throws Exception {
        // Calls the long-click listener directly with id 0, which skips touch handling; the row
        // must be visible.
        list.getOnItemLongClickListener().onItemLongClick(list, row(name), pos(name), 0);
    }

    void tapHeader() throws Exception {
        // The section header's name is the backup folder path, so pos and row find it by that
        // string.
        String header = AppUtils.getBackupDir(main);
        list.performItemClick(row(header), pos(header), 0);
    }

    DialogFragment dialog(String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    String title() {
        // Only valid while an action mode exists. Emptying the selection by tapping leaves the
        // mode open with an empty title.
        return MainActivity.actionMode.getTitle().toString();
    }

    /**
     * Indexes of the entries in the overflow submenu under menu_more, in this order.
     */
    static final int SHARE = 0, DELETE = 1, LOCK = 2, UNLOCK = 3;

    /** Picks the action mode's item, or with an entry its overflow's entry (SHARE to UNLOCK). */
    void menu(int id, int entry) throws Exception {
        // Performing the item opens its submenu. A negative entry stops there, and otherwise the
        // submenu entry at that index is picked.
        MenuBuilder menu = (MenuBuilder) MainActivity.actionMode.getMenu();
        menu.performItemAction(menu.findItem(id), 0);
        if (entry >= 0) {
            MenuBuilder overflow = (MenuBuilder) menu.findItem(id).getSubMenu();
            overflow.performItemAction(overflow.getItem(entry), 0);
        }
        SampleApps.waitFor(() -> true);
    }

    /** Long-presses the row in selection mode and picks a choice of the range dialog. */
    int range(String name, int choice) throws Exception {
        // A long press while selecting opens the range dialog rather than toggling the row.
        longPress(name);
        SampleApps.waitFor(() -> dialog("SelectiongDialogFragment") != null);
        ListView choices = ((MaterialDialog) dialog("SelectiongDialogFragment").getDialog()).getListView();
        choices.performItemClick(null, choice, choice);
        // Waits for the dialog to close, so the selection has changed before the caller asserts.
        // The returned number of choices differs by row: 4 for Notes, 2 for Weather and Clock.
        SampleApps.waitFor(() -> dialog("SelectiongDialogFragment") == null);
        return choices.getCount();
    }

    @Test
    public void selectionModeSelectsRowsSectionsRangesAndAll() throws Exception {
        putBackups();
        start();
        longPress("Notes");
        // The first long press starts selection mode with one of the four rows chosen.
        assertEquals("1 / 4", title());
        // In selection mode a header tap selects its whole section, and a second tap clears it.
        tapHeader();
        assertEquals("4 / 4", title());
        tapHeader();
        assertEquals("", title());

        // Choice 2 of Notes' four selects Notes and every row after it.
        assertEquals(4, range("Notes", 2));
        assertEquals(Arrays.asList("Notes", "Settings Provider", "Weather"), rows(i -> i.selected));
        assertEquals(2, range("Weather", 1));
        assertEquals("", title());
        assertEquals(2, range("Clock", 0));
        assertEquals("4 / 4", title());
        // The selection menu item switches between none and all selected.
        menu(R.id.menu_selection, -1);
        assertEquals("", title());
        menu(R.id.menu_selection, -1);
        assertEquals("4 / 4", title());
    }

    @Test
    public void lockedBackupsSurviveDeleteAndRestart() throws Exception {
        File dir = putBackups();
        start();
        longPress("Clock");
        list.performItemClick(row("Notes"), pos("Notes"), 0);
        // Locking Clock and Notes through the overflow also ends selection mode.
        menu(R.id.menu_more, LOCK);
        assertNull(MainActivity.actionMode);
        assertEquals(Arrays.asList("Clock", "Notes"), rows(i -> i.locked));

        SampleApps.stop(main);
        // The locks are still there after a restart, so they are read back from storage.
        start();
        assertEquals(Arrays.asList("Clock", "Notes"), rows(i -> i.locked));
        // A long press on the header selects all four rows at once.
        longPress(AppUtils.getBackupDir(main));
        assertEquals("4 / 4", title());
        // Delete removes only the unlocked backups. The unreadable file has no row and stays as
        // well.
        menu(R.id.menu_more, DELETE);
        assertEquals(Arrays.asList("Clock NOT_INSTALLED", "Notes HIGHER_INSTALLED_VER"), rows(null));
        assertEquals("[broken.apk, com.example.clock-3.APK, com.example.notes-11.apk]",
                new TreeSet<String>(Arrays.asList(dir.list())).toString());

        longPress("Notes");
        menu(R.id.menu_more, UNLOCK);
        assertEquals(Arrays.asList("Clock"), rows(i -> i.locked));
        longPress("Notes");
        menu(R.id.menu_more, SHARE);
        // With no app able to take the share intent, a toast is shown instead.
        assertEquals("No app can share this", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSortGroupsSameVersionAboveOrBelow() throws Exception {
        putBackups();
        start();
        // Sort code 1 is name descending and group type 6 puts the same-version backup, Weather,
        // first, with the rest following as Settings Provider, Notes, Clock.
        main.onSortTypeItemClick(null, 1, 6);
        SampleApps.waitFor(() -> !tab.isLoading());
        assertEquals(Arrays.asList("Weather", "Settings Provider", "Notes", "Clock"), rows(i -> true));
        // The item just before Weather is a section header, so the grouped row has its own
        // section.
        assertTrue(AppUtils.isSectionHeader(tab.getDisplayList().get(pos("Weather") - 1)));
        // Group type 7 moves Weather below the other rows, which keep name-descending order.
        main.onSortTypeItemClick(null, 1, 7);
        SampleApps.waitFor(() -> !tab.isLoading());
        assertEquals(Arrays.asList("Settings Provider", "Notes", "Clock", "Weather"), rows(i -> true));
    }
}
