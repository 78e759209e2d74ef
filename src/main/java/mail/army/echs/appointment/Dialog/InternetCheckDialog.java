package mail.army.echs.appointment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import mail.army.echs.appointment.R;

/**
 * Tells the user that there is no internet connection; only informative.
 */
public class InternetCheckDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.internetCheck)
                .setPositiveButton(R.string.ok, null).create();
    }
}
