/*
 * Asks a driver who has just signed in to retype their car number in a modal dialog before the
 * driver home screen opens. LoginActivity writes the expected number into the static carid before
 * starting this activity. A case-insensitive match marks the session logged in and sends a
 * driver-login request, and a success reply replaces this screen with DriverHomeActivity. Cancel
 * returns to the login screen.
 */
package com.ralbevio.ralbevio.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbevio.ralbevio.Driver.DriverHomeActivity;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.SetDriverLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class CarActivity extends BaseActivity {
    final Context context = this;
    /**
     * Must be set before this activity starts. If it is null, equalsIgnoreCase returns false for
     * any input, so every attempt shows the invalid message.
     */
    public static String carid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_screen);

        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.prompt);
        myDialog.setTitle("Confirm car number");
        // The dialog cannot be cancelled, so back and outside taps do not close it; a matching
        // number or the cancel button are the only ways out.
        myDialog.setCancelable(false);
        final EditText userInput = (EditText) myDialog.findViewById(R.id.editTextDialogUserInput);
        final TextView txtMessage = (TextView) myDialog.findViewById(R.id.txtMessage);
        Button confirm = (Button) myDialog.findViewById(R.id.btnConfirm);
        Button cancel = (Button) myDialog.findViewById(R.id.btnCancel);

        confirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    String carnumber = userInput.getText().toString();
                    Log.d("carnumber", carnumber);
                    // The comparison ignores case, so typing "ab12" matches "AB12".
                    if (carnumber.equalsIgnoreCase(carid)) {
                        // The session flag is set before the request is sent, so it stays set
                        // whatever the server later replies.
                        TaxiAppSessionManager.getInstance().setIsUserLogin(true);
                        setDriverLogin();
                    } else {
                        txtMessage.setText("Invalid car number!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                startActivity(new Intent(CarActivity.this, LoginActivity.class));
            }
        });

        myDialog.show();
    }

    public void setDriverLogin() {
        SetDriverLogin sendReq = new SetDriverLogin("SetDriverLogin");
        sendReq.setDriverId(TaxiAppSessionManager.getInstance().getUserId());
        // Sends the expected carid rather than the typed text; the two are equal up to case by the
        // time this runs.
        sendReq.setCarNumber(carid);
        showProgress(CarActivity.this);
        sendReq.executeRequest(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response success", "respo" + response.toString());
                // Progress is hidden in both callbacks, so it never outlives a reply or an error.
                hideProgress();
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        finish();
                        startActivity(new Intent(CarActivity.this, DriverHomeActivity.class));
                    } else {
                        // On any other status the dialog stays open and the server message is
                        // toasted, so the driver can try again.
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new BaseRequest.ErrorResponseCallback() {

            @Override
            public void onError(Exception exception) {
                Log.e("Response error", "err");
                hideProgress();
            }
        });
    }
}
