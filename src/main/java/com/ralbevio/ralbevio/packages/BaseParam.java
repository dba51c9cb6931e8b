/*
 * Holds an id and a display name, as for drop-off cities.
 */
package com.ralbevio.ralbevio.packages;

public class BaseParam {

	public String id, name;

}
