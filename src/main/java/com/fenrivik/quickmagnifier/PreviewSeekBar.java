/*
 * A SeekBar that runs vertically in landscape: it swaps measure specs and sizes and rotates the
 * canvas, and it reads touches along the Y axis. It computes progress from touches itself and
 * snaps it with calculatorProgress to multiples of Magnifier's zoom step. It reports to the
 * listener kept in setOnSeekBarChangeListener, not to the base class. isLandscape is set in
 * onMeasure and read by the other methods.
 */
package com.fenrivik.quickmagnifier;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class PreviewSeekBar extends SeekBar {

	boolean isLandscape;
	/**
	 * Not passed to super; onTouchEvent calls it directly, so it must be set before the first
	 * touch.
	 */
	private OnSeekBarChangeListener onChangeListener;
	int mLocalProgress = 0;
	/**
	 * Last reported value, so the listener is told only when progress changes.
	 */
	private int lastProgress = 0;
	Context mSeekbarContext;

	public PreviewSeekBar(Context context) {
		super(context);
		mSeekbarContext = context;
	}

	public PreviewSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSeekbarContext = context;
	}

	public PreviewSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSeekbarContext = context;
	}

	/**
	 * In landscape the base bar gets swapped sizes so that its track runs along the long axis.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (isLandscape)
			super.onSizeChanged(h, w, oldh, oldw);
		else
			super.onSizeChanged(w, h, oldw, oldh);
	}

	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The landscape flag is refreshed on every measure and is then used by size, drawing,
		// touch and key handling.
		isLandscape = mSeekbarContext.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape) {
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	protected void onDraw(Canvas c) {
		if (isLandscape) {
			// Rotating by -90 and shifting by -height turns the horizontal bar into a vertical
			// one, with the start at the bottom.
			c.rotate(-90);
			c.translate(-getHeight(), 0);
		} else {
			c.rotate(0);
			c.translate(0, 0);
		}
		super.onDraw(c);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		onChangeListener = l;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		else {
			int progress = 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onChangeListener.onStartTrackingTouch(this);
				// Progress grows upward: with max 100 and height 500, a touch at y = 100 gives 100
				// - 20 = 80.
				if (isLandscape)
					progress = getMax()
							- (int) (getMax() * event.getY() / getHeight());
				else
					progress = (int) (getMax() * event.getX() / getWidth());
				if (progress < 0)
					progress = 0;
				if (progress > getMax())
					progress = getMax();
				// On down, the bar shows the snapped value, but the listener gets the raw value
				// with fromUser false.
				mLocalProgress = calculatorProgress(progress);
				setProgress(mLocalProgress);
				if (progress != lastProgress) {
					lastProgress = progress;
					onChangeListener.onProgressChanged(this, progress, false);
				}
				// Re-runs size handling with the current size, swapped in landscape, on each touch
				// step.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				setPressed(true);
				setSelected(true);
				break;

			case MotionEvent.ACTION_MOVE:
				super.onTouchEvent(event);
				if (isLandscape)
					progress = getMax()
							- (int) (getMax() * event.getY() / getHeight());
				else
					progress = (int) (getMax() * event.getX() / getWidth());
				if (progress < 0)
					progress = 0;
				if (progress > getMax())
					progress = getMax();

				mLocalProgress = calculatorProgress(progress);
				// On move, the bar shows the raw value; fromUser is true only when the raw value
				// equals its snapped value.
				setProgress(progress);
				if (progress != lastProgress) {
					lastProgress = progress;
					onChangeListener.onProgressChanged(this, progress,
							mLocalProgress == progress);
				}

				onSizeChanged(getWidth(), getHeight(), 0, 0);
				setPressed(true);
				setSelected(true);

				break;

			case MotionEvent.ACTION_UP:
				// On release, the value is snapped again and, when reported, sent with fromUser
				// true before onStopTrackingTouch.
				mLocalProgress = calculatorProgress(mLocalProgress);
				setProgress(mLocalProgress);
				if (progress != lastProgress) {
					lastProgress = mLocalProgress;
					onChangeListener.onProgressChanged(this, mLocalProgress,
							true);
				}

				onSizeChanged(getWidth(), getHeight(), 0, 0);
				onChangeListener.onStopTrackingTouch(this);
				setPressed(false);
				setSelected(false);
				break;

			case MotionEvent.ACTION_CANCEL:
				// Cancel only resets the pressed state; onStopTrackingTouch is not called.
				super.onTouchEvent(event);
				setPressed(false);
				setSelected(false);
				break;
			}
			return true;
		}
	}

	/**
	 * Snaps up to the next multiple of the step from getZoomSensitizing, for indexes 0 to 5. With
	 * a step of 10, 7 becomes 10, 25 becomes 30 and 0 stays 0. A value of 51 or more matches no
	 * index and is returned as is. The context must be a Magnifier.
	 */
	public int calculatorProgress(int progress) {
		for (int index = 0; index < 6; index++) {
			if (progress >= index && progress < (index
					* ((Magnifier) mSeekbarContext).getZoomSensitizing() + 1)) {
				progress = index
						* ((Magnifier) mSeekbarContext).getZoomSensitizing();
				break;
			}
		}
		return progress;
	}

	/**
	 * Consumes left, right and volume key releases without changing progress; other keys return
	 * false and are not passed to super.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retVal = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			retVal = true;
			break;
		}
		return retVal;
	}

	/**
	 * Consumes keys along the bar's current axis and the volume keys, only re-running size
	 * handling; progress is left unchanged here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!isEnabled())
			return false;

		boolean retVal = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!isLandscape) {
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				retVal = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (isLandscape) {
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				retVal = true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			retVal = true;
			break;
		}

		return retVal;
	}
}
