/*
 * Collects a card type, card number, expiry month and year, and CVV, checks them in a fixed order
 * on submit, and sends them with AddCreditCard. Spinner listeners keep CardType, Month and Year in
 * step with the selection, and they treat position 0 as nothing chosen. The from flag records
 * whether the activity was started with extras. It decides whether the card is sent as primary and
 * whether success opens the card list or the home screen. On success the session is marked as
 * having a card and this screen finishes.
 */
package com.ralbevio.ralbevio.registration;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.User.ListCreditCardActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.requesthandlers.AddCreditCard;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1> CreditCardActivity </h1>
 * The <tt>CreditCardActivity</tt> activity is used to add
 * credit card details of user<br>
 * <br>It performs operation such as intialising widget element<br>
 *
 */
public class CreditCardActivity extends BaseActivity {
    Button button_submit_card;
    Spinner spCardType, spMonth, spYear;
    EditText edCardNumber, edCVV, edExpiryMonth, edExpiryYear;//widgets
    /**
     * CardType, Month and Year are written only by the spinner listeners, while CardNumber and CVV
     * are copied from the text fields on each submit click.
     */
    String CardNumber, CVV, cardName, Month, Year, Country, CardType;
    /**
     * True when the starting intent carried any extras at all; their contents are never read.
     */
    public boolean from = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_screen);
        // getExtras returns null for an intent with no extras, so a plain start leaves from false.
        if(getIntent().getExtras()!=null)
            from = true;
        initUI();
    }

    /**
     * <tt>initUI</tt> method capturing event call back method associate with
     * widget element<br>
     * The submit button validates the entered card details and calls
     * <tt>addCard()</tt>; the spinners let the user select the card type,
     * expiry month and expiry year
     */
    private void initUI() {

        // Widgets are looked up first because the listeners below are attached to them.
        initializeWidget();
        button_submit_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CardNumber = edCardNumber.getText().toString();
                CVV = edCVV.getText().toString();
                // Checks run top to bottom and stop at the first failure with a toast; addCard
                // runs only when all pass. For example, a chosen type with number "1234" stops at
                // the length check, even if the month is also empty.
                if (CardType.equalsIgnoreCase("")) {
                    Toast.makeText(CreditCardActivity.this, "Please select credit card type", Toast.LENGTH_SHORT).show();
                } else if (CardNumber.equalsIgnoreCase("")) {
                    Toast.makeText(CreditCardActivity.this, "Please enter credit card number", Toast.LENGTH_SHORT).show();
                } else if (CardNumber.length()<15) {
                    Toast.makeText(CreditCardActivity.this, "Please enter a valid credit card number", Toast.LENGTH_SHORT).show();
                } else if (Month.equalsIgnoreCase("")) {
                    Toast.makeText(CreditCardActivity.this, "Please select expiry month", Toast.LENGTH_SHORT).show();
                } else if (Year.equalsIgnoreCase("")) {
                    Toast.makeText(CreditCardActivity.this, "Please select expiry year", Toast.LENGTH_SHORT).show();
                } else if (CVV.equalsIgnoreCase("")) {
                    Toast.makeText(CreditCardActivity.this, "Please enter CVV", Toast.LENGTH_SHORT).show();
                } else {
                    addCard();
                }
            }
        });
        spCardType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // Position 0 acts as a placeholder, so choosing it clears CardType to "" and
                // submit then reports the type as missing.
                if (pos != 0) {
                    CardType = (String) parent.getItemAtPosition(pos);
                } else {
                    CardType = "";
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        spYear.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                if (pos != 0) {
                    // Same rule as the card type: position 0 clears Year to "".
                    Year = (String) parent.getItemAtPosition(pos);
                } else {
                    Year = "";
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        spMonth.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                if (pos != 0) {
                    // Same rule again: position 0 clears Month to "", which the submit check
                    // reports as no month selected.
                    Month = (String) parent.getItemAtPosition(pos);
                } else {
                    Month = "";
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

    }


    /**
     * <tt>initializeWidget</tt> method inititalises all the UI
     * element components inside xml files
     */
    private void initializeWidget() {
        button_submit_card = (Button) findViewById(R.id.button_submit_card);
        // The ids are generic: editText2 holds the card number and editText3 holds the CVV.
        edCardNumber = (EditText) findViewById(R.id.editText2);
        edCVV = (EditText) findViewById(R.id.editText3);
        spCardType = (Spinner) findViewById(R.id.spinner1);
        // spinner3 is the year and spinner2 is the month, so the ids do not follow screen order.
        spYear = (Spinner) findViewById(R.id.spinner3);
        spMonth = (Spinner) findViewById(R.id.spinner2);

    }

    /**
     * <tt>addCard</tt> Adding credit card details
     * to the user; card number, expiry month and year,
     * CVV and card type are passed as parameters in the request
     */
    public void addCard() {
        // Every value set below comes from the fields that the submit click has just checked.
        AddCreditCard addCreditCard = new AddCreditCard("addCreditCard");//defining base request class object
        addCreditCard.setCardNumber(CardNumber);
        addCreditCard.setMonth(Month);
        addCreditCard.setYear(Year);
        addCreditCard.setCode(CVV);
        addCreditCard.setCardType(CardType);
        // The primary value "true" is sent only on the path without extras; when from is true,
        // setPrimary is not called here.
        if (!from)
            addCreditCard.setPrimary("true");
        // The user id comes from the session, where the registration and sign-in steps stored it.
        addCreditCard.setUserId(TaxiAppSessionManager.getInstance().getUserId());
        showProgress(this);
        addCreditCard.executeRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                Log.e("Response success", response.toString());

                try {

                    // A missing "status", or a missing "message" on failure, throws JSONException;
                    // it is caught and printed, so no toast appears.
                    if (response.getString("status") != null)
                        if (response.getString("status").equalsIgnoreCase("success")) {
                            // Started with extras goes to ListCreditCardActivity; otherwise
                            // HomeActivity.
                            if(from)
                            startActivity(new Intent(CreditCardActivity.this, ListCreditCardActivity.class));
                            else
                            startActivity(new Intent(CreditCardActivity.this, HomeActivity.class));
                            TaxiAppSessionManager.getInstance().setIsCreditCard(true);
                            // Finishing removes this screen, so Back from the next screen does not
                            // return to the card form.
                            finish();
                        } else {
                            // Shows the server's own failure text rather than a fixed message.
                            Toast.makeText(CreditCardActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception e) {
                // The progress indicator is hidden on network errors as well, so it never stays up
                // after a failed call.
                hideProgress();
                Toast.makeText(CreditCardActivity.this, "error" + e, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
