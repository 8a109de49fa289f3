/*
 * Preference screen loaded from R.xml.prefs. Clicks on the "prefRate" and "prefMore" entries open
 * a store address with ACTION_VIEW. When no installed activity handles that address, the click
 * opens a web address instead. onClick has no body.
 */
package com.fenrivik.quickmagnifier;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

public class Preferences extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, View.OnClickListener {

	private static final String MOREAPPS = "onestore://common/search/exampledev";
	private static final String MOREAPPS_WEB = "http://onesto.re/YOUR_PRODUCT_ID";
	private static final String RATEAPPS = "onestore://common/product/YOUR_PRODUCT_ID";
	private static final String RATEAPPS_WEB = "http://onesto.re/YOUR_PRODUCT_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);

		// findPreference returns null if the key is missing from R.xml.prefs, and the next line
		// would then throw.
		Preference pref_rate_apps = findPreference("prefRate");
		pref_rate_apps.setOnPreferenceClickListener(this);

		Preference pref_more_apps = findPreference("prefMore");
		pref_more_apps.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("prefRate")) {
			Intent intent;
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RATEAPPS));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RATEAPPS_WEB));
				startActivity(intent);
			}
		} else if (preference.getKey().equals("prefMore")) {
			Intent intent;
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MOREAPPS));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Magnifier.MOREAPPS_WEB));
				startActivity(intent);
			}
		}
		// Returning true marks the click as handled for every key, including keys with no branch.
		return true;
	}

	@Override
	public void onClick(View v) {

	}
}
