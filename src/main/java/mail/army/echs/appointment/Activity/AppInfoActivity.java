/*
 * Presents a menu of four rows and a back arrow, all routed to one onClick that switches on the
 * tapped view's id. The privacy and terms rows open Privacypolic and PrivacyPolicy respectively,
 * help opens the intro InfoActivity, and feedback only shows a coming-soon toast.
 */
package mail.army.echs.appointment.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.IntroScreen.InfoActivity;
import mail.army.echs.appointment.R;

public class AppInfoActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout privacyLayout, termsLayout, helpLayout, feedbackLayout;
    ImageView backButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {

        // Ids with no case fall through and do nothing; every view registered in onCreate has a
        // case here.
        switch (view.getId()) {
            case R.id.privacy:
                startActivity(new Intent(AppInfoActivity.this, Privacypolic.class));
                break;
            case R.id.terms:
                startActivity(new Intent(AppInfoActivity.this, PrivacyPolicy.class));
                break;
            case R.id.help:
                startActivity(new Intent(AppInfoActivity.this, InfoActivity.class));
                break;
            case R.id.feed_back:
                HelperClass.showToast(AppInfoActivity.this,getString(R.string.comming_soon));
                break;
            // The back arrow reuses onBackPressed, so it behaves the same as the system back key.
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        helpLayout = findViewById(R.id.help);
        termsLayout = findViewById(R.id.terms);
        privacyLayout = findViewById(R.id.privacy);
        backButton = findViewById(R.id.back);
        feedbackLayout = findViewById(R.id.feed_back);


        // All five ids must exist in activity_app_info; otherwise findViewById returns null and
        // these calls throw.
        privacyLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }
}
