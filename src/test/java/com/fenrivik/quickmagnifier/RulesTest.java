/*
 * Robolectric tests of the rules behind the magnifier. They cover zoom snapping and its ends,
 * pinch past the limit, mapping a touch to a focus area, landscape bar direction, and the Util
 * helpers for sizes, orientation, bitmaps and antibanding. Some tests start the whole activity,
 * while others call Util directly. Native graphics mode makes Bitmap pixel reads return real drawn
 * values.
 */
package com.fenrivik.quickmagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	/**
	 * Sends only ACTION_DOWN events, times over; each down must count as one zoom step.
	 */
	private static void key(Magnifier m, int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
	}

	@Test
	public void zoomStepsSnapAndStopAtTheEnds() throws Exception {
		Magnifier m = Device.startMagnifier().get();
		PreviewSeekBar bar = m.findViewById(R.id.seekbar_port);
		int[] snapped = new int[8];
		int i = 0;
		for (int progress : new int[] { 0, 1, 6, 7, 13, 25, 30, 31 }) {
			snapped[i++] = bar.calculatorProgress(progress);
		}
		assertEquals(Arrays.toString(new int[] { 0, 6, 6, 12, 18, 30, 30, 31 }), Arrays.toString(snapped));
		// From 12, four ups give 18, 24, 30 and then 30 again, so the zoom stops at 30. Six downs
		// give 24, 18, 12, 6, 0 and then 0.
		key(m, KeyEvent.KEYCODE_VOLUME_UP, 4);
		assertEquals(30, Device.params(m).getZoom());
		key(m, KeyEvent.KEYCODE_VOLUME_DOWN, 6);
		assertEquals(0, Device.params(m).getZoom());
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void pinchBackPastTheEndMovesZoomAtOnce() throws Exception {
		Magnifier m = Device.startMagnifier().get();
		// from 12: 112 * log10(4) = 67 overshoots 30 by 49; 112 * log10(3) = 53 gives 16, snapped 18
		Device.pinch(m::dispatchTouchEvent, 160, 250, 200, 800, 600);
		assertEquals(18, Device.params(m).getZoom());
	}

	@Test
	public void focusAreaMapsTouchToCameraSpace() throws Exception {
		ActivityController<Magnifier> c = Device.startMagnifier();
		Magnifier m = c.get();
		MagnifierSurface s = Device.surface(m);
		// A touch at the surface centre gives a 128-wide area whose lower-right corner is
		// camera-space (0,0).
		m.setAutoFocus(s.getWidth() >> 1, s.getHeight() >> 1, true);
		assertEquals(new Rect(-128, -128, 0, 0), Device.params(m).getFocusAreas().get(0).rect);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Device.rotate(c);
		// landscape: x comes from the touch's y, y from the distance to the right edge
		m.setAutoFocus(0, s.getHeight(), true);
		// A touch at the bottom-left maps to the far corner (1000,1000), so the 128-wide area
		// spans 872 to 1000.
		assertEquals(new Rect(872, 872, 1000, 1000), Device.params(m).getFocusAreas().get(0).rect);
	}

	@Test
	public void landscapeBarsPutTheTopAtMax() throws Exception {
		ActivityController<Magnifier> c = Device.rotate(Device.startMagnifier());
		Magnifier m = c.get();
		View bar = m.findViewById(R.id.seekbar_land);
		// The top of the landscape bar is the maximum, so a tap 20% down is 80% of 30, which gives
		// 24.
		Device.tap(bar, bar.getWidth() / 2f, bar.getHeight() * 0.2f);
		assertEquals(24, Device.params(m).getZoom());

		m.findViewById(R.id.button_freeze_land).performClick();
		// The frame has 320 * 240 * 3 / 2 bytes, the size of one 320x240 YUV 4:2:0 frame. Idling
		// lets the frozen image reach the landscape freeze view.
		Device.camera(m).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		shadowOf(Looper.getMainLooper()).idle();
		SeekBar freezeBar = m.findViewById(R.id.freeze_seekbar_land);
		// On the freeze bar the top is also the high end: a tap a quarter down must give progress
		// 75, and the view's scale must then read 7.75.
		Device.tap(freezeBar, freezeBar.getWidth() / 2f, freezeBar.getHeight() * 0.25f);
		assertEquals(75, freezeBar.getProgress());
		assertEquals(7.75f, ((FreezeImageView) m.findViewById(R.id.freeze_view_land)).getScale(), 0.01f);
	}

	@Test
	public void sizeChoiceKeepsRatioThenNearestHeight() {
		// Camera.Size is an inner class, so a Camera instance is needed only to build the sizes.
		// It is released right away.
		Camera camera = Camera.open(0);
		List<Camera.Size> sizes = new ArrayList<Camera.Size>();
		for (int[] wh : new int[][] { { 4000, 3000 }, { 1920, 1080 }, { 640, 480 }, { 352, 288 } }) {
			sizes.add(camera.new Size(wh[0], wh[1]));
		}
		camera.release();
		// display 320x470: the 4:3 size nearest a height of 320
		assertEquals(640, Util.getOptimalPreviewSize(
				Robolectric.buildActivity(android.app.Activity.class).setup().get(), sizes, 4.0 / 3).width);
		// The 2.0 case shows that when no size has the requested ratio the result is still 4000,
		// and an empty list gives null.
		assertEquals(4000, Util.getOptimalPictureSize(sizes, 4.0 / 3).width);
		assertEquals(1920, Util.getOptimalPictureSize(sizes, 16.0 / 9).width);
		assertEquals(4000, Util.getOptimalPictureSize(sizes, 2.0).width);
		assertNull(Util.getOptimalPictureSize(new ArrayList<Camera.Size>(), 4.0 / 3));
		assertFalse(Util.isWideScreenRatio(RuntimeEnvironment.getApplication()));
		// With the default qualifiers the screen is not wide; at 360x640 dp, a 16:9 screen, it is.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp");
		assertTrue(Util.isWideScreenRatio(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void orientationRoundsToNearestQuarter() {
		// 44 rounds down to 0 and 45 rounds up to 90, so a tie goes to the higher quarter; 340
		// wraps round to 0.
		assertEquals(0, Util.roundOrientation(44));
		assertEquals(90, Util.roundOrientation(45));
		assertEquals(270, Util.roundOrientation(250));
		assertEquals(0, Util.roundOrientation(340));
	}

	@Test
	public void rotateTurnsClockwiseAndCropKeepsCentre() {
		// Trace: turning 90° clockwise makes the 40x20 bitmap 20x40. Red at (0,0) moves to (19,0).
		// Blue at (20,10) moves to (19 - 10, 20) = (9,20). Cropping to width 10 removes 5 columns
		// on each side, putting blue at (4,20). The asked height of 100 is more than 40, so the
		// height stays 40.
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		b.setPixel(0, 0, Color.RED);
		b.setPixel(20, 10, Color.BLUE);
		Bitmap turned = Util.rotate(b, 90);
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		assertEquals(Color.RED, turned.getPixel(19, 0));

		Bitmap crop = Util.cropCenterBitmap(turned, 10, 100);
		assertEquals(10, crop.getWidth());
		assertEquals(40, crop.getHeight());
		assertEquals(Color.BLUE, crop.getPixel(4, 20));
	}

	@Test
	public void antibandingIs50HzOnlyInLatinAmerica50HzCountries() {
		// The antibanding value follows the mobile country code set through the qualifiers.
		RuntimeEnvironment.setQualifiers("mcc722");
		assertEquals("50hz", Util.getAntibandingByMCCForLatin());
		RuntimeEnvironment.setQualifiers("mcc334");
		assertEquals("60hz", Util.getAntibandingByMCCForLatin());
	}
}
