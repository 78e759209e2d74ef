/*
 * Shows an invite panel with skip and share areas. Skip closes the dialog. Share builds a
 * plain-text ACTION_SEND intent with a fixed subject and message and opens a chooser for it,
 * showing an alert instead if nothing can handle it.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.R;

public class InviteDialog extends DialogFragment {

    private View rootView;

    private RelativeLayout relativeLayoutSkip, relativeLayoutShare;

    /**
     * Wrapping the intent in a chooser lets the user pick any app that accepts text/plain sends;
     * the dialog itself stays open afterward.
     */
    private void InviteEmailCall() {

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invitation for 'ECHS Appointment' Mobile App");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "You are being invited to join 'ECHS Appointment' mobile application. Please click the link below to download & install the App.\nhttps://play.google.com/store/apps/details?id=com.example.clinicbooking&hl=en");

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } catch (ActivityNotFoundException ex) {

            // Reached when startActivity finds no activity that can handle the chooser intent.
            HelperClass.ShowAlertBox(getActivity(), "There is no email client installed.");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Window features are requested before the content view is inflated, as requestFeature
        // requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Clears the window background so that only the inflated layout is drawn.
        getDialog().getWindow().getDecorView().setBackgroundResource(
                android.R.color.transparent);

        rootView = inflater.inflate(R.layout.invite_dialog, container, false);

        relativeLayoutSkip = rootView.findViewById(R.id.relative_skip);
        relativeLayoutShare = rootView.findViewById(R.id.relative_share);

        relativeLayoutSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip only closes the dialog; nothing is sent.
                dismiss();
            }
        });
        relativeLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteEmailCall();
            }
        });
        return rootView;

    }


}
