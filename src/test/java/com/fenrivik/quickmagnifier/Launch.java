/*
 * Walks the four Magnifier layouts and prints each visible one as an indented tree. It then prints
 * the camera's preview size, zoom range, focus mode and antibanding, and draws the whole window.
 * Native graphics mode lets the draw produce real pixels for the PNG.
 */
package com.fenrivik.quickmagnifier;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start of the app under Robolectric, the host here: the home screen's tap on the launcher
 * icon, followed to Magnifier resumed. Prints what the screen shows and writes it to
 * target/launch.png. Run: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		Magnifier m = Device.startMagnifier().get();
		// Only the visible layouts are printed; any hidden one is skipped along with its children.
		for (int id : new int[] { R.id.magnifier_preview_port, R.id.magnifier_preview_land,
				R.id.magnifier_freeze_port, R.id.magnifier_freeze_land }) {
			View layout = m.findViewById(id);
			if (layout.getVisibility() == View.VISIBLE) {
				System.out.println("Showing " + m.getResources().getResourceEntryName(id));
				print(layout, "  ");
			}
		}
		Camera.Parameters p = Device.params(m);
		System.out.println("Camera preview " + p.getPreviewSize().width + "x"
				+ p.getPreviewSize().height + ", zoom " + p.getZoom() + " of 0.." + p.getMaxZoom()
				+ ", focus " + p.getFocusMode() + ", antibanding " + p.getAntibanding());
		View root = m.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so it holds the full window.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		// try-with-resources closes the stream even if compress throws. The target directory must
		// already exist, or the FileOutputStream constructor throws.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/launch.png");
	}

	/**
	 * Prints a view that has an id or is a TextView as its entry name, its class and any quoted
	 * text. An invisible view is skipped with all its children, and each level is indented two
	 * more spaces. A group with no id prints nothing itself, but its children still print.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() != View.NO_ID || v instanceof TextView) {
			System.out.println(indent
					+ (v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : "")
					+ " (" + v.getClass().getSimpleName() + ")"
					+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
