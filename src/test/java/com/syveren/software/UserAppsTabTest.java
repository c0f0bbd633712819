/*
 * Drives the user apps tab of MainActivity over three installed apps, listed here as App Manager,
 * Notes and Weather. Each test reaches the tab through helpers that run the main looper before
 * reading rows. Those helpers open a row's action area, tap list or menu items, and read or pick
 * rows of dialogs found by fragment tag. Started activities are read back from Robolectric's queue
 * of launched intents, in launch order. Extra activities registered under the Weather package act
 * as launcher, share and mail targets, so every target list shows "Weather". MainActivity's
 * actionMode is static and is read directly to check selection mode.
 */
package com.syveren.software;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.fragments.MoreActionDialogFragment;
import com.syveren.software.fragments.SelectionDialogFragment;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.ShareDialogHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The user apps tab inside MainActivity: rows, row actions, selection mode and sharing. */
@RunWith(RobolectricTestRunner.class)
public class UserAppsTabTest {

    /**
     * APK is the MIME type share targets must accept for an APK file; SHARE is the fragment tag
     * that the share dialog is looked up by.
     */
    static final String APK = "application/vnd.android.package-archive", SHARE = "ShareDialogFragment";
    MainActivity main;
    ListView list; // rows: App Manager (this app), Notes, Weather

    @Before
    public void setUp() throws Exception {
        SampleApps.installDefaults();
        main = SampleApps.startMain();
        list = main.userAppsFragment.getListView();
    }

    @After
    public void tearDown() { // the tabs are single instances until their activity ends
        SampleApps.stop(main);
    }

    /**
     * Runs the posted main-thread work (layout, dialog showing, list updates) so the following
     * checks see its result.
     */
    void idle() {
        shadowOf(main.getMainLooper()).idle();
    }

    Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent last started, checked to name the activity. */
    Intent started(String activity) {
        Intent intent = started();
        // The short class name leaves a leading dot when the class lies inside the component's
        // package; stripping dots lets "AppDetailActivity" and bare registered names like "Start"
        // both compare.
        assertEquals(activity, intent.getComponent().getShortClassName().replace(".", ""));
        return intent;
    }

    AppInfo app(int position) {
        return (AppInfo) list.getItemAtPosition(position);
    }

    View row(int position) {
        // The looper runs first so getChildAt gives laid-out rows rather than null.
        idle();
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's action area with its toggle and taps the action. */
    void action(int position, int id) throws Exception {
        if (id == R.id.uninstallActionLayout || id == R.id.moreActionLayout) {
            Thread.sleep(800); // ClickThrottle lets one such tap through in 750 ms
        }
        View row = row(position);
        // The toggle is pressed only while the area is hidden, because the list closes an open row
        // when its toggle is tapped again.
        if (row.findViewById(R.id.expandable).getVisibility() != View.VISIBLE) {
            row.findViewById(R.id.expandable_toggle_button).performClick();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
        row.findViewById(id).performClick();
        idle();
    }

    void longPress(int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
        idle();
    }

    void tap(int position) {
        list.performItemClick(row(position), position, position);
    }

    /** Taps the selection mode's menu item; on more, then its entry (0 back up, 1 share, 2 uninstall). */
    void menu(int id, int entry) {
        // The first tap opens the menu item; for the overflow, the submenu entries are found by
        // ids equal to the entry numbers 0 to 2.
        MainActivity.actionMode.getMenu().performIdentifierAction(id, 0);
        if (id == R.id.menu_more) {
            MainActivity.actionMode.getMenu().findItem(id).getSubMenu().performIdentifierAction(entry, 0);
        }
        idle();
    }

    String selected() {
        // One character per row in list order: "--x" means only the third row (Weather) is
        // selected.
        String flags = "";
        for (int i = 0; i < list.getCount(); i++) {
            flags += app(i).selected ? "x" : "-";
        }
        return flags;
    }

    /** The list of the dialog shown under the tag, or null. */
    AbsListView dialogList(String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment or a dismissed dialog both count as "not shown", which pick relies on
        // to check the dialog closed.
        if (fragment == null || !fragment.getDialog().isShowing()) {
            return null;
        }
        MaterialDialog dialog = (MaterialDialog) fragment.getDialog();
        // List dialogs expose their ListView; the share dialog lays its targets out in a grid
        // found by the gridview id.
        return dialog.getListView() != null ? dialog.getListView() : (AbsListView) dialog.findViewById(R.id.gridview);
    }

    /** The rows of the dialog shown under the tag; each row's icon must be set. */
    List<String> dialogRows(String tag) {
        AbsListView rows = dialogList(tag);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are built straight from the adapter, so the check does not depend on the dialog
            // having laid them out.
            View entry = rows.getAdapter().getView(i, null, rows);
            assertNotNull(((ImageView) entry.findViewById(R.id.itemImage)).getDrawable());
            labels.add(text(entry, R.id.itemText));
        }
        return labels;
    }

    /** Taps (or long-presses) a row of the dialog shown under the tag; it closes. */
    void pick(String tag, int position, boolean longPress) {
        AbsListView rows = dialogList(tag);
        View entry = rows.getAdapter().getView(position, null, rows);
        if (longPress) {
            rows.getOnItemLongClickListener().onItemLongClick(rows, entry, position, position);
        } else {
            rows.performItemClick(entry, position, position);
        }
        // Every pick must close its dialog; a dialog still showing fails here.
        assertNull(dialogList(tag));
    }

    void register(String className, IntentFilter filter) {
        // Registering the activities under com.example.weather makes the resolved targets carry
        // the Weather app's label and package.
        ComponentName activity = new ComponentName("com.example.weather", className);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void rowsShowIconNameVersionSizeAndOpenDetailAndIconScreens() throws Exception {
        final View row = row(1);
        assertEquals("Notes", text(row, R.id.app_name));
        assertEquals("1.2", text(row, R.id.app_version));
        // The size is the APK length in KiB with one decimal: a 2048-byte file shows "2.0 KB".
        assertEquals(String.format("%.1f KB", new File(app(1).apkFilePath).length() / 1024f),
                text(row, R.id.app_size));
        // The icon is set after the row is bound, so the test polls until a drawable appears.
        SampleApps.waitFor(() -> ((ImageView) row.findViewById(R.id.app_icon)).getDrawable() != null);
        tap(1);
        assertEquals(app(1), started("AppDetailActivity").getParcelableExtra("APP_INFO"));
        row.findViewById(R.id.app_icon).performClick();
        assertEquals(app(1), started("IconDisplayActivity").getParcelableExtra("APP_INFO"));
    }

    @Test
    public void rowActionsOpenShowInfoBackUpUninstallAndOfferMore() throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without a launcher activity in the Weather package, opening the app would have nothing
        // to start.
        register("Start", launcher);
        action(2, R.id.openActionLayout);
        started("Start");
        action(2, R.id.infoActionLayout);
        Intent intent = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.example.weather", intent.getDataString());
        action(2, R.id.uninstallActionLayout);
        intent = started();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.weather", intent.getDataString());
        // The more action opens a dialog whose market entry starts a market: URI for the package.
        action(2, R.id.moreActionLayout);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MoreActionDialogFragment"))
                .getDialog().findViewById(R.id.marketLayout).performClick();
        assertEquals("market://details?id=com.example.weather", started().getDataString());

        // the APK is copied into the backup folder; the snackbar's View shakes the copy's row
        action(1, R.id.backupActionLayout);
        // The copy is named from the app name, version name and the number in parentheses; its
        // bytes must equal the installed APK.
        File backup = new File(AppUtils.getBackupDir(main), "Notes_v1.2(12).apk");
        assertArrayEquals(Files.readAllBytes(new File(app(1).apkFilePath).toPath()),
                Files.readAllBytes(backup.toPath()));
        assertEquals("Notes backed up successfully", MainActivity.getSnackbar(false).getText().toString());
        // Child 1 of the snackbar is its action view; tapping it switches the pager and starts the
        // highlight on the copy's row.
        MainActivity.getSnackbar(false).getChildAt(1).performClick();
        // 600 ms lets the delayed page switch and the row animation start before the checks.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Page 2 of the pager is the backup tab.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        ListView backups = main.backupFragment.getListView();
        for (int i = 0; i < backups.getCount(); i++) {
            boolean copy = backup.getPath().equals(((AppInfo) backups.getItemAtPosition(i)).backupFilePath);
            // Only the row holding the new copy carries an animation; every other visible backup
            // row has none.
            assertEquals(copy ? 1 : 0, shadowOf(backups.getChildAt(i)).getAnimations().size());
        }
    }

    @Test
    public void longPressStartsSelectionWithSelectAllAndOverflow() throws Exception {
        longPress(1);
        // The title reads selected count over row count; the long press selects the pressed row.
        assertEquals("1 / 3", MainActivity.actionMode.getTitle().toString());
        // The same menu item selects every row when not all are selected, and clears them all when
        // they are.
        menu(R.id.menu_selection, 0);
        assertEquals("xxx", selected());
        assertEquals("3 / 3", MainActivity.actionMode.getTitle().toString());
        menu(R.id.menu_selection, 0);
        assertEquals("---", selected());
        // Backing up with nothing selected only shows a toast.
        menu(R.id.menu_more, 0);
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());

        // In selection mode a tap toggles the row's selection instead of opening details.
        tap(1);
        tap(2);
        menu(R.id.menu_more, 2);
        assertEquals("package:com.example.weather", started().getDataString()); // last first
        assertEquals("package:com.example.notes", started().getDataString());
        assertNull(MainActivity.actionMode);

        longPress(1);
        // The reference is kept so the backup can be shown to put a new progress dialog in its
        // place.
        Object loadDialog = main.progressDialog;
        menu(R.id.menu_more, 0);
        assertNotSame(loadDialog, main.progressDialog);
        // The batch backup runs off the main thread; the dialog hides when it finishes.
        SampleApps.waitFor(() -> !main.progressDialog.isShowing());
        // Only Notes was selected, so the backup folder holds exactly one file.
        assertEquals(Arrays.asList("Notes_v1.2(12).apk"), Arrays.asList(new File(AppUtils.getBackupDir(main)).list()));
    }

    @Test
    public void shareDialogSendsTheApkOpensTargetDetailsAndSendsTextByMail() throws Exception {
        register("Send", new IntentFilter(Intent.ACTION_SEND, APK));
        register("Compose", new IntentFilter(Intent.ACTION_SEND, "message/rfc822"));
        action(1, R.id.moreActionLayout);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MoreActionDialogFragment"))
                .getDialog().findViewById(R.id.sendLayout).performClick();
        // Only activities accepting an APK by ACTION_SEND are offered, so the Compose target is
        // absent.
        assertEquals(Arrays.asList("Weather"), dialogRows(SHARE));
        pick(SHARE, 0, false);
        Intent sent = started("Send");
        assertEquals(Uri.parse("file://" + app(1).apkFilePath), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        ShareDialogHelper.showShareDialog(main, app(1), 0);
        // A long press on a target opens that target app's details page instead of sending.
        pick(SHARE, 0, true);
        assertEquals("package:com.example.weather", started().getDataString());

        ShareDialogHelper.showSendDialog(main, "hello");
        pick(SHARE, 0, false);
        // The text dialog offers the message/rfc822 target and passes the text as EXTRA_TEXT.
        assertEquals("hello", started("Compose").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openRefusesThisApp() throws Exception {
        // Row 0 is this app, so opening it shows a toast and starts nothing.
        action(0, R.id.openActionLayout);
        assertEquals("This app is already running", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    /** Long-presses a row in selection mode and picks an entry of the range dialog; gives its labels. */
    List<String> range(int position, int entry) {
        longPress(position);
        // The tag is used exactly as the app shows the dialog.
        List<String> labels = dialogRows("SelectiongDialogFragment");
        pick("SelectiongDialogFragment", entry, false);
        return labels;
    }

    @Test
    public void rangeDialogWorksFromTheFirstTheLastAndAMiddleRow() {
        longPress(2);
        assertEquals("--x", selected());
        // Row 0 has nothing above it, so only the two "below" entries appear; "Select all below"
        // turns "--x" into "xxx".
        assertEquals(Arrays.asList("Select all below", "Deselect all below"), range(0, 0));
        assertEquals("xxx", selected());
        assertEquals(Arrays.asList("Select all above", "Deselect all above",
                "Select all below", "Deselect all below"), range(1, 3));
        assertEquals("x--", selected());
        // The last row offers only "above"; entry 0 selects rows 0 to 2, giving "xxx" again.
        assertEquals(Arrays.asList("Select all above", "Deselect all above"), range(2, 0));
        assertEquals("xxx", selected());
        // "Deselect all above" from row 1 clears rows 0 and 1, leaving "--x", which the title
        // counts as 1 / 3.
        range(1, 1);
        assertEquals("--x", selected());
        assertEquals("1 / 3", MainActivity.actionMode.getTitle().toString());
    }

    @Test
    public void rowDialogsCloseWhenTheSystemRecreatesThem() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MoreActionDialogFragment more = new MoreActionDialogFragment();
        // configure hands each dialog its app, position and owner fragment; a system-recreated
        // dialog gets none of these.
        more.configure(app(1), 0, false, main.userAppsFragment);
        more.show(host.get().getSupportFragmentManager(), "more");
        SelectionDialogFragment range = new SelectionDialogFragment();
        range.configure(app(1), 1, false, false, main.userAppsFragment, null);
        range.show(host.get().getSupportFragmentManager(), "range");
        idle();
        // After recreation both fragments must remove themselves, so neither tag is found
        // afterwards.
        host.recreate(); // as after a change of font size: both come back without configure
        idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("more"));
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("range"));
        // The extra host activity is taken through pause, stop and destroy so it does not outlive
        // the test.
        host.pause().stop().destroy();
    }

    @Test
    public void shareTargetsForOneFileAndForSeveralFiles() throws Exception {
        longPress(1);
        menu(R.id.menu_more, 1);
        // With no share target registered, a toast replaces the dialog.
        assertEquals("No app can share this", ShadowToast.getTextOfLatestToast());

        register("Send", new IntentFilter(Intent.ACTION_SEND, APK));
        register("SendAll", new IntentFilter(Intent.ACTION_SEND_MULTIPLE, APK));
        longPress(1);
        menu(R.id.menu_more, 1);
        // One selected app goes through ACTION_SEND, so the SendAll target is not listed.
        assertEquals(Arrays.asList("Weather"), dialogRows(SHARE));
        pick(SHARE, 0, false);
        started("Send");

        longPress(1);
        tap(2);
        menu(R.id.menu_more, 1);
        assertEquals(Arrays.asList("Weather"), dialogRows(SHARE));
        pick(SHARE, 0, false);
        // Two selected apps go through ACTION_SEND_MULTIPLE, with file: URIs in list order of the
        // rows.
        assertEquals(Arrays.asList(Uri.parse("file://" + app(1).apkFilePath), Uri.parse("file://" + app(2).apkFilePath)),
                started("SendAll").getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
