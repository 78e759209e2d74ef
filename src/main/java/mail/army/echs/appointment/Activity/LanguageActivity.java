/*
 * Shows a read-only summary of the user's settings as a list: the app language, the preferred
 * polyclinic, the empanelled hospital name and a two-step verification entry. The values come from
 * stored preferences and are formatted as "label : value" strings, which are passed to
 * NextUpdateAdapter.
 */
package mail.army.echs.appointment.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mail.army.echs.appointment.Adapters.NextUpdateAdapter;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Utility.PreferenceUtil;

public class LanguageActivity extends AppCompatActivity {

    /**
     * Raw list of display strings, rebuilt each time initViews runs.
     */
    private ArrayList nextUpdates;
    private RelativeLayout back;
    private String languge;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nextupdate_dialog);
        back = findViewById(R.id.relative_backarrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        initViews();
    }


    private void initViews() {
        RecyclerView recyclerView = findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        String selectedLanguage = PreferenceUtil.loadStringValue(LanguageActivity.this, "language", "");
        String preffered_polyclinic = PreferenceUtil.loadStringValue(LanguageActivity.this, "prefferablehospital", "");
        String mHospitalName = PreferenceUtil.loadStringValue(LanguageActivity.this,"mPanelHos","");
        // Maps the stored language code to a display name. "te" gives Telugu and "hi" gives Hindi;
        // "english", an empty value and any other code all give English.
        if (selectedLanguage.equals("te")) {
            languge = "Telugu";
        } else if (selectedLanguage.equals("hi")) {
            languge = "Hindi";
        } else if (selectedLanguage.equals("english")) {
            languge = "English";
        } else {
            languge = "English";
        }

        // A preference that was never saved appears as its label followed by " : " and nothing
        // else.
        nextUpdates = new ArrayList<>();
        nextUpdates.add(getString(R.string.app_language) + " : " + languge);
        nextUpdates.add(getString(R.string.preffered_polyclinic) + " : " + preffered_polyclinic);
        nextUpdates.add(getString(R.string.empply_hospital) + " : " + mHospitalName);
        // No value is appended to this entry, so it shows only the label.
        nextUpdates.add(getString(R.string.two_factor));

        recyclerView.setAdapter(new NextUpdateAdapter(nextUpdates, LanguageActivity.this));

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
