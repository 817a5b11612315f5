/*
 * Holds one row of a typed list: an int type code decides what the data map carries, read back
 * through getCategory for type 1 and getItem for types 0, 2 and 3, and isSelectable accepts types
 * 0, 1, 2 and 7.
 */
package com.nortafen.listbliss.datamodel;

import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.ListItem;

import java.util.HashMap;

public class GPListItemModel {

    private int subIndex;
    private int position;
    private int type;
    private boolean selected;
    private HashMap data;

    /**
     * New models start with sub-index 0 and position -1 until setPosition assigns one.
     */
    public GPListItemModel(int type, HashMap data) {
        setType(type);
        setData(data);
        setSubIndex(0);
        setPosition(-1);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Category getCategory() {
        Category cat = null;
        // type 1 holds a category header
        if (type == 1) {
            // Yields null when the map has no cat entry; a value of another class there would
            // throw ClassCastException.
            cat = (Category)data.get("cat");
        }
        return cat;
    }

    public HashMap getData() {
        return data;
    }

    /**
     * A null map is replaced by an empty one, so the getters never dereference null and simply
     * return null for missing keys.
     */
    public void setData(HashMap data) {
        if (data != null) {
            this.data = data;
        } else {
            this.data = new HashMap();
        }
    }

    public ListItem getItem() {
        ListItem item = null;
        // types 0, 2 and 3 hold a list item
        if (type == 0 
                || type == 2 
                || type == 3) {
            item = (ListItem) data.get("item");
        }
        return item;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSelectable() {
        boolean selectable = false;
        if (type == 1 
                || type == 0 
                || type == 2 
                || type == 7) {
            
            selectable = true;
        }
        return selectable;
    }

}
