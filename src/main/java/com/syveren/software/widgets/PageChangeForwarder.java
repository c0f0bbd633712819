/*
 * Keeps a PagerSlidingTabStrip in step with its ViewPager. Each pager event writes the strip's
 * package-visible position fields, scrolls or restyles the tabs, and is then passed on to the
 * strip's delegate listener when one is set.
 */
package com.syveren.software.widgets;

import android.support.v4.view.ViewPager;

class PageChangeForwarder implements ViewPager.OnPageChangeListener {
  final PagerSlidingTabStrip tabStrip;

  PageChangeForwarder(PagerSlidingTabStrip tabStrip) {
    this.tabStrip = tabStrip;
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Once scrolling settles, the strip snaps to the current item with zero offset.
    if (state == ViewPager.SCROLL_STATE_IDLE) {
      tabStrip.scrollToChild(tabStrip.pager.getCurrentItem(), 0);
    }

    if (tabStrip.delegatePageListener != null) {
      tabStrip.delegatePageListener.onPageScrollStateChanged(state);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    tabStrip.currentPosition = position;
    tabStrip.currentPositionOffset = positionOffset;

    // The fraction is scaled by the current tab's width: an offset of 0.5 on a 200-pixel tab
    // scrolls 100 pixels.
    tabStrip.scrollToChild(position, (int) (positionOffset * tabStrip.tabsContainer.getChildAt(
        position).getWidth()));

    // Redraw so the indicator follows the updated position fields.
    tabStrip.invalidate();

    if (tabStrip.delegatePageListener != null) {
      tabStrip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
  }

  @Override
  public void onPageSelected(int position) {
    tabStrip.selectedPosition = position;
    tabStrip.updateTabStyles();

    if (tabStrip.delegatePageListener != null) {
      tabStrip.delegatePageListener.onPageSelected(position);
    }
  }

}
