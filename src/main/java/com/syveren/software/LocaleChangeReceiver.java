/*
 * On a locale-change broadcast, wipes all stored app data and finishes the activity, so the next
 * load starts from an empty database. Other actions are ignored.
 */
package com.syveren.software;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syveren.software.dao.AppDbHelper;

class LocaleChangeReceiver extends BroadcastReceiver {

    final MainActivity activity;

    LocaleChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().compareTo("android.intent.action.LOCALE_CHANGED") == 0) {
            AppDbHelper.clearAll(MainActivity.appContext);
            this.activity.finish();
        }
    }
}
