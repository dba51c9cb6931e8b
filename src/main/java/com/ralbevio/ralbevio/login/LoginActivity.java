/*
 * Signs in users and drivers with mobile and password, then routes each by account type. Tapping
 * login runs Saripaar on the annotated fields in their order. On success, signIn posts the
 * credentials and the stored push device token, copies the reply's profile into
 * TaxiAppSessionManager, fills isAddress, isCard or carNumber, and calls back. If checkGPS()
 * passes, the success callback sends drivers to CarActivity with the expected car number. It sends
 * users to the first missing setup step (address, then card) or to home, then closes this screen.
 */
package com.ralbevio.ralbevio.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.gcm.Gcmutility;
import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.registration.AddAddressActivity;
import com.ralbevio.ralbevio.registration.CreditCardActivity;
import com.ralbevio.ralbevio.registration.RegistrationActivity;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.utilities.URLConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * order 1 makes this rule run before the password rule, and the failure listener gets one
     * failed view and rule at a time.
     */
    @Required(order = 1, message = "Mobile is required")
    EditText userName;
    @Password(order = 2, message = "Password is required")
    EditText password;
    TextView signUp, forgotPwd;
    Button login;
    /**
     * Filled from the sign-in reply's address and card counts, and used together to pick a user's
     * next screen. No address goes to AddAddressActivity, an address but no card goes to
     * CreditCardActivity, and both go home.
     */
    boolean isAddress = false, isCard = false;
    Validator validator;
    /**
     * Car number from a driver sign-in reply, passed to CarActivity through its static field.
     */
    String carNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        invalidateOptionsMenu();
        setupUi();
        Gcmutility gcm = new Gcmutility(this);

        // Push registration starts only when no device ID is stored yet. signIn later sends the
        // stored ID as device_token.
        if (TaxiAppSessionManager.getInstance().getDeviceId().length() == 0) {
            gcm.registergcm(this);
        }

        validator = new Validator(this);
        validator.setValidationListener(new Validator.ValidationListener() {

            @Override
            public void onValidationSucceeded() {
                signIn(userName.getText().toString(), password.getText().toString(), new UserEmailSignInCallBack() {
                    @Override
                    public void onSuccess() {
                        // If checkGPS() returns false, nothing happens and this screen stays open,
                        // so the user has to tap login again.
                        if (checkGPS()) {
                            if (TaxiAppSessionManager.getInstance().getIsDriverLogin()) {
                                // Written before startActivity because CarActivity reads this
                                // static value when its confirm button is pressed.
                                CarActivity.carid = carNumber;
                                startActivity(new Intent(LoginActivity.this, CarActivity.class));
                            } else {
                                // Only users get the logged-in flag here; for drivers CarActivity
                                // sets it after the car number is confirmed.
                                TaxiAppSessionManager.getInstance().setIsUserLogin(true);

                                // Example: a reply with address 1 and card 0 sets isAddress true
                                // and leaves isCard false, so the user goes to CreditCardActivity.
                                if (!isAddress) {
                                    startActivity(new Intent(LoginActivity.this, AddAddressActivity.class));
                                } else if (!isCard) {
                                    startActivity(new Intent(LoginActivity.this, CreditCardActivity.class));
                                } else {
                                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                }
                            }
                            // Closes the login screen for both account types, so back from the
                            // next screen does not return here.
                            finish();

                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        Toast.makeText(getApplicationContext(), "error" + exception, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSignUpFailedMessage(String message) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onValidationFailed(View failedView, Rule<?> failedRule) {
                String message = failedRule.getFailureMessage();
                // Only an EditText failure gets focus moved to it; the message is toasted either
                // way.
                if (failedView instanceof EditText) {
                    failedView.requestFocus();
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void setupUi() {
        initializeWidgets();
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
            }
        });
        forgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotActivity.class));
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the annotated rules; the listener set in onCreate then chooses between
                // signIn and an error toast.
                validator.validate();
            }
        });
    }

    private void initializeWidgets() {
        userName = (EditText) findViewById(R.id.editText_username);
        password = (EditText) findViewById(R.id.editText_password);
        signUp = (TextView) findViewById(R.id.signup);
        forgotPwd = (TextView) findViewById(R.id.forgot);
        login = (Button) findViewById(R.id.button_login);
    }

    public void signIn(String username, String password, final UserEmailSignInCallBack signInResponseCallback) {
        BaseRequest baseRequest = new BaseRequest(Request.Method.POST, URLConstants.SIGN_IN_URL, "SignInRequest");
        baseRequest.addParameters("username", username);
        baseRequest.addParameters("password", password);
        // The request type is fixed to "user". The reply's own "type" field decides whether the
        // account is handled as a user or a driver.
        baseRequest.addParameters("type", "user");
        baseRequest.addParameters("device_token", TaxiAppSessionManager.getInstance().getDeviceId());
        showProgress(LoginActivity.this);
        baseRequest.executeRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Progress is hidden first, so it clears whatever happens next, including a parse
                // failure.
                hideProgress();
                try {
                    Log.e("sd", "s" + response);
                    if (response.getString("status") != null) {
                        if (response.getString("status").equalsIgnoreCase("success")) {
                            // Any type other than "user" takes the driver branch, which reads
                            // driver_id and carid instead of the address and card counts.
                            if (response.getString("type").equalsIgnoreCase("user")) {
                                TaxiAppSessionManager.getInstance().setUserId(response.getString("user_id"));
                                TaxiAppSessionManager.getInstance().setIsDriverLogin(false);

                                // The counts are only compared to zero. getInt throws if the key
                                // is missing or not numeric, and that ends in onError.
                                if (response.getInt("address") > 0) {
                                    isAddress = true;
                                    TaxiAppSessionManager.getInstance().setIsAddress(true);
                                } else {
                                    TaxiAppSessionManager.getInstance().setIsAddress(false);
                                }
                                if (response.getInt("card") > 0) {
                                    isCard = true;
                                    TaxiAppSessionManager.getInstance().setIsCreditCard(true);
                                } else {
                                    TaxiAppSessionManager.getInstance().setIsCreditCard(false);
                                }
                            } else {
                                TaxiAppSessionManager.getInstance().setUserId(response.getString("driver_id"));
                                TaxiAppSessionManager.getInstance().setIsDriverLogin(true);
                                carNumber = response.getString("carid");
                            }
                            // These profile fields are read for both types. If one is missing, the
                            // JSONException skips onSuccess and reports through onError, but
                            // values already stored above stay in the session.
                            TaxiAppSessionManager.getInstance().setUserEmail(response.getString("email"));
                            TaxiAppSessionManager.getInstance().setUserName(response.getString("name"));
                            TaxiAppSessionManager.getInstance().setUserMobile(response.getString("mobile"));
                            signInResponseCallback.onSuccess();
                        } else {
                            // A non-success status passes the server's message to
                            // onSignUpFailedMessage, which toasts it unchanged.
                            signInResponseCallback.onSignUpFailedMessage(response.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    signInResponseCallback.onError(e);
                }
            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception exception) {
                hideProgress();
                // Network errors reach the same onError as parse errors, so the caller shows both
                // as "error" followed by the exception text.
                signInResponseCallback.onError(exception);
            }
        });

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides search and settings on this screen; the invalidateOptionsMenu call in onCreate
        // makes this run.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.action_settings);
        item1.setVisible(false);
        return true;
    }

    /**
     * signIn reports each reply through one of these: success, a server failure message, or an
     * exception.
     */
    public interface UserEmailSignInCallBack {
        void onSuccess();

        void onError(Exception exception);

        void onSignUpFailedMessage(String message);
    }

}
