/*
 * Shows the user's current appointments in a list fetched from a remote service. When the view is
 * created and the network is up, getResult builds the IResult callback, and the fragment then
 * posts the stored session id with state "F" through VolleyService, which later calls
 * notifySuccess or notifyError. notifySuccess turns the JSON reply into HistoryList items in
 * appointments and binds them to a CurrentBookingListAdapter, or maps server messages to
 * snackbars, a profile dialog or a logout. Item clicks pass back a string: digits place a phone
 * call, and any other text is handled as a status message. getResult must run before each
 * VolleyService is built, because the service is given the iResult field.
 */
package mail.army.echs.appointment.Fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mail.army.echs.appointment.Adapters.CurrentBookingListAdapter;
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

public class CurrentFragment extends Fragment {


    /**
     * Rebuilt on every successful reply: it is cleared, then refilled from "content", and this
     * same list object is handed to the adapter.
     */
    List<HistoryList> appointments = new ArrayList<>();
    ArrayList<HistoryList> pendingAppointments = new ArrayList<>();

    ArrayList<HistoryList> cachedAppointments = new ArrayList<>();

    private RecyclerView recyclerViewCurrentList;
    /**
     * Built by getResult; each VolleyService is given whichever instance is current when it is
     * constructed.
     */
    private IResult iResult;
    private VolleyService volleyService;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    private View view;
    private ShimmerFrameLayout shimmer_view_container;
    private ImageView no_data, internet_check;


    /**
     * Only prepares the loading state and the reply callback; it sends no request itself, so
     * callers build a VolleyService with iResult right after calling it.
     */
    private void getResult() {

        // Progress bar and shimmer show while loading, and the empty-state image stays hidden
        // until the reply decides what to show.
        progressBar.setVisibility(View.VISIBLE);
        shimmer_view_container.startShimmerAnimation();
        no_data.setVisibility(View.INVISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                // A reply that arrives after the user has left the screen finds the fragment detached,
                // with no activity or resources; it is dropped.
                if (!isAdded()) return;

                progressBar.setVisibility(View.GONE);

                try {
                    // "status" must equal "Success" exactly, case included; any other value goes
                    // to the failure branch further down. A missing key throws JSONException,
                    // which is caught at the end.
                    if (response.getString("status").equals("Success")) {

                        // no content
                        if (response.has("message")) {

                            // A success reply that carries "message" counts as an empty result:
                            // the message is shown, the shimmer is hidden, the no-data image
                            // appears and the list is cleared.
                            String apiMessage = response.getString("message");


                            HelperClass.showSnackBar(coordinatorLayout, apiMessage);
                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);


                            if (!appointments.isEmpty()) {

                                appointments.clear();
                            }


                        }

                        // has content
                        else {


                            // With no "message", "content" must be an array; if it is absent,
                            // JSONException skips the rest.
                            JSONArray jsonArray = response.getJSONArray("content");

                            if (!appointments.isEmpty()) {

                                appointments.clear();
                            }


                            // Each element must have every key read below, because getString and
                            // getInt throw on a missing key. For a three-item array whose second
                            // item lacks "pcmobile", the first item is added, the loop stops, and
                            // no adapter is set for this reply.
                            for (int i = 0; i < jsonArray.length(); i++) {


                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                HistoryList historyList = new HistoryList();

                                historyList.setDoctorName(jsonObject.getString("doc_name"));

                                historyList.setAppDate(jsonObject.getString("app_date"));

                                historyList.setAppTimeSlot(jsonObject.getString("app_timeslot"));

                                historyList.setFirstName(jsonObject.getString("firstname"));

                                historyList.setMiddleName(jsonObject.getString("middlename"));

                                historyList.setLastName(jsonObject.getString("lastname"));

                                historyList.setAppointmentId(jsonObject.getString("appointmentid"));

                                // getInt accepts a JSON number or a numeric string; any other
                                // value throws.
                                historyList.setDocRating(jsonObject.getInt("doc_rating"));

                                // "app_timeslot" is stored twice, once as AppTimeSlot and once as
                                // AppSlot.
                                historyList.setAppSlot(jsonObject.getString("app_timeslot"));

                                historyList.setPhnumber(jsonObject.getString("pcmobile"));
                                
                                historyList.setmPolyclinicName(jsonObject.getString("polyclinicname"));






                                appointments.add(historyList);


                            }


                            // A success reply with an empty "content" array goes to the else
                            // branch, which shows the list-empty snackbar and the no-data image.
                            if (appointments.size() > 0) {


                                // Each reply gets a new adapter and layout manager. The adapter
                                // receives the appointments list and the activity, and reports
                                // clicks as a string.
                                CurrentBookingListAdapter currentBookingListAdapter = new CurrentBookingListAdapter(appointments, getActivity(), new CustomItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, String message) {




                                        // digits only: a phone number to call
                                        if (message.matches("[0-9]+")) {

                                            // CALL_PHONE is a runtime permission. If it is not
                                            // granted, it is requested with code 121 and no call
                                            // is placed on this tap. "9876543210" matches the
                                            // digit check, but "+919876543210" does not because of
                                            // the plus sign, so it falls to the message branches.
                                            if (ContextCompat.checkSelfPermission(getActivity(),
                                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(getActivity(),
                                                        new String[]{Manifest.permission.CALL_PHONE}, 121);
                                            } else {

                                                callUser(message);
                                            }
                                        } else {



                                            // This check and the "connection failed" check ignore
                                            // case; the session-expired check below must match the
                                            // exact text, case included.
                                            if (message.toLowerCase().contains("server issues occured")) {


                                                HelperClass.showSnackBar(coordinatorLayout,
                                                        getString(R.string.please_try_again));


                                            } else if (message.contains("Your Session has been expired. Please logout and try again later")) {

                                                progressBar.setVisibility(View.GONE);
                                                HelperClass.showSnackBar(coordinatorLayout,
                                                        getString(R.string.please_try_again));
                                                // logOutUser finishes the activity, and return skips
                                                // the progress-bar line below, which was already
                                                // hidden.
                                                logOutUser();
                                                return;

                                            } else if (message.toLowerCase().contains("connection failed")) {


                                                HelperClass.showSnackBar(coordinatorLayout,
                                                        getString(R.string.please_try_again));
                                            }

                                            else{
                                                // Any other text is shown, then the list is
                                                // requested again. getResult replaces iResult before
                                                // the new VolleyService takes it.
                                                HelperClass.showSnackBar(coordinatorLayout, message);

                                                getResult();

                                                if (HelperClass.isNetworkConnected(getActivity())) {


                                                    // Same request as in onViewCreated: the stored
                                                    // session id and state "F".
                                                    String session = PreferenceUtil.loadStringValue(getActivity(), "session", "");

                                                    Map<String, String> params = new HashMap<>();

                                                    params.put("id", session);
                                                    params.put("state", "F");


                                                    volleyService = new VolleyService(iResult, getActivity());


                                                    volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/AController/AppointmentList", params);

                                                } else {

                                                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
                                                }

                                            }
                                            // Reached from every non-digit branch except session
                                            // expiry, which returns early.
                                            progressBar.setVisibility(View.GONE);

                                        }
                                    }
                                });
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                recyclerViewCurrentList.setLayoutManager(layoutManager);
                                recyclerViewCurrentList.setAdapter(currentBookingListAdapter);
                                shimmer_view_container.startShimmerAnimation();
                                shimmer_view_container.setVisibility(View.GONE);


                            } else {


                                HelperClass.showSnackBar(coordinatorLayout, getString(R.string.list_empty));
                                progressBar.setVisibility(View.GONE);
                                shimmer_view_container.startShimmerAnimation();
                                shimmer_view_container.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);


                            }
                        }

                    } else {

                        // The failure branch also needs "message"; if it is missing, JSONException
                        // skips all the handling below.
                        String apiMessage = response.getString("message");


                        if (!appointments.isEmpty()) {

                            appointments.clear();
                        }

                        // Server-issue text is shown as a toast instead of a snackbar, and the
                        // no-data image is left unchanged.
                        if(apiMessage.toLowerCase().contains("server issues occured")){

                            HelperClass.showToast(getActivity(),getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);




                        }else if(apiMessage.toLowerCase().contains("connection failed")){

                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);


                        }else if (apiMessage.toLowerCase().contains("you need to build your profile")) {


                            // When the profile is missing, a Dialog_Two_FormDetails opens through
                            // the fragment manager with an empty tag. The shimmer stops but stays
                            // visible.
                            FragmentManager fm = getFragmentManager();

                            HelperClass.showSnackBar(coordinatorLayout, apiMessage);
                            shimmer_view_container.stopShimmerAnimation();
                            progressBar.setVisibility(View.GONE);
                            Dialog_Two_FormDetails dialog_two_formDetails = new Dialog_Two_FormDetails();

                            dialog_two_formDetails.show(fm, "");
                        }


                       else  if (apiMessage.contains("Your Session has been expired. Please logout and try again later")) {


                            progressBar.setVisibility(View.GONE);
                            HelperClass.showSnackBar(coordinatorLayout, apiMessage);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            // Runs after the UI is reset, because logOutUser finishes the hosting
                            // activity.
                            logOutUser();


                        }

                        else {

                            // Fallback for unrecognised failures: the message is shown, the
                            // no-data image appears and the offline image is hidden.
                            HelperClass.showSnackBar(coordinatorLayout, apiMessage);
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);

                            internet_check.setVisibility(View.GONE);

                        }

                    }

                } catch (JSONException e) {
                    // Parse errors are only printed, so the screen keeps whatever state its branch
                    // had reached when the exception was thrown.
                    e.printStackTrace();

                }


            }

            @Override
            public void notifyError(String requestType, VolleyError error) {


                // VolleyError.getMessage() may be null; concatenating it with "" turns it into the
                // text "null" instead of throwing.
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());


                progressBar.setVisibility(View.GONE);
                shimmer_view_container.startShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
            }
        };


    }

    /**
     * Builds a tel: URI from the number and sends ACTION_CALL, which dials without a confirmation
     * screen. "checkServices" is saved as "1" before the permission check, so the flag is written
     * even when no call follows.
     */
    public void callUser(String mobileNo) {


        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mobileNo, null));


        PreferenceUtil.saveStringValue(getActivity(), "checkServices", "1");


        // Starting ACTION_CALL without CALL_PHONE throws SecurityException, so the call is skipped
        // if the permission is missing here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        getActivity().startActivity(callIntent);
    }

    /**
     * Marks loginStatus as "failed" and restarts at SplashScreenActivity. CLEAR_TASK, which takes
     * effect together with NEW_TASK, drops the back stack.
     */
    public void logOutUser() {


        Intent intent = new Intent(getContext(), SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The failed login status is saved before this activity finishes and the splash screen
        // starts.
        PreferenceUtil.saveStringValue(getContext(), "loginStatus", "failed");
        getActivity().finish();
        startActivity(intent);
    }


    /**
     * Inflates without attaching to the container (the third argument is false) and caches the
     * views that the reply callbacks update. coordinatorLayout is the layout root and serves as
     * the snackbar anchor.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment


        view = inflater.inflate(R.layout.fragment_current, container, false);

        recyclerViewCurrentList = view.findViewById(R.id.recycler_view);
        coordinatorLayout = view.findViewById(R.id.fragment_current);
        progressBar = view.findViewById(R.id.progressbar);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        no_data = view.findViewById(R.id.no_data);
        internet_check = view.findViewById(R.id.internet_check);


        return view;
    }

    /**
     * Runs after onCreateView, so the cached views exist. When offline, it shows the offline image
     * and sends nothing.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (HelperClass.isNetworkConnected(getActivity())) {

            String session = PreferenceUtil.loadStringValue(getActivity(), "session", "");

            // Must come before the VolleyService is built below, so the service receives this new
            // callback.
            getResult();


            Map<String, String> params = new HashMap<>();

            params.put("id", session);
            params.put("state", "F");
            volleyService = new VolleyService(iResult, getActivity());

            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/AController/AppointmentList", params);

            // The offline image is hidden as soon as the request is sent, before any reply
            // arrives.
            internet_check.setVisibility(View.GONE);


        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
            internet_check.setVisibility(View.VISIBLE);


        }
    }
}
