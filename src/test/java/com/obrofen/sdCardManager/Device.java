/*
 * Builds the device the app sees under Robolectric. install registers each package with its sizes
 * in the shadow PackageManager, and start adds the app's own sizes and the data partition, then
 * launches MainTabActivity. showTab, leaveAndReturn and waitForList drive tabs and lifecycle,
 * running the main looper until a list has loaded. The controller from the last start is kept in a
 * static field, so start must run before leaveAndReturn.
 */
package com.obrofen.sdCardManager;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.obrofen.commonAndroidLibrary.ProgressListActivityWidget;
import com.obrofen.sdCardManager.activities.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The device that the app runs on under Robolectric: its installed apps, its data partition, and
 * the waiting for a list's chain of AsyncTasks. Shared by the start (AppStart) and the tests.
 */
public class Device {
    private static ActivityController<MainTabActivity> controller;

    /** Installs an app with the given flags, sizes and manifest (one of src/test/apks, or null). */
    public static void install(String packageName, String label, int flags, String manifest, long codeSize, long dataSize, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Every app is marked installed on top of the given flags.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        if (manifest != null) {
            // A relative path resolved against the working directory; with a null manifest no
            // source path is set.
            info.applicationInfo.sourceDir = new File("target/test-apks/" + manifest + ".apk").getAbsolutePath();
            info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        }
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = codeSize;
        stats.dataSize = dataSize;
        stats.cacheSize = cacheSize;
        shadowOf(packageManager()).addPackage(info, stats);
    }

    private static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /** Gives this app its own sizes and the data partition (4 KiB blocks), then starts MainTabActivity. */
    public static MainTabActivity start(int totalBlocks, int availableBlocks) throws Exception {
        PackageStats own = new PackageStats(RuntimeEnvironment.getApplication().getPackageName());
        own.codeSize = 1 << 20;
        // Re-adds the app's own package with its existing PackageInfo so its code size is 1 << 20
        // = 1,048,576 bytes; this happens before setup so the first tab's load already sees it.
        shadowOf(packageManager()).addPackage(packageManager().getPackageInfo(own.packageName, PackageManager.GET_ACTIVITIES), own);
        // Free and available blocks are both set to availableBlocks; at 4096 bytes each, 250
        // blocks give 1,024,000 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), totalBlocks, availableBlocks, availableBlocks);
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        return controller.get();
    }

    /** Shows a tab and waits for its list to load. */
    public static ProgressListActivityWidget showTab(MainTabActivity main, int tab) {
        main.getTabHost().setCurrentTab(tab);
        // Switching tabs makes the TabHost start that tab's activity, which is then the manager's
        // current one.
        ProgressListActivityWidget list = (ProgressListActivityWidget) main.getLocalActivityManager().getCurrentActivity();
        waitForList(list);
        return list;
    }

    /** The user leaves for another app's screen and comes back. */
    public static void leaveAndReturn() {
        // Steps through the lifecycle in the order Android uses when the user returns from another
        // screen.
        controller.pause().stop().restart().start().resume();
    }

    /**
     * Runs the main looper, where the package sizes are answered, until the list's last portion
     * has been added.
     */
    public static void waitForList(ProgressListActivityWidget list) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs the queued main-looper tasks, which deliver AsyncTask results and package-size
            // answers.
            shadowOf(Looper.getMainLooper()).idle();
            // Reads the widget's private fields by name, so renaming taskThread or listIsComplete
            // breaks every wait.
            AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(list, "taskThread");
            boolean complete = ReflectionHelpers.getField(list, "listIsComplete");
            if (complete && task.getStatus() == AsyncTask.Status.FINISHED) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the list did not finish loading");
            }
            try {
                // A short pause lets background threads make progress before the looper runs
                // again.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
