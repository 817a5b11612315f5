/*
 * Shows a confirmation dialog for the background-location step, worded and coloured from
 * ConsentFlowConfig, and reports the confirm tap to its AlwaysDialogListener. The two lateinit
 * fields are filled either by createInstance or, when still unset at attach time, from the parent
 * fragment.
 */
package com.nortafen.util.consentflow

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.nortafen.util.R

/**
 * Built through createInstance. Listener and config are plain fields, not arguments, so a dialog
 * that the system re-creates takes them from the "always" step that shows it.
 */
class ConsentFlowAlwaysDialog : DialogFragment() {
    lateinit var alwaysDialogListener: AlwaysDialogListener

    lateinit var consentFlowConfig: ConsentFlowConfig

    interface AlwaysDialogListener {
        fun onAlwaysConfirmed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent must then be a ConsentFlowAlwaysFragment, or the cast throws; it serves as
        // both listener and config source.
        if (!::consentFlowConfig.isInitialized) {
            val alwaysStep = parentFragment as ConsentFlowAlwaysFragment
            alwaysDialogListener = alwaysStep
            consentFlowConfig = alwaysStep.consentFlowConfig
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent because the view goes into a plain Dialog below rather than a
        // container.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_consent_flow_always, null, false)
        val header = view.findViewById<TextView>(R.id.always_dialog_title)
        val description = view.findViewById<TextView>(R.id.always_dialog_body)
        val confirmButton = view.findViewById<Button>(R.id.always_dialog_button)

        // set configuration
        header.text = consentFlowConfig.alwaysDialogTitle
        // The config colour values are colour resource ids, resolved here with
        // ContextCompat.getColor against the fragment's context.
        header.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.alwaysDialogTitleColor))
        description.text = consentFlowConfig.alwaysDialogBody
        description.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.alwaysDialogBodyColor))
        confirmButton.text = consentFlowConfig.alwaysDialogButtonText
        confirmButton.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.alwaysDialogButtonTextColor))
        confirmButton.setOnClickListener { onConfirmClick(it) }

        // A plain Dialog styled with ConsentFlowDialog is returned. Calling create() runs its
        // setup now rather than on first show.
        val dialog = Dialog(requireContext(), R.style.ConsentFlowDialog)
        dialog.setContentView(view)
        dialog.create()
        return dialog
    }

    private fun onConfirmClick(view: View) {
        // The listener is notified before dialog?.dismiss() runs.
        alwaysDialogListener.onAlwaysConfirmed()
        dialog?.dismiss()
    }

    companion object {
        fun createInstance(alwaysDialogListener: AlwaysDialogListener, consentFlowConfig: ConsentFlowConfig): ConsentFlowAlwaysDialog {
            return ConsentFlowAlwaysDialog().also {
                it.alwaysDialogListener = alwaysDialogListener
                it.consentFlowConfig = consentFlowConfig
            }
        }
    }
}
