/*
 * Lists the apps the user can uninstall, with each one's storage size, lets the user sort the list
 * by name or size, and passes uninstall or app-details requests to system screens. onCreate shows
 * internal storage capacity and starts a refresh. onSetTaskInitList loads every installed
 * application, and onGetListBackgroundTask turns them into rows one portion at a time, getting
 * each row's size from getPackageSize. Column clicks sort the shared displays list in place and
 * redraw it. The actions that open a system screen also set needsResume.
 */
package com.obrofen.sdCardManager.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrofen.commonAndroidLibrary.ListRowItem;
import com.obrofen.commonAndroidLibrary.ListRowItemDescendingNameSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemDescendingSizeSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemSizeSortComparator;
import com.obrofen.commonAndroidLibrary.ListRowItemUtil;
import com.obrofen.commonAndroidLibrary.ProgressListActivityWidget;
import com.obrofen.commonAndroidLibrary.util.ActivityUtil;
import com.obrofen.sdCardManager.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UninstallActivity extends ProgressListActivityWidget {

    private MainTabActivity tabActivity;
    private Resources resources;
    private List<ApplicationInfo> applications;
    /**
     * Holds -1 while a size request is pending. It is volatile because the stats callback writes
     * it and the polling loop in getPackageSize reads it.
     */
    private volatile long currentPackageSize = 0;
    /**
     * One flag serves both the name and size columns, so the direction of the last sort carries
     * over when the user switches columns.
     */
    private boolean ascendingSort = false;
    public static final int INSTALL_LOCATION_UNSPECIFIED = -1;
    public static final int INSTALL_LOCATION_AUTO = 0;
    public static final int INSTALL_LOCATION_INTERNAL_ONLY = 1;
    public static final int INSTALL_LOCATION_PREFER_EXTERNAL = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.hasInitiateTask = true;
        this.needsResume = false;

        // Each background call builds rows for at most fifteen applications; see the loop bound in
        // onGetListBackgroundTask.
        PORTION_SIZE = 15;

        // Get handle to parent activity
        tabActivity = (MainTabActivity) getParent();
        tabActivity.setTitle(R.string.appname);

        setContentView(R.layout.activity_uninstall);

        // Must be set before setDeviceMemoryCapacityInfo and the column click handlers, which all
        // read drawables or strings from it.
        resources = getResources();

        // Runs after setContentView because it looks up the list_description view.
        setDeviceMemoryCapacityInfo();

        // Registering the list makes a long press call onCreateContextMenu.
        registerForContextMenu(getListView());

        onRefreshList();
    }

    @Override
    public void enableProgressBar(boolean refreshOn) {
        // tabActivity stays null until onCreate assigns it, so an earlier call does nothing.
        if (tabActivity != null)
            tabActivity.enableProgressBar(refreshOn);
    }

    /**
     * Toggles the size sort direction, keeping the arrow icon and the order of displays in step.
     */
    public void onSizeColumnClick(View v) {
        TextView textView = (TextView) v;
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable arrowUpDrawable = resources.getDrawable(R.drawable.ic_arrow_up);
        Drawable arrowDownDrawable = resources.getDrawable(R.drawable.ic_arrow_down);
        // The left compound drawable marks the active sort column, so a non-null arrow means this
        // column is already sorted and a click reverses it.
        if (drawables[0] != null) {
            if (ascendingSort) {
                textView.setCompoundDrawablesWithIntrinsicBounds(arrowDownDrawable, null, null, null);
                Collections.sort(displays, new ListRowItemDescendingSizeSortComparator());
                ascendingSort = false;
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
                Collections.sort(displays, new ListRowItemSizeSortComparator());
                ascendingSort = true;
            }
        } else {
            // The first click on this column always sorts ascending and clears the name column's
            // arrow, so only one column shows an arrow.
            textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
            Collections.sort(displays, new ListRowItemSizeSortComparator());
            ascendingSort = true;
            TextView nameTextView = (TextView) this.findViewById(R.id.UninstallActivityNameColumn);
            if (nameTextView != null)
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        onRefreshDisplayOnly();
    }

    /**
     * Mirrors onSizeColumnClick for the name column.
     */
    public void onNameColumnClick(View v) {
        TextView textView = (TextView) v;
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable arrowUpDrawable = resources.getDrawable(R.drawable.ic_arrow_up);
        Drawable arrowDownDrawable = resources
                .getDrawable(R.drawable.ic_arrow_down);
        if (drawables[0] != null) {
            if (ascendingSort) {
                textView.setCompoundDrawablesWithIntrinsicBounds(arrowDownDrawable, null, null, null);
                Collections.sort(displays, new ListRowItemDescendingNameSortComparator());
                ascendingSort = false;
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
                // The natural ordering of ListRowItem serves here as the ascending name sort.
                Collections.sort(displays);
                ascendingSort = true;
            }
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
            Collections.sort(displays);
            ascendingSort = true;
            TextView sizeTextView = (TextView) this
                    .findViewById(R.id.UninstallActivitySizeColumn);
            if (sizeTextView != null)
                sizeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        onRefreshDisplayOnly();
    }

    /**
     * Calls the hidden getPackageSizeInfo through reflection and blocks the calling thread until
     * the observer callback stores a result.
     */
    public long getPackageSize(String pakName) throws Exception {

        PackageManager pm = getPackageManager();
        Method getPackageSizeInfo = pm.getClass().getMethod(
                "getPackageSizeInfo", String.class,
                IPackageStatsObserver.class);

        // Resetting the sentinel before the call makes the wait loop below wait for this package's
        // callback and not return the previous package's size.
        currentPackageSize = -1;

        getPackageSizeInfo.invoke(pm, pakName, new IPackageStatsObserver.Stub() {

            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                // Code, data and cache bytes are summed. For example, 2 MB + 5 MB + 1 MB gives 8
                // MB.
                currentPackageSize = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
            }

        });

        // Polls every 10 ms. A reflection or invocation failure throws before this point, so the
        // wait is reached only after the request was sent.
        while (currentPackageSize == -1) {
            Thread.sleep(10);
        }

        return currentPackageSize;
    }

    @Override
    public ArrayList<ListRowItem> onGetListBackgroundTask(Context context) throws Exception {
        ArrayList<ListRowItem> tempRowItemList = new ArrayList<ListRowItem>();

        // Reads one portion. With portionStartNum 30, PORTION_SIZE 15 and 40 applications, it
        // reads indices 30 to 39.
        for (int i = portionStartNum; (i < applications.size() && i < portionStartNum + PORTION_SIZE); i++) {
            // An app that throws is logged and skipped, and the rest of the portion is still read.
            try {
                ApplicationInfo appInfo = applications.get(i);
                if (appInfo != null) {
                    String pakName = appInfo.packageName;

                    boolean canBeUninstalled = false;

                    // Updated system apps and non-system apps can be uninstalled. A system app
                    // that has never been updated is left out of the list.
                    if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        canBeUninstalled = true;
                    else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                        canBeUninstalled = true;

                    if (canBeUninstalled) {

                        ListRowItem rowItem = new ListRowItem();
                        rowItem.packageName = pakName;
                        rowItem.mainIcon = ListRowItemUtil.getApplicationIcon(pManager, appInfo);
                        // If the size lookup throws, no row is added for this app, because the
                        // exception skips tempRowItemList.add.
                        rowItem.size = this.getPackageSize(pakName);
                        rowItem.mainText = ListRowItemUtil.getApplicationName(pManager, appInfo);
                        tempRowItemList.add(rowItem);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return tempRowItemList;
    }

    /**
     * Starts a separate system uninstall prompt for each checked row, in list order.
     */
    public void onButtonUninstallClick(View v) {

        for (int i = 0; i < displays.size(); i++) {
            ListRowItem rowItem = displays.get(i);
            if (rowItem.isChecked)
                uninstallApplication(rowItem.packageName);
        }
        // Set even when no row was checked.
        needsResume = true;

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // IDs 1 and 2 match the items added in onCreateContextMenu. Any other ID goes to the
        // superclass.
        switch (item.getItemId()) {
            case 1:
                uninstallApplication(getPackageName(info.position));
                needsResume = true;
                handled = true;
                break;
            case 2:
                ActivityUtil.startApplicationDetailsActivity(this, getPackageName(info.position));
                needsResume = true;
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onButtonRefreshClick(View v) {
        onRefreshList();
    }

    @Override
    public void onSetTaskInitList() {
        // GET_UNINSTALLED_PACKAGES also returns apps that were removed but kept their data.
        // portionEndNum marks the end of the whole list for the portion loop.
        applications = pManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        portionEndNum = applications.size();
    }

    public void uninstallApplication(String pakName) {

        // The package: URI makes the system show its uninstall confirmation. Removal happens
        // there, not in this method.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        Uri data = Uri.fromParts("package", pakName, null);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // A plain tap goes straight to the uninstall prompt for that row. The position indexes
        // displays in its current sorted order.
        ListRowItem rowItem = displays.get(position);
        this.uninstallApplication(rowItem.packageName);
        needsResume = true;

    }

    /**
     * Context menu stuff ----------------------------------------------------
     */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menu_info) {
        super.onCreateContextMenu(menu, v, menu_info);
        menu.setHeaderTitle(resources.getString(R.string.actions));
        // The item IDs set here are the ones onContextItemSelected switches on.
        menu.add(0, 1, 0, resources.getString(R.string.uninstall));
        menu.add(0, 2, 0, resources.getString(R.string.appdetails));
    }

    public void setDeviceMemoryCapacityInfo() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Bytes are block counts times block size, multiplied as longs. For example, 1,000,000
        // available blocks of 4,096 bytes gives 4,096,000,000 bytes, which formatFileSize then
        // turns into readable units.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        String deviceAvailableInternalMemory = Formatter.formatFileSize(this, availableBlocks * blockSize);
        String deviceTotalInternalMemory = Formatter.formatFileSize(this, totalBlocks * blockSize);

        TextView tv = (TextView) findViewById(R.id.list_description);
        tv.setText(resources.getString(R.string.system_memory) + ": " + deviceAvailableInternalMemory + " / " + deviceTotalInternalMemory);
    }

}
