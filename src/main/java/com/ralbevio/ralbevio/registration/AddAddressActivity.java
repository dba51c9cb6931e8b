/*
 * Collects a street, city, state and zipcode, checks them with Saripaar annotation rules, and
 * sends them to the server under the session's user id. The submit button only starts validation.
 * The validation listener registered in onCreate then reads the fields and calls saveAddress. On a
 * "success" status the session is marked as having an address and the credit card screen is
 * opened; any other status shows a toast and the user stays here.
 */
package com.ralbevio.ralbevio.registration;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.AddAddress;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>AddAddressActivity</h1>
 * The AddAddressActivity class defines the Activity for Add address screen.
 * This Activity creates layout based on xmll file named,<tt>activity_address_screen.xml</tt>
 *
 */
public class AddAddressActivity extends BaseActivity {

    /**
     * The order values set the sequence of checks, so an empty street is reported before an empty
     * city, and the first failed rule is passed to onValidationFailed.
     */
    @Required(order = 1, message = "Street Name is required")
    EditText txtStreet;
    @Required(order = 2, message = "City is required")
    EditText txtCity;
    @Required(order = 3, message = "State is required")
    EditText txtState;
    @Required(order = 4, message = "Zipcode is required")
    EditText txtZipcode;


    Validator validator;
    /**
     * Static, so one value is shared by every instance of this activity; it is re-read from the
     * session each time validation succeeds.
     */
    static String userId = "";
    Button btn_registration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_screen);
        // Asks the framework to rebuild the options menu, which runs onPrepareOptionsMenu below
        // and hides its items.
        invalidateOptionsMenu();
        // Must run before the listeners are attached, because btn_registration and validator stay
        // null until initialiseWidgets assigns them.
        initialiseWidgets();
         /*setting event listener for submit button*/
        btn_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only runs the rules; the outcome arrives later through the listener set below.
                validator.validate();
            }
        });
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
               /*getting user session id using utility method*/
                userId = TaxiAppSessionManager.getInstance().getUserId();
                /*calling add address request on completion of validation*/

                saveAddress(userId, txtStreet.getText().toString(),
                        txtCity.getText().toString(),
                        txtState.getText().toString(),
                        txtZipcode.getText().toString());
            }

            @Override
            public void onValidationFailed(View failedView, Rule<?> failedRule) {
                String message = failedRule.getFailureMessage();
                 /*sending error messages based on the incomplete or wrong field*/
                if (failedView instanceof EditText) {
                    // Focus moves to the failing field so the user can correct it; a failing view
                    // that is not an EditText only gets the toast.
                    failedView.requestFocus();
                    Toast.makeText(getApplicationContext(), "message:" + message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "message:" + message, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * <tt>initialiseWidgets</tt> method inititalises all the UI
     * element components inside xml files
     */
    private void initialiseWidgets() {
        txtStreet = (EditText) findViewById(R.id.txtStreet);
        txtCity = (EditText) findViewById(R.id.txtCity);
        txtState = (EditText) findViewById(R.id.txtState);
        txtZipcode = (EditText) findViewById(R.id.txtZipcode);
        btn_registration = (Button) findViewById(R.id.button_register);
         /*object for validating all input fields*/
        validator = new Validator(this);
    }

    /**
     * <tt>saveAddress</tt> Adding addresses to the user
     * to perform the adding address request ,as parameters  "streetName",
     * "city","state","zipcode" are passed as parameters in the request
     */
    public void saveAddress(String userId, String streetName, String city, String state, String zipcode) {
        // Each setter stores one value on the request object, and executeRequest below sends them
        // together.
        AddAddress addReq = new AddAddress("addAddress");//defining base request class object
        addReq.setUserId(userId);
        addReq.setStreetName(streetName);
        addReq.setCityName(city);
        addReq.setStateName(state);
        addReq.setZipcode(zipcode);
        // The progress indicator is shown before the asynchronous call, so both the success and
        // error callbacks must call hideProgress.
        showProgress(this);
        addReq.executeRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response success", response.toString());
                hideProgress();
                try {
                    // If "status" is missing, getString throws, the exception is only printed, and
                    // the user gets no message.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        // The flag is set before the credit card screen starts; this activity is
                        // not finished, so Back returns here.
                        TaxiAppSessionManager.getInstance().setIsAddress(true);
                        startActivity(new Intent(AddAddressActivity.this, CreditCardActivity.class));
                    } else {
                        Toast.makeText(AddAddressActivity.this, "Something wrong! Try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception e) {
                hideProgress();
                // The toast text joins "error" with the exception's toString output.
                Toast.makeText(AddAddressActivity.this, "error" + e, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when an id is absent, so the menu passed in must contain both
        // items or setVisible throws.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.action_settings);
        item1.setVisible(false);

        // Returning true keeps the menu shown with the remaining items.
        return true;

    }
}
