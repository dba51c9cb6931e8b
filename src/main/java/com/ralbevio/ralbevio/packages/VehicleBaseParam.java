package com.ralbevio.ralbevio.packages;

/**
 * Model class, carries information of Vehicles.
 */

public class VehicleBaseParam {
	public String id;
	/**
	 * Display name shown in the vehicle spinner row.
	 */
	public String vehicle;
}
