/*
 * Shows a titled MaterialDialog whose body is the inflated progress_loading layout, holding an
 * ArcProgress and a message TextView. The constructor builds the dialog but does not display it,
 * so show() must be called. The other methods forward straight to the dialog or to one of the two
 * views, so progress, maximum, bottom text and message can be changed while it is showing.
 */
package com.syveren.software.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.syveren.software.R;

public class LoadingDialog {

  private MaterialDialog dialog;
  private ArcProgress arcProgress;
  private TextView messageText;

  public LoadingDialog(Context context, String title, String message) {
    View root = View.inflate(context, R.layout.progress_loading, null);
    arcProgress = (ArcProgress) root.findViewById(R.id.arc_progress);
    messageText = (TextView) root.findViewById(R.id.txt);
    // The false argument keeps the custom view from being wrapped in a scroll view.
    dialog = new MaterialDialog.Builder(context).title(title).customView(root, false).build();
    messageText.setText(message);
  }

  public void show() {
    dialog.show();
  }

  public void setMax(int max) {
    arcProgress.setMax(max);
  }

  public void setBottomText(String text) {
    arcProgress.setBottomText(text);
  }

  public void setCancelable(boolean cancelable) {
    dialog.setCancelable(cancelable);
  }

  public void setProgress(int progress) {
    arcProgress.setProgress(progress);
  }

  public void setMessage(String message) {
    messageText.setText(message);
  }

  public boolean isShowing() {
    return dialog.isShowing();
  }

  public void dismiss() {
    dialog.dismiss();
  }
}
