package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.ralbevio.ralbevio.User.EditCreditCardActivity;
import com.ralbevio.ralbevio.User.ListCreditCardActivity;
import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.registration.AddAddressActivity;
import com.ralbevio.ralbevio.registration.CreditCardActivity;
import com.ralbevio.ralbevio.requesthandlers.AddCreditCard;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.GetCreditCard;
import com.ralbevio.ralbevio.utilities.URLConstants;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Add address, add a card, the card list, edit a card. */
public class AddressAndCardTest extends AppTestSupport {

	/**
	 * The id that registerRider returns; it goes into the session and into each direct request.
	 */
	private String rider;

	@Before
	public void signedInRider() throws Exception {
		rider = registerRider("0551112233", "secret123");
		session().setUserId(rider);
	}

	/**
	 * Idling after setSelection lets the spinner's selection callbacks run before the next field
	 * is filled.
	 */
	private static void choose(Activity activity, int id, int position) {
		((Spinner) activity.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the card form: type, month and year are spinner positions, 0 leaves the placeholder. */
	private static void fillCard(Activity form, int type, String number, int month, int year, String cvv) {
		// Fields are filled in form order and submit is tapped last, so validation sees every
		// value. Each call submits once, whether or not the form accepts it.
		choose(form, R.id.spinner1, type);
		type(form, R.id.editText2, number);
		choose(form, R.id.spinner2, month);
		choose(form, R.id.spinner3, year);
		type(form, R.id.editText3, cvv);
		tap(form, R.id.button_submit_card);
	}

	/**
	 * The reply object of the card list request, with a "count" and one entry per card.
	 */
	private JSONObject cards() {
		GetCreditCard get = new GetCreditCard("test");
		get.setUserId(rider);
		return call(get);
	}

	/**
	 * Reads the key "card" + i, for example card0, and joins the stored fields into one line so a
	 * single assertion covers them all. The last field is the stored type flag, which the tests
	 * expect as 1 for the primary card and 0 otherwise.
	 */
	private static String card(JSONObject cards, int i) throws Exception {
		JSONObject c = cards.getJSONObject("card" + i);
		return c.getString("cardtype") + " " + c.getString("cardnumber") + " " + c.getString("month") + "/"
				+ c.getString("year") + " primary " + c.getString("type");
	}

	/**
	 * Adds a card without the form, always with month 03, year 2027 and code 123.
	 */
	private void addCard(String number, String type) {
		AddCreditCard add = new AddCreditCard("test");
		add.setUserId(rider);
		add.setCardNumber(number);
		add.setMonth("03");
		add.setYear("2027");
		add.setCode("123");
		add.setCardType(type);
		call(add);
	}

	/**
	 * The list is ready once the first card slot becomes visible, which happens after the card
	 * reply has been shown.
	 */
	private static ListCreditCardActivity openList(Intent intent) {
		ListCreditCardActivity list = start(ListCreditCardActivity.class, intent);
		idleUntil(() -> list.findViewById(R.id.cardOne).getVisibility() == View.VISIBLE);
		return list;
	}

	/**
	 * Returns the drawable resource id the image was created from, so the card type icon can be
	 * compared with R.drawable values.
	 */
	private static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void addressIsSavedAndTheCardIsAskedFor() throws Exception {
		// The first submit leaves the zipcode empty. It must show the toast, with its "message:"
		// prefix, and start nothing. Only the second submit moves on to the card form.
		Activity form = start(AddAddressActivity.class);
		type(form, R.id.txtStreet, "Al Wasl Road 12");
		type(form, R.id.txtCity, "Dubai");
		type(form, R.id.txtState, "Dubai");
		tap(form, R.id.button_register);
		assertEquals("message:Zipcode is required", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		type(form, R.id.txtZipcode, "00000");
		tap(form, R.id.button_register);
		assertStarted(CreditCardActivity.class, nextStarted(form));
		BaseRequest signIn = new BaseRequest(Request.Method.POST, URLConstants.SIGN_IN_URL, "test");
		signIn.addParameters("username", "0551112233");
		signIn.addParameters("password", "secret123");
		// The sign-in reply's "address" value of 1 shows the server saved the address.
		assertEquals(1, call(signIn).getInt("address"));
	}

	@Test
	public void firstCardIsPrimaryAndOneAddedFromTheListReturnsThere() throws Exception {
		// Recording starts before the form, so the list holds every address the form requested.
		List<String> urls = recordUrls();
		Activity form = start(CreditCardActivity.class);
		// Spinner positions: month 3 is "03", and year position 2 is 2027; year position 5 below
		// is 2030, so position p stands for 2025 + p in this form.
		fillCard(form, 1, "4111111111111111", 3, 2, "123");
		assertStarted(HomeActivity.class, nextStarted(form));
		// the card number and its code go in the request's body, not in its address
		assertEquals(List.of(URLConstants.ADD_CREDIT_CARD_URL), urls);
		Activity list = start(ListCreditCardActivity.class);
		tap(list, R.id.btnAddCard);
		Activity second = start(CreditCardActivity.class, nextStarted(list));
		fillCard(second, 2, "5500000000000004", 12, 5, "456");
		// A card form opened from the list returns to the list, while the first card form above
		// went to HomeActivity.
		assertStarted(ListCreditCardActivity.class, nextStarted(second));
		JSONObject cards = cards();
		assertEquals("2", cards.getString("count"));
		assertEquals("VISA 4111111111111111 03/2027 primary 1", card(cards, 0));
		// Only the first stored card is primary, so the second carries 0.
		assertEquals("MASTERCARD 5500000000000004 12/2030 primary 0", card(cards, 1));
	}

	@Test
	public void listShowsBothCardsAndDeletingOneLeavesTheOther() {
		addCard("4111111111111111", "VISA");
		addCard("5500000000000004", "MASTERCARD");
		ListCreditCardActivity list = openList(null);
		idleUntil(() -> list.findViewById(R.id.cardTwo).getVisibility() == View.VISIBLE);
		// The list masks all but the last four digits.
		assertEquals("**** **** **** 1111", text(list, R.id.cardNumberOne));
		assertEquals("VISA\nExp:03/2027", text(list, R.id.cardDetailOne));
		assertEquals(R.drawable.visa, image(list, R.id.imageCard1));
		assertEquals("**** **** **** 0004", text(list, R.id.cardNumberTwo));
		assertEquals(R.drawable.mastercard, image(list, R.id.imageCard2));
		// With both card slots filled, the add button is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.btnAddCard).getVisibility());
		// The full number of the second card must not appear in any log line.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("5500000000000004")));
		tap(list, R.id.btnDeleteTwo);
		confirmDialog();
		assertEquals("Card deleted", waitForToast());
		// After a delete the list starts a fresh copy of itself, which is opened here from the
		// intent it started.
		ListCreditCardActivity after = openList(nextStarted(list));
		assertEquals("**** **** **** 1111", text(after, R.id.cardNumberOne));
		assertEquals(View.GONE, after.findViewById(R.id.cardTwo).getVisibility());
		assertEquals(View.VISIBLE, after.findViewById(R.id.btnAddCard).getVisibility());
	}

	@Test
	public void editedCardIsSavedAndTheListShowsIt() throws Exception {
		addCard("4111111111111111", "VISA");
		addCard("5500000000000004", "MASTERCARD");
		ListCreditCardActivity list = openList(null);
		idleUntil(() -> list.findViewById(R.id.cardTwo).getVisibility() == View.VISIBLE);
		tap(list, R.id.cardTwo);
		Activity edit = start(EditCreditCardActivity.class, nextStarted(list));
		assertEquals("**** **** **** 0004\nExp:03/2027", text(edit, R.id.txtCardDetails));
		// Month position 11 is "11" and year position 5 is 2030, matching the stored "11/2030"
		// below.
		choose(edit, R.id.spinner2, 11);
		choose(edit, R.id.spinner3, 5);
		type(edit, R.id.editText3, "999");
		((CheckBox) edit.findViewById(R.id.checkBox1)).setChecked(true);
		// Recording starts after the form is filled, so the first address is the one the submit
		// sent.
		List<String> urls = recordUrls();
		tap(edit, R.id.button_submit_card);
		ListCreditCardActivity after = openList(nextStarted(edit));
		assertEquals(URLConstants.EDIT_CREDIT_CARD_URL, urls.get(0));
		idleUntil(() -> after.findViewById(R.id.cardTwo).getVisibility() == View.VISIBLE);
		assertEquals("MASTERCARD\nExp:11/2030", text(after, R.id.cardDetailTwo));
		JSONObject cards = cards();
		assertEquals("MASTERCARD 5500000000000004 11/2030 primary 1", card(cards, 1));
		assertEquals("VISA 4111111111111111 03/2027 primary 0", card(cards, 0));
	}

	@Test
	public void cardScreensLetGoWhenTheServerCannotBeReached() {
		addCard("4111111111111111", "VISA");
		addCard("5500000000000004", "MASTERCARD");
		ListCreditCardActivity list = openList(null);
		idleUntil(() -> list.findViewById(R.id.cardTwo).getVisibility() == View.VISIBLE);
		tap(list, R.id.cardTwo);
		Activity edit = start(EditCreditCardActivity.class, nextStarted(list));
		// The edit screen is opened while the server is still up, so it has already loaded its
		// card.
		serverDown();
		// The list screen is still alive under the edit screen and is reused here.
		tap(list, R.id.btnDeleteTwo);
		confirmDialog();
		assertEquals("Something wrong! Try again.", waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cleared so that waitForToast waits for the edit failure, rather than returning at once
		// on the identical delete toast.
		ShadowToast.reset();
		type(edit, R.id.editText3, "999");
		tap(edit, R.id.button_submit_card);
		assertEquals("Something wrong! Try again.", waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A list opened while the server is down must still close its progress dialog.
		start(ListCreditCardActivity.class);
		Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(() -> !progress.isShowing());
	}

	@Test
	public void cardFormRefusesEachMissingField() throws Exception {
		Activity form = start(CreditCardActivity.class);
		String[] refusals = { "Please select credit card type", "Please enter credit card number",
				"Please enter a valid credit card number", "Please select expiry month",
				"Please select expiry year", "Please enter CVV" };
		String[] numbers = { "", "", "41111111", "4111111111111111", "4111111111111111", "4111111111111111" };
		for (int step = 0; step < refusals.length; step++) {
			// Each step fixes one more field. Step 0 has no type; step 1 adds the type but no
			// number; step 2 has an 8-digit number; step 3 has a full number but month 0; step 4
			// sets month 3 but year 0; step 5 sets year 2, and only the CVV is empty.
			fillCard(form, step == 0 ? 0 : 1, numbers[step], step < 4 ? 0 : 3, step < 5 ? 0 : 2, "");
			assertEquals(refusals[step], ShadowToast.getTextOfLatestToast());
		}
		// No step got past validation: no screen started and no card was stored.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals("0", cards().getString("count"));
	}
}
