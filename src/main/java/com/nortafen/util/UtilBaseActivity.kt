/*
 * Base activity that draws its window edge to edge and pads the content root by the system bar
 * insets. Subclasses such as ConsentFlowActivity get this without their content sitting under the
 * bars.
 */
package com.nortafen.util

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

open class UtilBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw the window edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Apply window insets to the root view
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(android.R.id.content)) { v, insets ->
            val topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

            // Pad the root view on all sides by the insets
            v.setPadding(
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
                topInset,
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
                bottomInset
            )

            // Returning CONSUMED stops the insets reaching child views, so only the root is
            // padded. For example, a 24px status bar and 48px navigation bar give top padding 24
            // and bottom 48.
            WindowInsetsCompat.CONSUMED
        }

    }
}
