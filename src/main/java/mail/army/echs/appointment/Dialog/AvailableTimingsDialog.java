/*
 * Shows a doctor's visiting days and hours in a dialog, using data fetched by a POST once the view
 * is built. onCreateView binds the views, reads the session from preferences and the doctor id
 * from the "getids" argument, and then calls the public getTiming. That method builds the reply
 * callback through the private getTiming and posts the request through VolleyService. The callback
 * runs later and fills the shared day list, the hours label and the three-column grid. The
 * progress bar is shown before the request and hidden on every reply path, and the views must be
 * bound before any reply arrives because the callback writes to them directly.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Adapters.Available_timing;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.DaysRetriver;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableTimingsDialog extends DialogFragment {

    private View rootView;
    private RecyclerView recycle_view;
    private TextView textview_timings;
    private ProgressBar progressBar;
    private TextView textViewCancel;
    private VolleyService volleyService;
    /**
     * Stays null until the private getTiming() runs, so the public overload calls it before it
     * builds VolleyService with this callback.
     */
    private IResult iResult = null;
    /**
     * Shared across the whole reply: each doctor entry in "content" appends its days here, and
     * every adapter built in the loop gets this same list. With two doctors of 3 and 2 days, the
     * final grid shows all 5.
     */
    private ArrayList<DaysRetriver> dateRetriverArrayList = new ArrayList<>();


    /**
     * Only shows the progress bar and builds the callback; it sends nothing itself. The callback
     * expects a "status" plus "content" envelope on success and a "message" otherwise.
     */
    private void getTiming() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestTag, JSONObject response) {

                try {

                    // The status must equal "Success" exactly, so any other value, including a
                    // different case, goes to the message branch. A missing key throws into the
                    // catch.
                    String getStatus = response.getString("status");
                    if (getStatus.equals("Success")) {
                        progressBar.setVisibility(View.GONE);

                        // Re-parses the response text into a new object, and "content" is read
                        // from that copy.
                        JSONObject jsonResponse = new JSONObject(String.valueOf(response));
                        JSONArray jsonArray = jsonResponse.getJSONArray("content");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String nameDoctor = jsonObject.getString("doc_name");
                            String docId = jsonObject.getString("doc_id");
                            String address = jsonObject.getString("address");
                            String visitingtimeto = jsonObject.getString("visitingtimeto");
                            String visitingFrom = jsonObject.getString("visitingfrom");

                            JSONArray mVisitingday = jsonObject.getJSONArray("visitingdays");
                            JSONArray mVisitingTime = jsonObject.getJSONArray("timings");

                            // Each visiting-day entry must carry both "date" and "day", or
                            // getString throws and the catch shows the exception text. Only the
                            // day string is stored in DaysRetriver.
                            for (int j = 0; j < mVisitingday.length(); j++) {
                                JSONObject jsonObjects = mVisitingday.getJSONObject(j);
                                String getDate = jsonObjects.getString("date");
                                String getDays = jsonObjects.getString("day");
                                getDate.substring(8);

                                DaysRetriver daysRetriver = new DaysRetriver();
                                daysRetriver.setDays(getDays);

                                dateRetriverArrayList.add(daysRetriver);
                            }

                            // This is overwritten for each doctor, so the label ends up showing
                            // the last entry's hours as "from - to".
                            textview_timings.setText(visitingFrom + " - " + visitingtimeto);
                            Available_timing available_timing = new Available_timing(dateRetriverArrayList, getActivity());
                            // Three columns, laid out vertically: 7 days fill rows of 3, 3 and 1.
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
                            recycle_view.setLayoutManager(gridLayoutManager);
                            recycle_view.setAdapter(available_timing);

                            // Each timings entry must be an object with a "time" key, or the
                            // JSONException path runs.
                            for (int k = 0; k < mVisitingTime.length(); k++) {
                                JSONObject timingObject = mVisitingTime.getJSONObject(k);
                                String getTime = timingObject.getString("time");

                            }

                        }
                    } else {
                        String message = response.getString("message");
                        // Messages are matched case-insensitively by substring. The two known
                        // server texts map to the generic retry string, and any other message is
                        // shown as it is.
                        if (message.toLowerCase().contains("server issues occured")) {
                            HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (message.toLowerCase().contains("connection failed")) {
                            HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else {
                            HelperClass.showToast(getActivity(), message);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // On a parse failure the exception text is shown, and the list may already
                    // hold days appended before the failure.
                    HelperClass.showToast(getActivity(), e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void notifyError(String requestTag, VolleyError error) {
                // Prefixing "" turns a null error message into the text "null" instead of passing
                // null to the toast.
                HelperClass.showToast(getActivity(), "" + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Checks connectivity, builds the callback, then posts "id" and "doctorid" under the
     * "POSTCALL" tag. When offline, it only shows the internet toast.
     */
    public void getTiming(String sessionId, String doctorId) {
        if (HelperClass.isNetworkConnected(getActivity())) {
            getTiming();
            HashMap<String, String> map = new HashMap<>();
            map.put("id", sessionId);
            map.put("doctorid", doctorId);
            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL", "https://clinic-portal.example/PCMISANDROID/ECHS/PCController/GDATESBYDOC", map);
        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the content view is added, so it comes first in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog don't close it; the cancel label calls dismiss().
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.available_timings_dialog, container, false);
        recycle_view = rootView.findViewById(R.id.recycle_view);
        textview_timings = rootView.findViewById(R.id.textview_timings);
        progressBar = rootView.findViewById(R.id.progressbar);
        textViewCancel = rootView.findViewById(R.id.textview_cancel);

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        String sessionId = PreferenceUtil.loadStringValue(getActivity(), "session", "");
        // Needs a non-null arguments bundle; the doctor id comes from the "getids" key.
        String doctorId = getArguments().getString("getids");
        // Connectivity is checked here and again inside getTiming(String, String). When offline,
        // this branch shows the toast once and sends nothing.
        if (HelperClass.isNetworkConnected(getActivity())) {
            getTiming(sessionId, doctorId);
        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }


        return rootView;
    }


}
