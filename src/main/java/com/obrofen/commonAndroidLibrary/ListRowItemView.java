/*
 * Draws one list row: a checkbox image, an icon, the main text and a formatted size, all read from
 * a ListRowItem. The two-argument constructor inflates the row layout and wires the checkbox;
 * reinitialize later points a recycled view at another item. Tapping the checkbox flips the item's
 * isChecked flag, so the check state lives in the item, not the view.
 */
package com.obrofen.commonAndroidLibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListRowItemView extends LinearLayout {
    protected ImageView mIcon;
    protected TextView mText;
    protected ListRowItem rowItem;
    /**
     * Field initializers run after super(context) in each constructor, so every view instance
     * loads both checkbox drawables.
     */
    protected Resources resources = getResources();
    protected Drawable checkedDrawable = resources.getDrawable(R.drawable.checked2);
    protected Drawable uncheckedDrawable = resources.getDrawable(R.drawable.uncheck2);

    public ListRowItemView(Context context) {
        super(context);
    }

    public ListRowItemView(Context context, ListRowItem listRowItem) {
        super(context);
        rowItem = listRowItem;

        LayoutInflater.from(context).inflate(R.layout.view_row_item, this, true);

        ImageView checkbox = (ImageView) findViewById(R.id.checkbox);
        // The listener reads the rowItem field, not the constructor argument, so after
        // reinitialize it toggles the newly bound item.
        checkbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               ImageView view = (ImageView) v;
               rowItem.isChecked = !rowItem.isChecked;
               view.setImageDrawable(getCheckBoxImage());
            }
        });
        checkbox.setImageDrawable(getCheckBoxImage());

        ImageView appIcon = (ImageView) findViewById(R.id.rowItemIcon);
        appIcon.setImageDrawable(listRowItem.mainIcon);

        TextView mainText = (TextView) findViewById(R.id.rowItemMainText);
        mainText.setText(listRowItem.mainText);

        TextView sizeText = (TextView) findViewById(R.id.rowItemSize);
        sizeText.setText(Formatter.formatFileSize(getContext(), listRowItem.size));
    }

    /**
     * Only rebinds the item; nothing visible is redrawn.
     */
    public void setIconText(ListRowItem rowItem) {
        this.rowItem = rowItem;
    }

    /**
     * Finds views by child position, so it relies on the checkbox, icon, main text and size views
     * being this layout's first four children in that order.
     */
    public void reinitialize(ListRowItem _rowItem){
        rowItem = _rowItem;
        ImageView checkbox = (ImageView) getChildAt(0);
        checkbox.setImageDrawable(getCheckBoxImage());

        ImageView appIcon = (ImageView) getChildAt(1);
        appIcon.setImageDrawable(_rowItem.mainIcon);

        TextView applicationNameText = (TextView) getChildAt(2);
        applicationNameText.setText(_rowItem.mainText);

        TextView sizeText = (TextView) getChildAt(3);
        sizeText.setText(Formatter.formatFileSize(getContext(), _rowItem.size));
    }

    public void onCheckClick(View v) {
        ImageView checkbox = (ImageView) v;
        checkbox.setImageDrawable(getCheckBoxImage());
    }

    public Drawable getCheckBoxImage(){
        return rowItem.isChecked ? checkedDrawable : uncheckedDrawable;
    }
}
