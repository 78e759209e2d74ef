/*
 * Shows a fixed web page in a WebView, with a back arrow that closes the screen. JavaScript and
 * automatic image loading are enabled. The inner WebViewClient keeps every navigation inside the
 * view by loading the followed link there.
 */
package mail.army.echs.appointment.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import mail.army.echs.appointment.R;

public class PrivacyPolicy extends AppCompatActivity {
    RelativeLayout backArrow;
    /**
     * The address loaded at start.
     */
    private String pageUrl = "https://clinic-booking.example/terms_of_use.html";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        backArrow = findViewById(R.id.relative_backarrow);

        WebView mWebview = findViewById(R.id.webview);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebview.setWebViewClient(new WebViewClient());
        // This is a static setting, so it affects every WebView in the app process, not only this
        // one.
        WebView.setWebContentsDebuggingEnabled(true);
        mWebview.loadUrl(pageUrl);
    }

    public class WebViewClient extends android.webkit.WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true tells the WebView the app has handled the request, by loading the
            // tapped link in this WebView.
            view.loadUrl(request.getUrl().toString());
            return true;

        }
    }
}
