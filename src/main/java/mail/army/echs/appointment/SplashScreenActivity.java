/*
 * Sets the app-wide locale from the saved language preference. It then starts one of two
 * activities depending on the saved login status, and finishes itself.
 */
package mail.army.echs.appointment;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import mail.army.echs.appointment.Utility.PreferenceUtil;

/**
 * Launcher: applies the chosen language, then opens the home when logged in, else the login.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = PreferenceUtil.loadStringValue(this, "language", "");
        // Only "hi" and "te" are kept. Any other value, including a missing preference that loads
        // as "", falls back to "en".
        Locale locale = new Locale(language.equals("hi") || language.equals("te") ? language : "en");
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // The application's resources are updated, so activities started afterwards resolve their
        // strings in this locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // Only the exact value "Success" counts as logged in.
        boolean loggedIn = PreferenceUtil.loadStringValue(this, "loginStatus", "").equals("Success");
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
        // Finishing removes the splash screen from the back stack.
        finish();
    }
}
