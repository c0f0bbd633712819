/*
 * Reacts to the system locale-change broadcast by clearing the stored database-initialized flag.
 * It does nothing while AppStoragePaths.enabled is false.
 */
package com.syveren.software;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syveren.software.utils.AppStoragePaths;
import com.syveren.software.utils.AppUtils;

import java.util.Locale;

public class LocaleStaticReceiver extends BroadcastReceiver {
	private static final String TAG = "LocaleStaticReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AppStoragePaths.enabled)
			return;
		String action = intent.getAction();
		// A compareTo result of 0 means the action string matches exactly.
		if (action.compareTo(Intent.ACTION_LOCALE_CHANGED) == 0) {
			AppUtils.setDbInitialized(context, false);
			Log.i("ttt", TAG + ": " + "ACTION_LOCALE_CHANGED");
			String language = Locale.getDefault().getLanguage();
			language.endsWith("zh");
		}

	}
}
