/*
 * Orders ApplicationInfo entries by the label the PackageManager reports, comparing label strings
 * case-sensitively; each comparison looks both labels up again.
 */
package com.obrofen.commonAndroidLibrary;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

public class ApplicationInfoSortComparator implements Comparator<ApplicationInfo> {
    private PackageManager pManager;

    public ApplicationInfoSortComparator(PackageManager pManager){
        this.pManager = pManager;
    }
	@Override
	public int compare(ApplicationInfo a, ApplicationInfo b) {
    	return pManager.getApplicationLabel(a).toString().compareTo(pManager.getApplicationLabel(b).toString());
	}

}
