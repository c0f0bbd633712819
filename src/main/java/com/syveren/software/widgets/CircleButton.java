/*
 * Draws a round button: the constructor works out the normal and pressed colours once, each
 * pressed-state change triggers a redraw, and onDraw paints the circle first and the image over
 * it.
 */
package com.syveren.software.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syveren.software.R;

/**
 * A round button: an ImageView that draws a filled circle in the primary colour behind its image,
 * a shade darker while pressed.
 */
public class CircleButton extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int pressedColor;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = getResources().getColor(R.color.primary);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The pressed shade keeps hue and saturation and cuts brightness to 80%, e.g. a value of
        // 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        pressedColor = Color.HSVToColor(Color.alpha(color), hsv);
        circlePaint.setStyle(Paint.Style.FILL);
        setScaleType(ScaleType.CENTER);
        // Being clickable lets the view take the pressed state that onDraw checks.
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // isPressed() picks the circle's colour, so without a redraw here the circle keeps its old
        // shade after a press.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circlePaint.setColor(isPressed() ? pressedColor : color);
        // Half the shorter side keeps the circle inside the view, e.g. 120 by 80 pixels gives a
        // radius of 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}
