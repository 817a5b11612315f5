/*
 * Per-instance logger: a constructor flag enables it, isLoggable filters by per-tag minimum level,
 * and surviving messages go to Timber under the given tag, prefixed with "[M2M] " and split into
 * 3000-character pieces. Construction makes sure an AndroidLogTimberTree is planted. Error methods
 * ignore the enabled flag, and info always passes for the inmarket.M2M tag.
 */
package com.nortafen.m2m.internal.log;

import timber.log.Timber;

public class LogI {
    /**
     * The true default is always replaced by the constructor's forced argument.
     */
    private boolean enabled = true;

    protected LogI(boolean forced) {

        // Locking on the class keeps the check and the plant together, so LogI instances built
        // concurrently plant only one tree; isAssignableFrom also counts subclasses as present.
        synchronized (LogI.class) {
            boolean hasTree = false;

            for(Timber.Tree tree: Timber.forest()){
                if (AndroidLogTimberTree.class.isAssignableFrom(tree.getClass())) {
                    hasTree = true;
                    break;
                }
            }
            if (!hasTree) {
                Timber.plant(new AndroidLogTimberTree());
            }
        }

        enabled = forced;
    }

    /**
     * logName and tag are ignored; only the fixed prefix is added.
     */
    protected static String formatMessage(String logName, String tag, String message) {
        return "[M2M] " + message;
    }

    /**
     * Returns true if currentLevel is greater or equal to tag level, the tag level defaulting to VERBOSE if none is set.
     */
    public static boolean isLoggable(String tag, int currentLogLevel) {
        Integer level = Log.tagLevels.get(tag);
        if (level == null) level = android.util.Log.VERBOSE;
        // Example: with a tag mapped to WARN (5), a DEBUG call gives 3 >= 5, which is false, so
        // the message is dropped.
        return currentLogLevel >= level;
    }

    public void debug(String tag, String message){
        if(isEnabled() && isLoggable(tag, android.util.Log.DEBUG)) {
            this.printMessage("DEBUG", android.util.Log.DEBUG, tag, message);
        }
    }



    public void error(String tag, String message){
        // There is no isEnabled check, so errors are logged even by disabled instances.
        if(isLoggable(tag, android.util.Log.ERROR))
            this.printMessage("ERROR", android.util.Log.ERROR, tag, message);
    }

    public void errorWithThrowable(String tag, String message, Throwable t) {
        if(isLoggable(tag, android.util.Log.ERROR))
            this.printMessageWithThrowable("ERROR", android.util.Log.ERROR, tag, message, t);
    }
    public void info(String tag, String message) {
        // The inmarket.M2M tag, matched in any letter case, skips both the enabled flag and the
        // tag level.
        if (tag.equalsIgnoreCase("inmarket.M2M") || (isEnabled() && isLoggable(tag, android.util.Log.INFO)))
            this.printMessage("INFO", android.util.Log.INFO, tag, message);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void printMessage(String logName, int level, String tag, String message) {
        // A 7000-character message goes out as 3000, 3000 and 1000 characters; Timber.tag is set
        // before each piece because it applies to one log call only.
        for (; message.length() > 3000; message = message.substring(3000)) {
            Timber.tag(tag);
            Timber.log(level, formatMessage(logName, tag, message.substring(0, 3000)));
        }
        Timber.tag(tag);
        Timber.log(level, formatMessage(logName, tag, message));
    }

    public void printMessageWithThrowable(String logName, int level, String tag, String message, Throwable t) {
        for (; message.length() > 3000; message = message.substring(3000)) {
            Timber.tag(tag);
            Timber.log(level, t, formatMessage(logName, tag, message.substring(0, 3000)));
        }
        Timber.tag(tag);
        Timber.log(level, t, formatMessage(logName, tag, message));
    }

    public void verbose(String tag, String message) {
        if (isEnabled() && isLoggable(tag, android.util.Log.VERBOSE))
            this.printMessage("VERBOSE", android.util.Log.VERBOSE, tag, message);
    }
    public void verboseWithThrowable(String tag, String message, Throwable t) {
        if (isEnabled() && isLoggable(tag, android.util.Log.VERBOSE))
            this.printMessageWithThrowable("VERBOSE", android.util.Log.VERBOSE, tag, message, t);
    }

    public void warn(String tag, String message) {
        if (isEnabled() && isLoggable(tag, android.util.Log.WARN))
            this.printMessage("WARN", android.util.Log.WARN, tag, message);
    }

}
