/*
 * Shows the current backup and icon folders and opens a folder picker when either row is tapped.
 * The picker reports back through onFileResult, and the tag passed to showFolderSelector tells
 * which setting the chosen folder is for. The backup folder is saved to the default shared
 * preferences, and its old and new paths are posted together as one TaskEvent. The icon folder is
 * only saved and shown.
 */
package com.syveren.software;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.syveren.software.events.DrawerAction;
import com.syveren.software.events.TaskEvent;
import com.syveren.software.fragments.FileOperationCallback;
import com.syveren.software.fragments.FolderSelectorDialog;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.EditorCompat;
import com.syveren.software.utils.ExternalStorageHelper;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * The backup folder and the icon folder, each picked with FolderSelectorDialog. A new backup
 * folder is saved at once, and MainActivity is asked to move the old folder's backups into it.
 */
public class SettingActivity extends BaseActivity implements FileOperationCallback {

    private TextView backupDirView;
    private TextView iconDirView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting_title);

        backupDirView = (TextView) findViewById(R.id.setting_backup_dir_txt);
        iconDirView = (TextView) findViewById(R.id.setting_icon_dir_txt);
        // Both rows show the saved folders at start; onFileResult later updates them in place.
        backupDirView.setText(AppUtils.getBackupDir(this));
        iconDirView.setText(AppUtils.getAppIconDir(this).getPath());

        findViewById(R.id.setting_backup_dir_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag given here comes back unchanged in onFileResult and picks the branch
                // there.
                showFolderSelector(AppUtils.getBackupDir(SettingActivity.this), "SEL_APK_DIR_TAG");
            }
        });
        findViewById(R.id.setting_icon_dir_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderSelector(AppUtils.getAppIconDir(SettingActivity.this).getPath(), "SEL_APP_ICON_DIR_TAG");
            }
        });
    }

    /**
     * The picker starts on the SD card (mode 1) when the current folder lies there.
     */
    private void showFolderSelector(String currentDir, String tag) {
        String sdCardPath = ExternalStorageHelper.getExternalSdCardPath();
        // For example, with an SD card path of /storage/sdcard1, a current folder of
        // /storage/sdcard1/Backups gives mode 1. With no SD card path, the mode is always 0.
        int mode = sdCardPath != null && currentDir.startsWith(sdCardPath) ? 1 : 0;
        new FolderSelectorDialog().showPicker(getSupportFragmentManager(), this, mode, tag);
    }

    @Override
    public void onFileResult(File file, String tag, boolean onSdCard) {
        // The absolute path is what gets saved and shown, whatever form the picker's File has.
        String newDir = file.getAbsolutePath();
        if ("SEL_APK_DIR_TAG".equals(tag)) {
            // The old folder is read before the new one is saved, so the event below can carry
            // both paths.
            String oldDir = AppUtils.getBackupDir(this);
            // Picking the same backup folder again saves nothing and moves nothing.
            if (new File(oldDir).equals(file)) {
                return;
            }
            // The preference is written before the event is posted, so the handler sees the new
            // folder already saved.
            EditorCompat.apply(PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(AppUtils.KEY_BACKUP_DIR, newDir));
            backupDirView.setText(newDir);
            // message carries the old folder and detail the new one.
            TaskEvent event = new TaskEvent(DrawerAction.MOVE_BACKUP_DIR);
            event.message = oldDir;
            event.detail = newDir;
            EventBus.getDefault().post(event);
        } else if ("SEL_APP_ICON_DIR_TAG".equals(tag)) {
            // A new icon folder is saved without moving any icons; picking the same one just
            // writes the same value again.
            EditorCompat.apply(PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(AppUtils.KEY_ICON_DIR, newDir));
            iconDirView.setText(newDir);
        }
    }
}
