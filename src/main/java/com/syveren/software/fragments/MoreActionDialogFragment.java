/*
 * Shows a per-app action dialog for one AppInfo with market, send and an optional info row, each
 * reporting a numeric action code to AppDialogListener. configure must be called before the dialog
 * is shown, because onCreateDialog reads the app, type, listener and showInfo fields. The icon
 * comes from the installed package or from the APK file depending on the type, with the system
 * default app icon as the fallback.
 */
package com.syveren.software.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syveren.software.R;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.AppUtils;

public class MoreActionDialogFragment extends DialogFragment {
    /**
     * Simple class name, usable as the tag when showing this dialog.
     */
    public static final String TAG = MoreActionDialogFragment.class.getSimpleName();

    AppInfo appInfo;
    /**
     * Only 0 (installed app) and 2 (APK file) load a specific icon; the initial -1 or any other
     * value gets the default icon.
     */
    private int appType = -1;
    private boolean showInfo = false;
    public AppDialogListener listener;

    private void noOp() {
    }

    private void doNothing() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Stores everything onCreateDialog needs; nothing is saved to the bundle, so after recreation
     * these fields are empty.
     */
    public void configure(
            AppInfo appInfo,
            int type,
            boolean showInfo,
            AppDialogListener listener
    ) {
        this.appInfo = appInfo;
        this.appType = type;
        this.listener = listener;
        this.showInfo = showInfo;
    }

    /**
     * Recreated by the system after a configuration change, configure was never called: the
     * dialog has nothing to show and is dismissed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appInfo == null) {
            // setShowsDialog(false) stops the fragment from building a dialog, which would
            // otherwise read the null appInfo.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Drawable drawable = null;
        View view = View.inflate(getActivity(), R.layout.user_more_action_dia, null);
        // Installed apps are looked up by package name, while APK entries read the icon from their
        // file path.
        if (appType == 0) {
            drawable = AppUtils.getAppIcon(getActivity(), appInfo.packageName);
        } else if (appType == 2) {
            drawable = AppUtils.getApkIcon(getActivity(), appInfo.apkFilePath);
        }

        // Falls back to the platform's default app icon when no icon could be loaded.
        if (drawable == null)
            drawable = getResources().getDrawable(
                    android.R.drawable.sym_def_app_icon
            );

        final MaterialDialog dialog = new MaterialDialog.Builder(
                getActivity())
                .title(appInfo.appName)
                .icon(drawable)
                .customView(view, false).build();
        view.findViewById(R.id.marketLayout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Action code 1 is sent for the market row; the listener is called before
                        // the dialog is dismissed.
                        listener.onAppAction(dialog, 1, appInfo);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.sendLayout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Action code 2 is sent for the send row.
                        listener.onAppAction(dialog, 2, appInfo);
                        dialog.dismiss();
                    }
                });

        final View infoContainer = view.findViewById(R.id.infoLinear);

        // The info row is shown and wired to action code 0 only when showInfo is set; otherwise it
        // takes no space in the layout.
        if (showInfo) {
            infoContainer.setVisibility(View.VISIBLE);
            view.findViewById(R.id.infoLayout)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAppAction(dialog, 0, appInfo);
                            dialog.dismiss();
                        }
                    });
        }else{
            infoContainer.setVisibility(View.GONE);
        }

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
