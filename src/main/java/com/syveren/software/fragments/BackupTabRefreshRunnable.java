/*
 * Runnable that, when run, tells the backup tab fragment it holds to fade out its overlay.
 */
package com.syveren.software.fragments;

final class BackupTabRefreshRunnable
  implements Runnable
{
  final BackupAppTabFragmentV2 fragment;

  BackupTabRefreshRunnable(BackupAppTabFragmentV2 fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void run()
  {
    this.fragment.fadeOutOverlay();
  }
}
