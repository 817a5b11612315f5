package com.nortafen.util

import android.os.Bundle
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
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val topInset = insets.f(WindowInsetsCompat.Type.d()).b
            val bottomInset = insets.f(WindowInsetsCompat.Type.d()).d

            // Pad the root view on all sides by the insets
            v.setPadding(
                insets.f(WindowInsetsCompat.Type.d()).a,
                topInset,
                insets.f(WindowInsetsCompat.Type.d()).c,
                bottomInset
            )

            // Returning CONSUMED stops the insets reaching child views, so this padding is the
            // only inset handling they get.
            WindowInsetsCompat.CONSUMED
        }

    }
}
