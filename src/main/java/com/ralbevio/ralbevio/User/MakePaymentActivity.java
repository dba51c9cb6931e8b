package com.ralbevio.ralbevio.User;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralbevio.ralbevio.R;

/**
 * Payment page in a WebView; the static fields must be assigned before this activity starts.
 */
public class MakePaymentActivity extends BaseActivity {
    public static String refId;
    public static String userId;
    public static String bookingId;
    public static String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);

        WebView mainWebView = (WebView) findViewById(R.id.mainWebView);

        mainWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.setWebViewClient(new MyCustomWebViewClient());

        mainWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Java string concatenation turns an unset field into the text "null" in the query.
        url = "https://pay-portal.example/payment/payment.php?user_id="+userId+"&ref_id="+refId+"&book_id="+bookingId;
        mainWebView.loadUrl(url);
    }

    //override the handling. be default it tries to open the browser
    private class MyCustomWebViewClient extends WebViewClient {
        /**
         * Navigation on the payment page's own host, including redirects, stays inside this WebView;
         * any other address is not loaded, as this WebView holds the app bridge.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri page = Uri.parse(MakePaymentActivity.url), target = Uri.parse(url);
            if (page.getScheme().equals(target.getScheme()) && page.getHost().equals(target.getHost())) {
                view.loadUrl(url);
            }
            return true;
        }

        // refuse pages whose certificate fails validation
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }




}
