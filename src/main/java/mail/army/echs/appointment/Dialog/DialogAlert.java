/*
 * Shows a fixed alert layout in a title-less dialog with a transparent window background. It
 * closes from its close view or a tap outside. It extends the support-library DialogFragment, so
 * it must be shown through a support FragmentManager.
 */
package mail.army.echs.appointment.Dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import mail.army.echs.appointment.R;

public class DialogAlert extends DialogFragment {

    TextView closeButton;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // Clearing the decor background leaves only the layout's own background visible, not the
        // default dialog frame.
        getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        rootView = inflater.inflate(R.layout.dialog_alert, container, false);

        closeButton = rootView.findViewById(R.id.close_dialog);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();



            }
        });

        return rootView;
    }
}
