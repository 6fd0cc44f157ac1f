/*
 * Orders rows by size, largest first, by swapping compareSize's operands.
 */
package com.obrofen.commonAndroidLibrary;

import java.util.Comparator;

public class ListRowItemDescendingSizeSortComparator implements Comparator<ListRowItem> {
    public int compare(ListRowItem a, ListRowItem b) {
    	return b.compareSize(a);
	}
}
