/*
 * Collects a feedback subject, body and purpose and posts them to the server. A spinner maps its
 * choice to a purpose word held in textview_purpose_org. The submit click runs inIt, which checks
 * the three values, builds the callback with inService and then sends the request through
 * VolleyService. On success the form is cleared; on failure the server message decides between a
 * retry prompt, the profile dialog or showing the message as it is.
 */
package mail.army.echs.appointment.Fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import mail.army.echs.appointment.Dialog.Dialog_Two_FormDetails;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements View.OnClickListener {

    private View view;

    private EditText edittext_subject, body;
    private String mFeedBackReason;
    private TextView textview_submit;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Starts null and is replaced by inService on each submit, so every request gets a fresh
     * callback.
     */
    private IResult iResult = null;
    private VolleyService volleyService;
    /**
     * Holds the last mapped purpose. It is copied into textview_purpose_org only for positions 1
     * and 2.
     */
    private String selectedPurpose;
    private Spinner textview_purpose;
    private TextView textview_purpose_org;
    private ProgressBar progressBar;

    /**
     * Checks run in the order subject, body, purpose and stop at the first empty one, so each tap
     * shows at most one snackbar. Because of the trim, input made only of spaces counts as empty.
     */
    public void inIt() {
        String edittextSubject = edittext_subject.getText().toString().trim();
        String editContent = body.getText().toString().trim();
        String session = PreferenceUtil.loadStringValue(getActivity(),"session","");

        // The purpose is read from the text view that the spinner fills, not from the spinner
        // itself. It is therefore "complain", "feedback" or "" once the prompt has been chosen.
        mFeedBackReason = textview_purpose_org.getText().toString().trim();
        if (TextUtils.isEmpty(edittextSubject)) {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_enter_sub));
        } else if (TextUtils.isEmpty(editContent)) {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_enter_body));
        } else if (TextUtils.isEmpty(mFeedBackReason)) {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_enter_reason));
        } else {
            if (HelperClass.isNetworkConnected(getActivity())) {
                String urlGetFeedBack = "https://appointments-api.example/PCMISANDROID/ECHS/FeedBack/SetFeedBack";
                HashMap<String, String> params = new HashMap<String, String>();
                // inService must run before the VolleyService below is constructed, because the
                // service is given iResult at construction. It also shows the progress bar.
                inService();
                // The session id goes under "id" ("" when none is stored), and "images" is always
                // sent empty.
                params.put("id", session);
                params.put("subject", edittextSubject);
                params.put("body", editContent);
                params.put("images", "");
                params.put("purpose", mFeedBackReason);
                volleyService = new VolleyService(iResult, getActivity());
                volleyService.postMethodWithParameters("POSTCALL", urlGetFeedBack, params);
            } else {
                HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
            }
        }
    }

    public void inService() {

        progressBar.setVisibility(View.VISIBLE);

        iResult = new IResult() {

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Prefixing "" gives showSnackBar a String even when the error message is null.
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                // A reply that arrives after the user has left the screen finds the fragment detached,
                // with no activity or resources; it is dropped.
                if (!isAdded()) return;
                try {
                    // The response is re-parsed from its string form. Both "status" and "message"
                    // are read before branching, so a reply missing either one throws and reaches
                    // the catch, even on success.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Success clears the subject, the body and the purpose text, so a second
                    // submit needs a new purpose choice. The spinner itself keeps its position.
                    if (status.equals("Success")) {
                        progressBar.setVisibility(View.GONE);
                        edittext_subject.setText("");
                        body.setText("");
                        textview_purpose_org.setText("");
                        HelperClass.showSnackBar(coordinatorLayout, message);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        String mMessage = response.getString("message");

                        // Only the first two checks lower-case the message; "you need to build
                        // your profile" must match exactly. When it does, the profile form dialog
                        // opens with an empty tag.
                        if ((mMessage.toLowerCase().contains("server issues occured"))) {
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if ((mMessage.toLowerCase().contains("connection failed"))) {
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        }else if (mMessage.contains("you need to build your profile")) {
                            FragmentManager fm = getFragmentManager();
                            HelperClass.showSnackBar(coordinatorLayout, mMessage);
                            progressBar.setVisibility(View.GONE);
                            DialogFragment dialogFragmentAlert = new Dialog_Two_FormDetails();
                            dialogFragmentAlert.show(fm, "");
                        }else {
                            HelperClass.showSnackBar(coordinatorLayout, mMessage);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    // Parse failures are only printed; the progress bar keeps the state it had.
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the submit view is handled here, and it is the only view given this listener.
        if (id == R.id.textview_submit) {
            inIt();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_feedback, container, false);
        edittext_subject = view.findViewById(R.id.edittext_subject);
        body = view.findViewById(R.id.body);
        textview_submit = view.findViewById(R.id.textview_submit);
        coordinatorLayout = view.findViewById(R.id.coordinate_layout);
        textview_purpose = view.findViewById(R.id.textview_purpose);
        textview_purpose_org = view.findViewById(R.id.textview_purpose_org);
        progressBar = view.findViewById(R.id.progressbar);

        // Index 0 is the prompt, 1 is Grievance and 2 is Suggestion. The listener below depends on
        // this order.
        String[] purpose = {getResources().getString(R.string.select_purpose),
                getResources().getString(R.string.Grievance),
                getResources().getString(R.string.Suggestion)};

        ArrayAdapter purposeAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, purpose);
        purposeAdapter.setDropDownViewResource(R.layout.spinner_item);
        //Setting the ArrayAdapter data on the Spinner
        textview_purpose.setAdapter(purposeAdapter);

        textview_purpose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                // Example: choosing Suggestion gives position 2, so selectedPurpose becomes
                // "feedback", and that word, not the shown label, is later sent as "purpose".
                // Position 0 matches no case and leaves selectedPurpose unchanged.
                switch (position) {

                    case 1:
                        if (item == item) {
                            selectedPurpose = "complain";
                        }
                        break;
                    case 2:
                        if (item == item) {
                            selectedPurpose = "feedback";
                        }
                        break;
                }

                // Choosing the prompt again clears the purpose text, so submit asks for one.
                if (position != 0) {
                    textview_purpose_org.setText(selectedPurpose);
                } else {
                    textview_purpose_org.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Submit is routed through this fragment's onClick.
        textview_submit.setOnClickListener(this);
        return view;
    }
}
