package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics' Tracker. No tracking service is reached: a hit, with the
 * tracking id and screen name added, is logged under the tag "Analytics".
 */
public class Tracker {
	private final String mTrackingId;
	private String mScreenName;
	private boolean mAdvertisingIdCollection;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		mAdvertisingIdCollection = enabled;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(params);
		hit.put("&tid", mTrackingId);
		if (mScreenName != null) {
			hit.put("&cd", mScreenName);
		}
		if (mAdvertisingIdCollection) {
			hit.put("&ate", "1");
		}
		Log.i("Analytics", "send " + hit);
	}
}
