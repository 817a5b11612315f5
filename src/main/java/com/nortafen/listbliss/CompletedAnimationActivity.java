/*
 * Shows the celebration frames in a full-screen image and closes itself with a fade once the frame
 * sequence ends.
 */
package com.nortafen.listbliss;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.nortafen.listbliss.anim.LBAnimationDrawable;

import shopping.list.grocery.recipes.coupons.R;

/**
 * Plays the "completed items" celebration once and closes. ANIM_TYPE 0 is the one animation the
 * app has.
 */
public class CompletedAnimationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed_animation);
		ImageView imageView = findViewById(R.id.completedAnimation);
		imageView.setImageResource(R.drawable.completed_animation);
		// The drawable set from the resource is cast to AnimationDrawable, so that resource must
		// be an animation list; finish waits for the last frame.
		new LBAnimationDrawable((AnimationDrawable) imageView.getDrawable()) {
			@Override
			public void onAnimationEnd() {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}.startAnimation();
	}
}
