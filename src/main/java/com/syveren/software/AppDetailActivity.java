/*
 * Reads an AppInfo and a type from the launching intent and fills the detail rows, taking backup
 * fields when the type is 2 and installed-app fields for any other value. When the intent also
 * carries a start point and the device runs Lollipop or later, a pre-draw listener waits until the
 * root view is laid out and then calls revealFrom. revealFrom turns the screen point into
 * root-local coordinates and grows a circular reveal from there.
 */
package com.syveren.software;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.syveren.software.dao.AppInfo;

/**
 * Shows the recorded fields of an installed app (APP_TYPE 0) or of a backup file (APP_TYPE 2).
 * With REVEAL_START_POSITION, the screen is uncovered in a circle that grows from that point.
 */
public class AppDetailActivity extends BaseActivity {

    AppInfo appInfo;
    int appType = 0; // 2 is a backup

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);

        // Nothing is shown without an AppInfo: the screen closes, and the return keeps the code
        // below from reading the null object.
        appInfo = (AppInfo) getIntent().getParcelableExtra("APP_INFO");
        appType = getIntent().getIntExtra("APP_TYPE", 0);
        if (appInfo == null) {
            finish();
            return;
        }
        setTitle(appInfo.appName);

        ((TextView) findViewById(R.id.detail_name)).setText(appInfo.appName);
        ((TextView) findViewById(R.id.detail_package)).setText(getString(R.string.detail_package, appInfo.packageName));
        ((TextView) findViewById(R.id.detail_version)).setText(getString(R.string.detail_version, appInfo.versionName, appInfo.versionCode));
        ((TextView) findViewById(R.id.detail_modified)).setText(getString(R.string.detail_modified, appInfo.lastModifiedTimeStr));
        TextView sizeView = (TextView) findViewById(R.id.detail_size);
        TextView installDateView = (TextView) findViewById(R.id.detail_install_date);
        TextView pathView = (TextView) findViewById(R.id.detail_path);
        TextView installStateView = (TextView) findViewById(R.id.detail_install_state);

        // Any type other than 2, an unknown value included, takes the installed-app branch.
        if (appType == 2) {
            // A backup has its file's size and path, and whether its package is installed.
            sizeView.setText(getString(R.string.detail_size, Formatter.formatFileSize(this, appInfo.backupSize)));
            pathView.setText(getString(R.string.detail_backup_path, appInfo.backupFilePath));
            installStateView.setText(getString(R.string.detail_install_state, getString(appInfo.appType.labelResId)));
            // A backup has no install date, so that row is removed from the layout instead of
            // being left blank.
            installDateView.setVisibility(View.GONE);
        } else {
            sizeView.setText(getString(R.string.detail_size, appInfo.appSizeStr));
            installDateView.setText(getString(R.string.detail_install_date, appInfo.firstTimeInstallDate));
            pathView.setText(getString(R.string.detail_apk_path, appInfo.apkFilePath));
            // An installed app has no install-state row; GONE also frees its space.
            installStateView.setVisibility(View.GONE);
        }

        // Only put by callers where AppUtils.supportsRevealTransition holds: the on-screen {x, y}.
        final int[] startPosition = getIntent().getIntArrayExtra("REVEAL_START_POSITION");
        // A missing start point means no animation. The reveal API exists only from Lollipop, so
        // older devices show the screen at once.
        if (startPosition != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View root = findViewById(R.id.detail_root);
            root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the reveal starts once, on the first
                    // frame, when the root's size and location are known; returning true lets that
                    // frame draw.
                    root.getViewTreeObserver().removeOnPreDrawListener(this);
                    revealFrom(root, startPosition);
                    return true;
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void revealFrom(View root, int[] startPosition) {
        int[] rootPosition = new int[2];
        root.getLocationOnScreen(rootPosition);
        // For example, a start point of (500, 800) with the root placed at (0, 200) on screen
        // gives cx 500 and cy 600.
        int cx = startPosition[0] - rootPosition[0];
        int cy = startPosition[1] - rootPosition[1];
        // The circle ends at the root's corner farthest from the start point.
        float endRadius = (float) Math.hypot(Math.max(cx, root.getWidth() - cx), Math.max(cy, root.getHeight() - cy));
        // The circle grows from radius 0 to that corner over 350 ms.
        ViewAnimationUtils.createCircularReveal(root, cx, cy, 0, endRadius).setDuration(350L).start();
    }
}
