/*
 * Hosts a screen's content beside a left drawer, inside a DrawerLayout inflated from
 * drawer_layout. onCreate must run first, since it looks up the left drawer frame, the content
 * frame and the DrawerLayout that the other methods use. A subclass then sets both content and
 * drawer views during its own onCreate, and onPostCreate rejects the activity if either was
 * skipped. Each content view gets a new pull-tab button placed inside it.
 */
package com.nortafen.appswitcher.sidemenu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;

public class SidemenuActivity extends FragmentActivity {

    private boolean contentSet;
    private boolean leftDrawerSet;
    private Button pullTab;
    private FrameLayout leftDrawer;
    private FrameLayout contentFrame;
    private DrawerLayout drawerLayout;

    public SidemenuActivity() {
        this.contentSet = false;
        this.leftDrawerSet = false;
    }

    @Override
    public View findViewById(int id) {
        // Searches only the content frame, so subclass lookups never reach drawer views;
        // contentFrame is null until onCreate has run.
        return this.contentFrame.findViewById(id);
    }

    public boolean isSidemenuOpen() {
        return this.isLeftDrawerOpen();
    }

    public View findLeftDrawerViewById(int id) {
        return this.leftDrawer.findViewById(id);
    }

    public boolean isLeftDrawerOpen() {
        // 3 is Gravity.LEFT, so this and the other drawer calls target the left drawer.
        return this.drawerLayout.isDrawerOpen(3);
    }

    public void closeDrawer() {
        this.drawerLayout.closeDrawer(3);
    }

    public void addToLeftDrawer(View view, ViewGroup.LayoutParams params) {
        // A view already in the frame is detached first so addView does not reject it; other
        // children stay, so different views stack up.
        int index = this.leftDrawer.indexOfChild(view);
        if (index != -1) {
            this.leftDrawer.removeViewAt(index);
        }

        if (!this.leftDrawerSet) {
            this.leftDrawerSet = true;
        }

        if (params != null) {
            this.leftDrawer.addView(view, params);
        } else {
            this.leftDrawer.addView(view);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return this.drawerLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.drawer_layout);
        // Uses super.findViewById because the override above searches contentFrame, which is still
        // null here.
        this.leftDrawer = (FrameLayout) super.findViewById(R.id.left_drawer);
        this.contentFrame = (FrameLayout) super.findViewById(R.id.content_frame);
        this.drawerLayout = (DrawerLayout) super.findViewById(R.id.drawer_layout);

        // Set the edge size of the left drag area.
        try {
            // Reaches the DrawerLayout's private left ViewDragHelper to widen the edge area that
            // starts a drag to 160; any exception is swallowed, leaving the default edge size.
            Field leftDraggerField = this.drawerLayout.getClass().getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(this.drawerLayout);
            Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            edgeSizeField.setInt(leftDragger, 160);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only setContentView and addToLeftDrawer set these flags, so skipping either call in
        // onCreate fails here.
        if (!this.contentSet || !this.leftDrawerSet) {
            throw new IllegalStateException(
                    "Both setContentView andsetBehindContentView must be called in onCreate.");
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflating with a null root drops the root's XML layout params; the frame then adds the
        // view with default ones.
        this.setContentView(this.getLayoutInflater().inflate(layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        this.setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        int index = this.contentFrame.indexOfChild(view);
        if (index != -1) {
            this.contentFrame.removeViewAt(index);
        }
        // Only one content view is kept, so any previous one is cleared before adding the new one.
        this.contentFrame.removeAllViews();

        if (!this.contentSet) {
            this.contentSet = true;
        }

        // Pull tab setup
        if (this.pullTab != null && this.pullTab.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.pullTab.getParent()).removeView(this.pullTab);
        }
        // The old tab was detached above so a replaced content view keeps no stale tab; the new
        // tab is added inside the given view, which must be a ViewGroup, pinned left and
        // vertically centered.
        this.pullTab = new Button(view.getContext());
        android.widget.RelativeLayout.LayoutParams pullTabParams =
                new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        pullTabParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pullTabParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.pullTab.setLayoutParams(pullTabParams);
        this.pullTab.setBackgroundResource(R.drawable.pull_tab_left);
        ((ViewGroup) view).addView(this.pullTab);

        // Content frame
        if (params != null) {
            this.contentFrame.addView(view, params);
        } else {
            this.contentFrame.addView(view);
        }
    }

    public void setLeftDrawerLayout(int layoutResId) {
        this.setLeftDrawerView(this.getLayoutInflater().inflate(layoutResId, null));
    }

    public void setLeftDrawerView(View view) {
        this.addToLeftDrawer(view, null);
    }

    public void toggleDrawer() {
        if (this.isLeftDrawerOpen()) {
            this.drawerLayout.closeDrawer(3);
            return;
        }

        this.drawerLayout.openDrawer(3);
    }

    public Button getPullTab() {
        return this.pullTab;
    }
}
