/*
 * login checks the two fields and the network, builds the reply callback with getResult and then
 * posts the email and password. A reply with status "Success" goes to loggedIn. loggedIn saves the
 * session and either opens the home screen directly or first requires the two-factor dialog to
 * succeed. A failed reply that carries a "uuid" opens RegisterDialog with the returned id and
 * uuid. Any other failure is shown in a snackbar on the static coordinatorLayout.
 */
package mail.army.echs.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import mail.army.echs.appointment.Activity.RegestrationMainActivity;
import mail.army.echs.appointment.Dialog.RegisterDialog;
import mail.army.echs.appointment.Dialog.TwoFactorAuthoDialog;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

/**
 * Login with the registered e-mail and the password sent after sign-up. On success the session and
 * the member's details are saved and the home opens; an account still waiting for its OTP gets the
 * OTP dialog, one with two-step verification the ECHS-number check.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * This is set in onCreate, so it refers to the most recently created login screen's layout;
     * every snackbar here is shown on it.
     */
    public static CoordinatorLayout coordinatorLayout;
    /**
     * These keys are copied only when the login content contains them, so a missing key leaves any
     * value saved earlier untouched.
     */
    private static final String[] SAVED_KEYS = {"pccode", "prefferablehospital", "mPanelHos", "two_factor", "language"};
    private EditText editTextEmail, editTextPassword;
    private ProgressBar progressBar;
    private IResult iResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        coordinatorLayout = findViewById(R.id.coordinate_layout);
        editTextEmail = findViewById(R.id.edittext_username);
        editTextPassword = findViewById(R.id.edittext_password);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.textview_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        findViewById(R.id.textview_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegestrationMainActivity.class));
            }
        });
    }

    /**
     * The email is checked before the password, and each missing value is flagged on its own
     * field. With no network, nothing is posted and a snackbar explains why.
     */
    private void login() {
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            editTextEmail.setError(getString(R.string.required_field_error));
        } else if (TextUtils.isEmpty(password)) {
            editTextPassword.setError(getString(R.string.required_field_error));
        } else if (HelperClass.isNetworkConnected(this)) {
            // This call assigns iResult, so it has to run before the VolleyService constructor
            // reads it.
            getResult();
            HashMap<String, String> params = new HashMap<>();
            params.put("email", email);
            params.put("password", password);
            new VolleyService(iResult, this).postMethodWithParameters("POSTCALL",
                    "https://appointments.example/PCMISANDROID/ECHS/LController/login", params);
        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }
    }

    private void getResult() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {
                    // A reply without "message" or "status" throws. The exception is only logged,
                    // and the bar is already hidden.
                    String message = response.getString("message");
                    if (response.getString("status").equals("Success")) {
                        loggedIn(response.getJSONObject("content"));
                    } else if (response.has("uuid")) {
                        HelperClass.showToast(LoginActivity.this, message);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", response.getString("id"));
                        bundle.putString("uuid", response.getString("uuid"));
                        RegisterDialog registerDialog = new RegisterDialog();
                        registerDialog.setArguments(bundle);
                        registerDialog.show(getFragmentManager(), "otp");
                    } else if (message.toLowerCase().contains("server issues occured") || message.toLowerCase().contains("connection failed")) {
                        HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                    } else {
                        HelperClass.showSnackBar(coordinatorLayout, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                progressBar.setVisibility(View.GONE);
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());
            }
        };
    }

    private void loggedIn(final JSONObject content) throws JSONException {
        // The session is stored before the two-factor branch, so it is saved even when the second
        // step is never completed.
        PreferenceUtil.saveStringValue(this, "session", content.getString("session"));
        // optString returns "" for a missing key, so content without "two_factor" takes the direct
        // route home.
        if (content.optString("two_factor").equals("1")) {
            TwoFactorAuthoDialog twoFactorAuthoDialog = new TwoFactorAuthoDialog();
            twoFactorAuthoDialog.setItemSelected(new TwoFactorAuthoDialog.onClicked() {
                @Override
                public void onSelected(String status, String message) {
                    HelperClass.showToast(LoginActivity.this, message);
                    // Only a "Success" status continues to the home screen. Any other status shows
                    // the message and leaves the user on the login screen.
                    if (status.equals("Success")) {
                        startHome(content);
                    }
                }
            });
            twoFactorAuthoDialog.show(getFragmentManager(), "two_factor");
        } else {
            startHome(content);
        }
    }

    /**
     * Marks the login as successful and stores the member's id, email and ECHS number. The email
     * is saved under two keys, "loginID" and "emaildIds". The optional SAVED_KEYS values are
     * copied only when present.
     */
    private void startHome(JSONObject content) {
        PreferenceUtil.saveStringValue(this, "loginStatus", "Success");
        PreferenceUtil.saveStringValue(this, "id", content.optString("id"));
        PreferenceUtil.saveStringValue(this, "loginID", content.optString("email"));
        PreferenceUtil.saveStringValue(this, "emaildIds", content.optString("email"));
        PreferenceUtil.saveStringValue(this, "ench_number", content.optString("echs_number"));
        for (String key : SAVED_KEYS) {
            if (content.has(key)) {
                PreferenceUtil.saveStringValue(this, key, content.optString(key));
            }
        }
        // These flags clear the task, so MainActivity becomes its root and back does not return to
        // the login screen.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
