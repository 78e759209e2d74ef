/*
 * Same two-action details layout as DialogShowFormDetails, but built on the support-library
 * DialogFragment, so it is shown through a support FragmentManager. cancel dismisses, and
 * open_form launches RegisterActivity using getContext. The window background is left at its
 * default.
 */
package mail.army.echs.appointment.Dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mail.army.echs.appointment.Activity.RegisterActivity;
import mail.army.echs.appointment.R;

public class Dialog_Two_FormDetails extends DialogFragment implements View.OnClickListener {

    TextView cancelButton, openFormButton;

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.cancel:
                dismiss();
                break;
            case R.id.open_form:
                // Starting the activity leaves this dialog open underneath it.
                startActivity(new Intent(getContext(),RegisterActivity.class));
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_details, null, false);
        cancelButton = view.findViewById(R.id.cancel);
        openFormButton = view.findViewById(R.id.open_form);

        openFormButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return view;
    }
}
