/*
 * Applies pivot, rotation, scale, translation and alpha to a view by attaching itself as a
 * zero-duration, fill-after Animation. On each draw, applyTransformation builds a matrix from the
 * stored fields. wrap keeps one instance per view in a weak map. Each geometry setter snapshots
 * the old bounds, changes its field, then invalidates the parent over the union of old and new
 * bounds. The view is held weakly; once it is gone, redraws are skipped and view-based getters
 * return zero.
 */
package com.view.transform;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransform extends Animation {

	private final WeakReference<View> viewRef;

	private float pivotX;
	private float pivotY;
	private boolean hasPivot;
	private float rotationX;
	private float rotationY;
	private float rotationZ;
	private float translationX;
	private float translationY;
	private float alpha = 1;
	private float scaleX = 1;
	private float scaleY = 1;
	private final Camera camera = new Camera();
	private final RectF bounds = new RectF();
	private final RectF tmpBounds = new RectF();
	private final Matrix matrix = new Matrix();

	/**
	 * True below API 11; computed by parsing the SDK string.
	 */
	public static final boolean legacySdk = Integer.parseInt(Build.VERSION.SDK)
			< Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Weak keys let views be collected without removing them from the map.
	 */
	private final static WeakHashMap<View, ViewTransform> animators = new WeakHashMap<View, ViewTransform>();

	public static ViewTransform wrap(View view) {
		ViewTransform viewTransform = animators.get(view);
		// The cached instance is reused only while it is still the view's animation. Otherwise a
		// fresh one with default values replaces it, both on the view and in the map.
		if (viewTransform == null || viewTransform != view.getAnimation()) {
			viewTransform = new ViewTransform(view);
			animators.put(view, viewTransform);
		}
		return viewTransform;
	}

	/**
	 * Creates a new instance wrapping the given view.
	 * 
	 * @param view
	 *            The view being animated/transformed.
	 */
	private ViewTransform(final View view) {
		// Zero duration with fill-after keeps the transformation applied after the animation ends,
		// so the stored values persist across draws.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		this.viewRef = new WeakReference<>(view);
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * Alpha does not change bounds, so only the view itself is invalidated.
	 */
	public void setAlpha(float alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			final View view = viewRef.get();
			if (view != null) {
				view.invalidate();
			}
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		final View view = viewRef.get();
		if (view != null) {
			transformation.setAlpha(alpha);
			computeMatrix(transformation.getMatrix(), view);
		}
	}

	/**
	 * Composes onto the given matrix. The rotation branch overwrites it through camera.getMatrix,
	 * while scale and translation only post-multiply, so computeBounds resets it first. The pivot
	 * is the view's center until a pivot setter has run.
	 */
	private void computeMatrix(final Matrix matrix, final View view) {
		final float viewWidth = view.getWidth();
		final float viewHeight = view.getHeight();
		final boolean pivotSet = hasPivot;
		final float px = pivotSet ? pivotX : viewWidth / 2f;
		final float py = pivotSet ? pivotY : viewHeight / 2f;
		final float rx = rotationX;
		final float ry = rotationY;
		final float rz = rotationZ;
		if (rx != 0 || ry != 0 || rz != 0) {
			final Camera camera = this.camera;
			camera.save();
			camera.rotateX(rx);
			camera.rotateY(ry);
			camera.rotateZ(-rz);
			camera.getMatrix(matrix);
			camera.restore();
			// The camera rotates about the origin; shifting by the pivot before and after makes
			// the rotation happen about the pivot instead.
			matrix.preTranslate(-px, -py);
			matrix.postTranslate(px, py);
		}
		final float sx = scaleX;
		final float sy = scaleY;
		if (sx != 1f || sy != 1f) {
			matrix.postScale(sx, sy);
			// Keeps the pivot fixed under scaling. For example, with width 100, px 50 and sx 2,
			// the shift is -(0.5)(200-100) = -50, so x 50 maps to 100 then back to 50.
			matrix.postTranslate(-(px / viewWidth) * ((sx * viewWidth) - viewWidth),
					-(py / viewHeight) * ((sy * viewHeight) - viewHeight));
		}
		matrix.postTranslate(translationX, translationY);
	}

	/**
	 * Maps the view's rectangle through the current transform and offsets it by left and top into
	 * parent coordinates. Flipping by negative scale can invert the edges, so they are swapped
	 * back.
	 */
	private void computeBounds(final RectF bounds, final View view) {
		bounds.set(0f, 0f, view.getWidth(), view.getHeight());
		final Matrix matrix = this.matrix;
		matrix.reset();
		computeMatrix(matrix, view);
		matrix.mapRect(bounds);
		bounds.offset(view.getLeft(), view.getTop());

		// Straighten bounds' rect
		if (bounds.right < bounds.left) {
			final float left = bounds.right;
			bounds.right = bounds.left;
			bounds.left = left;
		}
		if (bounds.bottom < bounds.top) {
			final float top = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = top;
		}
	}

	/**
	 * Records the area covered before a change, so invalidateParent can also repaint what the view
	 * is leaving.
	 */
	private void updateBounds() {
		final View view = viewRef.get();
		if (view != null) {
			computeBounds(bounds, view);
		}
	}

	private void invalidateParent() {
		final View view = viewRef.get();
		if (view != null && view.getParent() != null) {
			final RectF tmpBounds = this.tmpBounds;
			computeBounds(tmpBounds, view);
			// The union with the old snapshot, rounded outward with floor and ceil, covers both
			// the vacated area and the new area, including partial pixels.
			tmpBounds.union(bounds);
			((View) view.getParent()).invalidate((int) Math.floor(tmpBounds.left),
					(int) Math.floor(tmpBounds.top),
					(int) Math.ceil(tmpBounds.right),
					(int) Math.ceil(tmpBounds.bottom));
		}
	}

	public float getPivotX() {
		return pivotX;
	}

	public void setPivotX(final float pivotX) {
		// The first call sets hasPivot even if the value is unchanged. After that, pivotY is used
		// as stored (0 unless set) instead of the view's center.
		if (!hasPivot || this.pivotX != pivotX) {
			updateBounds();
			hasPivot = true;
			this.pivotX = pivotX;
			invalidateParent();
		}
	}

	public float getPivotY() {
		return pivotY;
	}

	public void setPivotY(final float pivotY) {
		if (!hasPivot || this.pivotY != pivotY) {
			updateBounds();
			hasPivot = true;
			this.pivotY = pivotY;
			invalidateParent();
		}
	}

	public float getRotationZ() {
		return rotationZ;
	}

	public void setRotationZ(final float rotationZ) {
		if (this.rotationZ != rotationZ) {
			updateBounds();
			this.rotationZ = rotationZ;
			invalidateParent();
		}
	}

	public float getRotationX() {
		return rotationX;
	}

	public void setRotationX(final float rotationX) {
		if (this.rotationX != rotationX) {
			updateBounds();
			this.rotationX = rotationX;
			invalidateParent();
		}
	}

	public float getRotationY() {
		return rotationY;
	}

	public void setRotationY(final float rotationY) {
		if (this.rotationY != rotationY) {
			updateBounds();
			this.rotationY = rotationY;
			invalidateParent();
		}
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(final float scaleX) {
		if (this.scaleX != scaleX) {
			updateBounds();
			this.scaleX = scaleX;
			invalidateParent();
		}
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(final float scaleY) {
		if (this.scaleY != scaleY) {
			updateBounds();
			this.scaleY = scaleY;
			invalidateParent();
		}
	}

	/**
	 * This returns the view's own scroll, not a transform value.
	 */
	public int getScrollX() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getScrollX();
	}

	public void setTranslationX(final float translationX) {
		if (this.translationX != translationX) {
			updateBounds();
			this.translationX = translationX;
			invalidateParent();
		}
	}

	public int getScrollY() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getScrollY();
	}

	public void setTranslationY(final float translationY) {
		if (this.translationY != translationY) {
			updateBounds();
			this.translationY = translationY;
			invalidateParent();
		}
	}

	public float getTranslationX() {
		return translationX;
	}

	/**
	 * Converts an absolute position in the parent into a translation from the layout left edge.
	 * For example, left 40 and x 100 give a translationX of 60.
	 */
	public void setX(final float x) {
		final View view = viewRef.get();
		if (view != null) {
			setTranslationX(x - view.getLeft());
		}
	}

	public float getTranslationY() {
		return translationY;
	}

	public void setY(final float y) {
		final View view = viewRef.get();
		if (view != null) {
			setTranslationY(y - view.getTop());
		}
	}

	/**
	 * The inverse of setX: layout left plus translation.
	 */
	public float getX() {
		final View view = viewRef.get();
		return view == null ? 0f : view.getLeft() + translationX;
	}

	public float getY() {
		final View view = viewRef.get();
		return view == null ? 0f : view.getTop() + translationY;
	}

}
