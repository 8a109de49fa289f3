/*
 * Drives Magnifier's frozen-still mode through its portrait controls under Robolectric. Each test
 * starts from the state the @Before method builds: Magnifier resumed with its surface, the freeze
 * button pressed, and one camera frame delivered, so the still is already on screen. The tests
 * then check the zoom set by the seek bar, the icons, the volume keys and a pinch. They also check
 * the pan limits, the saved JPEG with its media-scan broadcast, and the return to the live preview
 * with its camera settings.
 */
package com.fenrivik.quickmagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FreezeTest {
	private Magnifier m;
	private FreezeImageView view;
	private SeekBar bar;

	@Before
	public void freeze() throws Exception {
		m = Device.startMagnifier().get();
		m.findViewById(R.id.button_freeze_port).performClick();
		Camera.Size size = Device.params(m).getPreviewSize();
		// The frame has the byte count of a 4:2:0 YUV frame (width × height × 3 / 2) at the
		// preview size the camera reports. The idle then runs whatever the callback posted to the
		// main thread.
		Device.camera(m).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		shadowOf(Looper.getMainLooper()).idle();
		view = m.findViewById(R.id.freeze_view_port);
		bar = m.findViewById(R.id.freeze_seekbar_port);
	}

	@Test
	public void freezeShowsNextFrameAtOneTimesWithClick() throws Exception {
		assertEquals(View.VISIBLE, m.findViewById(R.id.magnifier_freeze_port).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.magnifier_preview_port).getVisibility());
		assertNotNull(view.getDrawable());
		assertEquals(1f, view.getScale(), 0.001f);
		assertEquals(0, bar.getProgress());
		assertTrue(Device.played(m, R.raw.camera_click));
	}

	@Test
	public void barIconsKeysAndPinchZoomTheStill() {
		// The expected values fit a still scale of 1 + 0.09 × progress. A tap at the middle gives
		// progress 50 and 5.5, and a plus step gives 60 and 6.4. The volume-down key and the minus
		// icon each take 10 off, ending at 40 and 4.6.
		Device.tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
		assertEquals(5.5f, view.getScale(), 0.01f);
		m.findViewById(R.id.icon_freeze_plus_port).performClick();
		assertEquals(60, bar.getProgress());
		assertEquals(6.4f, view.getScale(), 0.01f);
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		m.findViewById(R.id.icon_freeze_minus_port).performClick();
		assertEquals(40, bar.getProgress());
		assertEquals(4.6f, view.getScale(), 0.01f);

		// The fingers go down at span 150, the pinch begins at 200 and spreads to 300, so 4.6 ×
		// 300 / 200 = 6.9. The bar follows at 65, since 1 + 0.09 × 65 ≈ 6.9.
		Device.pinch(view::dispatchTouchEvent, view.getWidth() / 2f, view.getHeight() / 2f, 200, 300);
		// the pinch multiplies the zoom it started from
		assertEquals(6.9f, view.getScale(), 0.01f);
		assertEquals(65, bar.getProgress());
	}

	@Test
	public void dragPansTheStillWithinItsEdges() {
		// Two plus steps make the still larger than the view on both sides, so a 5000 px drag
		// can't centre it and only hits the edge check. The left and top edges stop at 0, and
		// dragging back stops the right and bottom edges at the view's size.
		m.findViewById(R.id.icon_freeze_plus_port).performClick();
		m.findViewById(R.id.icon_freeze_plus_port).performClick();
		drag(5000, 5000);
		RectF r = view.getBitmapRect();
		assertEquals(0f, r.left, 0.5f);
		assertEquals(0f, r.top, 0.5f);
		drag(-5000, -5000);
		r = view.getBitmapRect();
		assertEquals(view.getWidth(), r.right, 0.5f);
		assertEquals(view.getHeight(), r.bottom, 0.5f);
	}

	/**
	 * Ten equal move steps from the view's centre, so the view gets a run of moves rather than one
	 * jump.
	 */
	private void drag(float dx, float dy) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(Device.touch(MotionEvent.ACTION_DOWN, x, y));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(Device.touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10));
		}
		view.dispatchTouchEvent(Device.touch(MotionEvent.ACTION_UP, x + dx, y + dy));
	}

	@Test
	public void saveWritesShownAreaAndTellsScanner() throws Exception {
		// The toast reads the saved string, then " : ", then the file name, and the test uses that
		// name to find the file under DCIM/Magnifier.
		m.findViewById(R.id.button_save_port).performClick();
		String said = m.getString(R.string.saved) + " : ";
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(said));
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Magnifier");
		File saved = new File(dir, ShadowToast.getTextOfLatestToast().substring(said.length()));
		assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(saved.getPath(), scan.getData().getPath());
		// The JPEG must match the part of the still the view shows, with each side truncated to
		// int.
		RectF shown = view.getBitmapDisplayedRect();
		android.graphics.Bitmap jpeg = android.graphics.BitmapFactory.decodeFile(saved.getPath());
		assertEquals((int) shown.width(), jpeg.getWidth());
		assertEquals((int) shown.height(), jpeg.getHeight());

		// with the names of the next seconds taken, the save takes the next free one
		long now = System.currentTimeMillis();
		for (int s = 0; s < 5; s++) {
			new File(dir, Util.createName(now + s * 1000) + ".jpg").createNewFile();
		}
		m.findViewById(R.id.button_save_port).performClick();
		String clash = ShadowToast.getTextOfLatestToast().substring(said.length());
		// Five seconds of names are taken, so the clock can move during the save and the plain
		// name is still taken. The expected name gets a "[0]" suffix.
		assertTrue(clash, clash.matches("\\d{8}_\\d{6}\\[0\\]\\.jpg"));
		assertTrue(new File(dir, clash).length() > 0);
	}

	@Test
	public void backReturnsToPreviewWithTorchAndContinuousFocus() {
		m.findViewById(R.id.button_back_port).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.magnifier_preview_port).getVisibility());
		m.findViewById(R.id.button_light_port).performClick();
		// The torch is on before the freeze, reads off during it, and must be back after the back
		// key, together with continuous focus. p is read once but checked later, which works
		// because Device notes the parameters are one object per camera id.
		Camera.Parameters p = Device.params(m);
		m.findViewById(R.id.button_freeze_port).performClick();
		Device.camera(m).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		assertEquals("off", p.getFlashMode());
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, m.findViewById(R.id.magnifier_preview_port).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.magnifier_freeze_port).getVisibility());
		assertEquals("torch", p.getFlashMode());
		assertEquals("continuous-picture", p.getFocusMode());
	}
}
