/*
 * Holds shared constants: the running platform's API level, parsed once from the build's SDK
 * string, a few fixed API level numbers to compare it against, and the package and class names
 * that reach an app's details screen in the settings app.
 */
package com.obrofen.commonAndroidLibrary.util;

import android.os.Build;

public class Constants {
	
	/**
	 * Build versions
	 */
    public static final int SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);
	
	public static final int SDK_VERS_22 = 8;
	public static final int SDK_VERS_23 = 9;
	public static final int SDK_VERS_23_3 = 10;
	public static final int SDK_VERS_30 = 11;

	/** Package and class names of the settings app's application details screen */
	public static final String APP_SETTING_PACKAGE="com.android.settings.applications";
	public static final String APP_DETAIL_SCREEN_PACKAGE="com.android.settings.applications.InstalledAppDetails";
	/**
	 * The OLD_ pair names the same details screen class directly under the settings app's
	 * top-level package.
	 */
	public static final String OLD_APP_SETTING_PACKAGE="com.android.settings";
	public static final String OLD_APP_DETAIL_SCREEN_PACKAGE="com.android.settings.InstalledAppDetails";

}
