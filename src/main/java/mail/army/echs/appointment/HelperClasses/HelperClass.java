/*
 * Static helpers used without an instance. isNetworkConnected returns false for a null context,
 * for a missing ConnectivityManager and when there is no active network; it returns true only when
 * the active network reports that it is connected. Toasts are short and snackbars long.
 * ShowAlertBox shows a dialog whose OK button only dismisses it.
 */
package mail.army.echs.appointment.HelperClasses;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

/**
 * Connectivity check and the app's messages. Callbacks may arrive after a screen has gone, so a
 * null context or view shows nothing.
 */
public class HelperClass {

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showSnackBar(View view, String message) {
        if (view != null) {
            // Concatenating with "" turns a null message into the text "null" rather than passing
            // null on.
            Snackbar.make(view, "" + message, Snackbar.LENGTH_LONG).show();
        }
    }

    public static void ShowAlertBox(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }
}
