/*
 * Base fragment that reports its simple class name as the current screen on each resume; onLeave
 * is empty.
 */
package com.nortafen.listbliss.fragment;

import androidx.fragment.app.Fragment;

import com.nortafen.listbliss.util.LBEvent;

public class LBFragment extends Fragment {

    public String backStackName;

    @Override
    public void onResume() {
        super.onResume();

        LBEvent.setCurrentScreen(getActivity(), this.getClass().getSimpleName());
    }

    public void onLeave() {

    }
}
