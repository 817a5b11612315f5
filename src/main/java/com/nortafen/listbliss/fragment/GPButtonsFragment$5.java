package com.nortafen.listbliss.fragment;

import android.animation.ObjectAnimator;

/**
 * fragment must be set before run. Each run plays the 100 ms wobble 6 times, about 600 ms in all,
 * then reposts itself 5 s later.
 */
class GPButtonsFragment$5 implements Runnable {
        GPButtonsFragment fragment;

        @Override
        public void run()
        {
            ObjectAnimator anim = ObjectAnimator.ofFloat(this.fragment.wiggleButton, "rotation", 0.0F, 5.0F, 0.0F, -5.0F, 0.0F);
            anim.setRepeatCount(5);
            anim.setDuration(100L);
            anim.start();

            this.fragment.handler.postDelayed(this, 5000L);
        }
}
