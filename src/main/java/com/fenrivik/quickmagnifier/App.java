/*
 * Sets up app-wide state when the process starts. onCreate builds one medium-rectangle AdView and
 * starts loading it, and screens call loadAd to move that same view into their own layout.
 * Analytics trackers are created lazily for each TrackerName and cached for the life of the
 * process.
 */
package com.fenrivik.quickmagnifier;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class App extends Application {
	
	private static final String PROPERTY_ID = "UA-00000000-0";
	public static int GENERAL_TRACKER = 0;

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER, 
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	AdView adView;

	@Override
	public void onCreate() {
		super.onCreate();

		// Built once per process, so each later loadAd call reuses this instance and its single ad
		// request.
		adView = new AdView(this);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); 
		
		AdRequest.Builder builder = new AdRequest.Builder(); 
	    builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR); 
	    builder.addTestDevice("71D97F5DCB5B9C500F739F16F2C42944");
	    builder.addTestDevice("CC903164A2B2D6A5AAAAA62AC0FCBF53");
	    AdRequest adRequest = builder.build();
		
		adView.loadAd(adRequest);
	}

	/**
	 * Synchronized so concurrent first calls for one key build a single tracker, and later calls
	 * return the cached one. Any key other than APP_TRACKER and GLOBAL_TRACKER, null included,
	 * gets the ecommerce configuration.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if(trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else {
				if(trackerId == TrackerName.GLOBAL_TRACKER) {
					t = analytics.newTracker(R.xml.global_tracker);
				} else {
					t = analytics.newTracker(R.xml.ecommerce_tracker);
				}
			}
			t.enableAdvertisingIdCollection(true);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	public void loadAd(final LinearLayout layAd){
		layAd.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A view can have only one parent, so it is detached from the previous screen's
				// layout before being added here.
				if(adView.getParent() != null){
					((ViewGroup) adView.getParent()).removeView(adView);
				}
				layAd.addView(adView);
			}
		}, 100);
	}
	
}
