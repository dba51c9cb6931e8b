/*
 * A lazily created singleton that keeps every value in plain fields. Nothing in this class writes
 * them to storage, so they last only as long as the process. getInstance is synchronized, so
 * concurrent first calls create a single instance. The accessors have no locking, and the callers
 * shown use them from the main thread. Setters store exactly what they are given, so a string
 * reads as null only after a caller passes null.
 */
package com.ralbevio.ralbevio.controller;

/**
 * The one place the session's values live, for every screen and service of the app. String values
 * start empty, never null.
 */
public class TaxiAppSessionManager {

	private static TaxiAppSessionManager instance;

	/**
	 * Sent as the driver id in the start trip request and as the user id when a booking is
	 * cancelled.
	 */
	private String userId = "";
	private String userName = "";
	private String userEmail = "";
	private String userMobile = "";
	private String deviceId = "";
	private String driverStatus = "";
	private String tripStatus = "";
	private String jobUserId = "";
	/**
	 * Holds "now" or AppConstants.PACKAGE, as set by HomeActivityBook.
	 */
	private String bookingType = "";
	/**
	 * The id of the chosen cartypes entry, not its display name.
	 */
	private String carType = "";
	private String pickUpType = "";
	private String packageId = "";
	private String vehicleType = "";
	private String vehicle = "";
	private String dropoffLocation = "";
	/**
	 * fromLat, fromLong and fromAddress hold the pickup point and its address as written by
	 * MapActivity. toLat, toLong and toAddress below hold the drop.
	 */
	private String fromLat = "";
	private String fromLong = "";
	private String fromAddress = "";
	private String pickAddress = "";
	private String latitude = "";
	private String longitude = "";
	private String selectedTime = "";
	/**
	 * Trip distance as km with two decimals, such as "3.47". OnGoingTripActivity writes it every
	 * second and reads it back on resume, and StartTripActivity resets it to "0".
	 */
	private String distance = "";
	/**
	 * Trip duration in whole minutes as text, such as "62". It is written and reset alongside
	 * distance.
	 */
	private String duration = "";
	private String toLat = "";
	private String toLong = "";
	private String toAddress = "";
	private String selectedDate = "";
	/**
	 * The booleans start false and appVersion starts at 0 until they are set.
	 */
	private boolean isUserLogin;
	private boolean isDriverLogin;
	private boolean isAddress;
	private boolean isCreditCard;
	private boolean firstTimeUser;
	private int appVersion;

	/**
	 * Every caller shares the instance returned here. Replacing a value affects every screen that
	 * reads it afterwards.
	 */
	public static synchronized TaxiAppSessionManager getInstance() {
		if (instance == null) {
			instance = new TaxiAppSessionManager();
		}
		return instance;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String value) {
		userId = value;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String value) {
		userName = value;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String value) {
		userEmail = value;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String value) {
		userMobile = value;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String value) {
		deviceId = value;
	}

	public String getDriverStatus() {
		return driverStatus;
	}

	public void setDriverStatus(String value) {
		driverStatus = value;
	}

	public String getTripStatus() {
		return tripStatus;
	}

	public void setTripStatus(String value) {
		tripStatus = value;
	}

	public String getJobUserId() {
		return jobUserId;
	}

	public void setJobUserId(String value) {
		jobUserId = value;
	}

	public String getBookingType() {
		return bookingType;
	}

	public void setBookingType(String value) {
		bookingType = value;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String value) {
		carType = value;
	}

	public String getPickUpType() {
		return pickUpType;
	}

	public void setPickUpType(String value) {
		pickUpType = value;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String value) {
		packageId = value;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String value) {
		vehicleType = value;
	}

	public String getVehicle() {
		return vehicle;
	}

	public void setVehicle(String value) {
		vehicle = value;
	}

	public String getDropoffLocation() {
		return dropoffLocation;
	}

	public void setDropoffLocation(String value) {
		dropoffLocation = value;
	}

	public String getFromLAT() {
		return fromLat;
	}

	public void setFromLAT(String value) {
		fromLat = value;
	}

	public String getFromLONG() {
		return fromLong;
	}

	public void setFromLONG(String value) {
		fromLong = value;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String value) {
		fromAddress = value;
	}

	public String getPickAddress() {
		return pickAddress;
	}

	public void setPickAddress(String value) {
		pickAddress = value;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String value) {
		latitude = value;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String value) {
		longitude = value;
	}

	public String getSelectedTime() {
		return selectedTime;
	}

	public void setSelectedTime(String value) {
		selectedTime = value;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String value) {
		distance = value;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String value) {
		duration = value;
	}

	public String getToLAT() {
		return toLat;
	}

	public void setToLAT(String value) {
		toLat = value;
	}

	public String getToLONG() {
		return toLong;
	}

	public void setToLONG(String value) {
		toLong = value;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String value) {
		toAddress = value;
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(String value) {
		selectedDate = value;
	}

	public boolean getIsUserLogin() {
		return isUserLogin;
	}

	public void setIsUserLogin(boolean value) {
		isUserLogin = value;
	}

	public boolean getIsDriverLogin() {
		return isDriverLogin;
	}

	public void setIsDriverLogin(boolean value) {
		isDriverLogin = value;
	}

	public void setIsAddress(boolean value) {
		isAddress = value;
	}

	public void setIsCreditCard(boolean value) {
		isCreditCard = value;
	}

	public void setFirstTimeUser(boolean value) {
		firstTimeUser = value;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int value) {
		appVersion = value;
	}
}
