/*
 * Runs a camera magnifier screen. It shows a live preview with a zoom seek bar, and it can freeze
 * one preview frame into a still image that can be zoomed further and saved as a JPEG. onResume
 * builds the views and the MagnifierSurface when mSurface is null; onPause releases the camera and
 * drops the surface and seek bars, so each resume rebuilds them. Zoom, focus and flash changes go
 * straight to Camera.Parameters, and setConfigurationLayout shows the one layout matching
 * orientation and freeze mode. A Handler drives the inactivity-exit, touch-focus-lock and
 * zoom-number timers, and a broadcast receiver reacts to battery, SIOP and cover events.
 */
package com.fenrivik.quickmagnifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for every button and plus/minus icon; onClick routes by
 * view id, so the port and land copies of a control share one case.
 */
public class Magnifier extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
	public static final String TAG = "MagnifierActivity";
	/* Dialog ID */
	protected static final int CHECK_CALL_DLG = 0;
	protected static final int CHECK_CAMERA_DLG = 1;
	/**
	 * Dialog ids double as indexes into mDlgStatus, so they must stay within 0..NUM_OF_DLG-1;
	 * showDlg and hideDlg silently ignore any other id.
	 */
	protected static final int NUM_OF_DLG = 2;
	protected static final boolean DLG_HIDE = false;
	protected static final boolean DLG_SHOW = true;

    /* For analytics */
    public App app;
	/**
	 * The store-app URIs are tried first, and the matching _WEB links are the fallback used when
	 * no installed app handles them.
	 */
	private static final String MOREAPPS = "onestore://common/search/sampledev";
	static final String MOREAPPS_WEB = "http://onesto.re/0000000000";
	private static final String RATEAPPS = "onestore://common/product/0000000000";
	private static final String RATEAPPS_WEB = "http://onesto.re/0000000000";

	public static final String CAMERA_ANTI_BANDING_50HZ = "50hz";
	public static final String CAMERA_ANTI_BANDING_60HZ = "60hz";
	/**
	 * onScale, onScaleBegin and onScaleEnd act only when exactly this many pointers were present
	 * in the latest touch event.
	 */
	private static final int NUM_POINTER_ALLOWED_FOR_PINCH = 2;
	public static final int ERROR_CAMERA_OPEN = -1;
	protected static final int FREEZE_SOUND = 2;
	/**
	 * Name of the private preferences file that keeps the preview zoom across pauses;
	 * KEY_ZOOM_VALUE holds the raw camera zoom index, not the step count shown on screen.
	 */
	public static final String ZOOM_PREFERENCES = "com.fenrivik.quickmagnifier";
	public static final String KEY_ZOOM_VALUE = "key_zoom";
	/**
	 * The usable zoom range is cut into ZOOM_LEVEL equal steps; initMagnifierActivity derives
	 * mZoomMax and mZoomSensitizing from this and MAX_ZOOM_VALUE.
	 */
	private static final int ZOOM_LEVEL = 5;
	public static final int MAX_ZOOM_VALUE = 30;
	/**
	 * Still-image scale runs from 1.0 to 10.0 and maps linearly onto seek bar progress
	 * 0..FREEZE_ZOOM_MAX, so each plus/minus or volume press of FREEZE_ZOOM_SENSITIZING progress
	 * changes the scale by 0.9.
	 */
	public static final float MIN_FREEZE_SCALE_ZOOM = 1.0f;
	public static final float MAX_FREEZE_SCALE_ZOOM = 10.0f;
	private static final int FREEZE_ZOOM_MAX = 100;
	private static final int FREEZE_ZOOM_SENSITIZING = 10;
	/**
	 * Size of both sound arrays; they are indexed by AF_SUCCESS_SOUND, AF_FAIL_SOUND and
	 * FREEZE_SOUND (0, 1 and 2), so adding a sound needs a larger value here.
	 */
	private static final int NUM_SHUTTERSOUND_CHANNELS = 3;
	public static final int FORCED_SHUTTER_SOUND_ON = 1;
	public static final int FORCED_SHUTTER_SOUND_OFF = 0;
	SharedPreferences mZoom_prefs;
	public static final int RES_AUTOFOCUS_FAIL = 0;
	public static final int RES_AUTOFOCUS_SUCCESS = 1;
	public static final int RES_AUTOFOCUS_CANCELED = 2;
	public static final int RES_AUTOFOCUS_FOCUSING = 3;
	public static final int RES_AUTOFOCUS_RESTART = 4;
	/**
	 * Started when Back is pressed on the live preview; built once in onCreate.
	 */
	private Intent intent_close;

	/**
	 * Records which dialogs were shown, so dismissDialog is called only for those;
	 * Activity.dismissDialog throws for an id that was never shown.
	 */
	private boolean mDlgStatus[] = new boolean[NUM_OF_DLG];
	private boolean mIsPermission = false;

	/**
	 * Both are reloaded from the default preferences on create and on every resume; isSound gates
	 * the freeze click sound and isUseTimeOutExit gates the two-minute inactivity exit.
	 */
	private boolean isSound;
	private boolean isUseTimeOutExit;

	// UI
	private LinearLayout mSeekBarContainerPort;
	private PreviewSeekBar mSeekBarPort;
	private LinearLayout mSeekBarContainerLand;
	private PreviewSeekBar mSeekBarLand;
	private LinearLayout mSeekBarFreezeContainerPort;
	private FreezeSeekBar mSeekBarFreezePort;
	private LinearLayout mSeekBarFreezeContainerLand;
	private FreezeSeekBar mSeekBarFreezeLand;

	private MagnifierSurface mSurface;
	private FrameLayout mContainer;
	private FrameLayout mPortLayout;
	private FrameLayout mLandLayout;
	private FrameLayout mPortFreezeLayout;
	private FrameLayout mLandFreezeLayout;
	private ImageView mPlusIcon;
	private ImageView mMinusIcon;
	private ImageView mFreezePlusIcon;
	private ImageView mFreezeMinusIcon;
	private FreezeImageView mFreezeViewPort = null;
	private FreezeImageView mFreezeViewLand = null;
	private TextView mZoomPlusPort;
	private TextView mZoomPlusLand;
	private TextView mZoomNumPort;
	private TextView mZoomNumLand;
	private View mButtonSavePort;
	private View mButtonSaveLand;
	private View mButtonBackPort;
	private View mButtonBackLand;
	private View mButtonFreezePort;
	private View mButtonFreezeLand;

	/**
	 * Current camera zoom index, 0..mZoomMax; saved in onPause and read back in onResume.
	 * mZoomSensitizing is the size of one step and mZoomMax the top of the seek bar; both stay 0
	 * when zoom is unsupported or the camera did not open.
	 */
	private int mZoomValue = 0;
	private int mZoomSensitizing = 0;
	private int mZoomMax = 0;

	/**
	 * Freeze seek bar progress, 0..FREEZE_ZOOM_MAX; reset to 0 whenever a new still is shown or
	 * the freeze layout is rebuilt.
	 */
	private int mFreezeZoomValue = 0;

	private View mButtonLightPort;
	private View mButtonLightLand;
	private ImageView mImgLightPort;
	private ImageView mImgLightLand;
	private View mButtonFocusPort;
	private View mButtonFocusLand;

	/**
	 * isLightOn records whether this activity last put the flash into torch mode;
	 * displayFreezeView and displayPreviewView use it to switch the torch off and back on around a
	 * still, and onPause clears it because the camera is released.
	 */
	private boolean isLightOn = false;
	private boolean isTimeOutExit = false;
	private boolean isZoomSupported = false;
	private boolean isRevMode = false; 
	/**
	 * mFreezeMode selects between live preview and still image for layout, keys, touches and
	 * plus/minus; every resume resets it to false.
	 */
	private boolean mFreezeMode = false;
	private boolean isLandscape = false;

	/**
	 * Created in onResume and disabled and dropped in onPause, so at most one listener is active
	 * while resumed.
	 */
	OrientationEventListener mOEL = null;
	private int mLastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * mCheckCalling is set by checkCameraStartCondition_Call and mCameraOpenCheck by the
	 * ERROR_CAMERA_OPEN message; cannotStartCamera picks the dialog from them, the call reason
	 * first.
	 */
	protected boolean mCheckCalling = false;
	protected boolean mCameraOpenCheck = false;

	private Toast mSavedToast = null;
	private Toast mLimitFlashToast = null;
	/**
	 * Last frozen frame decoded by CameraPreviewCallback; both freeze views show it, and onPause
	 * recycles it.
	 */
	private Bitmap mCallbackBitmap;
	
	/* For shutter & focus sound */
	private int[] mCameraSoundPoolId = new int[NUM_SHUTTERSOUND_CHANNELS];
	private int[] mCameraStreamId = new int[NUM_SHUTTERSOUND_CHANNELS];
	protected static final int AF_SUCCESS_SOUND = 0;
	protected static final int AF_FAIL_SOUND = 1;
	/**
	 * Overwritten by every playCameraSound call; the sound thread uses the final soundId and loop
	 * parameters but reads mCameraStreamVolume from the field.
	 */
	private int mCameraSoundId;
	private int mCameraSoundLoop;
	private float mCameraStreamVolume;
	private SoundPool mCameraSoundPool;
	private Thread mPlayCameraSoundThread;
	private AudioManager mAudioManager = null;

	/**
	 * True between pauseAudioPlayback and resumeAudioPlayback; while set, a finished focus sound
	 * does not abandon audio focus.
	 */
	private boolean bPauseAudioPlayback = false;

	private ScaleGestureDetector mScaleDetector;
	protected ScaleGestureDetector.OnScaleGestureListener mScaleListener;
	/**
	 * Pinch state: mNumberOfPointer is copied from each touch event before the scale detector sees
	 * it; the rest is reset in onScaleBegin and updated in onScale to track overshoot past the
	 * zoom range.
	 */
	private int mNumberOfPointer = 0;
	private int mInitialZoomValueOnScaleBegin;
	private boolean mIsScaleZoomWorking = false;
	private int mPreviousCallbackValue = 0;
	private int mOverValue = 0;
	private int mPreOvervalue = 0;
	/**
	 * A touch focus locks input for up to AF_WAIT_TIMEOUT ms (3 s); the AF_WAIT_TIMER_EXPIRED
	 * message then clears mIsTouchAFStarted unless a successful focus has cleared it first.
	 */
	protected static final int AF_WAIT_TIMER_EXPIRED = 2;
	protected static final int AF_WAIT_TIMEOUT = 3000;

	/**
	 * Latest values from ACTION_BATTERY_CHANGED; starting at 100 keeps the low-battery checks
	 * quiet until the first broadcast arrives.
	 */
	private int battScale = 100;
	private int battLevel = 100;

	/**
	 * Once onDestroy sets this, the inactivity timer methods stop using mHandler, which onDestroy
	 * nulls.
	 */
	private boolean mIsDestroying = false;
    /**
     * mIsTouchAFStarted blocks clicks and keys while a touch focus runs;
     * mIsTemperatureHighToUseFlash is set by the SIOP broadcast and makes the light button show a
     * warning instead of toggling the torch.
     */
    private boolean mIsTouchAFStarted = false;	
    private boolean mIsTemperatureHighToUseFlash = false;
    /**
     * The single low-battery dialog; handleLowBattery builds one only when none is showing, and
     * onPause or a power connection with enough charge dismisses and drops it.
     */
    protected AlertDialog mLowBatteryPopup = null;

	/**
	 * One callback instance is reused for every autoFocus request.
	 */
	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    
	/**
	 * Runs the permission check first, which may request permissions; its result is not used here.
	 * Analytics then records a screen view, preference defaults are applied only if never applied
	 * before, and the window gets an extra attribute flag. The camera itself is opened later, by
	 * onResume through initMagnifierActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(checkPermissionGranted()){
		}
		/* For analytics */
        app = (App) getApplication();

        /* set the desired tracker here. */
        Tracker t = app.getTracker(App.TrackerName.APP_TRACKER);

        /* send initial screen load */
        t.setScreenName("Quick Magnifier");
        t.send(new HitBuilders.AppViewBuilder().build());

		intent_close = new Intent(this, CloseActivity.class);
		
		PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
		updatePrefs();
		Util.debugLogD(TAG, "onCreate");

		// set a vendor private window flag
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.privateFlags |= 0x100000;
		win.setAttributes(lp);
		
		// With a call active the camera and sounds are not set up, and cannotStartCamera shows the
		// call dialog.
		if (checkCameraStartCondition_Call()) {	
			cannotStartCamera();
		} else {
			// The inactivity timer stays off while mIsDestroying is true, so the flag is cleared
			// before the first resume.
			if (mIsDestroying) {
				Util.debugLogD(TAG,
				"onCreate mIsDestroying is true, force set to false.");
				mIsDestroying = false;
			}
			// A fresh AudioManager is built here; onPause and the audio-focus helpers later
			// replace it with the system service.
			mAudioManager = new AudioManager(this);
			initCameraSound(); // Init default shutter sound before preview
		}
	}

	/* Share the app link. */
	public void goSendApp() {
		// Shares a plain-text message with the web rating link put into the share_title string,
		// through a chooser so the user picks the target app.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.share_title, RATEAPPS_WEB));
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, getResources().getText(R.string.menu_share)));
	}

	/* Go to more apps of the developer. */
	public void goMoreApp() {
		// Each attempt adds FLAG_ACTIVITY_NEW_TASK; when no app can open the store URI the web
		// link is tried, and if that also fails nothing happens.
		try { // send to OneStore
			Uri uri = Uri.parse(MOREAPPS);
			Intent goTo = new Intent(Intent.ACTION_VIEW, uri);
			goTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(goTo);

		} catch (ActivityNotFoundException e) {
			// if no store app is available, open the web page.
			try {
				Uri uri = Uri.parse(MOREAPPS_WEB);
				Intent goTo = new Intent(Intent.ACTION_VIEW, uri);
				goTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(goTo);

			} catch (ActivityNotFoundException ex) {
			}
		}
	}

	public void goRateApp() {
		// Same store-then-web fallback as goMoreApp but for the product page; both failures are
		// ignored.
		try { // send to OneStore
			Uri uri = Uri.parse(RATEAPPS);
			Intent goTo = new Intent(Intent.ACTION_VIEW, uri);
			goTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(goTo);

		} catch (ActivityNotFoundException e) {
			// if no store app is available, open the web page.
			try {
				Uri uri = Uri.parse(RATEAPPS_WEB);
				Intent goTo = new Intent(Intent.ACTION_VIEW, uri);
				goTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(goTo);
			} catch (ActivityNotFoundException ex) {
			}
		}
	}
	
	/* For analytics */
	@Override
    public void onStart() {
        // Activity start and stop reports to Google Analytics are paired with these lifecycle
        // calls.
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

	@Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

	/* Go to setting activity. */
    public void goSetting(){
		Intent intent = new Intent(getApplicationContext(), Preferences.class);
		startActivity(intent);		
	}
	
	/**
	 * During a call only the dialog is shown and nothing camera-related starts. Otherwise order
	 * matters: initMagnifierActivity must run before the zoom default is read, because the default
	 * of two steps (2 × 6 = 12 when mZoomMax is 30) uses mZoomSensitizing, which it sets.
	 * Receivers, the pinch detector, saved zoom, torch state and the orientation listener follow,
	 * then the inactivity timer starts.
	 */
	@Override
	protected void onResume() {
		boolean result;
		Util.debugLogD(TAG, "onResume()");
		updatePrefs();
		if (checkCameraStartCondition_Call()) {
			cannotStartCamera();
			super.onResume();
		} else {
			// Keep the screen on
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			// A still is not kept across a pause because the camera and bitmap are released, so
			// resume always starts on the live preview.
			if (mFreezeMode) {
				mFreezeMode = false;
			}

			if (mSurface == null) {
				initMagnifierActivity();
			}

			initIntentFilterBattery();
			initIntentFilterSIOP();
			mScaleListener = getScaleListener();
			mScaleDetector = new ScaleGestureDetector(getApplicationContext(),
					mScaleListener);
			mZoom_prefs = getSharedPreferences(ZOOM_PREFERENCES, MODE_PRIVATE);
			// A saved zoom wins; the two-step default only applies before anything has been saved.
			mZoomValue = mZoom_prefs.getInt(KEY_ZOOM_VALUE,
					(mZoomSensitizing * 2));
			if (mSeekBarPort != null && mSeekBarLand != null) {
				mSeekBarPort.setProgress(mZoomValue);
				mSeekBarLand.setProgress(mZoomValue);
			}

			if (mSeekBarFreezePort != null && mSeekBarFreezeLand != null) {
				mSeekBarFreezePort.setProgress(0);
				mSeekBarFreezeLand.setProgress(0);
			}

			if (mImgLightPort != null && mImgLightLand != null) {
				mImgLightPort.setImageResource(R.drawable.icon_flash_off_sel);
				mImgLightLand.setImageResource(R.drawable.icon_flash_off_sel);
			}

			// A nonzero system torch_light setting means the flashlight is on outside this screen:
			// both light buttons are then disabled and show the on icon, and isLightOn is set.
			// Otherwise the icons stay reset to off.
			if (Settings.System.getInt(getContentResolver(), "torch_light", 0) != 0) {
				result = true;
			} else {
				result = false;
			}
			if (mButtonLightPort != null && mButtonLightLand != null) {
				mButtonLightPort.setEnabled(!result);
				mButtonLightLand.setEnabled(!result);
				if (result && mImgLightPort != null && mImgLightLand != null) {
					mImgLightPort.setImageResource(R.drawable.icon_flash_on_sel);
					mImgLightLand.setImageResource(R.drawable.icon_flash_on_sel);
					isLightOn = true;
				}
			}

			// Applies the restored zoom to the camera with mode false, so the step number is not
			// shown.
			if (mSurface.mCameraDevice != null) {
				setCameraZoom(mZoomValue, false);
			}

			if (mOEL == null) {
				// Each known angle refreshes the preview orientation and stores the angle rounded
				// by Util.roundOrientation; unknown angles are only logged.
				mOEL = new OrientationEventListener(getApplicationContext()) {
					@Override
					public void onOrientationChanged(int orientation) {

						if (orientation == ORIENTATION_UNKNOWN) {
							Util.debugLogD(TAG,
							"onOrientationChanged: orientation - unknown orientation");
						} else {
							// update the preview orientation on rotation
							if (mSurface != null) {
							    mSurface.setCameraDisplayOrientation();
							}
							setLastOrientation(Util.roundOrientation(orientation));
						}
					}
				};
				mOEL.enable();
			}
			// Clears a pinch that may not have ended before the pause, so plus/minus and volume go
			// back to fixed steps.
			mIsScaleZoomWorking = false;
			restartInactivityTimer();
			super.onResume();
		}
	}

	/**
	 * 
	 * @return void
	 * @Description Get the prefernces of user define.
	 */
	private void updatePrefs() {
		// Both preferences default to true when never set.
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		isSound = sharedPref.getBoolean("prefSound", true);
		isUseTimeOutExit = sharedPref.getBoolean("prefWaitTimeOut", true);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	/**
	 * 
	 * @return OnScaleGestureListener
	 * @Description this function sets and return ScaleListener for pinch
	 *              functionality
	 */
	protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
		return new ScaleListener();
	}

	/**
	 * 
	 * @Description set camera view reverse mode
	 * @return boolean
	 */
	private boolean setRevMode() {
		// Toggles the colour effect between negative and none and returns true only when negative
		// was just switched on. Without an open camera, or when the camera reports no colour
		// effect, it returns false and changes nothing; isRevMode flips even when setParameters
		// throws, because that exception is swallowed.
		Camera.Parameters parameters;
		boolean revModeOn = false;
		if (mSurface.mCameraDevice == null)
			return false;
		try {
			parameters = mSurface.mCameraDevice.getParameters();
			if ((parameters != null)  && (parameters.getColorEffect() != null)) {
                 if( isRevMode == false) {
 					revModeOn = true;
					parameters.set("effect", "negative");
					isRevMode = true;
				} else {
					revModeOn = false;
					parameters.set("effect", "none");
					isRevMode = false;
				}
				try {
					mSurface.mCameraDevice.setParameters(parameters);
				} catch (RuntimeException ex) {
					/* do nothing */
				}
			}
		}    catch (Exception e) {
			return false;
		}
		
		return revModeOn;
	}

	/**
	 * 
	 * @Description set the last orientation
	 * @return void
	 */
	private void setLastOrientation(int roundOrientation) {
		mLastOrientation = roundOrientation;
	}

	/**
	 * 
	 * @Description get the last orientation
	 * @return int
	 */
	public int getLastOrientation() {
		return mLastOrientation;
	}

	/**
	 * 
	 * @Description get the orientation(landscape or portrait)
	 * @return boolean
	 */
	public boolean isLandscape() {
		return isLandscape;
	}

	/**
	 * 
	 * @Description initilize the Magnifier Views like : View's in the
	 *              xml(buttons), SeekBar and all views
	 * @return void
	 */
	private void initMagnifierActivity() {
		// Inflates the layout, creates the camera surface with mHandler (the handler that
		// processes ERROR_CAMERA_OPEN), looks up both orientation copies of every control, wires
		// listeners, then adds the surface and applies the layout for the current orientation.
		Util.debugLogD(TAG, "initMagnifierActivity()");
		setContentView(R.layout.magnifier_main);

		mSurface = new MagnifierSurface(this, mHandler);
		mContainer = (FrameLayout) findViewById(R.id.main_container);

		// button_focus
		mButtonFocusPort = findViewById(R.id.button_focus_port);
		mButtonFocusLand = findViewById(R.id.button_focus_land);
		mButtonLightPort = findViewById(R.id.button_light_port);
		mButtonLightLand = findViewById(R.id.button_light_land);
		mButtonFreezePort = findViewById(R.id.button_freeze_port);
		mButtonFreezeLand = findViewById(R.id.button_freeze_land);

		mImgLightPort = (ImageView) findViewById(R.id.img_light_port);
		mImgLightLand = (ImageView) findViewById(R.id.img_light_land);

		mZoomPlusPort = (TextView) findViewById(R.id.zoom_plus_port);
		mZoomPlusLand = (TextView) findViewById(R.id.zoom_plus_land);
		mZoomNumPort = (TextView) findViewById(R.id.zoom_num_port);
		mZoomNumLand = (TextView) findViewById(R.id.zoom_num_land);
		
		mSeekBarPort = (PreviewSeekBar) findViewById(R.id.seekbar_port);
		mSeekBarPort.setOnSeekBarChangeListener(mSeekBarChange);
		mSeekBarPort.setOnKeyListener(mSeekBarKeyListener);
		// The seek bars are kept out of D-pad focus so focus stays on the buttons.
		mSeekBarPort.setFocusable(false);

		mSeekBarLand = (PreviewSeekBar) findViewById(R.id.seekbar_land);
		mSeekBarLand.setOnSeekBarChangeListener(mSeekBarChange);
		mSeekBarLand.setOnKeyListener(mSeekBarKeyListener);
		mSeekBarLand.setFocusable(false);

		// preview and freeze
		mPortLayout = (FrameLayout) findViewById(R.id.magnifier_preview_port);
		mLandLayout = (FrameLayout) findViewById(R.id.magnifier_preview_land);

		mButtonSavePort = findViewById(R.id.button_save_port);
		mButtonSaveLand = findViewById(R.id.button_save_land);
		mButtonBackPort = findViewById(R.id.button_back_port);
		mButtonBackLand = findViewById(R.id.button_back_land);

		mSeekBarFreezePort = (FreezeSeekBar) findViewById(R.id.freeze_seekbar_port);
		mSeekBarFreezePort.setOnSeekBarChangeListener(mFreezeSeekBarChange);
		mSeekBarFreezePort.setOnKeyListener(mSeekBarKeyListener);
		mSeekBarFreezePort.setFocusable(false);

		mSeekBarFreezeLand = (FreezeSeekBar) findViewById(R.id.freeze_seekbar_land);
		mSeekBarFreezeLand.setOnSeekBarChangeListener(mFreezeSeekBarChange);
		mSeekBarFreezeLand.setOnKeyListener(mSeekBarKeyListener);
		mSeekBarFreezeLand.setFocusable(false);

		mPortFreezeLayout = (FrameLayout) findViewById(R.id.magnifier_freeze_port);
		mLandFreezeLayout = (FrameLayout) findViewById(R.id.magnifier_freeze_land);

		mFreezeViewPort = (FreezeImageView) findViewById(R.id.freeze_view_port);
		mFreezeViewLand = (FreezeImageView) findViewById(R.id.freeze_view_land);

		// Zoom limits are computed only when the camera opened; otherwise mZoomMax stays 0 and the
		// seek bars get no range.
		if (mSurface.mCameraDevice != null) {
			mSurface.initAspectRatio();
			// check zoom supported:
			isZoomSupported = isZoomSupported();
			if (isZoomSupported == true) {
				// getZoomMax from parameters
				mZoomMax = mSurface.mCameraDevice.getParameters().getMaxZoom();
				// round the zoom max down to a multiple of ZOOM_LEVEL, at most
				// MAX_ZOOM_VALUE
				mZoomMax = mZoomMax - (mZoomMax % ZOOM_LEVEL);
				if (mZoomMax > MAX_ZOOM_VALUE) {
					mZoomMax = MAX_ZOOM_VALUE;
				}
				// Example: getMaxZoom 59 becomes 55, is capped to 30 and gives steps of 6; 23
				// becomes 20 with steps of 4; 3 becomes 0 with steps of 0.
				mZoomSensitizing = (mZoomMax / ZOOM_LEVEL);
			}
		}
		mSeekBarPort.setMax(mZoomMax);
		mSeekBarLand.setMax(mZoomMax);
		mSeekBarFreezePort.setMax(FREEZE_ZOOM_MAX);
		mSeekBarFreezeLand.setMax(FREEZE_ZOOM_MAX);
		mButtonFocusPort.setOnClickListener(this);
		mButtonFocusLand.setOnClickListener(this);
		mButtonLightPort.setOnClickListener(this);
		mButtonLightLand.setOnClickListener(this);
		mButtonFreezePort.setOnClickListener(this);
		mButtonFreezeLand.setOnClickListener(this);		
		mButtonSavePort.setOnClickListener(this);
		mButtonSaveLand.setOnClickListener(this);
		mButtonBackPort.setOnClickListener(this);
		mButtonBackLand.setOnClickListener(this);
		// Index 0 places the surface behind every control already in the container.
		mContainer.addView(mSurface, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));
		setConfigurationLayout(getResources().getConfiguration().orientation);
	}

	/**
	 * 
	 * @Description check whether camera zoom is supported or not
	 * @return boolean
	 */
	private boolean isZoomSupported() {
		// Any exception while reading parameters counts as zoom unsupported.
		boolean ret = false;
		if (mSurface.mCameraDevice != null) {
			try {
				ret = mSurface.mCameraDevice.getParameters().isZoomSupported();
			} catch (Exception e) {
				return ret;
			}
		}
		return ret;
	}

	/**
	 * 
	 * @Description Show Dialog according to the reason cannot start camera
	 *              (calling since camera in use or camera open failed)
	 * @return void
	 */
	private void cannotStartCamera() {
		// The call dialog takes precedence over the camera-failure dialog; with neither reason
		// set, both are hidden.
		if (mCheckCalling) {
			showDlg(CHECK_CALL_DLG);
		} else if (mCameraOpenCheck) {
			showDlg(CHECK_CAMERA_DLG);
		} else {
			/* hide all dialog */
			hideDlg(CHECK_CALL_DLG);
			hideDlg(CHECK_CAMERA_DLG);
		}

		return;
	}

	/**
	 * @Description hide all dialogs *
	 */
	public void hideAllDlg() {
		// Dismisses only dialogs marked as shown and clears their marks; onPause calls it so no
		// managed dialog stays up across a pause.
		for (int i = 0; i < NUM_OF_DLG; i++) {
			if (mDlgStatus[i]) {
				mDlgStatus[i] = DLG_HIDE;
				dismissDialog(i);
			}
		}
	}

	private void hideDlg(int nId) {
		// Loops only over valid ids, so an id outside 0..NUM_OF_DLG-1 does nothing.
		for (int i = 0; i < NUM_OF_DLG; i++) {
			if (i == nId) {
				if (mDlgStatus[i]) {
					mDlgStatus[i] = DLG_HIDE;
					dismissDialog(i);
				}
			}
		}
	}

	private void showDlg(int nId) {
		// The mark is set before showDialog; the platform builds each dialog once through
		// onCreateDialog and reuses it on later shows.
		for (int i = 0; i < NUM_OF_DLG; i++) {
			if (i == nId) {
				mDlgStatus[i] = DLG_SHOW;
				showDialog(i);
			}
		}
	}

	/**
	 * Both dialogs are non-cancelable; their Close button, or Back, Menu or Search, finishes the
	 * activity, leaving no path back to the preview. Unknown ids return null.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case CHECK_CALL_DLG: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.cannot_start_msg);
			builder.setTitle(R.string.warning_msg).setCancelable(false)
					.setPositiveButton(R.string.close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Util.debugLogD(TAG, "CHECK_CALL_DLG onClick");
									finish();
								}
							});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// Only key-down is acted on, so one press finishes once; other keys return
					// false and reach the dialog's default handling.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
						case KeyEvent.KEYCODE_MENU:
						case KeyEvent.KEYCODE_SEARCH:
							finish();
							return true;
						}
					}
					return false;
				}
			});
			dialog = builder.create();
		}
			break;
		case CHECK_CAMERA_DLG: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.open_hw_failed_msg);
			builder.setTitle(R.string.warning_msg).setCancelable(false)
					.setPositiveButton(R.string.close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Util.debugLogD(TAG, "CHECK_CAMERA_DLG onClick");
									finish();
								}
							});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
						case KeyEvent.KEYCODE_MENU:
						case KeyEvent.KEYCODE_SEARCH:
							finish();
							return true;
						}
					}
					return false;
				}
			});
			dialog = builder.create();
		}
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	public boolean isCalling() {
		return mCheckCalling;
	}

	/**
	 * Undoes what onResume set up. The zoom is saved before the surface goes, the camera is
	 * released and the surface and seek bars are nulled so the next onResume rebuilds them, and
	 * pending timer and error messages are removed so none fire against the dropped views.
	 */
	@Override
	protected void onPause() {
		Util.debugLogD(TAG, "onPause");
       mCameraOpenCheck = false;
		if (isLightOn == true) {
			isLightOn = false;
		}
		if (mOEL != null) {
			mOEL.disable();
			mOEL = null;
		}
		if (mZoom_prefs != null) {
			SharedPreferences.Editor edit = mZoom_prefs.edit();
			edit.putInt(KEY_ZOOM_VALUE, mZoomValue);
			edit.commit();
		}
		if (mSurface != null) {
			mSurface.releaseCamera();
			mSurface = null;
			mSeekBarPort = null;
			mSeekBarLand = null;
			mSeekBarFreezePort = null;
			mSeekBarFreezeLand = null;
		}
		if (mCallbackBitmap != null) {
			mCallbackBitmap.recycle();
			mCallbackBitmap = null;
		}
		mHandler.removeMessages(AF_WAIT_TIMER_EXPIRED);
		mHandler.removeMessages(INACTIVITY_TIMER_EXPIRED);
		mHandler.removeMessages(HIDE_ZOOM_VALUE);
		mHandler.removeMessages(ERROR_CAMERA_OPEN);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Audio focus is given up in case a focus or freeze sound still held it.
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		bPauseAudioPlayback = false;

		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, which happens when onResume stopped at the call check.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			Util.debugLogD(TAG, "Receiver not registered : " + e);
		}

		hideAllDlg();
		if (mLowBatteryPopup != null && mLowBatteryPopup.isShowing()){
			mLowBatteryPopup.dismiss();
		}
		mLowBatteryPopup = null;
		
		stopInactivityTimer();
		super.onPause();
	}

	// ///////////////////////////// FREEZE ////////////////////////////

	private final class CameraPreviewCallback implements Camera.PreviewCallback {
		/**
		 * Receives the single frame requested by runFreezeStill: the raw data is wrapped as a
		 * YuvImage in the preview format, compressed to a full-frame JPEG at quality 100 and
		 * decoded into mCallbackBitmap. Portrait frames are turned 90 degrees; landscape frames
		 * are turned 180 degrees only at display rotation 270. When sound is enabled the click
		 * plays with audio focus held, and then the still is displayed.
		 */
		public void onPreviewFrame(byte[] data, Camera camera) {

			Util.debugLogD(TAG, "PreviewCallback");

			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			YuvImage image = new YuvImage(data, parameters.getPreviewFormat(),
					size.width, size.height, null);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			image.compressToJpeg(new Rect(0, 0, image.getWidth(),
					image.getHeight()), 100, out);

			mCallbackBitmap = BitmapFactory.decodeByteArray(out.toByteArray(),
					0, out.size());

			if (isLandscape) {
				if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
					mCallbackBitmap = Util.rotate(mCallbackBitmap, 180);
				}
			} else {
				mCallbackBitmap = Util.rotate(mCallbackBitmap, 90);
			}

			if (getForcedShutterSound() == FORCED_SHUTTER_SOUND_ON) {
				pauseAudioPlayback();
				playCameraSound(FREEZE_SOUND, 0);
				resumeAudioPlayback();
			}

			displayFreezeView();
		}
	}

	/**
	 * Every result hides the zoom number; only a successful focus started from a touch or the
	 * focus button plays the success sound and unlocks input at once, otherwise the 3-second timer
	 * unlocks it.
	 */
	private final class AutoFocusCallback implements Camera.AutoFocusCallback {
		public void onAutoFocus(boolean success, Camera camera) {
			hideZoomValue();
			if (success && mIsTouchAFStarted) {
				playCameraSound(AF_SUCCESS_SOUND, 0);
				mIsTouchAFStarted = false;
			}
		}
	};

	/**
	 * Enters freeze mode: the torch is turned off while isLightOn stays set so displayPreviewView
	 * can restore it, both still views and freeze seek bars are reset to the unzoomed state, and
	 * the layout is switched. A refused flash change is ignored.
	 */
	public void displayFreezeView() {

		Util.debugLogD(TAG, "displayFreezeView");

		// turn the torch off while the still image is shown
		if (isLightOn && mSurface.mCameraDevice != null) {
			Camera.Parameters p = mSurface.mCameraDevice.getParameters();

			final List<String> supportedFlashModes = p
					.getSupportedFlashModes();

			try {
				if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mSurface.mCameraDevice.setParameters(p);
				}
			} catch (Exception e) {
			}
		}

		if (mFreezeViewPort != null) {
			mFreezeViewPort.resetZoom();
		}
		if (mFreezeViewLand != null) {
			mFreezeViewLand.resetZoom();
		}
		if (mSeekBarFreezePort != null) {
			mSeekBarFreezePort.setProgress(0);
		}
		if (mSeekBarFreezeLand != null) {
			mSeekBarFreezeLand.setProgress(0);
		}
		mFreezeZoomValue = 0;
		mFreezeMode = true;
		setConfigurationLayout(getResources().getConfiguration().orientation);
	}

	/**
	 * Leaves freeze mode: restores the torch if it was on, shows the live layout, and calls
	 * setAutoFocus with state false to clear any touch area and return to continuous-picture focus
	 * when supported, else auto.
	 */
	public void displayPreviewView() {
		Util.debugLogD(TAG, "displayPreviewView");

		// turn the torch back on for the live preview
		if (isLightOn && mSurface.mCameraDevice != null) {
			Camera.Parameters p = mSurface.mCameraDevice.getParameters();

			final List<String> supportedFlashModes = p
					.getSupportedFlashModes();

			try {
				if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mSurface.mCameraDevice.setParameters(p);
				}
			} catch (Exception e) {
			}
		}

		mFreezeMode = false;
		setConfigurationLayout(getResources().getConfiguration().orientation);
		setAutoFocus(0, 0, false);
	}

	// ////////////////////////////////////////////////////////////////////////////
	/**
	 * OnClickListener Zoom plus/minus button, resume/stop button, focus button
	 */
	public void onClick(View v) {
        // While a touch focus is locked, every click is dropped.
        if( mIsTouchAFStarted == true) {
        	return;
        }
        
        switch (v.getId()) {
		case R.id.button_focus_port:
		case R.id.button_focus_land: {
			// The focus button focuses on the centre of whichever preview layout is visible.
			if (isLandscape) {
				setAutoFocus(mLandLayout.getWidth() / 2,
						mLandLayout.getHeight() / 2, true);
			} else {
				setAutoFocus(mPortLayout.getWidth() / 2,
						mPortLayout.getHeight() / 2, true);
			}
		}
			break;

		case R.id.button_light_port:
		case R.id.button_light_land: {
			// the flash can't be used while the temperature is too high
		    if( this.mIsTemperatureHighToUseFlash == true ) {
	            this.mLimitFlashToast = Toast.makeText(getApplicationContext(), R.string.temperature_too_high_flash_off, Toast.LENGTH_LONG);
	            mLimitFlashToast.show();              
	          } else {
			// With the camera open, the torch toggles only if FLASH_MODE_TORCH is listed. The
			// icons change before setParameters and isLightOn flips only after it returns; any
			// exception, including a null flash-mode list, ends in the no-flash message.
			if (mSurface.mCameraDevice != null) {
				Camera.Parameters p = mSurface.mCameraDevice.getParameters();
				final List<String> supportedFlashModes = p
						.getSupportedFlashModes();
				try {
					if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						if (isLightOn) {
							p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							mImgLightPort
									.setImageResource(R.drawable.icon_flash_off_sel);
							mImgLightLand
									.setImageResource(R.drawable.icon_flash_off_sel);
						} else {
							p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							mImgLightPort
									.setImageResource(R.drawable.icon_flash_on_sel);
							mImgLightLand
									.setImageResource(R.drawable.icon_flash_on_sel);
						}
						mSurface.mCameraDevice.setParameters(p);
						isLightOn = !isLightOn;
					} else {
						Toast.makeText(getApplicationContext(), R.string.no_flash,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.no_flash,
							Toast.LENGTH_LONG).show();
				}
			}
		    }
		}
	    break;

		case R.id.button_freeze_port:
		case R.id.button_freeze_land: {
			runFreezeStill();
		}
			break;
		case R.id.button_save_port:
		case R.id.button_save_land: {
		    // storeImage returns the bare file name on success and null on failure, so only a
		    // success shows the toast.
		    String fileName = storeImage();
            if (fileName != null) {
	            String saved_message = getString(R.string.saved) + " : " + fileName;
	            mSavedToast = Toast.makeText(getApplicationContext(), saved_message, Toast.LENGTH_SHORT);
	            mSavedToast.show();              
	        }
		}
	    break;
	
		case R.id.button_back_port:
		case R.id.button_back_land:
			displayPreviewView();
			break;
		case R.id.icon_plus_port:
		case R.id.icon_plus_land:
		case R.id.icon_freeze_plus_port:
		case R.id.icon_freeze_plus_land:
			// Plus/minus pass the D-pad code matching the visible seek bar's axis, right or left
			// in portrait and up or down in landscape; the freeze icons take the same path because
			// setProgressUp and setProgressDown check mFreezeMode.
			if (!isLandscape) {
				setProgressUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			} else {
				setProgressUp(KeyEvent.KEYCODE_DPAD_UP, null);
			}
			break;
		case R.id.icon_minus_port:
		case R.id.icon_minus_land:
		case R.id.icon_freeze_minus_port:
		case R.id.icon_freeze_minus_land:
			if (!isLandscape) {
				setProgressDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			} else {
				setProgressDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
			}
			break;
		}
	}

	// Function to check callCondition
	// based on State(Idle/Offhook) and No.of activeSims
	// return values: false - CallingHandle: Clear / True - CallingHandle: Set
	// NOTE: (Expectation: the function will w/s fine on Dual/Single SIM
	// scenario)
	private boolean checkCameraStartCondition_Call() {
		// Reports a call when the default telephony service, or if that is idle a second one
		// looked up under the name phone2, is off-hook or ringing; a missing service counts as
		// idle. The result is also kept in mCheckCalling for cannotStartCamera and
		// playCameraSound.
		Util.debugLogD(TAG, "checkCameraStartCondition_Call");
		mCheckCalling = false;

		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null
				&& (telManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
				|| telManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)) {
			mCheckCalling = true;
		} else {
			// check dual sim
			telManager = (TelephonyManager) getSystemService("phone2");
			if (telManager != null
					&& (telManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
					|| telManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)) {
				mCheckCalling = true;
			}
		}
		return mCheckCalling;
	}

	/**
	 * Sets mIsDestroying first so the inactivity timer methods stop touching mHandler, which is
	 * nulled at the end; the sound pool is released and audio focus, receiver, pinch detector and
	 * handler references are dropped.
	 */
	@Override
	protected void onDestroy() {
		Util.debugLogD(TAG, "onDestroy");
		mIsDestroying = true;
		if (mFreezeViewPort != null) {
			mFreezeViewPort.onDestroy();
		}
		if (mFreezeViewLand != null) {
			mFreezeViewLand.onDestroy();
		}
		if (mSavedToast != null) {
			mSavedToast = null;
		}
		
		if (mLimitFlashToast != null) {
			mLimitFlashToast = null;
		}
		
		if (mCameraSoundPool != null) {
			mCameraSoundPool.release();
			mCameraSoundPool = null;
		}
		mCameraSoundPoolId = null;

		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
			mAudioFocusListener = null;
			mAudioManager = null;
		}
		mBroadcastReceiver = null;
		mScaleListener = null;
		mScaleDetector = null;
		mHandler = null;
		super.onDestroy();
	}

	/**
	 * Applies a still-image scale to the chosen views and stores it as their last scale; values
	 * outside 1.0..10.0 are ignored, so callers convert progress first. Example: progress 50 gives
	 * 1.0 + 50 × 9 / 100 = 5.5.
	 */
	public void setFreezeZoom(float factor_scale, boolean port, boolean land) {
		if (factor_scale < MIN_FREEZE_SCALE_ZOOM
				|| factor_scale > MAX_FREEZE_SCALE_ZOOM) {
			return;
		}

		if (mFreezeViewPort != null && port) {
			mFreezeViewPort.zoomTo(factor_scale);
			mFreezeViewPort.mLastScaleFactor = factor_scale;
		}

		if (mFreezeViewLand != null && land) {
			mFreezeViewLand.zoomTo(factor_scale);
			mFreezeViewLand.mLastScaleFactor = factor_scale;
		}
	}

	/**
	 * Inverse of the progress-to-scale mapping: progress = (scale − 1) × 100 / 9, truncated toward
	 * zero, so 1.0 gives 0 and 5.5 gives about 50. The result also becomes mFreezeZoomValue.
	 */
	public void setProgressChange(float scale, boolean port, boolean land) {
		int progress = (int) ((scale - MIN_FREEZE_SCALE_ZOOM)
				* (FREEZE_ZOOM_MAX / (MAX_FREEZE_SCALE_ZOOM - MIN_FREEZE_SCALE_ZOOM)));
		if (mSeekBarFreezePort != null && port) {
			mSeekBarFreezePort.setProgress(progress);
			mSeekBarFreezePort.onSizeChanged(mSeekBarFreezePort.getWidth(),
					mSeekBarFreezePort.getHeight(), 0, 0);
		}

		if (mSeekBarFreezeLand != null && land) {
			mSeekBarFreezeLand.setProgress(progress);
			mSeekBarFreezeLand.onSizeChanged(mSeekBarFreezeLand.getWidth(),
					mSeekBarFreezeLand.getHeight(), 0, 0);
		}
		mFreezeZoomValue = progress;
	}

	/**
	 * Volume key-ups are consumed and passed to the seek bar visible for the current mode and
	 * orientation; during a touch focus all key-ups are consumed. Other keys return false without
	 * calling super.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent e) {  
        if( mIsTouchAFStarted == true) {
        	return true;
        }
        
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (mFreezeMode) {
				if (!isLandscape) {
					if (mSeekBarFreezePort != null) {
						mSeekBarFreezePort.onKeyUp(keyCode, e);
					}
				} else {
					if (mSeekBarFreezeLand != null) {
						mSeekBarFreezeLand.onKeyUp(keyCode, e);
					}
				}
			} else {
				if (!isLandscape) {
					if (mSeekBarPort != null) {
						mSeekBarPort.onKeyUp(keyCode, e);
					}
				} else {
					if (mSeekBarLand != null) {
						mSeekBarLand.onKeyUp(keyCode, e);
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * During a touch focus every key-down returns false. Back in freeze mode returns to the live
	 * preview and is consumed; on the live preview it starts the close activity and returns false.
	 * A D-pad press with nothing focused in the container gives focus to a default button for the
	 * mode and orientation and is consumed. Volume keys step the zoom.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent e) {  
        if( mIsTouchAFStarted == true) {
        	return false;
        }
        
        switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mFreezeMode) {
				displayPreviewView();
				return true;
			} else {
				startActivity(intent_close);
			}

			return false;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (!isLandscape) {
				if (mContainer.findFocus() == null) {
					if (mFreezeMode) {
						if (mButtonBackPort != null) {
							mButtonBackPort.requestFocus();
						}
					} else {
						if (mButtonFreezePort != null) {
							mButtonFreezePort.requestFocus();
						}
					}
					return true;
				}
			} else {
				if (mContainer.findFocus() == null) {
					if (mFreezeMode) {
						if (mButtonSaveLand != null) {
							mButtonSaveLand.requestFocus();
						}
					} else {
						if (mButtonFocusLand != null) {
							mButtonFocusLand.requestFocus();
						}
					}
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			setProgressUp(keyCode, e);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			setProgressDown(keyCode, e);
			return true;
		}
		return false;
	}

	/**
	 * Does nothing on devices without zoom or for values outside 0..mZoomMax. mode true also shows
	 * the step number and is used for user actions; restoring the zoom passes false.
	 */
	private void setCameraZoom(int value, boolean mode) {
		// apply the zoom only if it is supported and in range
		if (isZoomSupported == true && value >= 0 && value <= mZoomMax) {
			if (mode) {
				setZoomRect(value);
			}
			if (mSurface != null && mSurface.mCameraDevice != null) {
				Camera.Parameters param = mSurface.mCameraDevice.getParameters();
				param.setZoom(value);
				mSurface.mCameraDevice.setParameters(param);
			}
		}
	}

	/**
	 * Removing the pending message first keeps the number visible for one second after the latest
	 * change rather than the first.
	 */
	public void sendHideZoomValueMessage() {
		mHandler.removeMessages(HIDE_ZOOM_VALUE);
		mHandler.sendEmptyMessageDelayed(HIDE_ZOOM_VALUE, DELAY_TO_HIDE_ZOOM_VALUE);
	}

	public void setZoomRect(int value) {
		// The shown number is the step count. Example: value 18 with steps of 6 shows 3, and the
		// plus sign appears only above 0. A zoom range below one step has a step of 0 and shows 0.
		int zoomStep = mZoomSensitizing > 0 ? value / mZoomSensitizing : 0;
		mZoomNumPort.setText(String.valueOf(zoomStep));
		mZoomNumLand.setText(String.valueOf(zoomStep));
		if (zoomStep > 0) {
			mZoomPlusPort.setVisibility(View.VISIBLE);
			mZoomPlusLand.setVisibility(View.VISIBLE);
		} else {
			mZoomPlusPort.setVisibility(View.INVISIBLE);
			mZoomPlusLand.setVisibility(View.INVISIBLE);
		}
		mZoomNumPort.setVisibility(View.VISIBLE);
		mZoomNumLand.setVisibility(View.VISIBLE);

		sendHideZoomValueMessage();
	}

	public void hideZoomValue() {
		mZoomPlusPort.setVisibility(View.INVISIBLE);
		mZoomPlusLand.setVisibility(View.INVISIBLE);
		mZoomNumPort.setVisibility(View.INVISIBLE);
		mZoomNumLand.setVisibility(View.INVISIBLE);
	}

	// with the newConfig information
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation is read after super so isLandscape matches the new configuration; the
		// focused id is captured before the layout switch so onViewFocusVisible can focus the same
		// button in the other orientation.
		isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		int viewID = 0;
		if (mContainer.findFocus() != null) {
			viewID = mContainer.findFocus().getId();
		}

		// The surface is rebuilt only when it is gone and no still is on screen.
		if (mSurface == null && !mFreezeMode) {
			initMagnifierActivity();
		}

		setConfigurationLayout(newConfig.orientation);
		onViewFocusVisible(viewID);
	}

	// /////////////////////////////////////////////////////////////////////////
	private void onViewFocusVisible(int viewID) {
		// Maps a port or land id to the same control in the current orientation and focuses it;
		// ids without a pair, including 0 for no focus, are ignored.
		View childView = null;
		switch (viewID) {
		case R.id.button_back_land:
		case R.id.button_back_port:
			childView = findViewById(isLandscape ? R.id.button_back_land
					: R.id.button_back_port);
			if (childView != null) {
				childView.requestFocus();
			}
			break;
		case R.id.button_focus_land:
		case R.id.button_focus_port:
			childView = findViewById(isLandscape ? R.id.button_focus_land
					: R.id.button_focus_port);
			if (childView != null) {
				childView.requestFocus();
			}
			break;
		case R.id.button_light_land:
		case R.id.button_light_port:
			childView = findViewById(isLandscape ? R.id.button_light_land
					: R.id.button_light_port);
			if (childView != null) {
				childView.requestFocus();
			}
			break;
		case R.id.button_freeze_land:
		case R.id.button_freeze_port:
			childView = findViewById(isLandscape ? R.id.button_freeze_land
					: R.id.button_freeze_port);
			if (childView != null) {
				childView.requestFocus();
			}
			break;
		case R.id.button_save_land:
		case R.id.button_save_port:
			childView = findViewById(isLandscape ? R.id.button_save_land
					: R.id.button_save_port);
			if (childView != null) {
				childView.requestFocus();
			}
			break;
		case R.id.icon_minus_land:
		case R.id.icon_minus_port:
			childView = findViewById(isLandscape ? R.id.icon_minus_land
					: R.id.icon_minus_port);
			if (childView != null) {
				childView.requestFocus();
			}
			break;
		case R.id.icon_plus_land:
		case R.id.icon_plus_port:
			childView = findViewById(isLandscape ? R.id.icon_plus_land
					: R.id.icon_plus_port);
			if (childView != null) {
				childView.requestFocus();
			}
			break;
		default:
			childView = null;
			break;
		}
	}

	/**
	 * In freeze mode adds 10 progress, capped at 100, and converts it to a scale: 40 becomes 50,
	 * scale 5.5. On the live preview it adds one step, so 12 + 6 = 18 shows as 3, unless a pinch
	 * is running, in which case the seek bar's calculatorProgress supplies the value. The result
	 * is capped at mZoomMax, sent to the camera with the step number shown, and copied into the
	 * visible seek bar, whose onKeyDown also gets the key.
	 */
	private void setProgressUp(int keyCode, KeyEvent event) {
		if (mFreezeMode) {
			mFreezeZoomValue += FREEZE_ZOOM_SENSITIZING;
			if (mFreezeZoomValue >= FREEZE_ZOOM_MAX) {
				mFreezeZoomValue = FREEZE_ZOOM_MAX;
			}
			float scale = MIN_FREEZE_SCALE_ZOOM + (mFreezeZoomValue *
					(MAX_FREEZE_SCALE_ZOOM - MIN_FREEZE_SCALE_ZOOM) / FREEZE_ZOOM_MAX);
			setFreezeZoom(scale, true, true);
			if (!isLandscape) {
				if (mSeekBarFreezePort != null) {
					mSeekBarFreezePort.setProgress(mFreezeZoomValue);
					mSeekBarFreezePort.onKeyDown(keyCode, event);
				}
			} else {
				if (mSeekBarFreezeLand != null) {
					mSeekBarFreezeLand.setProgress(mFreezeZoomValue);
					mSeekBarFreezeLand.onKeyDown(keyCode, event);
				}
			}
		} else {
			if (!mIsScaleZoomWorking) {
				mZoomValue = mZoomValue + mZoomSensitizing;
			} else {
				if (mSeekBarPort != null) {
					mZoomValue = mSeekBarPort.calculatorProgress(mZoomValue);
				}
			}
			if (mZoomValue >= mZoomMax) {
				mZoomValue = mZoomMax;
			}
			setCameraZoom(mZoomValue, true);
			if (!isLandscape) {

				if (mSeekBarPort != null) {
					mSeekBarPort.setProgress(mZoomValue);
					mSeekBarPort.onKeyDown(keyCode, event);
				}
			} else {

				if (mSeekBarLand != null) {
					mSeekBarLand.setProgress(mZoomValue);
					mSeekBarLand.onKeyDown(keyCode, event);
				}
			}
		}
	}

	/**
	 * Mirrors setProgressUp downward, flooring at 0: zoom 4 with steps of 6 drops to −2 and is
	 * clamped to 0, and freeze progress 5 drops to −5 and becomes 0.
	 */
	private void setProgressDown(int keyCode, KeyEvent event) {
		if (mFreezeMode) {
			mFreezeZoomValue -= FREEZE_ZOOM_SENSITIZING;
			if (mFreezeZoomValue <= 0) {
				mFreezeZoomValue = 0;
			}
			float scale = MIN_FREEZE_SCALE_ZOOM + (mFreezeZoomValue *
					(MAX_FREEZE_SCALE_ZOOM - MIN_FREEZE_SCALE_ZOOM) / FREEZE_ZOOM_MAX);
			setFreezeZoom(scale, true, true);
			if (!isLandscape) {
				if (mSeekBarFreezePort != null) {
					mSeekBarFreezePort.setProgress(mFreezeZoomValue);
					mSeekBarFreezePort.onKeyDown(keyCode, event);
				}
			} else {
				if (mSeekBarFreezeLand != null) {
					mSeekBarFreezeLand.setProgress(mFreezeZoomValue);
					mSeekBarFreezeLand.onKeyDown(keyCode, event);
				}
			}
		} else {
			if (!mIsScaleZoomWorking) {
				mZoomValue = mZoomValue - mZoomSensitizing;
			} else {
				mZoomValue = mSeekBarPort.calculatorProgress(mZoomValue);
			}
			if (mZoomValue <= 0) {
				mZoomValue = 0;
			}
			setCameraZoom(mZoomValue, true);
			if (!isLandscape) {

				if (mSeekBarPort != null) {
					mSeekBarPort.setProgress(mZoomValue);
					mSeekBarPort.onKeyDown(keyCode, event);
				}
			} else {

				if (mSeekBarLand != null) {
					mSeekBarLand.setProgress(mZoomValue);
					mSeekBarLand.onKeyDown(keyCode, event);
				}
			}
		}
	}

	// this routine is supposed to be called synchronously
	private void setArea(Camera camera, List<Camera.Area> areas) {

		// Parameters come from mSurface's camera. Focus and metering areas are set only when
		// continuous-picture focus is supported and the device allows at least one area of that
		// kind; the focus mode then ends as FOCUS_MODE_AUTO before the parameters are written. A
		// null list clears the areas, and failures are printed and ignored.
		if (mSurface != null && mSurface.mCameraDevice != null) {
			try {
				Camera.Parameters param = mSurface.mCameraDevice.getParameters();
				if (param != null) {

					List<String> supportedFocusModes = param
							.getSupportedFocusModes();
					if (supportedFocusModes
							.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

						param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						int maxFocusAreas = param.getMaxNumFocusAreas();
						int maxMeteringAreas = param.getMaxNumMeteringAreas();

						if (maxFocusAreas > 0) {
							param.setFocusAreas(areas);
						}
						if (maxMeteringAreas > 0) {
							param.setMeteringAreas(areas);
						}
					}
					param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					mSurface.mCameraDevice.setParameters(param);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing without an open camera or while a touch focus is locked. state false clears
	 * focus areas and selects continuous-picture focus when supported, else auto; state true
	 * builds a 128-unit area at the point and starts a one-shot autofocus, which also locks input
	 * for 3 seconds.
	 */
	public void setAutoFocus(int x, int y, boolean state) {
		if(mSurface != null && mSurface.mCameraDevice != null && mIsTouchAFStarted == false) {
		    if (state == false) {
			    if (mSurface != null && mSurface.mCameraDevice != null) {
				    Camera.Parameters param = mSurface.mCameraDevice.getParameters();
				    param.setFocusAreas(null);
				    // set the focus mode
				    if (param.getSupportedFocusModes().contains(
						    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				    } else {
					    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				    }
				    mSurface.mCameraDevice.setParameters(param);
			    }
            } else {
		        setAutoFocusArea(mSurface.mCameraDevice, x, y, 128,
						  isLandscape, new Point(mSurface.getWidth(),
	     		      mSurface.getHeight()));
		        setAutoFocus(true);
		    }
		
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_setting:
			goSetting();
			return true;
		case R.id.menu_rate:
			goRateApp();
			return true;
		case R.id.menu_share:
			goSendApp();
			return true;
		case R.id.menu_moreapps:
			goMoreApp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Skipped in freeze mode or without a surface. The input lock and its timer start and the zoom
	 * number hides even when state is false or the camera is missing.
	 */
	private void setAutoFocus(boolean state) {
		if (mFreezeMode || mSurface == null) {
			return;
		}
		if (state) {
			if (mSurface.mCameraDevice != null) {
 				mSurface.mCameraDevice.autoFocus(mAutoFocusCallback);
			}
		}
		hideZoomValue();
		mIsTouchAFStarted = true;
		startResetTouchAFTimer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.magnifier_main, menu);
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////

	private void setConfigurationLayout(int value) {
		// Shows exactly one of the four layouts, resyncs the visible seek bar or still view, and
		// remembers which plus/minus icons are current so the end of the method can attach
		// listeners. In freeze mode it reloads mCallbackBitmap and resets the still zoom to 1.0,
		// so rotating during freeze loses the still's zoom. Default focus is set only when nothing
		// in the container has focus, and any non-landscape value uses the portrait layouts.
		if (value == Configuration.ORIENTATION_LANDSCAPE) {
			if (!mFreezeMode) {
				mLandLayout.setVisibility(View.VISIBLE);
				mPortLayout.setVisibility(View.GONE);
				mLandFreezeLayout.setVisibility(View.GONE);
				mPortFreezeLayout.setVisibility(View.GONE);
				mSeekBarLand.setProgress(mZoomValue);
				mPlusIcon = (ImageView) mLandLayout.findViewById(R.id.icon_plus_land);
				mMinusIcon = (ImageView) mLandLayout.findViewById(R.id.icon_minus_land);

				if (mContainer.findFocus() == null) {
					mButtonFocusLand.requestFocus();
				}
			} else {
				mLandFreezeLayout.setVisibility(View.VISIBLE);
				mPortFreezeLayout.setVisibility(View.GONE);
				mLandLayout.setVisibility(View.GONE);
				mPortLayout.setVisibility(View.GONE);

				mFreezePlusIcon = (ImageView) mLandFreezeLayout.findViewById(R.id.icon_freeze_plus_land);
				mFreezeMinusIcon = (ImageView) mLandFreezeLayout.findViewById(R.id.icon_freeze_minus_land);

				if (mFreezeViewLand != null) {
					mFreezeViewLand.setImageBitmapResetBase(mCallbackBitmap,
							false);
				}

				setProgressChange(MIN_FREEZE_SCALE_ZOOM, false, true);
				setFreezeZoom(MIN_FREEZE_SCALE_ZOOM, false, true);
				mFreezeZoomValue = 0;

				if (mContainer.findFocus() == null) {
					mButtonSaveLand.requestFocus();
				}
			}
		} else {
			if (!mFreezeMode) {
				mPortLayout.setVisibility(View.VISIBLE);
				mLandLayout.setVisibility(View.GONE);
				mPortFreezeLayout.setVisibility(View.GONE);
				mLandFreezeLayout.setVisibility(View.GONE);
				mSeekBarPort.setProgress(mZoomValue);

				mPlusIcon = (ImageView) mPortLayout.findViewById(R.id.icon_plus_port);
				mMinusIcon = (ImageView) mPortLayout.findViewById(R.id.icon_minus_port);
				if (mContainer.findFocus() == null) {
					mButtonFreezePort.requestFocus();
				}

			} else {
				mPortFreezeLayout.setVisibility(View.VISIBLE);
				mLandFreezeLayout.setVisibility(View.GONE);
				mPortLayout.setVisibility(View.GONE);
				mLandLayout.setVisibility(View.GONE);

				mFreezePlusIcon = (ImageView) mPortFreezeLayout.findViewById(R.id.icon_freeze_plus_port);
				mFreezeMinusIcon = (ImageView) mPortFreezeLayout.findViewById(R.id.icon_freeze_minus_port);

				if (mFreezeViewPort != null) {
					mFreezeViewPort.setImageBitmapResetBase(mCallbackBitmap,
							false);
				}

				setProgressChange(MIN_FREEZE_SCALE_ZOOM, true, false);
				setFreezeZoom(MIN_FREEZE_SCALE_ZOOM, true, false);
				mFreezeZoomValue = 0;
				if (mContainer.findFocus() == null) {
					mButtonBackPort.requestFocus();
				}
			}
		}
		// Listeners go on the icons looked up above for the active mode, so only the visible icon
		// pair is wired by this call.
		if (!mFreezeMode) {
			mPlusIcon.setOnClickListener(this);
			mMinusIcon.setOnClickListener(this);
		} else {
			mFreezePlusIcon.setOnClickListener(this);
			mFreezeMinusIcon.setOnClickListener(this);
		}

	}

	public int getZoomSensitizing() {
		return mZoomSensitizing;
	}

	// Maps the touch point to a focus area in the camera's -1000..1000 space.
	private void setAutoFocusArea(Camera camera, final int touchXPos,
			final int touchYPos, int size, final boolean isLandscapeMode,
			Point displayPoint) {
		int areaSize, height, width;
		int left, top, right, bottom;
		int focusX, focusY;
		float focusXFactor, focusYFactor;

		// A negative coordinate clears the focus area instead of setting one.
		if (touchXPos < 0 || touchYPos < 0) {
			setArea(camera, null);
			return;
		}

		areaSize = size;
		// Half the display is the centre. In landscape the axes are swapped: x comes from the
		// touch y, and y from the display width minus the touch x.
		if (!isLandscapeMode) {
			height = displayPoint.y >> 1;
			width = displayPoint.x >> 1;
			focusX = touchXPos;
			focusY = touchYPos;
		} else {
			height = displayPoint.x >> 1;
			width = displayPoint.y >> 1;
            focusX = touchYPos;
            focusY = displayPoint.x - touchXPos;
		}
		// Each factor maps half the display onto 1000, so the centre becomes 0 and the edges
		// ±1000. Example, portrait 1080×1920: a touch at (540, 960) gives left −128, top −128,
		// right 0, bottom 0, a 128-unit square whose bottom-right corner is the mapped point.
		focusXFactor = 1000.0F / width;
		focusYFactor = 1000.0F / height;

		left = (int) ((focusX - width) * focusXFactor) - areaSize;
		top = (int) ((focusY - height) * focusYFactor) - areaSize;
		// right and bottom are taken from the unclamped left and top, so clamping at the low edges
		// narrows the area instead of shifting it inside the range.
		right = left + areaSize;
		bottom = top + areaSize;

		if (left < -1000) {
			left = -1000;
		}
		if (top < -1000) {
			top = -1000;
		}
		if (right > 1000) {
			right = 1000;
		}
		if (bottom > 1000) {
			bottom = 1000;
		}
		final Rect rect = new Rect(left, top, right, bottom);
		ArrayList<Camera.Area> changedAreas = new ArrayList<Camera.Area>();
		// Weight 1000 is the highest Camera.Area allows; with a single area it only needs to be in
		// range.
		changedAreas.add(new Camera.Area(rect, 1000));

		setArea(camera, changedAreas);
	}

	/**
	 * One receiver serves both registrations from onResume. Low battery and power connected act
	 * only at a raw level of 5 or below, and a power connection above that closes the warning. On
	 * SIOP_LEVEL_CHANGED the flash_led_disable extra turns the flash off once and sets
	 * mIsTemperatureHighToUseFlash unless the system torch setting is on, while a false or missing
	 * extra clears the flag. A cover broadcast with coverOpen false opens DummyActivity without
	 * keeping it in history.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				handleBatteryChanged(intent);
			} else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
				if (battLevel <= 5) {
					handleLowBattery();
				}
			} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {

				if (battLevel <= 5) {
					handleLowBattery();
				} else {
					if (mLowBatteryPopup != null && mLowBatteryPopup.isShowing()) {
					   mLowBatteryPopup.dismiss();
				    }
				    mLowBatteryPopup = null;
				}
			} else if ("android.intent.action.SIOP_LEVEL_CHANGED".equals(action)) {
				Bundle extras = intent.getExtras();
				boolean isLimitFlash= false;	      			
				if (extras != null) {
					isLimitFlash = extras.getBoolean("flash_led_disable",false);
				} else {
					Util.debugLogD(TAG, "Extra is null");	
				}
				Util.debugLogD(TAG, "flash_led_disable : " + isLimitFlash);
				//set flash off and show alert
				if (isLimitFlash) {
					boolean isFlashOnByUser = (Settings.System.getInt(getContentResolver(),"torch_light", 0) != 0);

					// Acts only on the first warning; repeated warnings do nothing until a
					// broadcast without the extra set clears the flag.
					if ( !mIsTemperatureHighToUseFlash && !isFlashOnByUser) {
 					    if (mSurface.mCameraDevice != null) {
					        Camera.Parameters p = mSurface.mCameraDevice.getParameters();
					        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					        mSurface.mCameraDevice.setParameters(p);
					    }
						
						if ( mButtonLightPort != null && mButtonLightLand != null ) {
						    mButtonLightPort.setEnabled(true);
							mButtonLightLand.setEnabled(true);
						}
						mImgLightPort.setImageResource(R.drawable.icon_flash_off_sel);
				 		mImgLightLand.setImageResource(R.drawable.icon_flash_off_sel);	
						if( mLimitFlashToast == null ) {
				            mLimitFlashToast = Toast.makeText(getApplicationContext(), R.string.temperature_too_high_flash_off, Toast.LENGTH_LONG);
						}
 				        mLimitFlashToast.show();
						mIsTemperatureHighToUseFlash = true;
						// Clearing isLightOn keeps a later freeze and return from switching the
						// torch back on.
						isLightOn = false;
				    }
				} else {
					mIsTemperatureHighToUseFlash = false;
				}
			} else if ("com.samsung.cover.OPEN".equals(action)) {
			    // cover closed: launch DummyActivity
				boolean coverOpen = intent.getBooleanExtra("coverOpen", false);
				if(coverOpen == false ) {
                   Intent i = new Intent();
	               i.setClassName("com.fenrivik.quickmagnifier", "com.fenrivik.quickmagnifier.DummyActivity");
	               i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	               startActivity(i);
				}
			}
		}
	};

	/**
	 * Every progress change, including setProgress calls from this class, updates the camera zoom
	 * and mZoomValue; only changes made by the user show the step number.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			setCameraZoom(progress, fromUser);
			mZoomValue = progress;
		}
	};

	/**
	 * Converts progress to a scale for both still views, so the hidden orientation stays in step.
	 * Example: progress 20 gives 1.0 + 20 × 9 / 100 = 2.8.
	 */
	private SeekBar.OnSeekBarChangeListener mFreezeSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			float scale = MIN_FREEZE_SCALE_ZOOM +
					progress * (MAX_FREEZE_SCALE_ZOOM - MIN_FREEZE_SCALE_ZOOM) / FREEZE_ZOOM_MAX;
			setFreezeZoom(scale, true, true);
			mFreezeZoomValue = progress;
		}
	};

	// D-pad and volume keys on the seek bars change the zoom
	private View.OnKeyListener mSeekBarKeyListener = new View.OnKeyListener() {
		// Only key-down counts; D-pad keys act only along the seek bar's axis for the current
		// orientation, Back finishes the activity, and returning false lets the seek bar handle
		// the key as well.
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					if (isLandscape) {
						setProgressUp(keyCode, event);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (isLandscape) {
						setProgressDown(keyCode, event);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (!isLandscape) {
						setProgressDown(keyCode, event);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (!isLandscape) {
						setProgressUp(keyCode, event);
					}
					break;
				case KeyEvent.KEYCODE_VOLUME_UP:
					setProgressUp(keyCode, event);
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					setProgressDown(keyCode, event);
					break;
				default:
					break;
				}
			}
			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches are ignored in freeze mode. The pinch detector sees every event first and
		// consumes it while scaling; a single press then starts touch focus only inside the
		// preview outside the seek bar strip, the right strip in landscape and the bottom strip in
		// portrait. Every event returns true.
		if (mFreezeMode == false) {
			mNumberOfPointer = event.getPointerCount();

			// first pass the event to pinch
			if (mScaleDetector != null) {
				try {
					mScaleDetector.onTouchEvent(event);
				} catch (IllegalArgumentException e) {
					// exception while enabling Pintch detection, ignore and
					// later supply to standard onTouch event
				}
				if (mScaleDetector.isInProgress()) {
					return true;
				}
			}
			// last pass to touch event
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final float x = event.getX();
				final float y = event.getY();
				if (isLandscape) {
					float containerSize = getApplicationContext()
							.getResources().getDimension(
									R.dimen.seekbar_container_land);
					if (x < mLandLayout.getWidth() - containerSize
							&& y < mLandLayout.getHeight()) {
						setAutoFocus((int) x, (int) y, true);
					}
				} else {
					float containerSize = getApplicationContext()
							.getResources().getDimension(
									R.dimen.seekbar_container_port);
					if (x < mPortLayout.getWidth()
							&& y < mPortLayout.getHeight() - containerSize) {
						setAutoFocus((int) x, (int) y, true);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Requests only the next preview frame; CameraPreviewCallback handles it when it arrives.
	 */
	public void runFreezeStill() {
		mSurface.mCameraDevice
				.setOneShotPreviewCallback(new CameraPreviewCallback());
	}

	/**
	 * Saves what the visible still view shows, cropped to the bitmap's displayed size, as a
	 * quality-100 JPEG under DCIM/Magnifier on external storage. Clashes append a counter to a
	 * growing base name, so X.jpg is followed by X[0].jpg and then X[0][1].jpg. On success the
	 * media scanner is told about the file and the bare file name is returned; any exception is
	 * logged and null is returned.
	 */
	public String storeImage() {
		boolean bSuccess = false;
		String fullName = null;
		FileOutputStream fileStream = null;
		Bitmap captureView = null;

		long dateTaken = System.currentTimeMillis();
		String name = Util.createName(dateTaken);
		String fileName = name + ".jpg";

		String filePath = Environment.getExternalStorageDirectory() + "/DCIM/Magnifier";
		try {
			File dir = new File(filePath);
			if (!dir.exists())
				dir.mkdirs();
			fullName = filePath + "/" + fileName;
			File file = new File(fullName);

			int count = 0;
			while (file != null && file.exists()) {
				name = name + "[" + count++ + "]";
				fileName = name + ".jpg";
				fullName = filePath + "/" + fileName;
				file = new File(fullName);
			}
			fileStream = new FileOutputStream(file);

			if (isLandscape) {
				mFreezeViewLand.buildDrawingCache();
				captureView = mFreezeViewLand.getDrawingCache();
				RectF displayedRect = mFreezeViewLand.getBitmapDisplayedRect();
				if(displayedRect != null ) {
                    captureView = Util.cropCenterBitmap(captureView, (int)displayedRect.width(),(int)displayedRect.height());
				}  
				if(captureView != null ) {
				    captureView.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
				}
				mFreezeViewLand.destroyDrawingCache();
			} else {
				mFreezeViewPort.buildDrawingCache();	 
				captureView = mFreezeViewPort.getDrawingCache();
 				RectF displayedRect = mFreezeViewPort.getBitmapDisplayedRect();
				if(displayedRect != null ) {
				   captureView = Util.cropCenterBitmap(captureView, (int)displayedRect.width(),(int)displayedRect.height());
				}  
                if(captureView != null ) {
				    captureView.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
				}
				mFreezeViewPort.destroyDrawingCache();
			}

			bSuccess = true;
		} catch (Exception e) {
			Util.debugLogD(TAG,
					"storeImage(): Exception while saving the freeze image."
							+ e);
		} finally {
			try {
				if (fileStream!= null) {
					fileStream.close();
				}
				if(captureView != null ) {
				    captureView.recycle();
				}
 			} catch (IOException e) {
				Util.debugLogW(TAG, e);
			}
		}

		if (bSuccess) {
			getApplicationContext()
					.sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.fromFile(new File(fullName))));
		} else {
			fileName = null;
		}
		return fileName;
	}

	/************************* Sound Manager *****************************/

	public void initCameraSound() {
		Util.debugLogD(TAG, "Initialize magnifier Sound");
		// stream type 7: enforced system stream
		mCameraSoundPool = new SoundPool(NUM_SHUTTERSOUND_CHANNELS,
				7, 0);
		// Slots are filled by the sound constants, so AF_SUCCESS_SOUND, AF_FAIL_SOUND and
		// FREEZE_SOUND index both sound arrays. SoundPool loads asynchronously, so a play request
		// right after creation can find a sample not yet ready.
		mCameraSoundPoolId[AF_SUCCESS_SOUND] = mCameraSoundPool.load(
				getBaseContext(), R.raw.autofocus_ok, 0);
		mCameraSoundPoolId[AF_FAIL_SOUND] = mCameraSoundPool.load(
				getBaseContext(), R.raw.autofocus_error, 0);
		mCameraSoundPoolId[FREEZE_SOUND] = mCameraSoundPool.load(
				getBaseContext(), R.raw.camera_click, 0);
	}

	/**
	 * Plays one loaded sound at full volume on a new thread, skipping it when the pool is gone or
	 * a call is active. Focus sounds request transient music focus first and, once play is issued,
	 * post to mHandler to abandon it unless pauseAudioPlayback is holding focus; the freeze sound
	 * relies on its caller for focus.
	 */
	public void playCameraSound(final int soundId, final int loop) {
		if (mCameraSoundPool == null) {
			Util.debugLogD(TAG, "playCameraSound - mSoundPool is null");
			return;
		}
		if (isCalling()) {
			Util.debugLogD(TAG, "Sound shouldn't be occured during call");
			return;
		}
		
        mCameraStreamVolume = 1.0F; 	
		mCameraSoundId = soundId;
		mCameraSoundLoop = loop;

		if ((mCameraSoundId == AF_SUCCESS_SOUND)
				|| (mCameraSoundId == AF_FAIL_SOUND)) {
			mAudioManager.requestAudioFocus(mAudioFocusListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			Util.debugLogD(TAG, "pauseAudioPlayback as focusing");
		}

		mPlayCameraSoundThread = new Thread(new Runnable() {
			public void run() {
				mCameraStreamId[soundId] = mCameraSoundPool.play(
						mCameraSoundPoolId[soundId], mCameraStreamVolume,
						mCameraStreamVolume, 0, loop, 1.0F);		

				if ((soundId == AF_SUCCESS_SOUND)
						|| (soundId == AF_FAIL_SOUND)) {
					mHandler.post(new Runnable() {
						public void run() {
							if (!bPauseAudioPlayback) {
								Util.debugLogD(TAG, "resumeAudioPlayback after focus");
								if (mAudioManager == null)
									mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
								mAudioManager
										.abandonAudioFocus(mAudioFocusListener);
							}
						}
					});
				}
			}
		});

		mPlayCameraSoundThread.setName("mPlayCameraSoundThread");
		mPlayCameraSoundThread.start();
	}

	/**
	 * Requests transient focus for the freeze sound and marks playback paused so a focus sound
	 * finishing meanwhile does not abandon it.
	 */
	public void pauseAudioPlayback() {
		bPauseAudioPlayback = true;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(mAudioFocusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public void resumeAudioPlayback() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		bPauseAudioPlayback = false;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// // Common routines

	public int getForcedShutterSound() {
		return isSound ? FORCED_SHUTTER_SOUND_ON : FORCED_SHUTTER_SOUND_OFF;
	}	

	/**
	 * Returns 50hz only when Util.getAntibandingByMCCForLatin returns 50hz, and 60hz for any other
	 * value.
	 */
	public String getAntiBanding() {
		if (Util.getAntibandingByMCCForLatin().equals(CAMERA_ANTI_BANDING_50HZ)) {
			return CAMERA_ANTI_BANDING_50HZ;
		}
		return CAMERA_ANTI_BANDING_60HZ;
	}

	/**
	 * INACTIVITY_TIMEOUT is in seconds; startInactivityTimer multiplies it by 1000, giving 120000
	 * ms.
	 */
	protected static final int INACTIVITY_TIMER_EXPIRED = 1;
	protected static final int INACTIVITY_TIMEOUT = 120;

	/**
	 * The zoom number stays visible for 1000 ms after the latest change.
	 */
	protected static final int HIDE_ZOOM_VALUE = 3;
	protected static final int DELAY_TO_HIDE_ZOOM_VALUE = 1000;

	/* Handler - instantiate */
	protected Handler mHandler = new Handler() {
		// Created on the main thread, so all four codes run there; ERROR_CAMERA_OPEN is −1 and
		// cannot collide with the timer codes 1 to 3. An inactivity expiry marks a timeout exit
		// and finishes the activity.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INACTIVITY_TIMER_EXPIRED: // 1
				isTimeOutExit = true;
				finish();
				break;
			case HIDE_ZOOM_VALUE: // 3
				hideZoomValue();
				break;
			case AF_WAIT_TIMER_EXPIRED: // 2
				mIsTouchAFStarted = false;
				break;
			case ERROR_CAMERA_OPEN: { // camera could not be started
				mCameraOpenCheck = true;
				cannotStartCamera();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @return void
	 * @Description log audio focus changes
	 */
	protected AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		// Only logs focus changes; losing focus does not stop a sound.
		public void onAudioFocusChange(int focusChange) {

			Util.debugLogD(TAG,"onAudioFocusChange " + focusChange);
			
			switch (focusChange) {
			/* temporary losing focus */
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				break;

			/* losing focus for long time */
			case AudioManager.AUDIOFOCUS_LOSS:
				break;
			default:
				Util.debugLogD(TAG,"Unknown audio focus change code," + focusChange);
			}
		}
	};

	// ////////////////////////////////////////////////////////////////////////////
	// // Callback functions for inactivity timer

	@Override
	public void onUserInteraction() {
		// Any touch or key restarts the timer, so the activity finishes only after two minutes
		// without input.
		restartInactivityTimer();
		super.onUserInteraction();
	}

	public void startInactivityTimer() {
		// Does nothing after onDestroy or when the timeout preference is off.
		if(!mIsDestroying && isUseTimeOutExit) {			
		    mHandler.sendEmptyMessageDelayed(INACTIVITY_TIMER_EXPIRED,
			INACTIVITY_TIMEOUT * 1000);
		}
		return;
	}

	public void stopInactivityTimer() {
		if(!mIsDestroying) {
		    mHandler.removeMessages(INACTIVITY_TIMER_EXPIRED);
		}
		return;
	}

	public void restartInactivityTimer() {
		Util.debugLogD(TAG, "Restart InActivity Timer");
		// Removing first keeps at most one pending expiry message.
		stopInactivityTimer();
		startInactivityTimer();
		return;
	}

	public void startResetTouchAFTimer() {
		// Replacing any pending unlock makes the lock last 3 seconds from the latest focus start.
		mHandler.removeMessages(AF_WAIT_TIMER_EXPIRED);
		mHandler.sendEmptyMessageDelayed(AF_WAIT_TIMER_EXPIRED,
				AF_WAIT_TIMEOUT);
		return;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	/************************* Low Battery Handling *****************************/
	private void initIntentFilterBattery() {
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level right away.
		IntentFilter intentFilterBattery = new IntentFilter();
		intentFilterBattery.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilterBattery.addAction(Intent.ACTION_BATTERY_LOW);
		intentFilterBattery.addAction(Intent.ACTION_POWER_CONNECTED);
		registerReceiver(mBroadcastReceiver, intentFilterBattery);
	}
	
	/**
	 * A missing level falls back to the scale, which counts as full. Every broadcast at level 5 or
	 * below warns, but handleLowBattery keeps only one dialog showing.
	 */
	private void handleBatteryChanged(Intent intent) {
		int battStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_UNKNOWN);
		battScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		battLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, battScale);

		Util.debugLogD(TAG,
				"handleBatteryChanged : Level = " + battLevel + "/"
						+ battScale + ", Status = " + battStatus);
		if (battLevel <= 5) {
			handleLowBattery();
		}
	}

	protected void handleLowBattery() {
		// A new dialog is built only when none exists or the old one is hidden. Its key listener
		// finishes on Back, Menu or D-pad centre, swallows Search, and passes other keys to the
		// activity window.
		Util.debugLogD(TAG, "handleLowBattery" );
		if( mLowBatteryPopup == null || mLowBatteryPopup.isShowing() == false) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			dialog.setTitle(R.string.warning_msg);
			dialog.setMessage(R.string.low_batt_msg);
			dialog.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					});
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean retval = true;
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& (keyCode == KeyEvent.KEYCODE_BACK
							|| keyCode == KeyEvent.KEYCODE_MENU
							|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
						finish();
					} else if (keyCode != KeyEvent.KEYCODE_SEARCH) {
						retval = getWindow().superDispatchKeyEvent(event);
					}
					return retval;
				}
			});	

			mLowBatteryPopup = dialog.create();
			mLowBatteryPopup.show();
		}
	}

	/**
	 * Registers the same receiver a second time for the SIOP and cover actions; the single
	 * unregisterReceiver in onPause removes both registrations.
	 */
	private void initIntentFilterSIOP() {
		IntentFilter intentFilterSIOP = new IntentFilter();
		intentFilterSIOP.addAction("android.intent.action.SIOP_LEVEL_CHANGED");
		intentFilterSIOP.addAction("com.samsung.cover.OPEN");
		registerReceiver(mBroadcastReceiver, intentFilterSIOP);
	}

	/**
	 * 
	 * @return boolean
	 * @Description Check if permissions are granted, otherwise request them
	 */
	public boolean checkPermissionGranted(){
		// Returns true only on Android M or later when every required permission is held;
		// otherwise on M or later it requests them with code 100. Below M it returns false without
		// asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean isPermissionGranted = PermissionUtils.hasPermissions(this, PermissionUtils.getRequiredPermissions());
			if (isPermissionGranted) {
				return true;
			} else {
				mIsPermission = true;
				requestPermissions(PermissionUtils.getRequiredPermissions(), 100);
			}
		}
		return false;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	public class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Turns the pinch into a zoom offset of 112 × log10(scale factor), truncated, so a
			// factor of 2 gives 33 and 0.5 gives −33, added to the zoom from the gesture start.
			// When the sum passes mZoomMax while still growing, or 0 while still shrinking, the
			// excess is kept in mOverValue and subtracted, so reversing direction moves the zoom
			// back at once. Example: start 25, max 30, offset 10 gives excess 5 and zoom 30.
			if (mNumberOfPointer == NUM_POINTER_ALLOWED_FOR_PINCH) {
				int currentCallbackValue = (int) (112 * Math.log10(detector
						.getScaleFactor()));

				boolean zoomInStatus = false;
				if (mInitialZoomValueOnScaleBegin + currentCallbackValue > mZoomMax
						&& mPreviousCallbackValue < currentCallbackValue) {
					mOverValue = mInitialZoomValueOnScaleBegin
							+ currentCallbackValue - mZoomMax;
					if (mPreOvervalue > mOverValue) {
						mOverValue = mPreOvervalue;
					}
					zoomInStatus = true;
				} else if (mInitialZoomValueOnScaleBegin + currentCallbackValue < 0
						&& mPreviousCallbackValue > currentCallbackValue) {
					mOverValue = mInitialZoomValueOnScaleBegin
							+ currentCallbackValue;
					if (mPreOvervalue < mOverValue) {
						mOverValue = mPreOvervalue;
					}
					zoomInStatus = false;
				}
				mZoomValue = mInitialZoomValueOnScaleBegin + currentCallbackValue - mOverValue;

				mPreviousCallbackValue = currentCallbackValue;
				mPreOvervalue = mOverValue;

				if (mZoomValue < 0) {
					mZoomValue = 0;
				}
				if (mZoomValue > mZoomMax) {
					mZoomValue = mZoomMax;
				}
				// mZoomValue is already set here; the setProgress call sees mIsScaleZoomWorking,
				// takes its value from calculatorProgress, and pushes it to the camera and seek
				// bar.
				if (zoomInStatus) {
 					if (!isLandscape) {
						setProgressDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					} else {
						setProgressDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
					}
				} else {
 					if (!isLandscape) {
						setProgressUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					} else {
						setProgressUp(KeyEvent.KEYCODE_DPAD_UP, null);
					}
				}
			}

			// Returning false tells the detector the event was not consumed, so it keeps
			// accumulating the scale from its earlier baseline.
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Starts a pinch only with exactly two pointers, saving the zoom at that moment and
			// clearing the overshoot state; returning false for other counts makes the detector
			// ignore the gesture.
			boolean bScaleBegin = false;
			if (mNumberOfPointer == NUM_POINTER_ALLOWED_FOR_PINCH) {
	 		    mIsScaleZoomWorking = true;
 				mInitialZoomValueOnScaleBegin = mZoomValue;
				mOverValue = 0;
				mPreOvervalue = 0;
				mPreviousCallbackValue = 0;
				bScaleBegin = true;
			}
			return bScaleBegin;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Ends the pinch so plus/minus and volume return to fixed steps.
			if (mNumberOfPointer == NUM_POINTER_ALLOWED_FOR_PINCH) {
				mIsScaleZoomWorking = false;
			}
		}
	}

}
