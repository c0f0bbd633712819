package com.syveren.software.fragments;

import java.io.File;

/**
 * Receives the chosen folder, the tag the picker was opened with and whether the folder lies on
 * the external SD card.
 */
public interface FileOperationCallback
{
  void onFileResult(File file, String tag, boolean onSdCard);
}
