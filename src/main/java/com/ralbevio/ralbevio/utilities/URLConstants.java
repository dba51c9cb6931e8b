/*
 * Builds every endpoint address once, when the class loads, by appending a script name to
 * BASE_URL; the places search and the upload folder get their own bases.
 */
package com.ralbevio.ralbevio.utilities;

/**
 * Every server address the app calls, built on one base. The system property "ralbevio.server"
 * (for example http://127.0.0.1:8765/) points the app's server, the places search and the driver
 * photo folder at another host; without it the production hosts are used.
 */
public class URLConstants {

	/**
	 * Read once, when the class initialises. Setting the property after this class has loaded
	 * changes no address.
	 */
	public static final String SERVER = System.getProperty("ralbevio.server");
	/**
	 * Plain concatenation, so SERVER must end with a slash; otherwise "api/web/" runs straight
	 * into the host and port.
	 */
	public static final String BASE_URL = (SERVER != null ? SERVER : "https://rides.example/") + "api/web/";
	/**
	 * With a SERVER set, the public places path is repeated under it, so the other host can answer
	 * the same path.
	 */
	public static final String PLACES_URL = SERVER != null ? SERVER + "maps/api/place/"
			: "https://maps.googleapis.com/maps/api/place/";
	/**
	 * Not under api/web/; this address points at a folder of uploaded files rather than a script.
	 */
	public static final String UPLOAD_URL = SERVER != null ? SERVER + "admin/upload/"
			: "https://www.taxi-service.example/admin/upload/";

	/**
	 * Every endpoint below is BASE_URL plus a script name, so changing SERVER moves all of them
	 * together.
	 */
	public static final String SIGN_IN_URL = BASE_URL + "login.php";
	public static final String REGISTRATION_URL = BASE_URL + "register.php";
	public static final String FORGOT_PWD = BASE_URL + "forgotpassword.php";
	public static final String ADD_ADDRESS_URL = BASE_URL + "addaddress.php";
	public static final String ADD_CREDIT_CARD_URL = BASE_URL + "addcard.php";
	public static final String GET_CREDIT_CARD_URL = BASE_URL + "getcards.php";
	public static final String EDIT_CREDIT_CARD_URL = BASE_URL + "editcard.php";
	public static final String DEL_CREDIT_CARD_URL = BASE_URL + "deletecard.php";
	public static final String EDIT_PROFILE_URL = BASE_URL + "edituserinfo.php";
	/**
	 * usernotification.php for users; GET_NOTIFICATION_URL below is the separate
	 * jobnotification.php.
	 */
	public static final String GET_USER_NOTIFICATION_URL = BASE_URL + "usernotification.php";
	public static final String ASSIGN_DRIVER = BASE_URL + "assigndriver.php";
	public static final String GET_OFFER_URL = BASE_URL + "offer.php";
	public static final String GET_PACKAGE_URL = BASE_URL + "package.php";
	public static final String GET_PACKAGE_NEW_URL = BASE_URL + "packages.php";
	public static final String AVAILABILITY_URL = BASE_URL + "availability.php";
	public static final String GET_DROP_OFF_URL = BASE_URL + "tocity.php";
	public static final String GET_PACKAGE_DETAILS_URL = BASE_URL + "packagedetails.php";
	public static final String USER_COMMENTS = BASE_URL + "usercomments.php";
	public static final String USER_BOOKING_URL = BASE_URL + "userbookings.php";
	public static final String DRIVER_BOOKING_URL = BASE_URL + "driverbookings.php";
	public static final String GET_DRIVER_URL = BASE_URL + "getdriver.php";
	public static final String GET_NOTIFICATION_URL = BASE_URL + "jobnotification.php";
	public static final String GET_JOB_DET_URL = BASE_URL + "jobdetails.php";
	public static final String GET_JOB_DET_USER = BASE_URL + "userjobdetails.php";
	public static final String JOB_ACCEPT_URL = BASE_URL + "acceptjob.php";
	public static final String JOB_CANCEL_URL = BASE_URL + "canceljob.php";
	public static final String JOB_CANCEL_DRIVER_URL = BASE_URL + "drivercanceljob.php";
	public static final String END_TRIP_URL = BASE_URL + "endtrip.php";
	public static final String COMPLETE_TRIP_URL = BASE_URL + "completetrip.php";
	public static final String GET_PRICE_URL = BASE_URL + "getprice.php";
	public static final String AVAILABLE_CARS = BASE_URL + "availablecars.php";
	public static final String GET_DRIVER_POSITION = BASE_URL + "driverposition.php";
	public static final String GET_VEHICLE_TYPE_URL = BASE_URL + "vehicletypes.php";
	public static final String GET_VEHICLE_URL = BASE_URL + "vehicles.php";
	public static final String MAKE_BOOKING_URL = BASE_URL + "booking.php";
	public static final String READ_NOTIFICATION_URL = BASE_URL + "readnotification.php";
	public static final String LOGOUT_DRIVER_URL = BASE_URL + "driverlogout.php";
	public static final String LOGOUT_USER_URL = BASE_URL + "userlogout.php";
	public static final String SET_DRIVER_LOGIN_URL = BASE_URL + "driverlogin.php";
	public static final String SET_STATUS_URL = BASE_URL + "driverstatus.php";
	public static final String UPDATE_DRIVER_POSITION_URL = BASE_URL + "updateposition.php";
	public static final String REJECT_URL = BASE_URL + "rejectjob.php";
	public static final String SEND_MESSAGE_URL = BASE_URL + "sendmessage.php";
	public static final String PAYMENT_URL = BASE_URL + "payment.php";
	public static final String START_TRIP_URL = BASE_URL + "starttrip.php";
}
