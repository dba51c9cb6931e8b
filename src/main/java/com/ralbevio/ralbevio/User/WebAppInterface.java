package com.ralbevio.ralbevio.User;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
	
    Context mContext;
 
    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }
 
    /** Open the confirmation screen for the booking reference sent by the web page */
    @JavascriptInterface
    public void showConfirmation(String refId) {
    	// The reference is handed over through a static field, so it must be set before the
    	// activity starts.
    	ConfirmationActivity.bookingId = refId;
    	Intent i = new Intent(mContext,ConfirmationActivity.class);
		
		mContext.startActivity(i);
    }
}
