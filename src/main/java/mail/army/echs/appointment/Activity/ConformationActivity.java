/*
 * Shows a confirmation screen for a doctor's appointment slot passed in through the launching
 * Intent, loads the user's family members into a selectable list, and posts the booking for the
 * chosen member. Control runs from onCreate to getFamily, which installs the getData callback and
 * posts the family-list request. A tap on confirm goes through onClick to bookAppointment, which
 * installs the getBookingConfirmation callback and posts the booking. The shared iResult field
 * must hold the right callback before each VolleyService is built, because the service receives it
 * in its constructor. On success a ConfirmDialog is shown, and after two seconds the screen
 * returns to MainActivity.
 */
package mail.army.echs.appointment.Activity;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Adapters.ConformationAdapter;
import mail.army.echs.appointment.Dialog.ConfirmDialog;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.MainActivity;
import mail.army.echs.appointment.Model.ConformationDataRetriver;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class ConformationActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView internet_check;
    private String mDoctName;
    private String mDoctorDesignation;
    private String mDate;
    private String mTime;
    private String mAddress;
    private String mDoctorIds;
    private String mRating;
    private String mPccode;
    private RelativeLayout back_go;

    /**
     * Starts as the literal text "null", which onClick treats as "no family member picked yet".
     * The list's click listener replaces it, together with selectedId and selectedRelation, when
     * the user selects a row.
     */
    private String selectedName = "null";
    private String selectedId;
    private String selectedRelation;
    private String mRelation;
    private String mPrimaryId;

    private RecyclerView recycler_view;

    /**
     * Created once in the constructor and only ever appended to by the getData callback, which
     * adds one entry per family member returned.
     */
    private ArrayList<ConformationDataRetriver> conformationDataRetrivers;
    private ConformationAdapter conformationAdapter;
    private RatingBar ratingBar;
    private CircleImageView profile_image;
    private TextView text_doctor_name,text_doctor_type;
    private TextView textview_appointment_datetime;
    private String orgDate;
    private TextView textview_confirm;
    /**
     * Holds whichever response callback was installed last. Each VolleyService is handed the value
     * at construction time, so reassigning the field afterwards does not change the callback of a
     * request already sent.
     */
    private IResult iResult = null;
    private VolleyService volleyService;
    /**
     * Created and shown in onClick just before bookAppointment runs; only the booking callbacks
     * dismiss it, so it must exist before that request can answer.
     */
    private ProgressDialog progress;
    /**
     * Kept as a field so the delayed runnable in getBookingConfirmation can dismiss the same
     * dialog that openConfirmBookingDialog showed.
     */
    private ConfirmDialog dialog;
    private String mLocations;
    private TextView text;
    /**
     * Key under which the showcase library records that the hint was already shown; changing it
     * would make the hint appear again once.
     */
    private static final String SHOWCASE_ID = "Conformmessss";
    private String profilePics;
    private ProgressBar progressBar;

    public ConformationActivity() {
        conformationDataRetrivers = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conformation);

        ratingBar = findViewById(R.id.ratingBar);
        profile_image = findViewById(R.id.profile_image);
        progressBar = findViewById(R.id.progressbar);
        textview_confirm = findViewById(R.id.textview_confirm);
        text_doctor_name = findViewById(R.id.text_doctor_name);
        text_doctor_type = findViewById(R.id.text_doctor_type);
        recycler_view = findViewById(R.id.recycler_view);
        back_go = findViewById(R.id.relative_layout);
        text = findViewById(R.id.text_for_showcase);
        internet_check = findViewById(R.id.internet_check);

        textview_appointment_datetime = findViewById(R.id.textview_appointment_datetime);

        back_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        textview_confirm.setOnClickListener(this);
        Bundle alldata = getIntent().getExtras();
        if (alldata != null) {
            mDoctName = alldata.getString("doctorName");
            mDoctorDesignation = alldata.getString("doctorDesignation");
            mDate = alldata.getString("date");
            mTime = alldata.getString("time");
            mAddress = alldata.getString("address");
            mDoctorIds = alldata.getString("doctorIds");
            mRating = alldata.getString("doctorRAting");
            // The rating extra must be a numeric string such as "4.5"; Float.parseFloat throws on
            // null or non-numeric text.
            ratingBar.setRating(Float.parseFloat(mRating));
            text_doctor_name.setText(mDoctName);
            text_doctor_type.setText(mDoctorDesignation);
            profilePics = alldata.getString("profilepic");
            // The picture arrives as Base64 text; it is decoded to bytes and then to a Bitmap. An
            // absent or empty extra leaves the layout's default image.
            if (profilePics != null && profilePics.length() > 0) {
                byte[] decodedString = Base64.decode(profilePics, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                profile_image.setImageBitmap(decodedByte);
            }
            // Joins the date and time into one display string, so date "D" and time "T" give "D @
            // T". The same string is later passed to the dialog as "date".
            orgDate = mDate + " @ " + mTime;
            textview_appointment_datetime.setText(orgDate);
            mLocations = alldata.getString("mLocations");
            mPccode = alldata.getString("PCCCODE");
            // Read with an empty default, so a user with no stored number sends an empty
            // echs_number.
            String echsNumber = PreferenceUtil.loadStringValue(ConformationActivity.this, "ench_number", "");
            // Without a connection only the offline indicator is shown and no family list is
            // requested, so the confirm button can never get past the "select relation" check.
            if (HelperClass.isNetworkConnected(ConformationActivity.this)) {
                internet_check.setVisibility(View.GONE);
                getFamily(mDoctorIds, echsNumber);

            }else {
                internet_check.setVisibility(View.VISIBLE);
            }

        }

        // One-time hint pointing at the list heading; singleUse with SHOWCASE_ID keeps it from
        // showing on later visits.
        new MaterialShowcaseView.Builder(this)
                .setTarget(text)
                .setDismissText("Dismiss")
                .setContentText("Select the patient for whom you want to book appointment.")
                .setDismissTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setDismissStyle(Typeface.MONOSPACE)
                .setDismissOnTouch(true)
                .setShapePadding(10)
                .setDelay(100)
                .singleUse(SHOWCASE_ID)
                .show();
    }

    /**
     * Installs the callback for the family-list request and shows the progress bar; it sends
     * nothing itself, so getFamily calls it before building the VolleyService. On "Success" with a
     * "content" array, each element's fullname, primary_id and relation become one
     * ConformationDataRetriver, and the list is bound to the RecyclerView with a click listener
     * that records the selection.
     */
    public void getData() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("Success")) {
                        progressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        if (jsonObject.has("content")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("content");
                            // mPrimaryId and mRelation are overwritten on each pass, so after the
                            // loop they hold only the last member's values; the per-member values
                            // live in the list entries.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject memberJson = jsonArray.getJSONObject(i);
                                String fullName = memberJson.getString("fullname");
                                mPrimaryId = memberJson.getString("primary_id");
                                mRelation = memberJson.getString("relation");
                                ConformationDataRetriver conformationDataRetriver = new ConformationDataRetriver();
                                conformationDataRetriver.setName(fullName);
                                conformationDataRetriver.setPrimaryKey(mPrimaryId);
                                conformationDataRetriver.setRelations(mRelation);
                                conformationDataRetrivers.add(conformationDataRetriver);
                            }
                            conformationAdapter = new ConformationAdapter(conformationDataRetrivers, ConformationActivity.this, new CustomItemClickListener() {
                                @Override
                                public void onItemClick(View v, String selection) {
                                    // The adapter reports a selection as three parts joined by
                                    // "//". For example "FullName//17//Son" sets selectedName to
                                    // "FullName", selectedId to "17" and selectedRelation to "Son".
                                    // Fewer than three parts would throw
                                    // ArrayIndexOutOfBoundsException.
                                    String[] parts = selection.split("//");
                                    selectedName = parts[0];
                                    selectedId = parts[1];
                                    selectedRelation = parts[2];
                                }
                            });
                            LinearLayoutManager layoutManager = new LinearLayoutManager(ConformationActivity.this, LinearLayoutManager.VERTICAL, false);
                            recycler_view.setLayoutManager(layoutManager);
                            recycler_view.setAdapter(conformationAdapter);
                        }else {
                            // A successful status without a "content" array is treated as an empty
                            // result, and the server's message is shown instead.
                            String message = response.getString("message");
                            HelperClass.showToast(ConformationActivity.this, message);
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // Messages containing "server issues occured" or "connection failed", in
                        // any letter case, are replaced with a generic retry text. Any other
                        // message is shown exactly as sent.
                        String message = response.getString("message");
                        if (message.toLowerCase().contains("server issues occured")) {
                            HelperClass.showToast(ConformationActivity.this, "please try again later");
                        } else if (message.toLowerCase().contains("connection failed")) {
                            HelperClass.showToast(ConformationActivity.this, "please try again later");
                        }else {
                            HelperClass.showToast(ConformationActivity.this, message);
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // A malformed response is only logged, so the user sees no message.
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Appending "" turns a null error message into the text "null" instead of
                // throwing.
                HelperClass.showToast(ConformationActivity.this, error.getMessage() + "");
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Installs the callback for the booking request. On "Success" it dismisses the progress
     * dialog, opens the confirmation dialog, shows the server message and schedules the move to
     * MainActivity. Other statuses show a mapped message, and an expired session logs the user
     * out.
     */
    public void getBookingConfirmation() {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    final JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String message = jsonObject.getString("message");
                    String status = jsonObject.getString("status");
                    if (status.equals("Success")) {
                        progress.dismiss();
                        openConfirmBookingDialog();
                        Toast.makeText(ConformationActivity.this, message, Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        // The confirmation stays on screen for 2000 ms. The runnable then
                        // dismisses it, opens MainActivity with checkDialog "1" and finishes this
                        // screen.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Intent intent = new Intent(ConformationActivity.this, MainActivity.class);
                                intent.putExtra("checkDialog", "1");
                                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the
                                // task and removes the screens above it, including this one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }, 2000);

                    } else {
                        String statusMessage = response.getString("message");
                        if (statusMessage.toLowerCase().contains("server issues occured")) {
                            HelperClass.showToast(ConformationActivity.this, getString(R.string.please_try_again));
                            progress.dismiss();
                        } else if (statusMessage.toLowerCase().contains("connection failed")) {
                            HelperClass.showToast(ConformationActivity.this, getString(R.string.please_try_again));
                            progress.dismiss();

                        } else if (statusMessage.contains("Your Session has been expired. Please logout and try again later")) {
                            // The session-expired text is matched exactly and case-sensitively;
                            // any other wording falls to the generic branch below.
                            progress.dismiss();
                            HelperClass.showToast(ConformationActivity.this, statusMessage);
                            logOutUser();
                        } else {
                            HelperClass.showToast(ConformationActivity.this, statusMessage);
                            progress.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                    HelperClass.showToast(ConformationActivity.this, getString(R.string.please_try_again));
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showToast(ConformationActivity.this, error.getMessage() + "");
                progress.dismiss();
            }
        };
    }

    /**
     * Requests the family members linked to the account. The id parameter is not used; the request
     * sends the stored "id" preference and the given number. It repeats the connectivity check and
     * shows a toast instead of sending when offline.
     */
    public void getFamily(String id, final String echsNumber) {
        if (HelperClass.isNetworkConnected(ConformationActivity.this)) {
            // Must run before the VolleyService is built so the service receives the family-list
            // callback rather than an older one.
            getData();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", PreferenceUtil.loadStringValue(ConformationActivity.this, "id", ""));
            params.put("echs_number", echsNumber);
            volleyService = new VolleyService(iResult, ConformationActivity.this);
            volleyService.postMethodWithParameters("POSTCALL", "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/ListController/GetDetailsForAppointment", params);
        } else {
            HelperClass.showToast(this, getString(R.string.internetCheck));

        }

    }

    /**
     * Posts the booking built from the doctor and slot extras, the stored session token and ECHS
     * number, and the member chosen in the list (user_id, app_name, relation).
     */
    private void bookAppointment() {
        // Installs the booking callback first; the VolleyService below captures iResult when it is
        // constructed.
        getBookingConfirmation();
        String token = PreferenceUtil.loadStringValue(ConformationActivity.this, "session", "");
        String echsNumber = PreferenceUtil.loadStringValue(ConformationActivity.this, "ench_number", "");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("doc_id", mDoctorIds);
        params.put("pccode", mPccode);
        params.put("app_date", mDate);
        params.put("time_slot", mTime);
        params.put("relation", selectedRelation);
        params.put("token", token);
        params.put("echs_number", echsNumber);
        params.put("user_id",selectedId);
        params.put("app_name",selectedName);

        volleyService = new VolleyService(iResult, ConformationActivity.this);
        volleyService.postMethodWithParameters("POSTCALL", "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/PCController/setAppointment", params);
    }

    /**
     * Marks the stored login status as "failed" and restarts at the splash screen.
     * FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK clears the whole task, so the back button cannot
     * return to screens that need a session.
     */
    public void logOutUser() {
        Intent sessionOut = new Intent(ConformationActivity.this, SplashScreenActivity.class);
        sessionOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PreferenceUtil.saveStringValue(ConformationActivity.this, "loginStatus", "failed");
        finish();
        startActivity(sessionOut);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is routed here; the back layout has its own listener.
        if(view.getId()==R.id.textview_confirm){
            String message;
            // Blocks booking until a family member has been tapped, because selectedName keeps
            // its initial "null" text until then.
            if (selectedName.equals("null")) {
                message = "Please select relation";
                HelperClass.showToast(ConformationActivity.this, message);
            } else {
                boolean internet = HelperClass.isNetworkConnected(ConformationActivity.this);
                if (internet) {
                    // The dialog is shown before the request is sent so that every booking
                    // callback has a dialog to dismiss.
                    progress = new ProgressDialog(ConformationActivity.this);
                    progress.setMessage("Booking Appointment");
                    progress.show();
                    bookAppointment();
                } else {
                    HelperClass.showToast(ConformationActivity.this, getString(R.string.internetCheck));
                }

            }
        }

    }

    /**
     * Passes the doctor, slot and chosen member details to a ConfirmDialog as arguments, stores
     * the dialog in the field used by the delayed dismissal, and shows it.
     */
    public void openConfirmBookingDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        dialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("doctorName", mDoctName);
        bundle.putString("doctorSpecialist", mDoctorDesignation);
        bundle.putString("app_name", selectedName);
        bundle.putString("Address", mAddress);
        bundle.putString("date", orgDate);
        bundle.putString("doctorIds", mDoctorIds);
        bundle.putString("relations", selectedRelation);
        bundle.putString("UserIds", selectedId);
        bundle.putString("Ratings", mRating);
        bundle.putString("mLocations", mLocations);
        bundle.putString("profilepic", profilePics);

        // Decodes the Base64 picture again and sets it on this screen's profile image; the dialog
        // receives only the raw string in its arguments.
        if (profilePics != null && profilePics.length() > 0) {
            byte[] decodedString = Base64.decode(profilePics, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            profile_image.setImageBitmap(decodedByte);

        }

        // The fragment tag is a single space; nothing shown here looks the dialog up by that tag.
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, " ");
    }
}
