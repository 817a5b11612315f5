package com.nortafen.listbliss.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import shopping.list.grocery.recipes.coupons.R;

/**
 * Helpers shared by the screens and requests: logging, dates in the server's "yyyy-MM-dd HH:mm:ss"
 * form, units, list text and the tutorial flag.
 */
public class LBUtil {
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String TUTORIAL_PREFS = "tutorial";

    public static void logMessage(int level, String message) {
        Log.println(level, "LISTBLISS", message);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    public static String getCurrentDateTime() {
        return formatDateTime(new Date());
    }

    /** The date of text in the server's form; null when text is not in that form. */
    public static Date parseDateTime(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            logMessage(Log.WARN, "unparsable date " + text);
            return null;
        }
    }

    public static String getAppVersion() {
        return ListBliss.getLBApplication().getAppStatusInfo().getVersionNumber();
    }

    public static String getPlatform() {
        return "android";
    }

    /** The quantity and unit of an item, e.g. "2 of them" or "50 %"; whole numbers lose ".0". */
    public static String formatItemQuantity(ListItem item) {
        if (item.getQuantity() == null) {
            return "";
        }
        float quantity = item.getQuantity();
        String text = quantity == Math.floor(quantity) ? String.valueOf((long) quantity) : String.valueOf(quantity);
        return item.getUnit() == null ? text : text + " " + item.getUnit();
    }

    /** Position of unit in R.array.unit_array, -1 when it is not there. */
    public static int unitIndex(String unit) {
        return Arrays.asList(ListBliss.getLBApplication().getResources().getStringArray(R.array.unit_array)).indexOf(unit);
    }

    /** Whether list holds an item of that name, ignoring case. */
    public static boolean hasItemNamed(LBList list, String name) {
        list.resetItems();
        for (ListItem item : list.getItems()) {
            if (item.getName() != null && item.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** Puts the list in place of "{list}" in a share template: its name, then its active items, one a line. */
    public static String replacePlaceholders(LBList list, String template) {
        StringBuilder text = new StringBuilder(list.getName());
        list.resetItems();
        for (ListItem item : list.getItems()) {
            if (LBConstants.ITEM_STATUS_ACTIVE.equals(item.getStatus())) {
                text.append('\n').append(item.getName());
            }
        }
        return template.replace("{list}", text);
    }

    public static boolean shouldShowTutorial(Context context) {
        return !context.getSharedPreferences(TUTORIAL_PREFS, Context.MODE_PRIVATE).getBoolean("shown", false);
    }

    public static void markTutorialShown(Context context) {
        context.getSharedPreferences(TUTORIAL_PREFS, Context.MODE_PRIVATE).edit().putBoolean("shown", true).apply();
    }
}
