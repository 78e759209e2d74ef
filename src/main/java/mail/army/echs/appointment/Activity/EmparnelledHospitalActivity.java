/*
 * Shows a hospital-list PDF in a WebView by loading it through Google Drive's embedded viewer, and
 * has a back arrow that closes the screen. The inner WebViewClient subclass hides the progress bar
 * when a page finishes loading, and answers every navigation request by loading the requested
 * address in the same WebView.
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

public class EmparnelledHospitalActivity extends AppCompatActivity {


    /**
     * Address of the PDF. It is appended to the viewer's url query parameter without encoding.
     */
    public String CALL_EMPARNELLED = "http://echs.gov.in/img/emp/hyd.pdf";
    RelativeLayout backArrowLayout;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private ProgressBar progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emparnelled_hospital);

        backArrowLayout = findViewById(R.id.relative_backarrow);
        progress_bar = findViewById(R.id.progress_bar);
        final WebView webView = findViewById(R.id.webview);

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // The viewer page is script-driven and would not render with JavaScript off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + CALL_EMPARNELLED);
    }



    public class WebViewClient extends android.webkit.WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


            progress_bar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Any link followed inside the page is loaded in this WebView.
            // Returning true tells the WebView that this request was handled here.
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }
}
