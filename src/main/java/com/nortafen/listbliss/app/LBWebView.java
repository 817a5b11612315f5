/*
 * A WebView that swallows NullPointerExceptions thrown by the base class during window focus
 * changes; both constructors only pass their arguments through to WebView.
 */
package com.nortafen.listbliss.app;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LBWebView extends WebView{
	
	public LBWebView(Context context, AttributeSet attrs){
		super(context, attrs);
		
	}
	
	public LBWebView(Context context, AttributeSet attrs, int defStyle){
		super(context , attrs, defStyle);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus){
		try{
			super.onWindowFocusChanged(hasWindowFocus);
		}catch(NullPointerException e){
			//ignore null pointer exceptions thrown by the webview on focus change
		}
	}
}
