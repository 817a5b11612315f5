/*
 * Sends named analytics events and screen views to Firebase Analytics through the instance the
 * application holds, and does nothing when that instance is null. Each enum constant carries the
 * event name string that is sent.
 */
package com.nortafen.listbliss.util;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortafen.listbliss.app.ListBliss;

public class LBEvent {
    public enum Event {
        receiptLaunchedFromList("receipt_launch_from_list"),
        scanReceiptStarted("scan_receipt_started"),
        scanReceiptCancelled("scan_receipt_cancelled"),
        scanReceiptCompleted("scan_receipt_completed"),
        scanReceiptRetake("scan_receipt_retake"),
        scanReceiptDuplicate("scan_receipt_duplicate_fail"),
        scanReceiptBadData("scan_receipt_bad_data_fail"),
        scanReceiptOld("scan_receipt_old_receipt_fail"),
        scanReceiptUnknownError("scan_receipt_unknown_error_fail"),
        receiptOrganiserPressed("receipt_organiser_clicked"),
        spendTrackingPressed("spend_tracking_clicked"),
        accountLinkingPressed("account_linking_clicked"),
        homePageView("home_page_view"),
        listCreated("List_Created"),
        itemChecked("Item_Checked"),
        itemDeleted("Item_Deleted"),
        loyaltyLinkingCancelled("loyalty_linking_cancelled"),
        loyaltyLinkingFailed("loyalty_linking_failed"),
        loyaltyLinkingStarted("loyalty_linking_started"),
        loyaltyLinkingSucceeded("loyalty_linking_succeeded"),
        adInstall("ad_install"),
        m2mAdRequested("m2m_ad_requested"),
        m2mAdLoaded("m2m_ad_loaded"),
        m2mNoAdsAvailable("m2m_no_ads_available"),
        m2mError("m2m_error");

        Event(String s) {
            eventString = s;
        }

        /**
         * Static twin of getEventString, which logEvent uses to read the name.
         */
        static String getEventName(Event event) {
            return event.eventString;
        }

        private String eventString;

        public String getEventString() {
            return eventString;
        }
    }

    /**
     * Logs with an empty parameter bundle and switches analytics collection on at every call, so
     * sending an event also re-enables collection.
     */
    public static void logEvent(Event event) {
        String eventName = Event.getEventName(event);
        Bundle bundle = new Bundle();


        FirebaseAnalytics mFirebaseAnalytics = ListBliss.getmFirebaseAnalytics();
        if(mFirebaseAnalytics!=null) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }

    }
    public static void setCurrentScreen(final FragmentActivity activity, final String screenName) {
        final FirebaseAnalytics mFirebaseAnalytics = ListBliss.getmFirebaseAnalytics();
        if(mFirebaseAnalytics!=null) {
            // The screen update is posted to the activity's UI thread, so callers may use any
            // thread; the screen name is passed as both the name and the class override.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenName);
                }
            });
        }
    }
}
