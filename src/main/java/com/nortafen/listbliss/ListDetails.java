/*
 * Edits one list or creates a new one, depending on whether the list_uuid extra resolves to a
 * list. onCreate decides the mode once from the list field and shows only that mode's controls.
 * Every button ends in finishWithResult.
 */
package com.nortafen.listbliss;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.LBConstants;

import shopping.list.grocery.recipes.coupons.R;

/**
 * List properties, opened from the list menu under request 9999. With a "list_uuid" extra it
 * renames (result 1), deletes (result 2) or shares (result 3) that list; without one it creates a
 * new list (result 4). Back leaves with result 0, no change.
 */
public class ListDetails extends LBActivity {

	private LBList list;
	private EditText nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageName("LIST_DETAILS_PAGE");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_details);

		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		String listUuid = getIntent().getStringExtra("list_uuid");
		// Without the extra, list stays null, and that null selects create mode below.
		if (listUuid != null) {
			list = dataManager.findListByUuid(listUuid);
		}

		nameText = findViewById(R.id.listNameText);
		RadioButton pantryButton = findViewById(R.id.pantryTypeButton);
		Button saveButton = findViewById(R.id.saveListButton);
		Button deleteButton = findViewById(R.id.deleteListButton);
		Button shareButton = findViewById(R.id.shareListButton);

		// Create mode shows the type choice and hides delete and share, whose handlers use list
		// directly.
		if (list == null) {
			findViewById(R.id.listTypeGroup).setVisibility(android.view.View.VISIBLE);
			deleteButton.setVisibility(android.view.View.GONE);
			shareButton.setVisibility(android.view.View.GONE);
		} else {
			nameText.setText(list.getName());
		}

		saveButton.setOnClickListener(v -> {
			String name = nameText.getText().toString().trim();
			// The name is trimmed first, so whitespace-only input counts as empty and the screen
			// stays open showing the error.
			if (name.length() == 0) {
				nameText.setError("required");
				return;
			}
			if (list == null) {
				// The type is "pantry" only when the pantry button is checked; in any other state
				// a "grocery" list is created.
				dataManager.createList(name, pantryButton.isChecked() ? "pantry" : "grocery");
				finishWithResult(4);
			} else {
				dataManager.renameList(list, name);
				finishWithResult(1);
			}
		});
		deleteButton.setOnClickListener(v -> {
			// Deleting sets the deleted status and persists it through updateList rather than
			// removing the list.
			dataManager.setListStatus(list, LBConstants.LIST_STATUS_DELETED);
			dataManager.updateList(list, true);
			finishWithResult(2);
		});
		shareButton.setOnClickListener(v -> finishWithResult(3));
	}

	/**
	 * The result is set before finish so the caller receives it, and every exit uses the same
	 * slide-right transition.
	 */
	private void finishWithResult(int resultCode) {
		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
