/*
 * Moves the files accepted by BackupFileFilter from one directory to another in the background,
 * then reloads the backup list and reports the result. doInBackground updates the counters and the
 * current file name that onProgressUpdate reads, so publishProgress carries no values. A failed
 * move sets hasError but does not stop the loop.
 */
package com.syveren.software;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.syveren.software.utils.BackupFileFilter;
import com.syveren.software.widgets.LoadingDialog;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

class FileMoveTask extends AsyncTask<Void, Integer, Void> {

    final MainActivity activity;
    private String sourcePath = "";
    private String targetPath = "";
    private String currentFileName = "";
    private int totalFiles = 0;
    private int movedCount = 0;
    private boolean hasError = false;

    public FileMoveTask(MainActivity activity, String srcDir, String desDir) {
        this.activity = activity;
        this.sourcePath = srcDir;
        this.targetPath = desDir;
    }

    protected Void doInBackground(Void... voidArr) {
        File sourceDir = new File(this.sourcePath);
        File targetDir = new File(this.targetPath);
        File[] files = sourceDir.listFiles(new BackupFileFilter());
        // listFiles returns null when the source cannot be listed as a directory; the task then
        // moves nothing and ends with hasError still false.
        if (files == null) {
            return null;
        }
        this.totalFiles = files.length;
        for (File file : files) {
            try {
                this.movedCount++;
                // The true argument has commons-io create the target directory if it does not
                // exist.
                FileUtils.moveToDirectory(file, targetDir, true);
                this.currentFileName = file.getName();
                // Only triggers onProgressUpdate; for example, 3 of 12 files gives 3 / 12 * 100 =
                // 25 percent.
                publishProgress(new Integer[0]);
            } catch (IOException e) {
                e.printStackTrace();
                this.hasError = true;
            }
        }
        return null;
    }

    protected void onPreExecute() {
        this.activity.progressDialog = new LoadingDialog(this.activity, this.activity.getString(R.string.moving_akps), this.activity.getString(R.string.moving_akps));
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setMax(100);
        this.activity.progressDialog.setBottomText(this.activity.getString(R.string.moving_akps));
        this.activity.progressDialog.show();
    }

    protected void onProgressUpdate(Integer... numArr) {
        super.onProgressUpdate(numArr);
        if (!TextUtils.isEmpty(this.currentFileName)) {
            this.activity.progressDialog.setMessage(this.currentFileName);
        }
        this.activity.progressDialog.setProgress((int) ((((float) this.movedCount) / this.totalFiles) * 100.0f));
        this.activity.progressDialog.setBottomText(this.movedCount + "/" + this.totalFiles);
    }

    protected void onPostExecute(Void voidVal) {
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // The list is reloaded whether or not any move failed.
        this.activity.backupFragment.loadList();
        if (this.hasError) {
            MainActivity.showMessageRes(R.string.error);
        } else {
            MainActivity.showMessageRes(R.string.move_success);
        }
    }
}
