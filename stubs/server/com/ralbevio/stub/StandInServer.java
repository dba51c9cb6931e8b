/*
 * Stands in for the app's server, which can't be had here: the rides back end (every
 * URLConstants endpoint, /api/web/<name>.php), the places search (/maps/api/place/...) and the
 * driver photo folder (/admin/upload/<name>). A small working server on 127.0.0.1 that keeps
 * riders, drivers, cards, bookings and rider notifications in memory, seeded from
 * stubs/server/seed.json (read relative to the working directory, the project root).
 *
 * From a test: StandInServer server = StandInServer.start(8765); server.reset() between tests;
 * server.stop() at the end. By hand, from the project root once the test classes are built:
 *   java -cp target/test-classes:<gson-2.11.0.jar> -Dralbevio.server=http://127.0.0.1:8765/ \
 *       com.ralbevio.stub.StandInServer
 * (the port comes from ralbevio.server, a URL or a bare port; 8765 without it).
 */
package com.ralbevio.stub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StandInServer {

	private static final String SEED = "stubs/server/seed.json";
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final byte[] photo = png();

	// Everything below is guarded by this object's lock.
	private Seed seed;
	private final List<Booking> bookings = new ArrayList<>();
	private final List<Note> notes = new ArrayList<>();
	private int nextRider, nextCard;

	interface Endpoint {
		JsonObject answer(Map<String, String> p);
	}

	// The seed file's shape; riders and drivers change while the server runs.
	static class Seed {
		List<Pkg> packages;
		List<CarType> cartypes;
		List<Vehicle> vehicles;
		List<City> cities;
		List<Price> prices;
		List<Driver> drivers;
		List<Rider> riders;
		Offer offer;
		List<Place> places;
	}

	static class Pkg {
		String id, name;
		List<String> cartypes = new ArrayList<>(), vehicles = new ArrayList<>(), tocities = new ArrayList<>();
	}

	static class CarType {
		String id, name;
		double base, per_km;
	}

	static class Vehicle {
		String id, name, cartype;
	}

	static class City {
		String id, name;
	}

	static class Price {
		String pkg, cartype, city;
		double price;
	}

	static class Offer {
		String title, description;
		double amount;
	}

	static class Place {
		String place_id, description;
		double lat, lng;
	}

	static class Driver {
		String id, name, mobile, password, email, car_number, cartype, vehicle, image, status;
		boolean active;
		String job, lat, lng;
	}

	static class Rider {
		String id, name, lname, mobile, password, email, gender, credit = "0";
		boolean blocked;
		List<Address> addresses = new ArrayList<>();
		List<Card> cards = new ArrayList<>();
	}

	static class Address {
		String street, city, state, zipcode;
	}

	static class Card {
		String card_id, cardnumber, month, year, code, cardtype;
		boolean primary;
	}

	static class Booking {
		String id, ref, user, pickup, pickaddress, dropoff, triptype, pkg, cartype, vehicle, date, time;
		String lat, lng, driver, distance = "", duration = "", endaddress = "", rate, comment;
		String status = "pending";
		double price, fare, paid;
		boolean ended;
		LocalDate completed;
		Set<String> rejected = new HashSet<>();
	}

	static class Note {
		String nid, user, book, popup, message;
		boolean read;
	}

	private StandInServer(int port) throws IOException {
		reset();
		routes();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(pool);
		server.createContext("/", this::serve);
		server.start();
	}

	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Forgets every booking, notification, registration and change, and reloads the seed. */
	public synchronized void reset() {
		try (Reader in = Files.newBufferedReader(Paths.get(SEED), UTF_8)) {
			seed = new Gson().fromJson(in, Seed.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		bookings.clear();
		notes.clear();
		nextRider = 1 + seed.riders.stream().mapToInt(r -> Integer.parseInt(r.id)).max().orElse(0);
		nextCard = 1 + seed.riders.stream().flatMap(r -> r.cards.stream())
				.mapToInt(c -> Integer.parseInt(c.card_id)).max().orElse(0);
	}

	public static void main(String[] args) {
		String setting = System.getProperty("ralbevio.server", "8765");
		int port = setting.matches("\\d+") ? Integer.parseInt(setting) : URI.create(setting).getPort();
		port = port < 0 ? 8765 : port;
		start(port);
		System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
	}

	private void routes() {
		on("login", this::signIn);
		on("register", this::register);
		on("forgotpassword", this::forgotPassword);
		on("addaddress", this::addAddress);
		on("addcard", this::addCard);
		on("getcards", this::getCards);
		on("editcard", this::editCard);
		on("deletecard", this::deleteCard);
		on("edituserinfo", this::editProfile);
		on("usernotification", this::riderNotification);
		on("assigndriver", this::assignDriver);
		on("offer", p -> reply("status", "success", "offer", seed.offer.title,
				"description", seed.offer.description, "amount", money(seed.offer.amount)));
		on("package", this::packages);
		on("packages", this::packages);
		on("availability", this::availability);
		on("tocity", this::dropOffCities);
		on("packagedetails", this::packageDetails);
		on("usercomments", this::comments);
		on("userbookings", p -> history(p, false));
		on("driverbookings", p -> history(p, true));
		on("getdriver", this::getDriver);
		on("jobnotification", this::jobNotification);
		on("jobdetails", this::jobDetails);
		on("userjobdetails", this::userJobDetails);
		on("acceptjob", this::accept);
		on("canceljob", this::riderCancel);
		on("drivercanceljob", this::driverCancel);
		on("endtrip", this::endTrip);
		on("completetrip", this::complete);
		on("getprice", this::price);
		on("availablecars", p -> carTypes(seed.cartypes));
		on("driverposition", this::driverPosition);
		on("vehicletypes", this::vehicleTypes);
		on("vehicles", this::vehicles);
		on("booking", this::makeBooking);
		on("readnotification", this::readNotification);
		on("driverlogout", p -> reply("status", "success", "message", "Signed out"));
		on("userlogout", p -> reply("status", "success", "message", "Signed out"));
		on("driverlogin", this::driverLogin);
		on("driverstatus", this::setStatus);
		on("updateposition", this::updatePosition);
		on("rejectjob", this::reject);
		on("sendmessage", this::sendMessage);
		on("payment", this::payment);
		on("starttrip", this::startTrip);
		// The places paths ignore any key parameter, whereas Google's Places web service answers
		// REQUEST_DENIED without a valid key.
		endpoints.put("/maps/api/place/autocomplete/json", this::autocomplete);
		endpoints.put("/maps/api/place/details/json", this::placeDetails);
	}

	private void on(String name, Endpoint endpoint) {
		endpoints.put("/api/web/" + name + ".php", endpoint);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Endpoint endpoint = endpoints.get(path);
			if (path.startsWith("/admin/upload/") && knownPhoto(path.substring(14))) {
				send(ex, 200, "image/png", photo);
			} else if (endpoint == null) {
				send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
			} else {
				Map<String, String> p = params(ex);
				JsonObject answer;
				synchronized (this) {
					answer = endpoint.answer(p);
				}
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private synchronized boolean knownPhoto(String name) {
		return find(seed.drivers, d -> name.equals(d.image)) != null;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** Query parameters, plus the fields of a multipart/form-data or a JSON body (the POSTs). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) {
					p.put(decode(pair), "");
				} else {
					p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/form-data") && boundary.find()) {
			String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
			for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (split < 0 || !name.find() || name.start() > split) {
					continue;
				}
				String value = part.substring(split + 4);
				if (value.endsWith("\r\n")) {
					value = value.substring(0, value.length() - 2);
				}
				p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		} else if (type != null && type.startsWith("application/json")) {
			JsonObject body = new Gson().fromJson(new String(ex.getRequestBody().readAllBytes(), UTF_8), JsonObject.class);
			for (String key : body.keySet()) {
				p.put(key, body.get(key).getAsString());
			}
		}
		return p;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, UTF_8);
	}

	// ---- helpers ----

	private static JsonObject reply(String... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			o.addProperty(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		}
		return o;
	}

	private static JsonObject failed(String message) {
		return reply("status", "failed", "message", message);
	}

	private static String v(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static String or(String value, String otherwise) {
		return value.isEmpty() ? otherwise : value;
	}

	private static <T> T find(List<T> list, Predicate<T> test) {
		for (T t : list) {
			if (test.test(t)) {
				return t;
			}
		}
		return null;
	}

	/** The first number in a text such as "5.3 km", 0 without one. */
	private static double num(String s) {
		Matcher m = NUMBER.matcher(s == null ? "" : s);
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}

	private static String money2(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	/** "0" for nothing (the driver's end-trip screen hides such lines), else two decimals. */
	private static String money(double amount) {
		return amount == 0 ? "0" : money2(amount);
	}

	private static boolean isTrue(String s) {
		return s.equals("1") || s.equalsIgnoreCase("true");
	}

	private Rider rider(String id) {
		return find(seed.riders, r -> r.id.equals(id));
	}

	private Driver driver(String id) {
		return find(seed.drivers, d -> d.id.equals(id));
	}

	private Booking booking(String id) {
		return find(bookings, b -> b.id.equals(id));
	}

	private Pkg pkg(String id) {
		return find(seed.packages, k -> k.id.equals(id));
	}

	private CarType carType(String id) {
		return find(seed.cartypes, c -> c.id.equals(id));
	}

	private Vehicle vehicle(String id) {
		return find(seed.vehicles, x -> x.id.equals(id));
	}

	private String pkgName(String id) {
		Pkg k = pkg(id);
		return k == null ? "" : k.name;
	}

	private String carTypeName(String id) {
		CarType c = carType(id);
		return c == null ? "" : c.name;
	}

	private String vehicleName(String id) {
		Vehicle x = vehicle(id);
		return x == null ? "" : x.name;
	}

	private List<CarType> carTypesOf(Pkg k) {
		return seed.cartypes.stream().filter(c -> k.cartypes.contains(c.id)).collect(Collectors.toList());
	}

	private List<Vehicle> vehiclesOf(Pkg k, String carType) {
		return seed.vehicles.stream().filter(x -> k.vehicles.contains(x.id) && x.cartype.equals(carType))
				.collect(Collectors.toList());
	}

	private static boolean isPackage(Booking b) {
		return !"now".equalsIgnoreCase(b.triptype);
	}

	private static boolean isIn(Booking b, String... states) {
		return List.of(states).contains(b.status);
	}

	private static boolean mine(Driver d, Booking b) {
		return d != null && b != null && d.id.equals(b.driver);
	}

	/** The driver's job while it is under way; a completed or cancelled one no longer counts. */
	private Booking currentJob(Driver d) {
		Booking b = d.job == null ? null : booking(d.job);
		return b == null || isIn(b, "completed", "cancelled") ? null : b;
	}

	/** Offers a pending booking to the first available, active, free driver who hasn't turned it down. */
	private void assign(Booking b) {
		if (!b.status.equals("pending")) {
			return;
		}
		Driver d = find(seed.drivers, x -> "available".equals(x.status) && x.active && currentJob(x) == null
				&& !b.rejected.contains(x.id));
		if (d != null) {
			b.driver = d.id;
			b.status = "new";
			d.job = b.id;
		}
	}

	private void notifyRider(Booking b, String popup, String message) {
		Note n = new Note();
		n.nid = String.valueOf(notes.size() + 1);
		n.user = b.user;
		n.book = b.id;
		n.popup = popup;
		n.message = message;
		notes.add(n);
	}

	private double amount(Booking b) {
		return b.ended ? b.fare : b.price;
	}

	/** The message for a mobile or e-mail some other account already uses, else null. */
	private String taken(Rider self, String mobile, String email) {
		for (Rider r : seed.riders) {
			if (r != self && r.mobile.equals(mobile)) {
				return "This mobile number is already registered";
			}
			if (r != self && r.email.equalsIgnoreCase(email)) {
				return "This e-mail is already registered";
			}
		}
		for (Driver d : seed.drivers) {
			if (d.mobile.equals(mobile)) {
				return "This mobile number is already registered";
			}
			if (d.email.equalsIgnoreCase(email)) {
				return "This e-mail is already registered";
			}
		}
		return null;
	}

	// ---- accounts ----

	private JsonObject signIn(Map<String, String> p) {
		String mobile = v(p, "username"), password = v(p, "password");
		Rider r = find(seed.riders, x -> x.mobile.equals(mobile) && x.password.equals(password));
		if (r != null) {
			JsonObject o = reply("status", "success", "message", "Signed in", "type", "user", "user_id", r.id,
					"email", r.email, "name", r.name, "mobile", r.mobile);
			o.addProperty("address", r.addresses.size());
			o.addProperty("card", r.cards.size());
			return o;
		}
		Driver d = find(seed.drivers, x -> x.mobile.equals(mobile) && x.password.equals(password));
		if (d != null) {
			return reply("status", "success", "message", "Signed in", "type", "driver", "driver_id", d.id,
					"carid", d.car_number, "email", d.email, "name", d.name, "mobile", d.mobile);
		}
		return failed("Invalid mobile number or password");
	}

	private JsonObject register(Map<String, String> p) {
		String refused = taken(null, v(p, "mobile"), v(p, "email"));
		if (refused != null) {
			return failed(refused);
		}
		Rider r = new Rider();
		r.id = String.valueOf(nextRider++);
		r.name = v(p, "name");
		r.lname = v(p, "lname");
		r.mobile = v(p, "mobile");
		r.email = v(p, "email");
		r.password = v(p, "password");
		r.gender = v(p, "gender");
		seed.riders.add(r);
		return reply("status", "success", "message", "Registration successful", "user_id", r.id,
				"email", r.email, "name", r.name, "mobile", r.mobile);
	}

	private JsonObject forgotPassword(Map<String, String> p) {
		String email = v(p, "email");
		boolean known = find(seed.riders, r -> r.email.equalsIgnoreCase(email)) != null
				|| find(seed.drivers, d -> d.email.equalsIgnoreCase(email)) != null;
		return known ? reply("status", "success", "message", "A new password has been sent to " + email)
				: failed("No account uses this e-mail");
	}

	private JsonObject editProfile(Map<String, String> p) {
		Rider r = rider(v(p, "user_id"));
		if (r == null) {
			return failed("Unknown user");
		}
		String mobile = or(v(p, "mobile"), r.mobile), email = or(v(p, "email"), r.email);
		String refused = taken(r, mobile, email);
		if (refused != null) {
			return failed(refused);
		}
		r.mobile = mobile;
		r.email = email;
		r.name = or(v(p, "name"), r.name);
		r.gender = or(v(p, "gender"), r.gender);
		return reply("status", "success", "message", "Details saved", "email", r.email, "name", r.name,
				"mobile", r.mobile);
	}

	private JsonObject addAddress(Map<String, String> p) {
		Rider r = rider(v(p, "user_id"));
		if (r == null) {
			return failed("Unknown user");
		}
		Address a = new Address();
		a.street = v(p, "street");
		a.city = v(p, "city");
		a.state = v(p, "state");
		a.zipcode = v(p, "zipcode");
		r.addresses.add(a);
		return reply("status", "success", "message", "Address saved");
	}

	// ---- cards ----

	private static void makePrimary(Rider r, Card card) {
		for (Card c : r.cards) {
			c.primary = c == card;
		}
	}

	private JsonObject addCard(Map<String, String> p) {
		Rider r = rider(v(p, "user_id"));
		if (r == null) {
			return failed("Unknown user");
		}
		if (r.cards.size() >= 2) {
			return failed("You can keep at most two cards");
		}
		Card c = new Card();
		c.card_id = String.valueOf(nextCard++);
		c.cardnumber = v(p, "cardnumber");
		c.month = v(p, "month");
		c.year = v(p, "year");
		c.code = v(p, "code");
		c.cardtype = v(p, "cardtype");
		boolean primary = r.cards.isEmpty() || isTrue(v(p, "primary"));
		r.cards.add(c);
		if (primary) {
			makePrimary(r, c);
		}
		return reply("status", "success", "message", "Card saved");
	}

	private JsonObject getCards(Map<String, String> p) {
		Rider r = rider(v(p, "user_id"));
		if (r == null || r.cards.isEmpty()) {
			JsonObject o = failed("No cards saved");
			o.addProperty("count", "0");
			return o;
		}
		JsonObject o = reply("status", "success", "count", String.valueOf(r.cards.size()));
		for (int i = 0; i < r.cards.size(); i++) {
			Card c = r.cards.get(i);
			String last4 = c.cardnumber.substring(Math.max(0, c.cardnumber.length() - 4));
			o.add("card" + i, reply("card_id", c.card_id, "maskedcard", "**** **** **** " + last4,
					"cardnumber", c.cardnumber, "month", c.month, "year", c.year, "cardtype", c.cardtype,
					"type", c.primary ? "1" : "0"));
		}
		return o;
	}

	private JsonObject editCard(Map<String, String> p) {
		Rider r = rider(v(p, "user_id"));
		Card c = r == null ? null : find(r.cards, x -> x.card_id.equals(v(p, "card_id")));
		if (c == null) {
			return failed("Unknown card");
		}
		c.cardnumber = or(v(p, "cardnumber"), c.cardnumber);
		c.month = or(v(p, "month"), c.month);
		c.year = or(v(p, "year"), c.year);
		c.code = or(v(p, "code"), c.code);
		c.cardtype = or(v(p, "cardtype"), c.cardtype);
		if (isTrue(v(p, "primary"))) {
			makePrimary(r, c);
		}
		return reply("status", "success", "message", "Card updated");
	}

	private JsonObject deleteCard(Map<String, String> p) {
		Rider r = rider(v(p, "user_id"));
		Card c = r == null ? null : find(r.cards, x -> x.card_id.equals(v(p, "card_id")));
		if (c == null) {
			return failed("Unknown card");
		}
		r.cards.remove(c);
		if (c.primary && !r.cards.isEmpty()) {
			makePrimary(r, r.cards.get(0));
		}
		return reply("status", "success", "message", "Card deleted");
	}

	// ---- catalogue ----

	private JsonObject packages(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (Pkg k : seed.packages) {
			list.add(reply("id", k.id, "name", k.name));
		}
		JsonObject o = reply("status", "success");
		o.add("packages", list);
		return o;
	}

	private static JsonObject carTypes(List<CarType> types) {
		JsonArray list = new JsonArray();
		for (CarType c : types) {
			list.add(reply("id", c.id, "cartype", c.name));
		}
		JsonObject o = reply("status", types.isEmpty() ? "failed" : "success");
		o.add("cartypes", list);
		return o;
	}

	private JsonObject vehicleTypes(Map<String, String> p) {
		Pkg k = pkg(v(p, "package"));
		return carTypes(k == null ? List.of() : carTypesOf(k));
	}

	private JsonObject vehicles(Map<String, String> p) {
		Pkg k = pkg(v(p, "package"));
		List<Vehicle> found = k == null ? List.of() : vehiclesOf(k, v(p, "cartype"));
		JsonArray list = new JsonArray();
		for (Vehicle x : found) {
			list.add(reply("id", x.id, "vehicle", x.name));
		}
		JsonObject o = reply("status", found.isEmpty() ? "failed" : "success");
		o.add("vehicles", list);
		return o;
	}

	/** package, cartype and model are the ids of the package, vehicle type and vehicle chosen. */
	private JsonObject availability(Map<String, String> p) {
		Pkg k = pkg(v(p, "package"));
		CarType c = k == null ? null : find(carTypesOf(k), y -> y.id.equals(v(p, "cartype")));
		Vehicle x = c == null ? null : find(vehiclesOf(k, c.id), y -> y.id.equals(v(p, "model")));
		if (x == null) {
			return failed("Choose a package, a vehicle type and a vehicle");
		}
		String date = v(p, "date");
		boolean booked = find(bookings, b -> isPackage(b) && x.id.equals(b.vehicle) && date.equals(b.date)
				&& !b.status.equals("cancelled")) != null;
		return reply("status", booked ? "booked" : "available", "package", k.id, "cartype", c.id, "vehicle", x.id);
	}

	private JsonObject dropOffCities(Map<String, String> p) {
		Pkg k = pkg(v(p, "package"));
		JsonArray list = new JsonArray();
		for (City c : seed.cities) {
			if (k != null && k.tocities.contains(c.id)) {
				list.add(reply("id", c.id, "name", c.name));
			}
		}
		JsonObject o = reply("status", list.isEmpty() ? "failed" : "success");
		o.add("tocity", list);
		return o;
	}

	/** For a package with drop-off cities the chosen city's price, else the car type's. */
	private JsonObject packageDetails(Map<String, String> p) {
		Pkg k = pkg(v(p, "package"));
		String carType = v(p, "cartype"), city = v(p, "tocity");
		Price price = k == null ? null : find(seed.prices, x -> x.pkg.equals(k.id) && x.cartype.equals(carType)
				&& (k.tocities.isEmpty() || city.equals(x.city)));
		if (price == null) {
			return failed("No price for this choice");
		}
		return reply("status", "success", "package_name", k.name, "price", money2(price.price),
				"car_type", carTypeName(carType), "model", vehicleName(v(p, "vehicle")));
	}

	private JsonObject price(Map<String, String> p) {
		CarType c = carType(v(p, "car"));
		if (c == null) {
			return failed("Unknown car type");
		}
		return reply("status", "success", "price", money2(c.base + c.per_km * num(v(p, "distance"))));
	}

	// ---- rider side of a trip ----

	private JsonObject makeBooking(Map<String, String> p) {
		Rider r = rider(v(p, "user_id"));
		if (r == null) {
			return failed("Unknown user");
		}
		Booking b = new Booking();
		b.triptype = v(p, "triptype");
		if (isPackage(b)) {
			Vehicle x = vehicle(v(p, "car"));
			if (x == null) {
				return failed("Unknown vehicle");
			}
			b.vehicle = x.id;
			b.cartype = x.cartype;
			b.pkg = v(p, "package");
		} else if (carType(v(p, "car")) == null) {
			return failed("Unknown car type");
		} else {
			b.cartype = v(p, "car");
		}
		b.id = String.valueOf(bookings.size() + 1);
		b.ref = "RB" + (1000 + bookings.size() + 1);
		b.user = r.id;
		b.pickup = v(p, "pickup");
		b.pickaddress = v(p, "pickaddress");
		b.dropoff = v(p, "dropoff");
		b.date = or(v(p, "date"), LocalDate.now().toString());
		b.time = v(p, "time");
		b.price = num(v(p, "price"));
		b.lat = v(p, "latitude");
		b.lng = v(p, "longitude");
		bookings.add(b);
		if (isPackage(b)) {
			assign(b);
		}
		return reply("status", "success", "message", "Booking made", "book_id", b.id, "user_id", r.id,
				"ref_id", b.ref);
	}

	private JsonObject assignDriver(Map<String, String> p) {
		Booking b = booking(v(p, "book_id"));
		if (b == null) {
			return failed("Unknown booking");
		}
		assign(b);
		boolean taken = b.driver != null && !isIn(b, "pending", "cancelled");
		return reply("status", taken ? "success" : "failed", "job_status", b.status,
				"message", taken ? "A driver has the booking" : "No driver is free yet");
	}

	private JsonObject riderCancel(Map<String, String> p) {
		Booking b = booking(v(p, "book_id"));
		if (b == null || !b.user.equals(v(p, "user_id"))) {
			return failed("Unknown booking");
		}
		if (!isIn(b, "pending", "new", "accepted", "arrived")) {
			return failed("This booking can no longer be cancelled");
		}
		b.status = "cancelled";
		return reply("status", "success", "message", "Booking " + b.ref + " is cancelled");
	}

	private JsonObject userJobDetails(Map<String, String> p) {
		Booking b = booking(v(p, "book_id"));
		if (b == null) {
			return failed("Unknown booking");
		}
		Driver d = driver(b.driver);
		return reply("status", "success", "job_id", b.id, "ref_id", b.ref, "pickup", b.pickup, "dropoff", b.dropoff,
				"triptype", b.triptype, "job_status", b.status, "pickdate", b.date, "picktime", b.time,
				"price", money2(amount(b)), "driver_id", d == null ? "" : d.id, "driver_name", d == null ? "" : d.name,
				"car_number", d == null ? "" : d.car_number, "model", d == null ? "" : vehicleName(d.vehicle));
	}

	private JsonObject driverPosition(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		if (d == null || d.lat == null) {
			return failed("No position yet");
		}
		return reply("status", "success", "latitude", d.lat, "longitude", d.lng);
	}

	/** The newest unread notification; every reply carries the account state and credit. */
	private JsonObject riderNotification(Map<String, String> p) {
		Rider r = rider(v(p, "user_id"));
		String id = r == null ? "" : r.id;
		Note n = null;
		for (Note x : notes) {
			if (x.user.equals(id) && !x.read) {
				n = x;
			}
		}
		JsonObject o;
		if (n == null) {
			Booking last = null;
			for (Booking b : bookings) {
				if (b.user.equals(id)) {
					last = b;
				}
			}
			o = reply("status", "failed", "book_id", last == null ? "NA" : last.id, "message", "No new notifications");
		} else {
			Booking b = booking(n.book);
			Driver d = driver(b.driver);
			o = reply("status", "success", "popup_id", n.popup, "nid", n.nid, "message", n.message,
					"notify", title(n.popup), "book_id", b.id, "ref_id", b.ref, "job_status", b.status,
					"distance", b.distance, "price", money2(amount(b)));
			o.addProperty("name", d == null ? "" : d.name);
			o.addProperty("model", d == null ? "" : vehicleName(d.vehicle));
			o.addProperty("car_id", d == null ? "" : d.vehicle);
			o.addProperty("car_number", d == null ? "" : d.car_number);
			o.addProperty("image", d == null ? "" : d.image);
			o.addProperty("driver_id", d == null ? "" : d.id);
			o.addProperty("mobile", d == null ? "" : d.mobile);
			o.addProperty("car_type", d == null ? "" : carTypeName(d.cartype));
		}
		o.addProperty("userstatus", r != null && r.blocked ? "blocked" : "active");
		o.addProperty("credit", r == null ? "0" : r.credit);
		return o;
	}

	private static String title(String popup) {
		switch (popup) {
		case "1":
			return "Your driver has arrived";
		case "2":
			return "Your driver is delayed";
		case "3":
			return "Trip completed";
		case "4":
			return "Booking confirmed";
		default:
			return "Trip cancelled";
		}
	}

	private JsonObject readNotification(Map<String, String> p) {
		Note n = find(notes, x -> x.nid.equals(v(p, "nid")));
		if (n == null) {
			return failed("Unknown notification");
		}
		n.read = true;
		return reply("status", "success", "book_id", n.book);
	}

	private JsonObject comments(Map<String, String> p) {
		Note n = find(notes, x -> x.nid.equals(v(p, "nid")));
		if (n == null) {
			return failed("Unknown notification");
		}
		Booking b = booking(n.book);
		b.rate = v(p, "rate");
		b.comment = v(p, "driver_comments");
		return reply("status", "success", "message", "Thank you for rating your ride");
	}

	private JsonObject history(Map<String, String> p, boolean ofDriver) {
		String id = v(p, ofDriver ? "driver_id" : "user_id");
		JsonArray rows = new JsonArray();
		double day = 0, week = 0, month = 0;
		LocalDate today = LocalDate.now();
		for (int i = bookings.size() - 1; i >= 0; i--) {
			Booking b = bookings.get(i);
			if (!id.equals(ofDriver ? b.driver : b.user)) {
				continue;
			}
			rows.add(reply("job_id", b.id, "date", b.date, "ref_id", b.ref, "price", money2(amount(b))));
			if (b.completed != null) {
				day += b.completed.equals(today) ? b.fare : 0;
				week += b.completed.with(DayOfWeek.MONDAY).equals(today.with(DayOfWeek.MONDAY)) ? b.fare : 0;
				month += YearMonth.from(b.completed).equals(YearMonth.from(today)) ? b.fare : 0;
			}
		}
		if (rows.isEmpty()) {
			return failed("No bookings yet");
		}
		JsonObject o = reply("status", "success", "message", rows.size() + " bookings");
		o.add("bookings", rows);
		if (ofDriver) {
			o.addProperty("day_total", money2(day));
			o.addProperty("week_total", money2(week));
			o.addProperty("month_total", money2(month));
		}
		return o;
	}

	// ---- driver side of a trip ----

	private JsonObject driverLogin(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		if (d == null || !d.car_number.equalsIgnoreCase(v(p, "car_number"))) {
			return failed("Wrong car number");
		}
		return reply("status", "success", "message", "Signed in with " + d.car_number);
	}

	private JsonObject getDriver(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		return d == null ? failed("Unknown driver") : reply("status", d.status);
	}

	private JsonObject setStatus(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		String status = v(p, "status");
		if (d == null || !List.of("available", "unavailable").contains(status)) {
			return failed("Unknown driver or status");
		}
		d.status = status;
		return reply("status", "success", "message", "You are " + status);
	}

	private JsonObject updatePosition(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		if (d == null) {
			return failed("Unknown driver");
		}
		d.lat = v(p, "latitude");
		d.lng = v(p, "longitude");
		Booking b = booking(v(p, "book_id"));
		return reply("status", "success", "jobstatus", b == null ? "NA" : b.status);
	}

	private JsonObject jobNotification(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		String driverStatus = d != null && d.active ? "active" : "deactivated";
		Booking b = d == null ? null : currentJob(d);
		if (b == null) {
			return reply("status", "failed", "driverstatus", driverStatus, "jobstatus", "NA", "job_id", "NA",
					"message", "No job");
		}
		return reply("status", "success", "driverstatus", driverStatus, "jobstatus", b.status, "job_id", b.id);
	}

	private JsonObject jobDetails(Map<String, String> p) {
		Booking b = booking(v(p, "book_id"));
		if (b == null) {
			return failed("Job details not found");
		}
		String[] pickup = b.pickup.split(",", 3);
		String pickAddress = or(b.pickaddress, pickup.length == 3 ? pickup[2] : "");
		JsonObject o = reply("status", "success", "job_id", b.id, "ref_id", b.ref, "pickup", b.pickup,
				"dropoff", b.dropoff, "triptype", b.triptype, "job_status", b.status, "pickdate", b.date,
				"picktime", b.time, "pickaddress", pickAddress, "price", money2(amount(b)));
		if (isPackage(b)) {
			o.add("package", reply("name", pkgName(b.pkg), "car_type", carTypeName(b.cartype),
					"model", vehicleName(b.vehicle)));
		}
		Rider r = rider(b.user);
		o.add("user", reply("user_id", r.id, "name", r.name, "mobile", r.mobile));
		return o;
	}

	private JsonObject accept(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		Booking b = booking(v(p, "job_id"));
		if (!mine(d, b) || !b.status.equals("new")) {
			return reply("status", "failed", "jobstatus", "false", "message", "This job is no longer yours");
		}
		b.status = "accepted";
		notifyRider(b, "4", d.name + " is on the way in a " + vehicleName(d.vehicle) + ", " + d.car_number + ".");
		return reply("status", "success", "jobstatus", b.status, "message", "Job accepted");
	}

	private JsonObject reject(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		Booking b = booking(v(p, "job_id"));
		if (!mine(d, b) || !b.status.equals("new")) {
			return failed("This job is no longer yours");
		}
		b.status = "pending";
		b.driver = null;
		b.rejected.add(d.id);
		d.job = null;
		return reply("status", "success", "message", "Job rejected");
	}

	/** popup "1": the driver has arrived; "2": the driver is delayed. */
	private JsonObject sendMessage(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		Booking b = booking(v(p, "job_id"));
		String popup = v(p, "popup");
		if (!mine(d, b) || !isIn(b, "accepted", "arrived")) {
			return reply("status", "failed", "jobstatus", "false", "message", "This trip is no longer active");
		}
		if (!popup.equals("1") && !popup.equals("2")) {
			return reply("status", "failed", "jobstatus", b.status, "message", "Unknown message");
		}
		if (popup.equals("1")) {
			b.status = "arrived";
		}
		notifyRider(b, popup, or(v(p, "message"), title(popup)));
		return reply("status", "success", "jobstatus", b.status, "message", "Message sent to the rider");
	}

	private JsonObject driverCancel(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		Booking b = booking(v(p, "book_id"));
		if (!mine(d, b) || !isIn(b, "new", "accepted", "arrived", "on trip")) {
			return failed("This trip can't be cancelled");
		}
		b.status = "cancelled";
		d.job = null;
		notifyRider(b, "5", "Your driver cancelled the trip " + b.ref + ".");
		return reply("status", "success", "message", "Trip cancelled");
	}

	private JsonObject startTrip(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		Booking b = booking(v(p, "job_id"));
		if (!mine(d, b) || !isIn(b, "accepted", "arrived", "on trip")) {
			return failed("This trip can't be started");
		}
		b.status = "on trip";
		return reply("status", "success", "message", "Trip started");
	}

	/** Fare: the package price, or base + per km of the car type; less the offer and what was paid. */
	private JsonObject endTrip(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		Booking b = booking(v(p, "job_id"));
		if (!mine(d, b) || !b.status.equals("on trip")) {
			return failed("This trip is not under way");
		}
		b.distance = v(p, "distance");
		b.duration = v(p, "duration");
		b.endaddress = v(p, "dropoff");
		CarType c = carType(b.cartype);
		double fare = isPackage(b) ? b.price : c == null ? 0 : c.base + c.per_km * num(b.distance);
		b.fare = Math.round(fare * 100) / 100.0;
		b.ended = true;
		double offer = seed.offer.amount, balance = Math.max(0, b.fare - offer - b.paid);
		return reply("status", "success", "message", "Trip ended", "book_id", b.id, "ref_id", b.ref,
				"price", money2(b.fare), "paid", money(b.paid), "balance", money(balance),
				"payable", balance > 0 ? "true" : "false", "offer", money(offer));
	}

	private JsonObject payment(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		Booking b = booking(v(p, "job_id"));
		if (!mine(d, b) || b.status.equals("cancelled")) {
			return failed("Unknown trip");
		}
		b.paid += num(v(p, "price"));
		return reply("status", "success", "message", "Payment of AED " + money2(num(v(p, "price"))) + " received");
	}

	private JsonObject complete(Map<String, String> p) {
		Driver d = driver(v(p, "driver_id"));
		Booking b = booking(v(p, "job_id"));
		if (mine(d, b) && b.status.equals("completed")) {
			return failed("This trip is already completed");
		}
		if (!mine(d, b) || !b.status.equals("on trip") || !b.ended) {
			return failed("End the trip first");
		}
		b.status = "completed";
		b.completed = LocalDate.now();
		d.job = null;
		notifyRider(b, "3", "Trip " + b.ref + " completed: " + b.distance + ", AED " + money2(b.fare) + ".");
		return reply("status", "success", "message", "Trip completed");
	}

	// ---- places search ----

	private JsonObject autocomplete(Map<String, String> p) {
		String input = v(p, "input").toLowerCase(Locale.ROOT);
		JsonArray list = new JsonArray();
		for (Place x : seed.places) {
			// A plain case-insensitive substring match that returns every hit, whereas Google's
			// autocomplete ranks its predictions and returns at most five.
			if (x.description.toLowerCase(Locale.ROOT).contains(input)) {
				list.add(reply("description", x.description, "place_id", x.place_id));
			}
		}
		JsonObject o = reply("status", list.isEmpty() ? "ZERO_RESULTS" : "OK");
		o.add("predictions", list);
		return o;
	}

	private JsonObject placeDetails(Map<String, String> p) {
		Place x = find(seed.places, y -> y.place_id.equals(v(p, "placeid")));
		if (x == null) {
			return reply("status", "NOT_FOUND");
		}
		JsonObject geometry = new JsonObject();
		// lat and lng go out as JSON strings here, while Google's place details gives them as
		// numbers.
		geometry.add("location", reply("lat", String.valueOf(x.lat), "lng", String.valueOf(x.lng)));
		JsonObject result = reply("place_id", x.place_id, "formatted_address", x.description);
		result.add("geometry", geometry);
		JsonObject o = reply("status", "OK");
		o.add("result", result);
		return o;
	}

	/** The driver photo: a 64x64 PNG of one colour. */
	private static byte[] png() {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, 0x3F6E9A);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
