/*
 * Checks the system apps tab of a started MainActivity against four extra sample apps and the
 * default Settings Provider. Rows are letter sections followed by their apps, and the # section
 * for digit-led names comes last. Tapping an app row opens its detail screen, tapping its icon
 * opens the icon screen, and tapping a section header opens nothing. The search helper runs the
 * same keyword through both tabs and waits until each adapter has reported a change before reading
 * rows. Each test installs its apps afresh in setUp and stops the activity in tearDown.
 */
package com.syveren.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.SectionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The system apps tab inside MainActivity: letter sections, search and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SysAppsTabTest {

    MainActivity main;
    ListView list;

    @Before
    public void setUp() throws Exception {
        SampleApps.installDefaults(); // Settings Provider
        // The flag passed last puts these apps in the system tab, as the expected rows show. The
        // digit-led names test the # section, and the Chinese name tests placement under a Latin
        // letter.
        SampleApps.install("com.example.weather.cn", "天气", "1.0", 1, true);
        SampleApps.install("com.example.tools", "3D Tools", "1.0", 1, true);
        SampleApps.install("com.example.clock", "1 Clock", "1.0", 1, true);
        SampleApps.install("com.example.browser", "Browser", "1.0", 1, true);
        main = SampleApps.startMain();
        // All row and click checks go through this ListView of the system fragment; the user tab's
        // list is fetched where it is needed.
        list = main.systemAppsFragment.getListView();
    }

    @After
    public void tearDown() {
        SampleApps.stop(main);
    }

    /**
     * Section headers are SectionItems without an appInfo, so they are written as "[title]" to
     * tell them from app names in one flat list.
     */
    List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            SectionItem row = (SectionItem) list.getItemAtPosition(i);
            rows.add(row.appInfo == null ? "[" + row.sectionTitle + "]" : row.appInfo.appName);
        }
        return rows;
    }

    /** Filters the user and the system tab as the search box does; gives the system tab's rows. */
    List<String> search(String keyword) throws Exception {
        // A one-element array lets the anonymous observer count changes, since a captured local
        // must be effectively final.
        final int[] changes = {0};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        list.getAdapter().registerDataSetObserver(observer);
        main.userAppsFragment.getListView().getAdapter().registerDataSetObserver(observer);
        main.userAppsFragment.filterList(keyword);
        main.systemAppsFragment.filterList(keyword);
        // Filtering reports back through the adapters, so the wait expects one change from each of
        // the two lists before rows are read.
        SampleApps.waitFor(() -> changes[0] == 2);
        // Dropping the observer from both adapters keeps it from counting changes caused by later
        // searches.
        list.getAdapter().unregisterDataSetObserver(observer);
        main.userAppsFragment.getListView().getAdapter().unregisterDataSetObserver(observer);
        return rows();
    }

    void assertOpened(Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The package check fits only the Browser row, which is the row both callers tap.
        assertEquals("com.example.browser", ((AppInfo) intent.getParcelableExtra("APP_INFO")).packageName);
    }

    @Test
    public void sectionsEndWithHashAndRowsOpenDetailAndIconScreens() throws Exception {
        assertEquals(Arrays.asList("[B]", "Browser", "[S]", "Settings Provider", "[T]", "天气",
                "[#]", "1 Clock", "3D Tools"), rows());
        // Running the looper's pending tasks lays the list out, so getChildAt returns real row
        // views.
        shadowOf(main.getMainLooper()).idle();
        // Position 0 is the [B] header, so the click must start no activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        View browser = list.getChildAt(1);
        list.performItemClick(browser, 1, 1);
        assertOpened(AppDetailActivity.class);
        browser.findViewById(R.id.app_icon).performClick();
        assertOpened(IconDisplayActivity.class);
    }

    @Test
    public void searchMatchesNameOrPinyinAndDropsEmptySections() throws Exception {
        ListView user = main.userAppsFragment.getListView();
        // Only the Chinese-named app matches "tian", its [T] header stays, and every section left
        // empty disappears.
        assertEquals(Arrays.asList("[T]", "天气"), search("tian"));
        assertEquals(0, user.getCount());
        // The [T] section goes because its app has no match. In the user tab, Notes is the only
        // name among App Manager, Notes and Weather that contains "o".
        assertEquals(Arrays.asList("[B]", "Browser", "[S]", "Settings Provider", "[#]", "1 Clock",
                "3D Tools"), search("o"));
        assertEquals(1, user.getCount());
        assertEquals("Notes", ((AppInfo) user.getItemAtPosition(0)).appName);
        assertEquals(Arrays.asList(), search("zzz"));
        // An empty keyword restores all 9 rows: 4 headers and 5 apps.
        assertEquals(9, search("").size());
        main.systemAppItems.clear(); // as a reload does first
        // Filtering runs over systemAppItems, so with that list emptied no keyword finds anything.
        assertEquals(Arrays.asList(), search("o"));
    }
}
