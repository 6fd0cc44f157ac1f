/*
 * Produces the label and icon shown for an installed application, shortening long labels.
 */
package com.obrofen.commonAndroidLibrary;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ListRowItemUtil {

    /**
     * Names over 20 characters keep their last two dot-separated parts, e.g.
     * "com.example.longappname" (23 characters) becomes "example.longappname"; names without a dot
     * are cut to 20 characters plus "...".
     */
    public static String shortenApplicationName(String appName){
        if (appName.length() > 20){
            if (appName.contains(".")){
                String[] tokens = appName.split("\\.");
                if (tokens.length >= 2){
                    appName = tokens[tokens.length - 2] + "." + tokens[tokens.length - 1];
                } else {
                    appName = tokens[tokens.length - 1];
                }
            } else {
                appName = appName.substring(0, 20) + "...";
            }
        }

        return appName;
    }

    public static String getApplicationName(PackageManager pManager, ApplicationInfo appInfo){
        CharSequence name = pManager.getApplicationLabel(appInfo);
        return shortenApplicationName(name.toString());
    }

    public static Drawable getApplicationIcon(PackageManager pManager, ApplicationInfo appInfo){
        return pManager.getApplicationIcon(appInfo);
    }
}
