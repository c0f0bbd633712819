package com.syveren.software.fragments;

import android.content.DialogInterface;

import com.syveren.software.dao.AppInfo;

public abstract interface AppDialogListener
{
  /**
   * which picks the action for appInfo. This fragment handles 1 and 2.
   */
  public abstract void onAppAction(DialogInterface dialog, int which, AppInfo appInfo);
}
