/*
 * Holds a package reply as nested lists: packages by name, each with per-car details, each with
 * priced models.
 */
package com.ralbevio.ralbevio.model;

import java.util.List;

public class PackageResponse {

	public List<Packages> packages;
	String status, message;
	
	public class Packages{
		public String name;
		public List<Details> details;
	}
	
	public class Details{
		public String car;
		public List<Models> models;
		
	}
	
	public class Models{
		public String package_id;
		public String model, price;
		String additional, tocity;
		
	}

}
