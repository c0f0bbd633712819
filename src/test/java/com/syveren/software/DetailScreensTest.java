/*
 * Opens AppDetailActivity and IconDisplayActivity from the intents that rows in the user-app and
 * backup tabs send, then checks the fields shown, the saved icon file and the ways the icon screen
 * closes. setUp installs the default apps, writes one Notes backup at version 1.1 and starts
 * MainActivity. open taps a row or its icon, takes the intent MainActivity started, builds that
 * screen with Robolectric and records its controller. tearDown hands those controllers to end,
 * which takes down the screens still alive before stopping MainActivity. Native graphics mode lets
 * the saved PNG be decoded and measured.
 */
package com.syveren.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.AppStoragePaths;
import com.syveren.software.utils.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The detail and icon screens, started with the intents that the tabs send. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreensTest {

    private MainActivity main;
    /**
     * Controllers of every screen opened by open, kept so tearDown can destroy them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // Storage is reported mounted before MainActivity starts, so the later unmount broadcast
        // is a change of state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SampleApps.installDefaults();
        SampleApps.buildApk(new File(AppUtils.getBackupDir(RuntimeEnvironment.getApplication())),
                "com.example.notes", "Notes", "1.1", 11);
        main = SampleApps.startMain();
    }

    @After
    public void tearDown() {
        end(main, screens);
    }

    /** The tabs are single instances and the screens stay on the event bus until they end. */
    static void end(MainActivity main, List<ActivityController<?>> screens) {
        for (ActivityController<?> screen : screens) {
            // A screen already destroyed is skipped, and the others go through pause, stop and
            // destroy in lifecycle order.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        SampleApps.stop(main);
    }

    /** The list position of the package's app row. */
    static int indexOf(ListView list, String packageName) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Headers and non-AppInfo items are skipped, so only app rows match.
            if (item instanceof AppInfo && AppUtils.isAppItem((AppInfo) item)
                    && ((AppInfo) item).packageName.equals(packageName)) {
                return i;
            }
        }
        // Throws instead of returning -1, so a missing row fails the test with the package name.
        throw new AssertionError(packageName + " not listed");
    }

    private static View row(ListView list, String packageName) {
        // Works only for rows on screen, because the adapter index is shifted by the first visible
        // position.
        return list.getChildAt(indexOf(list, packageName) - list.getFirstVisiblePosition());
    }

    private <T extends Activity> T open(Class<T> type, View tapped, boolean onIcon) {
        // The icon path opens the icon screen, and an item click on the row opens the detail
        // screen.
        if (onIcon) {
            tapped.findViewById(R.id.app_icon).performClick();
        } else {
            ListView list = (ListView) tapped.getParent();
            int position = list.getPositionForView(tapped);
            list.performItemClick(tapped, position, list.getItemIdAtPosition(position));
        }
        // The latest started intent is checked against the expected class before it is used to
        // build the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the returned activity has its views laid out.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // null marks a hidden field, so assertEquals(null, ...) checks that the field is not
        // shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void detailShowsTheRecordedFieldsOfAnAppAndOfABackup() {
        View notes = row(AppStart.list(main.userAppsFragment), "com.example.notes");
        AppDetailActivity detail = open(AppDetailActivity.class, notes, false);
        // A row click sends an int array under REVEAL_START_POSITION along with the app.
        assertNotNull(detail.getIntent().getIntArrayExtra("REVEAL_START_POSITION"));
        assertEquals("Notes", text(detail, R.id.detail_name));
        assertTrue(text(detail, R.id.detail_package).contains("com.example.notes"));
        assertTrue(text(detail, R.id.detail_version).contains("1.2"));
        assertTrue(text(detail, R.id.detail_size).contains(detail.appInfo.appSizeStr));
        assertTrue(text(detail, R.id.detail_install_date).contains(detail.appInfo.firstTimeInstallDate));
        // The installed Notes comes from its installed APK at version 1.2, unlike the 1.1 backup.
        assertTrue(text(detail, R.id.detail_path).contains("installed/com.example.notes-12.apk"));
        // An installed app shows no install state, while a backup shows its state and no install
        // date.
        assertEquals(null, text(detail, R.id.detail_install_state));

        View backup = row(AppStart.list(main.backupFragment), "com.example.notes");
        detail = open(AppDetailActivity.class, backup, false);
        assertTrue(text(detail, R.id.detail_version).contains("1.1"));
        assertTrue(text(detail, R.id.detail_path).contains(new File(AppUtils.getBackupDir(main),
                "com.example.notes-11.apk").getPath()));
        assertTrue(text(detail, R.id.detail_install_state).contains(
                main.getString(detail.appInfo.appType.labelResId)));
        assertEquals(null, text(detail, R.id.detail_install_date));
    }

    @Test
    public void iconScreenSavesTheIconAsPngInTheIconFolder() throws Exception {
        IconDisplayActivity icon = open(IconDisplayActivity.class,
                row(AppStart.list(main.userAppsFragment), "com.example.notes"), true);
        ImageView shown = (ImageView) icon.findViewById(R.id.app_icon);
        SampleApps.waitFor(() -> shown.getDrawable() != null);
        Rect tapped = icon.getIntent().getParcelableExtra("START_BOUND_RECT");
        // The pivot's Y matches the centre of the tapped bounds to within half a pixel.
        assertEquals(tapped.centerY(), shown.getPivotY(), 0.5f);
        icon.findViewById(R.id.btn_save).performClick();
        // The PNG is named package_vVersionName(versionCode).png, for example
        // com.example.notes_v1.2(12).png, and the decoded image is 48 pixels wide.
        File png = new File(AppStoragePaths.iconDirectory, "com.example.notes_v1.2(12).png");
        byte[] bytes = Files.readAllBytes(png.toPath());
        assertEquals(48, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        assertEquals(main.getString(R.string.save_succ), ShadowToast.getTextOfLatestToast());

        // a backup's icon is read from its file and named after the backup's version
        icon = open(IconDisplayActivity.class,
                row(AppStart.list(main.backupFragment), "com.example.notes"), true);
        icon.findViewById(R.id.btn_save).performClick();
        assertTrue(new File(AppStoragePaths.iconDirectory, "com.example.notes_v1.1(11).png").isFile());
    }

    @Test
    public void iconScreenClosesWhenItsOwnPackageGoesAndOnEventHelper() {
        ListView list = AppStart.list(main.userAppsFragment);
        IconDisplayActivity notes = open(IconDisplayActivity.class, row(list, "com.example.notes"), true);
        IconDisplayActivity weather = open(IconDisplayActivity.class, row(list, "com.example.weather"), true);
        // Removing the notes package finishes only the icon screen showing that package.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        shadowOf(main.getMainLooper()).idle();
        assertTrue(notes.isFinishing());
        assertFalse(weather.isFinishing());
        // A media unmount finishes the icon screen that is still open.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(main.getMainLooper()).idle();
        assertTrue(weather.isFinishing());
    }

    @Test
    public void iconScreenClosesOnASwipeFromTheLeftEdgeAndOnBack() {
        View row = row(AppStart.list(main.userAppsFragment), "com.example.weather");
        IconDisplayActivity icon = open(IconDisplayActivity.class, row, true);
        int width = icon.getWindow().getDecorView().getWidth();
        // A drag that starts mid-screen does not close the screen.
        drag(icon, width / 2, width - 1);
        assertFalse(icon.isFinishing());
        // A drag from x = 2 at the left edge to two thirds of the width closes it.
        drag(icon, 2, width * 2 / 3);
        assertTrue(icon.isFinishing());

        icon = open(IconDisplayActivity.class, row, true);
        icon.onBackPressed();
        assertTrue(icon.isFinishing());
    }

    private static void drag(Activity activity, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Down, one move straight to toX 50 ms later, and up at 60 ms, all at y = 200.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, 200, 0));
    }
}
