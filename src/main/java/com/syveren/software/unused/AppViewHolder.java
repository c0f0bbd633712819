package com.syveren.software.unused;

import org.apache.commons.io.FileUtils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.software.MainActivity;
import com.syveren.software.R;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

/**
 * Row for one app entry; the Target methods below swap the icon between a loaded bitmap and a
 * placeholder.
 */
public class AppViewHolder extends RecyclerView.ViewHolder implements Target {

	final AppListAdapter adapter;
	
	TextView appName;
	TextView appVersion;
	TextView appFilename;
	ImageView appIcon;
	RelativeLayout rootLayout;
	
	public AppViewHolder(final AppListAdapter adapter ,View v){
		super(v);
        this.adapter = adapter;
		appName = (TextView) v.findViewById(R.id.app_name);
		appVersion = (TextView) v.findViewById(R.id.app_version);
		appFilename = (TextView) v.findViewById(R.id.app_filename);
		appIcon = (ImageView) v.findViewById(R.id.app_icon);
		// when click app icon,delete the item itself
		appIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppInfo info;
				
				// If get(getAdapterPosition()) throws, the click is dropped before any file or list is
				// touched.
				try {
					info = adapter.appList.get(getAdapterPosition());
				} catch (Exception e) {
					return;
				}
				// if delete file succeed , remove element from array
				if (FileUtils.deleteQuietly(new File(info.backupFilePath))){
					adapter.appList.remove(getAdapterPosition());
					// Removes the fullAppList entry of the same backup file, keeping it in step with
					// appList.
					for (int i=0 ; i<adapter.fullAppList.size() ; ++i) {
						if (adapter.fullAppList.get(i).backupFilePath.equals(info.backupFilePath)) {
							adapter.fullAppList.remove(i);
							break;
						}
					}
					adapter.onBindViewHolder(adapter.storageViewHolder, 0);
					adapter.notifyItemRemoved(getAdapterPosition());
				} else {
					MainActivity.showMessageRes(R.string.error);
				}
			}

		});

		rootLayout = (RelativeLayout) v.findViewById(R.id.rootLayout);
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppInfo info = adapter.appList.get(getAdapterPosition());
				// Opens the backup file when one is recorded, otherwise the installed apk path.
				if (TextUtils.isEmpty(info.backupFilePath)) {
					AppUtils.installApk(adapter.context, info.apkFilePath);
				} else {
					AppUtils.installApk(adapter.context, info.backupFilePath);
				}
			}

		});
	}

	
	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		appIcon.setImageBitmap(bitmap);
	}

	/**
	 * Leaves the current icon as it is.
	 */
	@Override
	public void onBitmapFailed(Drawable errorDrawable) {

	}

	/**
	 * Falls back to the backup placeholder image.
	 */
	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		appIcon.setImageResource(R.drawable.backupapp_holder);
	}

}
