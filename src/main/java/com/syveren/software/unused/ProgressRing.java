/*
 * Draws a progress arc for a drawable host. Start trim, end trim and rotation, each a fraction of
 * a full turn, set the arc. An optional triangular arrow marks the arc's end, and a centre circle
 * is filled when alpha is below 255. Geometry setters ask the callback to redraw, so the host must
 * pass a non-null callback. storeOriginals snapshots trim and rotation for the stored getters,
 * while resetOriginals zeroes both the snapshot and the live values. setInsets reads strokeWidth
 * and centerRadius, so it belongs after both are set.
 */
package com.syveren.software.unused;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * @description: 进度环形图
 */
class ProgressRing {
	
	private final RectF ringBounds = new RectF();
	
	private final Paint ringPaint = new Paint();
	private final Paint arrowPaint = new Paint();
	private final Paint circlePaint = new Paint();
	
	private final Drawable.Callback callback;
	
	private float startTrim = 0.0f;
    private float endTrim = 0.0f;
    private float rotation = 0.0f;
    private float strokeWidth = 5.0f;
    /**
     * The default inset is half the default stroke width, so a stroke centred on the inset oval
     * stays inside the bounds.
     */
    private float strokeInset = 2.5f;
    private float storedStartTrim;
    private float storedEndTrim;
    private float storedRotation;
    private float arrowScale;
    private double centerRadius;
	private int arrowWidth;
	private int arrowHeight;
	private int alpha;//圆心透明度
	private int circleColor;//圆心颜色
	/**
	 * The ring and the arrow both use colors[colorIndex], so colorIndex must stay below the array
	 * length.
	 */
	private int colors[] = {Color.BLACK, Color.RED, Color.YELLOW};
	private int colorIndex;
	private Path arrowPath;
	private boolean arrowShow;
	
	public ProgressRing(Drawable.Callback callback) {
		this.callback = callback;
		ringPaint.setStrokeCap(Paint.Cap.SQUARE);
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setStyle(Paint.Style.FILL);
		arrowPaint.setAntiAlias(true);
	}
	
	public void advanceColor() {
		// Wraps around: with three colours, index 2 advances to 0.
		colorIndex = (colorIndex + 1) % colors.length;
	}
	
	
	/**
	 * Set the colors for ring
	 */
	public void setColors(int[] colors) {
		// A null array becomes a single black entry, and the index resets to 0 so it is in range
		// for the new array.
		this.colors = colors != null ? colors : new int[] {Color.BLACK};
		setColorIndex(0);
	}
	
	
	public void setColorIndex(int index) {
		colorIndex = index;
	}
	
	
	public int getAlpha() {
		return alpha;
	}
	
	
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	
	
	/**
	 * Set the center circle's color
	 */
	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}
	
	
	/**
	 * Slide start
	 */
	public float getStartTrim() {
		return startTrim;
	}
	
	
	public void setStartTrim(float f) {
		startTrim = f;
		invalidateSelf();
	}
	
	
	/**
	 * Slide end
	 */
	public float getEndTrim() {
		return endTrim;
	}
	
	
	public void setEndTrim(float f) {
		endTrim = f;
		invalidateSelf();
	}
	
	
	public void setRotation(float f) {
		rotation = f;
		invalidateSelf();
	}
	
	
	public float getStrokeWidth() {
		return strokeWidth;
	}
	
	
	public void setStrokeWidth(float f) {
		strokeWidth = f;
		ringPaint.setStrokeWidth(f);
		invalidateSelf();
	}
	
	
	/**
	 * Main circle radius or called center radius
	 */
	public double getCenterRadius() {
		return centerRadius;
	}
    
	public void setCenterRadius(double d) {
        // Unlike the trim setters, this does not request a redraw; it feeds the next setInsets
        // call and the arrow position.
        centerRadius = d;
	}

	
	public float getStoredStartTrim() {
		return storedStartTrim;
	}
	
	
	public float getStoredEndTrim() {
		return storedEndTrim;
	}
	
	
	public float getStoredRotation() {
		return storedRotation;
	}
	
	
	public void storeOriginals() {
		storedStartTrim = startTrim;
		storedEndTrim = endTrim;
		storedRotation = rotation;
	}
	
	
	/**
	 * Zeroes the snapshot directly and the live values through their setters, so this requests
	 * three redraws.
	 */
	public void resetOriginals() {
		storedStartTrim = 0.0f;
		storedEndTrim = 0.0f;
		storedRotation = 0.0f;
		setStartTrim(0.0f);
		setEndTrim(0.0f);
		setRotation(0.0f);
	}
	
	
	private void invalidateSelf() {
		callback.invalidateDrawable(null);
	}
	
	
	/**
	 * Set start arrow's width and height
	 */
	public void setArrowDimensions(float width, float height) {
		// The casts truncate, so a width of 7.9 becomes 7.
		arrowWidth = (int) width;
		arrowHeight = (int) height;
	}
	
	
	public void setInsets(int width, int height) {
		float minSide = Math.min(width, height);
		// Example: with width 100, height 80 and centerRadius 30, the inset is 40 - 30 = 10.
		// Without a radius, a stroke of 5 gives ceil(2.5) = 3.
		if (centerRadius <= 0.0D || minSide < 0.0F)
			//小数点后取整
			strokeInset = (float) Math.ceil(strokeWidth / 2.0F);
		else
			strokeInset = (float) (minSide / 2.0F - centerRadius);
	}
	
	
	/**
	 * Draw the progress
	 */
	public void draw(Canvas canvas, Rect bounds) {
	    ringBounds.set(bounds);
	    ringBounds.inset(strokeInset, strokeInset);
	    // Start angle and sweep in degrees. Start 0.1, end 0.35 and rotation 0.25 give startAngle=126
	    // and sweepAngle=90.
	    float startAngle = (startTrim + rotation) * 360.0F;
	    // Rotation cancels out, so the sweep is (endTrim - startTrim) * 360, which is negative
	    // when end is before start.
	    float sweepAngle = (endTrim + rotation) * 360.0F - startAngle;
	    ringPaint.setColor(colors[colorIndex]);
	    canvas.drawArc(ringBounds, startAngle, sweepAngle, false, ringPaint);
	    drawArrow(canvas, startAngle, sweepAngle, bounds);
	    if (alpha < 255) {
	      circlePaint.setColor(circleColor);
	      circlePaint.setAlpha(255 - alpha);
	      // Opacity is the inverse of alpha: alpha 0 draws the circle opaque, and 255 skips it.
	      // The radius is half the bounds width by integer division.
	      canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2, circlePaint);
	    }
	  }
	
	
	/**
	 * Draw the arrow at the end of the arc
	 */
	private void drawArrow(Canvas canvas, float startAngle, float sweepAngle, Rect bounds) {
	    if (!arrowShow) {
	      return;
	    }
	    // The path is created once and then reset on later frames.
	    if (arrowPath == null) {
	      arrowPath = new Path();
	      arrowPath.setFillType(Path.FillType.EVEN_ODD);
	    } else {
	      arrowPath.reset();
	    }
	    // The angle is 0, so the point lies centerRadius to the right of the centre: a centre of
	    // (50,50) with radius 30 gives (80,50).
	    float x = (float) (centerRadius * Math.cos(0.0D) + bounds.exactCenterX());
	    float y = (float) (centerRadius * Math.sin(0.0D) + bounds.exactCenterY());
	    arrowPath.moveTo(0.0F, 0.0F);
	    arrowPath.lineTo(arrowWidth * arrowScale, 0.0F);
	    float halfWidth = arrowWidth * arrowScale / 2.0F;
	    arrowPath.lineTo(halfWidth, arrowHeight * arrowScale);
	    // Moves the triangle so its base is centred on that point, with its tip arrowHeight *
	    // arrowScale below it.
	    arrowPath.offset(x - halfWidth, y);
	    arrowPath.close();
	    arrowPaint.setColor(colors[colorIndex]);
	    float clampedSweep = sweepAngle < 0.0F ? 0.0F : sweepAngle;
	    // Turns the canvas about the centre to the arc's end. A negative sweep is clamped, leaving
	    // the arrow at startAngle; start 126 and sweep 90 rotate by 216. The rotation stays on the
	    // canvas for the centre circle, which shares this pivot.
	    canvas.rotate(startAngle + clampedSweep - 0.0F, bounds.exactCenterX(), bounds.exactCenterY());
	    canvas.drawPath(arrowPath, arrowPaint);
	  }

	
	public void setColorFilter(ColorFilter filter) {
	    // Only the ring paint gets the filter; the arrow and circle paints are unaffected.
	    ringPaint.setColorFilter(filter);
	    invalidateSelf();
	  }
	
	
	/**
	 * Set arrow show or hide
	 */
	public void setArrowShow(boolean flag) {
	    // A redraw is requested only when the value actually changes.
	    if (arrowShow != flag) {
	      arrowShow = flag;
	      invalidateSelf();
	    }
	  }
	
	
	public void setArrowScale(float f) {
	    if (f != arrowScale) {
	      arrowScale = f;
	      invalidateSelf();
	    }
	}
    
	
}
