/*
 * Shows the hard-coded contact page in a WebView with JavaScript and automatic image loading
 * enabled, plus a back control. The inner WebViewClient hides the progress bar when a page
 * finishes loading. It answers every link tap by loading the tapped link in the same WebView.
 */
package mail.army.echs.appointment.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import mail.army.echs.appointment.R;

public class ContactWebActivity extends AppCompatActivity {

    RelativeLayout backArrowLayout;
    private ProgressBar progress_bar;
    String contactPageUrl="http://echs.gov.in/img/contact/hyd.html";

    /**
     * Calls finish() after the default back handling; the default behaviour on its own would
     * already close this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_web);

        backArrowLayout = findViewById(R.id.relative_backarrow);
        progress_bar = findViewById(R.id.progress_bar);

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        final WebView myWebView = findViewById(R.id.webview);
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl(contactPageUrl);

    }

    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loads the requested link (or redirect target) in this WebView; returning true says
            // the request was handled here.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar is hidden after the first finished load and never shown again, so
            // later reloads show no progress.
            progress_bar.setVisibility(View.GONE);
        }
    }
}
