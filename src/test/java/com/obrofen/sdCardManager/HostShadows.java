/*
 * Each nested class shadows one framework class. The empty ones let the framework's own tab code
 * run instead of Robolectric's, the sandbox check is answered with false, and getParent is routed
 * to the field the framework sets. The tabs need these to start their activities and to report
 * MainTabActivity as their parent.
 */
package com.obrofen.sdCardManager;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Fills gaps in Robolectric 4.18.1, the host that stands in for the device here, so that
 * MainTabActivity starts its tabs through the framework's own TabHost and LocalActivityManager.
 * Registered for every run in robolectric.properties.
 */
public class HostShadows {

    /** Replaces Robolectric's fake tab shadows, so the real TabActivity code runs. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup { }

    /** Replaces Robolectric's fake TabHost, whose addTab never starts the tab's intent. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup { }

    /**
     * Empty like the two above, so TabSpec's real indicator and content setters run.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec { }

    /** The framework asks this with a null system context under Robolectric; no tab is a sandbox activity. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always false, so every tab intent takes the ordinary activity path.
            return false;
        }
    }

    /** ShadowActivity answers getParent from a field of its own; a tab's parent is the real mParent. */
    @Implements(ListActivity.class)
    public static class ListActivityParent extends ShadowActivity {
        @RealObject
        private ListActivity realListActivity;

        @Implementation
        @Override
        protected Activity getParent() {
            // The framework sets mParent when the LocalActivityManager starts a child, so tab
            // activities return MainTabActivity.
            return ReflectionHelpers.getField(realListActivity, "mParent");
        }
    }
}
