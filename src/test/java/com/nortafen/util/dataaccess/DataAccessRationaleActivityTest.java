/*
 * Checks that the system's permission-usage intent resolves to DataAccessRationaleActivity and
 * that the text shown depends on the app label and the permission group passed. The helper builds
 * the intent, confirms that the manifest routes it to the activity, launches it and returns the
 * text of the rationale view. The second test changes the application's label before launching, so
 * the activity reads a different name.
 */
package com.nortafen.util.dataaccess;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.nortafen.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system's permission-usage entry opens the rationale, its text picked by app label and permission group. */
@RunWith(RobolectricTestRunner.class)
public class DataAccessRationaleActivityTest {

	private String rationale(String group) {
		// Like the system's usage entry, the intent names this package and the permission group.
		Intent intent = new Intent(Intent.ACTION_VIEW_PERMISSION_USAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(Intent.EXTRA_PERMISSION_GROUP_NAME, group);
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// Resolving first proves that the manifest declares a filter for this action;
		// buildActivity alone would start the class directly.
		assertEquals(DataAccessRationaleActivity.class.getName(), target.activityInfo.name);
		DataAccessRationaleActivity activity = Robolectric.buildActivity(DataAccessRationaleActivity.class, intent).setup().get();
		return ((TextView) activity.findViewById(R.id.rationale_text)).getText().toString();
	}

	@Test
	public void thisAppGetsTheGeneralText() {
		assertEquals("\"ListBliss\" U0", rationale(Manifest.permission_group.LOCATION));
	}

	@Test
	public void aListedAppGetsTheTextOfTheLocationGroup() {
		// With labelRes cleared and nonLocalizedLabel set, loading the application label yields
		// the new name.
		RuntimeEnvironment.getApplication().getApplicationInfo().labelRes = 0;
		RuntimeEnvironment.getApplication().getApplicationInfo().nonLocalizedLabel = "List Ease";
		assertEquals("\"List Ease\" S0", rationale(Manifest.permission_group.LOCATION));
	}
}
