package com.nortafen.listbliss;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. It opens Home_Page, handing on the extras and link it was started with (a push
 * message's or a shared list's), and closes.
 */
public class SplashActivity extends LBActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageName("SPLASH");
		super.onCreate(savedInstanceState);
		Intent home = new Intent(this, Home_Page.class);
		if (getIntent().getExtras() != null) {
			home.putExtras(getIntent().getExtras());
		}
		home.setData(getIntent().getData());
		startActivityLogged(this, home);
		finish();
	}
}
