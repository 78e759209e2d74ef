/*
 * Lets a signed-in user change their password through a dialog with current, new and confirm
 * fields. Submit goes through onClick to resetPassword, which validates the fields locally. When
 * they pass, it calls newPasswordSCreated to show a blocking progress dialog and build the
 * callback, then posts the three values with the stored session id. On a "Success" reply the
 * callback clears stored preferences, finishes the host activity and opens LoginActivity as a new
 * task; other replies show a message and leave the dialog open. The callback must exist before
 * VolleyService is created, because the service takes iResult when it is constructed.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.LoginActivity;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangepasswordDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView textViewCancel;
    private TextView textViewSubmit;
    private EditText editTextCurrentpassword;
    private EditText editTextNewpassword;
    private EditText editTextCnfPassword;
    /**
     * Null until newPasswordSCreated runs; each submit builds a new callback and a new
     * VolleyService.
     */
    private IResult iResult = null;
    private VolleyService volleyService;

    private void newPasswordSCreated() {
        // The dialog is not cancelable, so the user cannot close it; the reply callbacks close it
        // through hide().
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.change_pass_dialog));
        progressDialog.setCancelable(false);
        progressDialog.show();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestTag, JSONObject response) {
                try {
                    // Both "status" and "message" are read before branching, so a reply without
                    // "message" goes to the catch even when the status is "Success".
                    JSONObject jsonResponse = new JSONObject(String.valueOf(response));
                    String getStatus = jsonResponse.getString("status");
                    String message = jsonResponse.getString("message");
                    if (getStatus.equals("Success")) {
                        progressDialog.hide();

                        HelperClass.showToast(getActivity(), message);

                        Intent calllogin = new Intent(getActivity(), LoginActivity.class);
                        calllogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Writes loginStatus as "failed" and then calls deleteSharedPreferences,
                        // both before LoginActivity starts.
                        PreferenceUtil.saveStringValue(getActivity(), "loginStatus", "failed");
                        PreferenceUtil.deleteSharedPreferences(getActivity());
                        // The dialog is dismissed and the host finished before the login screen
                        // starts. The CLEAR_TASK and NEW_TASK flags leave LoginActivity alone in
                        // its task, so Back cannot return to the old screens.
                        dismiss();
                        getActivity().finish();
                        startActivity(calllogin);
                    } else {
                        String error = response.getString("message");
                        // Same case-insensitive substring match as the other dialogs: the known
                        // server texts become the retry string, and any other text is shown as it
                        // is.
                        if (error.toLowerCase().contains("server issues occured")) {
                            HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                            progressDialog.hide();
                        } else if (error.toLowerCase().contains("connection failed")) {
                            HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                            progressDialog.hide();
                        } else {
                            HelperClass.showToast(getActivity(), error);
                            progressDialog.hide();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestTag, VolleyError error) {
                HelperClass.showToast(getActivity(), "" + error.getMessage());
                progressDialog.hide();
            }
        };
    }


    /**
     * Each empty field gets an error mark and focus, so focus ends on the last empty one. Only an
     * empty confirmation stops here. With confirmation filled, new and confirm must each be at
     * least 6 characters, so "abc12" gets the length toast and "abc123" passes. Then the two must
     * match exactly.
     */
    private void resetPassword() {
        String sessionId = PreferenceUtil.loadStringValue(getActivity(), "session", "");
        String currentpassword = editTextCurrentpassword.getText().toString();
        String newpassword = editTextNewpassword.getText().toString();
        String cnfPassword = editTextCnfPassword.getText().toString();


        if (currentpassword.isEmpty()) {
            editTextCurrentpassword.setError(getString(R.string.required_field_error));
            editTextCurrentpassword.requestFocus();
        }

        if (newpassword.isEmpty()) {
            editTextNewpassword.setError(getString(R.string.required_field_error));
            editTextNewpassword.requestFocus();
        }

        if (cnfPassword.isEmpty()) {
            editTextCnfPassword.setError(getString(R.string.required_field_error));
            editTextCnfPassword.requestFocus();
        } else {
            // The single & evaluates both lengths, but the result is the same as with &&.
            Boolean isPasswordValidated = newpassword.length() >= 6 & cnfPassword.length() >= 6;
            if (!isPasswordValidated) {
                HelperClass.showToast(getActivity(), getString(R.string.change_password_to_six_letter));
                return;
            } else {
                // equals is case-sensitive, so "Abc123" against "abc123" counts as a mismatch and
                // marks both fields.
                if (newpassword.equals(cnfPassword)) {
                    if (HelperClass.isNetworkConnected(getActivity())) {
                        newPasswordSCreated();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("userid", sessionId);
                        map.put("confirmPwd", cnfPassword);
                        map.put("newPwd", newpassword);
                        map.put("oldPwd", currentpassword);
                        // The callback built just above is handed to the service. The confirm
                        // value is sent alongside the new one under its own key.
                        volleyService = new VolleyService(iResult, getActivity());
                        volleyService.postMethodWithParameters("POSTCALL", "https://clinic-portal.example/PCMISANDROID/ECHS/MMController/resetPassword", map);
                    } else {
                        HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
                    }
                } else {
                    editTextNewpassword.setError(getString(R.string.password_dont_match));
                    editTextCnfPassword.setError(getString(R.string.password_dont_match));
                    editTextCnfPassword.requestFocus();
                    // Focus ends on the new-password field because its request comes last.
                    editTextNewpassword.requestFocus();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_cancel:
                dismiss();
                break;
            case R.id.textview_submit:
                // Connectivity is checked here and again in resetPassword. This offline branch
                // shows a fixed English text instead of the string resource.
                if (HelperClass.isNetworkConnected(getActivity())) {
                    resetPassword();
                } else {
                    HelperClass.showToast(getActivity(), "Please Check Your Internet");
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Keeps the soft keyboard hidden when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.dialog_changepassword, container, false);
        textViewCancel = rootView.findViewById(R.id.textview_cancel);
        textViewSubmit = rootView.findViewById(R.id.textview_submit);

        editTextCurrentpassword = rootView.findViewById(R.id.editText_Currentpassword);
        editTextNewpassword = rootView.findViewById(R.id.edittext_newpassword);
        editTextCnfPassword = rootView.findViewById(R.id.edittext_confirmpass);

        // Both labels route to onClick, which switches on the view id.
        textViewSubmit.setOnClickListener(this);
        textViewCancel.setOnClickListener(this);
        return rootView;
    }

}
