package com.syveren.software.fragments;

import java.io.File;

/**
 * Receives the file, its path and the boolean outcome of one file operation.
 */
public abstract interface FileOperationCallback
{
  public abstract void onFileResult(File file, String path, boolean result);
}
