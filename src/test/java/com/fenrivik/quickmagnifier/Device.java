package com.fenrivik.quickmagnifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

/**
 * The phone around the app under Robolectric: a rear camera with zoom, torch and continuous focus,
 * the home screen's launch, the user's grant at the permission prompt, and the window system's
 * camera surface.
 */
final class Device {

	private Device() {
	}

	static void installRearCamera() {
		installRearCamera("34");
	}

	static void installRearCamera(String maxZoom) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		// The parameters are one object per camera id for the whole run, so each start sets them.
		Camera camera = Camera.open(0);
		Camera.Parameters p = camera.getParameters();
		p.set("zoom-supported", "true");
		p.set("max-zoom", maxZoom);
		p.set("zoom", "0");
		p.set("flash-mode-values", "off,torch");
		p.set("flash-mode", "off");
		p.set("focus-mode-values", "auto,continuous-picture");
		p.set("preview-size-values", "1920x1080,1280x720,640x480,320x240");
		p.set("picture-size-values", "4000x3000,3840x2160,1280x720");
		camera.release();
	}

	/** The home screen: resolves the launcher entry and starts it. */
	static Activity tapLauncherIcon() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0);
		main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
		return Robolectric.buildActivity(
				Class.forName(entry.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
	}

	/** Starts Magnifier from the launcher, grants the prompt, resumes it with its surface made. */
	static ActivityController<Magnifier> startMagnifier() throws Exception {
		return startMagnifier("34");
	}

	static ActivityController<Magnifier> startMagnifier(String maxZoom) throws Exception {
		installRearCamera(maxZoom);
		ActivityController<Magnifier> controller = Robolectric
				.buildActivity(Magnifier.class,
						shadowOf(tapLauncherIcon()).getNextStartedActivity()).create();
		String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		controller.start().postCreate(null).resume().visible();
		makeSurface(controller.get());
		return controller;
	}

	/** The window system's part: the camera surface is created and sized. */
	static void makeSurface(Magnifier m) {
		SurfaceView surface = (SurfaceView) ((ViewGroup) m.findViewById(R.id.main_container))
				.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
	}

	/**
	 * Two fingers about (x, y) on a horizontal line: down 50 px closer than the first span, where
	 * the pinch begins, then spread to each further span, and lifted.
	 */
	static void pinch(Predicate<MotionEvent> target, float x, float y, float... spans) {
		target.test(touch(MotionEvent.ACTION_DOWN, x - spans[0] / 2 + 25, y));
		target.test(twoFingers(MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, spans[0] - 50));
		for (float span : spans) {
			target.test(twoFingers(MotionEvent.ACTION_MOVE, x, y, span));
		}
		float last = spans[spans.length - 1];
		target.test(twoFingers(MotionEvent.ACTION_POINTER_UP
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, last));
		target.test(touch(MotionEvent.ACTION_UP, x - last / 2, y));
	}

	private static MotionEvent twoFingers(int action, float x, float y, float span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + (i == 0 ? -span : span) / 2;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Whether the sound was played, waiting up to 2 s for Magnifier's sound thread. */
	static boolean played(Magnifier m, int resId) throws InterruptedException {
		SoundPool pool = ReflectionHelpers.getField(m, "mCameraSoundPool");
		for (int i = 0; i < 100 && !shadowOf(pool).wasResourcePlayed(resId); i++) {
			Thread.sleep(20);
		}
		return shadowOf(pool).wasResourcePlayed(resId);
	}

	/** Turns the device to landscape; Magnifier handles the change itself. */
	static ActivityController<Magnifier> rotate(ActivityController<Magnifier> c) {
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(c.get().getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static ShadowCamera camera(Magnifier m) {
		return shadowOf(surface(m).mCameraDevice);
	}

	static Camera.Parameters params(Magnifier m) {
		return surface(m).mCameraDevice.getParameters();
	}

	static MagnifierSurface surface(Magnifier m) {
		return (MagnifierSurface) ((ViewGroup) m.findViewById(R.id.main_container)).getChildAt(0);
	}
}
