/*
 * Shows a privacy settings screen with switches for location, notifications and camera, a list of
 * privacy resources and an optional delete row, all run through the host PrivacyCenterActivity.
 * newInstance puts the config, the resources and the account flag into the arguments bundle. The
 * fragment lifecycle then reads that data in a fixed order: onAttach reads the arguments, onCreate
 * builds the adapter from them, and onCreateView binds the adapter and the label texts. Each
 * onResume calls refreshPermissionStates, which reads the current grant state into the switches
 * and only then attaches listeners. Toggling a switch shows a host dialog and logs an accept or
 * decline event through the host's analyticsListener. The dialog's buttons then request the
 * permission, open app settings, or re-sync the switches on cancel.
 */
package com.nortafen.util.privacycenter

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortafen.util.AnalyticsLogger
import com.nortafen.util.databinding.FragmentPrivacyCenterHomeBinding
import com.nortafen.util.permissions.PermissionsHelper

/**
 * Assumes its host activity is PrivacyCenterActivity, because every dialog, analytics call and
 * resource action casts activity to it. Any other host throws ClassCastException at the first such
 * call.
 */
class PrivacyCenterHomeFragment : Fragment() {

    /**
     * The bound views below are reassigned on every onCreateView, so after the view is recreated
     * they point at the new hierarchy. Reading any of them before the first onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentPrivacyCenterHomeBinding: FragmentPrivacyCenterHomeBinding
    lateinit var privacyResourcesRecyclerView: RecyclerView
    /**
     * Set only in onAttach from the arguments. If that key is missing, this field stays
     * uninitialized and onCreateView throws when it reads the texts.
     */
    lateinit var privacyCenterConfig: PrivacyCenterConfig
    /**
     * Filled in onAttach and read once in onCreate to build the adapter. A failed element cast
     * leaves it as an empty array, while a missing key leaves it uninitialized.
     */
    lateinit var privacyResources: Array<PrivacyResource>
    /**
     * Created in onCreate, once per fragment instance, so it outlives the view and is attached
     * again in each onCreateView.
     */
    lateinit var privacyResourcesAdapter: PrivacyResourcesAdapter
    lateinit var permissionsTitle: TextView
    lateinit var locationTitle: TextView
    lateinit var notificationTitle: TextView
    lateinit var cameraTitle: TextView
    lateinit var locationSwitch: SwitchCompat
    lateinit var notificationSwitch: SwitchCompat
    lateinit var cameraSwitch: SwitchCompat
    /**
     * The three update labels all show config.updateText and are visible only while their
     * permission is off, or while the switch shows off.
     */
    lateinit var locationUpdate: TextView
    lateinit var notificationUpdate: TextView
    lateinit var cameraUpdate: TextView
    lateinit var resourcesTitle: TextView
    /**
     * Tapping this row asks the host for its confirmation dialog. refreshPermissionStates shows
     * the row only when showAccount is true.
     */
    lateinit var deleteLayout: ConstraintLayout
    lateinit var deleteTitle: TextView

    /**
     * Defaults to false and is overwritten in onAttach. It is read on every refresh to show or
     * hide deleteLayout.
     */
    private var showAccount: Boolean = false

    companion object {
        /**
         * Stores all inputs in the arguments bundle rather than in fields, so the FragmentManager
         * can rebuild the fragment with the same data. The three keys used here must match the
         * ones read in onAttach.
         */
        fun newInstance(
            privacyCenterConfig: PrivacyCenterConfig,
            privacyResources: Array<PrivacyResource>,
            showAccount: Boolean
        ): PrivacyCenterHomeFragment {
            val fragment = PrivacyCenterHomeFragment()

            val bundle = Bundle()
            bundle.putParcelable("privacyCenterConfig", privacyCenterConfig)
            bundle.putParcelableArray("privacyResources", privacyResources)
            bundle.putBoolean("showAccount", showAccount)

            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Runs after onCreate, so privacyResourcesAdapter already exists here and can be attached to
     * the list before any text is bound.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("PRIVACY_CENTER", "Fragment: onCreateView")
        // Passing false for attachToRoot leaves adding the root view to the container to the
        // fragment machinery.
        fragmentPrivacyCenterHomeBinding =
            FragmentPrivacyCenterHomeBinding.inflate(inflater, container, false)

        privacyResourcesRecyclerView = fragmentPrivacyCenterHomeBinding.privacyResourcesRecyclerView
        privacyResourcesRecyclerView.adapter = privacyResourcesAdapter

        // The list sits inside the page layout, so it does not scroll on its own
        privacyResourcesRecyclerView.layoutManager =
            object : LinearLayoutManager(context) {
                // Returning false stops this manager from taking vertical scroll gestures, so the
                // enclosing layout handles them.
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

        permissionsTitle = fragmentPrivacyCenterHomeBinding.privacyCenterPermissionsTitle
        locationTitle = fragmentPrivacyCenterHomeBinding.privacyCenterLocationTitle
        locationUpdate = fragmentPrivacyCenterHomeBinding.locationUpdate
        locationSwitch = fragmentPrivacyCenterHomeBinding.locationSwitch
        notificationTitle = fragmentPrivacyCenterHomeBinding.privacyCenterPushTitle
        notificationUpdate = fragmentPrivacyCenterHomeBinding.notificationUpdate
        notificationSwitch = fragmentPrivacyCenterHomeBinding.notificationSwitch
        cameraTitle = fragmentPrivacyCenterHomeBinding.privacyCenterCameraTitle
        cameraUpdate = fragmentPrivacyCenterHomeBinding.cameraUpdate
        cameraSwitch = fragmentPrivacyCenterHomeBinding.cameraSwitch
        deleteLayout = fragmentPrivacyCenterHomeBinding.deleteLayout
        deleteTitle = fragmentPrivacyCenterHomeBinding.deleteTitle
        resourcesTitle = fragmentPrivacyCenterHomeBinding.privacyCenterResourcesTitle

        // Every label text comes from the config, and the same updateText string is reused for all
        // three update labels.
        permissionsTitle.text = privacyCenterConfig.permissionsTitleText
        locationTitle.text = privacyCenterConfig.locationTitleText
        locationUpdate.text = privacyCenterConfig.updateText
        notificationTitle.text = privacyCenterConfig.notificationTitleText
        notificationUpdate.text = privacyCenterConfig.updateText
        cameraTitle.text = privacyCenterConfig.cameraTitleText
        cameraUpdate.text = privacyCenterConfig.updateText
        resourcesTitle.text = privacyCenterConfig.resourcesTitleText

        deleteLayout.setOnClickListener {
            // The cast runs when the row is tapped, not when the listener is set, so the host type
            // is checked only at that moment.
            val activity = activity as PrivacyCenterActivity
            activity.showConfirmDialog()
        }

        deleteTitle.text = privacyCenterConfig.deleteTitleText


        return fragmentPrivacyCenterHomeBinding.root
    }

    /**
     * Runs each time the screen comes back, including when the user returns from the app settings
     * opened by the dialogs. The switches therefore show the grant state read at that moment.
     */
    override fun onResume() {
        super.onResume()

        Log.d("PRIVACY_CENTER", "showAccount: $showAccount")
        refreshPermissionStates()
    }

    /**
     * The order of steps matters. First the listeners are cleared, then the switch states are set
     * from live permission checks, and only then are the listeners attached again. Setting
     * isChecked while a listener is attached would fire it and open a dialog as if the user had
     * toggled the switch. Cancel handlers call this method again, which snaps a switch back to the
     * real state. Example: with camera denied, the user turns the switch on and cancels dialog
     * 300. The refresh reads the denial and sets the switch off without firing its listener.
     */
    private fun refreshPermissionStates() {
        // Declared here so that every dialog callback below captures and writes this same variable
        // just before logging.
        var eventName: String
        // One bundle is shared by all callbacks created in this call. Each callback overwrites the
        // type and action keys before logging, and every refresh makes a fresh bundle.
        val eventParams: Bundle = Bundle()

        locationSwitch.setOnCheckedChangeListener(null)
        notificationSwitch.setOnCheckedChangeListener(null)
        cameraSwitch.setOnCheckedChangeListener(null)

        // Visibility is set on every refresh. GONE also removes the row from layout instead of
        // leaving empty space.
        if (showAccount) {
            deleteLayout.visibility = View.VISIBLE
        } else {
            deleteLayout.visibility = View.GONE
        }

        // Set initial permission states
        activity?.let {
            // Either coarse or fine location counts as granted. With only coarse granted, the
            // switch is on and the update label is hidden.
            if (PermissionsHelper.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, it) || PermissionsHelper.checkPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION, it
                )
            ) {
                // This runs while the listener is removed, so changing the checked state here
                // opens no dialog.
                locationSwitch.isChecked = true
                locationUpdate.visibility = View.GONE
            } else {
                locationSwitch.isChecked = false
                locationUpdate.visibility = View.VISIBLE
            }
        }

        activity?.let {
            // Reads the state through a NotificationManagerCompat built from the activity's base
            // context, not through checkPermission as the other two switches do.
            if (PermissionsHelper.areNotificationsEnabled(NotificationManagerCompat.from(it.baseContext))) {
                notificationSwitch.isChecked = true
                notificationUpdate.visibility = View.GONE
            } else {
                notificationSwitch.isChecked = false
                notificationUpdate.visibility = View.VISIBLE
            }
        }

        activity?.let {
            if (PermissionsHelper.checkPermission(Manifest.permission.CAMERA, it)) {
                cameraSwitch.isChecked = true
                cameraUpdate.visibility = View.GONE
            } else {
                cameraSwitch.isChecked = false
                cameraUpdate.visibility = View.VISIBLE
            }
        }

        // Turning the switch on hides the update label at once, before any grant happens. If the
        // user cancels, the refresh shows it again when the permission is still missing.
        locationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                locationUpdate.visibility = View.GONE

                // When neither location permission wants a rationale, dialog 200 logs a grant
                // action. Otherwise dialog 201 logs an open-settings action. Both positive actions
                // end in requestLocationForVersion, so the two branches differ only in the dialog
                // id and the logged action.
                if (!PermissionsHelper.shouldShowRationaleForApi(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        activity as PrivacyCenterActivity
                    ) && !PermissionsHelper.shouldShowRationaleForApi(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        activity as PrivacyCenterActivity
                    )
                ) {
                    (activity as PrivacyCenterActivity).showDialog(dialogId = 200, false, null,
                        positiveAction = { dialog, _ ->
                            val logger = AnalyticsLogger.Companion
                            eventName = logger.acceptEventName()
                            eventParams.putString(logger.typeKey(), logger.locationType())
                            eventParams.putString(logger.actionKey(), logger.grantAction())

                            (activity as PrivacyCenterActivity).analyticsListener
                                .onEvent(eventName, eventParams)

                            dialog?.dismiss()
                            activity?.let {
                                // Nothing here re-reads the grant state. That happens in the next
                                // refreshPermissionStates, run from onResume, so until then the
                                // switch keeps the position the user chose.
                                PermissionsHelper.requestLocationForVersion(it as AppCompatActivity)
                            }
                        },
                        cancelAction = { dialog, _ ->
                            val logger = AnalyticsLogger.Companion
                            eventName = logger.declineEventName()
                            eventParams.putString(logger.typeKey(), logger.locationType())
                            eventParams.putString(logger.actionKey(), logger.grantAction())

                            (activity as PrivacyCenterActivity).analyticsListener
                                .onEvent(eventName, eventParams)

                            dialog?.cancel()

                            refreshPermissionStates()
                        })
                } else {
                    (activity as PrivacyCenterActivity).showDialog(dialogId = 201, false, null,
                        positiveAction = { dialog, _ ->
                            val logger = AnalyticsLogger.Companion
                            eventName = logger.acceptEventName()
                            eventParams.putString(logger.typeKey(), logger.locationType())
                            eventParams.putString(logger.actionKey(), logger.openSettingsAction())

                            (activity as PrivacyCenterActivity).analyticsListener
                                .onEvent(eventName, eventParams)

                            dialog?.dismiss()
                            activity?.let {
                                PermissionsHelper.requestLocationForVersion(it as AppCompatActivity)
                            }
                        },
                        cancelAction = { dialog, _ ->
                            val logger = AnalyticsLogger.Companion
                            eventName = logger.declineEventName()
                            eventParams.putString(logger.typeKey(), logger.locationType())
                            eventParams.putString(logger.actionKey(), logger.openSettingsAction())

                            (activity as PrivacyCenterActivity).analyticsListener
                                .onEvent(eventName, eventParams)

                            dialog?.cancel()

                            refreshPermissionStates()
                        })
                }
            } else {
                // Turning the switch off goes through dialog 202. Its positive action only opens
                // app settings, and cancel re-syncs the switch to on if the permission is still
                // granted.
                locationUpdate.visibility = View.VISIBLE

                (activity as PrivacyCenterActivity).showDialog(dialogId = 202, false, null,
                    positiveAction = { dialog, _ ->
                        val logger = AnalyticsLogger.Companion
                        eventName = logger.acceptEventName()
                        eventParams.putString(logger.typeKey(), logger.locationType())
                        eventParams.putString(logger.actionKey(), logger.disableAction())

                        (activity as PrivacyCenterActivity).analyticsListener
                            .onEvent(eventName, eventParams)

                        dialog?.dismiss()

                        if (activity != null) {
                            // The null check skips opening settings when the fragment is no longer
                            // attached to an activity at click time.
                            PermissionsHelper.openAppSettings(activity as AppCompatActivity)
                        }
                    },
                    cancelAction = { dialog, _ ->
                        val logger = AnalyticsLogger.Companion
                        eventName = logger.declineEventName()
                        eventParams.putString(logger.typeKey(), logger.locationType())
                        eventParams.putString(logger.actionKey(), logger.disableAction())

                        (activity as PrivacyCenterActivity).analyticsListener
                            .onEvent(eventName, eventParams)

                        dialog?.cancel()

                        refreshPermissionStates()
                    })
            }
        }

        // Has the same structure as the location listener, except that the API level also decides
        // between a direct request and app settings.
        notificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                notificationUpdate.visibility = View.GONE

                // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so the
                // rationale check and the direct request appear only on this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // With a rationale pending, dialog 101 sends the user to app settings and logs
                    // an open-settings action. Without one, dialog 100 requests the permission
                    // directly.
                    if (PermissionsHelper.shouldShowRationaleForApi(
                            Manifest.permission.POST_NOTIFICATIONS,
                            activity as PrivacyCenterActivity
                        )
                    ) {
                        (activity as PrivacyCenterActivity).showDialog(dialogId = 101, false, null,
                            positiveAction = { dialog, _ ->
                                val logger = AnalyticsLogger.Companion
                                eventName = logger.acceptEventName()
                                eventParams.putString(logger.typeKey(), logger.notificationType())
                                eventParams.putString(logger.actionKey(), logger.openSettingsAction())

                                (activity as PrivacyCenterActivity).analyticsListener
                                    .onEvent(eventName, eventParams)

                                dialog?.dismiss()

                                if (activity != null) {
                                    PermissionsHelper.openAppSettings(activity as AppCompatActivity)
                                }
                            },
                            cancelAction = { dialog, _ ->
                                val logger = AnalyticsLogger.Companion
                                eventName = logger.declineEventName()
                                eventParams.putString(logger.typeKey(), logger.notificationType())
                                eventParams.putString(logger.actionKey(), logger.openSettingsAction())

                                (activity as PrivacyCenterActivity).analyticsListener
                                    .onEvent(eventName, eventParams)

                                dialog?.cancel()

                                refreshPermissionStates()
                            })
                    } else {
                        (activity as PrivacyCenterActivity).showDialog(dialogId = 100, false, null,
                            positiveAction = { dialog, _ ->
                                val logger = AnalyticsLogger.Companion
                                eventName = logger.acceptEventName()
                                eventParams.putString(logger.typeKey(), logger.notificationType())
                                eventParams.putString(logger.actionKey(), logger.grantAction())

                                (activity as PrivacyCenterActivity).analyticsListener
                                    .onEvent(eventName, eventParams)

                                dialog?.dismiss()

                                activity?.let {
                                    // After the request, the switch stays on until the next
                                    // refresh, which may set it back off if the user denies the
                                    // prompt.
                                    PermissionsHelper.requestNotificationPermission(it as AppCompatActivity)
                                }
                            },
                            cancelAction = { dialog, _ ->
                                val logger = AnalyticsLogger.Companion
                                eventName = logger.declineEventName()
                                eventParams.putString(logger.typeKey(), logger.notificationType())
                                eventParams.putString(logger.actionKey(), logger.grantAction())

                                (activity as PrivacyCenterActivity).analyticsListener
                                    .onEvent(eventName, eventParams)

                                dialog?.cancel()

                                refreshPermissionStates()
                            })
                    }
                } else {
                    (activity as PrivacyCenterActivity).showDialog(dialogId = 100, false, null,
                        positiveAction = { dialog, _ ->
                            val logger = AnalyticsLogger.Companion
                            eventName = logger.acceptEventName()
                            eventParams.putString(logger.typeKey(), logger.notificationType())
                            eventParams.putString(logger.actionKey(), logger.grantAction())

                            (activity as PrivacyCenterActivity).analyticsListener
                                .onEvent(eventName, eventParams)

                            dialog?.dismiss()

                            if (activity != null) {
                                // Below API 33, dialog 100 is reused and still logs a grant
                                // action, but its positive action opens app settings instead of
                                // requesting a permission.
                                PermissionsHelper.openAppSettings(activity as AppCompatActivity)
                            }
                        },
                        cancelAction = { dialog, _ ->
                            val logger = AnalyticsLogger.Companion
                            eventName = logger.declineEventName()
                            eventParams.putString(logger.typeKey(), logger.notificationType())
                            eventParams.putString(logger.actionKey(), logger.grantAction())

                            (activity as PrivacyCenterActivity).analyticsListener
                                .onEvent(eventName, eventParams)

                            dialog?.cancel()

                            refreshPermissionStates()
                        })
                }

            } else {
                // Disabling notifications goes through dialog 102, whose positive action opens app
                // settings and whose cancel re-syncs the switch.
                notificationUpdate.visibility = View.VISIBLE

                (activity as PrivacyCenterActivity).showDialog(dialogId = 102, false, null,
                    positiveAction = { dialog, _ ->
                        val logger = AnalyticsLogger.Companion
                        eventName = logger.acceptEventName()
                        eventParams.putString(logger.typeKey(), logger.notificationType())
                        eventParams.putString(logger.actionKey(), logger.disableAction())

                        (activity as PrivacyCenterActivity).analyticsListener
                            .onEvent(eventName, eventParams)

                        dialog?.dismiss()

                        if (activity != null) {
                            PermissionsHelper.openAppSettings(activity as AppCompatActivity)
                        }
                    },
                    cancelAction = { dialog, _ ->
                        val logger = AnalyticsLogger.Companion
                        eventName = logger.declineEventName()
                        eventParams.putString(logger.typeKey(), logger.notificationType())
                        eventParams.putString(logger.actionKey(), logger.disableAction())

                        (activity as PrivacyCenterActivity).analyticsListener
                            .onEvent(eventName, eventParams)

                        dialog?.cancel()

                        refreshPermissionStates()
                    })
            }
        }

        cameraSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cameraUpdate.visibility = View.GONE

                // Camera follows the notification logic on API 33. A pending rationale leads to
                // dialog 301 and app settings, otherwise dialog 300 requests the permission
                // directly.
                if (PermissionsHelper.shouldShowRationaleForApi(
                        Manifest.permission.CAMERA,
                        activity as PrivacyCenterActivity
                    )
                ) {
                    (activity as PrivacyCenterActivity).showDialog(dialogId = 301, false, null,
                        positiveAction = { dialog, _ ->
                            val logger = AnalyticsLogger.Companion
                            eventName = logger.acceptEventName()
                            eventParams.putString(logger.typeKey(), logger.cameraType())
                            eventParams.putString(logger.actionKey(), logger.openSettingsAction())

                            (activity as PrivacyCenterActivity).analyticsListener
                                .onEvent(eventName, eventParams)

                            dialog?.dismiss()

                            Log.d("PRIVACY_CENTER", "Open Settings.")

                            if (activity != null) {
                                PermissionsHelper.openAppSettings(activity as AppCompatActivity)
                            }
                        },
                        cancelAction = { dialog, _ ->
                            val logger = AnalyticsLogger.Companion
                            eventName = logger.declineEventName()
                            eventParams.putString(logger.typeKey(), logger.cameraType())
                            eventParams.putString(logger.actionKey(), logger.openSettingsAction())

                            (activity as PrivacyCenterActivity).analyticsListener
                                .onEvent(eventName, eventParams)

                            dialog?.cancel()

                            refreshPermissionStates()
                        })
                } else {
                    (activity as PrivacyCenterActivity).showDialog(dialogId = 300, false, null,
                        positiveAction = { dialog, _ ->
                            val logger = AnalyticsLogger.Companion
                            eventName = logger.acceptEventName()
                            eventParams.putString(logger.typeKey(), logger.cameraType())
                            eventParams.putString(logger.actionKey(), logger.grantAction())

                            (activity as PrivacyCenterActivity).analyticsListener
                                .onEvent(eventName, eventParams)

                            dialog?.dismiss()

                            Log.d("PRIVACY_CENTER", "Request camera permission.")

                            activity?.let {
                                // The result of this request is not handled here. It shows up in
                                // the switch only when refreshPermissionStates runs again.
                                PermissionsHelper.requestCameraPermission(it as AppCompatActivity)
                            }
                        },
                        cancelAction = { dialog, _ ->
                            val logger = AnalyticsLogger.Companion
                            eventName = logger.declineEventName()
                            eventParams.putString(logger.typeKey(), logger.cameraType())
                            eventParams.putString(logger.actionKey(), logger.grantAction())

                            (activity as PrivacyCenterActivity).analyticsListener
                                .onEvent(eventName, eventParams)

                            dialog?.cancel()

                            refreshPermissionStates()
                        })
                }
            } else {
                // Dialog 302 handles turning the camera off. Like the other off paths, its
                // positive action opens app settings and its cancel re-syncs the switches.
                cameraUpdate.visibility = View.VISIBLE

                (activity as PrivacyCenterActivity).showDialog(dialogId = 302, false, null,
                    positiveAction = { dialog, _ ->
                        val logger = AnalyticsLogger.Companion
                        eventName = logger.acceptEventName()
                        eventParams.putString(logger.typeKey(), logger.cameraType())
                        eventParams.putString(logger.actionKey(), logger.disableAction())

                        (activity as PrivacyCenterActivity).analyticsListener
                            .onEvent(eventName, eventParams)

                        dialog?.dismiss()

                        if (activity != null) {
                            PermissionsHelper.openAppSettings(activity as AppCompatActivity)
                        }
                    },
                    cancelAction = { dialog, _ ->
                        val logger = AnalyticsLogger.Companion
                        eventName = logger.declineEventName()
                        eventParams.putString(logger.typeKey(), logger.cameraType())
                        eventParams.putString(logger.actionKey(), logger.disableAction())

                        (activity as PrivacyCenterActivity).analyticsListener
                            .onEvent(eventName, eventParams)

                        dialog?.cancel()

                        refreshPermissionStates()
                    })
            }
        }
    }

    /**
     * Reads the arguments before onCreate runs, because onCreate needs privacyResources to build
     * the adapter.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A value is assigned only if both the arguments and the key exist. Otherwise the lateinit
        // field stays unset.
        arguments?.getParcelable<PrivacyCenterConfig>("privacyCenterConfig")?.let {
            privacyCenterConfig = it
        }

        arguments?.getParcelableArray("privacyResources")?.let {
            // getParcelableArray returns Array<Parcelable>, so each element is cast to
            // PrivacyResource. Any failed cast logs the message and falls back to an empty array,
            // so the adapter shows no rows.
            privacyResources = try {
                it.map {
                    it as PrivacyResource
                }.toTypedArray()
            } catch (e: Exception) {
                Log.e("PRIVACY_CENTER", "Parcelable exception: ${e.localizedMessage}")
                arrayOf()
            }
        }

        // getBoolean returns false when the key is absent, so this let only guards against null
        // arguments.
        arguments?.getBoolean("showAccount")?.let {
            showAccount = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The lambda runs on each resource tap. It logs a resource event and then opens the
        // resource through the host.
        privacyResourcesAdapter = PrivacyResourcesAdapter(privacyResources) {
            val logger = AnalyticsLogger.Companion
            val eventName = logger.resourceEventName()
            val params = Bundle()

            // Matching is on the exact title text, so a changed title in the resources array no
            // longer matches. Two pairs share a value: Terms of Service and Terms of Use both log
            // termsValue, and About and About Us both log aboutValue. A title outside this list
            // adds no key, and the event is still sent with an empty bundle.
            when (it.title) {
                "Terms of Service" -> params.putString(logger.resourceKey(), logger.termsValue())
                "Privacy Policy" -> params.putString(logger.resourceKey(), logger.privacyPolicyValue())
                "Support" -> params.putString(logger.resourceKey(), logger.supportValue())
                "About" -> params.putString(logger.resourceKey(), logger.aboutValue())
                "Third-Party Software" -> params.putString(logger.resourceKey(), logger.thirdPartyValue())
                "Terms of Use" -> params.putString(logger.resourceKey(), logger.termsValue())
                "About Us" -> params.putString(logger.resourceKey(), logger.aboutValue())
                "Contact Us" -> params.putString(logger.resourceKey(), logger.contactValue())
            }

            (activity as PrivacyCenterActivity).analyticsListener.onEvent(eventName, params)
            // The event is sent before the host opens the resource, so it is recorded even when
            // opening fails.
            showResource(it)
        }
    }

    /**
     * Logs the url and passes the whole resource to the host, which decides how it is shown.
     */
    private fun showResource(resource: PrivacyResource) {
        Log.d("PRIVACY_CENTER", "Url: ${resource.url}")

        val activity = activity as PrivacyCenterActivity
        activity.openPrivacyResource(resource)
    }
}
