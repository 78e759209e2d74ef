/*
 * Loads the diagnostic tests recorded for one appointment and lists them. onCreateView finds the
 * RecyclerView and progress bar. getLabResult then reads the session and appointment id from
 * preferences, has getResult build the IResult callback, and posts both values through
 * VolleyService. The callback rebuilds diagnosticList from the reply's content array and attaches
 * a new LabDiagnosticsAdapter. It shows a toast instead when the reply carries a message or the
 * request fails.
 */
package mail.army.echs.appointment.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Adapters.LabDiagnosticsAdapter;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.LabDiagnosticModel;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabDiagnosticsFragment extends Fragment {

    /**
     * One list object is reused across replies. It is cleared before each refill, so a second
     * reply replaces the rows instead of adding to them.
     */
    ArrayList<LabDiagnosticModel> diagnosticList = new ArrayList<>();
    /**
     * Holds the most recently built row; each parsed entry gets a new model.
     */
    LabDiagnosticModel diagnosticModel;
    LabDiagnosticsAdapter adapter;
    private VolleyService volleyService;
    private IResult iResult;
    private RecyclerView rv_LabDiagnostics;
    private ProgressBar progressBar;


    public LabDiagnosticsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lab_diagnostics, container, false);
        rv_LabDiagnostics = view.findViewById(R.id.recycler_views);
        progressBar = view.findViewById(R.id.progressbarLab);
        // The request starts every time the view is created, with no visibility check.
        getLabResult();
        return view;
    }

    private void getLabResult(){
        // When offline, only a toast is shown, and the progress bar keeps its layout default.
        if (HelperClass.isNetworkConnected(getActivity()))
        {
            String session = PreferenceUtil.loadStringValue(getActivity(),"session","");
            // Falls back to an empty string when nothing is stored, and that value is still sent.
            String appoid = PreferenceUtil.loadStringValue(getActivity(),"appointmentid","");
            // Has to come before the VolleyService constructor, because iResult is passed in at
            // construction.
            getResult();
            HashMap<String,String> params = new HashMap<>();
            params.put("id",session);
            params.put("appointmentid",appoid);
            Log.d("historyfraglabdiog",String.valueOf(appoid));
            volleyService = new VolleyService(iResult,getActivity());
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/DOCOPDContrller/GOPDDiagnosticTestDetailsOfEachpatient",
                    params);

        }
        else
        {
            HelperClass.showToast(getActivity(),"Please check your internet");
        }
    }

    private void getResult()
    {
        // Shown here and hidden by both the success and the error callback.
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, final JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {
                    // Any other status hides the progress bar and does nothing more; no message is
                    // shown.
                    if (response.getString("status").equals("Success")){
                        if(!diagnosticList.isEmpty()){
                            diagnosticList.clear();
                        }
                        JSONArray jsonArray = response.getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject content_object = jsonArray.getJSONObject(i);

                            // All three keys must exist. A missing one throws into the catch,
                            // leaving diagnosticList partly refilled and the adapter unchanged.
                            String testName = content_object.getString("strmedtestname");
                            String strinstruction = content_object.getString("strinstruction");
                            String teststatus = content_object.getString("teststatus");

                            diagnosticModel = new LabDiagnosticModel();
                            diagnosticModel.setTestName(testName);
                            diagnosticModel.setCondition(strinstruction);
                            diagnosticModel.setTestStatus(teststatus);
                            diagnosticList.add(diagnosticModel);
                        }
                        // The rows are parsed before this check. When a message is present, they
                        // stay in diagnosticList but are not attached to the view.
                        if (response.has("message")) {
                            String message = response.getString("message");
                            HelperClass.showToast(getActivity(),message);
                        }
                        else {
                            // A new adapter and layout manager are made for each successful reply.
                            adapter = new LabDiagnosticsAdapter(diagnosticList,getActivity());
                            RecyclerView.LayoutManager mLayoutManager
                                    = new LinearLayoutManager(getActivity());
                            rv_LabDiagnostics.setLayoutManager(mLayoutManager);
                            rv_LabDiagnostics.setAdapter(adapter);
                        }
                    } } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // A null error message shows as "null".
                HelperClass.showToast(getActivity(),""+error.getMessage());
                progressBar.setVisibility(View.GONE);

            }
        };
    }

}
