package com.nortafen.m2m.internal.webview;

/**
 * A listener that ignores every event; subclasses override the ones they need.
 */
public class GenericM2MWebViewClientListener implements M2MWebViewClientListener {
}
