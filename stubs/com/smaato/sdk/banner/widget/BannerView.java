/*
 * Stand-in for Smaato's banner view (smaato-sdk-banner is served by no registry): a plain empty view;
 * an ad service is not rebuilt.
 */
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void destroy() {
		removeAllViews();
	}
}
