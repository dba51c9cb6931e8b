/*
 * Plain holder of four strings (date, time, pickup and drop-off) that are set one by one and read
 * back unchanged; nothing is checked, and a field never set reads as null.
 */
package com.ralbevio.ralbevio.model;

/**
 * One row of the driver's job list.
 */
public class DriverJobItemModel {

	private String date, time, pickup, dropOff;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPickup() {
		return pickup;
	}

	public void setPickup(String pickup) {
		this.pickup = pickup;
	}

	public String getDropOff() {
		return dropOff;
	}

	public void setDropOff(String dropOff) {
		this.dropOff = dropOff;
	}
}
