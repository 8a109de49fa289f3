/*
 * Robolectric tests of the magnifier's live preview, run against the camera that Robolectric
 * fakes. Before each test, start() launches a fresh activity, so every test begins from the same
 * zoom step and a previewing camera. Each test then acts on views, keys, touches or broadcasts and
 * reads the result back from the camera parameters, view visibility and drawables, toasts, sounds
 * and the permission request. zoomShown reads the transient zoom label, and key sends a full key
 * press.
 */
package com.fenrivik.quickmagnifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	/**
	 * The controller is kept so tests can pause, resume and rotate the same activity; m is the
	 * activity it built.
	 */
	private ActivityController<Magnifier> controller;
	private Magnifier m;

	/**
	 * JUnit runs this before each test, so no test sees the zoom, torch or focus state left by
	 * another.
	 */
	@Before
	public void start() throws Exception {
		controller = Device.startMagnifier();
		m = controller.get();
	}

	/**
	 * Returns "hidden" when the number label is not visible, otherwise the label text with "+" in
	 * front when the plus view shows. For example, zoom 18 in steps of 6 reads "+3".
	 */
	private String zoomShown() {
		TextView num = m.findViewById(R.id.zoom_num_port);
		View plus = m.findViewById(R.id.zoom_plus_port);
		return num.getVisibility() != View.VISIBLE ? "hidden"
				: (plus.getVisibility() == View.VISIBLE ? "+" : "") + num.getText();
	}

	/**
	 * Sends a down and then an up, a whole press; RulesTest's key sends only downs.
	 */
	private void key(int keyCode) {
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void resumeOpensRearCameraAndShowsPortraitPreview() {
		// Camera id 0 must be the one opened, and it must already be previewing once the activity
		// is up.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(Device.camera(m).isPreviewing());
		Camera.Parameters p = Device.params(m);
		assertEquals(320, p.getPreviewSize().width);
		assertEquals(4000, p.getPictureSize().width);
		assertEquals("60hz", p.getAntibanding());
		assertEquals("continuous-picture", p.getFocusMode());
		// The display orientation of 90 is the quarter turn that the measuring loop below depends
		// on.
		assertEquals(90, Device.camera(m).getDisplayOrientation());
		// turned a quarter, the surface keeps the picture's 4:3 in a wide and in a tall space
		View surface = Device.surface(m);
		// 320 * 4/3 is about 427, so a height of 400 is shorter than the picture and 640 is
		// taller. In both cases the measured height/width must stay within 0.01 of 4/3.
		for (int height : new int[] { 400, 640 }) {
			surface.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			assertEquals(4 / 3f, (float) surface.getMeasuredHeight() / surface.getMeasuredWidth(),
					0.01f);
		}
		assertEquals(View.VISIBLE, m.findViewById(R.id.magnifier_preview_port).getVisibility());
		// Only the portrait preview shows; the landscape preview and both freeze layouts stay
		// GONE.
		for (int id : new int[] { R.id.magnifier_preview_land, R.id.magnifier_freeze_port,
				R.id.magnifier_freeze_land }) {
			assertEquals(View.GONE, m.findViewById(id).getVisibility());
		}

		// Focus is put on the portrait focus button first, so that after rotation the test can see
		// focus carried over to the landscape button.
		m.findViewById(R.id.button_focus_port).requestFocus();
		Device.rotate(controller);
		assertEquals(View.VISIBLE, m.findViewById(R.id.magnifier_preview_land).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.magnifier_preview_port).getVisibility());
		assertTrue(m.findViewById(R.id.button_focus_land).isFocused());
	}

	@Test
	public void zoomFollowsBarIconsKeysAndIsKeptOverPause() {
		// max zoom 34 is cut to 30, in five steps of 6, starting at two steps
		assertEquals(12, Device.params(m).getZoom());
		View bar = m.findViewById(R.id.seekbar_port);
		// A tap at the bar's middle must move the zoom from 12 to 18, one step, and the label then
		// reads "+3".
		Device.tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
		assertEquals(18, Device.params(m).getZoom());
		assertEquals("+3", zoomShown());
		// The label is only shown briefly: after a second of main-looper time it must be hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("hidden", zoomShown());

		// Trace: plus takes 18 to 24, the two volume-down presses take it to 18 and then 12, and
		// minus takes it to 6.
		m.findViewById(R.id.icon_plus_port).performClick();
		assertEquals(24, Device.params(m).getZoom());
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		m.findViewById(R.id.icon_minus_port).performClick();
		assertEquals(6, Device.params(m).getZoom());
		// A right arrow sent to the bar moves one step, 6 to 12, and the bar's progress must match
		// the zoom.
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(12, Device.params(m).getZoom());
		assertEquals(12, ((android.widget.SeekBar) bar).getProgress());

		// After pause and resume the surface has to be made again before the parameters are read;
		// the zoom of 12 must survive.
		controller.pause().resume();
		Device.makeSurface(m);
		assertEquals(12, Device.params(m).getZoom());
	}

	@Test
	public void pinchZoomsLivePreview() {
		Device.pinch(m::dispatchTouchEvent, 160, 250, 200, 400);
		// 112 * log10(2) = 33 steps up from 12, capped at 30
		assertEquals(30, Device.params(m).getZoom());
		// 30 / 6 = 5 steps, hence "+5".
		assertEquals("+5", zoomShown());
	}

	@Test
	public void focusButtonFocusesAndBlocksUntilCallback() throws Exception {
		// The focus button must request autofocus with exactly one focus area and focus mode
		// "auto".
		m.findViewById(R.id.button_focus_port).performClick();
		assertTrue(Device.camera(m).hasRequestedAutoFocus());
		assertEquals(1, Device.params(m).getFocusAreas().size());
		assertEquals("auto", Device.params(m).getFocusMode());

		// While the autofocus callback is pending, a light click is ignored and the flash stays
		// "off".
		m.findViewById(R.id.button_light_port).performClick();
		assertEquals("off", Device.params(m).getFlashMode());

		// A successful callback plays the focus sound and unblocks input, so the next light click
		// turns the torch on.
		Device.camera(m).invokeAutoFocusCallback(true, Device.surface(m).mCameraDevice);
		assertTrue(Device.played(m, R.raw.autofocus_ok));
		m.findViewById(R.id.button_light_port).performClick();
		assertEquals("torch", Device.params(m).getFlashMode());
	}

	@Test
	public void tapOnPreviewFocusesButNotOnSeekBarStrip() {
		View layout = m.findViewById(R.id.magnifier_preview_port);
		// A touch 5 px above the preview's bottom edge falls in the seek-bar strip and must not
		// focus; a touch near the top-left corner must.
		m.onTouchEvent(Device.touch(MotionEvent.ACTION_DOWN, 10, layout.getHeight() - 5));
		assertFalse(Device.camera(m).hasRequestedAutoFocus());
		m.onTouchEvent(Device.touch(MotionEvent.ACTION_DOWN, 10, 10));
		assertTrue(Device.camera(m).hasRequestedAutoFocus());
	}

	@Test
	public void lightTogglesTorchAndIcon() {
		View light = m.findViewById(R.id.button_light_port);
		ImageView img = m.findViewById(R.id.img_light_port);
		light.performClick();
		assertEquals("torch", Device.params(m).getFlashMode());
		// The icon is checked through the resource id its drawable was created from.
		assertEquals(R.drawable.icon_flash_on_sel, shadowOf(img.getDrawable()).getCreatedFromResId());
		light.performClick();
		assertEquals("off", Device.params(m).getFlashMode());
		assertEquals(R.drawable.icon_flash_off_sel, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lightWithoutTorchSaysNoFlash() {
		// When "off" is the only supported flash value there is no torch, so a click leaves the
		// flash off and shows the no-flash toast.
		Device.params(m).set("flash-mode-values", "off");
		m.findViewById(R.id.button_light_port).performClick();
		assertEquals("off", Device.params(m).getFlashMode());
		assertEquals(m.getString(R.string.no_flash), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void overheatForcesTorchOffAndRefusesIt() {
		// The torch is turned on first so the broadcast has something to force off. Idling lets
		// the receiver run on the main looper.
		m.findViewById(R.id.button_light_port).performClick();
		m.sendBroadcast(new Intent("android.intent.action.SIOP_LEVEL_CHANGED")
				.putExtra("flash_led_disable", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("off", Device.params(m).getFlashMode());
		ImageView img = m.findViewById(R.id.img_light_port);
		assertEquals(R.drawable.icon_flash_off_sel, shadowOf(img.getDrawable()).getCreatedFromResId());
		String tooHot = m.getString(R.string.temperature_too_high_flash_off);
		assertEquals(tooHot, ShadowToast.getTextOfLatestToast());

		// The toast is reset so that the next check proves a new refusal toast, not the earlier
		// one.
		ShadowToast.reset();
		m.findViewById(R.id.button_light_port).performClick();
		assertEquals("off", Device.params(m).getFlashMode());
		assertEquals(tooHot, ShadowToast.getTextOfLatestToast());

		// The same action without the flash_led_disable extra lifts the block, and the torch can
		// be turned on again.
		m.sendBroadcast(new Intent("android.intent.action.SIOP_LEVEL_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.button_light_port).performClick();
		assertEquals("torch", Device.params(m).getFlashMode());
	}

	@Test
	public void firstStartAsksForCameraAndStorage() {
		// On first start the activity asks for camera and storage together, with request code 100.
		ShadowActivity.PermissionsRequest request = shadowOf(m)
				.getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
	}
}
