/*
 * Entry activity with two paths. A create-shortcut request gets back a shortcut that points at
 * this activity, with the launcher icon and app name. Any other launch starts Magnifier in a new
 * task with the action "noaction". Both paths finish this activity at once.
 */
package com.fenrivik.quickmagnifier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class MagnifierWidget extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();

		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			setupShortcut();
			finish();
		} else {
			Intent magnifierIntent = new Intent();
			magnifierIntent.setClassName(this, "com.fenrivik.quickmagnifier.Magnifier");
			magnifierIntent.setAction("noaction");
			// Sets the new-task flag on the intent that starts Magnifier.
			magnifierIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(magnifierIntent);
			finish();
		}
	}

	private void setupShortcut() {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, getClass().getName());

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		Parcelable iconResource = Intent.ShortcutIconResource
				.fromContext(this, R.mipmap.ic_launcher);

		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

		setResult(RESULT_OK, intent);
	}
}
