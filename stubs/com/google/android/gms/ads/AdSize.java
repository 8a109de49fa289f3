package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (no ad service here): the one size App asks for.
 */
public final class AdSize {
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	final int mWidth;
	final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public String toString() {
		return mWidth + "x" + mHeight;
	}
}
