/*
 * Looks up the storage header row's progress bar, texts and background layout once, at
 * construction. Tapping the background replays the text animations and animates the capacity bar
 * from zero to the adapter's two storage progress values.
 */
package com.syveren.software.unused;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveren.software.R;
import com.syveren.software.widgets.RoundCornerProgressBar;

public class StorageViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Supplies the text animators and the progress values on each tap.
	 */
	final AppListAdapter adapter;

	RoundCornerProgressBar capacityBar;
	LinearLayout textLinearLayout;
	TextView textBackupDir;
	TextView textSdUsed;
	TextView textSdTotal;
	LinearLayout bgLayout;

	/**
	 * 自定义ViewHolder
	 */
	public StorageViewHolder(final AppListAdapter adapter, View v) {
		super(v);
		this.adapter = adapter;
		capacityBar = (RoundCornerProgressBar) v
				.findViewById(R.id.capacity_bar);
		textLinearLayout = (LinearLayout) v.findViewById(R.id.textLinear);
		textBackupDir = (TextView) v.findViewById(R.id.textBackupDir);
		textSdUsed = (TextView) v.findViewById(R.id.textSdUsed);
		textSdTotal = (TextView) v.findViewById(R.id.textSdTotal);
		bgLayout = (LinearLayout) v.findViewById(R.id.bgLayout);
		// Each tap builds fresh animators for the three texts. The second and third get a start
		// delay of 200 and 400 ms before start(), unlike the first.
		bgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				com.nineoldandroids.animation.AnimatorSet textBackupDirAniBuilder = adapter
						.createTextAnimator(textBackupDir);
				com.nineoldandroids.animation.AnimatorSet textSdUsedAniBuilder = adapter.createTextAnimator(textSdUsed);
				com.nineoldandroids.animation.AnimatorSet textSdTotalAniBuilder = adapter.createTextAnimator(textSdTotal);
				textBackupDirAniBuilder.start();
				textSdUsedAniBuilder.setStartDelay(200L);
				textSdUsedAniBuilder.start();
				textSdTotalAniBuilder.setStartDelay(400L);
				textSdTotalAniBuilder.start();

				// ProgressBar
				float[] progress = adapter.getStorageProgress();
				// Both animations start at 0 and run to progress[0] and progress[1]. The call goes
				// through the holder kept by the adapter, which need not be this one.
				adapter.storageViewHolder.capacityBar.animateProgress(0, progress[0], 0, progress[1]);
			}

		});
		
	}

}
