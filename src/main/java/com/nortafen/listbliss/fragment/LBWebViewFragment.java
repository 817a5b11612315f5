/*
 * Shows one web page in a WebView. The address is stored in the fragment arguments at
 * construction, read back when the view is built, and loaded with JavaScript enabled. A progress
 * bar follows the load and is hidden when it reaches 100 or when an error arrives; an error also
 * shows a short toast with its description.
 */
package com.nortafen.listbliss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import shopping.list.grocery.recipes.coupons.R;

public class LBWebViewFragment extends LBFragment {

    private String url;

    public LBWebViewFragment() {
        super();
    }

    // constructor
    public LBWebViewFragment(String url) {
        super();
        this.url = url;
        // Kept in the arguments too, so a fragment that the system re-creates has it.
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment built with the no-argument constructor has no arguments, so requireArguments
        // throws here.
        url = requireArguments().getString("url");
        View rootView = inflater.inflate(R.layout.webview_fragment, container, false);
        WebView myWebView = (WebView) rootView.findViewById(R.id.webView);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden only at exactly 100; a load that stops short leaves it
                // showing.
                if (newProgress == 100) { progressBar.setVisibility(View.GONE); }
            }
        });

        class InnerWebViewClient extends WebViewClient {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        }

        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to another app; this client only adds error handling.
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();

            }
        });

        // Transparent Background when load url
        myWebView.setBackgroundColor(0x00000000);

        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        myWebView.loadUrl(url);
        return rootView;
    }
}
