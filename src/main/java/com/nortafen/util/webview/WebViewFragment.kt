/*
 * A fragment whose whole view is a WebView that loads the url kept in its arguments. create() is
 * the way to build one, because onCreateView reads that argument.
 */
package com.nortafen.util.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows one page inside the screen that hosts it; links it follows stay in the view.
 */
class WebViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return WebView(requireContext()).apply {
            // A plain WebViewClient makes navigations load inside this WebView instead of being
            // handed to another app.
            webViewClient = WebViewClient()
            // Throws when the fragment was built without create(): requireArguments fails when
            // there are no arguments, and !! fails when there is no url.
            loadUrl(requireArguments().getString("url")!!)
        }
    }

    companion object {
        fun create(url: String): WebViewFragment {
            return WebViewFragment().apply {
                arguments = Bundle().apply { putString("url", url) }
            }
        }
    }
}
