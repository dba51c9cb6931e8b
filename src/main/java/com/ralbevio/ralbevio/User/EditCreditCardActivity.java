/*
 * Edits a saved credit card. The starting intent's extras supply its id, masked and full number,
 * expiry, type and primary flag; these are shown, and the user can change the expiry month and
 * year with spinners, enter a CVV and tick primary. Spinner listeners keep Month and Year equal to
 * the selection, with position 0 meaning no choice. Submit validates, then sends an EditCreditCard
 * request; a "success" status opens ListCreditCardActivity and closes this screen, and any other
 * status shows the server's message.
 */
package com.ralbevio.ralbevio.User;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.EditCreditCard;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCreditCardActivity extends BaseActivity {

	Spinner spCardType;
	Spinner spMonth;
	Spinner spYear;
	EditText edCVV;
	TextView txtCardDetails;
	Button button_submit_card;
	ImageView imgCard;
	String primary;
	CheckBox chkBox;

	String cardId;
	String maskedCard;
	String cardNumber;
	String Year;
	String Month;
	String Country;
	String CardType;
	String CVV;

	/**
	 * Extras are read before initUI, because initializeWidget uses Month, Year, CardType and
	 * primary to fill the view.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_credit_card);
		if (getIntent().getExtras() != null) {
			cardId = getIntent().getExtras().getString("cardId");
			maskedCard = getIntent().getExtras().getString("maskedCard");
			cardNumber = getIntent().getExtras().getString("cardNumber");
			Month = getIntent().getExtras().getString("month");
			Year = getIntent().getExtras().getString("year");
			CardType = getIntent().getExtras().getString("cardType");
			primary = getIntent().getExtras().getString("cardPrimary");

		}

		initUI();

	}

	private void initUI() {
		initializeWidget();

		button_submit_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks month, then year, then CVV; the first empty one shows its toast and no
				// request is sent.
				if (Month.equalsIgnoreCase("")) {
					Toast.makeText(EditCreditCardActivity.this, "Please select expiry month", Toast.LENGTH_SHORT)
							.show();
				} else if (Year.equalsIgnoreCase("")) {
					Toast.makeText(EditCreditCardActivity.this, "Please select expiry year", Toast.LENGTH_SHORT)
							.show();
				} else if (edCVV.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(EditCreditCardActivity.this, "Please enter CVV", Toast.LENGTH_SHORT).show();
				} else {

					editCard();
				}

			}
		});

		spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 sets an empty year, which the submit check rejects.
				if (pos != 0) {
					Year = (String) parent.getItemAtPosition(pos);

				} else {
					Year = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Same rule as the year spinner: position 0 gives an empty month.
				if (pos != 0) {
					Month = (String) parent.getItemAtPosition(pos);

				} else {
					Month = "";
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	private void initializeWidget() {
		button_submit_card = (Button) findViewById(R.id.button_submit_card);
		edCVV = (EditText) findViewById(R.id.editText3);
		spYear = (Spinner) findViewById(R.id.spinner3);
		spMonth = (Spinner) findViewById(R.id.spinner2);
		txtCardDetails = (TextView) findViewById(R.id.txtCardDetails);
		imgCard = (ImageView) findViewById(R.id.imgCard);
		chkBox = (CheckBox) findViewById(R.id.checkBox1);
		txtCardDetails.setText(maskedCard + "\n" + "Exp:" + Month + "/" + Year);
		// Card type is matched case-insensitively to pick a logo; any other type keeps the
		// layout's default image.
		if (CardType.equalsIgnoreCase("MASTERCARD"))
			imgCard.setImageResource(R.drawable.mastercard);
		else if (CardType.equalsIgnoreCase("VISA"))
			imgCard.setImageResource(R.drawable.visa);
		else if (CardType.equalsIgnoreCase("DINERS"))
			imgCard.setImageResource(R.drawable.diners);
		else if (CardType.equalsIgnoreCase("AMEX"))
			imgCard.setImageResource(R.drawable.amex);
		else if (CardType.equalsIgnoreCase("JCB"))
			imgCard.setImageResource(R.drawable.jcb);

		// Preselects the spinner entries whose text equals the card's stored month and year.
		spMonth.setSelection(((ArrayAdapter) spMonth.getAdapter()).getPosition(Month));
		spYear.setSelection(((ArrayAdapter) spYear.getAdapter()).getPosition(Year));
		// A primary card ("1") has the box checked and hidden, so this screen always sends it as
		// primary again.
		if (primary.equalsIgnoreCase("1")) {
			chkBox.setChecked(true);
			chkBox.setVisibility(View.INVISIBLE);
		}

	}

	public void editCard() {

		EditCreditCard editCreditCard = new EditCreditCard("editCreditCard");
		editCreditCard.setCardId(cardId);
		editCreditCard.setCardNumber(cardNumber);
		editCreditCard.setMonth(Month);
		editCreditCard.setYear(Year);
		editCreditCard.setCode(edCVV.getText().toString());
		editCreditCard.setCardType(CardType);
		editCreditCard.setUserId(TaxiAppSessionManager.getInstance().getUserId());
		// The checkbox is sent as "1" or "0".
		if (chkBox.isChecked()) {
			editCreditCard.setPrimary("1");
		} else
			editCreditCard.setPrimary("0");

		// The progress dialog is hidden in both the success and the error callbacks.
		showProgress(this);
		editCreditCard.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				hideProgress();
				Log.e("Response success", response.toString());
				try {
					// A missing status key throws JSONException, which is only logged; the
					// progress dialog has already been hidden.
					if (response.getString("status") != null) {
						if (response.getString("status").equalsIgnoreCase("success")) {
							// Success sets the first-time-user flag before opening the card list
							// and finishing, so Back does not return to this form.
							TaxiAppSessionManager.getInstance().setFirstTimeUser(true);
							
							startActivity(new Intent(EditCreditCardActivity.this,ListCreditCardActivity.class));
							finish();
						} else {
							Toast.makeText(EditCreditCardActivity.this, response.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new BaseRequest.ErrorResponseCallback() {
			@Override
			public void onError(Exception exception) {
				// Network or request failures hide the progress dialog and show a generic retry
				// message.
				hideProgress();
				Log.e("Response error", "err");
				Toast.makeText(EditCreditCardActivity.this, "Something wrong! Try again.", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
