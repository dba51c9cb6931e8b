/*
 * Gson target for the drop-off reply, holding its tocity array of cities.
 */
package com.ralbevio.ralbevio.packages;

import java.util.ArrayList;

public class DropOffLocation {

	public ArrayList<BaseParam> tocity;
}
