/*
 * Fetches the diagnostic records of the appointment whose id is stored in preferences and lists
 * them. onCreateView binds the views and calls getPatientReport. That method checks connectivity,
 * has patientlabReport build the callback and show progress, then posts the session and
 * appointment id. On success each entry of "content" has a nested JSON report, parsed into a model
 * added to the shared diagnostics list. The list is shown only when the reply has no "message";
 * otherwise that message is toasted.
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

import mail.army.echs.appointment.Adapters.PatientDiagnosticsAdapter;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.PatientDiagnosticModel;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PatientDiagnosticsFragment extends Fragment{
    private RecyclerView rv_PatientDgs;
    private ProgressBar progressBar;
    private VolleyService volleyService;
    private IResult iResult;
    PatientDiagnosticsAdapter adapter;
    PatientDiagnosticModel diagnosticModel;
    ArrayList<PatientDiagnosticModel> diagnostics = new ArrayList<>();
    /**
     * These fields hold the values of the entry being parsed and are overwritten on each pass of
     * the loop.
     */
    String temperature,weight,bloodPressure,pulseRate,diagnosticReport,nextVisit;

    private void getPatientReport() {
        if (HelperClass.isNetworkConnected(getActivity())) {
            String session = PreferenceUtil.loadStringValue(getActivity(), "session", "");
            String appointId = PreferenceUtil.loadStringValue(getActivity(), "appointmentid", "");
            // The callback must be assigned before the VolleyService below is constructed with
            // iResult.
            patientlabReport();
            HashMap<String, String> params = new HashMap<>();
            params.put("id", session);
            params.put("appointmentid", appointId);

            Log.d("historyfragdiog", String.valueOf(params));
            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/DOCOPDContrller/GOPDDiagnosticDetailsOfEachpatient", params);
        } else {
            HelperClass.showToast(getActivity(), "Please check your internet");
        }
    }

    private void patientlabReport() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {

                    JSONObject jsonObject;


                    if (response.getString("status").equals("Success")) {
                        progressBar.setVisibility(View.GONE);

                        // Clearing the shared list keeps a repeated request from showing entries
                        // twice.
                        if (!diagnostics.isEmpty()) {
                            diagnostics.clear();

                        }
                            // getJSONArray throws when "content" is absent; the exception is
                            // caught below, so nothing is shown.
                            JSONArray jsonArray = response.getJSONArray("content");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);

                                    String disease = jsonObject.getString("diseases");
                                    String reportJson = jsonObject.getString("strdiagnosticreport");
                                // The report arrives as a string holding JSON. Only when that JSON
                                // is itself escaped (its quotes written as \") is one level of
                                // escapes taken off; escapes inside values stay as they are.
                                if (reportJson.startsWith("{\\\"")){
                                // Wrapping the text in quotes makes the tokenizer read it as one
                                // JSON string literal, which undoes the escapes. For example,
                                // {\"a\":\"b\"} becomes {"a":"b"}.
                                reportJson=(String) new JSONTokener("\"" + reportJson + "\"").nextValue();}
                                   JSONObject report = new JSONObject(reportJson);

                                    // Each key must match the report exactly. getString throws on
                                    // a missing key, which ends the loop with the entries parsed
                                    // so far left in the list but not displayed.
                                    temperature =   report.getString("Tempareture");
                                    weight  = report.getString("weight");
                                    bloodPressure = report.getString("BloodPressure");
                                    pulseRate =   report.getString("PulseRate") ;
                                    diagnosticReport = report.getString("DiagnosticReport");
                                    nextVisit =   report.getString("NextVisit") ;

                                    diagnosticModel = new PatientDiagnosticModel();
                                    diagnosticModel.setDisease(disease);
                                    diagnosticModel.setTemperature(temperature);
                                    diagnosticModel.setWeight(weight);
                                    diagnosticModel.setBloodpressure(bloodPressure);
                                    diagnosticModel.setPulserate(pulseRate);
                                    diagnosticModel.setDg_report(diagnosticReport);
                                    diagnosticModel.setNextvisiit(nextVisit);
                                    diagnostics.add(diagnosticModel);
                             }

                        // The presence of "message", not its text, decides whether the list or a
                        // toast is shown.
                        if (response.has("message")){
                            String message = response.getString("message");
                            HelperClass.showToast(getActivity(), message);

                        }else {
                            // A new adapter is made for each successful reply over the same list
                            // object.
                            adapter = new PatientDiagnosticsAdapter(diagnostics, getActivity());
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            rv_PatientDgs.setLayoutManager(layoutManager);
                            rv_PatientDgs.setAdapter(adapter);

                        }
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // A VolleyError without a message shows the text "null".
                HelperClass.showToast(getActivity(), "" + error.getMessage());
                progressBar.setVisibility(View.GONE);

            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_patient_diagnostics, container, false);
        rv_PatientDgs=view.findViewById(R.id.recycler_patient);
        progressBar=view.findViewById(R.id.pgPatient);
        // Runs after the views are bound, because the callback uses progressBar and the
        // RecyclerView.
        getPatientReport();
        return view;
    }

}
