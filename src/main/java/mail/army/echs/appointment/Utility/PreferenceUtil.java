/*
 * Reads, writes and clears string values in one private preferences file. Every method accepts a
 * null context.
 */
package mail.army.echs.appointment.Utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one file. deleteSharedPreferences clears it (logout).
 */
public class PreferenceUtil {
    private static final String PREFS = "echs_appointment";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveStringValue(Context context, String key, String value) {
        // With a null context, saving and clearing do nothing.
        if (context != null) {
            // apply updates the in-memory values at once and writes them to disk in the
            // background.
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static String loadStringValue(Context context, String key, String defaultValue) {
        // With a null context the default is returned unchanged.
        return context == null ? defaultValue : prefs(context).getString(key, defaultValue);
    }

    public static void deleteSharedPreferences(Context context) {
        if (context != null) {
            prefs(context).edit().clear().apply();
        }
    }
}
