/*
 * Shows up to two saved payment cards for the session user in two fixed slots, fetched with a
 * getCreditCard request when the screen opens. setCardOne and setCardTwo copy each card's JSON
 * fields into per-slot strings, fill that slot's text and brand image and make it visible. Tapping
 * a slot hands those strings as extras to EditCreditCardActivity. Deleting asks for confirmation,
 * sends delCreditCard with the slot's card id, and on success restarts this activity so the list
 * is fetched again. Until a reply fills a slot its strings stay null, and that is what a tap or
 * delete would pass on.
 */
package com.ralbevio.ralbevio.User;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.registration.CreditCardActivity;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.DelCreditCard;
import com.ralbevio.ralbevio.requesthandlers.GetCreditCard;
import com.ralbevio.ralbevio.utilities.UtilAlerts;

import org.json.JSONException;
import org.json.JSONObject;

public class ListCreditCardActivity extends BaseActivity {

    RelativeLayout rlCardOne;
    RelativeLayout rlCardTwo;
    Button btnEditOne;
    Button btnEditTwo;
    Button btnAddCard;
    Button btnDeleteOne;
    Button btnDeleteTwo;
    ImageView imgCard1;
    ImageView imgCard2;
    TextView textCardOneNumber;
    TextView textCardOneDetails;
    TextView textCardTwoNumber;
    TextView textCardTwoDetails;
    /**
     * Slot one's fields, set only by setCardOne from the card0 object and read when slot one is
     * tapped or its delete is confirmed; the cardTwo fields below mirror them for card1.
     */
    String cardOneId;
    String cardOneNumber;
    String maskedCardOne;
    String cardOneMonth;
    String cardOneYear;
    String cardOneType;
    /**
     * Filled from the reply's "type" key, while cardOneType comes from "cardtype"; this one
     * travels to the editor as the cardPrimary extra.
     */
    String cardOnePrimary;
    String cardTwoId;
    String cardTwoNumber;
    String maskedCardTwo;
    String cardTwoMonth;
    String cardTwoYear;
    String cardTwoType;
    String cardTwoPrimary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_credit_card);

        // initUI must run first: it sets the widget references that setCardOne and setCardTwo
        // write into when the reply arrives.
        initUI();
        getCreditCardDetails();


    }

    private void initUI() {
        initializeWidget();
        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CreditCardActivity gets the "second" flag set to true; this screen finishes, so
                // it is not left on the back stack showing the old list.
                Intent intent = new Intent(ListCreditCardActivity.this, CreditCardActivity.class);
                intent.putExtra("second", true);
                startActivity(intent);
                finish();
            }
        });

        rlCardOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes every slot-one field to the editor under the keys it reads, then finishes
                // this screen.
                Intent intent = new Intent(ListCreditCardActivity.this, EditCreditCardActivity.class);
                intent.putExtra("cardId", cardOneId);
                intent.putExtra("maskedCard", maskedCardOne);
                intent.putExtra("cardNumber", cardOneNumber);
                intent.putExtra("month", cardOneMonth);
                intent.putExtra("year", cardOneYear);
                intent.putExtra("cardType", cardOneType);
                intent.putExtra("cardPrimary", cardOnePrimary);
                startActivity(intent);
                finish();
            }
        });

        rlCardTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same extras taken from slot two; here the list screen is not finished and stays
                // underneath the editor.
                Intent intent = new Intent(ListCreditCardActivity.this, EditCreditCardActivity.class);
                intent.putExtra("cardId", cardTwoId);
                intent.putExtra("maskedCard", maskedCardTwo);
                intent.putExtra("cardNumber", cardTwoNumber);
                intent.putExtra("month", cardTwoMonth);
                intent.putExtra("year", cardTwoYear);
                intent.putExtra("cardType", cardTwoType);
                intent.putExtra("cardPrimary", cardTwoPrimary);
                startActivity(intent);
            }
        });

        btnDeleteOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The delete goes out only from the OK button; cancel does nothing and the card
                // stays in its slot.
                UtilAlerts.createDialogWithHandler(ListCreditCardActivity.this,
                        "Confirm", "Are you sure you want to delete the credit card", true, new UtilAlerts.AlertHandler() {
                            @Override
                            public void handleOkButton() {
                                deleteCard(cardOneId);
                            }

                            @Override
                            public void handleCancelButton() {
                            }
                        });
            }
        });

        btnDeleteTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UtilAlerts.createDialogWithHandler(ListCreditCardActivity.this,
                        "Confirm", "Are you sure you want to delete the credit card", true, new UtilAlerts.AlertHandler() {
                            @Override
                            public void handleOkButton() {
                                deleteCard(cardTwoId);
                            }

                            @Override
                            public void handleCancelButton() {
                            }
                        });
            }
        });
    }

    /**
     * Every listener and both setCard methods use these references, so this has to run before any
     * of them.
     */
    private void initializeWidget() {
        rlCardOne = (RelativeLayout) findViewById(R.id.cardOne);
        rlCardTwo = (RelativeLayout) findViewById(R.id.cardTwo);
        btnAddCard = (Button) findViewById(R.id.btnAddCard);
        btnEditOne = (Button) findViewById(R.id.btnEditOne);
        btnEditTwo = (Button) findViewById(R.id.btnEditTwo);
        btnDeleteOne = (Button) findViewById(R.id.btnDeleteOne);
        btnDeleteTwo = (Button) findViewById(R.id.btnDeleteTwo);
        imgCard1 = (ImageView) findViewById(R.id.imageCard1);
        imgCard2 = (ImageView) findViewById(R.id.imageCard2);
        textCardOneNumber = (TextView) findViewById(R.id.cardNumberOne);
        textCardOneDetails = (TextView) findViewById(R.id.cardDetailOne);
        textCardTwoNumber = (TextView) findViewById(R.id.cardNumberTwo);
        textCardTwoDetails = (TextView) findViewById(R.id.cardDetailTwo);
    }

    public void getCreditCardDetails() {

        // The user id is taken from the session when the request is built, before it is sent.
        GetCreditCard getCreditCard = new GetCreditCard("getCreditCard");
        getCreditCard.setUserId(TaxiAppSessionManager.getInstance().getUserId());

        showProgress(this);
        getCreditCard.executeRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Progress is hidden before parsing, so it is closed on every path through the
                // reply, including the catch.
                hideProgress();
                // The reply holds the card numbers and expiry dates, so only its status is logged.
                Log.e("Response success", response.optString("status"));
                try {
                    if (response.getString("status") != null) {

                        if (response.getString("status").equalsIgnoreCase("success")) {

                            // count arrives as a string; card0 is read unconditionally, so a reply
                            // with no card0 object throws and lands in the catch with no slot
                            // shown. Example: count "1" fills slot one only; count "2" fills slot
                            // one and then reads card1 into slot two.
                            int count = Integer.parseInt(response.getString("count"));
                            setCardOne(response.getJSONObject("card0"));
                            if (count == 2) {
                                setCardTwo(response.getJSONObject("card1"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception error) {
                hideProgress();
                Log.e("Response error", "err");
            }
        });

    }

    /**
     * Copies a card's fields into slot one, shows the masked number and a two-line detail text,
     * picks the brand image and makes the slot visible. Example: cardtype "VISA", month "MM", year
     * "YY" gives "VISA", a line break, then "Exp:MM/YY". A missing key throws on that read, so
     * fields read before it stay set and the visibility lines are not reached.
     */
    private void setCardOne(JSONObject card) {

        try {
            cardOneId = card.getString("card_id");
            maskedCardOne = card.getString("maskedcard");
            cardOneNumber = card.getString("cardnumber");
            cardOneMonth = card.getString("month");
            cardOneYear = card.getString("year");
            cardOneType = card.getString("cardtype");
            cardOnePrimary = card.getString("type");

            textCardOneNumber.setText(maskedCardOne);
            textCardOneDetails.setText(cardOneType + "\nExp:" + cardOneMonth + "/" + cardOneYear);

            // Brand names match without regard to case; a type outside these five leaves the image
            // view as the layout set it.
            if (cardOneType.equalsIgnoreCase("MASTERCARD")) {
                imgCard1.setImageResource(R.drawable.mastercard);
            } else if (cardOneType.equalsIgnoreCase("VISA")) {
                imgCard1.setImageResource(R.drawable.visa);
            } else if (cardOneType.equalsIgnoreCase("DINERS")) {
                imgCard1.setImageResource(R.drawable.diners);
            } else if (cardOneType.equalsIgnoreCase("AMEX")) {
                imgCard1.setImageResource(R.drawable.amex);
            } else if (cardOneType.equalsIgnoreCase("JCB")) {
                imgCard1.setImageResource(R.drawable.jcb);
            }

            rlCardOne.setVisibility(View.VISIBLE);
            // With only one card, slot one's delete button is hidden; setCardTwo shows it again
            // when a second card exists.
            btnDeleteOne.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as setCardOne for slot two and card1, and it also changes slot one's delete
     * button and the Add button.
     */
    private void setCardTwo(JSONObject card) {

        try {
            cardTwoId = card.getString("card_id");
            maskedCardTwo = card.getString("maskedcard");
            cardTwoNumber = card.getString("cardnumber");
            cardTwoMonth = card.getString("month");
            cardTwoYear = card.getString("year");
            cardTwoType = card.getString("cardtype");
            cardTwoPrimary = card.getString("type");

            textCardTwoNumber.setText(maskedCardTwo);
            textCardTwoDetails.setText(cardTwoType + "\nExp:" + cardTwoMonth + "/" + cardTwoYear);

            if (cardTwoType.equalsIgnoreCase("MASTERCARD")) {
                imgCard2.setImageResource(R.drawable.mastercard);
            } else if (cardTwoType.equalsIgnoreCase("VISA")) {
                imgCard2.setImageResource(R.drawable.visa);
            } else if (cardTwoType.equalsIgnoreCase("DINERS")) {
                imgCard2.setImageResource(R.drawable.diners);
            } else if (cardTwoType.equalsIgnoreCase("AMEX")) {
                imgCard2.setImageResource(R.drawable.amex);
            } else if (cardTwoType.equalsIgnoreCase("JCB")) {
                imgCard2.setImageResource(R.drawable.jcb);
            }

            rlCardTwo.setVisibility(View.VISIBLE);
            // A second card makes slot one's delete button visible and hides Add, so no third card
            // can be started from this screen.
            btnDeleteOne.setVisibility(View.VISIBLE);
            btnAddCard.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends delCreditCard with the given id and the session user id; the id comes from whichever
     * slot's confirm dialog called it.
     */
    public void deleteCard(String cardId) {

        DelCreditCard delCreditCard = new DelCreditCard("delCreditCard");
        delCreditCard.setCardId(cardId);
        delCreditCard.setUserId(TaxiAppSessionManager.getInstance().getUserId());

        showProgress(this);
        delCreditCard.executeRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                hideProgress();
                Log.e("Response success", response.toString());
                try {
                    if (response.getString("status") != null) {

                        // Any other status only hides progress and leaves the list as shown.
                        if (response.getString("status").equalsIgnoreCase("success")) {

                            // The toast shows the server's own message; the activity then starts a
                            // fresh copy of itself and finishes, so onCreate fetches the remaining
                            // cards anew.
                            Toast.makeText(ListCreditCardActivity.this,
                                    response.getString("message"), Toast.LENGTH_SHORT).show();

                            startActivity(new Intent(ListCreditCardActivity.this, ListCreditCardActivity.class));
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception error) {
                // A failed request shows a fixed retry toast and leaves both slots unchanged.
                hideProgress();
                Log.e("Response error", "err");
                Toast.makeText(ListCreditCardActivity.this, "Something wrong! Try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
