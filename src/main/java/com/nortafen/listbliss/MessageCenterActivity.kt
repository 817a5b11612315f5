/*
 * Hosts the Urban Airship message center in its own screen. onCreate enables edge-to-edge drawing
 * with system-bar padding, sets a black window background and sends a Mixpanel "message center
 * opened" event. It then inflates the binding and places a MessageCenterFragment into its
 * container. The action bar's up arrow finishes the activity.
 */
package com.nortafen.listbliss

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.nortafen.listbliss.analytics.MixPanelEvent
import com.nortafen.listbliss.app.ListBliss
import com.urbanairship.messagecenter.MessageCenterFragment
import databinding.ActivityMessageCenterBinding
import shopping.list.grocery.recipes.coupons.R

class MessageCenterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMessageCenterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Apply window insets (padding) to avoid content overlap with system bars
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(android.R.id.content)) { v, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Apply insets as padding
            v.updatePadding(
                top = systemBarsInsets.top,
                bottom = systemBarsInsets.bottom,
                left = systemBarsInsets.left,
                right = systemBarsInsets.right
            )
            // Returning CONSUMED stops the insets from being passed on to child views, so they are
            // not padded a second time.
            WindowInsetsCompat.CONSUMED
        }

        val background = ContextCompat.getColor(this, R.color.black_color)
        window.setBackgroundDrawable(ColorDrawable(background))

        val lbApplication = ListBliss.getLBApplication()
        // This runs on every onCreate, so recreating the activity after a configuration change
        // sends the event again.
        lbApplication.mixPanelService.track(lbApplication, MixPanelEvent.messageCenterOpened())

        binding = ActivityMessageCenterBinding.inflate(layoutInflater)
        // The content view must be set before showMessageCenterFragment, because the replace
        // targets the message_center_fragment container in this layout.
        setContentView(binding.root)
        showMessageCenterFragment()
        title = resources.getString(R.string.messages)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun showMessageCenterFragment() {
        val fragment = MessageCenterFragment()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.message_center_fragment, fragment, "message_center")
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
