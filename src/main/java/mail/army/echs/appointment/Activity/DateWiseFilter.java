/*
 * Lets the user pick a date and then lists the doctors available on it, using two chained POST
 * requests. onCreate reads the "Ids" and "locationIds" extras and calls getDoctorBy. That response
 * fills a horizontal date strip in recycler_view. Tapping a date calls callDoctorService, whose
 * response fills the vertical doctor list in hold_doctor_date. Both requests share the iResult
 * field, so getData or getDoctorList must replace it before each VolleyService is built, because
 * the service receives the callback when it is constructed. A session-expired reply to the doctor
 * request logs the user out.
 */
package mail.army.echs.appointment.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Adapters.DateAdapter;
import mail.army.echs.appointment.Adapters.DoctorlistDateWiseAdapter;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.DateRetriver;
import mail.army.echs.appointment.Model.DoctorList;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateWiseFilter extends AppCompatActivity {
    private RecyclerView recycler_view,hold_doctor_date;
    public RelativeLayout relativeLayoutBackarrow;
    /**
     * Static so the callbacks can reach it as DateWiseFilter.coordinatorLayout. It holds whichever
     * layout the most recent onCreate assigned.
     */
    public static CoordinatorLayout coordinatorLayout;
    private VolleyService volleyService;
    private IResult iResult = null;
    private DateAdapter dateAdapter;
    /**
     * Date entries parsed in getData's success callback, which appends to this list; it backs
     * dateAdapter.
     */
    private ArrayList<DateRetriver> dateRetriverArrayList = new ArrayList<>();
    /**
     * Cleared and refilled on every successful doctor response, so the list shows only the most
     * recently tapped date's doctors.
     */
    ArrayList<DoctorList> doctorList = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * specialityIds is sent as "spc" and locationsIds as "pcode" in both requests. selected_Date
     * keeps the last tapped date.
     */
    private String selected_Date, specialityIds,locationsIds;
    private ShimmerFrameLayout shimmer_view_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bydate_filter);
        recycler_view = findViewById(R.id.recycler_view);
        hold_doctor_date = findViewById(R.id.hold_doctor_date);
        relativeLayoutBackarrow = findViewById(R.id.relative_backarrow);
        coordinatorLayout = findViewById(R.id.coordinate_layout);
        progressBar = findViewById(R.id.progressbar);
        shimmer_view_container=findViewById(R.id.shimmer_view_container);
        relativeLayoutBackarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        // Without extras no request is made and the screen stays empty.
        Bundle extras =  getIntent().getExtras();
        if(extras!=null){
            specialityIds  =  extras.getString("Ids");
            locationsIds = extras.getString("locationIds");
            getDoctorBy(specialityIds);
        }
    }
    /**
     * Checks connectivity, installs the date callback, then posts the session id, the chosen
     * location as pcode and the given ids. The parameter shadows the field, but onCreate passes
     * the field's value, so both hold the same ids.
     */
    public void getDoctorBy(String specialityIds) {
        if (HelperClass.isNetworkConnected(this)) {
        // Must run before the VolleyService below is built. That service takes the iResult
        // reference that exists at construction, so building it first would hand it null or the
        // previous callback.
        getData();
        String sessionId = PreferenceUtil.loadStringValue(this, "session", "");
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("id", sessionId);
        dataMap.put("pcode", locationsIds);
        dataMap.put("spc", specialityIds);
        // A new service is built for each call so it carries the callback just installed.
        volleyService = new VolleyService(iResult, this);
        volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/PCController/GDATESBYPCS", dataMap);
        }else {
            HelperClass.showSnackBar(DateWiseFilter.coordinatorLayout,getString(R.string.internetCheck));

        }
    }

    /**
     * Only builds the date callback; sending the request is left to getDoctorBy.
     */
    public void getData() {
        progressBar.setVisibility(View.GONE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    // Re-parses the response's string form. A missing "status" or "content" key
                    // throws JSONException, which is caught below and only printed.
                    JSONObject jsObject = new JSONObject(response + "");
                    if (jsObject.getString("status").equals("Success")) {
                        progressBar.setVisibility(View.GONE);
                        JSONArray jsonArray = jsObject.getJSONArray("content");
                        // Flattens the visiting days of every content entry into one list. The
                        // same date coming from two entries is added twice.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONArray visitingdays = jsonObject.getJSONArray("visitingdays");
                            for (int j = 0; j < visitingdays.length(); j++) {
                                JSONObject visitingdaysObject = visitingdays.getJSONObject(j);
                                String day = visitingdaysObject.getString("date");
                                String displayDay = visitingdaysObject.getString("day");
                                // Keeps the characters from index 8 onward. A ten-character value
                                // yields its last two characters. A value shorter than eight
                                // characters throws StringIndexOutOfBoundsException, which the
                                // JSONException handler does not catch.
                                final String daysOfWeek=day.substring(8);
                                DateRetriver dateRetriver = new DateRetriver();
                                dateRetriver.setDay(day);
                                dateRetriver.setDayOfWeek(daysOfWeek);
                                dateRetriver.setDayName(displayDay);
                                dateRetriverArrayList.add(dateRetriver);
                            }
                        }
                        // The adapter reports the tapped date string. Each tap sends a fresh
                        // doctor request with the location ids from the extras.
                        dateAdapter = new DateAdapter(dateRetriverArrayList, DateWiseFilter.this, new CustomItemClickListener() {
                            @Override
                            public void onItemClick(View v, String date) {
                                selected_Date=date;
                                callDoctorService(selected_Date,locationsIds);
                            }
                        });
                        hold_doctor_date.setVisibility(View.VISIBLE);
                        // Horizontal, so the dates scroll sideways across the top of the screen.
                        LinearLayoutManager layoutManager=new LinearLayoutManager(DateWiseFilter.this, LinearLayoutManager.HORIZONTAL,false);
                        recycler_view.setLayoutManager(layoutManager);
                        recycler_view.setAdapter(dateAdapter);
                    } else {
                        // Any status other than exactly "Success" lands here, including a reply
                        // that does carry content.
                        Toast.makeText(DateWiseFilter.this, "List is empty", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // getMessage() can be null. Appending "" turns it into the text "null" instead of
                // passing null to the snackbar.
                HelperClass.showSnackBar(DateWiseFilter.coordinatorLayout, error.getMessage() + "");
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * The pcode parameter receives locationsIds from the date tap listener, while spc comes from
     * the specialityIds field that onCreate set.
     */
    public void callDoctorService(String date,String pcode) {
        if (HelperClass.isNetworkConnected(this)) {
        // Swaps iResult to the doctor-list callback and starts the progress bar and shimmer. Any
        // response that arrives after this point is parsed as a doctor list.
        getDoctorList();
        String sessionId = PreferenceUtil.loadStringValue(this, "session", "");
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("id", sessionId);
        dataMap.put("pcode", pcode);
        dataMap.put("spc", specialityIds);
        dataMap.put("date", date);
        volleyService = new VolleyService(iResult, this);
        volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/PCController/GDOCSBYDATE", dataMap);
        }else {
            HelperClass.showSnackBar(DateWiseFilter.coordinatorLayout,getString(R.string.internetCheck));

        }
    }

    /**
     * Builds the doctor-list callback. Every branch, whether success, failure message or network
     * error, stops the shimmer and hides the progress bar.
     */
    public void getDoctorList() {
        progressBar.setVisibility(View.VISIBLE);
        shimmer_view_container.startShimmerAnimation();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    JSONObject jsObject = new JSONObject(response + "");
                    if (jsObject.getString("status").equals("Success")) {
                        hold_doctor_date.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // Clearing first keeps doctors from earlier date taps from piling up in
                        // the list.
                        if (!doctorList.isEmpty()) {
                            doctorList.clear();
                        }
                        JSONArray jsonArray = jsObject.getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each field is read with getString, so one missing key throws and
                            // aborts the whole list; the list then stays cleared or partly filled.
                            String doc_name = jsonObject.getString("doc_name");
                            String Speciality_name = jsonObject.getString("speciality_name");
                            String doc_id = jsonObject.getString("doc_id");
                            String doc_address = jsonObject.getString("doc_address");
                            String doc_rating = jsonObject.getString("doc_rating");
                            String pccode=jsonObject.getString("pccode");
                            String profilepic=jsonObject.getString("profilepic");
                            DoctorList doctor = new DoctorList();
                            doctor.setSpecialistName(Speciality_name);
                            doctor.setDocId(doc_id);
                            doctor.setDocName(doc_name);
                            doctor.setRatting(doc_rating);
                            doctor.setmHospitalName(doc_address);
                            doctor.setPcCode(pccode);
                            doctor.setProfilePic(profilepic);
                            doctorList.add(doctor);
                        }
                        // A new adapter is bound on each response instead of notifying the old
                        // one.
                        DoctorlistDateWiseAdapter adapter = new DoctorlistDateWiseAdapter(doctorList, DateWiseFilter.this, DateWiseFilter.this);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(DateWiseFilter.this);
                        hold_doctor_date.setLayoutManager(layoutManager);
                        hold_doctor_date.setAdapter(adapter);
                        shimmer_view_container.stopShimmerAnimation();
                        shimmer_view_container.setVisibility(View.GONE);

                    } else {
                        // Read from response directly; it holds the same content as jsObject.
                        String message = response.getString("message");
                        // The first two checks lowercase the message, so they match any casing.
                        // The session and "No data found" checks are case-sensitive. Branch order
                        // decides which one wins when a message contains several phrases.
                        if (message.toLowerCase().contains("server issues occured")) {
                            HelperClass.showSnackBar(DateWiseFilter.coordinatorLayout, "please try again later");
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        } else if (message.toLowerCase().contains("connection failed")) {
                            HelperClass.showSnackBar(DateWiseFilter.coordinatorLayout, "please try again later");
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        } else if (message.contains("Your Session has been expired. Please logout and try again later")) {
                            progressBar.setVisibility(View.GONE);
                            HelperClass.showSnackBar(DateWiseFilter.coordinatorLayout, message);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            // Runs after the indicators are stopped, because it finishes this
                            // activity.
                            logOutUser();
                        } else if (message.contains("No data found")) {
                            HelperClass.showSnackBar(DateWiseFilter.coordinatorLayout, message);
                            // Hides the list so the previous date's doctors are not shown against
                            // a date that has none.
                            hold_doctor_date.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);

                        } else {
                            HelperClass.showSnackBar(DateWiseFilter.coordinatorLayout, message);
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HelperClass.showSnackBar(DateWiseFilter.coordinatorLayout, "please try again later");
                    progressBar.setVisibility(View.GONE);
                    shimmer_view_container.stopShimmerAnimation();
                    shimmer_view_container.setVisibility(View.GONE);
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showSnackBar(DateWiseFilter.coordinatorLayout, error.getMessage() + "");
                progressBar.setVisibility(View.GONE);
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
            }
        };
    }
    /**
     * Marks "loginStatus" as "failed" and restarts at SplashScreenActivity. The flags clear the
     * existing task, so back navigation cannot return to the screens behind it.
     */
    public void logOutUser() {

        Intent intent = new Intent(DateWiseFilter.this,
                SplashScreenActivity.class);
        // Closing all the Activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PreferenceUtil.saveStringValue(DateWiseFilter.this, "loginStatus", "failed");
        // finish() comes before startActivity. The activity context can still start the splash
        // screen because finishing does not take effect at once.
        finish();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then finish() ends this activity.
        super.onBackPressed();
        finish();
    }
    }
