/*
 * Backs up a list of apps in the background while a progress dialog counts them off, then reports
 * failures, shares the written files, or shows a success message. onPreExecute builds and shows
 * the dialog stored in the activity's progressDialog field. doInBackground calls
 * AppUtils.backupApp for each app and records each outcome in the task's lists. onProgressUpdate
 * moves the dialog forward, and onPostExecute reads those lists on the UI thread. When at least
 * one app was backed up, the apps are marked as changed and an AppListEvent with those apps is
 * posted on the default EventBus.
 */
package com.syveren.software;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.syveren.software.dao.AppInfo;
import com.syveren.software.events.AppListEvent;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.widgets.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

class AppBackupTask extends AsyncTask<Void, String, Void> {

    private ArrayList<AppInfo> apps;
    final MainActivity activity;
    private String backupDir;
    /**
     * Fixed at construction from the list size; it is the denominator for the percentage in
     * onProgressUpdate.
     */
    private int total;
    private boolean hasError = false;
    /**
     * Filled only when sendUri is true; onPostExecute hands it to the share step.
     */
    private ArrayList<Uri> uris = new ArrayList();
    private boolean sendUri = false;
    private ArrayList<String> failedNames = new ArrayList();
    private ArrayList<AppInfo> backedUpApps = new ArrayList();

    public AppBackupTask(MainActivity activity, ArrayList<AppInfo> apps, boolean sendUri) {
        this.activity = activity;
        this.apps = apps;
        this.total = this.apps.size();
        this.sendUri = sendUri;
        this.backupDir = AppUtils.getBackupDir(MainActivity.appContext);
    }

    protected Void doInBackground(Void... voidArr) {
        String[] progress = new String[2];
        int count = 0;
        for (int i = 0; i < this.apps.size(); i++) {
            AppInfo appInfo = this.apps.get(i);
            count++;
            progress[0] = "" + count;
            progress[1] = appInfo.appName;
            // Each call gets its own copy because the same array is overwritten on the next pass
            // while the UI thread may not yet have read the earlier values.
            publishProgress(progress.clone());
            // A null path counts as a failed backup of this app; any other value is used as the
            // written file's path.
            String backupPath = AppUtils.backupApp(MainActivity.appContext, appInfo, this.backupDir);
            if (backupPath != null) {
                this.backedUpApps.add(appInfo);
                if (this.sendUri) {
                    this.uris.add(Uri.parse("file://" + backupPath));
                }
                Log.i("ttt", "appBackup succ: " + appInfo.appName);
            } else {
                this.hasError = true;
                this.failedNames.add(appInfo.appName);
                Log.i("ttt", "appBackup Fail: " + appInfo.appName);
            }
        }
        return null;
    }

    protected void onPreExecute() {
        this.activity.onTaskStarted();
        this.activity.progressDialog = new LoadingDialog(this.activity, this.activity.getString(R.string.saving_apps), this.activity.getString(R.string.saving_apps));
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setMax(100);
        this.activity.progressDialog.setBottomText(this.apps.size() + "");
        this.activity.progressDialog.show();
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        // Percentage of apps started so far: with 4 apps, the second update gives 2 / 4 * 100 =
        // 50.
        this.activity.progressDialog.setProgress((int) ((((float) Integer.parseInt(progress[0])) / this.total) * 100.0f));
        this.activity.progressDialog.setBottomText(progress[0] + "/" + this.total);
        this.activity.progressDialog.setMessage(progress[1]);
    }

    protected void onPostExecute(Void voidVal) {
        String message;
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // Failures take precedence: if any app failed, nothing is shared and no success message is
        // shown, even for the apps that did back up.
        if (this.hasError) {
            message = "";
            for (int i = 0; i < this.failedNames.size(); i++) {
                message = message + this.failedNames.get(i) + "\n";
            }
            // Drops the newline appended after the last name, so "A\nB\n" becomes "A\nB".
            message = message.substring(0, message.lastIndexOf("\n"));
            MainActivity.showMessage(this.activity.getString(R.string.error) + ":\n" + message);
        } else if (this.sendUri) {
            // A single file goes through shareFile and several go through shareFiles; with sendUri
            // set but no URIs collected, nothing is shared.
            if (this.uris.size() == 1) {
                AppUtils.shareFile(MainActivity.appContext, this.uris.get(0));
            } else if (this.uris.size() > 1) {
                AppUtils.shareFiles(MainActivity.appContext, this.uris);
            }
        } else {
            MainActivity.showMessageRes(R.string.backup_success);
        }
        this.activity.onTaskFinished();
        if (this.backedUpApps.size() > 0) {
            MainActivity.markAppsChanged();
            EventBus.getDefault().post(new AppListEvent(this.backedUpApps));
        }
    }

    protected void onCancelled() {
    }
}
