package com.syveren.software.utils;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class GradientDrawables {
	/**
	 * Creates a gradient Drawable with different shades of a colour.
	 * Use a Gravity flag to determine the direction of the gradient.
	 *
	 * @param    colour    the colour to use, possibly with alpha
	 * @param    levels    the number of levels in the gradient (at least 2)
	 * @param    gravity    the position of the gradient
	 * @return    a gradient Drawable instance
	 */
	@SuppressWarnings("deprecation")
    public static Drawable createGradient(final int colour, int levels, final int gravity) {
		// With a single level, levels - 1 would be zero in the position step below.
		levels = Math.max(levels, 2);

		final float pos0 = 0; // start
		final float pos1 = 1.0f; // finish

		float startX;
		float endX;
		float startY;
		float endY;

        // Alpha rises toward the end point, so LEFT runs from x=1 to x=0 and puts the opaque end
        // at the left; without horizontal gravity, x stays fixed.
        switch(gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.LEFT:
				startX = pos1;
				endX = pos0;
				break;

			case Gravity.RIGHT:
				startX = pos0;
				endX = pos1;
				break;

			default:
				startX = pos0;
				endX = pos0;
		}

        // Vertical works the same way: TOP puts the opaque end at the top. With neither axis set,
        // start equals end.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                startY = pos1;
                endY = pos0;
                break;

            case Gravity.BOTTOM:
                startY = pos0;
                endY = pos1;
                break;

            default:
                startY = pos0;
                endY = pos0;
        }

		final PaintDrawable d = new PaintDrawable();
		d.setShape(new RectShape());
		final int[] colours = new int[levels]; // generated colours

		final int r = Color.red(colour);
		final int g = Color.green(colour);
		final int b = Color.blue(colour);
		final int a = Color.alpha(colour);

        // alpha grows with the cube of the level position
        for (int i = 0; i < levels; i++) {
            // pos spans 0 to 1; e.g. with 3 levels the alpha factors are 0, 0.125 and 1 times the
            // colour's alpha.
            final float pos = i * 1.0f / (levels - 1);
            final double value = Math.pow(pos, 3.0);
            colours[i] = Color.argb((int) ((float) Math.max(0.0, Math.min(1.0, value)) * a), r, g, b);
        }

		// Copied into finals so the anonymous factory can capture them.
		final float f1 = startX;
		final float f2 = startY;
		final float f3 = endX;
		final float f4 = endY;
		final int[] c = colours;

		d.setShaderFactory(new ShapeDrawable.ShaderFactory() {
			private final float startX = f1;
			private final float startY = f2;
			private final float endX = f3;
			private final float endY = f4;
			private final int[] colours = c;

			@Override
			public Shader resize(final int width, final int height) {
				// Called on each resize, scaling the 0..1 endpoints to the drawable's current
				// size.
				return new LinearGradient(width * startX, height * startY, width * endX, height
										      * endY, colours, null, Shader.TileMode.CLAMP);
			}
		});

		return d;
	}
}
