/*
 * Drives the sign-up, OTP, login, two-step check, profile form, dependant list, password change
 * and logout screens under Robolectric against a StubServer, and asserts on views, toasts,
 * dialogs, started intents and saved preferences. A server is started in setUp and stopped in
 * tearDown, and tests read generated credentials from it with password and otp. Many tests first
 * seed account state straight through TestSupport.post or loggedInMember and only then drive a
 * screen. The helpers type, click and logIn act on real views. next pops the next started intent
 * and turns it into a class. shownDialog and pick wait for a tagged DialogFragment and choose a
 * row in its list.
 */
package mail.army.echs.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import mail.army.echs.appointment.Activity.AccountActivity;
import mail.army.echs.appointment.Activity.RegestrationMainActivity;
import mail.army.echs.appointment.Activity.RegisterActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;
import stubserver.StubServer;

/** Jobs 1-7: sign up, OTP, login, two-step check, build the profile, change the password, log out. */
@RunWith(RobolectricTestRunner.class)
public class GettingInTest {
    /**
     * Started anew in setUp. The generated password and OTP for each email are read from it later
     * instead of being hard-coded.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The cast means the id must name an EditText in the activity's layout, or the test fails with
     * a ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs the view's click listener at once. Any server work it starts replies later, which is
     * why callers follow it with TestSupport.waitFor.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Returns the empty string for a missing key, so asserting "" covers both a cleared preference
     * and one never set.
     */
    private static String pref(String key) {
        return PreferenceUtil.loadStringValue(TestSupport.context(), key, "");
    }

    /**
     * Uses getNextStartedActivity, which removes the intent from the queue, while the wait
     * conditions use peekNextStartedActivity, which leaves it in place. Returns null when nothing
     * was started.
     */
    private static Class<?> next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        try {
            return next == null ? null : Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A started component whose class cannot be loaded fails the test as an assertion
            // instead of an unexpected exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Registers the member through the server endpoint without the sign-up screen, with an empty
     * retirement date. Afterwards server.password and server.otp answer for this email.
     */
    private void signUp(String email, String echs) {
        TestSupport.post(server, "RegisterControllerV1/setMemberDetails", "email", email, "mobileNumber", "9876543210",
                "serviceNumber", "S1", "echsNumber", echs, "dateOfRetirement", "");
    }

    /**
     * Builds a fresh LoginActivity on each call and returns it, so the caller can wait on that
     * instance's dialogs and started intents.
     */
    private LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_username, email);
        type(login, R.id.edittext_password, password);
        click(login, R.id.textview_login);
        return login;
    }

    @Test
    public void signUpWithRetirementDate() {
        RegestrationMainActivity signUp = Robolectric.buildActivity(RegestrationMainActivity.class).setup().get();
        // Submitting the empty form must set an error on the username field.
        click(signUp, R.id.textview_login);
        assertNotNull(((EditText) signUp.findViewById(R.id.edittext_username)).getError());

        type(signUp, R.id.edittext_username, "ECHS1001");
        type(signUp, R.id.edittext_password, "JC-1001");
        type(signUp, R.id.ph_number, "9876543210");
        type(signUp, R.id.email_number, "ravi@example.org");
        // The calendar icon opens a date DialogFragment registered under the empty tag, which
        // shownDialog(signUp, "") waits for.
        click(signUp, R.id.imageview_calander);
        DialogFragment date = shownDialog(signUp, "");
        ((DatePicker) date.getView().findViewById(R.id.spinner_date_picker)).updateDate(2015, 2, 31);
        // DatePicker months are zero-based, so updateDate(2015, 2, 31) is 31 March. The text must
        // then read 2015-3-31, with month 3 and no zero padding.
        date.getView().findViewById(R.id.done).performClick();
        assertEquals("2015-3-31", ((TextView) signUp.findViewById(R.id.textview_date)).getText().toString());

        click(signUp, R.id.textview_login);
        // The status AlertDialog appears only after the server replies. Once it shows,
        // server.password proving the account exists can be checked.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog status = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(server.password("ravi@example.org"));
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A variable that is never reassigned, so the lambda below can capture it. signUp itself
        // is reassigned to a new screen further down.
        RegestrationMainActivity done = signUp;
        TestSupport.waitFor(() -> shadowOf(done).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class, next(signUp));

        // A second, fresh screen checks the phone rule: the five-digit number 98765 is refused
        // with a toast.
        signUp = Robolectric.buildActivity(RegestrationMainActivity.class).setup().get();
        type(signUp, R.id.edittext_username, "ECHS1001");
        type(signUp, R.id.edittext_password, "JC-1001");
        type(signUp, R.id.ph_number, "98765");
        type(signUp, R.id.email_number, "other@army-mail.example.org");
        click(signUp, R.id.textview_login);
        assertEquals("Please check your phone number", TestSupport.latestToast());
    }

    @Test
    public void verifyOtpThenLogIn() {
        signUp("sita@example.org", "ECHS2002");
        // Logging in before the OTP is verified must open the dialog tagged otp instead of going
        // to the main screen.
        LoginActivity login = logIn("sita@example.org", server.password("sita@example.org"));
        TestSupport.waitFor(() -> login.getFragmentManager().findFragmentByTag("otp") != null);
        DialogFragment otp = (DialogFragment) login.getFragmentManager().findFragmentByTag("otp");
        // An empty OTP is refused with a toast.
        otp.getView().findViewById(R.id.textview_submit_otp).performClick();
        assertEquals("Please enter otp", TestSupport.latestToast());
        // Setting the network to null takes the device offline, so the next submit ends with the
        // internetCheck toast. The previous network that is returned is put back two steps later.
        NetworkInfo wifi = TestSupport.network(null);
        ((EditText) otp.getView().findViewById(R.id.edittext_otp)).setText(server.otp("sita@example.org"));
        otp.getView().findViewById(R.id.textview_submit_otp).performClick();
        assertEquals(login.getString(R.string.internetCheck), TestSupport.latestToast());
        // After the offline refusal, no dialog may be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.network(wifi);
        ((EditText) otp.getView().findViewById(R.id.edittext_otp)).setText("000000".equals(server.otp("sita@example.org")) ? "111111" : "000000");
        // The code typed above always differs from the server's OTP: if the real one is 000000,
        // 111111 is used, otherwise 000000. So this submit is always wrong, must toast Invalid OTP
        // and must start nothing.
        otp.getView().findViewById(R.id.textview_submit_otp).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("Invalid OTP"));
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) otp.getView().findViewById(R.id.edittext_otp)).setText(server.otp("sita@example.org"));
        otp.getView().findViewById(R.id.textview_submit_otp).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // A correct OTP returns to LoginActivity, not to MainActivity, and removes the otp dialog.
        // The member must then log in a second time.
        assertEquals(LoginActivity.class, next(login));
        assertNull(login.getFragmentManager().findFragmentByTag("otp"));

        // The second login, now verified, must reach MainActivity and save loginStatus, the ECHS
        // number from signUp, the login id and a non-empty session.
        LoginActivity again = logIn("sita@example.org", server.password("sita@example.org"));
        TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(again));
        assertEquals("Success", pref("loginStatus"));
        assertEquals("ECHS2002", pref("ench_number"));
        assertEquals("sita@example.org", pref("loginID"));
        assertFalse(pref("session").isEmpty());
    }

    @Test
    public void logInRulesAndWrongPassword() {
        TestSupport.loggedInMember(server, "arun@example.org", "ECHS3003", "SEC01");
        // The preferences are cleared right after seeding the member, so the login screens start
        // with no saved session.
        PreferenceUtil.deleteSharedPreferences(TestSupport.context());
        // An empty email with any password must set required_field_error on the username field.
        LoginActivity login = logIn("", "x");
        assertEquals(TestSupport.context().getString(R.string.required_field_error),
                ((EditText) login.findViewById(R.id.edittext_username)).getError().toString());
        LoginActivity wrong = logIn("arun@example.org", "wrong-password");
        // A wrong password must show the error text on screen, start nothing and leave the session
        // empty.
        TestSupport.waitFor(() -> TestSupport.shows(wrong, "Invalid e-mail or password"));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("", pref("session"));

        LoginActivity right = logIn("arun@example.org", server.password("arun@example.org"));
        TestSupport.waitFor(() -> shadowOf(right).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(right));
        // The SEC01 code given when seeding must be saved as pccode once login succeeds.
        assertEquals("SEC01", pref("pccode"));
    }

    @Test
    public void twoStepCheckAsksForTheEchsNumber() {
        JSONObject member = TestSupport.loggedInMember(server, "uma@example.org", "ECHS4004", "SEC01");
        // Turns on two-step verification on the server for this member, using the member's session
        // as the id.
        TestSupport.post(server, "PatientPreferController/setTwoStepVerificationOfPatient", "id", member.optString("session"), "twoStepVerification", "1");
        PreferenceUtil.deleteSharedPreferences(TestSupport.context());
        LoginActivity login = logIn("uma@example.org", server.password("uma@example.org"));
        // With two-step verification on, a correct login opens the two_factor dialog instead of
        // going to MainActivity.
        TestSupport.waitFor(() -> login.getFragmentManager().findFragmentByTag("two_factor") != null);
        View check = ((DialogFragment) login.getFragmentManager().findFragmentByTag("two_factor")).getView();
        ((EditText) check.findViewById(R.id.enter_echs)).setText("ECHS9999");
        // ECHS9999 is not the member's ECHS4004, so the check must toast a mismatch and start
        // nothing. Only the real number then leads to MainActivity.
        check.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("ECHS number does not match"));
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) check.findViewById(R.id.enter_echs)).setText("ECHS4004");
        check.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(login));
        assertEquals("Success", pref("loginStatus"));
    }

    /**
     * Rows may come from a server reply, so this waits until the list holds more than position
     * rows. It then clicks the view the adapter builds for that position, passing position as the
     * row id as well.
     */
    private static void pick(DialogFragment dialog, int position) {
        TestSupport.waitFor(() -> dialog.getView() != null && ((ListView) dialog.getView().findViewById(R.id.list)).getCount() > position);
        ListView list = dialog.getView().findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Dialogs opened from RegisterActivity and from its add-dependant form are registered under
     * the tag show.
     */
    private static DialogFragment shownDialog(Activity activity) {
        return shownDialog(activity, "show");
    }

    /**
     * Waits until a fragment with the tag is attached, then casts it. The tag must therefore name
     * a DialogFragment.
     */
    private static DialogFragment shownDialog(Activity activity, String tag) {
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void buildTheProfileWhenTheServerAsksForIt() {
        signUp("lata@example.org", "ECHS5005");
        // Login, OTP check, login again: the first login returns the pending id and uuid that
        // checkotp needs, and the second returns the content holding the session.
        JSONObject pending = TestSupport.post(server, "LController/login", "email", "lata@example.org", "password", server.password("lata@example.org"));
        TestSupport.post(server, "MMController/checkotp", "id", pending.optString("id"), "uid", pending.optString("uuid"), "otp", server.otp("lata@example.org"));
        JSONObject content = TestSupport.post(server, "LController/login", "email", "lata@example.org", "password", server.password("lata@example.org")).optJSONObject("content");
        // Saving the session with loginStatus Success makes AccountActivity open as a logged-in
        // member.
        TestSupport.savePrefs("session", content.optString("session"), "loginStatus", "Success");

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // AccountActivity shows a dialog with the empty tag whose open_form button starts
        // RegisterActivity. The intent is passed on so the form gets its extras.
        shownDialog(account, "").getView().findViewById(R.id.open_form).performClick();
        Intent form = shadowOf(account).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), form.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, form).setup().get();
        // Submitting with no full name must set an error on the full-name field.
        click(register, R.id.textview_submit);
        assertNotNull(((EditText) register.findViewById(R.id.edittext_fullname)).getError());
        type(register, R.id.edittext_fullname, "Lata Devi Rao");
        click(register, R.id.textview_force_type);
        pick(shownDialog(register), 0);
        click(register, R.id.textview_category);
        pick(shownDialog(register), 0);
        click(register, R.id.textview_rank);
        pick(shownDialog(register), 0);
        click(register, R.id.textview_polyclinic);
        // The first polyclinic picker is dismissed unused. Pending transactions run before and
        // after, so the dismiss has taken effect before the field is tapped again, and the form
        // must be able to open the picker a second time.
        register.getFragmentManager().executePendingTransactions();
        ((DialogFragment) register.getFragmentManager().findFragmentByTag("show")).dismiss();
        register.getFragmentManager().executePendingTransactions();
        click(register, R.id.textview_polyclinic);
        pick(shownDialog(register), 0);
        click(register, R.id.textview_gender);
        // Gender takes row 1, while every other picker here takes row 0.
        pick(shownDialog(register), 1);
        click(register, R.id.textview_dob);
        DialogFragment birth = shownDialog(register);
        ((DatePicker) birth.getView().findViewById(R.id.spinner_date_picker)).updateDate(1962, 3, 20);
        // The zero-based month 3 is April, so the birth date is 20 April 1962.
        birth.getView().findViewById(R.id.done).performClick();
        click(register, R.id.textview_submit);
        TestSupport.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(register));
        // The server profile for the session must now report Success with firstname Lata, the
        // first word of the full name typed into the form.
        JSONObject profile = TestSupport.post(server, "ACCController/getUserProfile_Data", "id", content.optString("session"));
        assertEquals("Success", profile.optString("status"));
        assertEquals("Lata", profile.optJSONObject("content").optString("firstname"));
    }

    @Test
    public void aDependantTappedAwayTwiceIsRemovedOnce() {
        // Built without an intent. Dependants are passed straight to onFinishEditDialog as maps
        // holding only a first and last name.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        for (String name : new String[] {"Sita", "Arjun"}) {
            HashMap<String, Object> dependant = new HashMap<>();
            dependant.put("firstName", name);
            dependant.put("lastName", "Rao");
            register.onFinishEditDialog(dependant);
        }
        RecyclerView list = register.findViewById(R.id.recycler_dependants);
        // Idling the main looper lets the RecyclerView lay out its rows, so the holder at position
        // 0 exists.
        shadowOf(Looper.getMainLooper()).idle();
        View clear = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clear);
        // Two clicks on the same row's clear button, before the looper runs again, must remove
        // only one dependant, so Arjun stays.
        clear.performClick();
        clear.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(TestSupport.shows(register, "Arjun"));
    }

    @Test
    public void dependantOverTheAgeLimitIsNotKeptAsWidowWhenSwitchedToMale() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.textview_add_dependant);
        View form = shownDialog(register).getView();
        // The relation picker opens as a second dialog with the tag show, and row 2 is chosen from
        // it.
        form.findViewById(R.id.textviewrelation_dropdown).performClick();
        pick(shownDialog(register), 2);
        form.findViewById(R.id.textview_cadre).performClick();
        pick(shownDialog(register), 0);
        ((EditText) form.findViewById(R.id.edittext_firstname)).setText("Lata");
        ((EditText) form.findViewById(R.id.edittext_lastname)).setText("Rao");
        ((EditText) form.findViewById(R.id.edittext_aadharno)).setText("432143214321");
        // The birth picker is a plain DatePickerDialog, found as the latest dialog. Month 0 is
        // January, so the date is 10 January 1980.
        form.findViewById(R.id.imageview_select_birth).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birth.updateDate(1980, 0, 10);
        birth.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !birth.isShowing());
        // Choosing female, then widow, then male must not keep the widow choice. The submit is
        // refused with the age_limit toast, and no dependant is added.
        form.findViewById(R.id.female).performClick();
        form.findViewById(R.id.widow).performClick();
        form.findViewById(R.id.male).performClick();
        form.findViewById(R.id.textview_submit).performClick();
        assertEquals(register.getString(R.string.age_limit), TestSupport.latestToast());
        assertEquals(0, ((RecyclerView) register.findViewById(R.id.recycler_dependants)).getAdapter().getItemCount());
    }

    /**
     * Opens the popup from image_menu, then calls its click listener directly with the menu item
     * of the given id, as a tap on that item would.
     */
    private static void accountMenu(AccountActivity account, int item) {
        click(account, R.id.image_menu);
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
    }

    @Test
    public void changePassword() {
        TestSupport.loggedInMember(server, "mohan@example.org", "ECHS6006", "SEC01");
        String old = server.password("mohan@example.org");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        accountMenu(account, R.id.changepassword);
        // The change-password dialog is registered under a single-space tag.
        View dialog = shownDialog(account, " ").getView();
        ((EditText) dialog.findViewById(R.id.editText_Currentpassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.edittext_newpassword)).setText("secret12");
        ((EditText) dialog.findViewById(R.id.edittext_confirmpass)).setText("secret13");
        // New password secret12 and confirmation secret13 differ, so password_dont_match must
        // appear on the confirm field.
        dialog.findViewById(R.id.textview_submit).performClick();
        assertEquals(TestSupport.context().getString(R.string.password_dont_match),
                ((EditText) dialog.findViewById(R.id.edittext_confirmpass)).getError().toString());
        ((EditText) dialog.findViewById(R.id.edittext_confirmpass)).setText("secret12");
        dialog.findViewById(R.id.textview_submit).performClick();
        // A successful change must start LoginActivity in a new task and clear the session. The
        // server must then accept secret12 for this email.
        TestSupport.waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertTrue(TestSupport.newTask(shadowOf(account).peekNextStartedActivity()));
        assertEquals(LoginActivity.class, next(account));
        assertEquals("", pref("session"));
        assertEquals("Success", TestSupport.post(server, "LController/login", "email", "mohan@example.org", "password", "secret12").optString("status"));
    }

    @Test
    public void logOutAndSessionExpiry() {
        JSONObject member = TestSupport.loggedInMember(server, "geeta@example.org", "ECHS7007", "SEC01");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        accountMenu(account, R.id.logout);
        // Logout first asks for confirmation in an AlertDialog. Its positive button performs the
        // logout.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertTrue(TestSupport.newTask(shadowOf(account).peekNextStartedActivity()));
        assertEquals(LoginActivity.class, next(account));
        assertEquals("", pref("session"));
        // Once logged out, the old session must be refused by the server with status Failed.
        assertEquals("Failed", TestSupport.post(server, "ACCController/getUserProfile_Data", "id", member.optString("session")).optString("status"));

        // Putting the dead session back into preferences makes a fresh AccountActivity start
        // SplashScreenActivity in a new task and clear the session again.
        TestSupport.savePrefs("session", member.optString("session"), "loginStatus", "Success");
        AccountActivity expired = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
        assertTrue(TestSupport.newTask(shadowOf(expired).peekNextStartedActivity()));
        assertEquals(SplashScreenActivity.class, next(expired));
        assertEquals("", pref("session"));
    }
}
