/*
 * A small stand-in for com.nispok.snackbar, written for this project. It holds only what the app
 * calls: a bar of Android's LinearLayout, TextView and Button shown at the bottom of an activity.
 */
package com.nispok.snackbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nispok.snackbar.listeners.ActionClickListener;

/**
 * A message bar with an optional action button. show adds it to the bottom of the activity's
 * content; it removes itself after its duration, on dismiss or after its action is tapped.
 */
public class Snackbar extends LinearLayout {

    public enum SnackbarDuration {
        LENGTH_SHORT(2000);

        final long millis;

        SnackbarDuration(long millis) {
            this.millis = millis;
        }
    }

    private final TextView textView;
    private final Button actionButton;
    private SnackbarDuration duration = SnackbarDuration.LENGTH_SHORT;
    private ActionClickListener actionListener;
    private boolean showAnimation = true;
    private boolean dismissAnimation = true;
    private boolean animationText = false;
    private boolean showing = false;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(Context context) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xff323232);
        setPadding(pad * 2, pad / 2, pad, pad / 2);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(0, pad, 0, pad);
        addView(textView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        actionButton.setVisibility(GONE);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onActionClicked(Snackbar.this);
                }
                dismiss();
            }
        });
        addView(actionButton);
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public Snackbar duration(SnackbarDuration duration) {
        this.duration = duration;
        return this;
    }

    public Snackbar actionLabel(int labelRes) {
        actionButton.setText(labelRes);
        actionButton.setVisibility(VISIBLE);
        return this;
    }

    public Snackbar actionListener(ActionClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    public Snackbar actionColorList(ColorStateList colors) {
        actionButton.setTextColor(colors);
        return this;
    }

    /**
     * This bar has no swipe gesture, so it is never swiped away; the call keeps the chain.
     */
    public Snackbar swipeToDismiss(boolean swipeToDismiss) {
        return this;
    }

    /**
     * Whether the bar slides up from the bottom when shown.
     */
    public Snackbar showAnimation(boolean animate) {
        this.showAnimation = animate;
        return this;
    }

    /**
     * Whether the bar slides down before it is removed.
     */
    public Snackbar dismissAnimation(boolean animate) {
        this.dismissAnimation = animate;
        return this;
    }

    /**
     * Whether the text slides in when the bar is shown.
     */
    public Snackbar animationText(boolean animate) {
        this.animationText = animate;
        return this;
    }

    public void show(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        showing = true;
        if (showAnimation) {
            startAnimation(slide(1f, 0f));
        }
        if (animationText) {
            textView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
        }
        postDelayed(dismissRunnable, duration.millis);
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        removeCallbacks(dismissRunnable);
        if (dismissAnimation) {
            Animation out = slide(0f, 1f);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            removeFromParent();
                        }
                    });
                }
            });
            startAnimation(out);
        } else {
            removeFromParent();
        }
    }

    private void removeFromParent() {
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Moves the bar vertically by fractions of its own height (0 in place, 1 just below).
     */
    private static Animation slide(float fromY, float toY) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(250);
        return anim;
    }
}
