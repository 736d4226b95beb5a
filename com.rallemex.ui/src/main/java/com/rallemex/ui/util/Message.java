/*
 * Formats patterns with ICU MessageFormat; the single-argument form wraps its argument in an
 * array.
 */
package com.rallemex.ui.util;

import com.ibm.icu.text.MessageFormat;

public class Message {
	public static String format(String p, Object arg) {
		return MessageFormat.format(p, new Object[] {arg});
	}

	public static String format(String p, Object[] args) {
		return MessageFormat.format(p, args);
	}
}
