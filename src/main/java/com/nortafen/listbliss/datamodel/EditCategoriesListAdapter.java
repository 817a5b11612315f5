/*
 * Shows category names in a list, reusing row views through a tag holder, and renders the last row
 * with a separate add-category TextView in place of the normal name view.
 */
package com.nortafen.listbliss.datamodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import shopping.list.grocery.recipes.coupons.R;

public class EditCategoriesListAdapter extends ArrayAdapter<String> {
  private LayoutInflater inflater;
  private ArrayList categories;
  
  public EditCategoriesListAdapter(Context context, int textViewResourceId, List<String> categories) {
     super(context, textViewResourceId, categories);
     inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     // Precondition: the list passed in must be an ArrayList, or this cast throws
     // ClassCastException; getView reads rows from this reference.
     this.categories = (ArrayList) categories;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
     EditCategoryItemViewHolder holder;

     if (convertView == null) {
	// We need to load the item from scratch
	convertView = inflater.inflate(R.layout.edit_category_list_item, parent, false);
	
	holder = new EditCategoryItemViewHolder();
	holder.categoryItemName = (TextView) convertView.findViewById(R.id.categoryItemName);
	
	holder.addCategoryItemName = (TextView) convertView.findViewById(R.id.addCategoryItemName);
	
	// Associate the holder with the View
	convertView.setTag(holder);
     } else {
	// Just get the holder back...
	holder = (EditCategoryItemViewHolder) convertView.getTag();
     }
     
     
     

     // Get the Category for this row
     String category = (String) this.categories.get(position);
     if (category != null) 
     {
	holder.categoryItemName.setText(category);
	holder.addCategoryItemName.setText(category);
     }
     
     int count = this.getCount()-1;
     
     // Both visibilities are reset on every call because a recycled view may have last shown the
     // final row; only position getCount() - 1 shows the add view, so with four categories row 3
     // shows it and rows 0 to 2 show the plain name.
     holder.categoryItemName.setVisibility(View.VISIBLE);
     holder.addCategoryItemName.setVisibility(View.GONE);
     if (position == count)
     {
         holder.categoryItemName.setVisibility(View.GONE);
         holder.addCategoryItemName.setVisibility(View.VISIBLE);
     }

     return convertView;
  }
  

  static class EditCategoryItemViewHolder {
     TextView categoryItemName;
     TextView addCategoryItemName;
  }
  
}
