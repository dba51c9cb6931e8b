/*
 * Holds one fixed user-facing text as a compile-time constant that callers share.
 */
package com.ralbevio.ralbevio.utilities;

public class MessageConstants {
	public static final String PROGRESS_HUD_STATUS_PLEASE_WAIT = "Please wait...";
}
