package com.syveren.software.unused;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.AnimationUtils2;
import com.syveren.software.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * What the backup rows (AppViewHolder) and the storage row (StorageViewHolder) use of their
 * adapter. Creating and binding the rows is left to a subclass.
 */
public abstract class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Context context;
	ArrayList<AppInfo> appList;
	ArrayList<AppInfo> fullAppList;
	StorageViewHolder storageViewHolder;

	AnimatorSet createTextAnimator(View textView) {
		return AnimationUtils2.createAnimator(textView);
	}

	/**
	 * Percentages of the external storage: [0] taken by the backup folder, [1] used in all.
	 */
	float[] getStorageProgress() {
		File storage = Environment.getExternalStorageDirectory();
		float total = storage.getTotalSpace();
		long backupSize = 0;
		File[] files = new File(AppUtils.getBackupDir(context)).listFiles();
		if (files != null) {
			for (File file : files) {
				backupSize += file.length();
			}
		}
		return new float[] {backupSize * 100 / total, (total - storage.getFreeSpace()) * 100 / total};
	}
}
