/*
 * Passes message code 0 to the activity's onUpdateMessage on the handler's thread and ignores
 * other codes. The activity is held only through a weak reference, so once it has been collected
 * the message is dropped.
 */
package com.syveren.software;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MainHandler extends Handler {

    private WeakReference<MainActivity> activityRef;

    public MainHandler(MainActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                MainActivity activity = this.activityRef.get();
                if (activity != null) {
                    activity.onUpdateMessage();
                }
            default:
        }
    }
}
