package com.nortafen.util.rateus

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nortafen.util.R

/**
 * Dialog in the Rate Us flow that lets the user type and submit feedback.
 */
class RateUsFeedbackDialog : DialogFragment() {

    /**
     *  The feedback listener used to relate any selections to callers
     */
    lateinit var feedbackListener: FeedbackListener
    /**
     *  Information regarding what to show in the dialog
     */
    lateinit var rateUsConfig: RateUsConfig

    /**
     *  The feedback form text entry field
     */
    lateinit var feedbackEditText: EditText

    /**
     * Interface used to receive information when a user makes a selection on the dialog
     */
    interface FeedbackListener {
        /**
         * Notifies when a user has submitted their feedback
         *
         * @param requestCode the request code used to alert to the final source of the request for this feedback
         * @param feedback the feedback typed by the user
         */
        fun onFeedbackSubmitted(requestCode: Int, feedback: String)

        /**
         * Notifies when the dialog is dismissed
         */
        fun onDismiss()
    }
    /**
     *  The request code associated with any final feedback made on the dialog
     */
    private var requestCode: Int = -1

    /**
     * Creates the dialog for this fragment
     *
     * @param savedInstanceState refers to the Bundle information saved off from a previous instance of this dialog
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener lives with the caller and is not saved, so a dialog that the system
        // re-creates closes at once.
        if (!::feedbackListener.isInitialized) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // There is no parent yet because the dialog attaches the view later. For this reason it is
        // inflated without one.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.rate_us_feedback_dialog, null, false)
        // This is the config background for the inflated content, not the dialog window. A color
        // resource id also works here because it loads as a ColorDrawable.
        view.background = context?.getDrawable(rateUsConfig.dialogBackgroundRes)

        view.findViewById<ImageView>(R.id.feedbackIcon).apply {
            setImageDrawable(this@RateUsFeedbackDialog.context?.getDrawable(rateUsConfig.iconRes))
        }
        view.findViewById<TextView>(R.id.feedbackTitle).apply {
            text = rateUsConfig.feedbackDialogTitleText
            setTextColor(ContextCompat.getColor(requireContext(), rateUsConfig.feedbackDialogTitleColor))
        }

        // Kept in a field so onSubmitClick can read the text that has been typed.
        feedbackEditText = view.findViewById<EditText>(R.id.feedbackEditText).apply {
            setBackgroundResource(rateUsConfig.editBackgroundRes)
        }
        view.findViewById<Button>(R.id.feedbackSubmitButton).apply {
            setBackgroundResource(rateUsConfig.buttonBackgroundRes)
            text = rateUsConfig.feedbackDialogButtonText
            setTextColor(ContextCompat.getColor(requireContext(), rateUsConfig.buttonTextColor))
            // Submitting only notifies the listener. It does not close the dialog.
            setOnClickListener {onSubmitClick(it)}
        }


        // The outer dialog always uses this library drawable. Only the inner view's background
        // comes from the config.
        return MaterialAlertDialogBuilder(requireContext())
            .setBackground(requireContext().getDrawable(R.drawable.rate_us_dialog_background))
            .setView(view)
            .create()
    }

    /**
     * Triggered when the dialog is dismissed
     *
     * @param dialog the dialog used in the call
     */
    override fun onDismiss(dialog: DialogInterface) {
        // super runs first so the fragment's own dismiss handling completes before the listener is
        // told.
        super.onDismiss(dialog)
        // Runs on every dismissal, including cancel by back press or outside touch, not only after
        // a submit.
        feedbackListener.onDismiss()
    }

    /**
     * Triggered when the submit button is hit
     *
     * Passes the request code and the entered feedback to the [feedbackListener]
     *
     * @param view the clicked submit button
     */
    private fun onSubmitClick(view: View) {
        // The text is sent exactly as typed. An empty field sends an empty string, and whitespace
        // is not trimmed.
        feedbackListener.onFeedbackSubmitted(requestCode, feedbackEditText.text.toString())
    }

    companion object {
        /**
         * Creates this dialog with the specified request code and listener for the selection made
         *
         * @param requestCode the request code used to alert to the final source of the request
         * @param feedbackListener the listener used to alert when a selection is made on the dialog
         * @param rateUsConfig used to pass on information for how to show the dialog
         */
        fun create(
            requestCode: Int,
            feedbackListener: FeedbackListener,
            rateUsConfig: RateUsConfig
        ): RateUsFeedbackDialog {
            // All three values must be set before the dialog is shown. onCreateDialog and the
            // click and dismiss handlers read them. If requestCode is never set, it stays -1.
            val frag = RateUsFeedbackDialog()
            frag.requestCode = requestCode
            frag.feedbackListener = feedbackListener
            frag.rateUsConfig = rateUsConfig
            return frag
        }
    }
}
