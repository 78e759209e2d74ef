/*
 * Collects an ECHS number, service number, phone, email and a retirement date picked in
 * DateDialog, validates them, and posts them to a registration endpoint. A tap on textview_login
 * runs init, which checks each field and then calls callVolleyRegistration. That method installs
 * the response callback through getRegistered and sends the request. On success the inputs are
 * cleared and openDialog shows the server message before leading to LoginActivity. The picked date
 * arrives in onSelectedDate, is kept in mDate and is parsed into dateFROm.
 */
package mail.army.echs.appointment.Activity;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import mail.army.echs.appointment.Dialog.DateDialog;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.LoginActivity;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;

import org.json.JSONException;
import org.json.JSONObject;

public class RegestrationMainActivity extends AppCompatActivity implements View.OnClickListener, DateDialog.ItemSelectedListner {
    private RelativeLayout go_to_login;
    private EditText edittext_username;
    private EditText edittext_password;
    private EditText ph_number;
    private EditText email_number;
    /**
     * Empty until a date is picked; init does not check it, and whatever it holds is sent as
     * dateOfRetirement.
     */
    private String mDate = "";
    private TextView textview_login;
    private ImageView imageview_calander;
    /**
     * Set by compareDate from mDate; it stays null, or keeps its previous value, when parsing
     * fails.
     */
    private Date dateFROm;
    private TextView textview_date;
    private IResult iResult;
    private VolleyService volleyService;
    private ProgressBar progress_bar__reg;

    public static boolean isValidEmail(String target) {
        if (Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$", Pattern.CASE_INSENSITIVE).matcher(target).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * init passes the fields as (email, phone, password field, username field, mDate), so
     * serviceNumber comes from edittext_password and echsNumber from edittext_username.
     */
    public void callVolleyRegistration(String email, String mobileNumber, String serviceNumber, String echsNumber, String dateOfReterment) {
        if (HelperClass.isNetworkConnected(RegestrationMainActivity.this)) {
            // Must precede the VolleyService constructor, which receives iResult; it also makes
            // the progress bar visible.
            getRegistered();
            HashMap<String, String> map = new HashMap<>();
            map.put("email", email);
            map.put("mobileNumber", mobileNumber);
            map.put("serviceNumber", serviceNumber);
            map.put("echsNumber", echsNumber);
            map.put("dateOfRetirement", dateOfReterment);


            volleyService = new VolleyService(iResult, this);
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://backend.clinic-booking.example/PCMISANDROID/ECHS/RegisterControllerV1/setMemberDetails", map);

        } else {
            HelperClass.showToast(RegestrationMainActivity.this, getString(R.string.internetCheck));
        }
    }

    /**
     * Parses mDate with the year-month-day pattern in an English locale; on failure the stack
     * trace is printed and dateFROm is left unchanged.
     */
    public void compareDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        try {
            dateFROm = sdf.parse(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the progress bar and builds the callback; both the success and error paths hide it
     * again.
     */
    public void getRegistered() {
        progress_bar__reg.setVisibility(View.VISIBLE);

        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                progress_bar__reg.setVisibility(View.GONE);
                try {
                    String message = response.getString("message");
                    String status = response.getString("status");
                    // Only the exact status "Failed" counts as failure and any other value is
                    // treated as success; a missing "message" or "status" throws JSONException,
                    // caught below, and the fields stay filled.
                    if (status.equals("Failed")) {
                        HelperClass.showToast(RegestrationMainActivity.this, message);
                    } else {
                        String stringMessage = response.getString("message");
                        // The value is discarded, but a response without "email" throws here,
                        // which skips clearing the fields and the dialog.
                        response.getString("email");
                        edittext_username.setText("");
                        edittext_password.setText("");
                        ph_number.setText("");
                        email_number.setText("");
                        openDialog(stringMessage);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                HelperClass.showToast(RegestrationMainActivity.this, "" + error.getMessage());
                progress_bar__reg.setVisibility(View.GONE);

            }
        };
    }


    /**
     * Returns the start of the current day in local time; for example 15:42:10.123 becomes
     * 00:00:00.000 on the same day.
     */
    public Date getTodaysDate() {

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }


    /**
     * Checks run in order and stop at the first problem, so only one field gets an error and focus
     * at a time. Email format is checked next, then phone length: more than 9 characters passes,
     * so "98765" is rejected. Length counts any characters, not only digits.
     */
    public void init() {

        String echsNumber = edittext_username.getText().toString().trim();
        String serviceNumber = edittext_password.getText().toString().trim();
        String phoneNumber = ph_number.getText().toString().trim();
        String email = email_number.getText().toString().trim();

        if (TextUtils.isEmpty(echsNumber)) {
            edittext_username.setError("Please enter Echs Number");
            edittext_username.requestFocus();
        } else if (TextUtils.isEmpty(serviceNumber)) {
            edittext_password.setError("Please enter Service Number");
            edittext_password.requestFocus();
        } else if (TextUtils.isEmpty(phoneNumber)) {
            ph_number.setError("Please enter Phone Number");
            ph_number.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            email_number.setError("Please enter Email Id");
            email_number.requestFocus();
        } else {
            if (!isValidEmail(email)) {
                HelperClass.showToast(this, "Please Check Your Email id");
            } else if (phoneNumber.length() > 9) {
                try {

                    // Any exception thrown while sending is caught and ignored, so the user gets
                    // no message.
                    callVolleyRegistration(email,phoneNumber,serviceNumber,echsNumber,mDate);
                } catch (Exception e) {
                }
            } else {
                HelperClass.showToast(this, "Please check your phone number");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The activity implements DateDialog.ItemSelectedListner, and the picked date is
            // received in onSelectedDate.
            case R.id.imageview_calander:
                android.app.FragmentManager manager = getFragmentManager();
                DateDialog dialog = new DateDialog();
                dialog.show(manager, "");
                break;
            case R.id.login_button:
                try {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // The inputs and mDate are cleared after LoginActivity starts, but
                    // textview_date keeps showing the last picked date.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    edittext_username.setText("");
                    edittext_password.setText("");
                    email_number.setText("");
                    ph_number.setText("");
                    mDate = "";
                } catch (Exception e) {
                }
                break;
            // This is the last case, so no break is needed.
            case R.id.textview_login:
                try {
                    init();
                } catch (Exception e) {
                }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_main_activity);
        go_to_login = findViewById(R.id.login_button);
        edittext_username = findViewById(R.id.edittext_username);
        edittext_password = findViewById(R.id.edittext_password);
        ph_number = findViewById(R.id.ph_number);
        email_number = findViewById(R.id.email_number);
        textview_login = findViewById(R.id.textview_login);
        imageview_calander = findViewById(R.id.imageview_calander);
        textview_date = findViewById(R.id.textview_date);
        progress_bar__reg = findViewById(R.id.progress_bar__reg);

        go_to_login.setOnClickListener(this);
        textview_login.setOnClickListener(this);
        imageview_calander.setOnClickListener(this);

    }

    @Override
    public void onSelectedDate(String date) {
        mDate = date;
        textview_date.setText(mDate);
        try {
            compareDate();
        } catch (Exception e) {
        }
    }


    /**
     * The dialog cannot be cancelled, so Ok is the only way out; it opens LoginActivity with
     * CLEAR_TOP but does not finish this activity. An empty TextView is set as the custom view
     * below the message.
     */
    public void openDialog(String stringMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Login Status");
        builder.setMessage(stringMessage);
        builder.setCancelable(false);
        builder.setView(new TextView(this));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(RegestrationMainActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        builder.show();
    }
}
