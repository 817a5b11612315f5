/*
 * Static logging facade whose plain methods delegate to standardLog, which is built with forced
 * false and therefore disabled. Through this facade, debug, verbose and warn messages are dropped,
 * info passes only for the inmarket.M2M tag, and error messages pass subject to tag levels. The
 * enabled loggers are the ones built with true, such as forcedLog and publicLog. Creating the LogI
 * fields also plants the Android Timber tree once.
 */
package com.nortafen.m2m.internal.log;

import com.nortafen.m2m.internal.network.OkNetworkTask;

import java.util.HashMap;

/** Logging facade for the SDK */
public class Log {
    /**
     * Minimum priority per tag read by LogI.isLoggable; unlisted tags default to VERBOSE, so
     * lowering output for one tag means raising its entry here.
     */
    public static final HashMap<String, Integer> tagLevels
            = new HashMap<String, Integer>() {
        {
            put("inmarket.BLESTATE", android.util.Log.VERBOSE);
            put("inmarket.M2M", android.util.Log.VERBOSE);
            put("inmarket.M2MEvents", android.util.Log.VERBOSE);
            put("SOWRITEST", android.util.Log.VERBOSE);
            put("M2M-Network", android.util.Log.VERBOSE);
            put("inmarket." + OkNetworkTask.class.getSimpleName(), android.util.Log.VERBOSE);

            put("inmarket.MONITORING", android.util.Log.VERBOSE);
            put("inmarket.RANGING", android.util.Log.VERBOSE);
            put("inmarket.FERALBEACON", android.util.Log.VERBOSE);
        }
    };

    public static final HashMap<String, String> tagFilters = new HashMap<String, String>();

    private static boolean enabled = true;

    private static StringBuilder buffer = new StringBuilder();
    private static long maxBufferSize = 32768;

    /**
     * Built with false: enabled stays off, so debug, verbose and warn calls on these do nothing,
     * while error calls still go through.
     */
    public static final LogI standardLog = new LogI(false);
    public static final LogI fileLog = new LogI(false);
    public static final LogI remoteLog = new LogI(false);
    public static final LogI consoleLog = new LogI(false);

    /**
     * Built with true, so every level is emitted when the tag level allows.
     */
    public static final LogI forcedLog = new LogI(true);
    public static final LogI forcedDebugLog = new LogI(true);
    public static final LogI publicLog = new LogI(true);
    public static final LogI networkLogger = new LogI(false);
    public static final LogI m2mLogger = new LogI(false);

    public static void debug(String tag, String message){
        standardLog.debug(tag, message);
    }

    public static void error(String tag, String message){
        standardLog.error(tag, message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable t) {
        standardLog.errorWithThrowable(tag, message, t);
    }

    public static void info(String tag, String message) {
        standardLog.info(tag, message);
    }

    public static void verbose(String tag, String message) {
        standardLog.verbose(tag, message);
    }

    public static void verboseWithThrowable(String tag, String message, Throwable t) {
        standardLog.verboseWithThrowable(tag, message, t);
    }

    public static void warn(String tag, String message) {
        standardLog.warn(tag, message);
    }

    /**
     * Logs the message at WARN level; the throwable is not logged.
     */
    public static void warnWithThrowable(String tag, String message, Throwable t) {
        standardLog.warn(tag, message);
    }
}
