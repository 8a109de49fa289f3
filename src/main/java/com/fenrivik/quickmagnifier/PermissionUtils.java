/*
 * Checks runtime permissions: hasPermissions returns false at the first permission that is not
 * granted, and true for an empty array. getRequiredPermissions returns the shared static array
 * itself, so callers must not change it.
 */
package com.fenrivik.quickmagnifier;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

	public static final String TAG = "PermissionUtils";
	private static final String[] REQUIRED_PERMISSIONS = {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static boolean hasPermissions(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

				return false;
			}
		}
		return true;
	}

	public static String[] getRequiredPermissions() {
		return REQUIRED_PERMISSIONS;
	}
}
