/*
 * Builds the tap action for a notification. The target is an explicit intent to the host app's
 * launch activity, carrying the notification's id, entry flag, message, title and optional
 * impression id, wrapped in a PendingIntent through a TaskStackBuilder. createPendingIntent is the
 * public entry: it calls buildIntent first, then picks the request code and flags.
 */
package com.nortafen.m2m.internal.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.TaskStackBuilder
import com.nortafen.m2m.internal.M2MServiceUtil

class NotificationHandler {
    private fun buildIntent(
        context: Context,
        id: Int,
        m2mEntry: Boolean,
        message: String,
        title: String,
        notificationType: String,
        impressionId: String?
    ): Intent? {
        val packageName = context.packageName
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
        var intent: Intent? = null
        // The launch activity's class name comes from the package manager and is loaded by
        // reflection. A ClassNotFoundException is printed and leaves intent null, which skips the
        // whole run block below.
        val className = launchIntent!!.component!!.className
        try {
            intent = Intent(context, Class.forName(className))
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        intent?.run {
            setPackage(packageName)
            // Together with NEW_TASK, CLEAR_TASK starts the activity in a fresh task and clears
            // any existing one, rather than stacking another copy on top.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("id", id)
            putExtra("m2m_entry", m2mEntry)
            putExtra("message", message)
            putExtra("title", title)
            impressionId?.let { putExtra("impresion_id", it) }
            // Signing runs last, after every extra has been put.
            M2MServiceUtil.signIntent(context, this)
        }
        return intent
    }

    fun createPendingIntent(
        context: Context,
        id: Int,
        m2mEntry: Boolean,
        message: String,
        title: String,
        notificationType: String,
        impressionId: String?,
        resendId: Int?
    ): PendingIntent? {
        val intent = buildIntent(context, id, m2mEntry, message, title, notificationType, impressionId)
        val stackBuilder = TaskStackBuilder.create(context)
        // addNextIntentWithParentStack also pushes the manifest-declared parent activities of the
        // target ahead of it.
        intent?.run {
            stackBuilder.addNextIntentWithParentStack(this)
        }
        // FLAG_IMMUTABLE exists only from API 23 (M), hence the version split. The request code is
        // resendId, or id when null; with FLAG_UPDATE_CURRENT, an existing pending intent with the
        // same code gets the new extras.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stackBuilder.getPendingIntent(resendId ?: id, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            stackBuilder.getPendingIntent(resendId ?: id, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
