/*
 * One vehicle-type entry from Gson: the id is sent with requests, and cartype is shown.
 */
package com.ralbevio.ralbevio.packages;

public class VehicleTypeBaseParam {
	public String id;
	public String cartype;
}
