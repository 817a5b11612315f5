/*
 * Shows the cached coupons as one list grouped by category and lets the user email a selection.
 * refreshCoupons, run on resume and on every "CouponsRequestCompleted" broadcast, either rebuilds
 * the list from the DataManager or shows a status message in its place. The rebuild also records
 * where each category starts, which the Jump to Category screen uses to scroll. Selections are
 * snapshotted into selectedCoupons before each rebuild and reapplied after it. The footer button,
 * or Back with coupons selected, leads to emailing them and closing the screen.
 */
package com.nortafen.listbliss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.coupons.CouponsEmailComposer;
import com.nortafen.listbliss.coupons.CouponsListAdapter;
import com.nortafen.listbliss.coupons.CouponsModel;
import com.nortafen.listbliss.coupons.EmailCouponsPrompt;
import com.nortafen.listbliss.coupons.JumpToCouponCategory;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.network.CouponsRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shopping.list.grocery.recipes.coupons.R;

public class CouponsActivity extends LBActivity {
    private CouponsListAdapter couponsAdapter;
    private ListView couponsList;
    /**
     * The adapter holds this same list, so refreshCoupons clears and refills it in place and must
     * not replace it.
     */
    private ArrayList<CouponsModel> coupons;
    /**
     * Category name mapped to the index in coupons of that category's first entry; empty until the
     * first rebuild.
     */
    private Map<String, Integer> categoryOffsets;
    private DataManager dataManager = ListBliss.getInstance().getDataManager();
    private Button categoriesButton;
    /**
     * Created on the thread that constructs the activity, so the work refreshCoupons posts runs on
     * that thread's looper, the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Snapshot of the adapter's selection, taken on resume, on Back and on the footer button, and
     * reapplied by refreshCoupons.
     */
    private List<CouponsModel> selectedCoupons;

    private BroadcastReceiver couponsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CouponsRequestCompleted")) {
                // Every result refreshes the view, so a failed request doesn't stay shown as running.
                refreshCoupons();
            }
        }
    };

    private void openEmailPrompt() {
        Intent emailPromptIntent = new Intent(this, EmailCouponsPrompt.class);
        startActivityForResult(emailPromptIntent, EmailCouponsPrompt.requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void sendCouponsByEmail(List<CouponsModel> selectedCoupons) {
        CouponsEmailComposer composer = new CouponsEmailComposer(this, selectedCoupons);
        composer.run();
    }

    protected void scrollToPosition(int itemIndex) {
        // Scrolls so the item sits at the top with offset 0, animating over 100 ms.
        couponsList.smoothScrollToPositionFromTop(itemIndex, 0, 100);
    }

    /**
     * Hides the list, footer and category button and reuses the CouponItem view's top text as the
     * message area; showCouponsView reverses the visibility.
     */
    protected void showMessage(String message) {
        findViewById(R.id.SendTheseFooter).setVisibility(View.GONE);
        findViewById(R.id.CategoriesButton).setVisibility(View.GONE);
        findViewById(R.id.CouponsList).setVisibility(View.GONE);

        View item = findViewById(R.id.CouponItem);

        item.setVisibility(View.VISIBLE);
        item.findViewById(R.id.CouponsTop).setVisibility(View.VISIBLE);
        item.findViewById(R.id.SectionHeader).setVisibility(View.GONE);
        item.findViewById(R.id.couponInfo).setVisibility(View.GONE);

        TextView messageView = (TextView)item.findViewById(R.id.CouponsTopText);

        messageView.setText(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying an action are handled here; anything else goes to the superclass.
        if (data != null && data.getAction() != null) {
            if (resultCode == RESULT_OK) {
                if (data.getAction().equals(JumpToCouponCategory.returnAction)) {
                    // A missing "position" extra scrolls to index 0, the first coupon.
                    int itemIndex = data.getIntExtra("position", 0);
                    scrollToPosition(itemIndex);
                } else if (data.getAction().equals(EmailCouponsPrompt.returnAction)) {
                    // Send the selected coupons by email
                    sendCouponsByEmail(couponsAdapter.getSelectedCoupons());

                    // The screen closes right after the composer runs.
                    finish();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (data.getAction() != null) {
                    if (data.getAction().equals(EmailCouponsPrompt.returnAction)) {
                        // Email cancelled.  Deselect all selected coupons and close this screen
                        couponsAdapter.deselectAll();
                        finish();
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("COUPONS_PAGE");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupons_page);

        if (Build.VERSION.SDK_INT == 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        coupons = new ArrayList<CouponsModel>();
        categoryOffsets = new HashMap<String, Integer>();

        couponsAdapter = new CouponsListAdapter(this, R.id.CouponsList, coupons);
        couponsList = (ListView) findViewById(R.id.CouponsList);
        couponsList.setAdapter(couponsAdapter);
        couponsList.setEnabled(true);

        // Categories button click behavior
        categoriesButton = (Button) findViewById(R.id.CategoriesButton);
        categoriesButton.setText("Jump to Category   ");
        categoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent jumpToCategoryIntent = new Intent(CouponsActivity.this, JumpToCouponCategory.class);
                Bundle bundle = new Bundle();

                // Each category becomes an int extra keyed by its name, holding its start index;
                // before the first rebuild the bundle is empty.
                for (Map.Entry<String, Integer> category : categoryOffsets.entrySet()) {
                    bundle.putInt(category.getKey(), category.getValue());
                }

                jumpToCategoryIntent.putExtra("categories", bundle);

                // The picker's choice comes back in onActivityResult as its returnAction with a
                // "position" extra.
                startActivityForResult(jumpToCategoryIntent, JumpToCouponCategory.requestCode);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Footer button emails the selected coupons
        Button emailButton = (Button) findViewById(R.id.SendTheseFooterButton);

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCoupons = couponsAdapter.getSelectedCoupons();

                // With nothing selected the button does nothing.
                if (selectedCoupons.size() > 0) {
                    sendCouponsByEmail(selectedCoupons);
                    finish();
                }
            }
        });

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("CouponsRequestCompleted");
        // Registered through the application context's manager; onDestroy unregisters through the
        // same one.
        LocalBroadcastManager.getInstance(ListBliss.getInstance().getApplicationContext()).registerReceiver(couponsReceiver, mIntentFilter);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        switch(keyCode) {
            // Back with a selection opens the email prompt and consumes the key; without one, ret
            // stays false and the superclass handles the key.
            case KeyEvent.KEYCODE_BACK:
                selectedCoupons = couponsAdapter.getSelectedCoupons();

                if (selectedCoupons.size() > 0) {
                    openEmailPrompt();
                    ret = true;
                }
        }

        if (!ret) {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Taken before the rebuild so the same coupons are selected again afterwards.
        selectedCoupons = couponsAdapter.getSelectedCoupons();

        refreshCoupons();
    }

    protected void refreshCoupons() {
        // Posted rather than run directly, so the work happens on the handler's thread after the
        // current callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is shown only when coupons are loaded, at least one category exists and
                // no CouponsRequest is running; otherwise a message replaces it.
                if (dataManager.couponsLoaded() && dataManager.getCouponsByCategory().size() != 0
                        && !CouponsRequest.isRunning()) {
                    showCouponsView();
                    Set<String> categories = dataManager.getCouponsByCategory().keySet();
                    HashMap<String, ArrayList<CouponsModel>> categorizedCoupons = dataManager.getCouponsByCategory();

                    List<String> sortedCategories = new ArrayList<String>(categories);
                    int couponOffset = 0;
                    List<CouponsModel> categoryCoupons;

                    // Categories are ordered by String natural order, which is case-sensitive. For
                    // example, Dairy with 3 coupons and Bakery with 2 give Bakery at offset 0,
                    // Dairy at offset 2 and 5 coupons in all.
                    Collections.sort(sortedCategories);

                    // Both are cleared first so a repeated refresh does not append duplicates or
                    // keep offsets of categories that are gone.
                    coupons.clear();
                    categoryOffsets.clear();

                    for (int i = 0; i < sortedCategories.size(); i++) {
                        categoryOffsets.put(sortedCategories.get(i), couponOffset);
                        categoryCoupons = categorizedCoupons.get(sortedCategories.get(i));
                        coupons.addAll(categoryCoupons);
                        couponOffset += categoryCoupons.size();
                    }

                    // Runs after the list is rebuilt, so selectMatching sees the new entries, and
                    // before notifyDataSetChanged redraws them.
                    couponsAdapter.selectMatching(selectedCoupons);
                    couponsAdapter.notifyDataSetChanged();
                } else {
                    // For example, coupons loaded but a request still running while the network is
                    // unavailable shows "No coupons currently available".
                    if (ListBliss.getInstance().getNetworkManager().isNetworkAvailable()
                            && CouponsRequest.isRunning()) {
                        showMessage("Clipping fresh coupons...");
                    } else {
                        showMessage("No coupons currently available");
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(ListBliss.getInstance().getApplicationContext()).unregisterReceiver(couponsReceiver);
        super.onDestroy();
    }

    /**
     * Undoes the visibility changes of showMessage; it does not reset the message views inside
     * CouponItem, which is hidden as a whole.
     */
    protected void showCouponsView() {
        findViewById(R.id.SendTheseFooter).setVisibility(View.VISIBLE);
        findViewById(R.id.CategoriesButton).setVisibility(View.VISIBLE);
        findViewById(R.id.CouponsList).setVisibility(View.VISIBLE);
        findViewById(R.id.CouponItem).setVisibility(View.GONE);
    }
}
