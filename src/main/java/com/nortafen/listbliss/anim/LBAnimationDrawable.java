package com.nortafen.listbliss.anim;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * Plays an AnimationDrawable and calls onAnimationEnd() once all of its frames have run.
 */
public abstract class LBAnimationDrawable {

	Handler handler;
	AnimationDrawable drawable;

	public LBAnimationDrawable(AnimationDrawable drawable) {
		this.drawable = drawable;
	}

	/**
	 * calculate the total duration from all of the frames
	 */
	public int getTotalDuration() {
		// Sum of the per-frame durations in ms; for example, three 100 ms frames give 300.
		int duration = 0;
		for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
			duration += drawable.getDuration(i);
		}
		return duration;
	}

	/**
	 * starts the animation
	 */
	public void startAnimation() {
		drawable.start();

		// The Handler binds to the calling thread's Looper, so call this from a thread that has
		// one. The callback runs there.
		handler = new Handler();
		// This fires after one full pass of the frames, even if the drawable keeps looping.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onAnimationEnd();
			}
		}, getTotalDuration());
	}

	public abstract void onAnimationEnd();

}
