/*
 * Checks how Magnifier guards its own lifetime: the idle timeout, a zoom range of max-zoom 4, a
 * ringing call, a camera that can't open, low battery, a closed cover, and the release of its
 * sound fields on destroy. Most tests start Magnifier through Device. The call and camera tests
 * build it directly, and the camera test swaps in a shadow whose open always throws. Broadcasts
 * are sent to the activity and the main looper is idled, so the receivers run before the checks.
 */
package com.fenrivik.quickmagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuardsTest {

	/** A camera whose service can't be reached. */
	@Implements(Camera.class)
	public static class BrokenCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("camera service unavailable");
		}
	}

	/**
	 * Moves the main looper's clock forward by the given seconds and runs each task that falls
	 * due; idle(0) runs only what is already due.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Sends a battery broadcast with the level out of a scale of 100, so level 5 is 5 percent. It
	 * returns the popup field Magnifier holds after handling the broadcast.
	 */
	private static AlertDialog battery(Magnifier m, String action, int level) {
		m.sendBroadcast(new Intent(action).putExtra("level", level).putExtra("scale", 100));
		shadowOf(Looper.getMainLooper()).idle();
		return m.mLowBatteryPopup;
	}

	@Test
	public void twoIdleMinutesFinishAndInteractionRestartsTimer() throws Exception {
		Magnifier m = Device.startMagnifier().get();
		// The key at 100 s restarts the timer, so 100 s later the activity is still up. The next
		// 21 s make 121 s since the key, which is past two minutes.
		idle(100);
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle(100);
		assertFalse(m.isFinishing());
		idle(21);
		assertTrue(m.isFinishing());
	}

	@Test
	public void zoomRangeBelowOneStepStaysAtNoZoom() throws Exception {
		// With max-zoom 4, a plus click must leave the camera zoom at 0.
		Magnifier m = Device.startMagnifier("4").get();
		m.findViewById(R.id.icon_plus_port).performClick();
		assertEquals(0, Device.params(m).getZoom());
	}

	@Test
	public void ringingCallShowsWarningWhoseCloseFinishes() {
		Device.installRearCamera();
		// The ringing state is set before the activity is built, so it is already in place when
		// Magnifier starts.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		Magnifier m = Robolectric.buildActivity(Magnifier.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(m.getString(R.string.cannot_start_msg), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(m.isFinishing());
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void cameraFailureWarnsAndOnlyItsKeysFinish() {
		Magnifier m = Robolectric.buildActivity(Magnifier.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(m.getString(R.string.open_hw_failed_msg), shadowOf(dialog).getMessage());
		// Volume-up down and back up must not finish the activity; only back down does.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(m.isFinishing());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
	}

	@Test
	public void lowBatteryWarnsOnceAndChargingDismisses() throws Exception {
		Magnifier m = Device.startMagnifier().get();
		AlertDialog popup = battery(m, Intent.ACTION_BATTERY_CHANGED, 5);
		assertTrue(popup.isShowing());
		assertEquals(m.getString(R.string.low_batt_msg), shadowOf(popup).getMessage());
		// The second low signal must return the same popup rather than a new one. Charging then
		// clears the field and hides the popup.
		assertSame(popup, battery(m, Intent.ACTION_BATTERY_LOW, 4));
		battery(m, Intent.ACTION_BATTERY_CHANGED, 50);
		assertNull(battery(m, Intent.ACTION_POWER_CONNECTED, 50));
		assertFalse(popup.isShowing());

		// A later low level opens a new popup, and its positive button must finish the activity.
		battery(m, Intent.ACTION_BATTERY_CHANGED, 5).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle(0);
		assertTrue(m.isFinishing());
	}

	@Test
	public void closedCoverBringsDummyActivityWithoutHistory() throws Exception {
		Magnifier m = Device.startMagnifier().get();
		// The broadcast reports the cover closed. The started activity must resolve to
		// DummyActivity and carry no-history as its only flag.
		m.sendBroadcast(new Intent("com.samsung.cover.OPEN").putExtra("coverOpen", false));
		shadowOf(Looper.getMainLooper()).idle();
		Intent dummy = shadowOf(m).getNextStartedActivity();
		assertEquals(DummyActivity.class.getName(),
				m.getPackageManager().resolveActivity(dummy, 0).activityInfo.name);
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, dummy.getFlags());
	}

	@Test
	public void finishingReleasesSoundsAndFreezeViews() throws Exception {
		ActivityController<Magnifier> controller = Device.startMagnifier();
		assertNotNull(ReflectionHelpers.getField(controller.get(), "mCameraSoundPool"));
		// After destroy, both the sound pool field and the audio manager field must be null.
		controller.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(controller.get(), "mCameraSoundPool"));
		assertNull(ReflectionHelpers.getField(controller.get(), "mAudioManager"));
	}
}
