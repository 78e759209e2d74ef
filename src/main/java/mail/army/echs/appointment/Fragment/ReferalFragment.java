/*
 * Loads the signed-in user's referral list from a server and shows it in a recycler view, with a
 * shimmer placeholder, an offline image and an empty-state image. onCreateView binds the views
 * and, when online, calls callApiReferal, which first calls callReferallApi to build the IResult
 * callback held in iResult and then posts the stored session through a VolleyService bound to that
 * callback. notifySuccess turns the "content" array into HistoryList rows, or routes server
 * messages to a snackbar, a logout or a profile dialog. Row clicks pass back a message: digits
 * start a phone call, other text is shown and reloads the list.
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

import mail.army.echs.appointment.Adapters.ReferalAdapter;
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

public class ReferalFragment extends Fragment {

    private RecyclerView recycler_view;
    private CoordinatorLayout coordinate_layout;
    /**
     * Shared by the first load and every reload; each VolleyService is built with whatever
     * callback this field holds at that moment.
     */
    private IResult iResult;
    private ReferalAdapter referalAdapter;
    private VolleyService volleyService;
    private ShimmerFrameLayout shimmer_view_container;
    private ImageView internet_check, no_data;
    private ProgressBar progressBar;
    /**
     * Keeps the tapped number while the CALL_PHONE permission dialog is open, so
     * onRequestPermissionsResult can dial it.
     */
    String pendingPhoneNumber;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public ReferalFragment() {
    }

    /**
     * Needs the views bound in onCreateView, since it touches internet_check and coordinate_layout
     * directly.
     */
    public void callApiReferal() {
        // Must run before the VolleyService below is created, because that constructor receives
        // iResult and would otherwise get null on the first load.
        callReferallApi();
        if (HelperClass.isNetworkConnected(getActivity())) {
            internet_check.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<>();
            String session = PreferenceUtil.loadStringValue(getActivity(), "session", "");
            params.put("id", session);
            // The same session value is sent under both keys.
            params.put("state", session);
            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://api.example/PCMISANDROID/ECHS/RFController/GListOFReferrals",
                    params);
        } else {
            HelperClass.showSnackBar(coordinate_layout, getString(R.string.internetCheck));
            internet_check.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes no request itself: it resets the loading views, starts the shimmer and replaces
     * iResult with a fresh callback.
     */
    public void callReferallApi() {

        internet_check.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        shimmer_view_container.startShimmerAnimation();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                // A reply that arrives after the user has left the screen finds the fragment detached,
                // with no activity or resources; it is dropped.
                if (!isAdded()) return;
                try {
                    // The comparison is exact and case-sensitive, and a reply without "status"
                    // throws JSONException, which the catch at the end only logs.
                    if (response.getString("status").equals("Success")) {
                        progressBar.setVisibility(View.GONE);
                        // A successful reply that carries "message" is informational and leaves
                        // the list untouched; only one without it is parsed as rows.
                        if (!response.has("message")) {
                            List<HistoryList> referrals = new ArrayList<>();
                            internet_check.setVisibility(View.GONE);
                            JSONArray array = response.getJSONArray("content");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject referralObject = array.getJSONObject(i);
                                HistoryList referral = new HistoryList();
                                // Each getString throws when its key is missing, which stops the
                                // loop. Since the adapter is set on every pass, rows parsed
                                // earlier stay visible: if the third object lacks "doc_name", two
                                // rows are shown.
                                referral.setPhnumber(referralObject.getString("pcmobile"));
                                referral.setDoctorName(referralObject.getString("doc_name"));
                                // The hospital type is stored in the appointment-date field, and
                                // below the referral id and reported polyclinic id go into the
                                // appointment-id and code fields.
                                referral.setAppDate(referralObject.getString("hospital_type"));
                                referral.setmStatus(referralObject.getString("status"));
                                referral.setmPolyclinicName(referralObject.getString("strpolyclinicname"));
                                referral.setAppointmentId(referralObject.getString("pk_intopdreferralid"));
                                referral.setPccCode(referralObject.getString("intreportedpolyclinicid"));

                                // The adapter is rebuilt on every pass over the same growing list,
                                // so after the loop it holds every row. When "content" is empty,
                                // nothing here runs; the check after the loop ends the loading.
                                referrals.add(referral);
                                referalAdapter = new ReferalAdapter(referrals, getActivity(), new CustomItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, String message) {
                                        // The whole message must be digits, so "12345" dials but
                                        // "+12345" or "123 45" falls through to the text branch.
                                        if (message.matches("[0-9]+")) {
                                            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                pendingPhoneNumber = message;
                                                // Fragment.requestPermissions sends the answer to
                                                // this fragment's onRequestPermissionsResult rather
                                                // than the activity's.
                                                requestPermissions(
                                                        new String[]{android.Manifest.permission.CALL_PHONE},
                                                        121
                                                );
                                            } else {
                                                callUser(message);
                                            }
                                        } else {
                                            // Connection-type messages only ask the user to retry;
                                            // any other message is shown and followed by a full
                                            // reload.
                                            if (message.toLowerCase().contains("server issues occured") || message.toLowerCase().contains("connection failed")) {
                                                HelperClass.showSnackBar(coordinate_layout, getString(R.string.please_try_again));
                                            } else {
                                                HelperClass.showSnackBar(coordinate_layout, message);
                                                // Rebuilds iResult before posting, repeating the
                                                // request from callApiReferal except that
                                                // internet_check is left unchanged when offline.
                                                callReferallApi();
                                                if (HelperClass.isNetworkConnected(getActivity())) {
                                                    HashMap<String, String> params = new HashMap<>();
                                                    String session = PreferenceUtil.loadStringValue(getActivity(), "session", "");
                                                    params.put("id", session);
                                                    params.put("state", session);
                                                    volleyService = new VolleyService(iResult, getActivity());
                                                    volleyService.postMethodWithParameters("POSTCALL",
                                                            "https://api.example/PCMISANDROID/ECHS/RFController/GListOFReferrals",
                                                            params);
                                                } else {
                                                    HelperClass.showSnackBar(coordinate_layout, getString(R.string.internetCheck));
                                                }
                                            }
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                // A new layout manager and adapter are attached for each row, and
                                // the last pass leaves the adapter holding the full list.
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                recycler_view.setLayoutManager(mLayoutManager);
                                recycler_view.setAdapter(referalAdapter);
                                shimmer_view_container.startShimmerAnimation();
                                // The placeholder is hidden as soon as the first row is attached.
                                shimmer_view_container.setVisibility(View.GONE);
                            }
                            // Example: "content" is [] so the loop never runs, the shimmer would
                            // stay visible, and this branch hides it and shows the empty-state
                            // image.
                            if (referrals.isEmpty()) {
                                shimmer_view_container.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Here the server reported success but sent a message instead of a
                            // list, so only the message is shown and loading ends.
                            String message = response.getString("message");
                            HelperClass.showSnackBar(coordinate_layout, message);
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        }
                    } else {
                        String error_message = response.getString("message");
                        // The first two checks lower-case the message; the session-expiry check
                        // below matches the exact sentence with its case.
                        if (error_message.toLowerCase().contains("server issues occured")) {
                            HelperClass.showSnackBar(coordinate_layout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        } else if (error_message.toLowerCase().contains("connection failed")) {
                            HelperClass.showSnackBar(coordinate_layout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        } else if (error_message.contains("Your Session has been expired. Please logout and try again later")) {
                            progressBar.setVisibility(View.GONE);
                            HelperClass.showSnackBar(coordinate_layout, error_message);
                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            // Ends the session locally and leaves for the splash screen.
                            logOutUser();
                        } else if (error_message.toLowerCase().contains("you need to build your profile")) {
                            // Taken when the server asks for a profile: the form dialog opens
                            // while the shimmer stops but stays visible.
                            FragmentManager manager = getFragmentManager();
                            HelperClass.showSnackBar(coordinate_layout, error_message);
                            shimmer_view_container.stopShimmerAnimation();
                            progressBar.setVisibility(View.GONE);
                            Dialog_Two_FormDetails details = new Dialog_Two_FormDetails();
                            details.show(manager, "");
                        } else {
                            HelperClass.showSnackBar(coordinate_layout, error_message);
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            // no_data is shown for unrecognised error messages and for an empty
                            // success list.
                            no_data.setVisibility(View.VISIBLE);
                            internet_check.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the views keep their loading state.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Appending "" turns a null error message into the text "null" instead of passing
                // null to the snackbar.
                HelperClass.showSnackBar(coordinate_layout, error.getMessage() + "");
                progressBar.setVisibility(View.GONE);
                shimmer_view_container.startShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Dials immediately through ACTION_CALL with a "tel" URI built from the digits.
     */
    public void callUser(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // The "checkServices" flag is saved before the permission check, so it is set even when
        // the method returns without dialing.
        PreferenceUtil.saveStringValue(getActivity(), "checkServices", "1");
        // ACTION_CALL fails without CALL_PHONE, so this returns quietly instead of starting the
        // call.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        getActivity().startActivity(intent);
    }

    /**
     * Marks loginStatus as "failed", closes the current activity and opens the splash screen.
     */
    public void logOutUser() {
        Intent intent = new Intent(getContext(), SplashScreenActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the back stack, so the user cannot navigate
        // back into the logged-out screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PreferenceUtil.saveStringValue(getContext(), "loginStatus", "failed");
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view fields must be assigned before callApiReferal runs below, since it and the
        // callback use them without null checks.
        View view = inflater.inflate(R.layout.fragment_referal, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        coordinate_layout = view.findViewById(R.id.coordinate_layout);
        progressBar = view.findViewById(R.id.progressbar);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        internet_check = view.findViewById(R.id.internet_check);
        no_data = view.findViewById(R.id.no_data);
        // When offline at creation, no callback is built and no request is sent; only the snackbar
        // and offline image appear, and nothing retries by itself.
        if (HelperClass.isNetworkConnected(getActivity())) {
            internet_check.setVisibility(View.GONE);
            callApiReferal();
        } else {
            HelperClass.showSnackBar(coordinate_layout, getString(R.string.internetCheck));
            internet_check.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the permission dialog is dismissed
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // pendingPhoneNumber was set by the row click that asked for the permission.
            callUser(pendingPhoneNumber);
        } else {
            // The message is the same whether the user denied the permission or dismissed the
            // dialog.
            Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
        }
    }
}
