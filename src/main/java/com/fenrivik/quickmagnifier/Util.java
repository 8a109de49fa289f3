package com.fenrivik.quickmagnifier;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Helpers for Magnifier and MagnifierSurface: logging, display and camera facts, the choice of
 * camera sizes, bitmap rotation and cropping, file names, and the mains frequency for
 * anti-banding.
 */
public class Util {
	public static final boolean DEBUG = true;

	private static final double ASPECT_TOLERANCE = 0.05;

	/** Mobile country codes of the Latin American countries whose mains run at 50 Hz. */
	private static final int[] MCC_LATIN_50HZ = {
			722, // Argentina
			730, // Chile
			736, // Bolivia
			742, // French Guiana
			744, // Paraguay
			748, // Uruguay
	};

	public static void debugLogD(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void debugLogW(String tag, Throwable e) {
		if (DEBUG) {
			Log.w(tag, e);
		}
	}

	/** True when the display's long side over its short side is nearer 16:9 than 4:3. */
	public static boolean isWideScreenRatio(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double ratio = (double) Math.max(dm.widthPixels, dm.heightPixels)
				/ Math.min(dm.widthPixels, dm.heightPixels);
		return Math.abs(ratio - MagnifierSurface.WIDE_SCREEN_RATIO) < Math
				.abs(ratio - MagnifierSurface.NORMAL_RATIO);
	}

	/**
	 * The size of the target ratio whose height is nearest the display's short side (camera sizes
	 * are landscape), or the nearest of any ratio when none has it. Null for no sizes.
	 */
	public static Camera.Size getOptimalPreviewSize(Activity activity,
			List<Camera.Size> sizes, double targetRatio) {
		Point display = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(display);
		return getSizeNearHeight(sizes, targetRatio, Math.min(display.x, display.y));
	}

	/** The largest size of the target ratio, or the largest of any ratio. Null for no sizes. */
	public static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes,
			double targetRatio) {
		return getSizeNearHeight(sizes, targetRatio, Integer.MAX_VALUE);
	}

	private static Camera.Size getSizeNearHeight(List<Camera.Size> sizes,
			double targetRatio, int targetHeight) {
		Camera.Size optimalSize = null;
		for (double tolerance : new double[] { ASPECT_TOLERANCE, Double.MAX_VALUE }) {
			int minDiff = Integer.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs((double) size.width / size.height - targetRatio) <= tolerance
						&& Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
			if (optimalSize != null) {
				break;
			}
		}
		return optimalSize;
	}

	/** The display's rotation in degrees: 0, 90, 180 or 270. */
	public static int getDisplayRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	public static int getCameraFacing(int cameraId) {
		return getCameraInfo(cameraId).facing;
	}

	public static int getCameraOrientation(int cameraId) {
		return getCameraInfo(cameraId).orientation;
	}

	private static Camera.CameraInfo getCameraInfo(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info;
	}

	/** A sensor angle of 0..359 rounded to the nearest multiple of 90, e.g. 44 to 0, 316 to 0. */
	public static int roundOrientation(int orientation) {
		return ((orientation + 45) / 90 * 90) % 360;
	}

	/** The bitmap turned clockwise by degrees. The source is recycled when a new one is made. */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
			Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
			if (rotated != b) {
				b.recycle();
				b = rotated;
			}
		}
		return b;
	}

	/** The centre part of the bitmap of that size, each side at most the bitmap's own. */
	public static Bitmap cropCenterBitmap(Bitmap src, int width, int height) {
		if (src == null) {
			return null;
		}
		width = Math.min(width, src.getWidth());
		height = Math.min(height, src.getHeight());
		return Bitmap.createBitmap(src, (src.getWidth() - width) / 2,
				(src.getHeight() - height) / 2, width, height);
	}

	/** A file name from the time taken, e.g. 20261217_034512. */
	public static String createName(long dateTaken) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(dateTaken));
	}

	/**
	 * "50hz" where the device's mobile country code is a Latin American country with 50 Hz mains,
	 * "60hz" elsewhere.
	 */
	public static String getAntibandingByMCCForLatin() {
		int mcc = Resources.getSystem().getConfiguration().mcc;
		for (int latin50Hz : MCC_LATIN_50HZ) {
			if (mcc == latin50Hz) {
				return Magnifier.CAMERA_ANTI_BANDING_50HZ;
			}
		}
		return Magnifier.CAMERA_ANTI_BANDING_60HZ;
	}
}
