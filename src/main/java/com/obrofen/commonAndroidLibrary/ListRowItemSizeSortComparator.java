/*
 * Orders rows by size, smallest first; unsized rows (-1) lead.
 */
package com.obrofen.commonAndroidLibrary;

import java.util.Comparator;

public class ListRowItemSizeSortComparator implements Comparator<ListRowItem> {
    public int compare(ListRowItem a, ListRowItem b) {
    	return a.compareSize(b);
	}
}
