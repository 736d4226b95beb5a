/*
 * Declares the integer code used to mark internal-error statuses.
 */
package com.rallemex.ui.util;

public interface IStatusConstants {
	final static int INTERNAL_ERROR = 10001;
}
