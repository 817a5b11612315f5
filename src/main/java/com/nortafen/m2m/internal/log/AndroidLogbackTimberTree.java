/*
 * Timber tree that sends each call to an SLF4J logger named by the tag, with VERBOSE mapped to
 * trace and DEBUG, INFO, WARN and ERROR to the same-named methods. The logger is looked up on
 * every call; other priorities, such as ASSERT, are dropped.
 */
package com.nortafen.m2m.internal.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class AndroidLogbackTimberTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Logger logger = LoggerFactory.getLogger(tag);
        switch (priority) {
            case android.util.Log.VERBOSE:
                logger.trace(message, t);
                break;
            case android.util.Log.INFO:
                logger.info(message, t);
                break;
            case android.util.Log.DEBUG:
                logger.debug(message, t);
                break;
            case android.util.Log.WARN:
                logger.warn(message, t);
                break;
            case android.util.Log.ERROR:
                logger.error(message, t);
        }
    }
}
