/*
 * Shows the doctors of the user's polyclinic as a list in a tab. When the tab becomes visible and
 * the "checkRating" preference is "false", setUserVisibleHint calls getResult to show the loading
 * state and build the iResult callback. It then posts the stored session id to the server through
 * VolleyService with that callback. notifySuccess turns each entry of the "content" array into a
 * DoctorList, refills the shared doctorList and hands it to a new DoctorlistAdapter; otherwise it
 * reacts to the server message, which can go as far as logging the user out. onViewCreated also
 * builds the callback and wires the heading and close clicks, but it sends no request itself.
 */
package mail.army.echs.appointment.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Activity.LanguageActivity;
import mail.army.echs.appointment.Adapters.DoctorlistAdapter;
import mail.army.echs.appointment.Dialog.Dialog_Two_FormDetails;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.DoctorList;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFragment extends Fragment {
    private View view;

    private RecyclerView recyclerViewDoctorList;
    private VolleyService volleyService;
    private IResult iResult;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Shared between responses. Each success clears it and refills it in server order, so showing
     * the tab again replaces the entries instead of appending to them.
     */
    ArrayList<DoctorList> doctorList = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView text_heading;
    private ImageView close;
    private RelativeLayout head_cointer;
    private ShimmerFrameLayout shimmer_view_container;
    private ImageView internet_check,no_data;
    private static final String SHOWCASE_ID = "doctor_details";



    /**
     * Prepares the views for loading and builds iResult, but sends nothing. It must run before a
     * VolleyService is constructed with iResult, as in setUserVisibleHint; otherwise the service
     * gets whatever iResult held before.
     */
    private void getResult() {
        progressBar.setVisibility(View.VISIBLE);
        internet_check.setVisibility(View.GONE);
        recyclerViewDoctorList.setVisibility(View.VISIBLE);
        iResult = new IResult() {

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Prefixing "" makes the snackbar text a String even when the error carries no
                // message, in which case it reads "null".
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());
                shimmer_view_container.stopShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);


            }

            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                // A reply that arrives after the user has left the screen finds the fragment detached,
                // with no activity or resources; it is dropped.
                if (!isAdded()) return;
                // The progress bar is hidden before parsing starts, so it is gone even when a
                // JSONException aborts the parse below.
                progressBar.setVisibility(View.GONE);
                try {
                    String status = response.getString("status");
                    // The status must equal "Success" exactly, case included. Any other value goes
                    // to the message handling in the else branch.
                    if (status.equals("Success")) {
                        progressBar.setVisibility(View.GONE);
                        recyclerViewDoctorList.setVisibility(View.VISIBLE);


                        if (response.has("content")) {

                            JSONArray jsonArray = response.getJSONArray("content");
                            int len = jsonArray.length();
                            if (!doctorList.isEmpty()) {
                                doctorList.clear();
                            }

                            // Example: with three entries, len is 3 and i runs 0, 1, 2. Every key
                            // is read with getString, which throws when the key is missing. So one
                            // incomplete entry ends the loop and skips the adapter update, leaving
                            // doctorList partly filled until the next response.
                            for (int i = 0; i <= (len - 1); i++) {
                                JSONObject doctorObject = jsonArray.getJSONObject(i);
                                String pcCode = doctorObject.getString("pccode");
                                String qualification = doctorObject.getString("qualification");
                                String speciality_name = doctorObject.getString("speciality_name");
                                String doc_address = doctorObject.getString("doc_address");
                                String mobilenumber = doctorObject.getString("mobilenumber");
                                String doc_name = doctorObject.getString("doc_name");
                                String docCode = doctorObject.getString("doc_code");
                                String docCategory = doctorObject.getString("doc_category");
                                String doc_emailid = doctorObject.getString("emailid");
                                String doc_type = doctorObject.getString("doc_type");
                                String doc_id = doctorObject.getString("doc_id");
                                String ratting = doctorObject.getString("doc_rating");
                                String polyclinicname = doctorObject.getString("polyclinicname");
                                String profilepic = doctorObject.getString("profilepic");

                                DoctorList doctor = new DoctorList();
                                doctor.setProfilePic(profilepic);
                                doctor.setPcCode(pcCode);
                                doctor.setQualification(qualification);
                                doctor.setSpecialistName(speciality_name);
                                doctor.setAddress(doc_address);
                                doctor.setMobileNumber(mobilenumber);
                                doctor.setDocName(doc_name);
                                doctor.setDocCode(docCode);
                                doctor.setDocCategory(docCategory);
                                doctor.setEmailId(doc_emailid);
                                doctor.setDocType(doc_type);
                                doctor.setDocId(doc_id);
                                doctor.setRatting(ratting);
                                doctor.setmHospitalName(polyclinicname);
                                doctorList.add(doctor);
                            }
                            // A new adapter and a new layout manager are set on each success, so
                            // the list shows exactly the entries just parsed.
                            DoctorlistAdapter adapter = new DoctorlistAdapter(doctorList, getActivity(), getContext());

                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerViewDoctorList.setLayoutManager(linearLayoutManager);

                            recyclerViewDoctorList.setAdapter(adapter);

                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        } else {
                            // Success with no "content" array: the server's message is shown as it
                            // is and the loading views are closed.
                            String mMessage = response.getString("message");
                            HelperClass.showSnackBar(coordinatorLayout, mMessage);
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        }


                    } else {
                        String mMessage = response.getString("message");
                        // This check runs before the chain below and does not stop it. The chain
                        // then also hides the list for the same message.
                        if (mMessage.contains("No data found")){
                            no_data.setVisibility(View.VISIBLE);
                        }

                        // The first two checks lower-case the message, so "Server Issues Occured"
                        // also matches. The later checks are case-sensitive: "no data found" in
                        // lower case, for example, falls through to the final else and is shown as
                        // it is.
                        if ((mMessage.toLowerCase().contains("server issues occured"))) {
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        } else if ((mMessage.toLowerCase().contains("connection failed"))) {
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        }else if (mMessage.contains("Your Session has been expired. Please logout and try again later")) {
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            // The snackbar is posted before logOutUser finishes the activity.
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.session_time_out));
                            logOutUser();
                        } else if (mMessage.contains("No data found")) {
                            recyclerViewDoctorList.setVisibility(View.GONE);
                            HelperClass.showSnackBar(coordinatorLayout, mMessage);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }else if (mMessage.contains("you need to build your profile")) {
                            // The message is shown and Dialog_Two_FormDetails opens through the
                            // fragment manager with an empty tag. The shimmer animation is
                            // stopped, but its container stays visible in this branch.
                            FragmentManager fm = getFragmentManager();
                            HelperClass.showSnackBar(coordinatorLayout, mMessage);
                            shimmer_view_container.stopShimmerAnimation();
                            progressBar.setVisibility(View.GONE);
                            DialogFragment dialogFragmentAlert = new Dialog_Two_FormDetails();
                            dialogFragmentAlert.show(fm, "");
                        }else {
                            HelperClass.showSnackBar(coordinatorLayout, mMessage);
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    // A missing key lands here. The trace is printed, and no view other than the
                    // progress bar has been reset.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The order matters here. The status is marked "failed" before all preferences are deleted.
     * The activity finishes before the splash screen starts, and the flags (CLEAR_TASK with
     * NEW_TASK) clear the back stack so back does not return to this screen.
     */
    public void logOutUser() {
        Intent intent = new Intent(getContext(), SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PreferenceUtil.saveStringValue(getContext(), "loginStatus", "failed");

        PreferenceUtil.deleteSharedPreferences(getActivity());
        getActivity().finish();
        startActivity(intent);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and binds the views. Loading and click handling start in
        // onViewCreated and setUserVisibleHint.
        view = inflater.inflate(R.layout.fragment_doctor, container, false);
        recyclerViewDoctorList = view.findViewById(R.id.recycler_view);
        coordinatorLayout = view.findViewById(R.id.coordinate_layout);
        progressBar = view.findViewById(R.id.progressbar);
        text_heading = view.findViewById(R.id.text_heading);
        close = view.findViewById(R.id.close);
        head_cointer = view.findViewById(R.id.head_cointer);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        internet_check = view.findViewById(R.id.internet_check);
        no_data = view.findViewById(R.id.no_data);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An unset preference gives the default "", which is not "false". In that case neither the
        // callback nor the click listeners are set up.
        if (PreferenceUtil.loadStringValue(getActivity(),"checkRating","").equals("false")){
            if (HelperClass.isNetworkConnected(getActivity())) {
                try {
                    // Any exception thrown by getResult is swallowed, so a failure here leaves the
                    // screen as it was.
                    getResult();
                } catch (Exception e) {

                }
            } else {
                // When offline, only the snackbar appears here. Unlike in setUserVisibleHint, the
                // internet_check image is not shown.
                HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
            }
            // Tapping the heading opens LanguageActivity. The close icon hides the header
            // container for the rest of this view's life.
            text_heading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), LanguageActivity.class);
                    getActivity().startActivity(intent);
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    head_cointer.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Runs whenever the host changes this tab's visibility. Only the visible case does any work,
     * and it repeats the request each time the tab is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (PreferenceUtil.loadStringValue(getActivity(),"checkRating","").equals("false")){
                if (HelperClass.isNetworkConnected(getActivity())) {
                    try {
                        getResult();
                    } catch (Exception e) {

                    }
                } else {
                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
                    // Offline, the network image replaces both the shimmer and the list.
                    internet_check.setVisibility(View.VISIBLE);
                    shimmer_view_container.setVisibility(View.GONE);
                    recyclerViewDoctorList.setVisibility(View.GONE);
                }
                text_heading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), LanguageActivity.class);
                        getActivity().startActivity(intent);
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        head_cointer.setVisibility(View.GONE);
                    }
                });

                // The request goes out only when "checkRating" is "false", after getResult has
                // built iResult.
                if (HelperClass.isNetworkConnected(getActivity())) {
                    String urlGetDoctorList = "https://appointments-api.example/PCMISANDROID/ECHS/PCController/GDOCLBYPCS_PC";
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The only parameter is the stored session id under "id". If no session is
                    // stored, "" is sent.
                    params.put("id", PreferenceUtil.loadStringValue(getActivity(), "session", ""));
                    // iResult here is the callback just built by getResult above. A new
                    // VolleyService is created for each request, with the "POSTCALL" request type.
                    volleyService = new VolleyService(iResult, getActivity());
                    volleyService.postMethodWithParameters("POSTCALL", urlGetDoctorList, params);
                } else {
                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
                }
            }

            // The heading is set on every visible call, whatever "checkRating" holds.
            String hospitalName  = PreferenceUtil.loadStringValue(getActivity(),"prefferablehospital","");

            // The heading reads first_phase, then the preferred hospital name, a space, then
            // second_phase between the text of two Html.fromHtml pieces. With no stored hospital,
            // the name part is empty.
            text_heading.setText(getString(R.string.first_phase)+ hospitalName+ " " + Html.fromHtml("<p><u>") + getString(R.string.second_phase) + Html.fromHtml("</u></p>"));

        }
    }
}
