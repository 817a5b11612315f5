package com.nortafen.appswitcher.sidemenu.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 
 * Utility methods for side menu
 * 
 */
public class AppSwitcherUtils {

    /**
     * @param application
     *            Context used for the resource lookup
     * @param iFileName
     *            Image name for which drawable id is requested.
     * @return Always false; the looked-up resource id is not used
     */
    public static boolean isDrawableResource(Context application, String iFileName) {
        boolean isRes = false;

        try {
            // getIdentifier returns 0 when no drawable has that name. The id is never used, so
            // isRes stays false.
            int resId = application.getResources().getIdentifier(iFileName, "drawable",
                    application.getPackageName());
        } finally {
        }
        return isRes;
    }

    /**
     * Check if a package is installed on the device
     * 
     * @param packageName
     * @return boolean True if installed, false otherwise
     */
    public static boolean isPackageInstalled(Context appContext, String packageName) {
        // Scans every installed application. Matching is exact and case-sensitive; a null
        // packageName never matches.
        List<ApplicationInfo> installedApps = appContext.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : installedApps) {
            if (app.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
