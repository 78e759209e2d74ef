/*
 * Loads the session's past appointments into a list and lets a row start a phone call.
 * onCreateView finds the views, and getResult builds the IResult callback; setUserVisibleHint then
 * posts the list request with the stored session and state "H" through VolleyService. Replies come
 * back to that callback, which either fills the RecyclerView through HistoryBookingListAdapter or
 * acts on the server's message text: it shows a snack bar, refetches, logs out or opens a profile
 * form dialog. The views and iResult are shared fields, so getResult has to run before a request
 * is posted. A row's call goes through callUser, with a CALL_PHONE permission request first when
 * needed.
 */
package mail.army.echs.appointment.Fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mail.army.echs.appointment.Adapters.HistoryBookingListAdapter;
import mail.army.echs.appointment.Dialog.Dialog_Two_FormDetails;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.HistoryList;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own view references and callback. onCreateView sets them, and every
 * later request and reply reuses them.
 */
public class HistoryFragment extends Fragment implements View.OnClickListener{


    /**
     * Shown when the device is offline. It is hidden once a request can go out, or when the server
     * answers with a message no other branch handles.
     */
    private ImageView internet_check;
    /**
     * Made visible only by the last branch of a non-success reply, and hidden again each time
     * getResult runs.
     */
    private ImageView no_data;
    private RecyclerView recyclerViewCurrentList;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;
    private View view;
    /**
     * A new instance is made for each request, built with whatever iResult holds at that moment.
     */
    private VolleyService volleyService;
    /**
     * Set by getResult, and handed to the VolleyService constructor each time a request is posted.
     */
    private IResult iResult;

    /**
     * Placeholder animation. getResult starts it and the reply branches stop it.
     */
    private ShimmerFrameLayout shimmer_view_container;
    /**
     * Overwritten for every parsed row, so after a reply it holds the id of the last row in the
     * content array. With three rows, for example, it ends as the third row's id. An empty array
     * leaves the earlier value in place.
     */
    String appointmentId;
    // Number kept while the call permission is requested
    String phoneNumber;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so that setUserVisibleHint can tell whether the layout exists yet.
        view = inflater.inflate(R.layout.fragment_history, container, false);
        recyclerViewCurrentList = view.findViewById(R.id.recycler_view);
        coordinatorLayout = view.findViewById(R.id.coordinate_layout);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        progressBar = view.findViewById(R.id.progressbar);
        internet_check = view.findViewById(R.id.internet_check);
        no_data = view.findViewById(R.id.no_data);
        // Starts out INVISIBLE. The network check below then either removes it (GONE) or shows it.
        internet_check.setVisibility(View.INVISIBLE);
        if (HelperClass.isNetworkConnected(getActivity()))
        {
            internet_check.setVisibility(View.GONE);
            // Only prepares the callback and the loading state; no request is sent here.
            getResult();
            // A visibility hint that came before this view sent nothing; the request goes now.
            if (getUserVisibleHint()) setUserVisibleHint(true);

        }
        else
        {
            // No callback is built on this path, so iResult keeps whatever value it had before.
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
            internet_check.setVisibility(View.VISIBLE);

        }
        return view;
    }


    /**
     * Resets the loading state and replaces iResult with a new callback that captures this
     * fragment's views. It sends nothing itself, so callers post a request afterwards, and that
     * request picks up the new iResult.
     */
    private void getResult() {
        // The shimmer, not the progress bar, is the loading indicator on this screen.
        progressBar.setVisibility(View.GONE);
        no_data.setVisibility(View.INVISIBLE);
        shimmer_view_container.startShimmerAnimation();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, final JSONObject response) {
                // A reply that arrives after the user has left the screen finds the fragment detached,
                // with no activity or resources; it is dropped.
                if (!isAdded()) return;
                try {
                    // The status is compared case-sensitively with "Success". A missing "status"
                    // key throws JSONException and ends in the catch below.
                    if (response.getString("status").equals("Success")) {
                        progressBar.setVisibility(View.GONE);
                        // On success, a "message" key means there is no list to show. The text
                        // goes to the snack bar and "content" is never read.
                        if (response.has("message")) {
                            String message = response.getString("message");
                            HelperClass.showSnackBar(coordinatorLayout, message);
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        } else {

                            // A fresh list is built for each reply, so a refetch replaces the
                            // adapter's rows instead of adding to them.
                            List<HistoryList> appointments = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("content");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject appointmentObject = jsonArray.getJSONObject(i);

                                HistoryList appointment = new HistoryList();
                                // Every key read below must be present. getString throws when a
                                // key is missing, and getInt also throws on a non-numeric value.
                                // Either case abandons the whole reply in the catch, and no rows
                                // are shown.
                                appointment.setDoctorName(appointmentObject.getString("doc_name"));
                                appointment.setAppDate(appointmentObject.getString("app_date"));
                                appointment.setAppTimeSlot(appointmentObject.getString("app_timeslot"));
                                appointment.setFirstName(appointmentObject.getString("firstname"));
                                appointment.setMiddleName(appointmentObject.getString("middlename"));
                                appointment.setLastName(appointmentObject.getString("lastname"));
                                appointmentId = appointmentObject.getString("appointmentid");
                                appointment.setClinicRating(appointmentObject.getInt("clinic_rating"));
                                appointment.setDocRating(appointmentObject.getInt("doc_rating"));
                                appointment.setmStatus(appointmentObject.getString("status"));
                                appointment.setOsiRating(appointmentObject.getInt("oic_rating"));
                                appointment.setPhnumber(appointmentObject.getString("pcmobile"));
                                appointment.setPccCode(appointmentObject.getString("pccode"));
                                appointment.setProfilePic(appointmentObject.getString("profilepic"));
                                appointment.setmPolyclinicName(appointmentObject.getString("polyclinicname"));
                                appointment.setAppointmentId(appointmentId);
                                appointments.add(appointment);
                            }
                            // An empty content array goes to the list_empty snack bar instead of
                            // building an adapter.
                            if (appointments.size() > 0) {
                                // The adapter passes a string back through this listener. An
                                // all-digit string is treated as a number to call; any other
                                // string is treated as server text.
                                HistoryBookingListAdapter adapter = new HistoryBookingListAdapter(appointments,
                                        getActivity(), new CustomItemClickListener() {
                                            @Override
                                            public void onItemClick(View v, String message) {
                                                // matches() needs the whole string to be digits.
                                                // "12345" is dialled, while "+12345", "12 345" or an
                                                // empty string fall through to the text branches.
                                                if (message.matches("[0-9]+")) {
                                                    if (ContextCompat.checkSelfPermission(getActivity(),
                                                            android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                                                        // The number is stored before asking, because
                                                        // onRequestPermissionsResult receives no number of
                                                        // its own. 121 is the request code.
                                                        phoneNumber = message;
                                                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                                                121);
                                                    } else {
                                                        callUser(message);
                                                        // Permission has already been granted
                                                    }
                                                } else if (message.toLowerCase().contains("server issues occured")) {
                                                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                                                    progressBar.setVisibility(View.GONE);
                                                } else if (message.contains("Your Session has been expired. Please logout and try again later")) {
                                                    progressBar.setVisibility(View.GONE);
                                                    HelperClass.showSnackBar(coordinatorLayout, message);
                                                    logOutUser();
                                                } else if (message.toLowerCase().contains("connection failed")) {
                                                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                                                    progressBar.setVisibility(View.GONE);
                                                } else {
                                                    // Any other text is shown and the list is fetched
                                                    // again. getResult rebuilds iResult before the new
                                                    // VolleyService is made, so the new request reports
                                                    // to the fresh callback.
                                                    HelperClass.showSnackBar(coordinatorLayout, message);
                                                    if (HelperClass.isNetworkConnected(getActivity())) {
                                                        String session = PreferenceUtil.loadStringValue(getActivity(), "session", "");
                                                        getResult();
                                                        // The same two parameters that setUserVisibleHint
                                                        // sends.
                                                        HashMap<String, String> params = new HashMap<>();
                                                        params.put("id", session);
                                                        params.put("state", "H");
                                                        volleyService = new VolleyService(iResult, getActivity());
                                                        volleyService.postMethodWithParameters("POSTCALL",
                                                                "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/AController/AppointmentList",
                                                                params);
                                                    } else {
                                                        HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
                                                    }
                                                    // Runs whether or not the refetch could be sent.
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        }

                                );
                                // The layout manager is set again each time the list is rebuilt.
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                recyclerViewCurrentList.setLayoutManager(mLayoutManager);
                                recyclerViewCurrentList.setAdapter(adapter);
                                shimmer_view_container.stopShimmerAnimation();
                                shimmer_view_container.setVisibility(View.GONE);

                            } else {
                                HelperClass.showSnackBar(coordinatorLayout, getString(R.string.list_empty));
                                progressBar.setVisibility(View.GONE);
                                shimmer_view_container.stopShimmerAnimation();
                                shimmer_view_container.setVisibility(View.GONE);

                            }
                        }
                    } else {
                        // A non-success reply is expected to carry "message". Without it,
                        // getString throws into the catch.
                        String message = response.getString("message");

                        if (message.toLowerCase().contains("server issues occured")) {
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);

                        } else if (message.toLowerCase().contains("connection failed")) {
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);

                        } else if (message.toLowerCase().contains("you need to build your profile")) {
                            FragmentManager fm = getFragmentManager();
                            HelperClass.showSnackBar(coordinatorLayout, message);
                            shimmer_view_container.stopShimmerAnimation();
                            progressBar.setVisibility(View.GONE);
                            Dialog_Two_FormDetails dialogFragment = new Dialog_Two_FormDetails();
                            dialogFragment.show(fm, "");
                        } else if (message.contains("Your Session has been expired. Please logout and try again later")) {
                            progressBar.setVisibility(View.GONE);
                            HelperClass.showSnackBar(coordinatorLayout, message);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            // The snack bar is shown before logOutUser finishes the host activity.
                            logOutUser();
                        } else {
                            HelperClass.showSnackBar(coordinatorLayout, message);
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            // The only branch that shows the no-data image.
                            no_data.setVisibility(View.VISIBLE);
                            internet_check.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    // A parse error only prints the stack trace. The shimmer and other loading
                    // views stay as they were.
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // String concatenation turns a null error message into the text "null".
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());
                progressBar.setVisibility(View.GONE);
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
            }
        };

    }
    
    
    /**
     * Builds an ACTION_CALL intent from a "tel" URI made with Uri.fromParts. It stores
     * "checkServices" = "1" before the permission check, so the flag is saved even when no call
     * starts. Without CALL_PHONE it returns silently.
     */
    public void callUser(String number)
    {

        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        PreferenceUtil.saveStringValue(getActivity(),"checkServices","1");
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        getActivity().startActivity(phoneIntent);
    }

    /**
     * Callback shape taking the clicked view and its list position.
     */
    public interface ClickListner {

        void onClick(View view, int position);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the dialog is dismissed, counts as denied.
        // requestCode is not compared; the only permission this fragment requests is CALL_PHONE,
        // with code 121.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            callUser(phoneNumber);
        }
        else{
            Toast.makeText(getActivity(),"Permission not granted",Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Marks the login as failed, then replaces the whole task with the splash screen. CLEAR_TASK
     * with NEW_TASK leaves nothing on the back stack to return to.
     */
    public void logOutUser()
    {
        Intent splash = new Intent(getContext(),SplashScreenActivity.class);
        splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Saved before the activity is finished, so the splash screen can read the new value.
        PreferenceUtil.saveStringValue(getContext(),"loginStatus","failed");
        getActivity().finish();
        startActivity(splash);
    }


    /**
     * The fetch is triggered by visibility, for pager use. This relies on iResult and the views
     * existing already, so a hint that arrives before onCreateView is left to onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && view != null) {

            // When offline, only the snack bar and the icon are shown and no request goes out.
            if (HelperClass.isNetworkConnected(getActivity()))
            {
                // An empty string is sent as the id when no session is stored.
                String session = PreferenceUtil.loadStringValue(getActivity(),"session","");
                HashMap<String,String> params = new HashMap<>();
                params.put("id",session);
                params.put("state","H");
                volleyService = new VolleyService(iResult,getActivity());
                volleyService.postMethodWithParameters("POSTCALL",
                        "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/AController/AppointmentList",params);
                // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
                internet_check.setVisibility(View.INVISIBLE);

            }
            else
            {
                HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
                internet_check.setVisibility(View.VISIBLE);

            }
            }

    }
}
