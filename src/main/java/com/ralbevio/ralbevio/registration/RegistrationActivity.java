/*
 * Handles sign-up: Saripaar rules check the form, registerViaEmail posts it, then signIn logs in
 * with the same mobile number and password. Control passes through nested callbacks: validation
 * success calls registerViaEmail, its SignUpResponseCallback.onSignUpResponse calls signIn, and
 * that callback's onSuccess checks GPS and chooses the next screen. Each request stores the
 * returned user details in TaxiAppSessionManager, which later steps and the address and card
 * screens read. Both requests send the stored device id as device_token, which is why GCM
 * registration starts here when none is stored.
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
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NumberRule;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.ralbevio.ralbevio.Driver.DriverHomeActivity;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.gcm.Gcmutility;
import com.ralbevio.ralbevio.login.LoginActivity;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.utilities.URLConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity {

    /**
     * The order numbers, not the field order, set the check sequence: first name, last name,
     * email, password, confirm password, mobile, then gender.
     */
    @Required(order=1, message = "FirstName field is required")
    EditText personName;
    @Required(order=2, message = "LastName field is required")
    EditText lastName;
    /**
     * Password marks the field that ConfirmPassword compares against; TextRule rejects "abc1234"
     * (7 characters) with the 8-character message.
     */
    @Password(order=5,message = "Password field is required")
    @TextRule(order=6,minLength=8,message = "Password must be atleast 8 characters")
    EditText password;
    @ConfirmPassword(order=7, message = "Password Miss match")
    EditText confirmPassword;
    @Required(order=11,message = "Select a gender")
    RadioGroup rg;
    /**
     * The mobile number must parse as a long and be exactly 10 characters, so "123456789" passes
     * the number rule at order 9 but fails the length rule at order 10.
     */
    @Required(order=8,message = "Mobile is required")
    @NumberRule(order=9,type = NumberRule.NumberType.LONG, message = "Enter Phone Number in Numeric")
    @TextRule(order=10,minLength=10, maxLength = 10, message = "Enter valid Phone Number")
    EditText mobile;

    @Required(order=3,message = "Email Id field is required")
    @Email(order=4,message = "Invalid Email Id")
    EditText email;
    Validator validator;
    Button btn_registration;
    /**
     * Starts as lowercase "male", while the listener writes "Male" or "Female", so an untouched
     * group sends the lowercase default.
     */
    String gender = "male";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_screen);
        invalidateOptionsMenu();
        initialiseWidgets();

        // Registration is attempted only when the stored device id is empty, so a device that
        // already has one reuses it.
        final Gcmutility gcm = new Gcmutility(this);
        //gcm method for registering device to google cloud service
        if (TaxiAppSessionManager.getInstance().getDeviceId().length() == 0) {
            gcm.registergcm(this);
        }

        btn_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
               // Field values are read at validation time for sign-up; mobile and password are
               // read again inside onSignUpResponse for sign-in.
               registerViaEmail(personName.getText().toString(), lastName.getText().toString(), email.getText().toString(),
                        password.getText().toString(), mobile.getText().toString(), gender, new SignUpResponseCallback() {
                            @Override
                            public void onSignUpResponse(String message) {

                                // The mobile number is sent as the username for sign-in.
                                signIn(mobile.getText().toString(), password.getText().toString(), new LoginActivity.UserEmailSignInCallBack() {
                                    @Override
                                    public void onSuccess() {

                                       // If checkGPS returns false, no screen is started and this
                                       // activity stays open.
                                       if(checkGPS()){
                                           // The driver flag was just set by signIn from the
                                           // response's "type" field.
                                           if (TaxiAppSessionManager.getInstance().getIsDriverLogin())
                                               startActivity(new Intent(RegistrationActivity.this, DriverHomeActivity.class));
                                           else {
                                               // A new user starts with address and card marked
                                               // pending; AddAddressActivity and CreditCardActivity
                                               // set those flags true on success.
                                               TaxiAppSessionManager.getInstance().setIsUserLogin(true);
                                               TaxiAppSessionManager.getInstance().setIsAddress(false);
                                               TaxiAppSessionManager.getInstance().setIsCreditCard(false);
                                               startActivity(new Intent(RegistrationActivity.this, AddAddressActivity.class));
                                           }

                                           // Finish is reached only inside the GPS branch, so the
                                           // sign-up screen stays open when GPS is off.
                                           finish();
                                       }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        Toast.makeText(getApplicationContext(), "error" + e, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onSignUpFailedMessage(String message) {
                                        Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onSignUpFailedMessage(String message) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(Exception e) {
                                Toast.makeText(getApplicationContext(), "error" + e, Toast.LENGTH_LONG).show();
                            }
                        });

            }

            @Override
            public void onValidationFailed(View failedView, Rule<?> failedRule) {
                String message = failedRule.getFailureMessage();
                if (failedView instanceof EditText) {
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
        personName = (EditText) findViewById(R.id.editText_fullname);
        lastName = (EditText) findViewById(R.id.txtLastname);
        password = (EditText) findViewById(R.id.editText_password);
        confirmPassword = (EditText) findViewById(R.id.editText_Confirm_password);
        mobile = (EditText) findViewById(R.id.editText_mobile);
        email = (EditText) findViewById(R.id.editText_email);
        rg = (RadioGroup)findViewById(R.id.radioGroup_gender);
        btn_registration = (Button) findViewById(R.id.button_register);
        validator = new Validator(this);

        // radio0 maps to "Male"; any other checked id maps to "Female", including -1, which the
        // group reports when it is cleared.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

                if(checkedId == R.id.radio0){
                    gender = "Male";
                }
                else{
                    gender = "Female";
                }
            }
        });

    }



    /**
     * <b>registerViaEmail</b>method for sending signup request
     * calls the request handler class and extracts response
     * as per the response sucess value fetches details or show a
     * respective message as sent by backend
     * parses the response and extracts the values
     * and interacts with <tt>showProgress</tt> and
     * <b>hideProgress</b> methods
     */
    public void registerViaEmail(String name,String lname, String emailid, String password ,String mobile,String gender,
                                 final SignUpResponseCallback signUpResponseCallback) {
        //defining base request class object
        BaseRequest baseRequest = new BaseRequest(Request.Method.POST, URLConstants.REGISTRATION_URL, "SignupRequest");
        // These keys are the form fields of the registration POST; the device token is taken from
        // the session at send time.
        baseRequest.addParameters("name", name);
        baseRequest.addParameters("lname", lname);
        baseRequest.addParameters("mobile", mobile);
        baseRequest.addParameters("email", emailid);
        baseRequest.addParameters("password", password);
        baseRequest.addParameters("gender", gender);
        baseRequest.addParameters("device_token", TaxiAppSessionManager.getInstance().getDeviceId());
        showProgress(this);
        // The form-data request returns a raw string, so the body is parsed to JSON here.
        baseRequest.executeAsFormDataRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("String is>>>>>>>>>>>>>", "success"+response);
                hideProgress();
                JSONObject json = null;
                try {
                    //if the json structure is not proper then trigger exception
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable body returns after hiding progress without calling any
                    // callback, so sign-in never starts and no message is shown.
                    return;
                }
                try {
                    // On success, email, name, user_id and mobile are stored before the callback
                    // runs; a missing key throws, is printed, and skips the callback.
                    if (json.getString("status") != null)
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            //setting details in session class for future use
                            TaxiAppSessionManager.getInstance().setUserEmail(json.getString("email"));
                            TaxiAppSessionManager.getInstance().setUserName(json.getString("name"));
                            TaxiAppSessionManager.getInstance().setUserId(json.getString("user_id"));
                            TaxiAppSessionManager.getInstance().setUserMobile(json.getString("mobile"));

                            // The "ok" argument is not used by the callback in onCreate, which
                            // goes straight to sign-in.
                            signUpResponseCallback.onSignUpResponse("ok");
                        } else {
                            // A non-success status shows the server message directly; no callback
                            // is invoked, so sign-in does not start.
                            Toast.makeText(RegistrationActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception e) {
                hideProgress();
                // Network failures are handed to the caller's onError, which shows a toast.
                signUpResponseCallback.onError(e);
            }
        });

    }

    /**
     * Reports the three outcomes of a sign-up request. The code above calls onSignUpResponse on
     * success and onError on network failure.
     */
    public interface SignUpResponseCallback {
        void onSignUpResponse(String message);
        void onSignUpFailedMessage(String message);
        void onError(Exception e);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same menu handling as the address screen: both ids must exist in the menu, or setVisible
        // is called on null.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.action_settings);
        item1.setVisible(false);

        return true;

    }

    public void signIn(String username, String password, final LoginActivity.UserEmailSignInCallBack signInResponseCallback) {
        // The request always sends type "user", the device token from the session, and the given
        // username and password.
        final BaseRequest baseRequest = new BaseRequest(Request.Method.POST, URLConstants.SIGN_IN_URL, "SignInRequest");//defining base request class object
        baseRequest.addParameters("username", username);
        baseRequest.addParameters("password", password);
        baseRequest.addParameters("type","user");
        baseRequest.addParameters("device_token", TaxiAppSessionManager.getInstance().getDeviceId());
        showProgress(this);
        baseRequest.executeRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                hideProgress();
                try {
                    Log.e("sd","s"+response);
                    if (response.getString("status") != null)
                        if (response.getString("status").equalsIgnoreCase("success")) {
                            // The response "type" decides which id is stored: "user" stores
                            // user_id and clears the driver flag; any other type stores driver_id
                            // and sets it.
                            if (response.getString("type").equalsIgnoreCase("user")) {
                                TaxiAppSessionManager.getInstance().setUserId(response.getString("user_id"));
                                TaxiAppSessionManager.getInstance().setIsDriverLogin(false);

                            }else{
                                TaxiAppSessionManager.getInstance().setUserId(response.getString("driver_id"));
                                TaxiAppSessionManager.getInstance().setIsDriverLogin(true);
                            }
                            TaxiAppSessionManager.getInstance().setUserEmail(response.getString("email"));
                            TaxiAppSessionManager.getInstance().setUserName(response.getString("name"));
                            TaxiAppSessionManager.getInstance().setUserMobile(response.getString("mobile"));
                            // Runs only after the id, email, name and mobile are stored, so
                            // onSuccess can read them from the session.
                            signInResponseCallback.onSuccess();

                        } else {
                            // A non-success status is reported as the fixed text "failure", which
                            // the caller shows in a toast.
                            signInResponseCallback.onSignUpFailedMessage("failure");
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike registerViaEmail, a missing key here is also reported through
                    // onError, so the user sees a toast.
                    signInResponseCallback.onError(e);
                }

            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception e) {
                hideProgress();
                signInResponseCallback.onError(e);
            }
        });

    }
}
