/*
 * Exit confirmation screen: OK sends the task to the background, finishes and ends the whole
 * process, while Cancel only finishes this screen. When ads are on, it shows the app's shared ad
 * if a network is connected and hides the ad area otherwise.
 */
package com.fenrivik.quickmagnifier;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class CloseActivity extends Activity{
	Button btn_ok, btn_cancel;
	LinearLayout ly_adview;
	App app;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_close);
		
		btn_ok = (Button) findViewById(R.id.btn_close_ok);
		btn_cancel = (Button) findViewById(R.id.btn_close_cancel);
		ly_adview = (LinearLayout) findViewById(R.id.adView);
		
		// 리스너연결
		btn_ok.setOnClickListener(btn_ok_listener);
		btn_cancel.setOnClickListener(btn_cancel_listener);
		
		app = (App) getApplication();
		// With AdViewOff set, the ad area is neither filled nor hidden.
		if (!StaticSettingData.AdViewOff) {
			if (isOnline()) {
				app.loadAd(ly_adview);
			} else {
				ly_adview.setVisibility(View.GONE);
			}
		}
		
	}	
	
	/** 리스너 **/
	OnClickListener btn_ok_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {			
			moveTaskToBack(true);     // 태스크를 백그라운으로 이동
			finish();
			// Ends the process, so any other activities of the app are gone too.
			System.exit(0);
		}
	};	
	
	OnClickListener btn_cancel_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		// Moves the shared ad back into this layout on every resume, unless ads are switched off.
		if (!StaticSettingData.AdViewOff)
			app.loadAd(ly_adview);
		super.onResume();
	}
	
	/* 네트워크상태 체크 */
	public boolean isOnline() {
		// Returns true only when an active network exists and reports connected, and
		// getActiveNetworkInfo returns null when there is no active network.
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
		
		if (netInfo != null && netInfo.isConnected()) {
		    return true;
		}
		return false;
	}
}
