/*
 * Renders a pick list of Strings with a radio image marking the chosen row. The constructor used
 * fixes the mode: the String constructor sets mode 1, which inflates category rows and marks rows
 * whose text equals selectedValue, and the int constructor sets mode 2, which inflates unit rows
 * and marks the row at selectedIndex. In both modes the image's enabled state is the mark, and
 * getView clears it before checking so a recycled row loses an earlier mark.
 */
package com.nortafen.listbliss.datamodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import shopping.list.grocery.recipes.coupons.R;

public class PopUpListAdapter extends ArrayAdapter<String> {

    /**
     * The two holders have the same fields but separate types, so each layout's views are tagged
     * with the holder for that layout.
     */
    class CategoryViewHolder {
        TextView nameView;
        ImageView image;
    }

    class UnitViewHolder {
        TextView nameView;
        ImageView image;
    }

    public String selectedValue;
    int selectedIndex;
    ArrayList items;

    private LayoutInflater inflater;
    /**
     * The initial value is replaced in both constructors, each of which sets mode explicitly.
     */
    int mode = 2;

    public PopUpListAdapter(Context context, int resource, ArrayList items, String selectedValue) {
        super(context, resource, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.selectedValue = selectedValue;
        mode = 1;
    }

    public PopUpListAdapter(Context context, int resource, ArrayList items, int selectedIndex) {
        super(context, resource, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.mode = 2;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder categoryHolder;
        UnitViewHolder unitHolder;

        switch (mode) {
            case 1:
                if (convertView == null) {
                    // We need to load the item from scratch
                    convertView = inflater.inflate(R.layout.radio_category_item, parent, false);

                    categoryHolder = new CategoryViewHolder();
                    categoryHolder.nameView = (TextView) convertView.findViewById(R.id.radioCategoryName);
                    categoryHolder.image = (ImageView) convertView.findViewById(R.id.radioImage);
                    // Associate the holder with the View
                    convertView.setTag(categoryHolder);
                } else {
                    // Just get the holder back...
                    categoryHolder = (CategoryViewHolder) convertView.getTag();
                }

                // Get the check for this row
                String category = (String) items.get(position);
                categoryHolder.nameView.setText(category);
                categoryHolder.image.setEnabled(false);

                // contentEquals compares text only; selectedValue and each item must be non-null
                // here, or this line throws NullPointerException, and several equal items would
                // all be marked.
                if (category.contentEquals(this.selectedValue)) {
                    categoryHolder.image.setEnabled(true);
                }

                break;
            case 2:

                if (convertView == null) {
                    // We need to load the item from scratch
                    convertView = inflater.inflate(R.layout.radio_unit_item, parent, false);

                    unitHolder = new UnitViewHolder();
                    unitHolder.nameView = (TextView) convertView.findViewById(R.id.radioUnitName);
                    unitHolder.image = (ImageView) convertView.findViewById(R.id.radioUnitImage);
                    // Associate the holder with the View
                    convertView.setTag(unitHolder);
                } else {
                    // Just get the holder back...
                    unitHolder = (UnitViewHolder) convertView.getTag();
                }


                // Get the check for this row
                unitHolder.image.setEnabled(false);
                // Matches by position alone, so selectedIndex 2 marks the third row whatever its
                // text, and an index outside the list marks none.
                if (position == this.selectedIndex) {
                    unitHolder.image.setEnabled(true);
                }
                unitHolder.nameView.setText((CharSequence) items.get(position));


                break;
            default:
                break;
        }
        return convertView;
    }


}
