/*
 * Holds a list of packages, each an id and a name.
 */
package com.ralbevio.ralbevio.packages;

import java.util.ArrayList;

public class PackageParam {
	public ArrayList<BaseParam> packages;
}
