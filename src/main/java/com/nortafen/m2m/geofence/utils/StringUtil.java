package com.nortafen.m2m.geofence.utils;

import java.util.regex.Pattern;

public class StringUtil {

	private final static Pattern copyrightPattern = Pattern.compile(
			"(\\(c\\))|(&copy;)", Pattern.CASE_INSENSITIVE);
	private final static Pattern registeredPattern = Pattern.compile(
			"(\\(r\\))|(&reg;)", Pattern.CASE_INSENSITIVE);
	private final static Pattern trademarkPattern = Pattern.compile(
			"(\\(tm\\))|(&tm;)", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches the literal text backslash-r and backslash-n, not real line breaks.
	 */
	private final static Pattern newlinePattern = Pattern
			.compile("(\\\\r\\\\n)|\\\\r|\\\\n");

	/**
	 * Returns the string wrapped in double quotes, or "null" for null.
	 */
	public static String toQuotedString(String string) {
		// For abc the result is "abc" with the quotes included, and for null it is null without
		// quotes.
		StringBuilder result = new StringBuilder();

		appendQuoted(string, result);

		return result.toString();
	}

	/**
	 * Appends the string wrapped in double quotes, or "null" for null.
	 */
	public static void appendQuoted(String string, StringBuilder builder) {
		if (string == null) {
			builder.append("null");
		} else {
			builder.append('"');
			// Nothing is escaped, so quotes inside the string are appended unchanged.
			builder.append(string);
			builder.append('"');
		}
	}
}
