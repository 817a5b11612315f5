/*
 * Shows one location-consent screen whose colours, texts, logo and optional wave animation all
 * come from a ConsentFlowConfig. newInstance stores the config in the arguments bundle, and
 * onAttach reads it back. onCreateView then caches the views, builds the WaveHelper and applies
 * the config, in that order. The positive button opens ConsentFlowLocationDialog with this
 * fragment as its listener, and the permission request only happens when the dialog calls
 * onConfirm. The negative button closes the flow, and every action goes through the host, which
 * must be a ConsentFlowActivity.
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
import com.nortafen.util.databinding.FragmentConsentFlowLocationBinding
import com.nortafen.util.tools.WaveHelper
import com.nortafen.util.tools.WaveView

class ConsentFlowLocationFragment : Fragment(), ConsentFlowLocationDialog.LocationDialogListener {
  lateinit var binding: FragmentConsentFlowLocationBinding

  lateinit var background: ScrollView
  lateinit var contentBackground: ConstraintLayout

  lateinit var waveView: WaveView
  lateinit var logoImage: ImageView
  lateinit var logoBackground: ConstraintLayout
  lateinit var titleTextView: TextView

  lateinit var bodyConstraintLayout: ConstraintLayout
  lateinit var body1TextView: TextView

  lateinit var demoModalConstraintLayout: ConstraintLayout
  lateinit var demoModalItem1: TextView
  lateinit var demoModalItem2: TextView
  lateinit var demoModalItem3: TextView

  lateinit var body2TextView: TextView
  lateinit var navViews: ArrayList<View>

  lateinit var positiveButton: Button
  lateinit var negativeButton: Button
  lateinit var whiteMask: View

  lateinit var consentFlowConfig: ConsentFlowConfig

  lateinit var waveHelper: WaveHelper

  /**
   * Reads the config under the same "consentFlowConfig" key that newInstance writes. If the bundle
   * or entry is absent, consentFlowConfig stays uninitialized and the first read in applyConfig
   * throws, so the fragment must be created through newInstance.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    val bundle = arguments
    if (bundle != null) {
      val config =
        bundle.getParcelable<ConsentFlowConfig>("consentFlowConfig")
      if (config != null) {
        consentFlowConfig = config
      }
    }
  }

  /**
   * setupViews must run before applyConfig, because applyConfig reads every lateinit view and
   * waveHelper that setupViews assigns.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = FragmentConsentFlowLocationBinding.inflate(inflater)
    setupViews()
    applyConfig()
    return binding.root
  }

  /**
   * Stops the wave animation started in applyConfig once the views are gone; waveHelper was
   * already created in setupViews during onCreateView.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    waveHelper.stopWave()
  }

  private fun setupViews() {
    background = binding.scrollView
    contentBackground = binding.contentLayout
    waveView = binding.waveView
    logoImage = binding.iconImage
    logoBackground = binding.detailLayout
    titleTextView = binding.titleText
    bodyConstraintLayout = binding.footerLayout
    body1TextView = binding.subtitleText
    demoModalConstraintLayout = binding.bodyLayout
    demoModalItem1 = binding.bodyTextOne
    demoModalItem2 = binding.bodyTextTwo
    demoModalItem3 = binding.bodyTextThree
    body2TextView = binding.footerText
    // The four dots are kept in order dot1 to dot4 and handed to the host's updateNavIcons
    // together with step index 2.
    navViews = ArrayList<View>().apply {
      add(binding.controlButtons.navIndicator.dot1)
      add(binding.controlButtons.navIndicator.dot2)
      add(binding.controlButtons.navIndicator.dot3)
      add(binding.controlButtons.navIndicator.dot4)
    }
    // Positive maps to the layout's second button and negative to its first.
    positiveButton = binding.controlButtons.secondButton
    negativeButton = binding.controlButtons.firstButton
    whiteMask = binding.dividerView

    waveHelper = WaveHelper(waveView)
  }

  /**
   * Sets the wave view's width as a fraction of its constraint parent, for example 0.2f gives 20
   * percent, and calls requestLayout so the change is applied. The image set here is replaced
   * later in applyConfig by the config's icon.
   */
  private fun applyLogoLayout(widthBias: Float, heightBias: Float, iconImage: Int) {
    if (waveView != null) {
      val params = waveView.layoutParams as ConstraintLayout.LayoutParams
      params.matchConstraintPercentWidth = widthBias
      waveView.requestLayout()

      logoImage.setImageResource(iconImage)
    }
  }

  /**
   * Logs the skip event and asks the host to close. The cast throws ClassCastException if the host
   * is not a ConsentFlowActivity.
   */
  private fun onNegativeClick(v: View) {
    Log.d("CONSENT_FLOW_LOCATION", "Negative button click.")
    (activity as ConsentFlowActivity).logAnalyticsEvent("enable_location_skipped")
    (activity as ConsentFlowActivity).closeActivity()
  }

  /**
   * Logs the allowed event, shows the dialog in childFragmentManager with this fragment as
   * listener, then logs that the dialog was viewed. No permission is requested here; that waits
   * for onConfirm.
   */
  private fun onPositiveClick(v: View) {
    (activity as ConsentFlowActivity).logAnalyticsEvent("enable_location_allowed")

    ConsentFlowLocationDialog
      .newInstance(this, consentFlowConfig)
      .show(childFragmentManager, "LOCATION_DIALOG")

    (activity as ConsentFlowActivity).logAnalyticsEvent("enable_location_consent1_viewed")
  }

  /**
   * backgroundColorRes is loaded as a drawable for both containers, and later as a colour for the
   * wave.
   */
  private fun applyConfig() {
    background.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.backgroundColorRes())
    contentBackground.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.backgroundColorRes())

    // When the wave is enabled, the wave view shrinks to 20 percent width and uses a square shape.
    // It waves in the background colour against a fully transparent second colour, and then the
    // animation starts. INVISIBLE keeps the view's layout space when the wave is off.
    if (consentFlowConfig.isWaveEnabled()) {
      applyLogoLayout(0.2f, 0.75f, R.drawable.m)

      waveView.visibility = View.VISIBLE
      waveView.setShapeType(WaveView.ShapeType.SQUARE)
      waveView.setWaveColor(ContextCompat.getColor(requireContext(), consentFlowConfig.backgroundColorRes()), Color.parseColor("#00000000"))

      waveHelper.startWave()
    } else {
      waveView.visibility = View.INVISIBLE
    }

    logoImage.setImageDrawable(AppCompatResources.getDrawable(requireContext(), consentFlowConfig.iconRes()))
    logoBackground.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.logoBackgroundRes())

    titleTextView.text = consentFlowConfig.titleText()
    titleTextView.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.titleColorRes()))

    bodyConstraintLayout.background =
      AppCompatResources.getDrawable(requireContext(), consentFlowConfig.bodyBackgroundRes())

    body1TextView.text = consentFlowConfig.body1Text()
    body1TextView.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.bodyColorRes()))

    demoModalConstraintLayout.background =
      AppCompatResources.getDrawable(requireContext(), consentFlowConfig.demoBackgroundRes())
    // The three demo item texts come from fixed string resources, while their colours come from
    // the config.
    demoModalItem1.text = getString(R.string.k)
    demoModalItem1.setTextColor(
      ContextCompat.getColor(requireContext(), consentFlowConfig.demoItem1ColorRes())
    )
    demoModalItem2.text = getString(R.string.l)
    demoModalItem2.setTextColor(
      ContextCompat.getColor(requireContext(), consentFlowConfig.demoItem2ColorRes())
    )
    demoModalItem3.text = getString(R.string.m)
    demoModalItem3.setTextColor(
      ContextCompat.getColor(requireContext(), consentFlowConfig.demoItem2ColorRes())
    )

    // After the second body text is set, the host marks step 2 among the four nav dots.
    body2TextView.text = consentFlowConfig.body2Text()
    body2TextView.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.bodyColorRes()))

    (activity as ConsentFlowActivity).updateNavIcons(2, navViews)

    positiveButton.text = consentFlowConfig.positiveText()
    positiveButton.setTextColor(ContextCompat.getColor(requireContext(), consentFlowConfig.positiveTextColorRes()))
    positiveButton.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.positiveBackgroundRes())
    // Method references bind the private handlers, which receive the clicked view.
    positiveButton.setOnClickListener(::onPositiveClick)

    negativeButton.text = consentFlowConfig.negativeText()
    negativeButton.setTextColor(
      ContextCompat.getColor(requireContext(), consentFlowConfig.negativeTextColorRes())
    )
    negativeButton.background = AppCompatResources.getDrawable(requireContext(), consentFlowConfig.negativeBackgroundRes())
    negativeButton.setOnClickListener(::onNegativeClick)
  }

  /**
   * Called by ConsentFlowLocationDialog through LocationDialogListener when the user confirms. It
   * logs the continue event and then delegates the runtime permission request to the host.
   */
  override fun onConfirm() {
    (activity as ConsentFlowActivity).logAnalyticsEvent("enable_location_consent1_continued")
    (activity as ConsentFlowActivity).requestLocationPermission()
  }

  companion object {
    /**
     * Passes the config through the arguments bundle so it can be read again in onAttach when the
     * fragment is recreated.
     */
    fun newInstance(consentFlowConfig: ConsentFlowConfig): ConsentFlowLocationFragment {
      val fragment = ConsentFlowLocationFragment()
      val args = Bundle()
      args.putParcelable(
        "consentFlowConfig",
        consentFlowConfig
      )
      fragment.arguments = args
      return fragment
    }
  }
}
