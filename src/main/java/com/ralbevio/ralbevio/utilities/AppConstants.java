/*
 * Shared string keys and values. As compile-time constants they are copied into each caller when
 * it is compiled, so changing a value means rebuilding every caller.
 */
package com.ralbevio.ralbevio.utilities;

public class AppConstants {
	/** Intent key MapActivity reads to know which point the tapped location becomes. */
	public static final String KEY_FROM = "from";
	public static final String FROM_PICKUP = "pickup";
	/** Booking type of a package trip; the driver's job screen compares the trip type with it. */
	public static final String PACKAGE = "package";
}
