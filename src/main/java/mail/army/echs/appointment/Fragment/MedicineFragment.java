/*
 * Loads the medicines prescribed for one appointment and lists them. onCreateView finds the views.
 * getMedicine reads the session and appointment id from preferences, builds the callback through
 * getMedicineDetails, and posts both values with VolleyService. On a "Success" reply the callback
 * refills medicineList from the content array and attaches a new MedicineDetailsAdapter, or it
 * shows a toast when the reply carries a message. Request errors go to a snack bar on the
 * coordinator layout.
 */
package mail.army.echs.appointment.Fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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

import mail.army.echs.appointment.Adapters.MedicineDetailsAdapter;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.MedicineDetailsModel;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicineFragment extends Fragment {

    /**
     * Reused across replies and cleared before each refill, so repeated loads replace the rows.
     */
    ArrayList<MedicineDetailsModel> medicineList = new ArrayList<>();
    private VolleyService volleyService;
    private IResult iResult;
    private RecyclerView rv_medicine;
    private ProgressBar progressBar;
    private View view;
    /**
     * Used only to anchor the snack bar for request errors.
     */
    private CoordinatorLayout coordinatorLayout;

    public MedicineFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_medicine, container, false);
        rv_medicine = view.findViewById(R.id.recycler_medicine);
        coordinatorLayout = view.findViewById(R.id.coordinate_layout);
        progressBar = view.findViewById(R.id.progressbarMed);
        // The request starts each time the view is created.
        getMedicine();
        return view;

    }
    private void getMedicine(){
        if (HelperClass.isNetworkConnected(getActivity()))
        {
            String session = PreferenceUtil.loadStringValue(getActivity(),"session","");
            // Defaults to an empty string when no appointment id is stored, and that value is
            // still sent.
            String appoid = PreferenceUtil.loadStringValue(getActivity(),"appointmentid","");
            HashMap<String,String> params = new HashMap<>();
            params.put("id",session);
            params.put("appointmentid",appoid);
            Log.d("historyfragmedicine",String.valueOf(appoid));
            // The callback has to exist before the request is handed to VolleyService
            getMedicineDetails();
            volleyService = new VolleyService(iResult,getActivity());
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/DOCOPDContrller/GOPDMedicineDetailsOfEachpatient",
                    params);
        }
        else
        {
            // When offline, only a toast is shown. The progress bar is not touched because
            // getMedicineDetails never ran.
            HelperClass.showToast(getActivity(),"Please check your internet");
        }
    }

    private void getMedicineDetails()
    {
        // Shown before the request goes out and hidden by either callback.
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
            progressBar.setVisibility(View.GONE);
                try {
                    // Other statuses only hide the progress bar.
                    if (response.getString("status").equals("Success")){
                        if(!medicineList.isEmpty()){
                            medicineList.clear();
                        }
                        JSONArray jsonArray = response.getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject content_object = jsonArray.getJSONObject(i);

                            // Each key must be present. A missing key throws into the catch,
                            // leaving the list partly refilled and the old adapter in place.
                            String strbrandname = content_object.getString("strbrandname");
                            String strdose = content_object.getString("strdose");
                            String fk_intauid = content_object.getString("fk_intauid");
                            String strinstruction = content_object.getString("strinstruction");
                            String intprescribedquantity = content_object.getString("intprescribedquantity");


                            MedicineDetailsModel medicineDetailsModel = new MedicineDetailsModel();
                            medicineDetailsModel.setMedicine(strbrandname);
                            medicineDetailsModel.setDosage(strdose);
                            // The days value is filled from the "fk_intauid" field.
                            medicineDetailsModel.setDays(fk_intauid);
                            medicineDetailsModel.setInstructions(strinstruction);
                            // The prescribed quantity is stored through setQuality.
                            medicineDetailsModel.setQuality(intprescribedquantity);
                            medicineList.add(medicineDetailsModel);
                        }
                        // The message check comes after parsing. When a message is present, the
                        // parsed rows stay in medicineList but are not shown.
                        if (response.has("message")) {
                            String message = response.getString("message");
                            HelperClass.showToast(getActivity(),message);
                        }
                        else {
                            // A new adapter and layout manager are built for each successful
                            // reply.
                            MedicineDetailsAdapter adapter = new MedicineDetailsAdapter(medicineList,getActivity());
                            RecyclerView.LayoutManager mLayoutManager
                                    = new LinearLayoutManager(getActivity());
                            rv_medicine.setLayoutManager(mLayoutManager);
                            rv_medicine.setAdapter(adapter);
                        }
                    } } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Unlike the toasts used elsewhere in this fragment, errors go to a snack bar. A
                // null error message shows as "null".
                HelperClass.showSnackBar(coordinatorLayout,""+error.getMessage());
                progressBar.setVisibility(View.GONE);

            }
        };

    }

}
