package com.obrofen.commonAndroidLibrary;

import android.content.pm.ApplicationInfo;

/** Stores ApplicationInfo and the application label of the application */
public class ApplicationInfoWrapper {
    /**
     * Both fields are public and stay null until a caller assigns them.
     */
    public ApplicationInfo appInfo;
    public String appLabel;
}
