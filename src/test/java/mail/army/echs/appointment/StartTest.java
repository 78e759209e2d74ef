/*
 * Checks through Robolectric where the app lands at launch and what the settings screen shows,
 * each test first writing shared preferences through TestSupport.savePrefs so they are in place
 * when the activity is set up. The splash screen's next activity is read from its shadow rather
 * than launched, and in the logged-in case that intent then builds MainActivity.
 */
package mail.army.echs.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mail.army.echs.appointment.Activity.LanguageActivity;
import mail.army.echs.appointment.ParentFragments.DoctorFilterFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAtLoginWhenLoggedOut() {
        TestSupport.savePrefs("loginStatus", "failed");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen is expected to finish itself after sending the user to login.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startsAtHomeWithThreeTabsWhenLoggedIn() {
        TestSupport.savePrefs("loginStatus", "Success", "session", "s1");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building MainActivity from the splash's own intent carries over any extras the splash
        // put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The home fragment may attach only after queued main-looper work runs, so the looper is
        // idled until it appears, failing after ten seconds.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) != null);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(home instanceof DoctorFilterFragment);
        TabLayout tabs = home.getView().findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void settingsSummaryShowsStoredLanguageAndPolyclinic() {
        TestSupport.savePrefs("language", "hi", "prefferablehospital", "Secunderabad Polyclinic");
        LanguageActivity settings = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // The stored code "hi" must appear as "Hindi"; shows matches any visible TextView whose
        // text contains the phrase.
        assertTrue(TestSupport.shows(settings, "App language : Hindi"));
        assertTrue(TestSupport.shows(settings, "Preferred polyclinic : Secunderabad Polyclinic"));
    }
}
