/*
 * Sets up the visit-history screen. The back arrow closes the activity, and
 * HistoryCurrentFragment.setTabs receives the tab strip, the pager, a PatienttabHistoryAdapter and
 * three tab titles. The adapter is built for three pages, and the three title resources after it
 * are the diagnosis, lab and medicine tabs, in that order.
 */
package mail.army.echs.appointment.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import mail.army.echs.appointment.Adapters.PatienttabHistoryAdapter;
import mail.army.echs.appointment.ParentFragments.HistoryCurrentFragment;
import mail.army.echs.appointment.R;

/**
 * The record of a completed visit: diagnosis, lab tests and medicines of the appointment saved
 * under "appointmentid".
 */
public class PatientHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_history);
        findViewById(R.id.relative_backarrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The adapter's page count of 3 and the three title resources passed after it describe the
        // same three tabs, so they are listed in matching order.
        HistoryCurrentFragment.setTabs((TabLayout) findViewById(R.id.tab_layout), (ViewPager) findViewById(R.id.view_pager),
                new PatienttabHistoryAdapter(getSupportFragmentManager(), 3),
                R.string.tab_diagnosis, R.string.tab_lab, R.string.tab_medicine);
    }
}
