/*
 * Asks for a one-time code in a dialog and checks it with a server through VolleyService. The
 * arguments bundle must hold "id" and "uuid", and on submit these go with the code as the POST
 * parameters id, uid and otp. getResult() shows a blocking progress dialog and builds the callback
 * object. A reply whose status is "Success" opens LoginActivity and dismisses the dialog; any
 * other reply shows the server's message or a retry prompt and hides the progress dialog.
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
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.LoginActivity;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog extends DialogFragment {
    private EditText editTextOtp;
    private IResult iResult;
    private VolleyService volleyService;
    private TextView textViewSubmit;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.register_otp, null, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        editTextOtp = view.findViewById(R.id.edittext_otp);
        textViewSubmit = view.findViewById(R.id.textview_submit_otp);
        // The arguments are read once, when the view is built, and the click listener captures id
        // and uuid from here.
        Bundle bundle = getArguments();
        String id = bundle.getString("id");
        String uuid = bundle.getString("uuid");
        textViewSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = editTextOtp.getText().toString();
                // Only an empty code is rejected here; its format is left to the server.
                if(otp.isEmpty()){
                    HelperClass.showToast(getActivity(),"Please enter otp");
                }else{
                    // getResult() must run first, because it creates the iResult callback passed
                    // to VolleyService below. It also shows the progress dialog before the network
                    // check, so the offline path hides it again.
                    getResult();
                    volleyService = new VolleyService(iResult, getActivity());
                    if (HelperClass.isNetworkConnected(getActivity())) {
                        // The server receives uuid under the key "uid".
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("id", id);
                        params.put("uid", uuid);
                        params.put("otp",otp);
                        volleyService.postMethodWithParameters("POST", "https://appointments.example/PCMISANDROID/ECHS/MMController/checkotp", params);
                    } else {
                        progressDialog.hide();
                        HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
                    }

                }
            }
        });
        return view;
    }


    private void getResult() {
        // Not cancelable: the spinner closes only through hide() in the callbacks, a reply that
        // cannot be read included, or on the offline path.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.sending_email_veri));
        progressDialog.setCancelable(false);
        progressDialog.show();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    // Both keys must be present, or a JSONException goes to the retry toast below.
                    String status = response.getString("status");
                    String message = response.getString("message");
                    // The server message is shown before status is checked, so a failed reply can
                    // show two toasts in a row.
                    HelperClass.showToast(getActivity(),message);
                    if (status.equals("Success")) {
                        progressDialog.hide();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        finalize();
                        dismiss();
                    }
                    else {
                        String err = response.getString("message");
                        // Two server phrases, matched regardless of case, are replaced with the
                        // generic retry text; any other message is shown as sent.
                        if (err.toLowerCase().contains("server issues occured")) {
                            HelperClass.showToast(getActivity(),getString(R.string.please_try_again));
                            progressDialog.hide();
                        } else if (err.toLowerCase().contains("connection failed")) {
                            HelperClass.showToast(getActivity(),getString(R.string.please_try_again));
                            progressDialog.hide();
                        } else {
                            HelperClass.showToast(getActivity(),err);
                            progressDialog.hide();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                    progressDialog.hide();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Concatenating with "" turns a null error message into the text "null" instead of
                // throwing.
                HelperClass.showToast(getActivity(), "" + error.getMessage());
                progressDialog.hide();

            }

        };
    }
}
