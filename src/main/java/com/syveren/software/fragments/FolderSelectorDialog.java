/*
 * Shows a folder picker dialog that browses directories under either the device's main storage
 * root or an external SD card and returns the chosen folder through FileOperationCallback.
 * showPicker stores the callback, tag and mode before showing, and onCreateDialog then builds the
 * list from those fields. Every navigation step (selecting a row, going up, toggling storage,
 * creating a folder) updates currentDir, rebuilds subDirs from it and resets the dialog title and
 * items. subDirs and the list rows stay in the same order, so a row index maps directly to a
 * directory. The neutral button returns a fixed default directory chosen by the tag.
 */
package com.syveren.software.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syveren.software.R;
import com.syveren.software.utils.AppStoragePaths;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.ExternalStorageHelper;
import com.syveren.software.widgets.SwitchCompatFix;
import com.rey.material.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderSelectorDialog extends DialogFragment implements MaterialDialog.ListCallback {
    /**
     * Directory currently shown; the dialog title always shows its absolute path.
     */
    File currentDir;
    /**
     * Sorted subdirectories of currentDir in the same order as the list rows; it must be rebuilt
     * each time currentDir changes.
     */
    File[] subDirs;
    FileOperationCallback callback;
    /**
     * Used both as the fragment tag in show and, in the neutral button, to pick which default
     * directory to return.
     */
    String tag;
    int mode = 0;// 0 for internal, 1 for external sdcard
    /**
     * Hidden while currentDir is the storage root so the user cannot browse above it.
     */
    TextView goUpView;
    private ListView listView;

    /**
     * The dialog is built with autoDismiss(false), so each button here dismisses it itself.
     */
    private final MaterialDialog.ButtonCallback dialogCallback = new MaterialDialog.ButtonCallback() {
        private void noOp() {
        }

        private void doNothing() {
        }

        @Override
        public void onPositive(MaterialDialog dialog) {
            dialog.dismiss();
            // Returns the browsed directory and a flag that is true only in external SD card mode.
            callback.onFileResult(currentDir, tag, mode == 1);
        }

        @Override
        public void onNegative(MaterialDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onNeutral(MaterialDialog dialog) {
            dialog.dismiss();

            // Only these two tags have a default directory; any other tag just closes the dialog
            // without calling back.
            if ("SEL_APK_DIR_TAG".equals(tag)) {
                callback.onFileResult(new File(AppStoragePaths.appDirectory), tag, false);
            } else if ("SEL_APP_ICON_DIR_TAG".equals(tag)) {
                callback.onFileResult(new File(AppStoragePaths.iconDirectory), tag, false);
            }
        }
    };
    private View headerView;
    /**
     * Compares names without regard to case, so "music" matches an existing "Music" folder; only
     * directories are checked, not plain files.
     */
    private boolean hasFolderNamed(String name) {
        boolean result = false;
        for (File folder : subDirs) {
            if (folder.getName().equalsIgnoreCase(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Names are taken by index from subDirs, so row i in the list is subDirs[i].
     */
    String[] getFolderNames() {
        String[] names = new String[subDirs.length];
        for (int i = 0; i < subDirs.length; i++)
            names[i] = subDirs[i].getName();
        return names;
    }

    File[] listSubDirectories() {
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list instead of a crash.
        File[] paths = currentDir.listFiles();
        if (paths != null) {
            List<File> fileList = new ArrayList<File>();
            for (File file : paths) {
                if (file.isDirectory()) {
                    fileList.add(file);
                }
            }
            // Ordering comes from FileComparator; the array returned is the order both subDirs and
            // the visible rows use.
            Collections.sort(fileList, new FileComparator());
            File[] result = new File[fileList.size()];
            fileList.toArray(result);
            return result;
        } else {
            return new File[0];
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Use this instead of show directly, because onCreateDialog reads callback, tag and mode, and
     * they must be set before the dialog is built.
     */
    public void showPicker(FragmentManager m,
                           FileOperationCallback callback, int mode, String tag) {
        this.callback = callback;
        this.tag = tag;
        this.mode = mode;
        if (this.mode == 1 && !ExternalStorageHelper.hasExternalSdCard()) {
            //If the we're trying to select external sd card location while the device does not have an external sd card,
            //then choose the default internal location
            this.mode = 0;
        }
        show(m, tag);
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int index, CharSequence s) {
        // index is the tapped row, which lines up with subDirs; moving down one level means going
        // up is possible again.
        this.currentDir = subDirs[index];
        goUpView.setVisibility(View.VISIBLE);
        // Must run after currentDir is updated, or the list would show the old folder's children.
        subDirs = listSubDirectories();
        MaterialDialog currentDialog = (MaterialDialog) getDialog();
        currentDialog.setTitle(currentDir.getAbsolutePath());
        currentDialog.setItems(getFolderNames());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.
     * Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The starting directory is the root of the selected storage; it matches the root checks
        // used by go up.
        if (mode == 0) {
            currentDir = Environment.getExternalStorageDirectory();
        } else if (mode == 1) {
            currentDir = new File(ExternalStorageHelper.getExternalSdCardPath());
        }

        subDirs = listSubDirectories();
        headerView = View.inflate(getActivity(),
                R.layout.md_listitem_folder_dia_header, null);
        // autoDismiss(false) keeps the dialog open on button taps so dialogCallback decides when
        // to close it.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(currentDir.getAbsolutePath()).headerView(headerView)
                .items(getFolderNames()).itemsCallback(this).callback(dialogCallback)
                .autoDismiss(false).positiveText(R.string.choose)
                .neutralText(R.string.default_dir).negativeText(R.string.cancel)
                .build();
        dialog.setCanceledOnTouchOutside(true);
        // All header setup, including goUpView, only happens when the dialog exposes a list view.
        listView = dialog.getListView();
        if (listView != null) {
            int clr = getActivity().getResources()
                    .getColor(R.color.primary);
            SwitchCompatFix sdTypeSwitch = (SwitchCompatFix) headerView
                    .findViewById(R.id.sd_type_switch);
            // The switch state is set before its listener is attached, so this initial setChecked
            // does not trigger a storage toggle.
            if (mode == 0) {
                sdTypeSwitch.setChecked(false);
            } else if (mode == 1) {
                sdTypeSwitch.setChecked(true);
            }

            sdTypeSwitch.setSwitchTextAppearance(getActivity(),
                    R.style.SwitchTextStyle);
            sdTypeSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton arg0,
                                                     boolean arg1) {
                            // Toggles on the current mode rather than on the checked value, moving
                            // to the other storage's root.
                            if (mode == 0) {
                                //Currently internal selected.. switch to sd card
                                mode = 1;
                                currentDir = new File(
                                        ExternalStorageHelper
                                                .getExternalSdCardPath());
                            } else if (mode == 1) {
                                mode = 0;
                                currentDir = Environment
                                        .getExternalStorageDirectory();
                            }

                            subDirs = listSubDirectories();
                            // After switching storage the view is at that root, so go up is
                            // hidden.
                            goUpView.setVisibility(View.INVISIBLE);
                            MaterialDialog currentDialog = (MaterialDialog) getDialog();
                            currentDialog
                                    .setTitle(currentDir.getAbsolutePath());
                            currentDialog
                                    .setItems(getFolderNames());
                        }
                    });
            // Without an external SD card there is nothing to switch to, so the switch is removed
            // from the layout.
            if (!ExternalStorageHelper.hasExternalSdCard()) {
                sdTypeSwitch.setVisibility(View.GONE);
            }

            TextView newFolderView = (TextView) headerView.findViewById(R.id.newFolder);
            newFolderView.setText(" " + getString(R.string.new_f));
            newFolderView.setTextColor(clr);
            newFolderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FrameLayout frame = (FrameLayout) View.inflate(getActivity(),
                            R.layout.simple_input, null);
                    final EditText input = (EditText) frame.findViewById(android.R.id.edit);
                    input.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            // Checks the trimmed name on every edit so a duplicate is flagged
                            // before the user presses OK.
                            input.setDividerAni(true);
                            String result = s.toString().trim();
                            if (hasFolderNamed(result))
                                input.setError(getString(

                                        R.string.folder_name_exists));
                            else
                                input.setError(null);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s,
                                                      int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s,
                                                  int start, int before, int count) {

                        }
                    });
                    final MaterialDialog thisDialog = new MaterialDialog.Builder(
                            getActivity()).title(R.string.new_folder)
                            .positiveText(R.string.ok).negativeText(R.string.cancel)
                            .autoDismiss(false).callback(new MaterialDialog.ButtonCallback() {
                                private void noOp() {
                                }

                                private void doNothing() {
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    input.setDividerAni(true);
                                    String result = input.getText().toString().trim();
                                    // An empty or whitespace-only name is rejected first; a
                                    // duplicate name is rejected next, before any attempt to
                                    // create the folder.
                                    if (TextUtils.isEmpty(result))
                                        input.setError(getString(R.string.not_null));
                                    else if (hasFolderNamed(result))
                                        input.setError(getString(R.string.folder_name_exists));
                                    else {
                                        File newDir = new File(currentDir.getAbsolutePath() + File.separator + result);
                                        // mkdir returns false when the folder cannot be created,
                                        // for example on missing write access, and the error is
                                        // shown in the input.
                                        if (newDir.mkdir()) {
                                            AppUtils.hideKeyboard(getActivity(), input);
                                            dialog.dismiss();
                                            // The new folder is listed again from disk, so it
                                            // appears in sorted order under the current directory.
                                            subDirs = listSubDirectories();
                                            MaterialDialog currentDialog = (MaterialDialog) getDialog();
                                            currentDialog
                                                    .setTitle(currentDir.getAbsolutePath());
                                            currentDialog.setItems(getFolderNames());
                                        }else{
                                            input.setError(getString(R.string.dir_create_fail));
                                        }
                                    }

                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    AppUtils.hideKeyboard(getActivity(), input);
                                    dialog.dismiss();
                                }
                            })
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            })
                            .customView(frame, false).build();
                    thisDialog.setCanceledOnTouchOutside(true);
                    thisDialog.show();
                }
            });

            goUpView = (TextView) headerView.findViewById(R.id.goUp);
            goUpView.setText(" " + getString(R.string.go_up));
            goUpView.setTextColor(clr);
            goUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves one level up; for example from root/DCIM this lands on root, which
                    // hides go up.
                    currentDir = currentDir.getParentFile();
                    boolean goUpVisible = true;
                    // Internal mode compares File objects, while SD card mode compares the path
                    // string with the SD card path.
                    if (mode == 0) {
                        if (currentDir.equals(Environment
                                .getExternalStorageDirectory()))
                            goUpVisible = false;
                    } else if (mode == 1) {
                        if (currentDir
                                .toString()
                                .equals(ExternalStorageHelper
                                        .getExternalSdCardPath()))
                            goUpVisible = false;
                    }
                    if (goUpVisible)
                        goUpView.setVisibility(View.VISIBLE);
                    else
                        goUpView.setVisibility(View.INVISIBLE);
                    subDirs = listSubDirectories();
                    MaterialDialog currentDialog = (MaterialDialog) getDialog();
                    currentDialog.setTitle(currentDir
                            .getAbsolutePath());
                    currentDialog.setItems(getFolderNames());
                }
            });
            // The dialog opens at a storage root, so go up starts hidden.
            goUpView.setVisibility(View.INVISIBLE);
        }

        return dialog;
    }
}
