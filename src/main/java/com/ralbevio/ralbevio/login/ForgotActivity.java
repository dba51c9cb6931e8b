/*
 * Lets a user ask for a password reset by email. The reset button sends the typed address as a GET
 * parameter through BaseRequest, and the server's message is always toasted. On a success status
 * this screen is replaced by the login screen. A sign-up link opens registration, and the search
 * and settings menu items are hidden.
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
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.registration.RegistrationActivity;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.utilities.URLConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotActivity extends BaseActivity {

    EditText email;
    TextView signUp;
    Button reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_screen);
        // Makes onPrepareOptionsMenu run again, so the menu items are hidden on this screen.
        invalidateOptionsMenu();
        setupUi();
    }

    private void setupUi() {
        initializeWidgets();
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForgotActivity.this, RegistrationActivity.class));
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable into a String. An empty field is sent as an
                // empty parameter, because nothing here checks it.
                forgotPassword(email.getText() + "");
            }
        });
    }

    private void initializeWidgets() {
        email = (EditText) findViewById(R.id.editText_username);
        signUp = (TextView) findViewById(R.id.signup);
        reset = (Button) findViewById(R.id.button_reset);
    }

    public void forgotPassword(String email) {

        BaseRequest baseRequest = new BaseRequest(Request.Method.GET, URLConstants.FORGOT_PWD, "SignInRequest");
        baseRequest.addParameters("email", email);
        showProgress(ForgotActivity.this);
        baseRequest.executeRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                try {
                    Log.e("sd", "s" + response);
                    // getString throws JSONException for a missing key. The catch only logs it, so
                    // the user stays here and sees no message.
                    if (response.getString("status") != null) {
                        Toast.makeText(ForgotActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();

                        if (response.getString("status").equalsIgnoreCase("success")) {
                            // finish() removes this screen, so pressing back on the login screen
                            // does not return here.
                            finish();
                            startActivity(new Intent(ForgotActivity.this, LoginActivity.class));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception exception) {
                // A network error only hides the progress indicator; no message is shown.
                hideProgress();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.action_settings);
        item1.setVisible(false);
        return true;
    }
}
