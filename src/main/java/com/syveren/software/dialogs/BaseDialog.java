package com.syveren.software.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syveren.software.R;

/**
 * Shows a string resource in a dialog. Subclasses decide when; the dialog's dismiss is relayed to
 * dismissListener.
 */
public class BaseDialog {

	private Context context;
	public DialogInterface.OnDismissListener dismissListener;

	public BaseDialog(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Shows the text of resourceId every time it is called; WhatsNewDialog adds the version check.
	 */
	public void showIfNewVersion(int resourceId) {
		TextView textView = new TextView(context);
		textView.setText(resourceId);
		new MaterialDialog.Builder(context)
				.title(R.string.whats_new_title)
				.customView(textView, true)
				.positiveText(R.string.ok)
				.dismissListener(new DismissRelay(this))
				.build()
				.show();
	}
}
