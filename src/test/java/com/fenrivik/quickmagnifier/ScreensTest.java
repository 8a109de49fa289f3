/*
 * Robolectric tests of the screens around the magnifier. They cover the back key opening the close
 * screen and its ad, OK ending the process, and the menu and settings links with their web
 * fallback. They also check the analytics and ad calls, read back from the "Analytics" and "Ads"
 * log tags. openClose builds a close screen, and installBrowserOnly leaves only an http browser to
 * resolve links. The static StaticSettingData.AdViewOff flag and App's single adView are shared
 * across screens, so a test must restore the flag itself.
 */
package com.fenrivik.quickmagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Idles the main looper for 100 ms, so work the close screen posts has run before its views
	 * are checked.
	 */
	private static CloseActivity openClose() {
		CloseActivity close = Robolectric.buildActivity(CloseActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return close;
	}

	/** A browser for web links; with checkActivities, links nothing opens throw. */
	private static void installBrowserOnly() {
		ComponentName browser = new ComponentName("org.example.browser", "Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addIntentFilterForActivity(browser, web);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	@Test
	public void backKeyAsksToCloseAndCancelStays() throws Exception {
		Magnifier m = Device.startMagnifier().get();
		// A full back press must not finish the magnifier. Instead it starts CloseActivity.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(m.isFinishing());
		assertEquals(CloseActivity.class.getName(),
				shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		CloseActivity close = openClose();
		View ad = close.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The ad container's first child must be the adView held by App, not a fresh view.
		assertSame(((App) close.getApplication()).adView, ((ViewGroup) ad).getChildAt(0));
		close.findViewById(R.id.btn_close_cancel).performClick();
		assertTrue(close.isFinishing());

		// With no active network the ad container is GONE.
		shadowOf((ConnectivityManager) close.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(View.GONE, openClose().findViewById(R.id.adView).getVisibility());

		// AdViewOff is static, so it is reset in finally; otherwise it would stay set for later
		// tests in the same JVM.
		StaticSettingData.AdViewOff = true;
		try {
			assertEquals(0, ((ViewGroup) openClose().findViewById(R.id.adView)).getChildCount());
		} finally {
			StaticSettingData.AdViewOff = false;
		}
	}

	@Test
	public void okSendsTaskBackAndEndsProcess() {
		CloseActivity close = openClose();
		SecurityManager before = System.getSecurityManager();
		// checkExit throws, which turns System.exit into an exception carrying the status. The
		// empty checkPermission lets every other check pass, including restoring the old manager
		// in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			close.findViewById(R.id.btn_close_ok).performClick();
			fail("the process was to end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The screen must already be finishing when exit is called.
		assertTrue(close.isFinishing());
	}

	@Test
	public void menuOpensSettingsShareAndLinksWithWebFallback() throws Exception {
		Magnifier m = Device.startMagnifier().get();
		shadowOf(m).clickMenuItem(R.id.menu_setting);
		assertEquals(Preferences.class.getName(),
				shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		shadowOf(m).clickMenuItem(R.id.menu_rate);
		assertEquals("onestore://common/product/0000000000",
				shadowOf(m).getNextStartedActivity().getDataString());

		shadowOf(m).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser's EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(m.getString(R.string.share_title, "http://onesto.re/0000000000"),
				share.getStringExtra(Intent.EXTRA_TEXT));

		installBrowserOnly();
		// Only the http browser is installed, so the more-apps item must fall back to the
		// MOREAPPS_WEB address.
		shadowOf(m).clickMenuItem(R.id.menu_moreapps);
		assertEquals(Magnifier.MOREAPPS_WEB, shadowOf(m).getNextStartedActivity().getDataString());
	}

	@Test
	public void settingsSwitchesReachMagnifierAndLinksFallBackToWeb() throws Exception {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("prefSound");
		CheckBoxPreference timeOut = (CheckBoxPreference) settings.findPreference("prefWaitTimeOut");
		// Both settings are checked by default. Unchecking them before the magnifier starts shows
		// that the activity reads them on start.
		assertTrue(sound.isChecked() && timeOut.isChecked());
		sound.setChecked(false);
		timeOut.setChecked(false);

		Magnifier m = Device.startMagnifier().get();
		assertEquals(Magnifier.FORCED_SHUTTER_SOUND_OFF, m.getForcedShutterSound());
		// With the time-out off, 600 s of idle time must not finish the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		assertFalse(m.isFinishing());

		installBrowserOnly();
		Preference rate = settings.findPreference("prefRate");
		// The click listeners are called directly, and each link must fall back to an http
		// address.
		rate.getOnPreferenceClickListener().onPreferenceClick(rate);
		assertEquals("http://onesto.re/YOUR_PRODUCT_ID",
				shadowOf(settings).getNextStartedActivity().getDataString());
		Preference more = settings.findPreference("prefMore");
		more.getOnPreferenceClickListener().onPreferenceClick(more);
		assertEquals("http", shadowOf(settings).getNextStartedActivity().getScheme());
	}

	@Test
	public void analyticsAndTheOneAdRunThroughStandIns() throws Exception {
		ActivityController<Magnifier> controller = Device.startMagnifier();
		// Pausing and stopping is what logs the activity-stop line checked below.
		controller.pause().stop();
		List<String> analytics = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			analytics.add(item.msg);
		}
		assertTrue(analytics.contains("activity start Magnifier"));
		assertTrue(analytics.contains("activity stop Magnifier"));
		// Tracker copies a hit into a TreeMap, so the keys print in sorted order (&ate, &cd, &t,
		// &tid) and the string can be compared exactly.
		assertTrue(analytics.contains("send {&ate=1, &cd=Quick Magnifier, &t=appview, &tid=UA-00000000-0}"));

		App app = (App) controller.get().getApplication();
		// Each tracker name gives one cached tracker, and different names give different trackers.
		assertSame(app.getTracker(App.TrackerName.GLOBAL_TRACKER),
				app.getTracker(App.TrackerName.GLOBAL_TRACKER));
		assertNotSame(app.getTracker(App.TrackerName.ECOMMERCE_TRACKER),
				app.getTracker(App.TrackerName.APP_TRACKER));

		// The first close screen gets an empty container and the second holds App's adView. A
		// single "Ads" log line means the ad was loaded only once.
		ViewGroup first = openClose().findViewById(R.id.adView);
		ViewGroup second = openClose().findViewById(R.id.adView);
		assertEquals(0, first.getChildCount());
		assertSame(app.adView, second.getChildAt(0));
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
	}
}
