/*
 * Shows a grid of share targets and starts the intent of the one tapped. One of the three prepare
 * methods must run before the dialog is shown. Each one fills shareTargets and sets the singleApp
 * and fromText flags that onCreateDialog uses to pick the title and icon. Each returns false when
 * no target was found, so the caller can skip showing the dialog. A long press opens the details
 * screen for the target's package instead of sharing.
 */
package com.syveren.software.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syveren.software.R;
import com.syveren.software.adapters.ShareActionDiaAdapter;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.ShareTargetInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {
	public static final String TAG = ShareDialogFragment.class.getSimpleName();
	private AppInfo appInfo;
	private int mode = -1;
	List<ShareTargetInfo> shareTargets = null;
	private boolean singleApp = false;
	private boolean fromText = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public boolean prepareForApp(Context c, AppInfo appInfo_, int mode_) {
		appInfo = appInfo_;
		mode = mode_;
		singleApp = true;
		fromText = false;
		if (mode == 2) {
			shareTargets = AppUtils.getShareTargets(c, Uri.parse("file://" + appInfo.backupFilePath));
		} else {
			shareTargets = AppUtils.getShareTargets(c, Uri.parse("file://" + appInfo.apkFilePath));
		}
		if (shareTargets == null || shareTargets.size() == 0) { return false; }
		return true;
	}

	/**
	 * Leaves appInfo and mode untouched. Because singleApp is false, onCreateDialog uses the
	 * generic share icon.
	 */
	public boolean prepareForApps(Context c, ArrayList<AppInfo> apps, int mode_) {
		singleApp = false;
		fromText = false;
		shareTargets = AppUtils.getShareTargetsForApps(c, apps, mode_);
		if (shareTargets == null || shareTargets.size() == 0) { return false; }
		return true;
	}

	/**
	 * Does not reset singleApp. This is harmless because onCreateDialog tests fromText first.
	 */
	public boolean prepareForText(Context c, String text) {
		fromText = true;
		shareTargets = AppUtils.getEmailTargets(c, text);
		if (shareTargets == null || shareTargets.size() == 0) { return false; }
		return true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = R.string.send_by;
		Drawable icon = null;
		View view = View.inflate(getActivity(), R.layout.share_action_grid_layout, null);
		if (fromText) {
			title = R.string.email;
			icon = getResources().getDrawable(R.drawable.send1_80x80);
		} else {
			if (singleApp) {
				// In mode 2 the icon is read from the APK file at backupFilePath, otherwise from
				// the installed package.
				if (mode == 2) {
					icon = AppUtils.toIconDrawable(AppUtils.getApkIcon(getActivity(), appInfo.backupFilePath), getActivity());
				} else {
					icon = AppUtils.toIconDrawable(AppUtils.getAppIcon(getActivity(), appInfo.packageName), getActivity());
				}
			} else {
				icon = getResources().getDrawable(R.drawable.share_80x80);
			}
		}

		final com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity()).title(title).icon(icon).customView(view, false).build();
		GridView grid = (GridView) view.findViewById(R.id.gridview);
		// A grid position indexes shareTargets directly, so the adapter must show the targets in
		// list order.
		grid.setAdapter(new ShareActionDiaAdapter(getActivity(), shareTargets));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getActivity().startActivity(shareTargets.get(position).intent);
				dialog.dismiss();
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				AppUtils.showAppDetails(getActivity(), shareTargets.get(position).intent.getPackage());
				dialog.dismiss();
				return true;
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
