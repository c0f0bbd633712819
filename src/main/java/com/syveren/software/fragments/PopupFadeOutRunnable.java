package com.syveren.software.fragments;

/**
 * Fades out the user apps tab fragment's scroll popup when run. It holds that fragment until then.
 */
final class PopupFadeOutRunnable
  implements Runnable
{
  final UserAppsTabFragment fragment;

  PopupFadeOutRunnable(UserAppsTabFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    this.fragment.fadeOutPopup();
  }
}
