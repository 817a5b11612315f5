package com.nortafen.listbliss.datamodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortafen.listbliss.daodatamodel.LBList;

import java.util.ArrayList;

import shopping.list.grocery.recipes.coupons.R;

/**
 * Adapter for the grocery lists
 * 
 */
public class GroceryListAdapter extends ArrayAdapter<LBList> {
  private LayoutInflater inflater;
  private ArrayList lists;
  
  /**
   * lists is the same list handed to super, so getCount and get(position) see the same rows. An
   * element that is not an LBList fails the cast in getView.
   */
  public GroceryListAdapter(Context context, int textViewResourceId, ArrayList lists) {
     super(context, textViewResourceId, lists);
     inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     this.lists = lists;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
     GroceryItemViewHolder holder;

     if (convertView == null) {
	// We need to load the item from scratch
	convertView = inflater.inflate(R.layout.send_to_glist_item, parent, false);
	
	holder = new GroceryItemViewHolder();
	holder.groceryListItemName = (TextView) convertView
		.findViewById(R.id.groceryListItemName);
	
	// Associate the holder with the View
	convertView.setTag(holder);
     } else {
	// Just get the holder back...
	holder = (GroceryItemViewHolder) convertView.getTag();
     }

     // Get the grocery list for this row
     LBList grocery_list = (LBList) this.lists.get(position);
     // The text is cleared first, and set to the name only when both the list and its name are non-null.
     holder.groceryListItemName.setText("");
     if (grocery_list != null) {
	// Normal grocery list
	String gList = grocery_list.getName();
	if (gList != null)
	{
	    holder.groceryListItemName.setText(gList);
	}
     }

     return convertView;
  }
  

  static class GroceryItemViewHolder {
     TextView groceryListItemName;
  }
  
}
