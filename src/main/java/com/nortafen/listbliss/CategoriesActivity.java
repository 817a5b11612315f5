/*
 * Lists one list's active categories with a trailing add row and edits them through dialogs.
 * onCreate resolves the list and wires the taps, then loadCategories rebuilds both the categories
 * field and the adapter. Each successful save, delete or add calls loadCategories again, so the
 * click listener's position mapping keeps matching the rows shown.
 */
package com.nortafen.listbliss;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.datamodel.EditCategoriesListAdapter;
import com.nortafen.listbliss.util.LBConstants;

import java.util.ArrayList;
import java.util.List;

import shopping.list.grocery.recipes.coupons.R;

/**
 * The categories of the list named by the "list_uuid" extra, from the list menu and the category
 * popup. A tap on a category renames or deletes it; the last row adds one.
 */
public class CategoriesActivity extends LBActivity {

	private DataManager dataManager;
	private LBList list;
	private List<Category> categories;
	private ListView categoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageName("CATEGORIES_PAGE");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);

		dataManager = ListBliss.getLBApplication().getDataManager();
		list = dataManager.findListByUuid(getIntent().getStringExtra("list_uuid"));
		categoryList = findViewById(R.id.categoryList);
		categoryList.setOnItemClickListener((parent, view, position, id) -> {
			// Positions below the count of active categories map one-to-one onto categories, and
			// the single extra row falls through to addCategory; with no active categories,
			// position 0 is the add row.
			if (position < categories.size()) {
				editCategory(categories.get(position));
			} else {
				addCategory();
			}
		});
		findViewById(R.id.categoriesDoneButton).setOnClickListener(v -> {
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		});
		loadCategories();
	}

	private void loadCategories() {
		categories = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		list.resetCategories();
		for (Category category : list.getCategories()) {
			// Categories with any other status, including those deleted through the dialog, are
			// left out, so the rows and the categories field stay index-aligned.
			if (LBConstants.CATEGORY_STATUS_ACTIVE.equals(category.getStatus())) {
				categories.add(category);
				names.add(category.getName());
			}
		}
		// This row is added only to the names and not to categories, which is what makes it the
		// add row the click listener recognises.
		names.add("Add category");
		categoryList.setAdapter(new EditCategoriesListAdapter(this, R.id.categoryItemName, names));
	}

	private void editCategory(Category category) {
		EditText nameText = new EditText(this);
		nameText.setText(category.getName());
		new AlertDialog.Builder(this).setTitle("Category").setView(nameText)
				.setPositiveButton("Save", (dialog, which) -> {
					String name = nameText.getText().toString().trim();
					// After trimming, a blank or whitespace-only name is ignored: the dialog
					// closes with no change and no reload.
					if (name.length() > 0) {
						dataManager.renameCategory(category, name);
						loadCategories();
					}
				})
				.setNeutralButton("Delete", (dialog, which) -> {
					// Deletion only changes the status, so the active filter in loadCategories
					// hides the category on reload.
					dataManager.setCategoryStatus(category, LBConstants.CATEGORY_STATUS_DELETED);
					loadCategories();
				})
				.setNegativeButton("Cancel", null).show();
	}

	private void addCategory() {
		EditText nameText = new EditText(this);
		new AlertDialog.Builder(this).setTitle("Add category").setView(nameText)
				.setPositiveButton("Add", (dialog, which) -> {
					String name = nameText.getText().toString().trim();
					if (name.length() > 0) {
						dataManager.findOrCreateCategory(list, name);
						loadCategories();
					}
				})
				.setNegativeButton("Cancel", null).show();
	}
}
