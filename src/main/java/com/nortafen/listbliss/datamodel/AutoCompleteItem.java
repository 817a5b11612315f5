/*
 * Pairs a display String with a ListItem: getText returns the String passed second to the
 * constructor, and getItem returns the ListItem passed first.
 */
package com.nortafen.listbliss.datamodel;

import com.nortafen.listbliss.daodatamodel.ListItem;

public class AutoCompleteItem {
private String item;
private ListItem text;
	
	public AutoCompleteItem(ListItem text, String item)
	{
		this.text = text;
		this.item = item;
	}
	
  public String getText() {
      return item;
  }

  public ListItem getItem() {
      return text;
  }
  
}
