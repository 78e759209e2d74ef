/*
 * Collects a subject, a body and a purpose for a complaint or feedback message. Once all three are
 * filled it passes them to the registered listener as one string. The spinner writes a fixed
 * purpose code into textview_purpose_org, and the submit handler reads that text view rather than
 * the spinner, so the two are linked only through that view's text.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.R;

public class RaiseComplainDialog extends DialogFragment {
    private TextView textViewCancel,textview_submit,textview_purpose_org;
    private EditText body;
    private Spinner spinnerPurpose;
    private EditText edittext_subject;
    private String selectedPurpose;
    private ItemSelectedListner listner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close this dialog; the cancel button closes it by calling
        // dismiss.
        getDialog().setCanceledOnTouchOutside(false);
        // Keeps the soft keyboard hidden when the dialog opens, until the user focuses a field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View rootView = inflater.inflate(R.layout.raise_complain_layout, null, false);
        textViewCancel = rootView.findViewById(R.id.textview_cancel);
        spinnerPurpose = rootView.findViewById(R.id.textview_purpose);
        textview_purpose_org = rootView.findViewById(R.id.textview_purpose_org);
        edittext_subject = rootView.findViewById(R.id.edittext_subject);
        textview_submit = rootView.findViewById(R.id.textview_submit);
        body = rootView.findViewById(R.id.body);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        textview_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = edittext_subject.getText().toString().trim();
                String bodyText = body.getText().toString().trim();
                String purpose = textview_purpose_org.getText().toString().trim();
                // Fields are joined with "//" plus a trailing "//". For example, subject "Delay",
                // body "No doctor" and purpose "complain" give "Delay//No doctor//complain//".
                String mCompletBody = subject+"//"+bodyText+"//"+purpose+"//";
                // Checks run in the order subject, body, purpose, and only the first empty one is
                // reported. A successful submit only calls the listener, and the dialog stays open
                // unless the listener dismisses it.
                if(subject.equals("")){
                    HelperClass.showToast(getActivity(), getString(R.string.please_enter_sub));
                }else if(bodyText.equals("")){
                    HelperClass.showToast(getActivity(), getString(R.string.please_enter_body));
                }else if(purpose.equals("")){
                    HelperClass.showToast(getActivity(), getString(R.string.select_purpose));

                }else {
                    listner.onSelected(mCompletBody);
                }
            }
        });

        // Index 0 is the select-purpose placeholder, the same string the missing-purpose toast
        // shows.
        String[] purpose = new String[]{getResources().getString(R.string.select_purpose), getResources().getString(R.string.Complaint), getResources().getString(R.string.Feedback)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, purpose);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerPurpose.setAdapter(adapter);
        spinnerPurpose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                adapterView.getItemAtPosition(position).toString();
                // The spinner reports position 0 when first laid out, and this check ignores it,
                // so the purpose text stays empty until a real choice is made. Positions map to
                // fixed codes rather than the localized labels: 1 gives "complain" and 2 gives
                // "feedback". Going back to the placeholder changes nothing, so an earlier
                // "feedback" is kept.
                if(position != 0){
                    switch(position){
                        case 1:
                            selectedPurpose = "complain";
                            break;
                        case 2:
                            selectedPurpose = "feedback";
                            break;
                    }
                    textview_purpose_org.setText(selectedPurpose);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return rootView;
    }

    public void setItemClickedListner(ItemSelectedListner interFaceListner){
       this.listner = interFaceListner;
    }
    public interface ItemSelectedListner{
        void onSelected(String data);
    }

}
