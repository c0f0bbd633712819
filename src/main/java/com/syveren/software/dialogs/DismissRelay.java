package com.syveren.software.dialogs;

import android.content.DialogInterface;

/** 
 * Relays the onDismiss() call from a dialog to the user's own dismiss listener, if one is set.
 */
class DismissRelay implements DialogInterface.OnDismissListener {
	final BaseDialog dialog;

	DismissRelay(BaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Read at dismiss time, so a listener set after this relay was attached is still called.
		if(this.dialog.dismissListener != null) {
			this.dialog.dismissListener.onDismiss(dialog);
		}
	}
	
}
