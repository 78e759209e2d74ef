/*
 * Shows the details of an appointment before booking and can post the booking itself. onCreateView
 * fills the labels from the arguments bundle and loads the "pccode", "session" and "ench_number"
 * values from preferences into fields. The public getBookedMine sends the booking through
 * VolleyService with the callback that the constructor builds. That callback dismisses
 * progressDialog first, so it relies on getBookedMine having created it. On a "Success" reply it
 * toasts the server message and starts MainActivity with CLEAR_TOP, while the booked_click label
 * only dismisses the dialog and restarts MainActivity without posting anything.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.MainActivity;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmDialog extends DialogFragment {

    private View rootView;
    /**
     * Bound in onCreateView; rating_count shows the "Ratings" argument, and booked_click is the
     * action label.
     */
    private TextView textview_docotor_name, textview_patient_name, textview_doctor_type, textview_hospital_address, appt_time, booked_click, rating_count;
    private IResult iResult = null;
    private VolleyService volleyService;
    private ProgressDialog progressDialog;
    /**
     * Filled in onCreateView only when arguments exist, and otherwise left null. getDAte and
     * getTime come from splitting the "date" argument.
     */
    private String doctorName, doctorSpecialist, mpatienceName, mAddress, mDate, doctorIds, mRelations, mPrimaryIds, getDAte, getTime, pccCode, tokenIds, echsNumber;

    public ConfirmDialog() {
        // The callback is built once in the constructor, so every booking made from this instance
        // shares it. This is also the public no-argument constructor that DialogFragment needs
        // when it is recreated.
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestTag, JSONObject response) {
                // Dismissed before parsing, so the progress dialog closes even if the reply then
                // fails to parse.
                progressDialog.dismiss();

                try {
                    // Only an exact "Success" counts; any other status shows the generic retry
                    // toast and drops the server message.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String message = jsonObject.getString("message");
                    String mStatus = jsonObject.getString("status");
                    if (mStatus.equals("Success")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        Intent calls = new Intent(getActivity(), MainActivity.class);
                        // With CLEAR_TOP alone, an existing MainActivity in the task has the
                        // activities above it removed instead of getting a second instance.
                        calls.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(calls);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void notifyError(String requestTag, VolleyError error) {
                progressDialog.dismiss();
                HelperClass.showToast(getActivity(), "" + error.getMessage());
            }
        };
    }

    /**
     * Posts a booking with the given fields. The progress dialog is shown before the network check;
     * the callbacks close it, and the offline path closes it at once.
     */
    public void getBookedMine(String DoctorIds, String pacode, String appDate, String timeslot, String relation, String tokeIds, String enchNumber, String userids, String mAppName) {

        // A new dialog is created on each call and replaces the field, so the callbacks close
        // whichever one is current. It is not cancelable, so the user cannot close it while the
        // request runs.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.bookinf_appointment_text));
        progressDialog.setCancelable(false);
        progressDialog.show();


        if (HelperClass.isNetworkConnected(getActivity())) {
            HashMap<String, String> map = new HashMap<>();
            // The nine arguments are sent as they are, under the server's field names.
            map.put("doc_id", DoctorIds);
            map.put("pccode", pacode);
            map.put("app_date", appDate);
            map.put("time_slot", timeslot);
            map.put("relation", relation);
            map.put("token", tokeIds);
            map.put("echs_number", enchNumber);
            map.put("user_id", userids);
            map.put("app_name", mAppName);
            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL", "https://clinic-portal.example/PCMISANDROID/ECHS/PCController/setAppointment", map);
        } else {
            progressDialog.dismiss();
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Unlike the other dialogs here, touching outside closes this one.
        getDialog().setCanceledOnTouchOutside(true);
        rootView = inflater.inflate(R.layout.confirm_dialox, container, false);
        textview_docotor_name = rootView.findViewById(R.id.textview_docotor_name);
        textview_patient_name = rootView.findViewById(R.id.textview_patient_name);
        textview_doctor_type = rootView.findViewById(R.id.textview_doctor_type);
        textview_hospital_address = rootView.findViewById(R.id.textview_hospital_address);
        appt_time = rootView.findViewById(R.id.appt_time);
        booked_click = rootView.findViewById(R.id.booked_click);
        rating_count = rootView.findViewById(R.id.rating_count);


        booked_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before navigation; CLEAR_TASK with NEW_TASK makes MainActivity the
                // only activity in the task.
                dismiss();
                Intent mainActivity = new Intent(getActivity(), MainActivity.class);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivity);
            }
        });

        // Without arguments, the labels stay empty and the booking fields stay null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            doctorName = getArguments().getString("doctorName");
            doctorSpecialist = getArguments().getString("doctorSpecialist");
            mpatienceName = getArguments().getString("app_name");
            mAddress = getArguments().getString("Address");
            mDate = getArguments().getString("date");
            doctorIds = getArguments().getString("doctorIds");
            mRelations = getArguments().getString("relations");
            mPrimaryIds = getArguments().getString("UserIds");
            String mrating = getArguments().getString("Ratings");
            String location = getArguments().getString("mLocations");
            // These three values come from preferences with an empty default, not from the
            // arguments.
            pccCode = PreferenceUtil.loadStringValue(getActivity(), "pccode", "");
            tokenIds = PreferenceUtil.loadStringValue(getActivity(), "session", "");
            echsNumber = PreferenceUtil.loadStringValue(getActivity(), "ench_number", "");
            // "date" must have the form "A@B", giving getDAte "A" and getTime "B". A value without
            // "@" has no second element, so separated[1] throws ArrayIndexOutOfBoundsException.
            // The label below shows the unsplit string, "@" included.
            String[] separated = mDate.split("@");
            getDAte = separated[0];
            getTime = separated[1];


            // The address label shows the "mLocations" argument; the "Address" value is only kept
            // in mAddress.
            textview_hospital_address.setText(location);
            textview_docotor_name.setText(doctorName);
            textview_doctor_type.setText(doctorSpecialist);
            textview_patient_name.setText(mpatienceName);
            rating_count.setText(mrating);
            appt_time.setText(mDate);
        }


        return rootView;
    }


}
