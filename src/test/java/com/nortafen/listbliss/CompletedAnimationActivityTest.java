/*
 * Starts the completed-items animation with ANIM_TYPE 0 and advances the main looper's clock in
 * two 500 ms steps. It checks that the activity is still running after the first step and
 * finishing after the second, so the play takes more than 500 ms and at most 1000 ms of looper
 * time.
 */
package com.nortafen.listbliss;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The completed-items animation plays its frames once and closes. */
@RunWith(RobolectricTestRunner.class)
public class CompletedAnimationActivityTest {

	@Test
	public void playsOnceAndCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletedAnimationActivity.class).putExtra("ANIM_TYPE", 0);
		CompletedAnimationActivity activity = Robolectric.buildActivity(CompletedAnimationActivity.class, intent).setup().get();
		// idleFor moves the looper's clock forward and runs every frame change that falls due
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(activity.isFinishing());
		// The second 500 ms brings the total to 1000 ms, by which time the activity has closed
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.isFinishing());
	}
}
