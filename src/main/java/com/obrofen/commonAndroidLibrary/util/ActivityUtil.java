/*
 * Starts the system screen that shows one installed app's details, choosing the intent by the SDK
 * version read from Constants; the given activity starts it, and the package name travels in the
 * data URI or in an extra.
 */
package com.obrofen.commonAndroidLibrary.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class ActivityUtil {

    /**
     * Opens the system's application details screen for the package. From 2.3 on that is the
     * public settings action; older releases name the settings screen directly, with the package
     * in the extra that their release reads.
     */
    public static void startApplicationDetailsActivity(Activity activity, String packageName) {
        Intent intent;
        if (Constants.SDK_VERSION >= Constants.SDK_VERS_23) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(Constants.OLD_APP_SETTING_PACKAGE, Constants.OLD_APP_DETAIL_SCREEN_PACKAGE);
            // Only the release equal to SDK_VERS_22 gets the "pkg" key, and every other older
            // release gets the longer key.
            intent.putExtra(Constants.SDK_VERSION == Constants.SDK_VERS_22 ? "pkg" : "com.android.settings.ApplicationPkgName", packageName);
        }
        activity.startActivity(intent);
    }
}
