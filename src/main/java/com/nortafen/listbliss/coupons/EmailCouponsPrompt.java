/*
 * Shows a yes/no prompt about emailing coupons and reports the answer to the caller as the
 * activity result: RESULT_OK for yes and RESULT_CANCELED for no, both carrying the same action.
 */
package com.nortafen.listbliss.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nortafen.listbliss.LBActivity;

import shopping.list.grocery.recipes.coupons.R;

public class EmailCouponsPrompt extends LBActivity
{
	public static Integer requestCode = 6548;
	public static String returnAction = "EMAIL_COUPONS_PROMPT_RETURN";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setPageName("POPUP_PAGE");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_coupons_prompt);
	}

	public void onNoClicked(View view)
	{
		setResult(RESULT_CANCELED, new Intent(returnAction));
		finishWithTransition();
	}

	public void onYesClicked(View view)
	{
		setResult(RESULT_OK, new Intent(returnAction));
		finishWithTransition();
	}

	/**
	 * Calling overridePendingTransition right after finish applies the fade animations to this
	 * exit.
	 */
	protected void finishWithTransition()
	{
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
