/*
 * Exercises SettingActivity as opened from MainActivity's drawer: the folder pickers for the
 * backup and icon folders, the moving of existing backups when the backup folder changes, and
 * making a new folder from a picker. setUp seeds two APKs in the current backup folder, creates
 * Moved under external storage, starts MainActivity and keeps the intent that the drawer's
 * settings row starts. settings() builds a new SettingActivity from that intent on each call and
 * records its controller, so tearDown can end it together with the main screen. The helpers open a
 * picker by clicking its row and looking up its dialog fragment by tag, enter a listed folder, and
 * press a dialog button by its text.
 */
package com.syveren.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.AppStoragePaths;
import com.syveren.software.utils.AppUtils;

import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from the drawer: the backup and icon folders. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    private MainActivity main;
    private Intent settingsIntent;
    /**
     * Every SettingActivity built by settings(), so tearDown can end them all together with main.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * The target folder the pickers go into from the external storage root.
     */
    private final File moved = new File(root, "Moved");
    private File oldDir;

    @Before
    public void setUp() throws Exception {
        // The backup folder before any move. Later assertions compare against it.
        oldDir = new File(AppUtils.getBackupDir(RuntimeEnvironment.getApplication()));
        // Seed files named package-code.apk: com.example.notes-11.apk and
        // com.example.weather-19.apk.
        SampleApps.buildApk(oldDir, "com.example.notes", "Notes", "1.1", 11);
        SampleApps.buildApk(oldDir, "com.example.weather", "Weather", "1.9", 19);
        moved.mkdirs();
        main = SampleApps.startMain();
        main.findViewById(R.id.drawerSettings).performClick();
        // The settings screen doesn't start by itself. The intent the row sent is kept, so
        // settings() can build the activity from it.
        settingsIntent = shadowOf(main).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        DetailScreensTest.end(main, screens);
    }

    private SettingActivity settings() {
        ActivityController<SettingActivity> screen =
                Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static MaterialDialog picker(SettingActivity settings, int row, String tag) {
        settings.findViewById(row).performClick();
        // Idling runs the fragment transaction, so the tagged DialogFragment exists before
        // findFragmentByTag is called.
        shadowOf(settings.getMainLooper()).idle();
        return (MaterialDialog) ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    private static void enter(MaterialDialog picker, String folder) {
        ListView list = picker.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared by their string form. The first match is clicked with a null
            // view, which takes the picker into that folder.
            if (folder.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // A folder missing from the picker's list fails the test at once.
        throw new AssertionError(folder + " not listed");
    }

    private static void press(Dialog dialog, int text) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found,
                dialog.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        // The last match in view-tree order is clicked. If no view has the text, get(-1) throws.
        found.get(found.size() - 1).performClick();
    }

    /** Picks the backup folder (Choose in "Moved", or the default) and waits for the move. */
    private void moveBackups(SettingActivity settings, boolean toDefault) throws Exception {
        MaterialDialog picker = picker(settings, R.id.setting_backup_dir_row, "SEL_APK_DIR_TAG");
        // Choose needs a move into Moved first. The default button needs no navigation.
        if (!toDefault) {
            enter(picker, "Moved");
        }
        press(picker, toDefault ? R.string.default_dir : R.string.choose);
        // Waits until MainActivity's progress dialog is hidden and the backups tab has finished
        // reloading.
        SampleApps.waitFor(() -> !main.progressDialog.isShowing() && !main.backupFragment.isLoading());
    }

    private String listedBackup(String packageName) {
        // Finds the backups list row for the package and returns the file path that row holds.
        ListView list = AppStart.list(main.backupFragment);
        return ((AppInfo) list.getItemAtPosition(DetailScreensTest.indexOf(list, packageName))).backupFilePath;
    }

    @Test
    public void aNewBackupFolderTakesTheBackupsAlongAndLastsAcrossStarts() throws Exception {
        moveBackups(settings(), false);
        assertEquals(moved.getPath(), AppUtils.getBackupDir(main));
        assertTrue(new File(moved, "com.example.notes-11.apk").isFile());
        assertTrue(new File(moved, "com.example.weather-19.apk").isFile());
        // The old folder ends up empty once both files have moved.
        assertEquals(0, oldDir.list().length);
        ArcProgress progress = (ArcProgress) ShadowDialog.getLatestDialog().findViewById(R.id.arc_progress);
        // The arc reads done/total, so 2/2 after both files.
        assertEquals("2/2", progress.getBottomText());
        assertEquals(main.getString(R.string.move_success), ShadowToast.getTextOfLatestToast());
        assertEquals(new File(moved, "com.example.weather-19.apk").getPath(), listedBackup("com.example.weather"));
        // A newly built settings screen shows the new path, so the choice is stored and not only
        // held by the first screen.
        assertEquals(moved.getPath(), ((TextView) settings().findViewById(R.id.setting_backup_dir_txt)).getText().toString());
    }

    @Test
    public void aMoveThatFailsReportsTheError() throws Exception {
        // An empty file with the Notes name already in Moved makes that one move fail. Notes stays
        // in the old folder, Weather still moves, and the error toast shows.
        File clash = new File(moved, "com.example.notes-11.apk");
        clash.createNewFile();
        moveBackups(settings(), false);
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(oldDir, "com.example.notes-11.apk").isFile());
        assertTrue(new File(moved, "com.example.weather-19.apk").isFile());
    }

    @Test
    public void iconFolderChoiceAndTheDefaultFolderOfEachTag() throws Exception {
        SettingActivity settings = settings();
        MaterialDialog picker = picker(settings, R.id.setting_icon_dir_row, "SEL_APP_ICON_DIR_TAG");
        View goUp = picker.findViewById(R.id.goUp);
        // The icon picker hides the storage type switch. goUp stays invisible at the folder the
        // picker opens in, and shows once inside Moved.
        assertEquals(View.GONE, picker.findViewById(R.id.sd_type_switch).getVisibility());
        assertEquals(View.INVISIBLE, goUp.getVisibility());
        enter(picker, "Moved");
        assertEquals(View.VISIBLE, goUp.getVisibility());
        goUp.performClick();
        assertEquals(View.INVISIBLE, goUp.getVisibility());
        enter(picker, "Moved");
        press(picker, R.string.choose);
        assertEquals(moved, AppUtils.getAppIconDir(main));
        assertEquals(moved.getPath(), ((TextView) settings().findViewById(R.id.setting_icon_dir_txt)).getText().toString());

        press(picker(settings, R.id.setting_icon_dir_row, "SEL_APP_ICON_DIR_TAG"), R.string.default_dir);
        // The default button sets the icon folder back to AppStoragePaths.iconDirectory.
        assertEquals(new File(AppStoragePaths.iconDirectory), AppUtils.getAppIconDir(main));

        // Moving to Moved and then to the default brings the Notes file back to oldDir, which the
        // assertion shows is appDirectory.
        moveBackups(settings, false);
        moveBackups(settings, true);
        assertEquals(new File(AppStoragePaths.appDirectory).getPath(), AppUtils.getBackupDir(main));
        assertTrue(new File(oldDir, "com.example.notes-11.apk").isFile());
        assertFalse(new File(moved, "com.example.notes-11.apk").exists());
    }

    @Test
    public void aNewFolderNeedsANameThatIsNotTakenYet() {
        MaterialDialog picker = picker(settings(), R.id.setting_backup_dir_row, "SEL_APK_DIR_TAG");
        picker.findViewById(R.id.newFolder).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        TextView name = (TextView) input.findViewById(android.R.id.edit);
        // OK with an empty name leaves a not_null error on the field.
        press(input, R.string.ok);
        assertEquals(input.getContext().getString(R.string.not_null), name.getError().toString());
        // The check ignores spaces around the name and letter case: " moved " clashes with Moved,
        // and the error shows right after typing, before OK is pressed.
        name.setText(" moved ");
        assertEquals(input.getContext().getString(R.string.folder_name_exists), name.getError().toString());
        press(input, R.string.ok);
        assertTrue(input.isShowing());
        // Still only one folder named moved in any case, so none was added.
        assertEquals(1, root.list((dir, n) -> n.equalsIgnoreCase("moved")).length);
        name.setText("Fresh");
        press(input, R.string.ok);
        assertFalse(input.isShowing());
        // A valid name closes the dialog and creates the folder under the storage root.
        assertTrue(new File(root, "Fresh").isDirectory());
        enter(picker, "Fresh"); // listed in the picker
    }
}
