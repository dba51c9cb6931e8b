package com.ralbevio.ralbevio.packages;

import java.util.ArrayList;

/**
 * Model class, carries vehicle array .
 */

public class Vehicle {
	/**
	 * Gson fills this from the "vehicles" array. It stays null if the key is absent.
	 */
	public ArrayList<VehicleBaseParam> vehicles;
}
