/*
 * Draws a circle with a soft shadow. A radial gradient from translucent black to transparent fills
 * a larger circle, and the main circle is painted over it with the caller's paint. Both circles
 * are centred in the bar's current width and height.
 */
package com.syveren.software.unused;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.OvalShape;

class ShadowOvalShape extends OvalShape {

    final CircleProgressBar bar;

    private Paint shaderPaint = new Paint();
    private RadialGradient gradient;
    private int radius;
    private int size;

    /**
	 * @param shadowRadius
	 *            the radius of the shadow
	 * @param circleDiameter
	 *            the diameter of the circle
	 */
    public ShadowOvalShape(CircleProgressBar bar, int shadowRadius, int circleDiameter) {
        super();
        this.bar = bar;
        this.radius = shadowRadius;
        this.size = circleDiameter;
        // The gradient fades over shadowRadius from a centre at half the diameter: diameter 40 and
        // radius 4 put it at (20,20).
        gradient = new RadialGradient(size / 2, size / 2, radius, new int[]{
                0x3D000000, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        shaderPaint.setShader(gradient);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        final int viewWidth = bar.getWidth();
        final int viewHeight = bar.getHeight();
        // The shadow's radius is half the diameter plus the shadow radius, so 20 + 4 = 24 leaves a
        // 4-pixel band outside the main circle.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, (size / 2) + radius,
                shaderPaint);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, (size / 2), paint);
    }
}
