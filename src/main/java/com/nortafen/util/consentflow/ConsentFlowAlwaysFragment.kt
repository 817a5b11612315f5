/*
 * Shows one page of a consent flow that asks for background location access, styled entirely from
 * a ConsentFlowConfig passed in the fragment arguments. The config is read in onAttach;
 * onCreateView then inflates the binding, copies its views into fields and applies the config's
 * colors, drawables, texts and click handlers, so the field setup has to run before the styling.
 * The positive button logs an event and opens ConsentFlowAlwaysDialog with this fragment as its
 * listener, and that dialog's confirmation comes back through onAlwaysConfirmed, which asks the
 * hosting ConsentFlowActivity for the background permission. The negative button logs an event and
 * closes the activity.
 */
package com.nortafen.util.consentflow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment

import com.nortafen.util.R
import com.nortafen.util.databinding.FragmentConsentFlowAlwaysBinding
import com.nortafen.util.tools.WaveHelper
import com.nortafen.util.tools.WaveView

import java.util.ArrayList

class ConsentFlowAlwaysFragment : Fragment(), ConsentFlowAlwaysDialog.AlwaysDialogListener {

    companion object {

        /**
         * Puts the config in the arguments under the key that onAttach reads. Use this rather than
         * the bare constructor, or consentFlowConfig is never assigned and the first access in
         * applyConsentConfig throws.
         */
        fun newInstance(consentFlowConfig: ConsentFlowConfig): ConsentFlowAlwaysFragment {
            val fragment =
                ConsentFlowAlwaysFragment()
            val args = Bundle()
            args.putParcelable("consentFlowConfig", consentFlowConfig)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in onAttach, which runs before onCreateView, so it is ready when the views are
     * styled.
     */
    lateinit var consentFlowConfig: ConsentFlowConfig

    /**
     * Created in bindViewReferences around waveView. It is started only when showWave is set, and
     * stopped in onDestroyView.
     */
    lateinit var waveHelper: WaveHelper

    lateinit var binding: FragmentConsentFlowAlwaysBinding

    lateinit var background: ScrollView
    lateinit var contentBackground: ConstraintLayout
    lateinit var waveView: WaveView
    lateinit var logoImage: ImageView
    lateinit var logoBackground: ConstraintLayout
    lateinit var titleTextView: TextView
    lateinit var bodyConstraintLayout: ConstraintLayout
    lateinit var body1TextView: TextView
    lateinit var demoModalConstraintLayout: ConstraintLayout
    lateinit var radioButton1: ImageView
    lateinit var demoModalItem1: TextView
    lateinit var radioButton2: ImageView
    lateinit var demoModalItem2: TextView
    lateinit var radioButton3: ImageView
    lateinit var demoModalItem3: TextView
    lateinit var radioButton4: ImageView
    lateinit var demoModalItem4: TextView
    lateinit var body2TextView: TextView
    /**
     * Holds the four indicator dots in order, dot1 to dot4, for the activity's updateNavIcons.
     */
    lateinit var navViews: ArrayList<View>
    lateinit var positiveButton: Button
    lateinit var negativeButton: Button
    lateinit var whiteMask: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // bindViewReferences must come before applyConsentConfig, because the styling reads the
        // lateinit view fields and waveHelper that it assigns.
        binding = FragmentConsentFlowAlwaysBinding.inflate(inflater)
        bindViewReferences()
        applyConsentConfig()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the wave before the view is discarded. waveHelper always exists here because
        // onCreateView created it.
        waveHelper.stopWave()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When there are no arguments or no config under the key, the field stays unassigned
        // rather than getting a default.
        val receivedArguments = this.arguments
        if (receivedArguments != null) {
            val parseConsentFlowConfig: ConsentFlowConfig? =
                receivedArguments.getParcelable(
                    "consentFlowConfig"
                )
            if (parseConsentFlowConfig != null) {
                consentFlowConfig =
                    parseConsentFlowConfig
            }
        }
    }

    /**
     * Callback from ConsentFlowAlwaysDialog once the user confirms there. It casts the host to
     * ConsentFlowActivity, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    override fun onAlwaysConfirmed() {
        (requireActivity() as ConsentFlowActivity).logAnalyticsEvent(
            "enable_location_consent2_continued"
        )

        (requireActivity() as ConsentFlowActivity).requestBackgroundPermission()
    }

    private fun applyConsentConfig() {
        // backgroundColor is used as a drawable resource here and for contentBackground, and as a
        // color resource for the wave below, so it must resolve as both.
        background.background = AppCompatResources.getDrawable(
            requireContext(),
            consentFlowConfig.backgroundColor
        )
        contentBackground.background = AppCompatResources.getDrawable(
            requireContext(),
            consentFlowConfig.backgroundColor
        )
        if (consentFlowConfig.showWave) {
            // Narrows the wave to 20% of its parent's width and sets wave_logo on logoImage. That
            // image is then replaced a few lines down by consentFlowConfig.logoImage.
            updateWaveLayout(0.2f, 0.75f, R.drawable.wave_logo)
            waveView.visibility = View.VISIBLE
            waveView.setShapeType(WaveView.ShapeType.SQUARE)
            waveView.setWaveColor(
                ContextCompat.getColor(requireContext(), consentFlowConfig.backgroundColor), Color.parseColor("#00000000")
            )
            // Started only in this branch; when showWave is false, the wave stays hidden and is
            // never started.
            waveHelper.startWave()
        } else {
            waveView.visibility = View.INVISIBLE
        }
        logoImage.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                consentFlowConfig.logoImage
            )
        )
        logoBackground.background = AppCompatResources.getDrawable(
            requireContext(),
            consentFlowConfig.logoBackground
        )
        titleTextView.text = consentFlowConfig.titleText
        titleTextView.setTextColor(
            ContextCompat.getColor(requireContext(), consentFlowConfig.titleTextColor)
        )
        bodyConstraintLayout.background = AppCompatResources.getDrawable(
            requireContext(), consentFlowConfig.bodyBackground
        )
        body1TextView.text = consentFlowConfig.body1Text
        body1TextView.setTextColor(
            ContextCompat.getColor(requireContext(), consentFlowConfig.bodyTextColor)
        )
        demoModalConstraintLayout.background = AppCompatResources.getDrawable(
            requireContext(), consentFlowConfig.demoModalBackground
        )

        // The selected radio button is tinted with the configured color
        val radio_button_drawable = AppCompatResources.getDrawable(
            requireContext(),
            R.drawable.radio_button_checked
        )
        // The checked drawable is wrapped through DrawableCompat before setTint, so the configured
        // color also applies on older API levels. When the resource resolves to null, radioButton1
        // keeps whatever image the layout gave it.
        val radio_button_drawable_wrapped: Drawable? = if (radio_button_drawable != null) {
            DrawableCompat.wrap(radio_button_drawable)?.also {
                it.setTint(ContextCompat.getColor(requireContext(), consentFlowConfig.selectedRadioButtonColor))
            }
        } else {
            null
        }
        if (radio_button_drawable != null && radio_button_drawable_wrapped != null) {
            radioButton1.setImageDrawable(
                radio_button_drawable_wrapped
            )
        }
        // Item 1 is drawn as the selected choice: checked icon and selectedDemoModalItemTextColor.
        // Items 2 to 4 use the unchecked icon and demoModalItemTextColor.
        demoModalItem1.text = getString(R.string.demo_modal_item_1)
        demoModalItem1.setTextColor(
            ContextCompat.getColor(requireContext(), consentFlowConfig.selectedDemoModalItemTextColor)
        )
        radioButton2.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.radio_button_unchecked
            )
        )
        demoModalItem2.text = getString(R.string.demo_modal_item_2)
        demoModalItem2.setTextColor(
            ContextCompat.getColor(requireContext(), consentFlowConfig.demoModalItemTextColor)
        )
        radioButton3.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.radio_button_unchecked
            )
        )
        demoModalItem3.text = getString(R.string.demo_modal_item_3)
        demoModalItem3.setTextColor(
            ContextCompat.getColor(requireContext(), consentFlowConfig.demoModalItemTextColor)
        )
        radioButton4.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.radio_button_unchecked
            )
        )
        demoModalItem4.text = getString(R.string.demo_modal_item_4)
        demoModalItem4.setTextColor(
            ContextCompat.getColor(requireContext(), consentFlowConfig.demoModalItemTextColor)
        )
        body2TextView.text = consentFlowConfig.body2Text
        body2TextView.setTextColor(
            ContextCompat.getColor(requireContext(), consentFlowConfig.bodyTextColor)
        )
        (requireActivity() as ConsentFlowActivity).updateNavIcons(
            3,
            navViews
        )
        // positiveButton is the layout's secondButton and negativeButton is its firstButton (see
        // bindViewReferences).
        positiveButton.text = consentFlowConfig.positiveButtonText
        positiveButton.setTextColor(
            ContextCompat.getColor(requireContext(), consentFlowConfig.positiveButtonTextColor)
        )
        positiveButton.background = AppCompatResources.getDrawable(
            requireContext(),
            consentFlowConfig.positiveButtonBackground
        )
        positiveButton.setOnClickListener { onPositiveClick() }
        negativeButton.text = consentFlowConfig.negativeButtonText
        negativeButton.setTextColor(
            ContextCompat.getColor(requireContext(), consentFlowConfig.negativeButtonTextColor)
        )
        negativeButton.background = AppCompatResources.getDrawable(
            requireContext(),
            consentFlowConfig.negativeButtonBackground
        )
        negativeButton.setOnClickListener { onNegativeClick() }
    }

    private fun bindViewReferences() {
        // Copies each binding view into a field so applyConsentConfig and the click handlers can
        // refer to them by role.
        background = binding.scrollView
        contentBackground = binding.contentLayout
        waveView = binding.waveView
        logoImage = binding.icon5
        logoBackground = binding.headerLayout
        titleTextView = binding.title
        bodyConstraintLayout = binding.footerLayout
        body1TextView = binding.subtitle
        demoModalConstraintLayout = binding.bulletsLayout
        radioButton1 = binding.icon1
        demoModalItem1 = binding.text1
        radioButton2 = binding.icon2
        demoModalItem2 = binding.text2
        radioButton3 = binding.icon3
        demoModalItem3 = binding.text3
        radioButton4 = binding.icon4
        demoModalItem4 = binding.text4
        body2TextView = binding.footnote

        navViews = ArrayList()
        navViews.add(binding.controlButtons.navIndicator.dot1)
        navViews.add(binding.controlButtons.navIndicator.dot2)
        navViews.add(binding.controlButtons.navIndicator.dot3)
        navViews.add(binding.controlButtons.navIndicator.dot4)
        positiveButton = binding.controlButtons.secondButton
        negativeButton = binding.controlButtons.firstButton
        whiteMask = binding.divider

        // Made last, after waveView is assigned, because the helper is built around that view.
        waveHelper = WaveHelper(waveView)
    }

    /**
     * Sets matchConstraintPercentWidth from bias, so 0.2f makes the wave 20% of the parent
     * constraint width. requestLayout makes the new width take effect.
     */
    private fun updateWaveLayout(bias: Float, constraint: Float, imageResource: Int) {
        if (waveView != null) {
            val layoutParams = waveView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.matchConstraintPercentWidth = bias
            waveView.requestLayout()
            logoImage.setImageResource(imageResource)
        }
    }

    /**
     * Logs enable_background_skipped and finishes the flow through the activity without asking for
     * any permission.
     */
    private fun onNegativeClick() {
        Log.d("CONSENT_FLOW_ALWAYS", "Negative button click.")

        (requireActivity() as ConsentFlowActivity).logAnalyticsEvent(
            "enable_background_skipped"
        )

        (requireActivity() as ConsentFlowActivity).closeActivity()
    }

    private fun onPositiveClick() {
        Log.d("CONSENT_FLOW_ALWAYS", "Positive button click.")
        (requireActivity() as ConsentFlowActivity).logAnalyticsEvent(
            "enable_background_allowed"
        )

        // Passes this fragment as the dialog's listener and uses childFragmentManager. The dialog
        // is shown through a fragment transaction, so the viewed event below is logged before the
        // dialog actually appears.
        ConsentFlowAlwaysDialog.createInstance(this, consentFlowConfig).show(
            childFragmentManager,
            "ALWAYS_DIALOG"
        )

        (requireActivity() as ConsentFlowActivity).logAnalyticsEvent(
            "enable_location_consent2_viewed"
        )
    }
}
