/*
 * Runs a privacy center screen with an account-deletion flow. readIntent fills the configuration,
 * resources, account flag, delete URL and delete parameters from the launch intent, then onCreate
 * shows the home fragment and builds the Retrofit service. A delete moves from showConfirmDialog
 * to onDeleteClicked to the password dialog. From there it either goes to the host app through
 * analyticsListener or to submitDelete, whose callback shows a success or failure dialog. Results
 * can also arrive later through onNewIntent from sendDeleteResult. Every dialog passes through
 * showDialog, and finish reports deleteSucceeded and menuUp back to the caller.
 */
package com.nortafen.util.privacycenter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.facebook.CallbackManager
import com.nortafen.util.AnalyticsLogger
import com.nortafen.util.R
import com.nortafen.util.UtilBaseActivity
import com.nortafen.util.analytics.AnalyticsListener
import com.nortafen.util.databinding.ActivityPrivacyCenterBinding
import com.nortafen.util.networking.ApiService
import com.nortafen.util.networking.NetworkConnectionInterceptor
import com.nortafen.util.networking.NoConnectivityException
import com.nortafen.util.permissions.PermissionsHelper
import com.nortafen.util.webview.WebViewFragment
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.math.BigInteger
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.HashMap

/**
 * Shows one fragment at a time in the container R.id.l0, swapping between the home fragment and a
 * web view by replace transactions that this class never adds to the back stack.
 */
class PrivacyCenterActivity : UtilBaseActivity() {

    /**
     * Assigned in onCreate after readIntent. showDialog inflates its views against binding.root,
     * so no dialog can be built before onCreate sets this.
     */
    private lateinit var binding: ActivityPrivacyCenterBinding

    private lateinit var privacyCenterConfig: PrivacyCenterConfig
    /**
     * Stays empty unless the launch intent carries a "privacyCenterResources" array.
     */
    private var privacyCenterResources: Array<PrivacyResource> = emptyArray()
    /**
     * Also the Retrofit base URL. It stays null unless the launch intent supplies a non-null
     * string.
     */
    private var deleteUrl: String? = null
    /**
     * String-only copy of the launch bundle. submitDelete creates it when null and writes its
     * "validation" key into it, so each submit overwrites that key.
     */
    private var deleteParams: MutableMap<String, String>? = null
    /**
     * Set true on a 200 response or a success intent, and false on a failure intent. finish
     * returns it as "privacyCenterResult".
     */
    private var deleteSucceeded: Boolean = false
    /**
     * Becomes true only when up navigation leaves from the visible home fragment.
     */
    private var menuUp: Boolean = false
    /**
     * Set only by setupApiService. That happens when custom delete is off and a delete URL exists,
     * and submitDelete needs it set.
     */
    private lateinit var apiService: ApiService
    /**
     * Assigned in readIntent by casting the Application, so the host Application class must
     * implement AnalyticsListener or the cast throws.
     */
    lateinit var analyticsListener: AnalyticsListener

    /**
     * Records a location denial that still allowed a rationale. The next denial without a
     * rationale then skips the settings dialog once and clears the flag.
     */
    private var locationDenied = false

    /**
     * Same one-time skip as locationDenied, applied to the notification permission.
     */
    private var notificationRationaleShown = false

    /**
     * Passed to every new home fragment. A successful delete clears it and a failure intent sets
     * it again.
     */
    private var showAccount = false

    /**
     * Points at the EditText of the most recently inflated password dialog, and that dialog's
     * positive action reads it.
     */
    private var passwordInput: EditText? = null

    /**
     * Null until setCallbackManager is called. While null, onActivityResult forwards nothing.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Has two outcomes: a direct handoff to the host app when the custom network type is set, or
     * the password dialog (ENTER_PASSWORD_DIALOG).
     */
    private fun onDeleteClicked() {

        if (privacyCenterConfig.customDeleteEnabled) {
            // With the network type, no password is asked. The host receives the activity and root
            // view and performs the delete itself.
            if (privacyCenterConfig.customDeleteType.contains("privacyCenterDeleteNetwork")) {
                // The host app handles the delete request itself.
                Log.d(TAG, "BYPASS_DELETE received.")
                analyticsListener.onRequestDeleteAccount(this, binding.root)
                return
            }
        }


        val activity = this
        // The id 501 is ENTER_PASSWORD_DIALOG with its input field. If deletePasswordDialogEnabled
        // is false, showDialog has already inflated and stored an empty EditText before calling
        // this positive action with a null dialog. The empty-check below then shows the e1 error.
        showDialog(
            501,
            true,
            null,
            { dialog, _ ->
                dialog?.dismiss()
                // Read at click time, so it sees the field set by showDialog for this dialog.
                val passwordInput = activity.passwordInput
                // A missing, null or empty field stops the flow with the e1 error, and no request
                // is sent.
                if (passwordInput == null || passwordInput.text == null || passwordInput.text.isEmpty()) {
                    activity.showErrorDialog(activity.getString(R.string.e1))
                } else {
                    // Custom delete with the password type hands a possibly hashed password to the
                    // host app instead of sending a request.
                    if (activity.privacyCenterConfig.customDeleteEnabled) {
                        if (activity.privacyCenterConfig.customDeleteType.contains("privacyCenterDeletePassword")) {
                            var password = passwordInput.text.toString()
                            // The MD5 setting gives 32 lowercase hex digits, SHA-1 gives 40, and
                            // any other value passes the typed text through unchanged.
                            when(activity.privacyCenterConfig.customDeleteEncoding) {
                                "privacyCenterDeleteEncodingMd5" -> {
                                    password = activity.hashMd5(password)
                                }
                                "privacyCenterDeleteEncodingSha1" -> {
                                    // hashSha1 returns null when hashing throws, and the typed
                                    // text is then used as it is.
                                    password = activity.hashSha1(password) ?: password
                                }
                                else -> {
                                    //NO OP
                                }
                            }


                            activity.analyticsListener.onRequestDeleteAccountValidated(password)
                            // Leaves only this click lambda, so submitDelete is skipped.
                            return@showDialog
                        }
                    }
                    // Reached when custom delete is off, or on without the password type. The
                    // plain text goes to submitDelete, which hashes it with MD5 itself.
                    activity.submitDelete(passwordInput.text.toString())
                }
            },
            { dialog, _ ->
                val eventName = AnalyticsLogger.dialogEvent
                // Cancelling the password dialog logs the delete dialog category with the third
                // variant.
                val eventParams = Bundle()
                eventParams.putString(
                    AnalyticsLogger.dialogCategoryKey,
                    AnalyticsLogger.dialogCategoryDelete
                )
                eventParams.putString(
                    AnalyticsLogger.dialogVariantKey,
                    AnalyticsLogger.dialogVariantThird
                )
                analyticsListener.onEvent(eventName, eventParams)
                dialog?.cancel()
            })
    }

    /**
     * Adds two booleans to the intent returned by getIntent and hands that intent back as result
     * data. The caller therefore also receives whatever extras that intent already held.
     */
    private fun setResultWithExtras() {
        intent.putExtra("privacyCenterResult", deleteSucceeded)
        intent.putExtra("privacyCenterMenuUp", menuUp)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Uses a replace with tag TAG and no back-stack entry, and onSupportNavigateUp finds the home
     * fragment by that tag.
     */
    private fun showHomeFragment() {
        // During onCreate, setupActionBar runs afterwards and replaces this title with
        // toolbarTitle. When called after a cancelled success dialog, the a1 title stays.
        supportActionBar?.setTitle(R.string.a1)
        supportFragmentManager.beginTransaction().replace(R.id.l0, PrivacyCenterHomeFragment.newInstance(privacyCenterConfig, privacyCenterResources, showAccount), TAG).commit()
    }

    /**
     * Uses the name of the top back-stack entry, or "Fragment" when that entry has no name. With
     * three entries, index 2 is read. An empty stack restores toolbarTitle.
     */
    private fun updateTitle() {
        val backStackCount = supportFragmentManager.backStackEntryCount
        if (backStackCount > 0) {
            val fragment = supportFragmentManager.getBackStackEntryAt(backStackCount - 1).name
            Log.d(TAG, "Fragment: $fragment")
            supportActionBar?.title = fragment ?: "Fragment"
        } else {
            supportActionBar?.title = privacyCenterConfig.toolbarTitle
        }
    }

    /**
     * Enabling the up arrow is what routes toolbar presses to onSupportNavigateUp.
     */
    private fun setupActionBar() {
        supportActionBar?.title = privacyCenterConfig.toolbarTitle
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.elevation = 0f
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.show()
    }

    private fun setupApiService() {
        // A start with no delete URL (a delete result while no privacy center is open) has no
        // delete to send.
        if (privacyCenterConfig.customDeleteEnabled || deleteUrl == null) {
            // Custom delete also returns here, because the host app performs that delete, so
            // apiService stays unset.
            return
        }
        Log.d(TAG, "deleteUrl: $deleteUrl")
        // region OKHTTP SETUP

        val builder = OkHttpClient.Builder().addInterceptor(
            NetworkConnectionInterceptor(
                this
            )
        )

        // Retrofit rejects a base URL whose path does not end in '/', so deleteUrl must be a
        // complete URL ending in a slash.
        val retrofit = Retrofit.Builder()
            .baseUrl(deleteUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build()

        // Any NoConnectivityException from the interceptor reaches submitDelete's onFailure.
        apiService = retrofit.create(ApiService::class.java)
        // endregion
    }

    /**
     * Must run first in onCreate, since it assigns the lateinit analyticsListener and
     * privacyCenterConfig that every later step reads.
     */
    private fun readIntent(intent: Intent) {
        val application = this.application
        analyticsListener = application as AnalyticsListener
        // Fires on every onCreate, including a recreation with saved state.
        analyticsListener.onEvent(AnalyticsLogger.privacyCenterOpenedEvent, Bundle())

        // A missing config extra falls back to the default configuration, as when sendDeleteResult
        // starts a fresh instance.
        privacyCenterConfig =
            intent.getParcelableExtra<PrivacyCenterConfig>("privacyCenterConfig") ?: PrivacyCenterConfig.createDefault(this)
        val privacyResourcesParcel =
            intent.getParcelableArrayExtra("privacyCenterResources")
        if (privacyResourcesParcel != null) {
            // Each parcel element is cast, so any element that is not a PrivacyResource throws.
            privacyCenterResources =
                privacyResourcesParcel.map { it as PrivacyResource }.toTypedArray()
        }
        showAccount = intent.getBooleanExtra("privacyCenterShowAccount", false)
        val url = intent.getStringExtra("privacyCenterDeleteUrl")
        if (url != null) {
            deleteUrl = url
        }
        // createIntent always stores a bundle, possibly empty, so a launch through it leaves
        // deleteParams non-null.
        val params = intent.getBundleExtra("privacyCenterDeleteParams")
        if (params != null) {
            deleteParams = params.toParamMap()
        }
    }

    /**
     * Sends the delete request asynchronously and reports the outcome through a dialog and
     * analytics events, and never blocks the caller.
     */
    private fun submitDelete(password: String) {
        if (deleteParams == null) {
            deleteParams = HashMap()
        }

        // API Expects the password hashed
        val md5 = hashMd5(password)
        // The API receives the MD5 hex of the raw password under "validation", for example 32
        // lowercase hex characters for any input.
        val validation =
            Pair("validation", md5)
        // Replaces any "validation" value the caller supplied in the delete parameters.
        deleteParams!![validation.first] = validation.second

        // Falls back to "unknown" when no user_id was supplied.
        val userId = deleteParams!!["user_id"] ?: "unknown"
        // The whole map, including any user_id entry and the new validation value, goes into the
        // request along with the user id argument.
        val call = apiService.deleteAccount(userId, deleteParams!!)

        // Shared by the response branches: the 401 branch swaps in c1 before showing it, and other
        // codes show d1.
        var failureMessage = getString(R.string.d1)

        // Retrofit runs this request on a background thread and delivers the callbacks on the
        // Android main thread, so they can show dialogs directly.
        call.enqueue(object: Callback<EmailDeleteResponse> {
            override fun onFailure(call: Call<EmailDeleteResponse>, t: Throwable) {
                val failureMessage = getString(R.string.d1)
                // Only the analytics code string varies with the exception type. The user always
                // sees the d1 text.
                when (t) {
                    is SocketTimeoutException -> {
                        logDeleteFailure(failureMessage, "Request timed out")
                    }
                    is NoConnectivityException -> {
                        // The exception's own message becomes the logged error code.
                        logDeleteFailure(failureMessage, t.message)
                    }
                    is UnknownHostException -> {
                        logDeleteFailure(failureMessage, "No Internet Connection")
                    }
                    else -> {
                        logDeleteFailure(failureMessage, "Unknown error")
                    }
                }
                showErrorDialog(getString(R.string.d1))
            }

            override fun onResponse(
                call: Call<EmailDeleteResponse>,
                response: Response<EmailDeleteResponse>
            ) {
                // Only an exact 200 counts as success. A 204, for example, falls to the last
                // branch and shows the failure dialog.
                if (response.code() == 200) {
                    Log.d(TAG, "Response: " + response.toString())
                    Log.d(TAG, "message: " + response.message())
                    // Clearing showAccount means any home fragment built later is created with the
                    // account hidden.
                    showAccount = false
                    deleteSucceeded = true
                    analyticsListener.onRequestDeleteAccount()
                    logDeleteSuccess()
                    var message: String = getString(R.string.f1)
                    val body = response.body()
                    // A non-empty server message replaces the f1 default. Null or "" keeps f1.
                    if (body?.message != null && body.message!!.isNotEmpty()) {
                        message = body.message!!
                    }
                    showSuccessDialog(message)
                } else if (response.code() == 401) {
                    val body = response.body()
                    // A 401 is logged with code "401", and the user sees c1.
                    failureMessage = getString(R.string.c1)
                    val errorCode = "401"
                    logDeleteFailure(body?.message ?: failureMessage, errorCode)

                    showErrorDialog(failureMessage)
                } else {
                    val body = response.body()
                    // Every other status, for example 500, is logged with its number as a string
                    // and shows d1.
                    val errorCode = response.code().toString()
                    logDeleteFailure(body?.message ?: getString(R.string.d1), errorCode)

                    showErrorDialog(failureMessage)
                }
            }
        })
    }

    /**
     * Sends one failure event carrying the message, the code and the account-deletion feature.
     * Null message or code values are stored as null in the bundle.
     */
    private fun logDeleteFailure(error: String?, errorCode: String?) {
        val eventName = AnalyticsLogger.deleteFailureEvent
        val eventParams = Bundle()
        eventParams.putString(
            AnalyticsLogger.errorMessageKey,
            error
        )
        eventParams.putString(
            AnalyticsLogger.errorCodeKey,
            errorCode
        )
        eventParams.putString(
            AnalyticsLogger.featureKey,
            AnalyticsLogger.featureAccountDeletion
        )
        analyticsListener.onEvent(eventName, eventParams)
    }

    /**
     * Sends one success event tagged with the account-deletion feature. It is used by both the 200
     * response and the success intent.
     */
    private fun logDeleteSuccess() {
        val eventName = AnalyticsLogger.deleteSuccessEvent
        val eventParams = Bundle()
        eventParams.putString(
            AnalyticsLogger.featureKey,
            AnalyticsLogger.featureAccountDeletion
        )
        analyticsListener.onEvent(eventName, eventParams)
    }

    /**
     * BigInteger(1, digest) reads the digest as a positive number, and toString(16) drops leading
     * zeros. A digest starting with byte 0x00 gives 30 digits, and padStart restores them to 32.
     * Kotlin's toByteArray encodes UTF-8 by default, which matches hashSha1.
     */
    private fun hashMd5(s: String): String {
        val md5 = MessageDigest.getInstance("MD5")
        val digest = md5.digest(s.toByteArray())
        return BigInteger(1, digest).toString(16).padStart(32, '0')
    }

    /**
     * The %040x format pads to 40 hex digits in the same way. Any exception is printed and turns
     * into a null result.
     */
    private fun hashSha1(input: String): String? {
        return try {
            val mDigest = MessageDigest.getInstance("SHA-1")
            mDigest.reset()
            mDigest.update(input.toByteArray(StandardCharsets.UTF_8))

            val digest = mDigest.digest()
            val bigInt = BigInteger(1, digest)
            String.format("%040x", bigInt)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Keeps only String values. Bundle.getString returns null for a key holding another type, such
     * as an Int, so that key is dropped.
     */
    private fun Bundle.toParamMap(): MutableMap<String, String> {
        val map: MutableMap<String, String> = HashMap()

        for (key in this.keySet()) {
            val value = this.getString(key)
            if (value != null) {
                map.put(key, value)
            }
        }
        return map
    }

    /**
     * When the home fragment is visible, up navigation closes the activity and reports menuUp.
     * From any other fragment, it rebuilds a fresh home fragment and refreshes the title.
     */
    override fun onSupportNavigateUp(): Boolean {
        val homefragment = supportFragmentManager.findFragmentByTag(TAG) as PrivacyCenterHomeFragment?
        if (homefragment?.isVisible == true) {
            menuUp = true
            finish()
            return true
        }
        super.onSupportNavigateUp()

        // The web view was never put on the back stack, so home is restored by a new replace
        // rather than a pop.
        supportFragmentManager.beginTransaction().replace(R.id.l0, PrivacyCenterHomeFragment.newInstance(privacyCenterConfig, privacyCenterResources, showAccount), TAG).commit()
        // With an empty back stack this restores toolbarTitle in place of the resource title set
        // by openPrivacyResource.
        updateTitle()
        return true
    }

    /**
     * Stores the manager that onActivityResult forwards results to. A later call replaces the
     * earlier manager.
     */
    fun setCallbackManager(callbackManager: CallbackManager) {
        this.callbackManager = callbackManager
    }

    /**
     * Shows the resource URL in a web view tagged "WEB_VIEW" in place of the home fragment. Up
     * navigation then finds home not visible and rebuilds it.
     */
    fun openPrivacyResource(privacyResource: PrivacyResource) {
        supportActionBar?.title = privacyResource.title
        supportFragmentManager.beginTransaction().replace(R.id.l0, WebViewFragment.create(
                privacyResource.url
            ), "WEB_VIEW").commit()
    }

    /**
     * Every close through finish, by up navigation or by confirming the success dialog, attaches
     * the result extras first.
     */
    override fun finish() {
        setResultWithExtras()
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Facebook manager gets each result before the base class handles it.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read the privacy center configuration from the launch intent.
        val intent = intent
        readIntent(intent)

        binding = ActivityPrivacyCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // showHomeFragment needs privacyCenterConfig, so readIntent must come first.
        // setupActionBar follows so that its toolbarTitle replaces the a1 title.
        showHomeFragment()
        setupActionBar()
        setupApiService()

        // Update the UI title text on back stack changed.
        supportFragmentManager.addOnBackStackChangedListener {
            // Keeps the title in step with the top back-stack entry each time the stack changes.
            updateTitle()
        }

        // Apply the configured background color.
        val backgroundColor = ContextCompat.getColor(this,
            privacyCenterConfig.backgroundColor
        )
        // backgroundColor holds a color resource id, which ContextCompat resolves to an ARGB value
        // here.
        window.setBackgroundDrawable(ColorDrawable(backgroundColor))
    }

    /**
     * Receives the intents from sendDeleteResult when this activity is already on top, because of
     * FLAG_ACTIVITY_SINGLE_TOP. An intent without either result key does nothing beyond logging.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "Delete Successful Intent.")
        if (intent.hasExtra("privacyCenterDeleteSuccess")) {
            Log.d(TAG, "Delete success new intent called.")
            val message = if (intent.hasExtra("privacyCenterDeleteMessage")) {
                intent.getStringExtra("privacyCenterDeleteMessage")
            } else {
                null
            }
            // Removes the flag from the delivered intent object, so this Intent instance no longer
            // reports success.
            intent.removeExtra("privacyCenterDeleteSuccess")
            showAccount = false
            deleteSucceeded = true
            logDeleteSuccess()
            // A null message lets the success dialog fall back to deleteSuccessDialogMessage.
            showSuccessDialog(message)
        } else if (intent.hasExtra("privacyCenterDeleteFailure")) {
            val message = if (intent.hasExtra("privacyCenterDeleteMessage")) {
                intent.getStringExtra("privacyCenterDeleteMessage")
            } else {
                null
            }
            val code = if (intent.hasExtra("privacyCenterDeleteCode")) {
                intent.getStringExtra("privacyCenterDeleteCode")
            } else {
                null
            }
            intent.removeExtra("privacyCenterDeleteSuccess")
            // A failure puts the account back into view and clears any earlier success before the
            // event and dialog.
            showAccount = true
            deleteSucceeded = false
            logDeleteFailure(message, code)
            // A null message makes the failure dialog show deleteFailureDialogMessage.
            showErrorDialog(message)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "Permission: $requestCode")

        Log.d(TAG, "Grant Result: ${PermissionsHelper.isGranted(grantResults)}")
        // The permission request codes are LOCATION_PERMISSION_REQUEST (100) and
        // NOTIFICATION_PERMISSION_REQUEST (200), plus a literal 300 whose result is only
        // evaluated.
        when(requestCode) {
            LOCATION_PERMISSION_REQUEST -> {
                if (PermissionsHelper.isGranted(grantResults)) {
                    // Only the first requested permission is compared against the two location
                    // permissions.
                    if (permissions[0] == "android.permission.ACCESS_FINE_LOCATION" || permissions[0] == "android.permission.ACCESS_COARSE_LOCATION") {
                        val activity = this
                        // If locationRequestDialogEnabled is false, showDialog skips straight to
                        // requestLocationForVersion without prompting.
                        showDialog(LOCATION_REQUEST_DIALOG,
                            false,
                            null,
                            { dialog, _ ->
                                dialog?.dismiss()
                                PermissionsHelper.requestLocationForVersion(activity)
                            },
                            { dialog, _ -> dialog?.cancel() })
                    }
                } else {
                    // Location permission denied. Offer the app settings unless a rationale can still be shown.
                    if (!PermissionsHelper.shouldShowRationaleForApi(
                            "android.permission.ACCESS_FINE_LOCATION",
                            this
                        ) && !PermissionsHelper.shouldShowRationaleForApi(
                            "android.permission.ACCESS_COARSE_LOCATION",
                            this
                        )
                    ) {
                        // Example: the first denial still allows a rationale, so the flag is set.
                        // The next denial allows none, so this clears the flag and returns
                        // silently. A third denial reaches the settings dialog.
                        if (locationDenied) {
                            locationDenied = false
                            return
                        }
                        val activity = this
                        // Dialog 201 leads to the app settings. If dialog201Enabled is false,
                        // showDialog runs this positive action at once and opens the settings
                        // without a prompt.
                        showDialog(201,
                            false,
                            null,
                            { _, _ ->
                                PermissionsHelper.openAppSettings(activity)
                            },
                            { dialog, _ -> dialog?.cancel() })
                    } else {
                        Log.d(TAG, "User denied location permission.")
                        locationDenied = true
                    }
                }
            }
            // Works like the location flag: a rationale sets the flag, the next call without a
            // rationale clears it and returns, and otherwise a denied permission opens the app
            // settings.
            NOTIFICATION_PERMISSION_REQUEST -> {
                if (PermissionsHelper.shouldShowRationaleForApi(
                        "android.permission.POST_NOTIFICATIONS",
                        this
                    )
                ) {
                    notificationRationaleShown = true
                } else if (notificationRationaleShown) {
                    notificationRationaleShown = false
                    return
                } else {
                    if (!PermissionsHelper.isGranted(grantResults)) {
                        PermissionsHelper.openAppSettings(this)
                    }
                }
                // The result is computed and discarded, and the method returns nothing.
                PermissionsHelper.isGranted(grantResults)
            }
            300 -> {
                PermissionsHelper.isGranted(grantResults)
            }
            else -> {
                Log.d(TAG, "Unknown permission.")
            }
        }
    }

    /**
     * Maps a dialog id to its config texts, cancel button and analytics event, then either shows
     * the dialog or, when the id's enabled flag is false, runs positiveAction directly. An id
     * outside the handled set returns without calling either action. The password layout depends
     * only on showPasswordInput, not on the id.
     */
    fun showDialog(
        dialogId: Int,
        showPasswordInput: Boolean,
        fullMessage: String?,
        positiveAction: DialogInterface.OnClickListener,
        cancelAction: DialogInterface.OnClickListener
    ) {
        val dialogBuilder = AlertDialog.Builder(this)

        val eventParams = Bundle()
        val eventName: String?
        val messageTextView: TextView
        val header: String?
        val dialogView: ConstraintLayout
        val message: String?
        val button: String?
        val buttonTitle: String?
        val features: Boolean
        if (showPasswordInput) {
            // The root is passed so the layout gets its layout params, and attachToRoot is false,
            // so the view is not added to the activity.
            dialogView = LayoutInflater.from(this)
                .inflate(
                    R.layout.g, binding.root, false
                ) as ConstraintLayout
            val oldPasswordInput = dialogView.findViewById<EditText>(R.id.a0)
            // Stored before the enabled check, so a skipped password dialog still leaves an empty
            // field for the positive action to read.
            passwordInput = oldPasswordInput

            oldPasswordInput?.hint = privacyCenterConfig.passwordHint
            // TEXT_CLASS combined with the password variation masks the typed characters.
            passwordInput?.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        } else {
            dialogView = LayoutInflater.from(this)
                .inflate(
                    R.layout.f, binding.root, false
                ) as ConstraintLayout
        }
        messageTextView = dialogView.findViewById<TextView>(R.id.C0)
        // For ids 100 to 302, the hundreds digit chooses the category and the last digit the
        // variant, so 201 logs category200 with the second variant. Ids 400, 500, 501 and 502 log
        // no event, and 503 logs the delete-success dialog event.
        when (dialogId) {
            100 -> {
                features = privacyCenterConfig.dialog100Enabled
                header = privacyCenterConfig.dialog100Title
                message = privacyCenterConfig.dialog100Message
                buttonTitle = privacyCenterConfig.dialog100Button
                button = privacyCenterConfig.cancelButtonText
                eventName = AnalyticsLogger.dialogEvent
                eventParams.putString(
                    AnalyticsLogger.dialogCategoryKey,
                    AnalyticsLogger.dialogCategory100
                )
                eventParams.putString(
                    AnalyticsLogger.dialogVariantKey,
                    AnalyticsLogger.dialogVariantFirst
                )
                dialogBuilder.setNegativeButton(button, cancelAction)
            }
            101 -> {
                features = privacyCenterConfig.dialog101Enabled
                header = privacyCenterConfig.dialog101Title
                message = privacyCenterConfig.dialog101Message
                buttonTitle = privacyCenterConfig.dialog101Button
                button = privacyCenterConfig.cancelButtonText
                eventName = AnalyticsLogger.dialogEvent
                eventParams.putString(
                    AnalyticsLogger.dialogCategoryKey,
                    AnalyticsLogger.dialogCategory100
                )
                eventParams.putString(
                    AnalyticsLogger.dialogVariantKey,
                    AnalyticsLogger.dialogVariantSecond
                )
                dialogBuilder.setNegativeButton(button, cancelAction)
            }
            102 -> {
                features = privacyCenterConfig.dialog102Enabled
                header = privacyCenterConfig.dialog102Title
                message = privacyCenterConfig.dialog102Message
                buttonTitle = privacyCenterConfig.dialog102Button
                button = privacyCenterConfig.cancelButtonText
                eventName = AnalyticsLogger.dialogEvent
                eventParams.putString(
                    AnalyticsLogger.dialogCategoryKey,
                    AnalyticsLogger.dialogCategory100
                )
                eventParams.putString(
                    AnalyticsLogger.dialogVariantKey,
                    AnalyticsLogger.dialogVariantThird
                )
                dialogBuilder.setNegativeButton(button, cancelAction)
            }
            200 -> {
                features = privacyCenterConfig.dialog200Enabled
                header = privacyCenterConfig.dialog200Title
                message = privacyCenterConfig.dialog200Message
                buttonTitle = privacyCenterConfig.dialog200Button
                button = privacyCenterConfig.cancelButtonText
                eventName = AnalyticsLogger.dialogEvent
                eventParams.putString(
                    AnalyticsLogger.dialogCategoryKey,
                    AnalyticsLogger.dialogCategory200
                )
                eventParams.putString(
                    AnalyticsLogger.dialogVariantKey,
                    AnalyticsLogger.dialogVariantFirst
                )
                dialogBuilder.setNegativeButton(button, cancelAction)
            }
            201 -> {
                features = privacyCenterConfig.dialog201Enabled
                header = privacyCenterConfig.dialog201Title
                message = privacyCenterConfig.dialog201Message
                buttonTitle = privacyCenterConfig.dialog201Button
                button = privacyCenterConfig.cancelButtonText
                eventName = AnalyticsLogger.dialogEvent
                eventParams.putString(
                    AnalyticsLogger.dialogCategoryKey,
                    AnalyticsLogger.dialogCategory200
                )
                eventParams.putString(
                    AnalyticsLogger.dialogVariantKey,
                    AnalyticsLogger.dialogVariantSecond
                )
                dialogBuilder.setNegativeButton(button, cancelAction)
            }
            202 -> {
                features = privacyCenterConfig.dialog202Enabled
                header = privacyCenterConfig.dialog202Title
                message = privacyCenterConfig.dialog202Message
                buttonTitle = privacyCenterConfig.dialog202Button
                button = privacyCenterConfig.cancelButtonText
                eventName = AnalyticsLogger.dialogEvent
                eventParams.putString(
                    AnalyticsLogger.dialogCategoryKey,
                    AnalyticsLogger.dialogCategory200
                )
                eventParams.putString(
                    AnalyticsLogger.dialogVariantKey,
                    AnalyticsLogger.dialogVariantThird
                )
                dialogBuilder.setNegativeButton(button, cancelAction)
            }
            300 -> {
                features = privacyCenterConfig.dialog300Enabled
                header = privacyCenterConfig.dialog300Title
                message = privacyCenterConfig.dialog300Message
                buttonTitle = privacyCenterConfig.dialog300Button
                button = privacyCenterConfig.cancelButtonText
                eventName = AnalyticsLogger.dialogEvent
                eventParams.putString(
                    AnalyticsLogger.dialogCategoryKey,
                    AnalyticsLogger.dialogCategory300
                )
                eventParams.putString(
                    AnalyticsLogger.dialogVariantKey,
                    AnalyticsLogger.dialogVariantFirst
                )
                dialogBuilder.setNegativeButton(button, cancelAction)
            }
            301 -> {
                features = privacyCenterConfig.dialog301Enabled
                header = privacyCenterConfig.dialog301Title
                message = privacyCenterConfig.dialog301Message
                buttonTitle = privacyCenterConfig.dialog301Button
                button = privacyCenterConfig.cancelButtonText
                eventName = AnalyticsLogger.dialogEvent
                eventParams.putString(
                    AnalyticsLogger.dialogCategoryKey,
                    AnalyticsLogger.dialogCategory300
                )
                eventParams.putString(
                    AnalyticsLogger.dialogVariantKey,
                    AnalyticsLogger.dialogVariantSecond
                )
                dialogBuilder.setNegativeButton(button, cancelAction)
            }
            302 -> {
                features = privacyCenterConfig.dialog302Enabled
                header = privacyCenterConfig.dialog302Title
                message = privacyCenterConfig.dialog302Message
                buttonTitle = privacyCenterConfig.dialog302Button
                button = privacyCenterConfig.cancelButtonText
                eventName = AnalyticsLogger.dialogEvent
                eventParams.putString(
                    AnalyticsLogger.dialogCategoryKey,
                    AnalyticsLogger.dialogCategory300
                )
                eventParams.putString(
                    AnalyticsLogger.dialogVariantKey,
                    AnalyticsLogger.dialogVariantThird
                )
                dialogBuilder.setNegativeButton(button, cancelAction)
            }
            LOCATION_REQUEST_DIALOG -> {
                features = privacyCenterConfig.locationRequestDialogEnabled
                header = privacyCenterConfig.locationRequestDialogTitle
                message = privacyCenterConfig.locationRequestDialogMessage
                buttonTitle = privacyCenterConfig.locationRequestDialogButton
                button = privacyCenterConfig.cancelButtonText
                dialogBuilder.setNegativeButton(button, cancelAction)
                eventName = null
            }
            DELETE_ACCOUNT_DIALOG -> {
                features = privacyCenterConfig.deleteConfirmDialogEnabled
                header = privacyCenterConfig.deleteConfirmDialogTitle
                message = privacyCenterConfig.deleteConfirmDialogMessage
                buttonTitle = privacyCenterConfig.deleteConfirmDialogButton
                button = privacyCenterConfig.cancelButtonText
                dialogBuilder.setNegativeButton(button, cancelAction)
                eventName = null
            }
            ENTER_PASSWORD_DIALOG -> {
                features = privacyCenterConfig.deletePasswordDialogEnabled
                header = privacyCenterConfig.deletePasswordDialogTitle
                message = privacyCenterConfig.deletePasswordDialogMessage
                buttonTitle = privacyCenterConfig.deletePasswordDialogButton
                button = privacyCenterConfig.cancelButtonText
                dialogBuilder.setNegativeButton(button, cancelAction)
                eventName = null
            }
            DELETE_SUCCESS_DIALOG -> {
                header = privacyCenterConfig.deleteSuccessDialogTitle
                message = fullMessage ?: privacyCenterConfig.deleteSuccessDialogMessage
                buttonTitle = privacyCenterConfig.deleteSuccessDialogButton
                button = privacyCenterConfig.cancelButtonText
                eventName = AnalyticsLogger.deleteSuccessDialogEvent
                eventParams.putString(
                    AnalyticsLogger.featureKey,
                    AnalyticsLogger.featureAccountDeletion
                )
                // With hideDeleteResultCancel, null text and a null listener are passed in place
                // of the cancel button. Cancelling by back press or an outside tap still runs
                // cancelAction through the cancel listener.
                if (!privacyCenterConfig.hideDeleteResultCancel) {
                    dialogBuilder.setNegativeButton(button, cancelAction)
                } else {
                    dialogBuilder.setNegativeButton(null, null)
                }
                // The delete result dialogs have no config switch and are always shown.
                features = true
            }
            DELETE_FAILURE_DIALOG -> {
                header = privacyCenterConfig.deleteFailureDialogTitle
                message = fullMessage ?: privacyCenterConfig.deleteFailureDialogMessage
                buttonTitle = privacyCenterConfig.deleteFailureDialogButton
                button = privacyCenterConfig.cancelButtonText
                if (!privacyCenterConfig.hideDeleteResultCancel) {
                    dialogBuilder.setNegativeButton(button, cancelAction)
                } else {
                    dialogBuilder.setNegativeButton(null, null)
                }
                eventName = null
                features = true
            }
            else -> return
        }
        // A disabled dialog skips analytics and the UI. positiveAction receives a null dialog and
        // the id as its button value, so each action must treat the dialog as nullable.
        if (!features) {
            // Skip the dialog
            positiveAction.onClick(null, dialogId)
            return
        }

        // The event fires only when the dialog is actually shown.
        if (eventName != null) {
            analyticsListener.onEvent(eventName, eventParams)
        }

        messageTextView.text = message
        dialogBuilder.setTitle(header)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setPositiveButton(buttonTitle, positiveAction)
        // Back press and outside taps run cancelAction with the button value -1.
        dialogBuilder.setOnCancelListener { dialog ->
            cancelAction.onClick(dialog, -1)
            Log.d(TAG, "setOnCancelListener")
        }
        val alertDialog = dialogBuilder.create()

        alertDialog.setCanceledOnTouchOutside(true)

        dialogBuilder.show()
    }

    /**
     * Starts the delete flow with DELETE_ACCOUNT_DIALOG. If deleteConfirmDialogEnabled is false,
     * it goes straight to onDeleteClicked.
     */
    fun showConfirmDialog() {
        val activity = this
        showDialog(DELETE_ACCOUNT_DIALOG,
            false,
            null,
            { dialog, _ ->
                dialog?.dismiss()
                activity.onDeleteClicked()
            },
            { dialog, _ ->
                // On cancel.
                Log.d(TAG, "deleteRequestCancelled.")
                dialog?.cancel()
            })
    }

    /**
     * A null message shows deleteFailureDialogMessage. Both buttons only close the dialog.
     */
    private fun showErrorDialog(message: String?) {
        showDialog(DELETE_FAILURE_DIALOG,
            false,
            message,
            { dialog, _ -> dialog?.dismiss() },
            { dialog, _ -> dialog?.cancel() })
    }

    /**
     * Confirming logs the confirmed event and finishes with deleteSucceeded in the result.
     * Cancelling logs the cancelled event and rebuilds the home fragment with the current
     * showAccount, which is false after a success.
     */
    private fun showSuccessDialog(message: String?) {
        val activity = this
        showDialog(
            DELETE_SUCCESS_DIALOG, false, message,
            { dialog, _ ->
                Log.d(TAG, "onSuccess method called. message: $message")
                val eventName = AnalyticsLogger.deleteSuccessConfirmedEvent
                val eventParams = Bundle()
                eventParams.putString(
                    AnalyticsLogger.featureKey,
                    AnalyticsLogger.featureAccountDeletion
                )
                activity.analyticsListener.onEvent(eventName, eventParams)
                dialog?.dismiss()
                activity.finish()
            },
            { dialog, _ ->
                Log.d(TAG, "onCancel method called. message: $message")
                val eventName = AnalyticsLogger.deleteSuccessCancelledEvent
                val eventParams = Bundle()
                eventParams.putString(
                    AnalyticsLogger.featureKey,
                    AnalyticsLogger.featureAccountDeletion
                )
                activity.analyticsListener.onEvent(eventName, eventParams)
                dialog?.cancel()
                activity.showHomeFragment()
            })
    }

    /**
     * The permission request codes and the dialog ids form separate sets, so 100 and 200 mean
     * different things to onRequestPermissionsResult and showDialog.
     */
    companion object {
        private const val TAG = "PRIVACY_CENTER"
        private const val LOCATION_PERMISSION_REQUEST = 100
        private const val NOTIFICATION_PERMISSION_REQUEST = 200
        private const val LOCATION_REQUEST_DIALOG = 400
        private const val DELETE_ACCOUNT_DIALOG = 500
        private const val ENTER_PASSWORD_DIALOG = 501
        private const val DELETE_FAILURE_DIALOG = 502
        private const val DELETE_SUCCESS_DIALOG = 503

        /**
         * Returns an `Intent` that opens the privacy center with the given configuration.
         */
        fun createIntent(
            privacyCenterConfig: PrivacyCenterConfig,
            privacyCenterResources: Array<PrivacyResource>,
            callingActivity: Activity,
            showAccount: Boolean,
            deleteUrl: String?,
            deleteParams: Map<String, String>?
        ): Intent {
            // An empty bundle is still stored when deleteParams is null, so readIntent always
            // finds the extra.
            val deleteParamsBundle  = Bundle()
            if (deleteParams != null) {
                for ((key, value) in deleteParams) {
                    deleteParamsBundle.putString(key, value)
                }
            }
            val intent = Intent(callingActivity, PrivacyCenterActivity::class.java)
            intent.putExtra("privacyCenterConfig",
                privacyCenterConfig
            )
            // An Array of Parcelables uses the Parcelable[] overload, which readIntent reads back
            // with getParcelableArrayExtra.
            intent.putExtra("privacyCenterResources",
                privacyCenterResources
            )
            intent.putExtra("privacyCenterShowAccount", showAccount)
            // A null URL is stored as null, so readIntent leaves deleteUrl null and
            // setupApiService returns early.
            intent.putExtra("privacyCenterDeleteUrl", deleteUrl)
            intent.putExtra("privacyCenterDeleteParams", deleteParamsBundle)
            return intent
        }

        /**
         * Delivers a delete outcome from outside the screen. Only "privacyCenterDeleteSuccess" and
         * "privacyCenterDeleteFailure" add result extras, and any other value starts the activity
         * with none, which onNewIntent ignores.
         */
        fun sendDeleteResult(context: Context, extra: String, message: String?, code: String?) {
            Log.d(TAG, "deleteResponse called.")
            val intent = Intent(context, PrivacyCenterActivity::class.java)
            when (extra) {
                "privacyCenterDeleteSuccess" -> {
                    intent.putExtra("privacyCenterDeleteSuccess", true)
                    if (message != null) {
                        intent.putExtra("privacyCenterDeleteMessage", message)
                    }
                }
                "privacyCenterDeleteFailure" -> {
                    intent.putExtra("privacyCenterDeleteFailure", true)
                    if (message != null) {
                        intent.putExtra("privacyCenterDeleteMessage", message)
                    }
                    if (code != null) {
                        intent.putExtra("privacyCenterDeleteCode", code)
                    }
                }
            }
            // NEW_TASK lets a non-Activity context start the activity. Assigning flags first
            // clears any others before SINGLE_TOP is added, so an instance already on top receives
            // the result in onNewIntent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }
}
