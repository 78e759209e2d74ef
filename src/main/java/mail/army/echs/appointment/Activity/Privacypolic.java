/*
 * Loads one fixed page into a WebView with JavaScript turned on. The back arrow goes through
 * onBackPressed rather than finish. Links tapped inside the page are loaded into the same WebView
 * instead of being handed to another app.
 */
package mail.army.echs.appointment.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mail.army.echs.appointment.R;

/**
 * Shows the privacy policy page in a WebView, as PrivacyPolicy shows the terms of use.
 */
public class Privacypolic extends AppCompatActivity {
    /**
     * The page address is read only once, by the loadUrl call at the end of onCreate.
     */
    private String pageUrl = "https://clinic-booking.example/privacy_policy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        findViewById(R.id.relative_backarrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        webView.loadUrl(pageUrl);
    }
}
