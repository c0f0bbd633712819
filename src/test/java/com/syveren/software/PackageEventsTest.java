/*
 * Checks how MainActivity reacts to package added, removed and changed broadcasts: its user and
 * system lists, the app database read through AppDbHelper, the toast, and the AppStatusEvent
 * posted on the default EventBus. Each test first changes Robolectric's package manager, through
 * SampleApps or removePackage, then calls send, which idles the main looper so the receiver's work
 * is done before the assertions run. The test instance registers on the bus after MainActivity
 * starts and records each AppStatusEvent in events. assertEvent checks the last of them, and the
 * instance unregisters before the activity stops.
 */
package com.syveren.software;

import static com.syveren.software.AppListLoadTest.items;
import static com.syveren.software.AppListLoadTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.syveren.software.dao.AppDbHelper;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.events.AppEventType;
import com.syveren.software.events.AppStatusEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** PackageEventReceiver, as MainActivity registers it, on package broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PackageEventsTest {

    private static final String NOTES = "com.example.notes";
    private static final String SETTINGS = "com.example.settings";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent in posting order. JUnit makes a new instance for each test, so the list
     * starts empty every time.
     */
    private final List<AppStatusEvent> events = new ArrayList<>();
    private MainActivity main;

    @Before
    public void start() throws Exception {
        SampleApps.installDefaults();
        main = SampleApps.startMain();
        // EventBus finds the public onEvent method by its name and delivers each AppStatusEvent to
        // it.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Unregistering first keeps this finished instance from receiving events posted in later
        // tests.
        EventBus.getDefault().unregister(this);
        SampleApps.stop(main);
    }

    public void onEvent(AppStatusEvent event) {
        events.add(event);
    }

    @Test
    public void newUserAppIsStoredListedAndAnnounced() throws Exception {
        // Maps is installed before the broadcast, as a real install comes before its broadcast.
        // The toast then shows its label and version name.
        SampleApps.install("com.example.maps", "Maps", "1.0", 10, false);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        // The new app is expected at its alphabetical place, between App Manager and Notes.
        assertEquals("[App Manager, Maps, Notes, Weather]", names(main.userAppsFragment.getDisplayList()));
        assertNotNull(AppDbHelper.findByPackageName(context, "com.example.maps"));
        assertEquals("New app installed: Maps (1.0)", ShadowToast.getTextOfLatestToast());
        assertEvent(AppEventType.APP_ADDED, "com.example.maps", "Maps");
    }

    @Test
    public void updateOfKnownUserAppReplacesItsEntry() throws Exception {
        // Reinstalling Notes as 1.3/13 over 1.2/12 counts as an update. The entry at index 1 is
        // replaced in place, the list keeps three names, and the database row gets code 13, yet
        // the toast still reads as a new install.
        SampleApps.install(NOTES, "Notes", "1.3", 13, false);
        send(Intent.ACTION_PACKAGE_ADDED, NOTES);
        assertEquals("[App Manager, Notes, Weather]", names(main.userApps));
        assertEquals("1.3", main.userApps.get(1).versionName);
        assertEquals(13, AppDbHelper.findByPackageName(context, NOTES).versionCode);
        assertEquals("New app installed: Notes (1.3)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removedUserAppLeavesListAndDatabase() throws Exception {
        // The package leaves the package manager first. The toast still shows 1.2, the version
        // known before removal.
        shadowOf(context.getPackageManager()).removePackage(NOTES);
        send(Intent.ACTION_PACKAGE_REMOVED, NOTES);
        assertEquals("[App Manager, Weather]", names(main.userAppsFragment.getDisplayList()));
        assertNull(AppDbHelper.findByPackageName(context, NOTES));
        assertEquals("Removed: Notes (1.2)", ShadowToast.getTextOfLatestToast());
        assertEvent(AppEventType.APP_REMOVED, NOTES, "Notes");
        // A package in neither list: the plain message and no app.
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.unknown");
        assertEquals("An app was removed", ShadowToast.getTextOfLatestToast());
        assertNull(events.get(events.size() - 1).appInfo);
    }

    @Test
    public void systemAppKeepsItsItemThroughUpdateRemovalAndReinstall() throws Exception {
        // Replaces the default 5.0 system app with 5.1. Index 1 of systemAppItems holds its item,
        // and index 0 is the entry that items() renders as S.
        SampleApps.install(SETTINGS, "Settings Provider", "5.1", 51, true);
        send(Intent.ACTION_PACKAGE_ADDED, SETTINGS);
        assertEquals("5.1", main.systemAppItems.get(1).appInfo.versionName);
        assertTrue(AppDbHelper.findByPackageName(context, SETTINGS).sysApp);

        shadowOf(context.getPackageManager()).removePackage(SETTINGS);
        send(Intent.ACTION_PACKAGE_REMOVED, SETTINGS);
        assertNull(AppDbHelper.findByPackageName(context, SETTINGS));
        assertEquals("Removed: Settings Provider (5.1)", ShadowToast.getTextOfLatestToast());
        assertEvent(AppEventType.APP_REMOVED, SETTINGS, "Settings Provider");
        // Unlike a removed user app, the system item stays listed after its package and database
        // row are gone.
        assertEquals("[S, Settings Provider]", items(main.systemAppItems));

        // Back without a row (its update removed): the kept item takes the new record.
        SampleApps.install(SETTINGS, "Settings Provider", "5.0", 50, true);
        send(Intent.ACTION_PACKAGE_ADDED, SETTINGS);
        // The kept item now reports 5.0, the version of the reinstalled package.
        assertEquals("5.0", main.systemAppItems.get(1).appInfo.versionName);
        assertTrue(AppDbHelper.findByPackageName(context, SETTINGS).sysApp);

        // A new system app is stored; it is listed from the next start on.
        SampleApps.install("com.example.radio", "Radio", "1.0", 1, true);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.radio");
        assertNotNull(AppDbHelper.findByPackageName(context, "com.example.radio"));
        // Radio is added neither to systemAppItems nor to userApps, which keeps its three entries.
        assertEquals("[S, Settings Provider]", items(main.systemAppItems));
        assertEquals(3, main.userApps.size());
    }

    @Test
    public void changedPackageOnlyNotifies() throws Exception {
        // A change toasts the action name with the label and posts APP_CHANGED with no AppInfo.
        // The user list is unchanged.
        send(Intent.ACTION_PACKAGE_CHANGED, NOTES);
        assertEquals("PACKAGE_CHANGED: Notes", ShadowToast.getTextOfLatestToast());
        assertEvent(AppEventType.APP_CHANGED, NOTES, null);
        assertEquals("[App Manager, Notes, Weather]", names(main.userApps));
    }

    /**
     * The data URI has the form package:<name>, as package broadcasts do. Idling the main looper
     * runs the registered receiver before send returns.
     */
    private void send(String action, String packageName) {
        context.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks only the most recent event. A null appName means the event must carry no AppInfo.
     */
    private void assertEvent(AppEventType type, String packageName, String appName) {
        AppStatusEvent event = events.get(events.size() - 1);
        assertEquals(type, event.type);
        assertEquals(packageName, event.packageName);
        AppInfo app = event.appInfo;
        assertEquals(appName, app == null ? null : app.appName);
    }
}
