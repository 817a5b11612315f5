/*
 * Builds the first screen of the consent flow from a ConsentFlowConfig passed in its arguments.
 * newInstance stores the config in a Bundle, and onAttach reads it back before onCreateView runs.
 * onCreateView then binds the layout, caches its views in initViews and paints them from the
 * config in bindConfig, so that order must hold. An optional wave animation is started while
 * binding and stopped in onDestroyView. The hosting activity must be a ConsentFlowActivity,
 * because the fragment reports its step to it and hands control to it when the button is pressed.
 */
package com.nortafen.util.consentflow

import android.content.Context
import android.graphics.Color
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
import androidx.fragment.app.Fragment
import com.nortafen.util.R
import com.nortafen.util.databinding.FragmentConsentFlowLandingBinding
import com.nortafen.util.tools.WaveHelper
import com.nortafen.util.tools.WaveView

/**
 * Represents the landing screen view.
 */

class ConsentFlowLandingFragment : Fragment() {

    /**
     * Every lateinit view field is assigned in initViews, so reading one before onCreateView
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentConsentFlowLandingBinding
    lateinit var background: ScrollView
    lateinit var contentBackground: ConstraintLayout
    lateinit var waveView: WaveView
    lateinit var logoImage: ImageView
    lateinit var logoBackground: ConstraintLayout
    lateinit var titleTextView: TextView
    lateinit var body1ConstraintLayout: ConstraintLayout
    lateinit var body1ImageView: ImageView
    lateinit var body1TextView: TextView
    lateinit var body2ConstraintLayout: ConstraintLayout
    lateinit var body2ImageView: ImageView
    lateinit var body2TextView: TextView
    lateinit var positiveButton: Button
    /**
     * Holds the four navigation dots in order dot1 to dot4, which are passed to the activity
     * together with this screen's index 0.
     */
    lateinit var navViews: ArrayList<View>

    lateinit var waveHelper: WaveHelper
    /**
     * Set in onAttach from the arguments; if the arguments hold no config it stays unset and
     * bindConfig throws on its first read.
     */
    lateinit var consentFlowConfig: ConsentFlowConfig

    companion object {
        fun newInstance(consentFlowConfig: ConsentFlowConfig): ConsentFlowLandingFragment {
            val fragment = ConsentFlowLandingFragment()
            // The config is kept in the arguments rather than only in a field so that it is still
            // there when the system re-creates the fragment without calling newInstance.
            fragment.arguments = (Bundle().apply {
                putParcelable("consentFlowConfig", consentFlowConfig)
            })
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the returned root is attached to the container by the
        // framework.
        binding = FragmentConsentFlowLandingBinding.inflate(inflater)
        initViews()
        bindConfig()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the animation tied to the destroyed view; this runs even when the wave was never
        // started, since initViews creates waveHelper on every onCreateView.
        waveHelper.stopWave()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        arguments?.let {
            // The key must match the one written in newInstance.
            it.getParcelable<ConsentFlowConfig>("consentFlowConfig")?.let{
                consentFlowConfig = it
            }
        }
    }

    private fun initViews() {
        background = binding.scrollView
        contentBackground = binding.tertiaryLayout
        waveView = binding.waveView
        logoImage = binding.illustrationImage
        logoBackground = binding.quaternaryLayout
        titleTextView = binding.captionText
        body1ConstraintLayout = binding.primaryLayout
        body1ImageView = binding.primaryImage
        body1TextView = binding.primaryText
        body2ConstraintLayout = binding.secondaryLayout
        body2ImageView = binding.secondaryImage
        body2TextView = binding.secondaryText
        navViews = ArrayList<View>().apply {
            add(binding.controlButtons.navIndicator.dot1)
            add(binding.controlButtons.navIndicator.dot2)
            add(binding.controlButtons.navIndicator.dot3)
            add(binding.controlButtons.navIndicator.dot4)
        }
        positiveButton = binding.controlButtons.button
        // The helper wraps this particular WaveView instance, so each new view gets a new helper.
        waveHelper = WaveHelper(waveView)
    }

    private fun bindConfig() {
        // The background colour resource is loaded here as a drawable, and further down as a plain
        // colour int for the wave.
        background.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.backgroundColor())
        contentBackground.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.backgroundColor())

        // When the wave is enabled, its view is narrowed to 20 percent of the parent width and
        // drawn in the background colour over a fully transparent second colour. Otherwise it is
        // INVISIBLE and still keeps its layout space.
        if (consentFlowConfig.waveEnabled()) {
            updateWaveLayout(0.2f, 0.75f, R.drawable.wave_logo)
            waveView.visibility = View.VISIBLE
            waveView.setShapeType(WaveView.ShapeType.SQUARE)
            waveView.setWaveColor(ContextCompat.getColor(requireContext(), consentFlowConfig.backgroundColor()), Color.parseColor("#00000000"))
            waveHelper.startWave()
        } else {
            waveView.visibility = View.INVISIBLE
        }

        // This runs after updateWaveLayout, so the logo from the config replaces the wave_logo
        // image set there.
        logoImage.setImageDrawable(AppCompatResources.getDrawable(requireContext(), consentFlowConfig.logoImage()))
        logoBackground.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.logoBackground())

        titleTextView.text = consentFlowConfig.landingTitle()
        titleTextView.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.titleTextColor()))

        body1ConstraintLayout.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.bodyBackground())
        body1ImageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), consentFlowConfig.body1Image()))
        body1TextView.text = consentFlowConfig.landingBody1Text()
        body1TextView.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.bodyTextColor()))

        body2ConstraintLayout.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.bodyBackground())
        body2ImageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), consentFlowConfig.body2Image()))
        body2TextView.text = consentFlowConfig.landingBody2Text()
        body2TextView.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.bodyTextColor()))

        (requireActivity() as ConsentFlowActivity).updateNavIcons(0, navViews)

        positiveButton.text = consentFlowConfig.landingButtonText()
        positiveButton.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.landingButtonTextColor()))
        positiveButton.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.landingButtonBackground())
        // The click is only forwarded; the activity decides which screen comes next.
        positiveButton.setOnClickListener {
            handlePositiveClick()
        }
    }

    /**
     * Logs the tap, then asks the activity to show the notification step; the cast throws if the
     * host is any other activity.
     */
    private fun handlePositiveClick() {
        Log.d("CONSENT_FLOW_LANDING", "Positive button click.")

        (requireActivity() as ConsentFlowActivity).showNotificationFragment()
    }

    /**
     * Sets the wave view's percent width constraint and swaps the logo image. The cast requires
     * the wave view's parent to be a ConstraintLayout, and requestLayout makes the new percentage
     * take effect.
     */
    private fun updateWaveLayout(widthPercent: Float, heightPercent: Float, imageRes: Int) {
        if (waveView != null) {
            waveView.layoutParams.apply {
                (this as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = widthPercent
            }
            waveView.requestLayout()
            logoImage.setImageResource(imageRes)
        }
    }
}
