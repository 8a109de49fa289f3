/*
 * Checks the launcher entry, MagnifierWidget, in its two uses. On a plain launch it finishes and
 * starts Magnifier. On a create-shortcut request it finishes with a result that carries the
 * shortcut.
 */
package com.fenrivik.quickmagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagnifierWidgetTest {

	@Test
	public void launcherStartsMagnifierInNewTask() throws Exception {
		Activity widget = Device.tapLauncherIcon();
		assertTrue(widget.isFinishing());
		// The started intent must name Magnifier, carry the action "noaction" and have the
		// new-task flag set among any others.
		Intent started = shadowOf(widget).getNextStartedActivity();
		assertEquals(Magnifier.class.getName(), started.getComponent().getClassName());
		assertEquals("noaction", started.getAction());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void createShortcutAnswersWithShortcut() {
		// The result must be OK and carry three things: a shortcut intent that opens
		// MagnifierWidget with ACTION_MAIN, the launcher mipmap as its icon, and the name "Quick
		// Magnifier".
		Activity widget = Robolectric.buildActivity(MagnifierWidget.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		assertTrue(widget.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(widget).getResultCode());
		Intent result = shadowOf(widget).getResultIntent();
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, shortcut.getAction());
		assertEquals(MagnifierWidget.class.getName(), shortcut.getComponent().getClassName());
		Intent.ShortcutIconResource icon = result
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(widget.getResources().getResourceName(R.mipmap.ic_launcher), icon.resourceName);
		assertEquals("Quick Magnifier", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}
}
