/*
 * Shows a screen explaining why the app wants a permission group. The group arrives as the
 * standard permission-group intent extra, and the app's own label is matched against the AppName
 * display names. A reason string is then picked by app and group, falling back to a default
 * reason. That reason is shown after the quoted label, with web URLs made clickable. The action
 * bar title is set to the raw group name.
 */
package com.nortafen.util.dataaccess

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify

import com.nortafen.util.R
import com.nortafen.util.UtilBaseActivity
import com.nortafen.util.databinding.ActivityDataAccessRationaleBinding

class DataAccessRationaleActivity : UtilBaseActivity() {
    /**
     * Set in onCreate before any other use; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityDataAccessRationaleBinding
    private lateinit var currentApp: AppName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDataAccessRationaleBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        val headerText = getString(R.string.N)
        // Null when the activity is started without the extra; then the default reason is kept and
        // the action bar title is cleared.
        val permissionGroup = intent.getStringExtra(Intent.EXTRA_PERMISSION_GROUP_NAME)

        // labelRes is 0 when the label was given as a literal string rather than a resource, so
        // the non-localized label is read instead of calling getString(0).
        val appName = applicationContext.applicationInfo.labelRes.let {
            if (it == 0) applicationInfo.nonLocalizedLabel.toString() else getString(it)
        }
        // The label must equal a display name exactly, case included; any other label resolves to
        // the final enum entry.
        currentApp = resolveAppName(appName)

        // This default survives when the app matches no branch below, the group is null, or the
        // group is not one of the four handled groups.
        var dataAccessReason = getString(R.string.U0)

        // Each of the four branches handles the same four permission groups and differs only in
        // the string resources it picks; the fallback enum entry has no branch and always gets the
        // default reason.
        if (currentApp == AppName.LISTEASE) {
            permissionGroup?.let {
                when (permissionGroup) {
                    Manifest.permission_group.LOCATION -> {
                        dataAccessReason =
                            getString(R.string.S0)
                    }

                    Manifest.permission_group.CONTACTS -> {
                        dataAccessReason =
                            getString(R.string.R0)
                    }

                    Manifest.permission_group.CAMERA -> {
                        dataAccessReason =
                            getString(R.string.Q0)
                    }

                    Manifest.permission_group.NOTIFICATIONS -> {
                        dataAccessReason =
                            getString(R.string.T0)
                    }
                }
            }
        } else if (currentApp == AppName.CHECKPOINTS) {
            permissionGroup?.let {
                when (permissionGroup) {
                    Manifest.permission_group.LOCATION -> {
                        dataAccessReason =
                            getString(R.string.L)
                    }

                    Manifest.permission_group.CONTACTS -> {
                        dataAccessReason =
                            getString(R.string.K)
                    }

                    Manifest.permission_group.CAMERA -> {
                        dataAccessReason =
                            getString(R.string.J)
                    }

                    Manifest.permission_group.NOTIFICATIONS -> {
                        dataAccessReason =
                            getString(R.string.M)
                    }
                }
            }
        } else if (currentApp == AppName.KEYRING) {
            permissionGroup?.let {
                when (permissionGroup) {
                    Manifest.permission_group.LOCATION -> {
                        dataAccessReason =
                            getString(R.string.O0)
                    }

                    Manifest.permission_group.CONTACTS -> {
                        dataAccessReason =
                            getString(R.string.N0)
                    }

                    Manifest.permission_group.CAMERA -> {
                        dataAccessReason =
                            getString(R.string.M0)
                    }

                    Manifest.permission_group.NOTIFICATIONS -> {
                        dataAccessReason =
                            getString(R.string.P0)
                    }
                }
            }
        } else if (currentApp == AppName.OUTOFMILK) {
            permissionGroup?.let {
                when (permissionGroup) {
                    Manifest.permission_group.LOCATION -> {
                        dataAccessReason =
                            getString(R.string.X0)
                    }

                    Manifest.permission_group.CONTACTS -> {
                        dataAccessReason =
                            getString(R.string.W0)
                    }

                    Manifest.permission_group.CAMERA -> {
                        dataAccessReason =
                            getString(R.string.V0)
                    }

                    Manifest.permission_group.NOTIFICATIONS -> {
                        dataAccessReason =
                            getString(R.string.Y0)
                    }
                }
            }
        }

        // With a label of Foo and a reason of needs your location, the shown text is "Foo" needs
        // your location: the label in double quotes, then one space, then the reason.
        val reason = "\"$appName\" $dataAccessReason"
        binding.rationaleText.text = reason
        // Runs after the text is set because Linkify adds URL spans to the text currently in the
        // view; setting the text again afterwards would drop them.
        Linkify.addLinks(binding.rationaleText, Linkify.WEB_URLS)

        // The title is the group constant itself, for example android.permission-group.LOCATION,
        // not a localized label.
        supportActionBar?.setTitle(permissionGroup)
        supportActionBar?.show()
    }

    /**
     * Plain string equality against each display name in turn; the first match wins, and no match
     * gives the fallback entry.
     */
    private fun resolveAppName(appName: String): AppName {
        return when (appName) {
            AppName.LISTEASE.displayName() -> AppName.LISTEASE
            AppName.CHECKPOINTS.displayName() -> AppName.CHECKPOINTS
            AppName.KEYRING.displayName() -> AppName.KEYRING
            AppName.OUTOFMILK.displayName() -> AppName.OUTOFMILK
            else -> AppName.INMARKET
        }
    }

    /**
     * Each constant carries the label text it is matched against in resolveAppName.
     */
    enum class AppName(private val appName: String) {
        LISTEASE("List Ease"), CHECKPOINTS("CheckPoints"), KEYRING("Key Ring"), OUTOFMILK("Out of Milk"), INMARKET(
            "Acme"
        );

        fun displayName() = appName
    }
}
