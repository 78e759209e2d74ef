/*
 * Collects a post-appointment rating of three bars, two yes/no toggles and a free-text suggestion,
 * then sends them in three chained POSTs. When the network is up, tapping submit posts the ratings
 * to SetRanking; that request's success posts the suggestion to SetFeedBack, and that request's
 * success posts the toggle preferences to SetFeedbackPreferences. Before each post the shared
 * iResult callback is replaced and a fresh VolleyService is built around it, so each request
 * reports to the callback set just before it. The rating listeners and toggles only fill fields;
 * nothing is sent until submit, and the appointment id and names come from the launching intent's
 * extras.
 */
package mail.army.echs.appointment.Dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingActivityAfterAppointment extends Activity implements View.OnClickListener {
    private RatingBar rating_bar, rating_doctor, rating_osi;
    private TextView click_first, click_second, submit_feedback;
    private EditText suggestion_edit;
    /**
     * Shared callback for whichever request is built next; callApi, inService and sendWhatWeCan
     * each overwrite it, so it must be set before the matching VolleyService is constructed.
     */
    private IResult iResult = null;
    private VolleyService volleyService;
    /**
     * Toggle preferences as a one-element array, rebuilt on each submit tap and read only by
     * setFeedBAck at the end of the chain.
     */
    private JSONArray jsonArray;
    private TextView hospital_name, hospital_doctor;
    /**
     * name and nameTwo hold the JSON keys of the two toggles and are assigned only when a toggle
     * is selected; clickedYes and clicked_Two hold "1" or "0".
     */
    private String clinicName, doctorName, name, nameTwo, clickedYes, clicked_Two;
    private String TAG = "RATINGACTIVITY";
    /**
     * true means the toggle is currently unselected, so the next tap takes the select branch.
     */
    private Boolean clicked = true, clicked_One = true;
    private String AppointmentId;
    /**
     * Ratings as text from String.valueOf(float), e.g. 4.0f gives "4.0"; each stays null until its
     * bar changes.
     */
    private String getOicRating, getPolyclinicRating, getDoctorRating;


    /**
     * Sends nothing itself: it shows a non-cancellable progress dialog and installs the first-step
     * callback, which on success starts the suggestion post; callRatingService calls it before
     * building its VolleyService so that service gets this callback.
     */
    public void callApi(View view) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending rating..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                // The second request starts before the dialog is dismissed; callApiFeedback
                // replaces iResult, which does not touch this callback object already in use.
                callApiFeedback();
                progressDialog.dismiss();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                progressDialog.dismiss();
                HelperClass.showToast(RatingActivityAfterAppointment.this, "" + error.getMessage());
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Second step: sends the trimmed suggestion as a feedback body with empty subject and images,
     * keyed by the stored session id, which defaults to "" when none is saved.
     */
    public void callApiFeedback() {
        String session = PreferenceUtil.loadStringValue(this, "session", "");
        String feedback = suggestion_edit.getText().toString().trim();
        HashMap<String, String> map = new HashMap<>();
        // Must run before the VolleyService below is built, so that service reports to the
        // callback that chains on to setFeedBAck.
        inService();
        map.put("id", session);
        map.put("subject", "");
        map.put("body", feedback);
        map.put("images", "");
        map.put("purpose", "feedback");
        volleyService = new VolleyService(iResult, this);
        volleyService.postMethodWithParameters("POSTCALL", "https://service.example/PCMISANDROID/ECHS/FeedBack/SetFeedBack", map);
    }

    /**
     * First step, run from the submit tap: sends the three ratings for the appointment; without a
     * connection it only shows a toast and no later step runs.
     */
    public void callRatingService(String appointmentId, String doctorRating, String oicRating, String clinicRating, View view) {
        if (HelperClass.isNetworkConnected(this)) {
            String session = PreferenceUtil.loadStringValue(this, "session", "");
            HashMap<String, String> map = new HashMap<>();
            // Sets iResult and shows the progress dialog before the service is constructed below.
            callApi(view);
            map.put("id", session);
            map.put("clinic_rating", clinicRating);
            map.put("appointment_id", appointmentId);
            map.put("doc_rating", doctorRating);
            map.put("oic_rating", oicRating);
            volleyService = new VolleyService(iResult, this);
            volleyService.postMethodWithParameters("POSTCALL", "https://service.example/PCMISANDROID/ECHS/FeedBack/SetRanking", map);
        } else {
            HelperClass.showToast(this, "Please check your internet");
        }
    }

    /**
     * Installs the second-step callback: success moves on to setFeedBAck, failure shows the error
     * message and ends the chain.
     */
    public void inService() {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                setFeedBAck();
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showToast(RatingActivityAfterAppointment.this, "" + error.getMessage());
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is routed here; the toggles and rating bars have their own
        // listeners.
        switch (v.getId()) {
            case R.id.submit_feedback:
                // The ratings request does not read jsonArray; it is read only in setFeedBAck,
                // reached after the second request succeeds.
                callRatingService(AppointmentId, getDoctorRating, getOicRating, getPolyclinicRating, v);
                JSONObject object = new JSONObject();
                try {
                    // A toggle that was selected and then deselected keeps its key, so it is sent
                    // with "0"; e.g. tapping the first toggle twice gives {"onTime":"0"}.
                    object.put(name, clickedYes);
                    object.put(nameTwo, clicked_Two);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A fresh array on each tap, so repeated submits never accumulate objects.
                jsonArray = new JSONArray();
                jsonArray.put(object);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_after_appointment);
        rating_bar = findViewById(R.id.rating_bar);
        rating_doctor = findViewById(R.id.rating_doctor);
        rating_osi = findViewById(R.id.rating_osi);
        click_first = findViewById(R.id.click_first);
        click_second = findViewById(R.id.click_second);
        submit_feedback = findViewById(R.id.submit_feedback);
        suggestion_edit = findViewById(R.id.suggestion_edit);
        hospital_name = findViewById(R.id.hospital_name);
        hospital_doctor = findViewById(R.id.hospital_doctor);
        // Without extras the id and both names stay null, and the text views and later requests
        // receive null.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            AppointmentId = extra.getString("AppointmentIds");
            doctorName = extra.getString("doctNAme");
            clinicName = extra.getString("clinicName");
        }
        hospital_name.setText(clinicName);
        hospital_doctor.setText(doctorName);
        submit_feedback.setOnClickListener(this);

        rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Half-star steps come through as text such as "3.5"; this value is what
                // callRatingService sends as clinic_rating.
                getPolyclinicRating = String.valueOf(rating);
                rating_bar.setRating(rating);
            }
        });
        rating_doctor.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                getDoctorRating = String.valueOf(rating);
                rating_doctor.setRating(rating);
            }
        });
        rating_osi.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                getOicRating = String.valueOf(rating);
            }
        });

        // Toggle for the first option. Selecting it sets name/clickedYes to "1", deselecting to "0".
        click_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clicked) {
                    click_first.setBackgroundResource(R.drawable.filter_drawable_clicked);
                    // The key is assigned only here, not in the else branch, so it stays null
                    // until the first select.
                    name = "onTime";
                    clickedYes = "1";
                    click_first.setTextColor(Color.WHITE);
                    clicked = false;


                } else {
                    click_first.setBackgroundResource(R.drawable.filter_drawable);
                    clicked = true;
                    click_first.setTextColor(Color.BLACK);
                    clickedYes = "0";


                }
            }
        });


        // Same toggle pattern as the first button; the text colour is left unchanged here.
        click_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clicked_One) {
                    click_second.setBackgroundResource(R.drawable.unselected_button_selected);
                    nameTwo = "Punctuality";
                    clicked_Two = "1";
                    clicked_One = false;

                } else {
                    click_second.setBackgroundResource(R.drawable.rectangle_shape);
                    clicked_One = true;
                    clicked_Two = "0";
                }
            }
        });

    }


    /**
     * Installs the final-step callback: success does nothing, and failure shows a connectivity
     * toast rather than the error text.
     */
    public void sendWhatWeCan() {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showToast(RatingActivityAfterAppointment.this, "Please check your internet");
            }
        };
    }

    /**
     * Last step: sends the toggle preferences to SetFeedbackPreferences, with jsonArray serialised
     * as text. If jsonArray is still null, String.valueOf gives "null".
     */
    public void setFeedBAck() {
        if (HelperClass.isNetworkConnected(this)) {
            String session = PreferenceUtil.loadStringValue(this, "session", "");
            HashMap<String, String> map = new HashMap<>();
            // Set before the service below is built so the final request reports to that callback.
            sendWhatWeCan();
            map.put("id", session);
            map.put("appointment_id", AppointmentId);
            // With both toggles selected this is text such as [{"onTime":"1","Punctuality":"1"}].
            map.put("preferences", String.valueOf(jsonArray));
            volleyService = new VolleyService(iResult, this);
            volleyService.postMethodWithParameters("POSTCALL", "https://service.example/PCMISANDROID/ECHS/FeedBack/SetFeedbackPreferences", map);
        } else {
            HelperClass.showToast(this, "Please check your internet");
        }
    }
}
