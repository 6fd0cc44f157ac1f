/*
 * Holds one checkable list row's data and orders rows by main text; compareSize supplies the
 * numeric size order the size comparators use.
 */
package com.obrofen.commonAndroidLibrary;

import android.graphics.drawable.Drawable;

public class ListRowItem implements Comparable<ListRowItem> {
    public boolean isChecked = false;
    public String mainText;
    public Drawable mainIcon;
    public String tag;
    public String packageName;
    /**
     * Stays -1 unless a caller sets it, so unsized rows sort before sized ones.
     */
    public long size = -1;

    @Override
    public int compareTo(ListRowItem another) {
        if (this != null && another != null){
            return this.mainText.compareTo(another.mainText);
        } else return 0;
    }

    public int compareSize(ListRowItem another) {
        if (this != null && another != null){
            return (new Long(this.size).compareTo(another.size));
        } else return 0;
    }
}
