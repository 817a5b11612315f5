/*
 * Decides whether to show a rate-us prompt and runs the flow that follows. showRateUs asks
 * shouldShowRateUs, which reads stored counters and timestamps through StorageHelper, then shows a
 * RateUsStarDialog and records the show. The confirmed rating picks the branch: below 4 opens a
 * RateUsFeedbackDialog, while 4 or more marks the prompt completed and opens the store listing.
 * The companion's currentDialog is shared by every call and stops a new dialog while a tracked one
 * is showing; the listeners reset it on dismiss and report each step to the AnalyticsListener.
 */
package com.nortafen.util.rateus

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.nortafen.util.AnalyticsLogger
import com.nortafen.util.analytics.AnalyticsListener
import com.nortafen.util.tools.StorageHelper
import java.util.concurrent.TimeUnit

class RateUsManager {
    companion object {

        private const val TAG = "RATE_US_MGR"

        /**
         * Tracks the last dialog shown here so a second call can't stack another dialog on top of
         * one still showing. It is cleared when that dialog is dismissed.
         */
        private var currentDialog: DialogFragment? = null

        /**
         * Tries the market: scheme first and opens the same listing as a web URL if no activity
         * accepts it. The flags keep the listing out of the caller's back stack and let it open as
         * a separate task.
         */
        private fun openStoreListing(context: Context) {
            val appPackageName = context.packageName
            val uri = Uri.parse("market://details?id=$appPackageName")
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
            }
            try {
                ContextCompat.startActivity(context, intent, null)
            } catch (e: ActivityNotFoundException) {
                ContextCompat.startActivity(
                    context,
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                    ),
                    null
                )
            }
        }

        /**
         * In feedback mode this returns true at once and ignores every stored limit. Otherwise the
         * prompt needs all of these: enabled, not completed, fewer recorded shows than the allowed
         * total, and both the last show and the fresh-install time more than interval days in the
         * past.
         */
        private fun shouldShowRateUs(
            application: Application,
            rateUsConfig: RateUsConfig
        ): Boolean {
            if (rateUsConfig.feedbackEnabled) {
                return true
            }
            val enabled = StorageHelper.isRateusEnabled(application)
            val completed = StorageHelper.isRateusCompleted(application)
            val totalShows = StorageHelper.getRateusTotalShows(application)
            val freshInstall = StorageHelper.getFreshInstall(application)
            val shows = StorageHelper.getRateusShows(application)
            val interval = StorageHelper.getRateusIntervalBetweenShow(application)
            val lastShow = StorageHelper.getRateusLastShown(application)
            // The interval is in days: an interval of 3 gives 3 × 86,400,000 = 259,200,000 ms.
            val skipDays = TimeUnit.DAYS.toMillis(1) * interval
            val now = System.currentTimeMillis()

            // if fresh install is 0, we mark it and don't show this time
            if (freshInstall == 0L) {
                StorageHelper.markFreshInstall(application)
                return false
            }

            Log.d(
                TAG, "RateUSManager - enabled: $enabled " +
                        "completed: $completed " +
                        "totalShows: $totalShows " +
                        "shows: $shows " +
                        "interval: $interval " +
                        "lastShow: $lastShow " +
                        "skipDays: $skipDays " +
                        "now: $now " +
                        "freshInstall $freshInstall"
            )
            Log.d(
                TAG, "enabled: $enabled " +
                        "not completed: ${!completed} " +
                        "totalShows < shows: ${totalShows > shows} " +
                        "skipDays + lastShow < now: ${skipDays + lastShow < now} " +
                        "freshInsall + skipDays < now: ${freshInstall + skipDays < now}"
            )
            // Example: totalShows 3 with shows 2 passes, and once the next show raises shows to 3
            // the prompt stops. With an interval of 3, a last show 2 days ago fails the time
            // check.
            val shouldShow = enabled
                    && !completed
                    && totalShows > shows
                    && skipDays + lastShow < now
                    && (freshInstall + skipDays) < now
            Log.d(TAG, "should show: $shouldShow")
            return shouldShow
        }

        /**
         * Both listeners are built before anything is shown, and they reach the dialogs through
         * the captured vars that are filled in later.
         */
        fun showRateUs(
            context: Context,
            parentFragmentManager: FragmentManager,
            analyticsListener: AnalyticsListener,
            rateUsConfig: RateUsConfig
        ) {
            var dialog: RateUsFeedbackDialog? = null
            var starsDialog: RateUsStarDialog? = null
            var sendAnalytics = true
            val feedbackDialogListener = object : RateUsFeedbackDialog.FeedbackListener {
                override fun onFeedbackSubmitted(rating: Int, feedback: String) {
                    dialog?.dismiss()
                    AnalyticsLogger.logRateUsFeedback(analyticsListener, rating, feedback)
                    StorageHelper.setRateusCompleted(
                        context.applicationContext as Application,
                        true
                    )
                }

                override fun onDismiss() {
                    // Clears the shared slot only if it still points at this feedback dialog, so a
                    // newer tracked dialog is kept.
                    if (currentDialog === dialog) currentDialog = null
                    Log.d(TAG, "rateUsClosed")
                    AnalyticsLogger.logRateUsClosed(analyticsListener)
                }
            }
            val starsDialogListener = object : RateUsStarDialog.StarsDialogListener {
                override fun onStarSelected(rating: Int) {
                    AnalyticsLogger.logRateUsStarSelected(analyticsListener, rating)
                }

                override fun onRatingConfirmed(rating: Int) {
                    Log.d(TAG, "dialog null: ${starsDialog == null}")
                    // A rating under 4 hands the flow to the feedback dialog, so the star dialog's
                    // dismissal then skips the closed event and the feedback dialog's onDismiss
                    // logs it instead.
                    if (rating < 4) sendAnalytics = false
                    starsDialog?.dismiss()
                    // Stops before a feedback dialog is built if a tracked dialog is still
                    // showing.
                    if (currentDialog?.dialog?.isShowing == true) return
                    dialog = RateUsFeedbackDialog.create(
                        rating, feedbackDialogListener, rateUsConfig
                    )
                    AnalyticsLogger.logRateUsRated(analyticsListener, rating)
                    // Example: 3 stars shows the feedback dialog and tracks it. 4 or 5 stars marks
                    // the prompt completed, which makes later checks fail outside feedback mode,
                    // and opens the store listing.
                    if (rating < 4) {
                        // send feedback to us
                        dialog?.show(parentFragmentManager, "rateUsFeedbackDialog")
                        currentDialog = dialog
                    } else {
                        // open the Play Store page
                        StorageHelper.setRateusCompleted(
                            context.applicationContext as Application,
                            true
                        )
                        openStoreListing(context)

                    }
                }

                override fun onDismiss() {
                    if (currentDialog === starsDialog) currentDialog = null
                    if (sendAnalytics) {
                        Log.d(TAG, "rateUsClosed")
                        AnalyticsLogger.logRateUsClosed(
                            analyticsListener
                        )
                    }
                }
            }
            // The star dialog is created on every call, even when the checks below decide not to
            // show it.
            starsDialog =
                RateUsStarDialog.newInstance(rateUsConfig, starsDialogListener)

            // If a tracked dialog is already showing, the call does nothing, and no counters are
            // read or changed.
            if (currentDialog?.dialog?.isShowing == true) return
            Log.d(TAG, "dialog null: ${currentDialog == null}")
            if (shouldShowRateUs(context.applicationContext as Application, rateUsConfig)) {
                AnalyticsLogger.logRateUsShown(analyticsListener)
                // Feedback mode records neither the time nor the count, so it uses up no shows.
                if (!rateUsConfig.feedbackEnabled) {
                    StorageHelper.setRateusLastShown(
                        context.applicationContext as Application,
                        System.currentTimeMillis()
                    )
                    StorageHelper.incrementRateusShows(context.applicationContext as Application)
                }
                // currentDialog is set after show, so a later call sees this dialog and returns
                // early.
                starsDialog.show(parentFragmentManager, "rateUsDialog")
                currentDialog = starsDialog
            }
        }
    }
}
