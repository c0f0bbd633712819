/*
 * Builds a ShareDialogFragment, lets it prepare for one app, several apps or a text message, and
 * shows it only when preparation succeeds. When preparation fails, a message is shown instead and
 * null is returned, so callers must check the result before using the fragment. Each shown dialog
 * is added under ShareDialogFragment.TAG through the activity's support fragment manager.
 */
package com.syveren.software.utils;

import android.support.v4.app.FragmentActivity;

import com.syveren.software.MainActivity;
import com.syveren.software.R;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.fragments.ShareDialogFragment;

import java.util.ArrayList;

/**
 * Tool that can show share dialog
 */
public class ShareDialogHelper {

    /**
     * The mode is passed unchanged to prepareForApp. A false result is reported with the
     * no_app_can_handle_share message.
     */
    public static ShareDialogFragment showShareDialog(FragmentActivity activity, AppInfo appInfo, int mode) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        if (shareDialogFragment.prepareForApp(activity, appInfo, mode)) {
            shareDialogFragment.show(activity.getSupportFragmentManager(), ShareDialogFragment.TAG);
        } else {
            MainActivity.showMessageRes(R.string.no_app_can_handle_share);
            return null;
        }
        return shareDialogFragment;
    }

    /**
     * Same flow as showShareDialog, but for plain text; failure uses the no_app_can_handle_send
     * message instead.
     */
    public static ShareDialogFragment showSendDialog(FragmentActivity activity, String message) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        if (shareDialogFragment.prepareForText(activity, message)) {
            shareDialogFragment.show(activity.getSupportFragmentManager(), ShareDialogFragment.TAG);
        } else {
            MainActivity.showMessageRes(R.string.no_app_can_handle_send);
            return null;
        }
        return shareDialogFragment;
    }

    public static ShareDialogFragment showShareListDialog(FragmentActivity activity, ArrayList<AppInfo> appInfoList,
                                                          int mode) {
        // A single-entry list goes through showShareDialog so it gets the one-app preparation. Any
        // other size, including an empty list, goes to prepareForApps.
        if (appInfoList.size() == 1) {
            return showShareDialog(activity, appInfoList.get(0), mode);
        } else {
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            if (shareDialogFragment.prepareForApps(activity, appInfoList, mode)) {
                shareDialogFragment.show(activity.getSupportFragmentManager(), ShareDialogFragment.TAG);
            } else {
                MainActivity.showMessageRes(R.string.no_app_can_handle_share);
                return null;
            }
            return shareDialogFragment;
        }
    }
}
