/*
 * Starts MainActivity as the launcher does and checks its tabs, drawer buttons, What's new dialog,
 * logo taps, search and sort dialog. setUp installs the default apps and empties the backup
 * folder, and tearDown stops the activity. The helpers open the sort dialog from the toolbar menu,
 * click views by id or text, find dialogs by their text and compare lists through their app names.
 * Most steps drain the main looper with idle so queued work has run before anything is asserted.
 * tap spaces clicks by advancing the looper's clock, which the logo counter reads.
 */
package com.syveren.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.software.dao.AppInfo;
import com.syveren.software.dialogs.WhatsNewDialog;
import com.syveren.software.utils.AppUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen as the launcher starts it: tabs, drawer, search, sort. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.syveren.software.utils.EasterEggHelper") // its clock: Robolectric's
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        SampleApps.installDefaults();
        // the backup folder is fixed when its class loads, so backups of earlier tests are there
        FileUtils.deleteQuietly(new File(AppUtils.getBackupDir(context)));
    }

    @After
    public void tearDown() {
        SampleApps.stop(main); // the tabs and the drawer are single instances until their activity ends
    }

    @Test
    public void startShowsTabsDrawerProgressAndWhatsNewOncePerVersion() throws Exception {
        main = SampleApps.startMain();
        assertTrue(main.getSupportActionBar().isShowing());
        // Three user apps and one system app are counted, and the backup tab has no count because
        // its folder is empty.
        assertEquals(Arrays.asList("User apps (3)", "System apps (1)", "Backups"), tabTitles(main));
        List<Dialog> loading = dialogs(context.getString(R.string.loading_apps));
        // A single loading dialog was shown during startup and has already closed.
        assertEquals(1, loading.size());
        assertFalse(loading.get(0).isShowing());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.ver)).getText().toString());
        String text = context.getString(R.string.whats_new_text);
        // A fresh start shows What's new.
        assertTrue(dialogs(text).get(0).isShowing());
        int[] dismissed = {0};
        WhatsNewDialog whatsNew = new WhatsNewDialog(main);
        whatsNew.dismissListener = dialog -> dismissed[0]++;
        whatsNew.showIfNewVersion(R.string.whats_new_text); // version 1 seen: only the listener runs
        assertEquals(1, dialogs(text).size());
        assertEquals(1, dismissed[0]);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("whats_new_last_shown", 2).commit(); // a later version was seen
        whatsNew.showIfNewVersion(R.string.whats_new_text);
        assertEquals(2, dialogs(text).size());
        // A stored 2 is above the current version 1, yet the dialog shows again and the stored
        // value goes back to 1. The dialog therefore shows whenever the stored version is not the
        // current one.
        assertEquals(1, prefs.getInt("whats_new_last_shown", 0));
        assertEquals(1, dismissed[0]); // the shown dialog tells when it closes
        dialogs(text).get(1).dismiss();
        idle();
        assertEquals(2, dismissed[0]);
    }

    @Test
    public void logoAnswersEightTapsWithinThreeSeconds() throws Exception {
        main = SampleApps.startMain();
        View logo = main.findViewById(R.id.logo_txt);
        // Seven taps 400 ms apart show nothing yet.
        tap(logo, 7, 400);
        assertEquals(0, ShadowToast.shownToastCount());
        tap(logo, 1, 0); // the eighth, 2.8 s after the first
        assertEquals("Thx to JOE's outstanding contribution !", ShadowToast.getTextOfLatestToast());
        // Eight taps 500 ms apart span 3500 ms, longer than the three-second window, so no second
        // toast appears.
        tap(logo, 8, 500); // 3.5 s
        assertEquals(1, ShadowToast.shownToastCount());
        // Eight taps 100 ms apart span 700 ms and give the second toast.
        tap(logo, 8, 100); // the slow batch left no count behind
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void searchFiltersByNameOrPinyinAndClearingRestores() throws Exception {
        SampleApps.install("com.example.map", "\u5730\u56fe", "1.0", 10, false); // pinyin "ditu"
        main = SampleApps.startMain();
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu(main).findItem(R.id.menu_search));
        // The upper-case "WEA" still finds Weather, so the match ignores case.
        search.setQuery("WEA", false);
        waitForUserTab("[Weather]");
        search.setQuery("ditu", false);
        waitForUserTab("[\u5730\u56fe]");
        search.setQuery("", false);
        // An empty query brings back every user app in name order.
        waitForUserTab("[App Manager, Notes, Weather, \u5730\u56fe]");
    }

    @Test
    public void searchStaysWhileRowsAreSelected() throws Exception {
        main = SampleApps.startMain();
        MenuItem item = menu(main).findItem(R.id.menu_search);
        MenuItemCompat.expandActionView(item);
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery("notes", false);
        waitForUserTab("[Notes]");
        ListView list = main.userAppsFragment.getListView();
        // Long-pressing position 0 of the filtered list selects the only row, Notes.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        assertEquals("1 / 1", MainActivity.actionMode.getTitle().toString());
        item = menu(main).findItem(R.id.menu_search); // as the menu holds it now
        // Selection mode keeps the search view expanded with its query, and the list stays
        // filtered.
        assertTrue(MenuItemCompat.isActionViewExpanded(item));
        assertEquals("notes", ((SearchView) MenuItemCompat.getActionView(item)).getQuery().toString());
        assertEquals("[Notes]", names(main.userAppsFragment.getDisplayList()));
    }

    @Test
    public void sortDialogSortsUserTabShowsKeyAndIsKeptForNextStart() throws Exception {
        main = SampleApps.startMain();
        Dialog dialog = openSortDialog(main);
        click(dialog, R.id.sort_by_size_linear);
        click(dialog, R.id.sort_by_size_linear); // the chosen key again: downwards
        click(dialog, context.getString(R.string.ok));
        // Code 3 is size descending.
        assertEquals(3, AppUtils.getSortOrder(context));
        List<AppInfo> shown = main.userAppsFragment.getDisplayList();
        assertEquals("[App Manager, Weather, Notes]", names(shown));
        View tab = main.userAppsFragment.getView();
        ListView list = (ListView) tab.findViewById(android.R.id.list);
        // A touch scroll followed by a scroll to first visible item 1 shows the pop-up key view.
        main.userAppsFragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        main.userAppsFragment.onScroll(list, 1, 2, 3);
        TextView key = (TextView) tab.findViewById(R.id.topPopTextView);
        // The key shown is the size string of the first visible item, index 1.
        assertEquals(shown.get(1).appSizeStr, key.getText().toString());
        assertEquals(View.VISIBLE, key.getVisibility());

        SampleApps.stop(main);
        main = SampleApps.startMain();
        // The sort mode comes back from storage after a restart and orders the list the same way.
        assertEquals(3, main.userAppsFragment.getSortMode());
        assertEquals("[App Manager, Weather, Notes]", names(main.userAppsFragment.getDisplayList()));
    }

    @Test
    public void backupTabSortGroupsSameVersionAboveOrBelow() throws Exception {
        File dir = new File(AppUtils.getBackupDir(context));
        // Atlas has no installed app, Notes matches the installed 1.2 and Weather is older than
        // the installed version.
        SampleApps.buildApk(dir, "com.example.atlas", "Atlas", "1.0", 10); // not installed
        SampleApps.buildApk(dir, "com.example.notes", "Notes", "1.2", 12); // the installed version
        SampleApps.buildApk(dir, "com.example.weather", "Weather", "1.0", 10);
        main = SampleApps.startMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        Dialog dialog = openSortDialog(main);
        click(dialog, R.id.group_chkbox_linear); // grouping on: same version below
        click(dialog, context.getString(R.string.ok));
        // The grouping checkbox saves group type 7, which puts the same-version Notes below the
        // others.
        assertEquals(7, AppUtils.getGroupSortType(context));
        waitForBackups("[Atlas, Weather, Notes]");
        // Indexed by group type minus 6: type 6 puts Notes first, type 7 puts it last, and type 8
        // keeps plain name order.
        String[] orders = {"[Notes, Atlas, Weather]", "[Atlas, Weather, Notes]", "[Atlas, Notes, Weather]"};
        for (int group = 6; group <= 8; group++) {
            AppUtils.saveSortType(context, 0, group);
            // The dialog opens on the saved group, so OK alone keeps it.
            click(openSortDialog(main), context.getString(R.string.ok)); // opens on the saved group
            assertEquals(group, AppUtils.getGroupSortType(context));
            waitForBackups(orders[group - 6]);
        }
    }

    @Test
    public void drawerRefreshReloadsAllTabsAndSettingsOpensSettings() throws Exception {
        main = SampleApps.startMain();
        SampleApps.install("com.example.maps", "Maps", "1.0", 10, false);
        SampleApps.install("com.example.phone", "Phone Services", "1.0", 10, true);
        SampleApps.buildApk(new File(AppUtils.getBackupDir(context)), "com.example.maps", "Maps", "1.0", 10);
        // The apps were added after start, so only the refresh makes the new counts appear in all
        // three tab titles.
        main.findViewById(R.id.drawerRefresh).performClick();
        SampleApps.waitFor(() -> tabTitles(main).equals(
                Arrays.asList("User apps (4)", "System apps (2)", "Backups (1)")));
        main.findViewById(R.id.drawerSettings).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortCodesPickKeyAndDirection() throws Exception {
        main = SampleApps.startMain();
        // Indexed by sort code. Codes 0 and 1 sort by name ignoring case, 2 and 3 by size (100,
        // 2000, 3000000000) and 4 and 5 by time (Beta 300, gamma 100, alpha 200), each first
        // ascending and then descending.
        String[] orders = {"[alpha, Beta, gamma]", "[gamma, Beta, alpha]", "[Beta, gamma, alpha]",
                "[alpha, gamma, Beta]", "[gamma, alpha, Beta]", "[Beta, alpha, gamma]"};
        List<AppInfo> apps = Arrays.asList(app("Beta", 100, 300), app("gamma", 2000, 100),
                app("alpha", 3000000000L, 200));
        for (int code = 0; code < 6; code++) {
            AppUtils.setSortOrder(context, code);
            click(openSortDialog(main), context.getString(R.string.ok)); // opens on the saved code
            assertEquals(code, AppUtils.getSortOrder(context));
            AppUtils.sortApps(context, apps);
            assertEquals("code " + code, orders[code], names(apps));
        }
    }

    static AppInfo app(String name, long size, long time) {
        // Sets only the fields the sort codes read.
        AppInfo app = new AppInfo();
        app.appName = name;
        app.appRawSize = size;
        app.lastModifiedRawTime = time;
        return app;
    }

    static void tap(View view, int times, long apartMillis) {
        for (int i = 0; i < times; i++) {
            // No wait comes before the first click, so n taps span (n - 1) × apartMillis; 8 taps
            // at 500 ms span 3500 ms.
            if (i > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(apartMillis));
            }
            view.performClick();
        }
    }

    void waitForUserTab(String names) throws Exception {
        SampleApps.waitFor(() -> names.equals(names(main.userAppsFragment.getDisplayList())));
    }

    void waitForBackups(String names) throws Exception {
        SampleApps.waitFor(() -> {
            List<AppInfo> apps = new ArrayList<AppInfo>();
            for (AppInfo app : main.backupFragment.getDisplayList()) {
                if (AppUtils.isAppItem(app)) {
                    apps.add(app);
                }
            }
            // The tab must have finished loading, so a partly loaded list cannot match by chance.
            return !main.backupFragment.isLoading() && names.equals(names(apps));
        });
    }

    static String names(List<AppInfo> apps) {
        List<String> names = new ArrayList<String>();
        for (AppInfo app : apps) {
            names.add(app.appName);
        }
        // List.toString gives the "[a, b]" form the tests compare with.
        return names.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog openSortDialog(MainActivity main) {
        // The dialog comes from the toolbar's sort item and is read back as the latest dialog
        // shown.
        menu(main).performIdentifierAction(R.id.menu_sort, 0);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static Menu menu(MainActivity main) {
        // The toolbar that carries the options menu has AppCompat's action_bar id.
        return ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static void click(Dialog dialog, String text) {
        // Clicks the first view that findViewsWithText matches, which finds text that contains the
        // given string regardless of case. It throws when nothing matches.
        find(dialog.getWindow().getDecorView(), text).get(0).performClick();
        idle();
    }

    static List<View> find(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    static List<String> tabTitles(MainActivity main) {
        // The first child of the tabs view holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** The dialogs shown so far that hold the text. */
    static List<Dialog> dialogs(String text) {
        List<Dialog> dialogs = new ArrayList<Dialog>();
        // getShownDialogs keeps dialogs after they close, so the count only grows as more dialogs
        // are shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!find(dialog.getWindow().getDecorView(), text).isEmpty()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }
}
