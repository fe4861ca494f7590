/*
 * Displays a picture fitted to the view until a pinch zooms it. Zoom is tracked in the scale
 * field, kept between 1x and 4x, and applied through a matrix, and a one-finger drag moves the
 * zoomed picture. Back at 1x, the view returns to fit-centre display.
 */
package com.tms.android.lib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture zooms with two fingers and pans with one while zoomed in.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps each step so scale stays within 1 to 4, e.g. at scale 3 a raw factor of 2
				// becomes 4/3 and scale ends at 4.
				float factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
				if (scale == MIN_SCALE && factor <= 1f) {
					return true;
				}
				// The first zoom starts from the matrix the fitted display uses, so the picture
				// does not jump when matrix mode takes over.
				if (getScaleType() != ScaleType.MATRIX) {
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// The tolerance absorbs float drift from repeated multiplication; returning to
				// fit-centre also drops any pan offset.
				if (scale <= MIN_SCALE * 1.001f) {
					scale = MIN_SCALE;
					setScaleType(ScaleType.FIT_CENTER);
				} else {
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (scale > MIN_SCALE && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					setImageMatrix(matrix);
				}
				// Updated on every move, pinch included, so the next pan delta starts from the
				// current finger position.
				last.set(event.getX(), event.getY());
				break;
		}
		return true;
	}
}
