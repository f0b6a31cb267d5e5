package com.alibaba.android.multidex;

import android.os.Build;

/**
 * Tells whether this app has to install its secondary dexes itself.
 */
public final class MultiDexChecker {

	private MultiDexChecker() {
	}

	/**
	 * True on a VM without native multidex: below API 21 and without ART. Every device from API
	 * 21 on runs ART, which loads all the dexes of the apk by itself.
	 */
	public static boolean isRequired() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !MultiDexManager.ArtVmChecker.hasArt;
	}
}
