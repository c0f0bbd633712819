package com.syveren.software.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/*************************
 * 
 * Used to show "What's New" dialogs. 
 *
 */
public class WhatsNewDialog extends BaseDialog {

	public WhatsNewDialog(Context context) {
		super(context);
	}
	
	private int getVersionCode(){
		// Stays 0 if the package lookup fails, which matches the stored default, so the dialog is
		// then skipped.
		int code = 0;
		try {
			code = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return code;
	}

	@Override
	public void showIfNewVersion(int resourceId) {
		/**
		 * We use share prefs to track what version the user has last seen.
		 */
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		// Any mismatch, including a lower version, shows the dialog.
		if (sp.getInt("whats_new_last_shown", 0) != getVersionCode()){
			super.showIfNewVersion(resourceId);
			
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("whats_new_last_shown", getVersionCode());
			edit.commit();
		} else {
			/**
			 * Call our dismiss listener here when the dialog was not shown, so code that waits to
			 * trigger on dismiss still runs; a shown dialog relays its own dismiss.
			 */
			if (dismissListener != null) dismissListener.onDismiss(null);
		}
	}
	
	/**
	 * Shows the "What's New" dialog without checking the last shown version.
	 */
	public void showWithoutPrefs(int resourceId){
		// Skips the stored-version check and leaves the stored value unchanged.
		super.showIfNewVersion(resourceId);
	}
	

}
