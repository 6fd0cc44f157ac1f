/*
 * Orders rows by main text in reverse, so "b" precedes "a".
 */
package com.obrofen.commonAndroidLibrary;

import java.util.Comparator;

public class ListRowItemDescendingNameSortComparator implements Comparator<ListRowItem> {
	@Override
	public int compare(ListRowItem a, ListRowItem b) {
    	return b.compareTo(a);
	}
}
