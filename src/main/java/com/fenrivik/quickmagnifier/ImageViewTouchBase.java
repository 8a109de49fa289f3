package com.fenrivik.quickmagnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a bitmap fitted to the view (the base matrix) and zooms and pans it (the
 * supplementary matrix). A scale of 1 is the fitted bitmap.
 */
public class ImageViewTouchBase extends ImageView {

	public interface Recycler {
		void recycle(Bitmap b);
	}

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	private Bitmap mBitmap;
	private Recycler mRecycler;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public void setRecycler(Recycler r) {
		mRecycler = r;
	}

	/** Lets the current bitmap go to the recycler. */
	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	/**
	 * Shows the bitmap fitted to the view at zoom 1. With recycleOld, the bitmap it replaces goes
	 * to the recycler.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean recycleOld) {
		Bitmap old = mBitmap;
		mBitmap = bitmap;
		super.setImageBitmap(bitmap);
		if (recycleOld && old != null && old != bitmap && mRecycler != null) {
			mRecycler.recycle(old);
		}
		mSuppMatrix.reset();
		setBaseMatrix();
		onZoom(getScale());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			setBaseMatrix();
			center();
		}
	}

	/** Fits the bitmap inside the view, centred. */
	private void setBaseMatrix() {
		mBaseMatrix.reset();
		if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
			float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
					(float) getHeight() / mBitmap.getHeight());
			mBaseMatrix.setScale(scale, scale);
			mBaseMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2F,
					(getHeight() - mBitmap.getHeight() * scale) / 2F);
		}
		setImageMatrix(getImageViewMatrix());
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/** The largest zoom: the freeze seek bar's end. */
	public float getMaxZoom() {
		return Magnifier.MAX_FREEZE_SCALE_ZOOM;
	}

	/** Called with each new zoom. */
	protected void onZoom(float scale) {
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2F, getHeight() / 2F);
	}

	/** Zooms about the point, at most to getMaxZoom, and keeps the bitmap in view. */
	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.min(scale, getMaxZoom());
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		center();
		onZoom(getScale());
	}

	/** Zooms about the view's centre step by step over durationMs. */
	public void zoomTo(final float scale, final float durationMs) {
		final float startScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			public void run() {
				float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(startScale + (scale - startScale) * elapsed / durationMs);
				if (elapsed < durationMs) {
					post(this);
				}
			}
		});
	}

	public void scrollBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Centres the bitmap along a side where it is smaller than the view, and elsewhere moves it so
	 * that no gap opens at an edge.
	 */
	private void center() {
		RectF rect = getBitmapRect();
		if (rect != null) {
			mSuppMatrix.postTranslate(centerDelta(rect.left, rect.right, getWidth()),
					centerDelta(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(getImageViewMatrix());
	}

	private static float centerDelta(float start, float end, int viewSize) {
		if (end - start < viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	/** The bitmap's bounds in view coordinates, or null without a bitmap. */
	public RectF getBitmapRect() {
		if (mBitmap == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		return rect;
	}

	/** The part of the bitmap's bounds that the view shows, or null when it shows none. */
	public RectF getBitmapDisplayedRect() {
		RectF rect = getBitmapRect();
		if (rect == null || !rect.intersect(0, 0, getWidth(), getHeight())) {
			return null;
		}
		return rect;
	}
}
