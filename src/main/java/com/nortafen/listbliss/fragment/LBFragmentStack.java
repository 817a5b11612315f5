/*
 * Host contract: fragment manager, raw tag list mirroring the back stack, current-tag setter.
 */
package com.nortafen.listbliss.fragment;

import androidx.fragment.app.FragmentManager;

import java.util.List;

public interface LBFragmentStack {
    public FragmentManager getSupportFragmentManager();
    public List getTagStack();
    public void setCurrentTag(String currentTag);
}
