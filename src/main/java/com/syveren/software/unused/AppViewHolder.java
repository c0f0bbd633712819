package com.syveren.software.unused;

import a.a.a.a.b_2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.bm;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.software.MainActivity;
import com.syveren.software.R;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.AppUtils;
import com.d.a.ag;
import com.d.a.av;

import java.io.File;

/**
 * Row for one app entry; the av methods below swap the icon between a loaded bitmap and a
 * placeholder.
 */
public class AppViewHolder extends bm implements av {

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
				
				// If get(d()) throws, the click is dropped before any file or list is touched.
				try {
					info = adapter.appList.get(d());
				} catch (Exception e) {
					return;
				}
				// if delete file succeed , remove element from array
				if (b_2.b(new File(info.backupFilePath))){
					adapter.appList.remove(d());
					// Removes only the first fullAppList entry with the same package name, keeping
					// it in step with appList.
					for (int i=0 ; i<adapter.fullAppList.size() ; ++i) {
						if (adapter.fullAppList.get(i).packageName.equals(info.packageName)) {
							adapter.fullAppList.remove(i);
							break;
						}
					}
					adapter.a(adapter.storageViewHolder, 0);
					adapter.c(d());
				} else {
					MainActivity.showMessage(R.string.error);
				}
			}

		});

		rootLayout = (RelativeLayout) v.findViewById(R.id.rootLayout);
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppInfo info = adapter.appList.get(d());
				// Opens the backup file when one is recorded, otherwise the installed apk path.
				if (TextUtils.isEmpty(info.backupFilePath)) {
					AppUtils.openApk(adapter.context, info.apkFilePath);
				} else {
					AppUtils.openApk(adapter.context, info.backupFilePath);
				}
			}

		});
	}

	
	@Override
	public void a(Bitmap bitmap, ag arg1) {
		appIcon.setImageBitmap(bitmap);
	}

	/**
	 * Leaves the current icon as it is.
	 */
	@Override
	public void a(Drawable arg0) {

	}

	/**
	 * Falls back to the backup placeholder image.
	 */
	@Override
	public void b(Drawable arg0) {
		appIcon.setImageResource(R.drawable.backupapp_holder);
	}

}
