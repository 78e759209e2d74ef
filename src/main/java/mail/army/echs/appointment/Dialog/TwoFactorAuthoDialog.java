/*
 * Asks for an ECHS number and sends it, with the stored session id, to the server's check
 * endpoint. It then passes the reply's status and message to a listener. The submit handler
 * validates the input, then getURL checks connectivity, builds the callback through
 * getAuthenticationResult and creates the VolleyService with it. The dialog stays open after a
 * reply; in this code only the cancel button dismisses it.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoFactorAuthoDialog extends DialogFragment {

    TextView cancelButton;
    TextView submitButton;
    private IResult iResult;
    private VolleyService volleyService;
    private EditText enter_echs;
    private String echsNumber;
    /**
     * Set through setItemSelected; while it is null, replies are parsed but nothing is reported.
     */
    private TwoFactorAuthoDialog.onClicked listner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);


        View rootView = inflater.inflate(R.layout.activity_activate_two_factor, container, false);
        cancelButton = rootView.findViewById(R.id.cancel_close);
        submitButton = rootView.findViewById(R.id.submit);
        enter_echs = rootView.findViewById(R.id.enter_echs);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming means input of only spaces counts as empty and is rejected with a
                // toast.
                echsNumber = enter_echs.getText().toString().trim();

                if (echsNumber.isEmpty()) {

                    HelperClass.showToast(getActivity(), getString(R.string.please_enter_echs));
                } else {

                    getURL(echsNumber);
                }


            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;

    }

    /**
     * Only shows a blocking progress dialog and builds the callback. The callback must exist
     * before getURL creates the VolleyService.
     */
    private void getAuthenticationResult() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("authenticating  ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                // The progress dialog is hidden before parsing, so it does not stay on screen when
                // a key is missing.
                progressDialog.hide();

                try {
                    // Both keys must be present; if either is missing, a JSONException is logged
                    // and the listener is not called.
                    String message = response.getString("message");
                    String status = response.getString("status");

                    // Status and message are passed on as received, for success and failure alike,
                    // so the listener decides what they mean.
                    if (listner != null) {
                        listner.onSelected(status, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showToast(getActivity(), "" + error.getMessage());
                progressDialog.hide();
            }
        };
    }

    private void getURL(String echs) {
        if (HelperClass.isNetworkConnected(getActivity())) {
            // Called only when online, so the blocking progress dialog never appears for an
            // offline attempt.
            getAuthenticationResult();
            HashMap<String, String> params = new HashMap<>();

            params.put("id", PreferenceUtil.loadStringValue(getActivity(), "session", ""));
            params.put("echs_number", echs);
            /**Requesting to the Service**/
            volleyService = new VolleyService(iResult, getActivity());
            // Uses the timed POST variant, as cancelBookingDialog does, whereas SpecialistDialog
            // uses the plain one.
            volleyService.postMethodWithParametersTime("POSTCALL",
                    "https://appointments.example/PCMISANDROID/ECHS/PatientPreferController/checkEchsNumber", params);
        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }
    }

    public interface onClicked {
        void onSelected(String status, String message);
    }

    /**
     * Must be set before submitting, because the field is read when the reply arrives.
     */
    public void setItemSelected(TwoFactorAuthoDialog.onClicked listener) {
        this.listner = listener;
    }
}
