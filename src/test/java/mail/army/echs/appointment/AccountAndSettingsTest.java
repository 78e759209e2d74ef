/*
 * Robolectric tests that drive the account, settings, information, sharing and update screens
 * against a StubServer started for each test, with a member already logged in. Each test builds
 * real activities, clicks views and follows started intents with next. dialog and press find
 * dialogs by their text, and pick chooses in the framework list dialogs tagged "show". waitFor
 * holds a test until the app's server replies reach the screen. Outcomes are checked on screen, in
 * toasts, in saved preferences, and on the server itself through post and stored.
 */
package mail.army.echs.appointment;

import static mail.army.echs.appointment.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPopupMenu;

import mail.army.echs.appointment.Activity.AccountActivity;
import mail.army.echs.appointment.Activity.AppInfoActivity;
import mail.army.echs.appointment.Activity.ContactWebActivity;
import mail.army.echs.appointment.Activity.EmparnelledHospitalActivity;
import mail.army.echs.appointment.Activity.EnterEchsNumberActivity;
import mail.army.echs.appointment.Activity.LanguageActivity;
import mail.army.echs.appointment.Activity.MiltaryHospitalActivty;
import mail.army.echs.appointment.Activity.PrefferedPolyclinicActivity;
import mail.army.echs.appointment.Activity.PrivacyPolicy;
import mail.army.echs.appointment.Activity.Privacypolic;
import mail.army.echs.appointment.Fragment.EchsCardFragment;
import mail.army.echs.appointment.IntroScreen.InfoActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;
import stubserver.StubServer;

/** My account (jobs 30-35) and the settings, information, sharing and update jobs (36-45). */
@RunWith(RobolectricTestRunner.class)
public class AccountAndSettingsTest {
    /**
     * This is the login every test uses, and the card page is expected to show it as the name.
     */
    private static final String EMAIL = "ravi@example.com";
    /**
     * This is the text of the question account() waits for when the account screen opens. Tests
     * answer it with button1 or button2, or leave it showing.
     */
    private static final String FETCH = "Fetch your profile picture?";
    private StubServer server;
    private String session;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test means dependants and settings written by one test never reach
        // another. session is the id that the direct server calls below send.
        server = startServer();
        session = loggedInMember(server, EMAIL, "E1001", "SEC01").getString("session");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ steps

    private void addDependant(String first, String relation) throws Exception {
        // Dependants are added straight through the server, not through the form. middlename is
        // empty, and the names the screens are expected to show for them carry a double space.
        JSONObject dependant = new JSONObject().put("relation", relation).put("firstname", first).put("middlename", "").put("lastname", "Rao");
        post(server, "RController/addDependent", new JSONObject().put("id", session).put("dependentDetails", new JSONArray().put(dependant)).toString());
    }

    /** The member as the server keeps it (a fresh login's content). */
    private JSONObject stored() throws Exception {
        // A new login, with the password the server holds for this email, returns the member as
        // stored. This is how saved settings are checked on the server side.
        return post(server, "LController/login", "email", EMAIL, "password", server.password(EMAIL)).getJSONObject("content");
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Idling first lets a startActivity posted to the main looper happen before the next
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume. If nothing was started,
        // the intent is null and the test fails here.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs whatever the home screen posted to the main looper while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void menu(Activity activity, int item) {
        // The menu item is performed on the latest popup, so the click on image_menu must open
        // that popup first.
        activity.findViewById(R.id.image_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /** The showing dialog with this text, once it is there. */
    private static Dialog dialog(String text) {
        // A one-element array lets the lambda record the match. If several showing dialogs contain
        // the text, the last one in the shown list wins.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Shown dialogs stay in the list after they are dismissed, so isShowing keeps
                // closed ones out.
                if (d.isShowing() && !textViews(d.getWindow().getDecorView(), text).isEmpty()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void press(String dialogText, int button) {
        // button1 is an alert dialog's positive button and button2 its negative one. Idling runs
        // the work the click posts.
        dialog(dialogText).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the framework list dialog shown with tag "show" (relation, income). */
    private static void pick(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog lives in the framework fragment manager, not the support one.
        ListView list = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("show")).getView().findViewById(R.id.list);
        // A fresh row view from the adapter is passed as the clicked view, with the position also
        // used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // Waits for the RecyclerView to lay out the row. The child index equals the adapter
        // position only while the list shows from its first row.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private AccountActivity account() {
        MainActivity main = main();
        main.findViewById(R.id.relative_account).performClick();
        AccountActivity account = next(main, AccountActivity.class);
        // The account screen asks FETCH when it opens. Waiting for it ensures the question is up
        // before a test answers it or ignores it.
        dialog(FETCH);
        return account;
    }

    private LanguageActivity settings() {
        MainActivity main = main();
        menu(main, R.id.nextupdate);
        // The settings screen is reached through the menu item nextupdate.
        return next(main, LanguageActivity.class);
    }

    // ------------------------------------------------------------------ my account

    @Test
    public void profileShowsDetailsAndDependants() throws Exception {
        addDependant("Sita", "Spouse");
        addDependant("Arjun", "Son");
        AccountActivity account = account();
        // Each value is asserted on its own, so a failure names the text that is missing.
        for (String text : new String[]{"Ravi Kumar Rao", "9876543210", "E1001", EMAIL, "123412341234", "2015-03-31", "Sita  Rao", "Spouse", "Arjun  Rao"}) {
            assertTrue(text, shows(account, text));
        }
        // Two dependants were added, so the list and the counter both read 2.
        assertEquals(2, ((RecyclerView) account.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("2", ((TextView) account.findViewById(R.id.texview_add)).getText().toString());
    }

    @Test
    public void replacesAndEnlargesProfilePicture() throws Exception {
        AccountActivity account = account();
        // Declining the fetch leaves no picture loaded, so tapping the profile image only shows a
        // toast.
        press(FETCH, android.R.id.button2);
        account.findViewById(R.id.profile_image).performClick();
        assertEquals("Please select image", latestToast());

        // With all three permissions granted, PermissionCheck passes and the photo chooser opens
        // in place of a permission request.
        shadowOf(account.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        account.findViewById(R.id.user_image).performClick();
        AlertDialog chooser = (AlertDialog) dialog("Add Photo!");
        // Item 0 is the camera choice, as the capture action asserted next shows.
        chooser.getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a 40 by 40 bitmap in the "data" extra, the form in which a
        // capture thumbnail comes back.
        shadowOf(account).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        waitFor(() -> shows(account, "Profile image updated successfully"));
        // The upload is checked on the server: the stored picture is no longer empty.
        assertFalse(post(server, "ACCController/getUserProfile_Pic", "id", session).getJSONObject("content").getString("txtprofilepic").isEmpty());

        press(FETCH, android.R.id.button1);
        // Accepting the fetch starts a load, and the progress bar going away marks its end. After
        // that, tapping the image opens the enlarged picture titled with the member's name.
        waitFor(() -> account.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        account.findViewById(R.id.profile_image).performClick();
        assertNotNull(dialog("Ravi Kumar Rao").findViewById(R.id.profile_pic));
    }

    @Test
    public void changesMobileNumber() throws Exception {
        AccountActivity account = account();
        menu(account, R.id.edit_profile);
        // The change-number form is the latest dialog right after the menu click.
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.change_phonenum)).setText("9123456789");
        change.findViewById(R.id.textview_submit).performClick();
        waitForToast("Mobile number updated successfully");
        waitFor(() -> shows(account, "9123456789"));
        assertFalse(change.isShowing());

        menu(account, R.id.edit_profile);
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.change_phonenum)).setText("9000000001");
        // With the server stopped, the second submit fails, and the test only checks that the
        // progress dialog then closes.
        server.stop();
        again.findViewById(R.id.textview_submit).performClick();
        // Read just after the click, the latest dialog is the progress dialog shown while the
        // request runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void addsDependantOnlyWithinTheAgeRule() throws Exception {
        addDependant("Sita", "Spouse");
        addDependant("Arjun", "Son");
        AccountActivity account = account();
        account.findViewById(R.id.relative_add_dependent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add-dependant form is a framework dialog fragment tagged with a single space.
        View form = ((DialogFragment) account.getFragmentManager().findFragmentByTag(" ")).getView();
        form.findViewById(R.id.textviewrelation_dropdown).performClick();
        // Row 2 of the relation list is the one the server later stores as "Sister".
        pick(account, 2);
        ((EditText) form.findViewById(R.id.edittext_firstname)).setText("Lata");
        ((EditText) form.findViewById(R.id.edittext_lastname)).setText("Rao");
        ((EditText) form.findViewById(R.id.edittext_aadharno)).setText("432143214321");
        form.findViewById(R.id.textview_cadre).performClick();
        // This picks row 1 of the list opened from textview_cadre.
        pick(account, 1);
        form.findViewById(R.id.imageview_select_birth).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.spinner_date_picker)).updateDate(1985, 0, 10);
        date.findViewById(R.id.done).performClick();
        form.findViewById(R.id.female).performClick();
        form.findViewById(R.id.single).performClick();

        form.findViewById(R.id.textview_submit).performClick();
        // For this relation and birth date, female with single is refused, then male with widow.
        // Only female with widow is accepted.
        assertEquals("Invalid dependent", latestToast());
        form.findViewById(R.id.widow).performClick();
        form.findViewById(R.id.male).performClick();
        // Clearing toasts makes sure the next latestToast comes from the second refusal, not the
        // first.
        ShadowToast.reset();
        form.findViewById(R.id.textview_submit).performClick();
        assertEquals("Invalid dependent", latestToast());
        form.findViewById(R.id.female).performClick();
        form.findViewById(R.id.widow).performClick();
        form.findViewById(R.id.textview_submit).performClick();
        waitForToast("Dependent added successfully");
        // The counter moves from 2 to 3 once the server's reply is shown.
        waitFor(() -> "3".equals(((TextView) account.findViewById(R.id.texview_add)).getText().toString()));
        assertTrue(shows(account, "Lata  Rao"));
        JSONObject added = post(server, "ACCController/getUserProfile_Data", "id", session).getJSONObject("content")
                .getJSONArray("dependent_members").getJSONObject(2);
        assertEquals("Sister 1985-1-10 widow", added.getString("relation") + " " + added.getString("dateofbirth") + " " + added.getString("maritualstatus"));
    }

    @Test
    public void removesDependant() throws Exception {
        addDependant("Sita", "Spouse");
        addDependant("Arjun", "Son");
        AccountActivity account = account();
        RecyclerView list = account.findViewById(R.id.recycler_view);
        // Row 1 is the second dependant added, and after the deletion only the first remains.
        row(list, 1).findViewById(R.id.delete).performClick();
        press("Are you sure you want to delete the dependent ?", android.R.id.button1);
        waitFor(() -> shows(account, "Dependent removed successfully"));
        waitFor(() -> "1".equals(((TextView) account.findViewById(R.id.texview_add)).getText().toString()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shows(account, "Sita  Rao"));
        assertFalse(shows(account, "Arjun"));
    }

    @Test
    public void showsEchsCardAndEnlargedQrCode() {
        MainActivity main = main();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        ((TabLayout) home.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        waitFor(() -> home.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EchsCardFragment && f.getView() != null));
        EchsCardFragment card = (EchsCardFragment) home.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof EchsCardFragment).findFirst().get();
        assertEquals(EMAIL, card.name.getText().toString());
        assertTrue(shows(main, "Pcc code :SEC01"));
        card.getView().findViewById(R.id.qr_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView qr = card.getFragmentManager().findFragmentByTag("show").getView().findViewById(R.id.imageView);
        // The enlarged code is drawn 500 pixels wide.
        assertEquals(500, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        ((android.support.v4.app.DialogFragment) card.getFragmentManager().findFragmentByTag("show")).dismiss();
        // With an empty "ench_number" preference, the enlarged code is shown with no bitmap.
        savePrefs("ench_number", "");
        card.getView().findViewById(R.id.qr_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        qr = card.getFragmentManager().findFragmentByTag("show").getView().findViewById(R.id.imageView);
        assertNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void settingsSummaryListsTheFourSettings() {
        // These seeded values are what the summary must render, with "te" shown as Telugu.
        savePrefs("language", "te", "prefferablehospital", "ECHS Polyclinic Secunderabad", "mPanelHos", "Care Hospital Banjara Hills");
        LanguageActivity settings = settings();
        RecyclerView rows = settings.findViewById(R.id.card_recycler_view);
        // The rows run 0 language, 1 polyclinic, 2 empanelled hospital, 3 two-step verification,
        // and later tests click them by these indices.
        assertEquals(4, rows.getAdapter().getItemCount());
        for (String text : new String[]{"App language : Telugu", "Preferred polyclinic : ECHS Polyclinic Secunderabad",
                "Empanelled hospital : Care Hospital Banjara Hills", "Two-step verification"}) {
            assertTrue(text, shows(settings, text));
        }
    }

    @Test
    public void changesLanguageToHindiAndRelaunches() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.change_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The language chooser is a framework dialog fragment tagged with a single space. The
        // relaunch prompt that follows it is tagged "show".
        View languages = main.getFragmentManager().findFragmentByTag(" ").getView();
        languages.findViewById(R.id.checkbox_hindi).performClick();
        languages.findViewById(R.id.textview_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getFragmentManager().findFragmentByTag("show").getView().findViewById(R.id.relaunch).performClick();
        waitForToast("Saved successfully");
        // The choice reaches the server as "hi" before the relaunch is checked.
        assertEquals("hi", stored().getString("language"));
        // The relaunch starts the splash screen in a new task.
        assertTrue(TestSupport.newTask(shadowOf(main).peekNextStartedActivity()));

        // The relaunched home goes through the splash screen, which applies the saved language, so
        // it shows Hindi text.
        SplashScreenActivity splash = next(main, SplashScreenActivity.class);
        MainActivity relaunched = next(splash, MainActivity.class);
        assertTrue(shows(relaunched, "होम"));
        assertEquals("हि", ((TextView) relaunched.findViewById(R.id.change_language)).getText().toString());
    }

    @Test
    public void setsPreferredPolyclinic() throws Exception {
        // Seeding the current polyclinic makes the first row start checked.
        savePrefs("prefferablehospital", "ECHS Polyclinic Secunderabad");
        LanguageActivity settings = settings();
        row(settings.findViewById(R.id.card_recycler_view), 1).findViewById(R.id.click_event).performClick();
        PrefferedPolyclinicActivity polyclinics = next(settings, PrefferedPolyclinicActivity.class);
        ListView list = polyclinics.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(((CheckedTextView) list.getChildAt(0)).isChecked());
        // Row 1 is the polyclinic with code GOL02, which is saved both in preferences and on the
        // server.
        list.performItemClick(list.getChildAt(1), 1, 1);
        polyclinics.findViewById(R.id.save).performClick();
        press("Save this polyclinic as preferred?", android.R.id.button1);
        waitForToast("Saved successfully");
        assertEquals("GOL02", PreferenceUtil.loadStringValue(polyclinics, "pccode", ""));
        assertEquals("ECHS Polyclinic Golconda", PreferenceUtil.loadStringValue(polyclinics, "prefferablehospital", ""));
        assertEquals("GOL02", stored().getString("pccode"));
        // After saving, the app returns to the settings screen.
        next(polyclinics, LanguageActivity.class);
    }

    @Test
    public void setsPreferredEmpanelledHospitalAsSingleChoice() throws Exception {
        LanguageActivity settings = settings();
        row(settings.findViewById(R.id.card_recycler_view), 2).findViewById(R.id.click_event).performClick();
        MiltaryHospitalActivty hospitals = next(settings, MiltaryHospitalActivty.class);
        ListView list = hospitalsIn(hospitals, 0, "Care Hospital Banjara Hills");
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Each check is awaited because the list updates after the click. The second pick must
        // clear the first.
        waitFor(() -> ((CheckedTextView) list.getChildAt(0)).isChecked());
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> ((CheckedTextView) list.getChildAt(1)).isChecked());
        assertFalse(((CheckedTextView) list.getChildAt(0)).isChecked());
        hospitals.findViewById(R.id.save).performClick();
        press("Save this empanelled hospital as preferred?", android.R.id.button1);
        waitForToast("Saved successfully");
        assertEquals("Yashoda Hospital Secunderabad", PreferenceUtil.loadStringValue(hospitals, "mPanelHos", ""));
        assertEquals("Yashoda Hospital Secunderabad", stored().getString("mPanelHos"));
    }

    /** Picks the city at this position: the hospital list, once it shows the given first hospital. */
    private static ListView hospitalsIn(MiltaryHospitalActivty hospitals, int city, String first) {
        ListView cities = hospitals.findViewById(R.id.list_view);
        waitFor(() -> cities.getChildCount() == 2);
        cities.performItemClick(cities.getChildAt(city), city, city);
        ListView list = hospitals.findViewById(R.id.list_view_two);
        waitFor(() -> list.getChildCount() == 2 && ((TextView) list.getChildAt(0)).getText().toString().equals(first));
        return list;
    }

    @Test
    public void changingCityDropsTheHospitalPickedBefore() {
        MiltaryHospitalActivty hospitals = Robolectric.buildActivity(MiltaryHospitalActivty.class).setup().get();
        ListView list = hospitalsIn(hospitals, 0, "Care Hospital Banjara Hills");
        list.performItemClick(list.getChildAt(1), 1, 1);
        // select_location brings back the city list for a second choice.
        hospitals.findViewById(R.id.select_location).performClick();
        ListView other = hospitalsIn(hospitals, 1, "Rohini Super Speciality Hospital");
        // The hospital picked in the first city is not carried into the second, so saving is
        // refused.
        assertFalse(((CheckedTextView) other.getChildAt(1)).isChecked());
        hospitals.findViewById(R.id.save).performClick();
        assertEquals("Please select a hospital", latestToast());
    }

    @Test
    public void turnsTwoStepVerificationOn() throws Exception {
        LanguageActivity settings = settings();
        row(settings.findViewById(R.id.card_recycler_view), 3).findViewById(R.id.click_event).performClick();
        EnterEchsNumberActivity twoStep = next(settings, EnterEchsNumberActivity.class);
        // The screen opens with "no" checked.
        assertTrue(((CheckBox) twoStep.findViewById(R.id.checkbox_no)).isChecked());
        twoStep.findViewById(R.id.checkbox_yes).performClick();
        waitForToast("Saved successfully");
        // Choosing "yes" saves at once and closes the screen. The value "1" is then checked both
        // locally and on the server.
        assertTrue(twoStep.isFinishing());
        assertEquals("1", PreferenceUtil.loadStringValue(twoStep, "two_factor", ""));
        assertEquals("1", stored().getString("two_factor"));
    }

    @Test
    public void twoStepChoiceOfflineLeavesNoProgressShowing() {
        // network(null) leaves the app without a connection, so the choice stops at the
        // internetCheck toast.
        TestSupport.network(null);
        EnterEchsNumberActivity twoStep = Robolectric.buildActivity(EnterEchsNumberActivity.class).setup().get();
        twoStep.findViewById(R.id.checkbox_yes).performClick();
        assertEquals(twoStep.getString(R.string.internetCheck), latestToast());
        // No progress dialog is left showing after the offline refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ information, sharing, update

    /** Follows a link on the screen's web page as a tap does: the address the page loads next. */
    private static String follow(Activity screen, String url) {
        WebView web = screen.findViewById(R.id.webview);
        // Every method of the proxy returns the Uri, so only its getUrl answer is meaningful.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // The app's web view client decides, and the last loaded address shows whether the link
        // was loaded inside the view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void appInfoOpensTermsPrivacyAndHelp() {
        MainActivity main = main();
        menu(main, R.id.app_info);
        AppInfoActivity info = next(main, AppInfoActivity.class);
        info.findViewById(R.id.terms).performClick();
        PrivacyPolicy terms = next(info, PrivacyPolicy.class);
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("terms_of_use.html"));
        // An outside link is loaded in the same web view.
        assertEquals("https://echs.gov.in/", follow(terms, "https://echs.gov.in/"));
        info.findViewById(R.id.privacy).performClick();
        Privacypolic privacy = next(info, Privacypolic.class);
        assertTrue(shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("privacy_policy.html"));
        assertEquals("https://echs.gov.in/", follow(privacy, "https://echs.gov.in/"));
        info.findViewById(R.id.help).performClick();
        InfoActivity help = next(info, InfoActivity.class);
        assertTrue(shows(help, "Find a doctor"));
        help.findViewById(R.id.textview_next).performClick();
        // textview_next moves the help screen to its second page.
        assertTrue(shows(help, "Book: open a doctor"));
    }

    @Test
    public void contactOpensContactPage() {
        MainActivity main = main();
        menu(main, R.id.Contact);
        ContactWebActivity contact = next(main, ContactWebActivity.class);
        assertEquals("http://echs.gov.in/img/contact/hyd.html",
                shadowOf((WebView) contact.findViewById(R.id.webview)).getLastLoadedUrl());
        // Another contact page link also loads inside the view.
        assertEquals("http://echs.gov.in/img/contact/sec.html", follow(contact, "http://echs.gov.in/img/contact/sec.html"));
    }

    @Test
    public void empanelledHospitalScreenHidesProgressAndFollowsLinks() {
        EmparnelledHospitalActivity screen = Robolectric.buildActivity(EmparnelledHospitalActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        // Finishing the page must hide the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("https://echs.gov.in/", follow(screen, "https://echs.gov.in/"));
    }

    @Test
    public void empanelledHospitalsShowInMainWebView() {
        MainActivity main = main();
        menu(main, R.id.empannelled);
        // The PDF is shown through a viewer address in the home screen's web view.
        assertEquals("http://docs.google.com/gview?embedded=true&url=http://echs.gov.in/img/emp/hyd.pdf",
                shadowOf((WebView) main.findViewById(R.id.webview_one)).getLastLoadedUrl());
    }

    @Test
    public void invitesFromBottomBarAndInviteDialog() {
        MainActivity main = main();
        main.findViewById(R.id.relative_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Invitation for 'ECHS Appointment' Mobile App", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The chooser wraps an ACTION_SEND whose text carries the app's store page.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.Intellobots.Tasa.ECHS.Appointments"));

        // The home screen also shows an invite dialog tagged "dialog", and its share button starts
        // the same kind of chooser.
        main.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.relative_share).performClick();
        Intent fromDialog = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, fromDialog.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) fromDialog.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void offersUpdateWhenStoreHasNewerVersion() {
        MainActivity main = main();
        // The stub store reports a newer version, so the update dialog appears, and its positive
        // button opens the store's market address.
        press("A newer version of the app is available. Please update.", android.R.id.button1);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.Intellobots.Tasa.ECHS.Appointments", store.getDataString());
    }

    @Test
    public void versionLookupLeavesTheMainThreadFree() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back when the server setting is
        // written.
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets other requests be answered while the second one is held.
        store.setExecutor(Executors.newCachedThreadPool());
        store.createContext("/store/apps/details", exchange -> {
            // The second request is the version lookup's: it is answered once the test has seen it.
            if (asked.incrementAndGet() == 2) {
                try {
                    answer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // The page carries softwareVersion 9.0, which the app must treat as newer, since the
            // update dialog is expected.
            byte[] page = "<div itemprop=\"softwareVersion\">9.0</div>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        store.start();
        try {
            // commit writes synchronously, so VolleyService finds this server before main() builds
            // the home screen.
            context().getSharedPreferences("server_setting", Context.MODE_PRIVATE).edit()
                    .putString("server", "http://127.0.0.1:" + store.getAddress().getPort()).commit();
            // main() must return while the second request is held. A lookup on the main thread
            // would keep it from returning until the ten-second wait ran out.
            main();
            waitFor(() -> asked.get() == 2);
            answer.countDown();
            assertNotNull(dialog("A newer version of the app is available. Please update."));
        } finally {
            // Stopping with no delay frees the port at once.
            store.stop(0);
        }
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void accountRulesAndExpiredSession() {
        AccountActivity account = account();
        menu(account, R.id.edit_profile);
        Dialog change = ShadowDialog.getLatestDialog();
        EditText number = change.findViewById(R.id.change_phonenum);
        change.findViewById(R.id.textview_submit).performClick();
        // An empty number sets an error on the field, and five digits are refused with a toast.
        assertEquals("Please enter PhoneNumber", String.valueOf(number.getError()));
        number.setText("98765");
        change.findViewById(R.id.textview_submit).performClick();
        assertEquals("Please enter 10digit Mobile Number", latestToast());

        // With a session the server no longer accepts, the account screen finishes and sends the
        // user to the splash screen in a new task.
        savePrefs("session", "expired");
        AccountActivity expired = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitFor(expired::isFinishing);
        Intent splash = shadowOf(expired).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(TestSupport.newTask(splash));
        // loginStatus reads as "failed", the default here, so it was cleared or set that way, and
        // the splash screen will open the login.
        assertEquals("failed", PreferenceUtil.loadStringValue(expired, "loginStatus", "failed"));
    }

    @Test
    public void settingsRefuseSavingWithoutAChoice() {
        LanguageActivity settings = settings();
        row(settings.findViewById(R.id.card_recycler_view), 0).findViewById(R.id.click_event).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK with no language chosen is refused.
        settings.getFragmentManager().findFragmentByTag(" ").getView().findViewById(R.id.textview_ok).performClick();
        assertEquals("Please select a language", latestToast());

        MiltaryHospitalActivty hospitals = Robolectric.buildActivity(MiltaryHospitalActivty.class).setup().get();
        // Saving before any hospital is chosen is refused with the same toast as after a city
        // change.
        hospitals.findViewById(R.id.save).performClick();
        assertEquals("Please select a hospital", latestToast());
    }
}
