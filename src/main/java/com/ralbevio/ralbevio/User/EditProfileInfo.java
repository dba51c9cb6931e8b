/*
 * Lets the signed-in user edit their name, mobile number and email. The form is filled from
 * TaxiAppSessionManager, and save sends an edituserinfo request with those fields plus the chosen
 * gender. A success reply writes the server's returned values back into the session and closes the
 * screen. The progress indicator is shown before the request and hidden in both the success and
 * the error callback.
 */
package com.ralbevio.ralbevio.User;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.EditProfileInfoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileInfo extends BaseActivity {

    Button btn_registration;
    EditText personName, email, mobile;
    RadioGroup rg;
    /**
     * Sent exactly as written if the radio group is never touched; the listener below replaces it
     * with "Male" or "Female".
     */
    String gender = "male";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_screen);
        initialiseWidgets();
    }

    private void initialiseWidgets() {
        personName = (EditText) findViewById(R.id.editText_fullname);
        mobile = (EditText) findViewById(R.id.editText_mobile);
        email = (EditText) findViewById(R.id.editText_email);
        rg = (RadioGroup) findViewById(R.id.radioGroup_gender);
        btn_registration = (Button) findViewById(R.id.button_register);

        personName.setText(TaxiAppSessionManager.getInstance().getUserName());
        mobile.setText(TaxiAppSessionManager.getInstance().getUserMobile());
        email.setText(TaxiAppSessionManager.getInstance().getUserEmail());

        // Only a checked change updates gender, so the field keeps the last selection; any button
        // other than radio0 counts as Female.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if (checkedId == R.id.radio0) {
                    gender = "Male";
                } else {
                    gender = "Female";
                }
            }
        });

    }

    /**
     * Shows progress before the request starts; editUserDetails hides it again in each of its
     * callbacks.
     */
    public void save(View v) {
        showProgress(this);
        editUserDetails();
    }

    public void editUserDetails() {
        // Every value is read from the widgets or the session at the moment of the call, so the
        // request carries what the form holds when save is tapped.
        EditProfileInfoRequest editProfileRequest = new EditProfileInfoRequest("edituserinfo");
        editProfileRequest.setUserId(TaxiAppSessionManager.getInstance().getUserId());
        editProfileRequest.setEmail(email.getText().toString());
        editProfileRequest.setFirstName(personName.getText().toString());
        editProfileRequest.setMobile(mobile.getText().toString());
        editProfileRequest.setGender(gender);
        editProfileRequest.executeRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response success", response.toString());
                hideProgress();
                try {
                    Log.e("sd", "s" + response);
                    // getString throws JSONException when the key is absent, so a reply without
                    // status goes to the catch block with progress already hidden and the form
                    // still open.
                    if (response.getString("status") != null) {

                        if (response.getString("status").equalsIgnoreCase("success")) {

                            // The session takes the values echoed by the server, not the typed
                            // ones; a missing name or mobile key throws part way, leaving the
                            // earlier setters applied and the screen open.
                            TaxiAppSessionManager.getInstance().setUserEmail(response.getString("email"));
                            TaxiAppSessionManager.getInstance().setUserName(response.getString("name"));
                            TaxiAppSessionManager.getInstance().setUserMobile(response.getString("mobile"));
                            showBaseToast("Details saved successfullly");
                            finish();
                        } else {
                            // Any status other than success keeps the form open with its inputs
                            // and shows no message.
                            hideProgress();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception error) {
                // On a request error only progress is hidden; the typed values stay in the form
                // for another try.
                Log.e("Response error", "err");
                hideProgress();
            }
        });

    }
}
