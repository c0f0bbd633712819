/*
 * On any broadcast it receives, shows the storage-changed message, posts an EventHelper on the
 * default EventBus and finishes the activity; the intent's action is not checked.
 */
package com.syveren.software;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syveren.software.events.EventHelper;

import de.greenrobot.event.EventBus;

class SdCardReceiver extends BroadcastReceiver {

    final MainActivity activity;

    SdCardReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        MainActivity.showMessageRes(R.string.sdcard_changed);
        EventBus.getDefault().post(new EventHelper());
        this.activity.finish();
    }
}
