/*
 * Shows a permission screen that leads the user through granting location, background location
 * and, on Android 13 and later, notification permission, and scores progress from 0 to 4 on a
 * percentage ring. The PermissionsPromptsConfig arrives in the arguments bundle written by create
 * and is read in onAttach before any view work uses it. Taps on the switch rows open explanation
 * dialogs whose buttons request a permission, open app settings or just refresh through onResume.
 * Permission results are handled by the public onPermissionResult, which branches on request codes
 * 100 and 200 and keeps three flags across results. Each refresh re-syncs the switches and
 * recomputes the score. When the score reaches 4, an optional wave animation plays and a timer
 * finishes the activity.
 */
package com.nortafen.util.permissionprompts

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.switchmaterial.SwitchMaterial
import com.nortafen.util.R
import com.nortafen.util.databinding.FragmentPermissionsPromptsProgressBinding
import com.nortafen.util.dialog.ExplanationDialog
import com.nortafen.util.permissions.PermissionsHelper
import com.nortafen.util.tools.ImageHelper
import com.nortafen.util.tools.Timer
import com.nortafen.util.tools.WaveHelper
import com.nortafen.util.tools.WaveView

/**
 * Every path that casts activity to PermissionsPromptsActivity or AppCompatActivity needs the
 * fragment hosted by that activity class; any other host makes those casts throw
 * ClassCastException.
 */
class PermissionsPromptsProgressFragment : Fragment() {
    /**
     * Assigned first thing in onCreateView; the explanation dialogs receive binding.root, so it
     * has to be set before any switch tap or permission result.
     */
    lateinit var binding: FragmentPermissionsPromptsProgressBinding

    /**
     * Set true just before a background-location request starts. When a later location result is
     * denied and the rationale check is false, this flag absorbs one app-settings redirect and is
     * then cleared.
     */
    private var backgroundLocationAsked = false

    /**
     * Filled in onAttach, which runs before onCreateView reads it. A fragment not built through
     * create leaves it unset, and the first read then throws UninitializedPropertyAccessException.
     */
    lateinit var permissionsPromptsConfig: PermissionsPromptsConfig

    /**
     * Built in bindViews around waveView, so it exists before setupViews and onResume start the
     * wave.
     */
    lateinit var waveHelper: WaveHelper
    lateinit var waveView: WaveView
    lateinit var logoImage: ImageView
    lateinit var background: ImageView
    lateinit var doneCorner: TextView
    lateinit var powerLayout: ConstraintLayout
    lateinit var layout: ConstraintLayout
    lateinit var powerTitle: TextView
    lateinit var promptsHeader: TextView
    lateinit var seperator: TextView
    lateinit var termsOfUse: TextView
    lateinit var notificationExplanation: TextView
    lateinit var locationExplanation: TextView
    lateinit var privacyPolicy: TextView
    lateinit var notificationSwitchClickbox: View
    lateinit var locationSwitchClickbox: View
    lateinit var notificationSwitch: SwitchMaterial
    lateinit var locationSwitch: SwitchMaterial
    lateinit var circularProgressIndicator: CircularProgressIndicator
    lateinit var powerPercentage: TextView
    lateinit var whiteMask: View

    /**
     * Holds the close action handed to the timer; activity? makes it do nothing if the fragment
     * has been detached by the time it runs.
     */
    private var doneAction: (() -> Unit)? = null

    /**
     * Marks a denied location result that came back while the rationale check was still true. The
     * next denied result with the check false clears the flag and returns early instead of opening
     * settings.
     */
    private var locationDenied = false
    /**
     * Same pattern for notifications: the flag is set on a result with the rationale check true.
     * The next result with the check false clears it and returns without refreshing.
     */
    private var postNotificationsPending = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = FragmentPermissionsPromptsProgressBinding.inflate(inflater)

        // Order matters: bindViews fills the lateinit view fields that setupViews and
        // applyOverrideColors dereference, and both read permissionsPromptsConfig, which onAttach
        // has already set.
        bindViews()
        setupViews()
        applyOverrideColors()
        initDoneAction()

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Assigns only when the key holds a config; the key string must match the one create
        // writes.
        arguments?.getParcelable<PermissionsPromptsConfig>("permissionsPromptsConfig")?.let {
            permissionsPromptsConfig = it
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the screen and is also called directly by dialog negative
        // buttons and by onPermissionResult. That is how the early switch flips made by the tap
        // handlers get corrected to the real permission state.
        syncNotificationSwitch()
        syncLocationSwitch()

        // The returned score is ignored here; updatePowerState itself starts the done timer when
        // the score is 4.
        updatePowerState()

        // Restarted on each resume because onDestroyView stops it; setupViews also starts it once
        // when the wave is enabled.
        waveHelper.startWave()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the start calls in setupViews and onResume, so the wave does not keep running
        // after the view hierarchy is gone.
        waveHelper.stopWave()
    }

    /**
     * Example: a first location request is denied with the rationale check true, so locationDenied
     * becomes true and the screen refreshes. A second denial with the check false then clears the
     * flag and returns without opening settings or refreshing.
     */
    fun onPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d("PERMISSIONS_PROMPTS", "onPermissionResult: ${PermissionsHelper.isGranted(grantResults)}")
        // A score of 4 means every counted permission is held. The ring has already been updated,
        // so this path skips the per-request handling and the final refresh.
        if (updatePowerState() == 4) {
            // All permissions granted. Close the view.
            startDoneTimer()
            return
        }

        when (requestCode) {
            100 -> {
                if (!PermissionsHelper.isGranted(grantResults)) {
                    // Either location permission passing the rationale check counts as a soft
                    // denial: only the flag is set, and the refresh at the end still runs.
                    if (PermissionsHelper.shouldShowRationaleForApi(
                            Manifest.permission.ACCESS_FINE_LOCATION, activity as PermissionsPromptsActivity)
                        || PermissionsHelper.shouldShowRationaleForApi(
                            Manifest.permission.ACCESS_COARSE_LOCATION, activity as PermissionsPromptsActivity)) {
                        Log.d("PERMISSIONS_PROMPTS", "User denied location permission.")
                        locationDenied = true
                    } else {
                        // With the rationale check false, an earlier soft denial is used up first
                        // and a pending background request second. Only when neither flag is set
                        // is the user sent to app settings.
                        if (locationDenied) {
                            locationDenied = false
                            return
                        } else if (activity != null) {
                            if (backgroundLocationAsked) {
                                backgroundLocationAsked = false
                            } else {
                                PermissionsHelper.openAppSettings(activity as PermissionsPromptsActivity)
                            }
                        }
                    }
                } else {
                    // Only the first entry is checked; a granted result whose first permission is
                    // fine or coarse location leads straight into the background-location
                    // disclosure.
                    if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show disclosure
                        val ctx = context
                        ctx?.let {
                            // The positive button sets backgroundLocationAsked before asking
                            // again, so a denial of that follow-up request is not redirected to
                            // settings; the negative button only refreshes.
                            ExplanationDialog.showTitledExplanation(it, binding.root, permissionsPromptsConfig.backgroundLocationDialogHeader, permissionsPromptsConfig.backgroundLocationDialogTitle, permissionsPromptsConfig.backgroundLocationDialogMessage, permissionsPromptsConfig.backgroundLocationDisclosurePositiveText, permissionsPromptsConfig.backgroundLocationDisclosureNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor, { dialogInterface, i ->
                                backgroundLocationAsked = true
                                PermissionsHelper.requestLocationForVersion(activity as PermissionsPromptsActivity)
                            }, { dialogInterface, i -> onResume() })
                        }
                    }
                }
            }
            200 -> {
                // No grant check comes first here: when the rationale check is true, the request
                // is marked pending whatever the result, and the refresh still runs.
                if (PermissionsHelper.shouldShowRationaleForApi(Manifest.permission.POST_NOTIFICATIONS, activity as PermissionsPromptsActivity)) {
                    postNotificationsPending = true
                } else if (postNotificationsPending) {
                    postNotificationsPending = false
                    return
                } else if (!PermissionsHelper.isGranted(grantResults)) {
                    // Reached only on a denial with the rationale check false and no pending flag;
                    // the user is sent to the system settings for this app.
                    PermissionsHelper.openAppSettings(activity as PermissionsPromptsActivity)
                }
            }
        }
        // Refreshes the switches and the ring after every handled result except the early returns
        // above.
        onResume()
    }

    /**
     * Every color comes from overrideColorConfig. The panel background is a tinted drawable rather
     * than a flat color, so the drawable is kept and only its color changes.
     */
    private fun applyOverrideColors() {
        val xConfig = permissionsPromptsConfig.overrideColorConfig

        // Done text color
        doneCorner.setTextColor(xConfig.doneTextColor)
        // Skipped when the fragment has no context, which leaves the layout's default panel
        // background.
        context?.let { context ->
            AppCompatResources.getDrawable(context, R.drawable.power_layout_background)?.let { drawable ->
                val customDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(customDrawable, xConfig.powerLayoutColor)
                powerLayout.background = customDrawable
            }
        }


        // Layout
        layout.setBackgroundColor(xConfig.backgroundColor)

        // Text
        promptsHeader.setTextColor(xConfig.headerTextColor)
        circularProgressIndicator.setIndicatorColor(xConfig.progressIndicatorColor)
        circularProgressIndicator.setTrackColor(xConfig.progressTrackColor)
        powerPercentage.setTextColor(xConfig.powerPercentageColor)
        powerTitle.setTextColor(xConfig.powerTitleColor)
        notificationExplanation.setTextColor(xConfig.explanationTextColor)
        locationExplanation.setTextColor(xConfig.explanationTextColor)
    }

    /**
     * Runs when the score reaches 4. The water rise and the one-second fade of whiteMask to full
     * opacity happen only with the wave enabled, while the timer always receives doneDelay and
     * doneAction.
     */
    private fun startDoneTimer() {
        val timer = Timer()

        if (permissionsPromptsConfig.waveEnabled) {
            waveHelper.riseWater()

            ObjectAnimator.ofFloat(whiteMask, "alpha", 1f).apply {
                duration = 1000L
            }.start()
        }

        timer.startTimer(permissionsPromptsConfig.doneDelay, 0L, doneAction)
    }

    private fun initDoneAction() {
        doneAction = { activity?.finish() }
    }

    private fun syncLocationSwitch() {
        // Mirrors the real foreground location state and overwrites any flip made by the tap
        // handler.
        locationSwitch.isChecked = PermissionsHelper.hasLocationAccess(activity as AppCompatActivity)
    }

    private fun syncNotificationSwitch() {
        // Leaves the switch unchanged when no context is available.
        context?.let {
            notificationSwitch.isChecked = PermissionsHelper.areNotificationsEnabled(
                NotificationManagerCompat.from(it))
        }
    }

    /**
     * Maps the binding's generic ids to role names; for example firstSwitch is the notification
     * switch, and thirdDivider is the mask that startDoneTimer fades in.
     */
    private fun bindViews() {
        background = binding.iconImage
        doneCorner = binding.footerTextFive
        logoImage = binding.secondIconImage
        waveView = binding.waveView
        waveHelper = WaveHelper(waveView)
        powerLayout = binding.footerLayout
        layout = binding.contentLayout
        promptsHeader = binding.titleText
        circularProgressIndicator = binding.progressIndicator
        powerPercentage = binding.secondTitleText
        powerTitle = binding.descriptionText
        notificationSwitch = binding.firstSwitch
        notificationSwitchClickbox = binding.firstDivider
        notificationExplanation = binding.footerTextOne
        locationSwitch = binding.secondSwitch
        locationSwitchClickbox = binding.secondDivider
        locationExplanation = binding.footerTextTwo
        privacyPolicy = binding.footerTextThree
        seperator = binding.footerTextSix
        termsOfUse = binding.footerTextFour
        whiteMask = binding.thirdDivider
    }

    /**
     * Scores granted permissions so that a full set reaches 4 on both API ranges. On Android 13
     * and later, foreground location gives 1, background location adds 1 and notifications add 2;
     * for example, location plus notifications without background gives 3, shown as 75%. Below
     * Android 13 notifications are not counted, so location and background location give 2 each,
     * and foreground location alone shows 50%.
     */
    private fun updatePowerState(): Int {
        var powerState: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            powerState = if (PermissionsHelper.hasLocationAccess(activity as AppCompatActivity)) {
                1
            } else {
                0
            }
            if (PermissionsHelper.hasBackgroundLocation(activity as AppCompatActivity)) {
                powerState++
            }
            // Without a context the notification points are left out, so the score can stay below
            // 4 even when notifications are on.
            context?.let { ctx ->
                if (PermissionsHelper.areNotificationsEnabled(NotificationManagerCompat.from(ctx))) {
                    powerState += 2
                }
            }
        } else {
            powerState = if (PermissionsHelper.hasLocationAccess(activity as AppCompatActivity)) {
                2
            } else {
                0
            }
            if (PermissionsHelper.hasBackgroundLocation(activity as AppCompatActivity)) {
                powerState += 2
            }
        }

        // Each score maps to a quarter step: the text shows the score times 25 percent, and on API
        // 24 and later the ring animates to that same value.
        when (powerState) {
            0 -> {
                powerPercentage.text = "0%"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    circularProgressIndicator.setProgress(0, true)
                } else {
                    circularProgressIndicator.progress = 0
                }
            }
            1 -> {
                powerPercentage.text = "25%"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    circularProgressIndicator.setProgress(25, true)
                } else {
                    circularProgressIndicator.progress = 1
                }
            }
            2 -> {
                powerPercentage.text = "50%"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    circularProgressIndicator.setProgress(50, true)
                } else {
                    circularProgressIndicator.progress = 2
                }
            }
            3 -> {
                powerPercentage.text = "75%"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    circularProgressIndicator.setProgress(75, true)
                } else {
                    circularProgressIndicator.progress = 3
                }
            }
            4 -> {
                powerPercentage.text = "100%"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    circularProgressIndicator.setProgress(100, true)
                } else {
                    circularProgressIndicator.progress = 4
                }
            }
        }
        // Every refresh that finds all counted permissions granted starts the close sequence from
        // here.
        if (powerState == 4) startDoneTimer()
        return powerState
    }

    private fun setupViews() {
        // The done label lets the user close the screen at any time without granting anything.
        doneCorner.setOnClickListener() {
            activity?.finish()
        }

        // Loads the configured logo through ImageHelper only when a URI is given.
        permissionsPromptsConfig.logoImageUri?.let { uri ->
            logoImage.setImageDrawable(ImageHelper.loadDrawable(activity as Activity, uri))
            background.setAdjustViewBounds(true)
        }

        // With the wave enabled, the bundled sample logo shows only when no logoImageUri is set.
        if (permissionsPromptsConfig.waveEnabled) {
            // setupWaveLogo narrows the wave view to a quarter of its constraint width and sets
            // the sample logo. The call below then replaces that logo with the configured one when
            // a URI exists.
            val sampleLogo = R.drawable.sample_logo
            setupWaveLogo(0.25f, 0.75f, sampleLogo)
            waveView.visibility = View.VISIBLE
            logoImage.setImageDrawable(permissionsPromptsConfig.logoImageUri?.let { ImageHelper.loadDrawable(activity as Activity, it) } ?: this.resources.getDrawable(sampleLogo, this.resources.newTheme()))

            waveView.setShapeType(WaveView.ShapeType.SQUARE)
            waveView.setWaveColor(permissionsPromptsConfig.overrideColorConfig.backgroundColor, Color.parseColor("#00000000"))
            waveHelper.startWave()
        } else {
            waveView.visibility = View.GONE
        }


        // When a background image is configured, it fills the view with center crop.
        permissionsPromptsConfig.backgroundImageUri?.let { uri ->
            background.setImageDrawable(ImageHelper.loadDrawable(activity as Activity, uri))
            background.setAdjustViewBounds(true)
            background.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        promptsHeader.text = permissionsPromptsConfig.promptsHeaderText
        powerTitle.text = resources.getString(R.string.power_title)

        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so the notification row
        // is wired and shown there and hidden on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationSwitchClickbox.setOnClickListener {
                (activity as PermissionsPromptsActivity).analyticsListener.onEvent("permission_tap_push", Bundle())
                // A tap on an already-checked switch does nothing. Otherwise the switch is flipped
                // on at once as feedback, and the next onResume sets it back to the real state.
                if (!notificationSwitch.isChecked) {
                    notificationSwitch.toggle()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // When the rationale check is true, the dialog's positive button opens app
                        // settings; otherwise, in the branch below, it requests the notification
                        // permission directly.
                        if (PermissionsHelper.shouldShowRationaleForApi(Manifest.permission.POST_NOTIFICATIONS,
                            activity as PermissionsPromptsActivity) && context != null && activity != null) {
                            // The title flag only picks the titled or plain dialog; the texts and
                            // button actions are the same in both.
                            if (permissionsPromptsConfig.notificationDialogShowTitle) {
                                ExplanationDialog.showTitledExplanation(context!!, binding.root, permissionsPromptsConfig.notificationDialogHeader, permissionsPromptsConfig.notificationDialogTitle, permissionsPromptsConfig.notificationDialogMessage, permissionsPromptsConfig.notificationDialogPositiveText, permissionsPromptsConfig.notificationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor, { dialogInterface, i ->
                                    PermissionsHelper.openAppSettings(activity as PermissionsPromptsActivity)
                                },
                                    { dialogInterface, i -> onResume() })
                            } else {
                                ExplanationDialog.showExplanation(context!!, binding.root, permissionsPromptsConfig.notificationDialogHeader, permissionsPromptsConfig.notificationDialogMessage, permissionsPromptsConfig.notificationDialogPositiveText, permissionsPromptsConfig.notificationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor,
                                    { dialogInterface, i ->
                                        PermissionsHelper.openAppSettings(activity as PermissionsPromptsActivity)
                                    },
                                    { dialogInterface, i -> onResume() })
                            }
                        } else {
                            context?.let { ctx ->
                                activity?.let { act ->
                                    if (permissionsPromptsConfig.notificationDialogShowTitle) {
                                        ExplanationDialog.showTitledExplanation(ctx, binding.root, permissionsPromptsConfig.notificationDialogHeader, permissionsPromptsConfig.notificationDialogTitle, permissionsPromptsConfig.notificationDialogMessage, permissionsPromptsConfig.notificationDialogPositiveText, permissionsPromptsConfig.notificationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor, { dialogInterface, i -> PermissionsHelper.requestNotificationPermission(act as AppCompatActivity) },
                                            { dialogInterface, i -> onResume() })
                                    } else {
                                        ExplanationDialog.showExplanation(ctx, binding.root, permissionsPromptsConfig.notificationDialogHeader, permissionsPromptsConfig.notificationDialogMessage, permissionsPromptsConfig.notificationDialogPositiveText, permissionsPromptsConfig.notificationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor, { dialogInterface, i -> PermissionsHelper.requestNotificationPermission(act as AppCompatActivity) },
                                            { dialogInterface, i -> onResume() })
                                    }
                                }
                            }
                        }
                    } else {
                        if (context != null && activity != null) {
                            if (permissionsPromptsConfig.notificationDialogShowTitle) {
                                ExplanationDialog.showTitledExplanation(context!!, binding.root, permissionsPromptsConfig.notificationDialogHeader, permissionsPromptsConfig.notificationDialogTitle, permissionsPromptsConfig.notificationDialogMessage, permissionsPromptsConfig.notificationDialogPositiveText, permissionsPromptsConfig.notificationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor,
                                    { dialogInterface, i ->
                                        PermissionsHelper.openAppSettings(activity as PermissionsPromptsActivity)
                                    },
                                    { dialogInterface, i -> onResume() })
                            } else {
                                ExplanationDialog.showExplanation(context!!, binding.root, permissionsPromptsConfig.notificationDialogHeader, permissionsPromptsConfig.notificationDialogMessage, permissionsPromptsConfig.notificationDialogPositiveText, permissionsPromptsConfig.notificationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor,
                                    { dialogInterface, i ->
                                        PermissionsHelper.openAppSettings(activity as PermissionsPromptsActivity)
                                    },
                                    { dialogInterface, i -> onResume() })
                            }
                        }
                    }
                }
            }
            notificationExplanation.text = permissionsPromptsConfig.notificationExplanationText
            notificationExplanation.visibility = View.VISIBLE
            notificationSwitchClickbox.visibility = View.VISIBLE
            notificationSwitch.visibility = View.VISIBLE
        } else {
            notificationExplanation.visibility = View.GONE
            notificationSwitchClickbox.visibility = View.GONE
            notificationSwitch.visibility = View.GONE
        }


        // Three cases follow. An unchecked switch with no location rationale shows the location
        // dialog. An unchecked switch with a rationale shows it only while background location is
        // missing. A checked switch goes to the background-location flow.
        locationSwitchClickbox.setOnClickListener {
            (activity as PermissionsPromptsActivity).analyticsListener.onEvent("permission_screen_tap_location", Bundle())
            if (!locationSwitch.isChecked) {
                // Flipped on at once as feedback; onResume later resets it to the real state, for
                // example after the dialog's negative button.
                locationSwitch.toggle()
                if (!PermissionsHelper.shouldShowRationaleForApi(
                        Manifest.permission.ACCESS_FINE_LOCATION, activity as PermissionsPromptsActivity)
                    && !PermissionsHelper.shouldShowRationaleForApi(
                        Manifest.permission.ACCESS_COARSE_LOCATION, activity as PermissionsPromptsActivity)) {
                    context?.let { ctx ->
                        activity?.let { act ->
                            if (permissionsPromptsConfig.locationDialogShowTitle) {
                                ExplanationDialog.showTitledExplanation(ctx, binding.root, permissionsPromptsConfig.locationDialogHeader, permissionsPromptsConfig.locationDialogTitle, permissionsPromptsConfig.locationDialogMessage, permissionsPromptsConfig.locationDialogPositiveText, permissionsPromptsConfig.locationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor, { dialogInterface, i ->
                                    PermissionsHelper.requestLocationForVersion(act as AppCompatActivity)
                                },
                                    { dialogInterface, i -> onResume() })
                            } else {
                                ExplanationDialog.showExplanation(ctx, binding.root, permissionsPromptsConfig.locationDialogHeader, permissionsPromptsConfig.locationDialogMessage, permissionsPromptsConfig.locationDialogPositiveText, permissionsPromptsConfig.locationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor, { dialogInterface, i ->
                                    PermissionsHelper.requestLocationForVersion(act as AppCompatActivity)
                                },
                                    { dialogInterface, i -> onResume() })
                            }
                        }
                    }
                } else {
                    // Here a rationale is allowed for fine or coarse location, and the dialog is
                    // offered again only while background location is still missing.
                    context?.let { ctx ->
                        activity?.let { act ->
                            if (!PermissionsHelper.hasBackgroundLocation(act as AppCompatActivity)) {
                                if (permissionsPromptsConfig.locationDialogShowTitle) {
                                    ExplanationDialog.showTitledExplanation(ctx, binding.root, permissionsPromptsConfig.locationDialogHeader, permissionsPromptsConfig.locationDialogTitle, permissionsPromptsConfig.locationDialogMessage, permissionsPromptsConfig.locationDialogPositiveText, permissionsPromptsConfig.locationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor, { dialogInterface, i ->
                                        PermissionsHelper.requestLocationForVersion(act as AppCompatActivity)
                                    },
                                        { dialogInterface, i -> onResume() })
                                } else {
                                    ExplanationDialog.showExplanation(ctx, binding.root, permissionsPromptsConfig.locationDialogHeader, permissionsPromptsConfig.locationDialogMessage, permissionsPromptsConfig.locationDialogPositiveText, permissionsPromptsConfig.locationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor, { dialogInterface, i ->
                                        PermissionsHelper.requestLocationForVersion(act as AppCompatActivity)
                                    },
                                        { dialogInterface, i -> onResume() })
                                }
                            }
                        }
                    }
                }
            } else {
                // The switch is already on, so foreground location is held; only a missing
                // background grant leads anywhere, and a tap with background granted does nothing.
                context?.let { ctx ->
                    activity?.let { activity ->
                        if (!PermissionsHelper.hasBackgroundLocation(activity as AppCompatActivity)) {
                            // Set before either route, so a later denied location result with the
                            // rationale check false is not sent to settings a second time.
                            backgroundLocationAsked = true
                            // With the background rationale check false, the user goes straight to
                            // app settings. With it true, a titled background dialog comes first,
                            // and its positive button repeats requestLocationForVersion.
                            if (!PermissionsHelper.shouldShowRationaleForApi(Manifest.permission.ACCESS_BACKGROUND_LOCATION, activity)) {
                                Log.d("PERMISSION_PROMPTS", "showRationale false")
                                PermissionsHelper.openAppSettings(activity)
                            } else {
                                Log.d("PERMISSION_PROMPTS", "showRationale true")
                                ExplanationDialog.showTitledExplanation(ctx, binding.root, permissionsPromptsConfig.backgroundLocationDialogHeader, permissionsPromptsConfig.backgroundLocationDialogTitle, permissionsPromptsConfig.backgroundLocationDialogMessage, permissionsPromptsConfig.backgroundLocationDialogPositiveText, permissionsPromptsConfig.backgroundLocationDialogNegativeText, permissionsPromptsConfig.overrideColorConfig.dialogColor, { dialogInterface, i ->
                                    PermissionsHelper.requestLocationForVersion(
                                        activity as AppCompatActivity)
                                },
                                    { dialogInterface, i -> onResume() })
                            }
                        }
                    }
                }
            }
        }
        // The location row is set up on every API level, unlike the notification row.
        locationExplanation.text = permissionsPromptsConfig.locationExplanationText


        // The privacy, terms and separator views are shown or hidden together; the links open the
        // configured URLs in the activity's web view.
        if (permissionsPromptsConfig.showLegalLinks) {
            privacyPolicy.text = permissionsPromptsConfig.privacyPolicyText
            privacyPolicy.setOnClickListener {
                (activity as PermissionsPromptsActivity).showWebView(permissionsPromptsConfig.privacyPolicyUrl)
            }
            privacyPolicy.visibility = View.VISIBLE

            termsOfUse.text = permissionsPromptsConfig.termsOfUseText
            termsOfUse.setOnClickListener {
                (activity as PermissionsPromptsActivity).showWebView(permissionsPromptsConfig.termsOfUseUrl)
            }
            termsOfUse.visibility = View.VISIBLE

            seperator.visibility = View.VISIBLE
        } else {
            privacyPolicy.visibility = View.GONE
            termsOfUse.visibility = View.GONE
            seperator.visibility = View.GONE
        }

    }

    /**
     * The cast requires waveView's layout params to be ConstraintLayout params, and requestLayout
     * makes the new percentage width take effect.
     */
    private fun setupWaveLogo(waveSmallWidth: Float, waveLargeWidth: Float, logoId: Int) {
        if (waveView != null) {
            var param: ConstraintLayout.LayoutParams =
                waveView.layoutParams as ConstraintLayout.LayoutParams
            param.matchConstraintPercentWidth = waveSmallWidth
            waveView.requestLayout()
            logoImage.setImageResource(logoId)
        }
    }

    companion object {
        /**
         * The config goes into the arguments bundle under the key onAttach reads, so it comes back
         * with the fragment when the system recreates it.
         */
        fun create(permissionsPromptsConfig: PermissionsPromptsConfig): PermissionsPromptsProgressFragment {
            val view = PermissionsPromptsProgressFragment()
            val args = Bundle()
            args.putParcelable("permissionsPromptsConfig", permissionsPromptsConfig)
            view.arguments = args

            return view
        }
    }
}
