/*
 * Sends locale-change and media-unmount broadcasts while MainActivity runs and checks which
 * screens close and what state is cleared. A locale change finishes MainActivity, empties the
 * stored app rows and clears the flag that marks the database as initialized. An unmount shows a
 * toast and finishes both MainActivity and an open icon screen, even while selection mode is on.
 * tearDown stops the icon screen and then MainActivity.
 */
package com.syveren.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.syveren.software.dao.AppDbHelper;
import com.syveren.software.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Locale and storage broadcasts while MainActivity runs. */
@RunWith(RobolectricTestRunner.class)
public class LocaleStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Set only by the storage test, so in the locale test it is still null at tearDown.
     */
    private IconDisplayActivity icon;

    @After
    public void tearDown() {
        SampleApps.stop(icon);
        SampleApps.stop(main);
    }

    @Test
    public void localeChangeClearsRowsAndClosesMain() throws Exception {
        SampleApps.installDefaults();
        main = SampleApps.startMain();
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The receiver runs on the main looper, so the queued work is drained before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // The rows stored in the database are gone after the locale change.
        assertEquals(0, AppDbHelper.getSession(context, false).getAppInfoDao().count());
        assertFalse(AppUtils.isDbInitialized(context));
    }

    @Test
    public void storageChangeClosesMainAndIconScreen() throws Exception {
        SampleApps.installDefaults();
        main = SampleApps.startMain();
        ListView list = main.userAppsFragment.getListView();
        // A long press on position 1 starts selection mode, so the unmount arrives while
        // actionMode is set.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertNotNull(MainActivity.actionMode);
        // A click on a system-app row starts the icon screen, which is then built from the
        // recorded intent.
        main.systemAppsFragment.onItemClick(main.findViewById(R.id.pager), 1);
        Intent sent = shadowOf(main).getNextStartedActivity();
        icon = Robolectric.buildActivity(IconDisplayActivity.class, sent).setup().get();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SD card changed", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertTrue(icon.isFinishing());
        // The screen closed in selection mode: the next start begins without it.
        SampleApps.stop(main);
        // actionMode is static and would outlive the activity, so a fresh start is checked to
        // begin with it cleared.
        main = SampleApps.startMain();
        assertNull(MainActivity.actionMode);
    }
}
