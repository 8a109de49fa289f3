/*
 * Displays a bitmap that can be pinch-zoomed and dragged. Each touch goes to a
 * ScaleGestureDetector and a GestureDetector before onTouchEvent decides whether the base class
 * sees it. Pinch scale compounds across gestures through mLastScaleFactor, is clamped to
 * 1..getMaxZoom and is reported to the host Magnifier activity. Drags are cut short so the
 * bitmap's edges stop at the view's edges, a release below scale 1 zooms back to 1, and onDestroy
 * drops the detectors so later touches are ignored.
 */
package com.fenrivik.quickmagnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class FreezeImageView extends ImageViewTouchBase {
	private static final String TAG = FreezeImageView.class.getSimpleName();

	protected ScaleGestureDetector.OnScaleGestureListener mScaleListener;
	protected GestureDetector.OnGestureListener mGestureListener;

	protected float mCurrentScaleFactor;
	protected float mLastScaleFactor;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	private Context mContext;

	private Magnifier mActivityContext;

	private boolean mIsScrolling = false;
	private boolean mIsScaleActivated = false;
	
	public void onDestroy() {
		mScaleListener = null;
		mGestureListener = null;
		mScaleDetector = null;
		mGestureDetector = null;
		super.clear();
		super.setRecycler(null);
	}

	public FreezeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Field initializers run after super(context, attrs) returns, so recycler is already set
		// here.
		super.setRecycler(recycler);
		this.mContext = context;
		// The cast fails unless the view is inflated with a Magnifier context.
		mActivityContext = (Magnifier) mContext;

		initFreezeView();
	}

	public void initFreezeView() {
		super.init();
		
		mGestureListener = getGestureListener();
		mScaleListener = getScaleListener();

		mScaleDetector = new ScaleGestureDetector(mContext, mScaleListener);
		mGestureDetector = new GestureDetector(mContext, mGestureListener, null, true);

		mCurrentScaleFactor = 1f;
		mLastScaleFactor = 1f;
	}

	protected GestureDetector.OnGestureListener getGestureListener() {
		return new GestureListener();
	}

	protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
		return new ScaleListener();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action = event.getAction();
		boolean retVal = true;
		
		// After onDestroy both detectors are null, so every touch is refused.
		if (mScaleDetector == null || mGestureDetector == null)
			return false;

		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mIsScaleActivated = false;
				break;
	
			case MotionEvent.ACTION_UP:
				if (getScale() < 1f) {
					zoomTo(1f, 50);
				}

				// After this reset mIsScrolling is always false, so the base class sees the
				// release only when no pinch ended since the last ACTION_DOWN.
				if (mIsScrolling)
					mIsScrolling = false;

				if (!mIsScrolling && !mIsScaleActivated) {

					mIsScaleActivated = false;
					
					return super.onTouchEvent(event);
				}
				break;
		}
		
		return retVal;
	}

	@Override
	protected void onZoom(float scale) {
		super.onZoom(scale);
		mCurrentScaleFactor = scale;
	}
	
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			if (e1 == null || e2 == null)
				return false;

			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				return false;

			if (mScaleDetector.isInProgress())
				return false;

			// Example: the bitmap's left edge is at -30 and a rightward step has distanceX -50.
			// checkBoundaryX returns -30, and scrollBy(30, ...) brings the edge to exactly 0.
			float diffX = checkBoundaryX(e1, e2, distanceX);
			float diffY = checkBoundaryY(e1, e2, distanceY);

			scrollBy(-diffX, -diffY);
			mIsScrolling = true;
			invalidate();
			
			return super.onScroll(e1, e2, diffX, diffY);
		}
	}

	/**
	 * Direction comes from the whole gesture, since e1 is its first down event, not from the last
	 * step, and a bitmap no wider than the view never pans. Leftward, with the right edge at
	 * width+20 and distanceX 35, it returns 20 and stops the edge at the view's right side.
	 */
	private float checkBoundaryX(MotionEvent e1, MotionEvent e2, float distanceX) {
		
		RectF r = getBitmapRect();

		if (null == r) {
			distanceX = 0;
		} else if (r.right - r.left <= getWidth()) {
			distanceX = 0;
		} else if (e2.getX() - e1.getX() > 0) {
			if (r.left > 0)
				distanceX = 0;
			else if (r.left - distanceX > 0)
				distanceX = r.left;
		} else {
			if (r.right < getWidth())
				distanceX = 0;
			else if (r.right - distanceX <= getWidth())
				distanceX = Math.abs(r.right - getWidth());
		}
		
		return distanceX;
	}

	private float checkBoundaryY(MotionEvent e1, MotionEvent e2, float distanceY) {
		
		RectF r = getBitmapRect();

		int margin = 0;

		if (null == r) {
			distanceY = 0;
		} else if (r.bottom - r.top <= getHeight()) {
			distanceY = 0;
		} else if (e2.getY() - e1.getY() > 0) {
			if (r.top > 0)
				distanceY = 0;
			else if (r.top - distanceY > 0)
				distanceY = r.top;
		} else {
			// margin is 0, so these bottom checks match the right-edge checks in checkBoundaryX.
			if (r.bottom + margin < getHeight())
				distanceY = 0;
			else if (r.bottom - distanceY + margin <= getHeight())
				distanceY = Math.abs(r.bottom - getHeight() + margin);
		}

		return distanceY;
	}

	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
		
			// onScale returns false, so the detector keeps its starting span and the factor is
			// relative to the pinch start. Multiplying by the scale saved at the previous
			// onScaleEnd compounds pinches: saved 2 with factor 1.5 gives 3, which is then clamped
			// to 1..getMaxZoom.
			float previousScale = mLastScaleFactor;
			float scale = detector.getScaleFactor() * previousScale;
			float maxZoom = getMaxZoom();
			
			scale = Math.min(maxZoom, Math.max(scale, 1.0f));
			
			zoomTo(scale, detector.getFocusX(), detector.getFocusY());

			mCurrentScaleFactor =  Math.min(getMaxZoom(), Math.max(scale, 1.0f));
			
			mActivityContext.setProgressChange(scale, true, true);
         
			invalidate();
			
			return false;

		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Keeps this gesture's ACTION_UP from reaching the base class and makes the next pinch
			// start from this scale.
			mIsScaleActivated = true;
			mLastScaleFactor = mCurrentScaleFactor;
		}
	};
    
    public Recycler recycler = new Recycler() {
		
		@Override
		public void recycle(Bitmap b) {
			if (b != null) {
				try {
					b.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// scale
	public void resetZoom() {
		mCurrentScaleFactor = 1f;
		mLastScaleFactor = 1f;
		zoomTo(1f);
		invalidate();
	}
	
}
