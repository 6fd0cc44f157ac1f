/*
 * Supplies one ListRowItemView per ListRowItem row, building a new view or reloading a recycled
 * one with the row's item.
 */
package com.obrofen.commonAndroidLibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ListRowItemArrayAdapter extends ArrayAdapter<ListRowItem> {
    public ListRowItemArrayAdapter(Context context, int textViewResourceId, List<ListRowItem> objects){
        super (context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListRowItemView rowItemView;

        if (position < getCount()){
            ListRowItem rowItem = getItem(position);

            // Recycled views are cast to ListRowItemView, so convertView must come from this
            // adapter; super.getView is never called, so the constructor's layout resource goes
            // unused.
            if (convertView == null){
                convertView = new ListRowItemView(this.getContext(), rowItem);
            } else {
                rowItemView = (ListRowItemView)convertView;
                rowItemView.reinitialize(rowItem);
            }
        }

        return convertView;
    }
}
