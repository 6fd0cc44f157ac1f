/*
 * Lists installed apps that can move between phone storage and SD card, in one of two modes chosen
 * by the CURRENT_TAB extra from MainTabActivity. Loading runs through the
 * ProgressListActivityWidget base: onSetTaskInitList fetches all installed applications into
 * aList, and onGetListBackgroundTask returns rows for at most PORTION_SIZE entries starting at
 * portionStartNum. Each row's size comes from getPackageSize, which blocks by polling a shared
 * volatile field until a stats callback fills it. Column header clicks re-sort displays in place.
 * Row clicks, the context menu and the bottom button each open the system details screen and set
 * needsResume.
 */
package com.obrofen.sdCardManager.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SDCardActivity extends ProgressListActivityWidget {
	
	/**
	 * Values of the manifest installLocation attribute as compared in
	 * getAppsStoredOnPhoneThatCanBeMovedToSDCard; -1 means getInstallLocation found no attribute.
	 */
	public static final int INSTALL_LOCATION_UNSPECIFIED = -1;
    public static final int INSTALL_LOCATION_AUTO = 0;
    public static final int INSTALL_LOCATION_INTERNAL_ONLY = 1;
    public static final int INSTALL_LOCATION_PREFER_EXTERNAL = 2;
    
	/**
	 * Hosting tab activity, set in onCreate and used to show the spinner in its title bar.
	 */
	private MainTabActivity tabActivity;
	
	// Member fields.
	private volatile long currentPackageSize = 0;
	/**
	 * Direction of the last sort on whichever header currently shows an arrow; both column
	 * handlers share it.
	 */
	private boolean ascendingSort = true;
	/**
	 * True on the phone tab, when the extra is 0 or missing, and false when the extra is 1.
	 */
	private boolean findAppsStoredOnPhoneThatCanBeMovedToSDCard = true;

	/**
	 * Every installed app, including uninstalled ones whose data was kept; it is read in portions
	 * by the list builders.
	 */
	private List<ApplicationInfo> aList;
	
	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_sdcard);

		hasInitiateTask = true;
		// Stays false until a details screen is launched from this list.
		needsResume = false;
		
		// Each list-building pass inspects at most 10 entries of aList.
		PORTION_SIZE = 10;
		
		Intent intent = getIntent();
		if ( intent != null ) {
			// A missing extra defaults to 0, so any value other than 1 keeps phone mode.
			int selectedTab = intent.getIntExtra(MainTabActivity.CURRENT_TAB, 0);
			
			if ( selectedTab == 1 ) {
				findAppsStoredOnPhoneThatCanBeMovedToSDCard = false;
			}
		}
		
		// change text within certain element based on the find option
		if ( !findAppsStoredOnPhoneThatCanBeMovedToSDCard ) {
			// set button text
			((Button)findViewById(R.id.BottomActionButton)).setText("Move to Phone");
			((TextView)findViewById(R.id.SDCardActivityDetails)).setText("Apps installed on SDCard that can be moved to Phone. Click to launch details page and invoke 'Move to Phone.'  Press back to return.");
		}
		
		// This activity must be hosted in MainTabActivity, or this cast throws.
		tabActivity = (MainTabActivity) getParent();
		tabActivity.setTitle(R.string.appname);
		registerForContextMenu(getListView());
		// Runs after tabActivity is set so the progress spinner can reach the parent.
		onRefreshList();
		
	}
	@Override
	public void enableProgressBar(boolean refresh) {
		// Does nothing if called before onCreate has set tabActivity.
		if ( tabActivity != null ) {
			tabActivity.enableProgressBar(refresh);
		}
    }
	
	@Override
	public void onSetTaskInitList() {
		aList = pManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// portionEndNum is set to the full count of aList.
		portionEndNum = aList.size();
	}
	
	/**
	 * Reads the installLocation attribute from the package's manifest,
	 * or returns -1 when it isn't set.
	 */
	public int getInstallLocation(String packageName) throws Exception {
		// Stays unspecified when the attribute is absent or the root tag has no package attribute.
		int val = INSTALL_LOCATION_UNSPECIFIED;
	    // Opens the target app's own assets to read its compiled manifest; this throws if the
	    // package cannot be found.
	    Context ctx = createPackageContext(packageName, 0);
	    XmlResourceParser xml = ctx.getAssets().openXmlResourceParser("AndroidManifest.xml");
	    AttributeSet attrs = xml;
	    int eventType = -1;
	    // Advances to the first start tag, the manifest root, or stops at the end of the document
	    // if there is none.
	    while(eventType != XmlResourceParser.START_TAG && eventType != XmlResourceParser.END_DOCUMENT) {
	        eventType = xml.next();
	    }
	    if(eventType == XmlResourceParser.START_TAG) {
	        String manifestPackageName = attrs.getAttributeValue(null, "package");
	        if(manifestPackageName != null && manifestPackageName.length() != 0) {
	            // Scans the root's attributes by name; for example,
	            // installLocation="preferExternal" is stored as 2, so 2 is returned.
	            for(int i = 0; i < attrs.getAttributeCount(); i++) {
	                String name = attrs.getAttributeName(i);
	                if(name.equals("installLocation")) {
	                	// The internalOnly default applies only if the value cannot be read as an integer.
	                	val = attrs.getAttributeIntValue(i, INSTALL_LOCATION_INTERNAL_ONLY);
	                	break;
	                }
	            }
	        }
	    }
	    xml.close();
	    
	    return val;
	}

    
    /**
     * Toggles sorting by size. A left arrow on this header marks size as the active sort, so the
     * direction flips. Otherwise sorting starts ascending and the name header's arrow is cleared.
     * Example: the first click sorts ascending with an up arrow, and the second sorts descending
     * with a down arrow.
     */
    public void onSizeColumnClick(View v) {
    	TextView textView = (TextView)v;
    	Drawable[] dr = textView.getCompoundDrawables();
    	
		Drawable ic_arrow_up = resources.getDrawable(R.drawable.ic_arrow_up);
		Drawable ic_arrow_down = resources.getDrawable(R.drawable.ic_arrow_down);
    	
		// dr[0] is the left drawable; when it is set, this column is already the sort key.
		if ( dr[0] != null ) {
			
    		if ( ascendingSort ) {
    			textView.setCompoundDrawablesWithIntrinsicBounds(ic_arrow_down, null, null, null);
    			Collections.sort(displays, new ListRowItemDescendingSizeSortComparator());
    			ascendingSort = false;
    		} else {
    			textView.setCompoundDrawablesWithIntrinsicBounds(ic_arrow_up, null, null, null);
    			Collections.sort(displays, new ListRowItemSizeSortComparator());
    			ascendingSort = true;
    		}
    	} else {
    		textView.setCompoundDrawablesWithIntrinsicBounds(ic_arrow_up, null, null, null);
    		Collections.sort(displays, new ListRowItemSizeSortComparator());
    		ascendingSort = true;
    		TextView nameTextView = (TextView)findViewById(R.id.SDCardActivityNameColumn);
    		if ( nameTextView != null ) {
    			nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    		}
    	}
    	// Only redraws from the re-sorted displays; the package list is not fetched again.
    	onRefreshDisplayOnly();
    } 
    
    /**
     * Works like onSizeColumnClick but sorts by name; ascending order uses ListRowItem's natural
     * ordering through Collections.sort with no comparator.
     */
    public void onNameColumnClick(View v) {
    	TextView textView = (TextView)v;
    	Drawable[] dr = textView.getCompoundDrawables();
    	
		Drawable ic_arrow_up = resources.getDrawable(R.drawable.ic_arrow_up);
		Drawable ic_arrow_down = resources.getDrawable(R.drawable.ic_arrow_down);
    	
		if ( dr[0] != null ) {
			
    		if ( ascendingSort ) {
    			textView.setCompoundDrawablesWithIntrinsicBounds(ic_arrow_down, null, null, null);
    			Collections.sort(displays, new ListRowItemDescendingNameSortComparator());
    			ascendingSort = false;
    		} else {
    			textView.setCompoundDrawablesWithIntrinsicBounds(ic_arrow_up, null, null, null);
    			Collections.sort(displays);
    			ascendingSort = true;
    		}
    	} else {
    		textView.setCompoundDrawablesWithIntrinsicBounds(ic_arrow_up, null, null, null);
    		Collections.sort(displays);
    		ascendingSort = true;
    		TextView sizeTextView = (TextView)findViewById(R.id.SDCardActivitySizeColumn);
    		if ( sizeTextView != null ) {
    			sizeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    		}
    	}
    	onRefreshDisplayOnly();
    }
    
    /**
     * Calls PackageManager.getPackageSizeInfo by reflection, then waits in 10 ms steps until the
     * observer writes code plus data plus cache size. Example: 4,000,000 code, 1,000,000 data and
     * 500,000 cache gives 5,500,000. This blocks the calling thread, and calls must not overlap
     * because they all share currentPackageSize.
     */
    public long getPackageSize(String packageName) throws Exception {
		PackageManager pm = getPackageManager();
		Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });
		
		
		// -1 marks "not yet answered"; the field is volatile so the loop sees the write made on
		// the callback's thread.
		currentPackageSize = -1;
		
		getPackageSizeInfo.invoke(pm, new Object[] { packageName, new IPackageStatsObserver.Stub() {
		@Override
			public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
				currentPackageSize = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
			}
		}});

		// wait for the asynchronous stats callback
		while ( currentPackageSize == -1 ) {
			Thread.sleep(10);
		}
		
		return currentPackageSize;
	}
	
	/**
	 * Builds rows for the SD card tab. It checks indices from portionStartNum up to PORTION_SIZE
	 * further, clipped at the list end, and keeps apps whose FLAG_EXTERNAL_STORAGE bit is set.
	 * Example: with portionStartNum 20 it checks indices 20 to 29.
	 */
	public ArrayList<ListRowItem> getAppsStoredOnSDCardThatCanBeMovedToPhone(Context context) throws Exception {
		
		ArrayList<ListRowItem> tempRowItemList = new ArrayList<ListRowItem>();
		
		String packageName;
		ListRowItem rowItem;

		ApplicationInfo appInfo;
		
		for ( int i = portionStartNum; i < aList.size() && i < portionStartNum + PORTION_SIZE; i++ ) {
			try {
				
				appInfo = aList.get(i);
				
				if ( appInfo != null ) {
					
					packageName = appInfo.packageName;
					
					// is the application installed on the sd card
					if ( (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ) {
						rowItem = new ListRowItem();
						rowItem.packageName = packageName;
						rowItem.mainIcon = ListRowItemUtil.getApplicationIcon(pManager,appInfo);
						// Blocks until the size callback answers for this package.
						rowItem.size = getPackageSize(packageName);
						rowItem.mainText = ListRowItemUtil.getApplicationName(pManager,appInfo);
						tempRowItemList.add(rowItem);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An app that throws is logged and skipped; the rest of the portion is still read.
		return tempRowItemList;
	} 	
	
	/**
	 * Uses the same portion window as the SD card builder, keeping apps that are neither system
	 * apps nor already on external storage and whose manifest allows an external install.
	 */
	public ArrayList<ListRowItem> getAppsStoredOnPhoneThatCanBeMovedToSDCard(Context context) throws Exception {
		
		ArrayList<ListRowItem> tempRowItemList = new ArrayList<ListRowItem>();
		
		String packageName;
		ListRowItem rowItem;

		ApplicationInfo appInfo;
		
		for ( int i = portionStartNum; i < aList.size() && i < portionStartNum + PORTION_SIZE; i++ ) {
			try {
				
				appInfo = aList.get(i);
				
				if ( appInfo != null ) {
					
					packageName = appInfo.packageName;
					
					boolean isUserAppOnPhone = true;
					
					// exclude system applications
					if ( (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ) {
						isUserAppOnPhone = false;
					} else
						
					// exclude sdcard apps
					if ( (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ) {
						isUserAppOnPhone = false;
					}
					
					// only process user apps stored on the phone
					if ( isUserAppOnPhone ) {
						
						// Auto (0) or preferExternal (2) qualify; internalOnly (1) and a missing
						// attribute (-1) are skipped.
						int installLocation = getInstallLocation(packageName);
						if ( installLocation == INSTALL_LOCATION_PREFER_EXTERNAL ||
							 installLocation == INSTALL_LOCATION_AUTO ) {
							
							// create row item
							rowItem = new ListRowItem();
							rowItem.packageName = packageName;
							rowItem.mainIcon = ListRowItemUtil.getApplicationIcon(pManager,appInfo);
							rowItem.size = getPackageSize(packageName);
							rowItem.mainText = ListRowItemUtil.getApplicationName(pManager,appInfo);
							tempRowItemList.add(rowItem);
						}
					}
				}
			} catch (Exception e) {
				// A failed manifest read or size lookup drops only that app, and the rest of the
				// portion continues.
				e.printStackTrace();
			}
		}
		return tempRowItemList;
	} 

	@Override
	public ArrayList<ListRowItem> onGetListBackgroundTask(Context context) throws Exception {
		// The mode fixed in onCreate picks which filter fills this portion.
		return findAppsStoredOnPhoneThatCanBeMovedToSDCard ? getAppsStoredOnPhoneThatCanBeMovedToSDCard(context) : getAppsStoredOnSDCardThatCanBeMovedToPhone(context);
	}	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId())
        {
            // Id 1 is the details entry added in onCreateContextMenu; info.position is the
            // long-pressed row.
            case 1:
            {
            	ActivityUtil.startApplicationDetailsActivity(this, getPackageName(info.position));
               	
            	// Marks that the user has left for the details screen; onResume clears it.
            	needsResume = true;
            	break;
            }
            default:
            {
            	handled = super.onContextItemSelected(item);
                break;
            }
        }
        return handled;
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,	ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		menu.setHeaderTitle(resources.getString(R.string.actions));
        // Group 0, id 1, order 0; the id must match case 1 in onContextItemSelected.
        menu.add(0, 1, 0, resources.getString(R.string.appdetails));
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
       	super.onListItemClick(l, v, position, id);
       	
       	// The clicked position indexes directly into displays.
       	ListRowItem rowItem = displays.get(position);
       	
       	needsResume = true;
       	ActivityUtil.startApplicationDetailsActivity(this, rowItem.packageName);
    }	
	
	/**
	 * onClick method assigned to button: 
	 * Move to SDCard
	 * @param v  button view
	 */
	public void onButtonMoveToSDCardClick(View v) {
		
		ListRowItem rowItem;
		
		// Opens one details screen for each checked row. On the SD card tab the same button reads
		// Move to Phone, and the user performs the move on each details screen.
		for ( int i = 0; i < displays.size(); i++ ) {
			rowItem = displays.get(i);
			if ( rowItem.isChecked ) {

				ActivityUtil.startApplicationDetailsActivity(this, rowItem.packageName);
			}
		}
		
		needsResume = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// super.onResume runs first, while needsResume is still set from a details launch.
		needsResume = false;
	}
    
}
