/*
 * Builds AlertDialogs whose body is an inflated layout holding a TextView with HTML-rendered,
 * clickable text and an optional link color. The two public builders share the same steps and
 * differ only in the title and a debug log of the link color. If showDialog is false, the dialog
 * is created but never shown, and the positive listener is called at once as if the user had
 * confirmed. A cancel by the back key or a touch outside goes to the cancel listener.
 */
package com.nortafen.util.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.nortafen.util.R

class ExplanationDialog {
    companion object {
        private fun onDialogCancelled(
            cancelListener: DialogInterface.OnClickListener,
            di: DialogInterface
        ) {
            // The which value passed here is BUTTON_POSITIVE, so a cancel listener that branches
            // on which receives that value for a cancel.
            cancelListener.onClick(di, DialogInterface.BUTTON_POSITIVE)
            Log.d("EXPLANATION_DIALOGUE", "setOnCancelListener")
        }

        /**
         * A null message gives an empty Spanned, so callers may pass null. API 24 and later use
         * the legacy HTML mode; older releases use the deprecated one-argument form.
         */
        fun parseHtml(text: String?): Spanned {
            return if (text == null) {
                SpannableString("")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                    text,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(text)
            }
        }

        fun showTitledExplanation(
            context: Context,
            viewGroup: ViewGroup,
            showDialog: Boolean,
            titleText: String,
            message: String?,
            positiveButtonText: String,
            cancelButtonText: String,
            linkTextColor: Int?,
            positiveListener: DialogInterface.OnClickListener,
            cancelListener: DialogInterface.OnClickListener
        ) {
            val builder: AlertDialog.Builder =
                AlertDialog.Builder(context)
            // The parent is passed only so layout parameters resolve; attachToRoot is false
            // because the dialog takes the view through setView. The cast throws if the layout
            // root is not a ConstraintLayout.
            val constraintLayout = LayoutInflater.from(context)
                .inflate(R.layout.f, viewGroup, false) as ConstraintLayout
            val explanationTextView = constraintLayout.findViewById<TextView>(
                R.id.C0
            )
            explanationTextView.text = parseHtml(message)
            // Without this movement method, links in the HTML spans are drawn but do not respond
            // to taps.
            explanationTextView.movementMethod = LinkMovementMethod.getInstance()

            // A null color leaves the theme's default link color.
            if (linkTextColor != null) {
                explanationTextView.setLinkTextColor(linkTextColor)
            }

            with(builder) {
                setTitle(titleText)
                setView(constraintLayout)
                setPositiveButton(
                    positiveButtonText,
                    positiveListener
                )
                setNegativeButton(
                    cancelButtonText,
                    cancelListener
                )
                // The cancel listener is registered here as well as on the negative button, so
                // both cancelling and tapping the negative button call it.
                setOnCancelListener {
                    onDialogCancelled(cancelListener, it)
                }
            }

            val dialog = builder.create()
            // Touching outside cancels the dialog, which runs the cancel listener set above.
            dialog.setCanceledOnTouchOutside(true)

            if (showDialog) {
                dialog.show()
            } else {
                // The listener receives a dialog that was never shown, so it should not rely on
                // the dialog being visible.
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
        }

        /**
         * Does the same work as showTitledExplanation, minus the title, and also logs the link
         * color.
         */
        fun showExplanation(
            context: Context,
            viewGroup: ViewGroup,
            showDialog: Boolean,
            message: String?,
            positiveButtonText: String,
            cancelButtonText: String,
            linkTextColor: Int?,
            positiveListener: DialogInterface.OnClickListener,
            cancelListener: DialogInterface.OnClickListener
        ) {
            val builder: AlertDialog.Builder =
                AlertDialog.Builder(context)
            val constraintLayout = LayoutInflater.from(context)
                .inflate(R.layout.f, viewGroup, false) as ConstraintLayout
            val explanationTextView = constraintLayout.findViewById<TextView>(
                R.id.C0
            )
            explanationTextView.text = parseHtml(message)
            explanationTextView.movementMethod = LinkMovementMethod.getInstance()

            Log.d("LINK_COLOR", "linkColor: $linkTextColor")
            if (linkTextColor != null) {
                explanationTextView.setLinkTextColor(linkTextColor)
            }

            with(builder) {
                setView(constraintLayout)
                setPositiveButton(
                    positiveButtonText,
                    positiveListener
                )
                setNegativeButton(
                    cancelButtonText,
                    cancelListener
                )
                setOnCancelListener {
                    onLinkDialogCancelled(cancelListener, it)
                }
            }

            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(true)

            if (showDialog) {
                dialog.show()
            } else {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
        }

        /**
         * Behaves the same as onDialogCancelled, passing BUTTON_POSITIVE as the which value.
         */
        private fun onLinkDialogCancelled(
            cancelListener: DialogInterface.OnClickListener,
            di: DialogInterface
        ) {
            cancelListener.onClick(di, DialogInterface.BUTTON_POSITIVE)
            Log.d("EXPLANATION_DIALOGUE", "setOnCancelListener")
        }
    }
}
