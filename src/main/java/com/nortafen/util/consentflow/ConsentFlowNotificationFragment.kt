/*
 * Shows the notification-permission step of a consent flow, styled from a ConsentFlowConfig
 * carried in the fragment arguments. newInstance packs the config into the arguments, and onAttach
 * unpacks it into consentFlowConfig. onCreateView then inflates the binding, caches its views in
 * initViews and styles them in applyConfig, in that order because each step reads lateinit fields
 * set by the one before. The two buttons hand control to the host ConsentFlowActivity: the
 * positive one logs an event and asks for notification permission, and the negative one logs a
 * skip event and moves to the location step. onDestroyView stops the wave animation that
 * applyConfig may have started.
 */
package com.nortafen.util.consentflow

import android.content.Context
import android.graphics.Color
import android.os.Bundle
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
import com.nortafen.util.databinding.FragmentConsentFlowNotificationBinding
import com.nortafen.util.tools.WaveHelper
import com.nortafen.util.tools.WaveView

class ConsentFlowNotificationFragment : Fragment() {

    /**
     * Set in onCreateView; every view field below is taken from this inflated layout.
     */
    lateinit var binding: FragmentConsentFlowNotificationBinding;
    lateinit var background: ScrollView
    lateinit var contentBackground: ConstraintLayout
    lateinit var waveView: WaveView
    lateinit var logoImage: ImageView
    lateinit var logoBackground: ConstraintLayout
    lateinit var titleTextView: TextView
    lateinit var bodyConstraintLayout: ConstraintLayout
    lateinit var bodyImageView: ImageView
    lateinit var bodyTextView: TextView
    /**
     * The four step-indicator dots, in order dot1 to dot4, which applyConfig passes to the
     * activity with step index 1.
     */
    lateinit var navViews: ArrayList<View>
    lateinit var positiveButton: Button
    lateinit var negativeButton: Button

    /**
     * Filled only by onAttach from the "consentFlowConfig" argument; if the fragment is built
     * without newInstance, reading it in applyConfig throws because the lateinit property was
     * never set.
     */
    lateinit var consentFlowConfig: ConsentFlowConfig;
    lateinit var waveHelper: WaveHelper

    /**
     * Must run right after the binding is inflated and before applyConfig, which reads every field
     * assigned here.
     */
    private fun initViews() {
        background = binding.scrollView
        contentBackground = binding.footerLayout
        waveView = binding.waveView
        logoImage = binding.headerImage
        logoBackground = binding.headerLayout
        titleTextView = binding.headerText
        bodyConstraintLayout = binding.bodyLayout
        bodyImageView = binding.iconImage
        bodyTextView = binding.captionText

        navViews = ArrayList()
        navViews.add(binding.controlButtons.navIndicator.dot1)
        navViews.add(binding.controlButtons.navIndicator.dot2)
        navViews.add(binding.controlButtons.navIndicator.dot3)
        navViews.add(binding.controlButtons.navIndicator.dot4)

        // The layout's second button is the positive (allow) action and its first button is the
        // negative (skip) action.
        positiveButton = binding.controlButtons.secondButton
        negativeButton = binding.controlButtons.firstButton

        //Wave helper view for the animation
        waveHelper = WaveHelper(waveView)
    }

    /**
     * Sets the wave view's share of its parent's width to topPercentage, so 0.20f gives a wave 20%
     * as wide as its constraint parent when its width is match-constraint, then shows logoId in
     * the logo image.
     */
    private fun applyLogoLayout(topPercentage: Float, bottomPercentage: Float, logoId: Int) {
        if (waveView != null) {
            // Store the percentage in the wave view's constraint layout parameters
           val layoutParams = waveView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.matchConstraintPercentWidth = topPercentage

            // Re-apply the layout parameters to the view
            waveView.requestLayout()

            logoImage.setImageResource(logoId)
        }
    }


    /**
     * Logs the skip event before handing navigation to the activity's location step; both calls
     * cast the host, so the fragment must sit in a ConsentFlowActivity or the cast throws
     * ClassCastException.
     */
    private fun onNegativeClicked() {
        (requireActivity() as ConsentFlowActivity).logAnalyticsEvent("enable_push_skipped")

        (requireActivity() as ConsentFlowActivity).showLocationFragment()
    }

    /**
     * Logs the allow event, then lets the activity launch the notification permission request.
     */
    private fun onPositiveClicked() {
        (requireActivity() as ConsentFlowActivity).logAnalyticsEvent("enable_push_allowed")

        (requireActivity() as ConsentFlowActivity).requestNotificationPermission()
    }

    /**
     * Takes every colour, drawable and string from consentFlowConfig as resource ids, so each
     * accessor must return a valid id of the matching kind or the resource lookup fails.
     */
    private fun applyConfig() {
        background.background =
            AppCompatResources.getDrawable(requireContext(), consentFlowConfig.backgroundColor())
        contentBackground.background =
            AppCompatResources.getDrawable(requireContext(), consentFlowConfig.backgroundColor())
        background.background =
            AppCompatResources.getDrawable(requireContext(), consentFlowConfig.backgroundColor())
        contentBackground.background =
            AppCompatResources.getDrawable(requireContext(), consentFlowConfig.backgroundColor())

        // When the wave is enabled, it is drawn in the config background colour over a fully
        // transparent second colour and the animation starts; otherwise the view is INVISIBLE,
        // which, unlike GONE, keeps its space in the layout.
        if (consentFlowConfig.isWaveEnabled()) {
            applyLogoLayout(0.20f, 0.75f, R.drawable.consent_flow_wave_logo)

            waveView.visibility = View.VISIBLE
            waveView.setShapeType(WaveView.ShapeType.SQUARE)
            waveView.setWaveColor(
                ContextCompat.getColor(requireContext(), consentFlowConfig.backgroundColor()),
                Color.parseColor("#00000000")
            )
            waveHelper.startWave()
        }
        else {
            waveView.visibility = View.INVISIBLE
        }

        logoImage.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                consentFlowConfig.logoImage()
            )
        );
        logoBackground.background =
            AppCompatResources.getDrawable(requireContext(), consentFlowConfig.logoBackground())

        titleTextView.text = consentFlowConfig.notificationTitleText()
        titleTextView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                consentFlowConfig.titleTextColor()
            )
        )

        bodyConstraintLayout.background =
            AppCompatResources.getDrawable(requireContext(), consentFlowConfig.notificationBodyBackground())
        bodyImageView.setImageDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                consentFlowConfig.notificationBodyImage()
            )
        )
        bodyTextView.text = consentFlowConfig.notificationBodyText()
        bodyTextView.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                consentFlowConfig.bodyTextColor()
            )
        )

        (requireActivity() as ConsentFlowActivity).updateNavIcons(1, navViews)

        positiveButton.text = consentFlowConfig.notificationPositiveButtonText()
        positiveButton.setTextColor(
            ContextCompat.getColor(requireContext(), consentFlowConfig.positiveButtonTextColor())
        )
        positiveButton.background =
            AppCompatResources.getDrawable(requireContext(), consentFlowConfig.positiveButtonBackground())
        positiveButton.setOnClickListener {
            onPositiveClicked()
        }

        negativeButton.text = consentFlowConfig.notificationNegativeButtonText()
        negativeButton.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                consentFlowConfig.negativeButtonTextColor()
            )
        )
        negativeButton.background =
            AppCompatResources.getDrawable(requireContext(), consentFlowConfig.negativeButtonBackground())
        negativeButton.setOnClickListener {
            onNegativeClicked()
        }
    }

    /**
     * Inflates without the container, so attaching the view to its parent is left to the fragment
     * manager.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentConsentFlowNotificationBinding.inflate(inflater);

        initViews()
        applyConfig()

        return binding.root
    }

    /**
     * Stops the wave animation when the view is torn down, so it does not keep running for a
     * destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        waveHelper.stopWave()
    }


    companion object {

        /**
         * Puts the config into the arguments under the key that onAttach reads; the arguments
         * Bundle is kept when the fragment is re-created, so the config is kept too.
         */
        fun newInstance(consentFlowConfig: ConsentFlowConfig): ConsentFlowNotificationFragment {
            return ConsentFlowNotificationFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("consentFlowConfig", consentFlowConfig)
                }
            }
        }
    }

    /**
     * onAttach runs before onCreateView in the fragment lifecycle, so the config is ready before
     * applyConfig reads it; with no arguments or no parcel under the key, the field stays unset.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            it.getParcelable<ConsentFlowConfig>("consentFlowConfig")?.let { config ->
                consentFlowConfig = config
            }
        }
    }
}
