/*
 * Shows a themed dialog whose texts and colours come from a ConsentFlowConfig, and reports the
 * button press through LocationDialogListener. newInstance fills both fields directly. When the
 * system re-creates the dialog they start unset, so onAttach restores them from the parent
 * ConsentFlowLocationFragment before onCreateDialog reads them.
 */
package com.nortafen.util.consentflow

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.nortafen.util.R

/**
 * Represents the dialog view specific for location flows.
 */

class ConsentFlowLocationDialog: DialogFragment() {
    /**
     * Both fields are set in newInstance. A dialog that the system re-creates takes them from the
     * location step that shows it.
     */
    lateinit var locationDialogListener: LocationDialogListener
    lateinit var consentFlowConfig: ConsentFlowConfig

    companion object {
        fun newInstance(
            locationDialogListener: LocationDialogListener,
            consentFlowConfig: ConsentFlowConfig
        ): ConsentFlowLocationDialog {
            return ConsentFlowLocationDialog().apply {
                this.locationDialogListener = locationDialogListener
                this.consentFlowConfig = consentFlowConfig
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only consentFlowConfig is checked because newInstance always sets both fields together.
        if (!::consentFlowConfig.isInitialized) {
            // The dialog must be shown through that fragment's child fragment manager; any other
            // parent, or none, makes this cast throw.
            val locationStep = parentFragment as ConsentFlowLocationFragment
            locationDialogListener = locationStep
            consentFlowConfig = locationStep.consentFlowConfig
        }
    }

    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(requireContext())
        // Inflated with no root, because the Dialog supplies the window container through
        // setContentView.
        val dialogLayoutView = inflater.inflate(R.layout.dialog_consent_flow_location, null, false)

        val titleTextView = dialogLayoutView.findViewById<TextView>(R.id.locationDialogTitle)
        val descriptionTextView = dialogLayoutView.findViewById<TextView>(R.id.locationDialogDescription)
        val button = dialogLayoutView.findViewById<Button>(R.id.locationDialogButton)

        titleTextView.text = consentFlowConfig.locationDialogTitle()
        titleTextView.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.locationDialogTitleColor()))
        descriptionTextView.text = consentFlowConfig.locationDialogDescription()
        descriptionTextView.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.locationDialogDescriptionColor()))
        button.text = consentFlowConfig.locationDialogButtonText()
        button.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.locationDialogButtonTextColor()))
        // The click only notifies the listener; this class never dismisses the dialog itself.
        button.setOnClickListener{
            locationDialogListener.onConfirm()
        }

        // A plain Dialog, not an AlertDialog builder, styled by ConsentFlowDialogTheme.
        val builder = Dialog(requireContext(), R.style.ConsentFlowDialogTheme)
        builder.setContentView(dialogLayoutView)
        // Builds the window content now without showing it; the DialogFragment shows the returned
        // dialog later.
        builder.create()

        return builder
    }

    /**
     * The assignment in onAttach compiles only because ConsentFlowLocationFragment implements this
     * interface.
     */
    interface LocationDialogListener{
        fun onConfirm()
    }
}
