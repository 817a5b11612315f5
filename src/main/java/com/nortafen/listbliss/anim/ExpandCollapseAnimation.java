package com.nortafen.listbliss.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that either expands or collapses a view by animating its height.
 * A mode of 0 expands; any other mode collapses and hides the view at the end.
 */
public class ExpandCollapseAnimation extends Animation {
	private View view;
	private int targetHeight;
	private int collapseMode;

	/**
	 * The target height is the view's measured height when the animation is built.
	 */
	public ExpandCollapseAnimation(View view, int collapseMode) {
		this.view = view;
		this.targetHeight = view.getMeasuredHeight();
		this.collapseMode = collapseMode;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);

		// Example with targetHeight 200 at time 0.25: expanding sets 50 px, collapsing sets 150
		// px.
		if (interpolatedTime < 1.0f) {
			//if we are in expand mode
			if(collapseMode == 0) {
				view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
			}
			else {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = targetHeight - (int) (targetHeight * interpolatedTime);
			}
			view.requestLayout();
		}
		else {
			if(collapseMode == 0) {
				view.getLayoutParams().height = targetHeight;
				view.requestLayout();
			}
			else {
				// this is the collapse mode and we are done
				view.getLayoutParams().height = 0;
				// hide the view once the animation has completed
				view.setVisibility(View.GONE);
				view.requestLayout();
				// The height is restored after hiding, so the view keeps its full height when made
				// visible again.
				view.getLayoutParams().height = this.targetHeight;
			}
		}
	}
}
