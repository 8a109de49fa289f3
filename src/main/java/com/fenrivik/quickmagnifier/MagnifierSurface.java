/*
 * Shows the rear camera's live preview, sized to a fixed aspect ratio. The constructor opens the
 * camera. surfaceCreated binds the preview to the surface, surfaceChanged configures sizes,
 * antibanding and focus and then starts the preview and sets its orientation, and surfaceDestroyed
 * releases the camera. mCameraDevice is the shared state, where null means no camera, and the
 * surface callbacks check it before use. Open, bind and start failures are posted to the handler
 * as Magnifier.ERROR_CAMERA_OPEN.
 */
package com.fenrivik.quickmagnifier;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.List;

class MagnifierSurface extends SurfaceView implements SurfaceHolder.Callback {
	public static final String TAG = "MagnifierSurface";
	/**
	 * Tile sizes used by roundUpToTile in onMeasure; both are 1 here, so rounding only caps each
	 * dimension at its measure spec size.
	 */
	private int mHorizontalTileSize;
	private int mVerticalTileSize = 1;
	private Handler mHandler;
	private Magnifier mActivityContext;
	private Context mContext;
	protected Camera.Parameters mCameraParameters;

	/**
	 * Long side over short side: set from the screen in the constructor, replaced by the picture
	 * ratio through initAspectRatio, and also used to pick preview and picture sizes.
	 */
	private double mAspectRatio;

	public static final double WIDE_SCREEN_RATIO = 16.0 / 9;
	public static final double NORMAL_RATIO = 4.0 / 3;
	protected int mRetry = 0;
	/**
	 * Attached to the camera after each successful getCameraInstance call.
	 */
	private final ErrorCallback mErrorCallback = new ErrorCallback();

	public static final int REAR_CAMERA_ID = 0;

	public Camera mCameraDevice;
	public static final int OPEN_RETRY_NUMBER = 0;

	@SuppressWarnings("deprecation")
	public MagnifierSurface(Context context, Handler handler) {
		super(context);
		mHorizontalTileSize = 1;
		mHandler = handler;
		mContext = context;
		// The context must be a Magnifier, or this cast throws ClassCastException.
		mActivityContext = (Magnifier) mContext;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// The deprecated camera preview needs the push-buffers surface type on older platforms.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// mHandler must already be set here, because a failed open posts an error message through
		// it and leaves mCameraDevice null.
		getCameraInstance();

		mAspectRatio = Util.isWideScreenRatio(mContext) ? WIDE_SCREEN_RATIO
				: NORMAL_RATIO;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Util.debugLogD(TAG, "surfaceCreated");
		if (mCameraDevice != null) {
			try {
				// On failure the camera is released and nulled, so surfaceChanged skips all
				// configuration, and the handler gets the fatal-error signal.
				mCameraDevice.setPreviewDisplay(holder);
			} catch (IOException e) {
				mCameraDevice.release();
				mCameraDevice = null;
				mHandler.obtainMessage(Magnifier.ERROR_CAMERA_OPEN).sendToTarget();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		Util.debugLogD(TAG, "surfaceChanged");
		if (mCameraDevice != null) {
			// Kept in mCameraParameters as well as applied below.
			Camera.Parameters parameters = mCameraDevice.getParameters();
			mCameraParameters = parameters;
			if (parameters != null) {
				List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
				List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
				if ((previewSizes != null) && (pictureSizes != null)) {
					// Size choice is delegated to Util; a null result keeps the camera's current
					// size.
					Camera.Size previewSize = Util.getOptimalPreviewSize(
							mActivityContext, previewSizes, mAspectRatio);
					if (previewSize != null)
						parameters.setPreviewSize(previewSize.width,
								previewSize.height);
					Camera.Size pictureSize = Util.getOptimalPictureSize(
							pictureSizes, mAspectRatio);
					if (pictureSize != null)
						parameters.setPictureSize(pictureSize.width,
								pictureSize.height);

					parameters.setAntibanding(mActivityContext
							.getAntiBanding());
					// Continuous-picture focus is used when the camera lists it, otherwise auto
					// focus.
					parameters
							.setFocusMode(parameters
									.getSupportedFocusModes().contains(
											Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
									? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
									: Camera.Parameters.FOCUS_MODE_AUTO);
					// Parameters must be applied before startPreview so the preview uses the
					// chosen size.
					mCameraDevice.setParameters(parameters);
					try {
						mCameraDevice.startPreview();
					} catch (Exception e) {
						Util.debugLogD(TAG,
								"cannot start preview. critical exception occured.");
						// The handler receives ERROR_CAMERA_OPEN as the fatal-error signal.
						// Returning here skips the orientation setup.
						mHandler.obtainMessage(Magnifier.ERROR_CAMERA_OPEN).sendToTarget();
						return;
					}

					setCameraDisplayOrientation();
				} else {
					Util.debugLogD(TAG,
							"supported preview or capture size is null");
				}
			}
		}
	}

	/**
	 * Returns the open camera if there is one, otherwise opens camera 0. If the open throws, it
	 * posts ERROR_CAMERA_OPEN and returns null.
	 */
	public Camera getCameraInstance() {
		Util.debugLogD(TAG, "getCameraInstance");
		if (mCameraDevice == null) {
			try {
				mCameraDevice = Camera.open(REAR_CAMERA_ID);
				Util.debugLogD(TAG, "mCameraDevice : " + mCameraDevice);
			} catch (Exception e) {
				mRetry++;
				Util.debugLogD(TAG, "xyz_temp2 mCameraDevice : "
						+ mCameraDevice);
				if ((mCameraDevice == null)
						&& (mRetry < OPEN_RETRY_NUMBER))
					getCameraInstance();
				if (mCameraDevice != null)
					return mCameraDevice;

				Util.debugLogD(TAG,
						"service cannot connect. critical exception occured.");
				mHandler.obtainMessage(Magnifier.ERROR_CAMERA_OPEN).sendToTarget();
			}
		}
		if (mCameraDevice != null) {
			mCameraDevice.setErrorCallback(this.mErrorCallback);
		}
		return mCameraDevice;
	}

	/**
	 * Turns the flash off and stops the preview before release, then nulls the field so the next
	 * getCameraInstance call opens a new camera.
	 */
	public void releaseCamera() {

		Util.debugLogD(TAG, "releaseCamera");
		if (mCameraDevice != null) {
			Camera.Parameters parameters = mCameraDevice.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCameraDevice.setParameters(parameters);
			mCameraDevice.setPreviewCallback(null);
			mCameraDevice.stopPreview();
			mCameraDevice.release();
			mCameraDevice = null;
		}
	}

	/**
	 * For a rear camera with sensor orientation 90, display rotation 0 gives (90 - 0 + 360) % 360
	 * = 90, and rotation 90 gives 0. A front camera at 270 with rotation 90 gives (270 + 90) % 360
	 * = 0, mirrored to 0.
	 */
	public void setCameraDisplayOrientation() {
		if (mCameraDevice != null) {
			int displayOrientation;
			int degrees = Util.getDisplayRotation(mActivityContext);
			if (Util.getCameraFacing(REAR_CAMERA_ID) == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				displayOrientation = (Util.getCameraOrientation(REAR_CAMERA_ID) + degrees) % 360;
				// compensate the mirror of the front camera
				displayOrientation = (360 - displayOrientation) % 360;
			} else {
				displayOrientation = (Util.getCameraOrientation(REAR_CAMERA_ID)
						- degrees + 360) % 360;
			}

			mCameraDevice.setDisplayOrientation(displayOrientation);

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * Needs an open camera; it takes the ratio of the picture size that surfaceChanged set.
	 */
	public void initAspectRatio() {
		setAspectRatio(getAspectRatio());
	}

	/**
	 * Rounds up to a multiple of tileSize, capped at maxDimension: 1081 with tile 4 gives 4 * 271
	 * = 1084, capped to 1080 when the spec is 1080.
	 */
	private int roundUpToTile(int dimension, int tileSize, int maxDimension) {
		return Math.min(maxDimension, tileSize
				* ((dimension + tileSize - 1) / tileSize));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
		int width = widthSpecSize;
		int height = heightSpecSize;
		// An unspecified or zero size falls back to default measuring.
		if ((width <= 0) || (height <= 0)) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float defaultRatio = (float) width / height;
		// In landscape, width/height is compared to the ratio, e.g. 1920x1200 (1.6 < 1.78) gives a
		// height of 1080. In portrait it is compared to the inverse ratio, e.g. 1080x2400
		// (0.45 < 0.56) gives a height of 1080*1.78 = 1920.
		if (mContext.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			if (defaultRatio < mAspectRatio)
				height = (int) (width / mAspectRatio);
			else if (defaultRatio > mAspectRatio)
				width = (int) (height * mAspectRatio);
		} else if (defaultRatio < 1 / mAspectRatio)
			height = (int) (width * mAspectRatio);
		else if (defaultRatio > 1 / mAspectRatio)
			width = (int) (height / mAspectRatio);
		width = roundUpToTile(width, mHorizontalTileSize, widthSpecSize);
		height = roundUpToTile(height, mVerticalTileSize, heightSpecSize);
		setMeasuredDimension(width, height);
	}

	private double getAspectRatio() {
		Camera.Size pictureSize = mCameraDevice.getParameters().getPictureSize();
		return (double) pictureSize.width / pictureSize.height;
	}

	private void setAspectRatio(double ratio) {
		// A 4000x3000 picture gives 1.33; zero or negative ratios are rejected.
		if (ratio <= 0.0D)
			throw new IllegalArgumentException();
		if (mAspectRatio != ratio)
			mAspectRatio = ratio;
	}

	/**
	 * Error 2 (camera disconnected) finishes the activity. Error 1001 is only logged, and other
	 * codes are ignored.
	 */
	public final class ErrorCallback implements Camera.ErrorCallback {
		private static final int CAMERA_ERROR_MSG_CAMERA_DISCONNECTED = 2;

		@Override
		public void onError(int error, Camera camera) {
			if (Util.DEBUG) {

				Util.debugLogD(TAG, "ErrorCallback.onError (" + error + ")");
			} else {
				Util.debugLogD(TAG, "ErrorCallback.onError (" + error + ")");
			}
			switch (error) {
			case CAMERA_ERROR_MSG_CAMERA_DISCONNECTED:
				Util.debugLogD(TAG, "CAMERA_ERROR_MSG_CAMERA_DISCONNECTED");
				mActivityContext.finish();
				break;
			case 1001:
				Util.debugLogD(TAG, "CAMERA_ERROR_PREVIEWFRAME_TIMEOUT");
				break;
			default:
				break;
			}
		}
	}
}
