/*
 * Lets the user turn two-step verification on or off with two checkboxes that behave like a radio
 * pair, and saves the choice on the server. Checking a box records "1" or "0" in checkYes and
 * calls callApi. callApi builds the result callback with getResultPreferences and then posts the
 * session id and the choice. The server's reply decides whether the new value is stored under the
 * two_factor preference and the screen closes. The starting state of the boxes comes from that
 * same preference.
 */
package mail.army.echs.appointment.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;

import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterEchsNumberActivity extends AppCompatActivity {
    private RelativeLayout back;
    private ProgressDialog progressDialog;
    private VolleyService volleyService;
    private IResult iResult;
    /**
     * Value sent as twoStepVerification: "1" for yes, "0" for no. The checkbox listeners set it
     * just before callApi reads it.
     */
    private String checkYes;
    private CheckBox checkbox_yes, checkbox_no;

    public void callApi(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Setting two factor authentication");
        progressDialog.show();
        if (HelperClass.isNetworkConnected(EnterEchsNumberActivity.this)) {
            // Must run before the VolleyService is built below, because the callback object is
            // passed to its constructor. Without this call the request would carry a null
            // callback.
            getResultPreferences();

        } else {
            progressDialog.dismiss();
            HelperClass.showToast(EnterEchsNumberActivity.this, getString(R.string.internetCheck));
        }
        if (HelperClass.isNetworkConnected(EnterEchsNumberActivity.this)) {
            // If no session was saved, an empty id is sent as it is.
            String sessionId = PreferenceUtil.loadStringValue(EnterEchsNumberActivity.this,"session", "");
            HashMap<String, String> params = new HashMap<>();
            params.put("id",sessionId);
            params.put("twoStepVerification",checkYes);

            volleyService = new VolleyService(iResult, EnterEchsNumberActivity.this);
            volleyService.postMethodWithParameters("POSTCALL", "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/PatientPreferController/setTwoStepVerificationOfPatient",params);
        } else {
            HelperClass.showToast(EnterEchsNumberActivity.this, getString(R.string.internetCheck));

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_echs_number);
        back =  findViewById(R.id.relative_backarrow);

        checkbox_yes = findViewById(R.id.checkbox_yes);
        checkbox_no = findViewById(R.id.checkbox_no);

        String two_Factor = PreferenceUtil.loadStringValue(EnterEchsNumberActivity.this,"two_factor","");
       // Only the stored value "1" selects yes. An empty value or any other value selects no.
       CheckBox activeCheckBox = (two_Factor.equals("1"))?checkbox_yes:checkbox_no;
       // The box is checked before the listeners are attached, so restoring the saved state does
       // not send a request.
       activeCheckBox.setChecked(true);

        checkbox_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    // Unchecking the other box fires its listener with false, which that listener
                    // ignores, so only one request goes out per choice.
                    checkbox_yes.setChecked(false);
                    checkYes = "0";
                    callApi();
                }
            }
        });
        checkbox_yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    checkbox_no.setChecked(false);
                    checkYes = "1";
                    callApi();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
    public void getResultPreferences() {
        iResult = new IResult() {
            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showToast(EnterEchsNumberActivity.this, "" + error.getMessage());
                progressDialog.dismiss();
            }

            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                progressDialog.dismiss();
                try {
                    String message = response.getString("message");
                    // Success is recognised only by this exact message text. Any other text keeps
                    // the old preference and leaves the screen open.
                    if(message.equals("updated successfully")){
                        HelperClass.showToast(EnterEchsNumberActivity.this, getString(R.string.save_sucess));
                        // The value is stored only after the server confirms it, so the next visit
                        // shows the value the server accepted.
                        PreferenceUtil.saveStringValue(EnterEchsNumberActivity.this,"two_factor",checkYes);
                        progressDialog.dismiss();
                        finish();
                    }else{
                        HelperClass.showToast(EnterEchsNumberActivity.this, getString(R.string.please_try_again));
                        progressDialog.dismiss();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
