package com.syveren.software.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager, one TextView per page, with an indicator line under the
 * current tab that follows the pager while it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

  LinearLayout tabsContainer;
  ViewPager pager;
  ViewPager.OnPageChangeListener delegatePageListener;
  private final PageChangeForwarder pageListener = new PageChangeForwarder(this);

  int currentPosition = 0;
  float currentPositionOffset = 0f;
  int selectedPosition = 0;

  private final Paint indicatorPaint = new Paint();
  private int indicatorHeight;
  private int tabPadding;
  private int lastScrollX = 0;

  public PagerSlidingTabStrip(Context context) {
    this(context, null);
  }

  public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFillViewport(true);
    setWillNotDraw(false);

    tabsContainer = new LinearLayout(context);
    tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(tabsContainer);

    indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    indicatorPaint.setAntiAlias(true);
    indicatorPaint.setStyle(Paint.Style.FILL);
    indicatorPaint.setColor(Color.WHITE);
  }

  public void setViewPager(ViewPager pager) {
    this.pager = pager;
    pager.setOnPageChangeListener(pageListener);
    notifyDataSetChanged();
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.delegatePageListener = listener;
  }

  /**
   * Rebuilds the tabs from the adapter's page titles, e.g. after a title's count changed.
   */
  public void notifyDataSetChanged() {
    tabsContainer.removeAllViews();
    int count = pager.getAdapter().getCount();
    for (int i = 0; i < count; i++) {
      addTab(i, pager.getAdapter().getPageTitle(i));
    }
    currentPosition = pager.getCurrentItem();
    selectedPosition = currentPosition;
    updateTabStyles();
  }

  private void addTab(final int position, CharSequence title) {
    TextView tab = new TextView(getContext());
    tab.setText(title);
    tab.setGravity(Gravity.CENTER);
    tab.setSingleLine();
    tab.setPadding(tabPadding, 0, tabPadding, 0);
    tab.setFocusable(true);
    tab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        pager.setCurrentItem(position);
      }
    });
    // Tabs share the width equally when they fit; otherwise the strip scrolls.
    tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
  }

  /**
   * The selected tab's title is fully opaque, the others are dimmed.
   */
  void updateTabStyles() {
    for (int i = 0; i < tabsContainer.getChildCount(); i++) {
      TextView tab = (TextView) tabsContainer.getChildAt(i);
      tab.setTextColor(i == selectedPosition ? Color.WHITE : 0x99ffffff);
    }
  }

  /**
   * Scrolls so the tab at position, moved on by offset pixels, is in view.
   */
  void scrollToChild(int position, int offset) {
    if (tabsContainer.getChildCount() == 0) {
      return;
    }
    int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
    if (newScrollX != lastScrollX) {
      lastScrollX = newScrollX;
      scrollTo(newScrollX, 0);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (isInEditMode() || tabsContainer.getChildCount() == 0) {
      return;
    }
    // Between two tabs the line is interpolated, e.g. offset 0.5 draws it halfway to the next tab.
    View currentTab = tabsContainer.getChildAt(currentPosition);
    float left = currentTab.getLeft();
    float right = currentTab.getRight();
    if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
      View nextTab = tabsContainer.getChildAt(currentPosition + 1);
      left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
      right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
    }
    int height = getHeight();
    canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
  }
}
