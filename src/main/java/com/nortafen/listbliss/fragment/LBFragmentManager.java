/*
 * Static helpers that change the host's fragments and keep the host's tag list in step with the
 * fragment back stack. Add and replace both put the new fragment in the same content container,
 * apply a named transition, and push a tag, which is backStackName or else the class string. Pop
 * and clear remove tags as they pop entries. Callers pass an activity that implements
 * LBFragmentStack.
 */
package com.nortafen.listbliss.fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import shopping.list.grocery.recipes.coupons.R;

public class LBFragmentManager {

    public static void addFragment(LBFragmentStack fragContainerView, LBFragment newFragment,
                                   String animType) {
        FragmentManager fragManager = fragContainerView.getSupportFragmentManager();
        String tag = null;

        FragmentTransaction ft = fragManager.beginTransaction();
        applyTransition(ft, animType);
        ft.add(R.id.fragment_content, newFragment);

        // Use the name provided, if provided. Otherwise, use the class name.
        tag = newFragment.backStackName;
        // Example: a GPButtonsFragment without a backStackName gets the tag "class
        // com.nortafen.listbliss.fragment.GPButtonsFragment", which the home check below matches.
        if (tag == null) {
            tag = newFragment.getClass().toString();
        }
        fragContainerView.setCurrentTag(tag);
        fragContainerView.getTagStack().add(tag);

        // Only add to the backstack if it's not the home screen.
        if (!tag.equals(GPButtonsFragment.class.toString())) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    public static void clearStack(LBFragmentStack fragContainerView) {
        if (fragContainerView != null) {
            FragmentManager fragManager = fragContainerView.getSupportFragmentManager();

            int count = fragManager.getBackStackEntryCount();

            // Trace: with count 2 and tags [home, A, B], i=2 removes B and i=1 removes A, leaving
            // [home].
            for (int i = count; i > 0; i--) {
                fragManager.popBackStack();

                if ((fragContainerView.getTagStack().size() > 0) && (fragContainerView.getTagStack().size() > i)) {
                    fragContainerView.getTagStack().remove(i);
                }
            }
        }
    }

    /**
     * Needs a non-empty tag list, because remove(size - 1) on an empty list throws; the back-stack
     * pop itself is asynchronous.
     */
    public static void popFragment(LBFragmentStack fragContainerView) {
        FragmentManager fragManager = fragContainerView.getSupportFragmentManager();
        fragContainerView.getTagStack().remove(fragContainerView.getTagStack().size() - 1);
        fragManager.popBackStack();
    }

    public static void replaceFragment(LBFragmentStack fragContainerView, LBFragment newFragment, String animType) {
        FragmentManager fragManager = fragContainerView.getSupportFragmentManager();
        String tag;
        FragmentTransaction ft = fragManager.beginTransaction();
        applyTransition(ft, animType);
        ft.replace(R.id.fragment_content, newFragment);
        tag = newFragment.backStackName;
        if (tag == null) {
            tag = newFragment.getClass().toString();
        }
        fragContainerView.getTagStack().add(tag);
        fragContainerView.setCurrentTag(tag);
        // Unlike addFragment, every replace is pushed, so back restores what was replaced.
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * An unknown name sets no custom animations, and a null name throws on contentEquals. The fade
     * and slide-down types set no pop animations.
     */
    public static void applyTransition(FragmentTransaction transaction, String animType) {
        if (animType.contentEquals("PUSH_LEFT_POP_LEFT")) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_left);
        }
        else if (animType.contentEquals("PUSH_LEFT_POP_RIGHT")) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                    R.anim.slide_in_right, R.anim.slide_out_right);
        }
        else if (animType.contentEquals("PUSH_RIGHT_POP_RIGHT")) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_right);
        }
        else if (animType.contentEquals("PUSH_RIGHT_POP_LEFT")) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                    R.anim.slide_in_left, R.anim.slide_out_left);
        }
        else if (animType.contentEquals("FADE_IN_FADE_OUT")) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        else if (animType.contentEquals("SLIDE_DOWN_UNSLIDE_UP")) {
            transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top);
        }
    }
}
