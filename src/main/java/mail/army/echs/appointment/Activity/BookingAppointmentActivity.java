/*
 * Shows one doctor's bookable dates and time slots and hands a chosen slot to a confirmation
 * dialog. onCreate reads the doctor id and context from the launching intent's extras, loads the
 * session id from preferences and calls callDateApi. That method builds the IResult callback
 * through getData before posting the request. The callback fills the profile image, name labels
 * and two recycler views; tapping a date stores selected_Date, and tapping a slot opens
 * ProceedActivityDialog with every collected field. A session time-out reply logs the user out,
 * and a showcase tour points at both lists.
 */
package mail.army.echs.appointment.Activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Adapters.DateAdapter;
import mail.army.echs.appointment.Adapters.MorningSlotAdapter;
import mail.army.echs.appointment.Dialog.ProceedActivityDialog;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.DateRetriver;
import mail.army.echs.appointment.Model.MorningTime;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class BookingAppointmentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Key under which MaterialShowcaseSequence records that the tour has been shown, so the two
     * hints appear only once for this key; changing the value makes the tour appear again.
     */
    private static final String SHOWCASE_ID = "BookingghgfgtivityActivityOrg";


    private DateAdapter dateAdapter;
    private MorningSlotAdapter morningSlotAdapter;
    private RecyclerView recycler_view;
    private TextView textview_doctor_name,specialist_text;
    private RecyclerView recycler_view_morning_timings;
    private RelativeLayout relativeLayoutBackarrow;
    private VolleyService volleyService;
    /**
     * doctoeId comes from the "DoctorIds" extra and is sent both as the request's doctorid and as
     * the dialog's doct_id. selected_Date stays null until a date is tapped, and timeSelectedOrg
     * is written only by the dialog listener.
     */
    private String doctoeId,timeSelectedOrg,selected_Date;
    private ProgressBar progressBar;
    /**
     * Holds the literal text "null" rather than a null reference until a slot is tapped, after
     * which it holds the tapped slot's value.
     */
    private String selectedTime = "null";
    /**
     * Null until getData builds it; callDateApi depends on getData running before the
     * VolleyService is created.
     */
    private IResult iResult = null;
    /**
     * Both lists live for the activity's lifetime and are only appended to; nothing here clears
     * them before a new response is parsed.
     */
    private ArrayList<DateRetriver> dateRetriverArrayList = new ArrayList<>();
    private ArrayList<MorningTime> morningTimes = new ArrayList<>();
    private CircleImageView imageViewProfile;
    private String profilePic;

    /**
     * Sends the dates-by-doctor request when a network is available, and otherwise only shows the
     * internet toast. getData must run first because it shows the spinner and assigns iResult, and
     * the new VolleyService receives that callback; reversing the calls would hand it the previous
     * or a null callback.
     */
    public void callDateApi( String doctorId,String mSessionId) {
        if (HelperClass.isNetworkConnected(this)) {
            getData();
            HashMap<String, String> params = new HashMap<>();
            // "id" carries the session id loaded from preferences, and "doctorid" carries the id
            // from the launching intent.
            params.put("id", mSessionId);
            params.put("doctorid", doctorId);
            volleyService = new VolleyService(iResult, this);
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/PCController/GDATESBYDOC", params);
        } else
            HelperClass.showToast(this, getString(R.string.internetCheck));
    }

    /**
     * Fetches nothing itself: it shows the spinner and builds the callback that parses the reply.
     * Every path through that callback hides the spinner again, whether success, server message,
     * JSON error or network error.
     */
    public void getData() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    // Only an exact "Success" status is parsed, and any other status, including a
                    // different case, goes to the message branch. A missing "status" key throws
                    // JSONException and lands in the catch.
                    if (response.getString("status").equals("Success")) {
                        progressBar.setVisibility(View.GONE);
                        // Copies the response into a fresh JSONObject by round-tripping its string
                        // form before reading "content".
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        // Each content entry rewrites the doctor fields and rebuilds both
                        // adapters. With several entries, the labels show the last entry while the
                        // lists hold the dates and slots of all entries.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject doctorJson = jsonArray.getJSONObject(i);
                            doctorNAme = doctorJson.getString("doc_name");
                            specialistName = doctorJson.getString("strspecialityname");
                            doctorIdss = doctorJson.getString("doc_id");
                            mAddress = doctorJson.getString("address");
                            profilePic = doctorJson.getString("profilepic");
                            // An empty profilepic string skips decoding and leaves the layout's
                            // default image. If the decoded bytes are not an image BitmapFactory
                            // can read, decodeByteArray returns null and the view is cleared.
                            if (profilePic != null && profilePic.length() > 0) {
                                byte[] decodedString = Base64.decode(profilePic, Base64.DEFAULT);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                imageViewProfile.setImageBitmap(decodedByte);
                            }
                            JSONArray visitingDays = doctorJson.getJSONArray("visitingdays");
                            JSONArray timings = doctorJson.getJSONArray("timings");
                            for (int j = 0; j < visitingDays.length(); j++) {
                                JSONObject dayJson = visitingDays.getJSONObject(j);
                                String dateJson = dayJson.getString("date");
                                String dayName = dayJson.getString("day");
                                // Keeps the characters from index 8 to the end. A date string
                                // shorter than 8 characters throws
                                // StringIndexOutOfBoundsException, which the JSONException catch
                                // does not handle.
                                String day = dateJson.substring(8);
                                DateRetriver dateAddapterRetriver = new DateRetriver();
                                // The full date string goes to setDay and the substring to
                                // setDayOfWeek.
                                dateAddapterRetriver.setDay(dateJson);
                                dateAddapterRetriver.setDayOfWeek(day);
                                dateAddapterRetriver.setDayName(dayName);
                                dateRetriverArrayList.add(dateAddapterRetriver);
                            }
                            for (int j = 0; j < timings.length(); j++) {
                                JSONObject timingJson = timings.getJSONObject(j);
                                String time = timingJson.getString("time");
                                MorningTime morningTime = new MorningTime();
                                morningTime.setTimeSlot(time);
                                morningTimes.add(morningTime);
                            }
                            // The date listener only records the tapped value and does not filter
                            // slots, so the same time list is offered for every date.
                            dateAdapter = new DateAdapter(dateRetriverArrayList, BookingAppointmentActivity.this, new CustomItemClickListener() {
                                @Override
                                public void onItemClick(View v, String date) {
                                    selected_Date = date;
                                }
                            });
                            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(BookingAppointmentActivity.this, LinearLayoutManager.HORIZONTAL, false);
                            recycler_view.setLayoutManager(horizontalLayoutManager);
                            recycler_view.setAdapter(dateAdapter);
                            textview_doctor_name.setText(doctorNAme);
                            specialist_text.setText(specialistName);
                            // A slot tap stores the value and opens the dialog at once, so if no
                            // date was tapped first the dialog receives a null date.
                            morningSlotAdapter = new MorningSlotAdapter(BookingAppointmentActivity.this, morningTimes, new CustomItemClickListener() {
                                @Override
                                public void onItemClick(View v, String time) {
                                    selectedTime = time;
                                    openDialog(selectedTime);
                                }
                            });
                            // Three columns with vertical scrolling; for example, seven slots fill
                            // rows of 3, 3 and 1.
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(BookingAppointmentActivity.this, 3, GridLayoutManager.VERTICAL, false);
                            recycler_view_morning_timings.setLayoutManager(gridLayoutManager);
                            recycler_view_morning_timings.setAdapter(morningSlotAdapter);

                            recycler_view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                                @Override
                                public void onChildViewAttachedToWindow(View view) {
                                    recycler_view.getChildCount();
                                }

                                @Override
                                public void onChildViewDetachedFromWindow(View view) {
                                }
                            });
                        }
                    } else {
                        // The two server-side failures match on lower-cased text and both show the
                        // same retry toast. The session time-out check instead compares against
                        // the localized resource string without changing case.
                        String message = response.getString("message");
                        if (message.toLowerCase().contains("server issues occured")) {
                            HelperClass.showToast(BookingAppointmentActivity.this, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (message.toLowerCase().contains("connection failed")) {
                            HelperClass.showToast(BookingAppointmentActivity.this, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if(message.contains(getString(R.string.session_time_out))){
                            progressBar.setVisibility(View.GONE);
                            HelperClass.showToast(BookingAppointmentActivity.this, message);
                            logOutUser();
                        }else {
                            HelperClass.showToast(BookingAppointmentActivity.this, message);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON shows the parser's message as a toast instead of crashing the
                    // screen.
                    HelperClass.showToast(BookingAppointmentActivity.this, e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Concatenating with an empty string turns a null error message into the text
                // "null" rather than passing null to the toast.
                HelperClass.showToast(BookingAppointmentActivity.this, "" + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        };
    }
    /**
     * Writes "failed" to the loginStatus preference, finishes this screen and then starts
     * SplashScreenActivity with the CLEAR_TOP, CLEAR_TASK and NEW_TASK flags.
     */
    public void logOutUser() {
        Intent intent = new Intent(BookingAppointmentActivity.this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PreferenceUtil.saveStringValue(BookingAppointmentActivity.this, "loginStatus", "failed");
        finish();

        startActivity(intent);
    }

    /**
     * Doctor details filled from the response and forwarded to the dialog; they stay null until a
     * successful reply arrives.
     */
    private String doctorNAme;
    private String doctorIdss;
    private String specialistName;
    private String mAddress;

    /**
     * Copied from the launching intent's extras and forwarded unchanged in the dialog bundle.
     */
    private String doctorsRating;
    private String mLocations;
    private String mPccode;

    /**
     * mSessionIds is read from the "session" preference and echs_Ids from the "ench_number"
     * preference, and both default to an empty string.
     */
    private String mSessionIds;
    private String echs_Ids;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1 and RESULT_OK reloads the dates and slots using the stored
        // doctor and session ids.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                callDateApi(doctoeId,mSessionIds);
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
        v.getId();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_appointment);

        imageViewProfile = findViewById(R.id.profile_image);
        recycler_view = findViewById(R.id.recycler_view);
        textview_doctor_name = findViewById(R.id.textview_doctor_name);
        specialist_text = findViewById(R.id.specialist_text);
        recycler_view_morning_timings = findViewById(R.id.recycler_view_morning_timings);
        relativeLayoutBackarrow = findViewById(R.id.relative_backarrow);
        progressBar = findViewById(R.id.progress_bar);

        // The on-screen back arrow goes through onBackPressed, so it behaves like the system back
        // key.
        relativeLayoutBackarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Without extras no request is sent and both lists stay empty, yet the showcase tour still
        // starts below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctoeId = bundle.getString("DoctorIds");
            doctorsRating = bundle.getString("DOCTORRATING");
            mLocations = bundle.getString("CITYNAME");
            mPccode = bundle.getString("PCCCODE");
            mSessionIds=PreferenceUtil.loadStringValue(this,"session","");
            if (HelperClass.isNetworkConnected(this))
                callDateApi(doctoeId,mSessionIds);
            else
                HelperClass.showToast(this, getString(R.string.internetCheck));

            echs_Ids=PreferenceUtil.loadStringValue(this,"ench_number","");
        }

        final ShowcaseConfig config = new ShowcaseConfig();
        // The sequence waits 500 ms between steps, and each item also sets its own 100 ms delay.
        config.setDelay(500);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this,SHOWCASE_ID);
        sequence.setConfig(config);


        // The first step highlights the date strip with a rectangle. Touching anywhere dismisses
        // it and moves on to the slot grid, which is highlighted with a circle.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(recycler_view)
                .setContentText("Please select appointment date.")
                .setDismissText("NEXT")
                .withRectangleShape()
                .setDismissTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setDismissStyle(Typeface.MONOSPACE)
                .setShapePadding(10)
                .setDelay(100)
                .setDismissOnTouch(true)
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(recycler_view_morning_timings)
                .setContentText("Please select time slot.")
                .setDismissText("Dismiss")
                .setDismissTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setDismissStyle(Typeface.MONOSPACE)
                .setShapePadding(10)
                .setDismissOnTouch(true)
                .setContentTextColor(getResources().getColor(R.color.white))
                .setDismissOnTouch(true)
                .withCircleShape().setDelay(100)
                .build()
        );

        sequence.start();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Packs the doctor context, the chosen date and the time into the arguments of a
     * ProceedActivityDialog and shows it through the framework FragmentManager. The listener
     * stores the dialog's reported value in timeSelectedOrg and dismisses the dialog.
     */
    public void openDialog(String time) {
        final FragmentManager fm = getFragmentManager();
        final ProceedActivityDialog dialog = new ProceedActivityDialog();
        dialog.onItemsSelectedListner(new ProceedActivityDialog.ItemSelected() {
            @Override
            public void onSelcetd(String value) {
                timeSelectedOrg = value;
                dialog.dismiss();
            }
        });

        Bundle bundle = new Bundle();
        // doct_id is the id from the launching intent, while doctorIDss is the doc_id from the
        // response, and both are sent.
        bundle.putString("doct_id", doctoeId);
        bundle.putString("date", selected_Date);
        bundle.putString("time", time);
        bundle.putString("doctorName", doctorNAme);
        bundle.putString("doctorIDss",doctorIdss);
        bundle.putString("specialistName",specialistName);
        bundle.putString("address",mAddress);
        bundle.putString("DoctorRating",doctorsRating);
        bundle.putString("CITYNAME",mLocations);
        bundle.putString("PCCCODE",mPccode);
        bundle.putString("profilepic",profilePic);
        dialog.setArguments(bundle);
        dialog.show(fm, " ");

    }
}
