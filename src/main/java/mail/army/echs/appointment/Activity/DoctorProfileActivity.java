/*
 * Shows one doctor's profile, fetched by id, and offers booking, available timings and a map view
 * of the doctor's location. onCreate reads the doctor id plus the rating, city and pc code extras.
 * getDoctorDetails then installs the response callback through getData before building the
 * VolleyService that posts the request. The callback fills the text views, the profile picture and
 * mLatitude/mLongitude, which the map click relies on. Booking forwards the same extras to
 * BookingAppointmentActivity, and a session-timeout reply logs the user out to the splash screen.
 */
package mail.army.echs.appointment.Activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import mail.army.echs.appointment.Dialog.AvailableTimingsDialog;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout relativeLayoutBackarrow;
    private TextView textViewBookAppointment, textViewAvailableTimings, textview_specialist,
            textview_doctor_name,
            text_specialist,
            textview_fullname,
            textview_qualification,
            textview_hospital;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    private IResult iResult = null;
    private VolleyService volleyService;
    /**
     * docIds comes from the "GETId" extra. The rating, city and pc code are passed unchanged to
     * booking. mLatitude and mLongitude stay null until the details response arrives.
     */
    private String docIds,mDoctorRating,mLocation,mPccode,mLatitude,mLongitude;
    private RelativeLayout map_serach;
    private ImageView imageViewNoprofile;
    CircleImageView profileImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);
        progressBar = findViewById(R.id.progressbar);
        relativeLayoutBackarrow = findViewById(R.id.relative_image);
        textViewBookAppointment = findViewById(R.id.text_book_appointment);
        textViewAvailableTimings = findViewById(R.id.textview_availabletimings);
        textview_doctor_name = findViewById(R.id.textview_doctor_name);
        text_specialist = findViewById(R.id.text_specialist);
        textview_fullname = findViewById(R.id.textview_fullname);
        textview_specialist = findViewById(R.id.textview_specialist);
        textview_qualification = findViewById(R.id.textview_qualification);
        textview_hospital = findViewById(R.id.textview_hospital);
        coordinatorLayout = findViewById(R.id.coordinate_layout);
        profileImage=findViewById(R.id.profile_image);
        imageViewNoprofile=findViewById(R.id.image_doctor);
        map_serach=findViewById(R.id.map_serach);
        map_serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects null, blank and the literal text "null", so a tap before the response
                // arrives shows the snackbar. Only mLatitude is tested; mLongitude is parsed as it
                // is.
                if (mLatitude!=null && mLatitude.trim().length()>0 && !mLatitude.equals("null")){
                    Double doc_latitude=Double.valueOf(mLatitude);
                    Double doc_longitude=Double.valueOf(mLongitude);
                    String doctorLocation=textview_hospital.getText().toString().trim();
                    String docLatitude = ""+doc_latitude;
                    String docLongitude = ""+doc_longitude;
                    // Coordinates 1.5 and 2.5 with label X build
                    // "geo:1.5,2.5?q=1.5,2.5(X)". ACTION_VIEW hands this to whichever app
                    // handles geo URIs.
                    Uri gmmIntentUri = Uri.parse("geo:"+docLatitude+","+docLongitude+"?q="+docLatitude+","+docLongitude+"("+doctorLocation+")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW,gmmIntentUri);
                    startActivity(mapIntent);
                }else {
                    HelperClass.showSnackBar(coordinatorLayout,"Unable find location");
                }
            }
        });
        relativeLayoutBackarrow.setOnClickListener(this);
        textViewBookAppointment.setOnClickListener(this);
        textViewAvailableTimings.setOnClickListener(this);
        Bundle extras=getIntent().getExtras();
        if (extras!=null){
            // The session id is read from preferences here and passed with the doctor id, so each
            // request carries the current session.
            docIds=getIntent().getExtras().getString("GETId");
            String sessionId = PreferenceUtil.loadStringValue(this, "session", "");
            mDoctorRating=extras.getString("DOCTORRATING");
            mLocation=extras.getString("CITYNAME");
            mPccode=extras.getString("PCCCODE");
            getDoctorDetails(docIds,sessionId);
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves the back arrow, booking and timings views, routed by view id.
        switch (view.getId()){
            case R.id.relative_image:
                onBackPressed();
                break;
            case R.id.text_book_appointment:

                if (HelperClass.isNetworkConnected(this)){
                // Forwards the doctor id and the three pass-through extras. The keys are the ones
                // BookingAppointmentActivity is started with here.
                Intent bookAppointmentIntent=new Intent(this, BookingAppointmentActivity.class);
                bookAppointmentIntent.putExtra("DoctorIds",docIds);
                bookAppointmentIntent.putExtra("DOCTORRATING",mDoctorRating);
                bookAppointmentIntent.putExtra("CITYNAME",mLocation);
                bookAppointmentIntent.putExtra("PCCCODE",mPccode);
                startActivity(bookAppointmentIntent);
                }else {
                    HelperClass.showSnackBar(coordinatorLayout,getString(R.string.internetCheck));

                }
                break;
            case R.id.textview_availabletimings:
               // The dialog receives the doctor id under "getids" and is shown through the
               // platform FragmentManager. Unlike booking, this path does not check the network
               // first.
               FragmentManager fm=getFragmentManager();
                AvailableTimingsDialog dialog=new AvailableTimingsDialog();
                Bundle bundle=new Bundle();
                bundle.putString("getids",docIds);
                dialog.setArguments(bundle);
                dialog.show(fm," ");
                break;
        }

    }
    /**
     * Sends doc_id and the session id as POST parameters. Offline, only a snackbar is shown.
     */
    public void getDoctorDetails(String id,String sessionId) {
        if (HelperClass.isNetworkConnected(this)) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("doc_id", id);
        dataMap.put("id", sessionId);
        // Must run before the VolleyService is built, because the service is constructed with the
        // iResult reference held at that moment.
        getData();
        volleyService = new VolleyService(iResult, this);
        volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/ListController/GetDoctorDetailsById", dataMap);
        }else {
            HelperClass.showSnackBar(coordinatorLayout,getString(R.string.internetCheck));

        }
    }

    /**
     * Shows the progress bar and builds the callback. Every non-exception path hides the bar
     * again.
     */
    public void getData() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    JSONObject jsObject = new JSONObject(response+"");
                    if (jsObject.getString("status").equals("Success")){
                        progressBar.setVisibility(View.GONE);
                        JSONArray jsonArray=jsObject.getJSONArray("content");
                        // Every element writes to the same views, so with several entries the last
                        // one is what remains on screen.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject object=jsonArray.getJSONObject(i);
                            String docName=object.getString("doc_name");
                            String docSpecialization = object.getString("speciality_name");
                            String docQualification=object.getString("qualification");
                            String poyclinicname=object.getString("polyclinicname");
                            String profilePic=object.getString("profilepic");
                            // Decodes the Base64 text to bytes and then to a Bitmap. BitmapFactory
                            // returns null when the bytes are not an image, which leaves the view
                            // empty.
                            if (profilePic!=null&&profilePic.length()>0){
                                byte[] decodedString= Base64.decode(profilePic, Base64.DEFAULT);
                                Bitmap decodedByte=BitmapFactory.decodeByteArray(decodedString,0,decodedString.length);
                                DoctorProfileActivity.this.profileImage.setImageBitmap(decodedByte);
                            }else{
                                imageViewNoprofile.setVisibility(View.VISIBLE);
                                DoctorProfileActivity.this.profileImage.setVisibility(View.GONE);
                            }
                            // Runs after the decode branch above. A "No Image" value therefore
                            // ends with the placeholder shown again.
                            if (profilePic.equals("No Image")){
                                imageViewNoprofile.setVisibility(View.VISIBLE);
                            }
                            // Stored for the map click, which reads them later. Both are raw
                            // strings and are not validated here.
                            mLatitude=object.getString("latitude");
                            mLongitude=object.getString("longitude");
                            textview_doctor_name.setText(docName);
                            text_specialist.setText(docSpecialization);
                            textview_fullname.setText(docName);
                            textview_specialist.setText(docSpecialization);
                            textview_qualification.setText(docQualification);
                            textview_hospital.setText(poyclinicname);
                        }

                    }else {

                        // Read from the parsed copy; a reply without "message" throws, and the
                        // catch below hides the progress bar and asks to try again.
                        String message=jsObject.getString("message");

                        // Server and connection failures are matched case-insensitively and both
                        // show the generic retry text.
                        if (message.toLowerCase().contains("server issues occured"))
                        {
                            HelperClass.showSnackBar(coordinatorLayout,getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        }else if (message.toLowerCase().contains("connection failed")) {
                            HelperClass.showSnackBar(coordinatorLayout,getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (message.contains(getString(R.string.session_time_out))) {
                            progressBar.setVisibility(View.GONE);
                            HelperClass.showSnackBar(coordinatorLayout, message);
                            logOutUser();
                        } else {
                            HelperClass.showSnackBar(coordinatorLayout, message);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HelperClass.showSnackBar(coordinatorLayout,getString(R.string.please_try_again));
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Appending "" keeps a null message from reaching the snackbar as null.
                HelperClass.showSnackBar(coordinatorLayout, error.getMessage()+"");
                progressBar.setVisibility(View.GONE);
            }
        };
    }
    /**
     * Marks "loginStatus" as "failed", finishes this screen and restarts the splash screen in a
     * cleared task.
     */
    public void logOutUser() {
        // Using Intent for navigation
        Intent intent = new Intent(this,
                SplashScreenActivity.class);
        // Closing all the Activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PreferenceUtil.saveStringValue(this, "loginStatus", "failed");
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
