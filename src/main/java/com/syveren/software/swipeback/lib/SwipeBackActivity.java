package com.syveren.software.swipeback.lib;

import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;

/**
 * An activity that a drag from its left edge closes: a drag that starts within the edge and moves
 * right past a third of the window width finishes the activity.
 */
public class SwipeBackActivity extends ActionBarActivity {

    private static final int EDGE_SIZE_DP = 24;

    private boolean swipeBackEnabled = true;
    private boolean tracking = false;
    private float downX;

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
        tracking = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float edge = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                    tracking = ev.getX() <= edge;
                    downX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    if (tracking && ev.getX() - downX > getWindow().getDecorView().getWidth() / 3) {
                        tracking = false;
                        // The views that saw the drag start are told it is over.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        finish();
                        return true;
                    }
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        tracking = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
