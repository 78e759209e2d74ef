/*
 * Confirms a language change and, when approved, saves the choice on the server and restarts the
 * app from its splash screen. The language id arrives as the "language_id" argument in
 * onCreateView and is kept in mylanguage, and the relaunch label passes it to savePrefferences.
 * That method shows a progress dialog, builds the callback through getResultPreferences and posts
 * the session, pccode and language. The language is stored locally only after the server accepts
 * it, so a failed request leaves the previous setting in place.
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
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmLanguageChangeDialog extends DialogFragment implements View.OnClickListener {
    private TextView relaunch, cancel_close;
    private VolleyService volleyService;
    private ProgressDialog progressDialog;
    private IResult iResult;

    /**
     * Success is decided by the message text, not by a status field. Only the exact "updated
     * successfully" passes; any other text, for example "Updated successfully", shows the retry
     * toast.
     */
    public void getResultPreferences() {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestTag, JSONObject response) {
                try {
                    String message = response.getString("message");
                    if (message.equals("updated successfully")) {
                        HelperClass.showToast(getActivity(), getString(R.string.save_sucess));
                        progressDialog.dismiss();
                        // Saved before the restart, so the value is already in preferences when
                        // SplashScreenActivity starts.
                        PreferenceUtil.saveStringValue(getActivity(), "language", mylanguage);
                        Intent splash = new Intent(getActivity(), SplashScreenActivity.class);
                        splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The host finishes and then starts the splash screen. CLEAR_TASK with
                        // NEW_TASK leaves it as the only activity in the new task.
                        getActivity().finish();
                        getActivity().startActivity(splash);
                    } else {
                        HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestTag, VolleyError error) {
                HelperClass.showToast(getActivity(), "" + error.getMessage());
                progressDialog.dismiss();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relaunch:
                // mylanguage is null if the dialog was shown without arguments.
                savePrefferences(mylanguage);
                break;
            case R.id.cancel_close:
                dismiss();
                break;
        }

    }

    /**
     * Set only in onCreateView from the "language_id" argument and read when relaunch is clicked.
     */
    private String mylanguage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.change_language_dialog, container, false);
        relaunch = mView.findViewById(R.id.relaunch);
        cancel_close = mView.findViewById(R.id.cancel_close);
        relaunch.setOnClickListener(this);
        cancel_close.setOnClickListener(this);
        Bundle mBundle = this.getArguments();
        if (mBundle != null) {
            mylanguage = mBundle.getString("language_id");
        }
        return mView;
    }

    public void savePrefferences(String languageId) {
        // Created on each save and closed by the callbacks or by the offline branch below.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.saved_preferences));
        progressDialog.show();
        // Both values fall back to "" when they are missing from preferences.
        String sessionId = PreferenceUtil.loadStringValue(getActivity(), "session", "");
        String pacode = PreferenceUtil.loadStringValue(getActivity(), "pccode", "");

        // Offline, both checks fail and the internet toast appears twice; the progress dialog,
        // shown above, is closed again because no callback runs.
        if (HelperClass.isNetworkConnected(getActivity())) {
            getResultPreferences();
        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }
        if (HelperClass.isNetworkConnected(getActivity())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", sessionId);
            // The panel list is always sent as an empty string; only the language and polyclinic
            // values change.
            map.put("pEmPannelList", "");
            map.put("pLanguage", languageId);
            map.put("pPolyClinic", pacode);
            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL", "https://clinic-portal.example/PCMISANDROID/ECHS/PatientPreferController/setPreferencesOfPatient", map);
        } else {
            progressDialog.dismiss();
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }
    }
}
