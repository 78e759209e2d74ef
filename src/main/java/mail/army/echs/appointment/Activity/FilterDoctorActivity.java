/*
 * Lists the doctors that match a speciality and a polyclinic code passed in the launching intent.
 * onCreate reads the extras and the saved session id and calls getDoctorBy. getDoctorBy installs
 * the response callback through getData and then posts the request. A shimmer placeholder runs
 * while waiting. The callback then fills doctorList and attaches a DoctorlistAdapter, or shows a
 * snack bar, and it logs the user out when the server reports an expired session.
 */
package mail.army.echs.appointment.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Adapters.DoctorlistAdapter;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.MainActivity;
import mail.army.echs.appointment.Model.DoctorList;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterDoctorActivity extends AppCompatActivity {

    private RecyclerView recycler_view;
    /**
     * This screen's layout. Every snack bar in this class is shown on it.
     */
    public CoordinatorLayout coordinatorLayout;
    private RelativeLayout relativeLayoutBackarrow;
    private ProgressBar progressBar;
    private ShimmerFrameLayout shimmer_view_container;
    private VolleyService volleyService;
    private IResult iResult = null;
    /**
     * Reused across responses. Each new success clears it before refilling, so entries are not
     * duplicated.
     */
    ArrayList<DoctorList> doctorList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_doctor);
        recycler_view = findViewById(R.id.recycler_view);
        coordinatorLayout = findViewById(R.id.coordinate_layout);
        relativeLayoutBackarrow = findViewById(R.id.relative_home_image);
        progressBar = findViewById(R.id.progressbar);
        shimmer_view_container = findViewById(R.id.shimmer_view_container);
        relativeLayoutBackarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the main screen with no flags, so it is pushed on top of this one rather
                // than returning to an existing instance.
                startActivity(new Intent(FilterDoctorActivity.this, MainActivity.class));
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Without extras no request is made and the screen stays empty.
        if (bundle != null) {
            String specIds = bundle.getString("Ids");
            String Location = bundle.getString("locationIds");
            String sessionid = PreferenceUtil.loadStringValue(this, "session", "");
            // The location id is sent as pccode and the speciality ids as spc; see getDoctorBy.
            getDoctorBy(Location, sessionid, specIds);
        }

    }

    public void logOutUser() {
        Intent intent = new Intent(FilterDoctorActivity.this, SplashScreenActivity.class);

        // CLEAR_TASK together with NEW_TASK leaves the splash screen as the only activity in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PreferenceUtil.saveStringValue(this, "loginStatus", "failed");
        PreferenceUtil.deleteSharedPreferences(this);
        finish();
        startActivity(intent);
    }


    /**
     * Must be called before the VolleyService is created, since the service takes the callback
     * object built here.
     */
    public void getData() {
        progressBar.setVisibility(View.GONE);
        shimmer_view_container.startShimmerAnimation();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    // Copies the response into a new object by reparsing its string form.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String jsonObjectStatus = jsonObject.getString("status");
                    // Only "Success" and "Failed" are handled. Any other status leaves the shimmer
                    // running and shows nothing.
                    switch (jsonObjectStatus) {
                        case "Success": {
                            // The recycler's item views are removed too, so stale rows from an
                            // earlier list are not drawn before the new adapter is set.
                            if (!doctorList.isEmpty()) {
                                doctorList.clear();
                                recycler_view.removeAllViewsInLayout();
                            }
                            progressBar.setVisibility(View.GONE);
                            if (jsonObject.has("content")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("content");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Every field below is required. A single missing key throws
                                    // JSONException, the loop stops and control goes to the catch,
                                    // so no list is shown for that response.
                                    JSONObject doctorJson = jsonArray.getJSONObject(i);
                                    String doctName = doctorJson.getString("doc_name");
                                    String specName = doctorJson.getString("speciality_name");
                                    String docId = doctorJson.getString("doc_id");
                                    String docHospitalName = doctorJson.getString("polyclinicname");
                                    String ratings = doctorJson.getString("doc_rating");
                                    String pcCode = doctorJson.getString("pccode");
                                    String docProfilePic = doctorJson.getString("profilepic");
                                    DoctorList doctor = new DoctorList();
                                    doctor.setProfilePic(docProfilePic);
                                    doctor.setmHospitalName(docHospitalName);
                                    doctor.setSpecialistName(specName);
                                    doctor.setDocId(docId);
                                    doctor.setDocName(doctName);
                                    doctor.setRatting(ratings);

                                    doctor.setPcCode(pcCode);
                                    doctorList.add(doctor);

                                }
                                // A fresh adapter and layout manager are attached for each
                                // successful response, rather than notifying an existing adapter.
                                DoctorlistAdapter doctorlistAdapter = new DoctorlistAdapter(doctorList, FilterDoctorActivity.this, FilterDoctorActivity.this);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FilterDoctorActivity.this);
                                recycler_view.setLayoutManager(linearLayoutManager);
                                recycler_view.setAdapter(doctorlistAdapter);

                                shimmer_view_container.stopShimmerAnimation();
                                shimmer_view_container.setVisibility(View.GONE);


                            } else {
                                HelperClass.showSnackBar(coordinatorLayout, "Some server issues occurred");
                            }

                            // Runs after both branches above, so the loading indicators stop
                            // whether or not content was present.
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);


                            break;

                        }
                        case "Failed": {
                            String message = response.getString("message");
                            // Lowercasing makes this check and the next one case-insensitive. For
                            // example, "Connection Failed: timeout" becomes "connection failed:
                            // timeout" and gets the generic retry message.
                            if (message.toLowerCase().contains("server issues occured")) {
                                HelperClass.showSnackBar(coordinatorLayout, "please try again later");
                                progressBar.setVisibility(View.GONE);
                                shimmer_view_container.stopShimmerAnimation();
                                shimmer_view_container.setVisibility(View.GONE);

                            } else {
                                if (message.toLowerCase().contains("connection failed")) {
                                    HelperClass.showSnackBar(coordinatorLayout, "please try again later");
                                    progressBar.setVisibility(View.GONE);
                                    shimmer_view_container.stopShimmerAnimation();
                                    shimmer_view_container.setVisibility(View.GONE);
                                } else {
                                    // This check is case-sensitive and needs the full sentence. A
                                    // match shows the server's text and then clears the stored
                                    // login through logOutUser.
                                    if (message.contains("Your Session has been expired. Please logout and try again later")) {
                                        progressBar.setVisibility(View.GONE);
                                        HelperClass.showSnackBar(coordinatorLayout, message);
                                        shimmer_view_container.stopShimmerAnimation();
                                        shimmer_view_container.setVisibility(View.GONE);
                                        logOutUser();
                                    } else {
                                        // Any other failure text is shown exactly as the server
                                        // sent it.
                                        HelperClass.showSnackBar(coordinatorLayout, message);
                                        progressBar.setVisibility(View.GONE);
                                        shimmer_view_container.stopShimmerAnimation();
                                        shimmer_view_container.setVisibility(View.GONE);
                                    }
                                }
                            }


                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HelperClass.showSnackBar(coordinatorLayout, "please try again later");
                    progressBar.setVisibility(View.GONE);
                    shimmer_view_container.stopShimmerAnimation();
                    shimmer_view_container.setVisibility(View.GONE);
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                // Concatenating with an empty string means a null error message is shown as the
                // text "null" instead of throwing.
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        };

    }


    public void getDoctorBy(String pccode, String id, String spc) {
        if (HelperClass.isNetworkConnected(FilterDoctorActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            // These are the server's parameter names. The values are passed through unchanged, so
            // a missing extra is put in the map as null.
            params.put("pccode", pccode);
            params.put("id", id);
            params.put("spc", spc);
            getData();
            volleyService = new VolleyService(iResult, FilterDoctorActivity.this);
            volleyService.postMethodWithParameters("POSTCALL", "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/PCController/GDOCLBYPCS", params);

        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
