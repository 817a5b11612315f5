/*
 * Checked exception type with no members beyond its serial version.
 */
package com.nortafen.listbliss.util;

public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;
}
