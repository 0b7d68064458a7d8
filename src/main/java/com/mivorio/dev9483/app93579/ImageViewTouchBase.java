/*
 * Keeps an ImageView's zoom and pan in one Matrix. Every change is applied to displayMatrix as a
 * post operation and then pushed to the view with setImageMatrix, and getScale reads the x scale
 * back out of the same matrix. The animated zoomTo reposts itself each frame and calls the
 * immediate zoomTo, so onZoom runs once per frame.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view zoomed and panned through its image matrix; ImageViewTouch adds the gestures.
 */
public abstract class ImageViewTouchBase extends ImageView {
	protected final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	protected float maxZoom = 4f;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ScaleType.MATRIX);
	}

	/** Called after each change of the scale. */
	protected void onZoom(float scale) {
	}

	public float getScale() {
		displayMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// Scaling is relative, so the target is divided by the current scale: going from 2 to 3
		// post-scales the matrix by 1.5 about the given point.
		float delta = scale / getScale();
		displayMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(displayMatrix);
		onZoom(getScale());
	}

	protected void panBy(float dx, float dy) {
		displayMatrix.postTranslate(dx, dy);
		setImageMatrix(displayMatrix);
	}

	/** Zooms about the view's centre, easing out over durationMs milliseconds. */
	public void zoomTo(final float scale, final float durationMs) {
		final float startScale = getScale();
		final float centerX = getWidth() / 2f;
		final float centerY = getHeight() / 2f;
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				// Elapsed time is capped at durationMs, so the last frame applies the full change
				// and then stops reposting.
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(startScale + Easing.easeOutCubic(t, scale - startScale, durationMs), centerX, centerY);
				if (t < durationMs) post(this);
			}
		});
	}
}
