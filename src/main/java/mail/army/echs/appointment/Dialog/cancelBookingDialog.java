/*
 * Collects a cancellation comment for one appointment and posts it, with the stored session id and
 * the appointment id, to the cancel endpoint. onCreateView reads the "ids" argument, and onClick
 * validates the comment and calls getURL. getURL builds the callback through cancelBooking before
 * creating the VolleyService that uses it. Every parsed reply's message goes to the listener set
 * through setItemClickedListner. A "Failed" status keeps the dialog open and any other status
 * closes it.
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

public class cancelBookingDialog extends DialogFragment implements View.OnClickListener {


    private TextView textViewCancel, textViewSubmit;
    private EditText editTextComments;
    private View rootView;
    /**
     * Called on every parsed reply without a null check, so it must be set before the user
     * submits.
     */
    RatingDialog.ItemSelectedListner itemClickedListener;
    /**
     * comment starts as a single space but is overwritten from the text field before it is used.
     */
    private String appointmentId, comment = " ";
    private IResult iResult;
    private VolleyService volleyService;

    /**
     * Shows a non-cancellable progress dialog and builds the callback; getURL sends the request
     * afterwards.
     */
    private void cancelBooking() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Canceling Appointment...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {

                try {
                    String message = response.getString("message");
                    String status = response.getString("status");

                    // Only the exact string "Failed" counts as failure; any other status is
                    // handled as success and dismisses the dialog.
                    if (status.equals("Failed")) {
                        HelperClass.showToast(getActivity(), message);
                        // On failure the message is both shown as a toast and passed on, and the
                        // dialog stays open so the comment can be edited and resubmitted.
                        itemClickedListener.onSelected(message);
                        progressDialog.hide();
                    } else {
                        itemClickedListener.onSelected(message);
                        progressDialog.hide();
                        dismiss();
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

    /**
     * Repeats the connectivity check already done in onClick; when offline it shows the toast and
     * creates neither the callback nor the request.
     */
    private void getURL(String comments) {
        if (HelperClass.isNetworkConnected(getActivity())) {
            cancelBooking();
            HashMap<String, String> params = new HashMap<>();

            params.put("id", PreferenceUtil.loadStringValue(getActivity(), "session", ""));
            params.put("appointmentid", appointmentId);
            params.put("comments", comments);
            /**Requesting to the Service**/
            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParametersTime("POSTCALL",
                    "https://appointments.example/PCMISANDROID/ECHS/AController/AppointmentCancelByPatient", params);
        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_cancel:
                dismiss();
                break;
            case R.id.textview_submit:
                comment = editTextComments.getText().toString().trim();

                // The text is trimmed first, so a comment made only of spaces is rejected.
                if (comment.equals("")) {
                    HelperClass.showToast(getActivity(), getString(R.string.please_fill_comments));
                } else if (HelperClass.isNetworkConnected(getActivity())) {
                    getURL(comment);
                } else {
                    HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
                }
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside taps do not close the dialog; the cancel text view is what dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.cancel_booking, container, false);
        textViewCancel = rootView.findViewById(R.id.textview_cancel);
        editTextComments = rootView.findViewById(R.id.edittext_comment);
        textViewSubmit = rootView.findViewById(R.id.textview_submit);
        textViewSubmit.setOnClickListener(this);
        textViewCancel.setOnClickListener(this);
        Bundle args = getArguments();
        // Arguments holding an "ids" string are required; with no arguments this line throws, and
        // a missing key leaves appointmentId null.
        appointmentId = args.getString("ids");
        return rootView;
    }

    /**
     * Takes RatingDialog's listener interface, so the same listener type serves both dialogs.
     */
    public void setItemClickedListner(RatingDialog.ItemSelectedListner listner) {
        this.itemClickedListener = listner;
    }


}
