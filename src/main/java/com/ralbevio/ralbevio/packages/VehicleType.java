package com.ralbevio.ralbevio.packages;

import java.util.ArrayList;

/**
 * Model class, hold information of list of VehicleTypes.
 */

public class VehicleType {
	/**
	 * Gson fills this from the "cartypes" array. It stays null if the key is absent.
	 */
	public ArrayList<VehicleTypeBaseParam> cartypes;
}
