package com.syveren.software.fragments;

import android.content.DialogInterface;

import com.syveren.software.dao.AppInfo;

public interface AppDialogListener
{
  /**
   * which picks the action for appInfo: 0 info, 1 market, 2 send.
   */
  void onAppAction(DialogInterface dialog, int which, AppInfo appInfo);
}
