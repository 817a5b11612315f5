/*
 * Adapts a list of Strings for a combined menu and search list. In menu mode, rows before
 * LBConstants.defaultCount are menu entries with icons, the row at that position is a separator,
 * and later rows are search texts; in search mode every row is a search text. getItemViewType and
 * getViewTypeCount report these three row kinds, or one in search mode, and getView sends each
 * position to getMenuView or getSearchView, which inflate the matching layout and keep its views
 * in a tag holder.
 */
package com.nortafen.listbliss.datamodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortafen.listbliss.util.LBConstants;

import java.util.ArrayList;

import shopping.list.grocery.recipes.coupons.R;

public class MenuSearchListAdapter extends BaseAdapter {

    /**
     * View type ids must lie between 0 and getViewTypeCount() - 1; they do, with 0, 1 and 2 under
     * three types in menu mode and only 0 under one type in search mode.
     */
    final int SEPARATOR_TYPE = 1;
    final int ITEM_TYPE = 0;
    final int ITEM_TYPE_2 = 2;
    final int TYPE_COUNT = 3;
    final int TYPE_COUNT_2 = 1;

    LayoutInflater inflater;
    ArrayList items;

    boolean searchMode = false;

    public MenuSearchListAdapter(Context context, ArrayList items, boolean searchMode) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.searchMode = searchMode;
    }

    @Override
    public int getViewTypeCount() {
        int result = TYPE_COUNT;
        if (searchMode) {
            result = TYPE_COUNT_2;
        }

        return result;
    }

    /**
     * Mirrors the branching in getMenuView; if defaultCount is 5, positions 0 to 4 give ITEM_TYPE,
     * position 5 gives SEPARATOR_TYPE and 6 onward ITEM_TYPE_2. The list hands back a recycled
     * view only for the same type, which is what keeps the getTag casts in the view methods
     * matching their holders.
     */
    @Override
    public int getItemViewType(int position) {
        int result = ITEM_TYPE;
        int halfway_point = LBConstants.defaultCount;

        if (!searchMode && position >= halfway_point) {
            if (position == halfway_point) {
                result = SEPARATOR_TYPE;
            } else {
                result = ITEM_TYPE_2;
            }
        }
        return result;
    }



    /**
     * Positions past the halfway point fall through to getSearchView, so rows below the separator
     * look the same as rows in search mode.
     */
    private View getMenuView(int position, View convertView, ViewGroup parent) {

        int halfway_point = LBConstants.defaultCount;

        if (position < halfway_point) {
            MenuItemHolder holder;
            if (convertView == null) {
                // We need to load the item from scratch
                convertView = inflater.inflate(R.layout.menu_item, parent, false);

                holder = new MenuItemHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.menuItemName);
                holder.iconView = (ImageView) convertView.findViewById(R.id.menuItemImage);
                holder.separatorView = convertView.findViewById(R.id.menuSeperator);

                // Associate the holder with the View
                convertView.setTag(holder);
            } else {
                // Just get the holder back...
                holder = (MenuItemHolder) convertView.getTag();
            }
            holder.bind(position, (String) items.get(position));

        } else if (position == halfway_point) {

            MenuSeperatorHolder holderSep;

            if (convertView == null) {

                // The separator row binds no data, so its holder is empty and only tags the view.
                convertView = inflater.inflate(R.layout.seperator_menu_search_item, parent, false);
                holderSep = new MenuSeperatorHolder();


                // Associate the holder with the View
                convertView.setTag(holderSep);
            } else {
                holderSep = (MenuSeperatorHolder) convertView.getTag();
            }

        } else {
            return getSearchView(position, convertView, parent);
        }

        return convertView;
    }


    /**
     * Serves every row in search mode and the rows after the separator in menu mode; position
     * indexes items directly, so in menu mode the list holds the menu texts, one entry at the
     * separator position, then the search texts.
     */
    private View getSearchView(int position, View convertView, ViewGroup parent) {

        SearchItemHolder holder;
        if (convertView == null) {
            // We need to load the item from scratch
            convertView = inflater.inflate(R.layout.search_item, parent, false);

            holder = new SearchItemHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.searchItemName);

            // Associate the holder with the View
            convertView.setTag(holder);
        } else {
            // Just get the holder back...
            holder = (SearchItemHolder) convertView.getTag();
        }

        // Get the Search item for this row
        String searchText = (String) items.get(position);


        if (searchText != null) {
            holder.nameView.setText(searchText);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;

        if (searchMode) {
            result = getSearchView(position, convertView, parent);
        } else {
            result = getMenuView(position, convertView, parent);
        }

        return result;
    }

    @Override
    public String getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they change whenever items shift.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    static class SearchItemHolder {
        TextView nameView;
    }

    static class MenuSeperatorHolder {

    }
    
    static class MenuItemHolder {
        TextView nameView;
        ImageView iconView;
        View separatorView;


        /**
         * The separator is made visible on every bind because a recycled view may come from
         * position 4, the only case that hides it; positions 0 to 4 each set a fixed icon.
         */
        public void bind(int position, String text) {
            if (text != null) {
                nameView.setText(text);
            } 
            separatorView.setVisibility(View.VISIBLE);
            switch (position) {
                case 0:
                    iconView.setImageResource(R.drawable.list_properties);
                    break;
                case 1:
                    iconView.setImageResource(R.drawable.categories);
                    break;
                case 2:
                    iconView.setImageResource(R.drawable.new_list);
                    break;
                case 3:
                    iconView.setImageResource(R.drawable.tutorial_icon_1);
                    break;
                case 4:
                    iconView.setImageResource(R.drawable.go_premiere);
                    separatorView.setVisibility(View.GONE);
                    break;
            }
        }
    }
	
}
