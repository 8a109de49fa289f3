/*
 * SeekBar that turns vertical in landscape: onMeasure reads the device orientation and swaps the
 * measure specs, and onDraw rotates the canvas so the track runs bottom to top. Its own
 * onTouchEvent maps touches to progress from the rotated coordinates, clamps it to 0..max and
 * sends it to the one listener stored by setOnSeekBarChangeListener. Key handlers consume
 * navigation and volume keys without moving the bar.
 */
package com.fenrivik.quickmagnifier;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class FreezeSeekBar extends SeekBar{


    /**
     * Stored only here and never handed to SeekBar, so every callback comes from onTouchEvent. It
     * must be set before the first touch because it is called without a null check.
     */
    private OnSeekBarChangeListener onChangeListener;
    /**
     * Set on each onMeasure from the device configuration; false until the first measure.
     */
    boolean isLandscape;
    int mLocalProgress = 0;

    /**
     * Last progress reported to the listener, used to drop repeat callbacks.
     */
    private int lastProgress = 0;
    
    Context mSeekbarContext;

    public FreezeSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.mSeekbarContext = context;
    }

    public FreezeSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.mSeekbarContext = context;
    }

    public FreezeSeekBar(final Context context) {
        super(context);
        this.mSeekbarContext = context;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        if (isLandscape) {
        	super.onSizeChanged(h, w, oldh, oldw);
        } else {
        	super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    	
    	isLandscape = (mSeekbarContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        if (isLandscape) {
        	// The base measures with swapped specs and the result is swapped back, so 300x40 from
        	// the base becomes a 40x300 view.
        	super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        	setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        	setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (isLandscape) {
            // Together these map a base-class point (x, y) to (y, height - x), so the track's
            // start is at the bottom and its end at the top.
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
        } else {
            canvas.rotate(0);
            canvas.translate(0, 0);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    	int progress = 0;
    	
        if (isEnabled()) {
        	
            switch (event.getAction()) {
            
            case MotionEvent.ACTION_DOWN:
            	onChangeListener.onStartTrackingTouch(this);
            	
            	if (isLandscape) {
                    // Example with max 100 and a 400 px span: landscape y = 100 gives 100 - 25 =
                    // 75, and portrait x = 200 gives 50.
                    progress = (getMax() - (int) (getMax() * event.getY() / getHeight()));
                } else {
                    progress = (int) (getMax() * event.getX() / getWidth());
                }
            	
            	// Touches can land outside the view, so progress is clamped to 0..max.
            	if(progress < 0) {
            		progress = 0;
            	}
            	
            	if(progress > this.getMax()) {
            		progress = this.getMax();
            	}
				mLocalProgress = calculatorProgress (progress) ;
				setProgress(mLocalProgress);
				// Reported with fromUser false on the down touch, and only when it differs from
				// the last reported value.
				if(progress != lastProgress) {
					lastProgress = progress;
					onChangeListener.onProgressChanged(this, progress, false);
				}
                // Passes the current size through the override, which in landscape again gives the
                // base class swapped dimensions.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                
                setPressed(true);
                setSelected(true);
                break;
                
            case MotionEvent.ACTION_MOVE:
                // The progress the base class sets from unrotated coordinates is overwritten by
                // setProgress(progress) below.
                super.onTouchEvent(event);
                
                if (isLandscape) {
                    progress = (getMax() - (int) (getMax() * event.getY() / getHeight()));
                } else {
                    progress = (int) (getMax() * event.getX() / getWidth());
                }
                
            	if(progress < 0) {
            		progress = 0;
            	}
            	
            	if(progress > this.getMax()) {
            		progress = this.getMax();
            	
            	}
            	
               	mLocalProgress = calculatorProgress(progress);
            	setProgress(progress);
            	
            	if(progress != lastProgress) {
            		lastProgress = progress ;
            		// calculatorProgress returns its input, so fromUser is always true during a
            		// drag.
            		onChangeListener.onProgressChanged(this, progress, mLocalProgress == progress);
            	}
            	onSizeChanged(getWidth(), getHeight(), 0, 0);
                setPressed(true);
                setSelected(true);
                break;
                
            case MotionEvent.ACTION_UP:

            	// Uses the value left by the last down or move, so a drag that ended at 40 reports
            	// 40 again here with fromUser true.
            	mLocalProgress = calculatorProgress(mLocalProgress);
				setProgress(mLocalProgress);
				// progress is still 0 in this event, so this reports whenever lastProgress is not 0.
				if (progress != lastProgress) {
					lastProgress = mLocalProgress;
					onChangeListener.onProgressChanged(this, mLocalProgress, true);
				}

                onSizeChanged(getWidth(), getHeight(), 0, 0);
                onChangeListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                break;
            
            case MotionEvent.ACTION_CANCEL:
                // Unlike ACTION_UP, a cancel does not call onStopTrackingTouch.
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
            }
            return true;
        }
        return false;
    }


    /**
     * Returns its input unchanged, so mLocalProgress always equals progress.
     */
    public  int calculatorProgress ( int currentProgress )
    {
        return currentProgress;
    }	
    
    /**
     * Consumes releases of the horizontal D-pad and volume keys without calling super. Other keys
     * return false and also skip the base class.
     */
    @Override   
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean ret = false;
        
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            ret = true;
            break;
        }    
        
        return ret;
        
    }
    
    /**
     * super is never called, so no key changes progress and keys are only marked handled. D-pad
     * up/down counts in landscape, left/right in portrait and volume keys in both, while a
     * disabled bar returns false.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean retVal = false;
        
        if (isEnabled()) {
                    
            switch (keyCode) {
            
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isLandscape) {
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    retVal = true;
                }
                break;
            
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isLandscape) {
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    retVal = true;
                }
                break;
            
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                retVal = true;
                case KeyEvent.KEYCODE_UNKNOWN:
                default:
                    break;
            }
        }
        return retVal;
    }
}
