package com.fenrivik.quickmagnifier;

import android.app.Activity;

/**
 * Empty screen started while the cover is closed. It stands over Magnifier, which pauses and lets
 * the camera go.
 */
public class DummyActivity extends Activity {
}
