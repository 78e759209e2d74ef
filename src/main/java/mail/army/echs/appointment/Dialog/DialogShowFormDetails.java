/*
 * Shows a details layout with two actions: cancel closes the dialog and open_form starts
 * RegisterActivity. A single onClick serves both views and chooses the action by view id. This
 * variant uses the framework DialogFragment and a transparent window background.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mail.army.echs.appointment.Activity.RegisterActivity;
import mail.army.echs.appointment.R;

public class DialogShowFormDetails extends DialogFragment implements View.OnClickListener {

    TextView cancelButton, openFormButton;

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.cancel:
                dismiss();
                break;
            case R.id.open_form:
                // The dialog is not dismissed here, so it is still shown when the user returns
                // from registration.
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_details, null, false);
        // A transparent decor leaves only the layout's own background visible.
        getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        cancelButton = view.findViewById(R.id.cancel);
        openFormButton = view.findViewById(R.id.open_form);

        openFormButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return view;
    }
}
