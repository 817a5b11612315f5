/*
 * Stand-in for the listener type of Xiaomi's GetApps install referrer (com.miui.referrer, served by no registry), an
 * optional library of AppsFlyer. AppsFlyer's referrer class names this type; Android loads such a class lazily, the
 * JVM's verifier needs the type when AppsFlyer starts. Its client class stays absent, so AppsFlyer finds no Xiaomi
 * referrer and goes on as on a device without that library.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}
