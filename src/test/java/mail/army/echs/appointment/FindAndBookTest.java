/*
 * Drives the app's search and booking screens under Robolectric against a stub server, one fresh
 * server and logged-in member per test. Each test builds the first screen itself, then follows it
 * by taking the next started intent and building the activity it names, so screens are reached in
 * the same order a user would reach them. The private step helpers at the bottom chain into one
 * another: booking builds on the doctor list, proceed builds on slots, and confirmation takes the
 * intent that proceed returns. Waits go through settle with a condition rather than fixed delays,
 * since the screens fill in only after the server answers.
 */
package mail.army.echs.appointment;

import static mail.army.echs.appointment.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mail.army.echs.appointment.Activity.BookingAppointmentActivity;
import mail.army.echs.appointment.Activity.ConformationActivity;
import mail.army.echs.appointment.Activity.DateWiseFilter;
import mail.army.echs.appointment.Activity.DoctorProfileActivity;
import mail.army.echs.appointment.Activity.FilterDoctorActivity;
import mail.army.echs.appointment.Dialog.AvailableTimingsDialog;
import mail.army.echs.appointment.Dialog.ConfirmDialog;
import mail.army.echs.appointment.Dialog.DialogAlert;
import mail.army.echs.appointment.Dialog.GetLocationDialog;
import mail.army.echs.appointment.Dialog.ProceedActivityDialog;
import mail.army.echs.appointment.Dialog.SelectDialog;
import mail.army.echs.appointment.Dialog.SpecialistDialog;
import mail.army.echs.appointment.Fragment.DoctorFragment;
import mail.army.echs.appointment.Fragment.FilterFragment;
import mail.army.echs.appointment.Utility.PreferenceUtil;
import stubserver.StubServer;

/** Finding a doctor (search by polyclinic or date, my polyclinic, profile, directions, timings) and booking. */
@RunWith(RobolectricTestRunner.class)
public class FindAndBookTest {
    /**
     * The member account logged in before each test; homeChecksTheAccountAndShowsItsHintOnce
     * deactivates it on the server so the home screen reports the account.
     */
    private static final String EMAIL = "ravi@example.com";
    private StubServer server;
    /**
     * Session id from the login answer, sent as "id" when a dependant is added through the server.
     */
    private String session;

    /**
     * The server has to be running before the login call, and the preferred polyclinic is stored
     * afterwards so every screen built in a test sees both.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The polyclinic code "SEC01" given here is the one the booking intent must carry as
        // PCCCODE and that search() passes as locationIds.
        session = TestSupport.loggedInMember(server, EMAIL, "ECHS1001", "SEC01").getString("session");
        // The preferred polyclinic name is what the doctor page's heading repeats in
        // listsTheDoctorsOfThePreferredPolyclinic.
        TestSupport.savePrefs("prefferablehospital", "ECHS Polyclinic Secunderabad");
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test even when it fails, so no server outlives its test.
        server.stop();
    }

    @Test
    public void searchesDoctorsByPolyclinicAndSpeciality() {
        MainActivity main = home();
        View filter = page(main, FilterFragment.class).getView();
        choose(main, filter, "ECHS Polyclinic Secunderabad", "General Medicine", 0);
        filter.findViewById(R.id.textViewSearch).performClick();
        FilterDoctorActivity list = follow(FilterDoctorActivity.class);
        RecyclerView cards = list.findViewById(R.id.recycler_view);
        // Both cards must be laid out before their text and picture views are read; neither doctor
        // has a picture, so each card shows the placeholder view.
        settle(() -> cards.getChildCount() == 2);
        assertTrue(shows(list, "Dr. Anil Kumar") && shows(list, "Dr. Meera Reddy"));
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, card(list, i, R.id.doctor_no_image).getVisibility());
        }
    }

    @Test
    public void searchesByDateAtTheChosenPolyclinic() {
        MainActivity main = home();
        View filter = page(main, FilterFragment.class).getView();
        choose(main, filter, "ECHS Polyclinic Golconda", "Orthopaedics", 1);
        filter.findViewById(R.id.textViewSearch).performClick();
        DateWiseFilter byDate = follow(DateWiseFilter.class);
        RecyclerView dates = byDate.findViewById(R.id.recycler_view);
        RecyclerView doctors = byDate.findViewById(R.id.hold_doctor_date);
        settle(() -> doctors.getChildCount() == 1 && shows(byDate, "Dr. Kavita Sharma"));
        // The date list holds seven entries, yet only Tuesday and Friday labels appear among the
        // visible text and Monday does not.
        assertEquals(7, dates.getAdapter().getItemCount());
        assertTrue(shows(byDate, "Tuesday") && shows(byDate, "Friday") && !shows(byDate, "Monday"));

        // Keeping the first adapter lets the next wait tell that picking the date at position 1
        // put in a new adapter, rather than passing on the list already shown.
        RecyclerView.Adapter<?> first = doctors.getAdapter();
        dates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.click).performClick();
        settle(() -> doctors.getAdapter() != first && doctors.getChildCount() == 1);
        assertTrue(shows(byDate, "Dr. Kavita Sharma"));
    }

    @Test
    public void listsTheDoctorsOfThePreferredPolyclinic() {
        MainActivity main = home();
        // Waits for the home screen to store "false" under checkRating before touching the tabs.
        settle(() -> "false".equals(PreferenceUtil.loadStringValue(main, "checkRating", "")));
        // The tabs live in the fragment held by frame_layout; tab 1 is the page that holds
        // DoctorFragment.
        TabLayout tabs = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        RecyclerView list = page(main, DoctorFragment.class).getView().findViewById(R.id.recycler_view);
        // Three doctors are expected; the third is below the first cards, hence the scroll before
        // looking for him.
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && shows(main, "Dr. Anil Kumar"));
        list.scrollToPosition(2);
        settle(() -> shows(main, "Dr. Suresh Rao"));
        assertTrue(shows(main, "Doctors at ECHS Polyclinic Secunderabad"));

        // A card first bound to a doctor without a picture, then reused for Dr. Suresh Rao, shows his picture.
        RecyclerView.Adapter adapter = list.getAdapter();
        // A raw Adapter is used so createViewHolder and bindViewHolder accept the list's own
        // holder type; view type 0 is passed, and binding position 0 then position 2 into the same
        // holder checks that the picture views are reset on rebinding.
        RecyclerView.ViewHolder card = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(card, 0);
        adapter.bindViewHolder(card, 2);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.profile_image).getVisibility());
        assertEquals(View.GONE, card.itemView.findViewById(R.id.doctor_no_image).getVisibility());
    }

    @Test
    public void showsADoctorsProfile() {
        // The profile of the first doctor in the General Medicine list at Secunderabad.
        DoctorProfileActivity profile = profile();
        assertTrue(shows(profile, "Dr. Anil Kumar") && shows(profile, "ECHS Polyclinic Secunderabad"));
        // With no picture for this doctor, image_doctor is the view shown and profile_image stays
        // gone.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.image_doctor).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_image).getVisibility());
    }

    @Test
    public void opensDirectionsToThePolyclinic() {
        DoctorProfileActivity profile = profile();
        profile.findViewById(R.id.map_serach).performClick();
        Intent map = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI carries the polyclinic's coordinates twice, once as the point and once in
        // the query with the polyclinic name as its label.
        assertEquals("geo:17.471,78.508?q=17.471,78.508(ECHS Polyclinic Secunderabad)", map.getData().toString());
    }

    @Test
    public void showsVisitingDaysAndHours() {
        DoctorProfileActivity profile = profile();
        profile.findViewById(R.id.textview_availabletimings).performClick();
        // The app shows these framework dialogs under the tag made of a single space.
        View timings = dialog(profile, " ", AvailableTimingsDialog.class);
        RecyclerView days = timings.findViewById(R.id.recycle_view);
        // One row per weekday, seven in all; the doctor visits on Wednesday but not Tuesday, and
        // the hours are one range for every visiting day.
        settle(() -> days.getChildCount() == 7);
        assertEquals("09:00 - 16:00", ((TextView) timings.findViewById(R.id.textview_timings)).getText().toString());
        assertTrue(!TestSupport.textViews(days, "Wednesday").isEmpty() && TestSupport.textViews(days, "Tuesday").isEmpty());
    }

    @Test
    public void picksADateAndAFreeSlotAfterTheTour() {
        BookingAppointmentActivity booking = booking(0);
        // The guide first asks for a date; tapping NEXT moves it on to the slot prompt, and the
        // dates can be used only after that.
        settle(() -> shows(booking, "Please select appointment date."));
        TestSupport.textViews(booking.getWindow().getDecorView(), "NEXT").get(0).performClick();
        settle(() -> shows(booking, "Please select time slot."));

        RecyclerView dates = booking.findViewById(R.id.recycler_view);
        dates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.click).performClick();
        // click_visible turns visible on the date card once that date is the chosen one.
        settle(() -> dates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.click_visible).getVisibility() == View.VISIBLE);
        String day = ((TextView) dates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.date)).getText().toString();
        Intent proceed = proceed(booking, "14:00 - 16:00", "14:15 - 14:30");
        assertEquals("14:15 - 14:30", proceed.getStringExtra("time"));
        // Compared with endsWith because only the card's own date text is known here, and the
        // extra may hold more before it.
        assertTrue(proceed.getStringExtra("date").endsWith(day));
        // "201" is the id the stub server gives the first doctor of the list.
        assertEquals("201", proceed.getStringExtra("doctorIds"));
        assertEquals("SEC01", proceed.getStringExtra("PCCCODE"));
    }

    @Test
    public void booksForADependantAndReturnsHome() throws Exception {
        // Adding the spouse through the server before the booking screen is built puts her second
        // in the confirmation's member list, at position 1.
        JSONObject spouse = new JSONObject().put("relation", "Spouse").put("firstname", "Lakshmi").put("lastname", "Rao");
        TestSupport.post(server, "RController/addDependent",
                new JSONObject().put("id", session).put("dependentDetails", new JSONArray().put(spouse)).toString());
        ConformationActivity confirm = confirmation(proceed(booking(0), "09:00 - 12:00", "09:15 - 09:30"));
        confirm.findViewById(R.id.textview_confirm).performClick();
        // Confirming with no member ticked is refused with this toast.
        assertEquals("Please select relation", TestSupport.latestToast());

        book(confirm, 1);
        View summary = dialog(confirm, " ", ConfirmDialog.class);
        assertTrue(TestSupport.latestToast().startsWith("Your appointment is booked"));
        assertFalse(TestSupport.textViews(summary, "Lakshmi Rao").isEmpty());
        ConfirmDialog shown = (ConfirmDialog) confirm.getFragmentManager().findFragmentByTag(" ");
        // network(null) takes the device off the network and returns the network it had, which is
        // put back two lines later.
        NetworkInfo wifi = TestSupport.network(null);
        // Called directly with empty values: offline, the progress dialog must not stay shown;
        // online, the test waits until it closes.
        shown.getBookedMine("", "", "", "", "", "", "", "", "");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.network(wifi);
        shown.getBookedMine("", "", "", "", "", "", "", "", "");
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        summary.findViewById(R.id.booked_click).performClick();
        // Tapping the summary starts an activity in a new task; after confirm finishes, its next
        // started intent is the home screen carrying checkDialog "1".
        assertTrue(TestSupport.newTask(shadowOf(confirm).getNextStartedActivity()));
        settle(confirm::isFinishing);
        Intent back = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("1", back.getStringExtra("checkDialog"));
    }

    @Test
    public void homeChecksTheAccountAndShowsItsHintOnce() {
        // The hint the home screen shows once per account until it is dismissed.
        String hint = "Choose a polyclinic, a speciality and how to search, then tap search";
        MainActivity main = home();
        settle(() -> shows(main, hint));
        TestSupport.textViews(main.getWindow().getDecorView(), "Dismiss").get(0).performClick();
        assertFalse(shows(main, hint));

        // After deactivation a fresh home screen shows a DialogAlert tagged "show" instead of the
        // hint, and closing it removes the fragment.
        server.deactivate(EMAIL);
        MainActivity again = home();
        settle(() -> again.getSupportFragmentManager().findFragmentByTag("show") instanceof DialogAlert);
        assertFalse(shows(again, hint));
        DialogAlert alert = (DialogAlert) again.getSupportFragmentManager().findFragmentByTag("show");
        alert.getDialog().findViewById(R.id.close_dialog).performClick();
        settle(() -> again.getSupportFragmentManager().findFragmentByTag("show") == null);
    }

    @Test
    public void searchWithoutAPolyclinicAsksForOne() {
        MainActivity main = home();
        View filter = page(main, FilterFragment.class).getView();
        filter.findViewById(R.id.textViewSearch).performClick();
        // Searching with no polyclinic chosen shows the location prompt on the home screen.
        settle(() -> shows(main, main.getString(R.string.please_select_location)));
        filter.findViewById(R.id.textview_specialist).performClick();
        // A condition that is already true only lets pending work run; after it no specialist
        // dialog exists and no screen was started.
        settle(() -> true);
        assertNull(main.getFragmentManager().findFragmentByTag(" "));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void expiredSessionLogsOutToSplash() {
        MainActivity main = home();
        View filter = page(main, FilterFragment.class).getView();
        filter.findViewById(R.id.textview_selectlocation).performClick();
        tap(dialog(main, " ", GetLocationDialog.class), "ECHS Polyclinic Secunderabad");
        // The list, the confirmation and the date screen are all built while the session is still
        // valid, so each can then be tried after it expires.
        FilterDoctorActivity list = doctorList();
        ConformationActivity confirm = confirmation(proceed(booking(0), "09:00 - 12:00", "10:00 - 10:15"));
        DateWiseFilter byDate = Robolectric.buildActivity(DateWiseFilter.class, search(DateWiseFilter.class)).setup().get();
        RecyclerView dates = byDate.findViewById(R.id.recycler_view);
        settle(() -> dates.getChildCount() > 1);
        // Only the stored session is changed; the screens built before it keep running and must
        // each log out on their next server call.
        TestSupport.savePrefs("session", "expired");
        book(confirm, 0);
        settle(confirm::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Logout means finishing the screen, opening the splash screen in a new cleared task and
        // storing loginStatus "failed".
        assertLoggedOut();

        card(list, 1, R.id.textview_viewdetails).performClick();
        DoctorProfileActivity profile = follow(DoctorProfileActivity.class);
        settle(profile::isFinishing);
        assertLoggedOut();

        card(list, 1, R.id.text_book_appointment).performClick();
        BookingAppointmentActivity booking = follow(BookingAppointmentActivity.class);
        settle(booking::isFinishing);
        assertLoggedOut();
        dates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.click).performClick();
        settle(byDate::isFinishing);
        assertLoggedOut();
        // This list is built after the earlier logouts, which have already emptied the stored
        // session, as the check after it confirms.
        FilterDoctorActivity expiredList = Robolectric.buildActivity(FilterDoctorActivity.class, search(FilterDoctorActivity.class)).setup().get();
        settle(expiredList::isFinishing);
        assertSplashInNewTask();
        assertEquals("", PreferenceUtil.loadStringValue(TestSupport.context(), "session", ""));

        // Set again because the logouts above cleared it, so the home screen's own call meets an
        // expired session.
        TestSupport.savePrefs("session", "expired");
        filter.findViewById(R.id.textview_specialist).performClick();
        settle(main::isFinishing);
        // The home screen's own shadow is read here, since the splash intent is expected from main
        // itself.
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(TestSupport.newTask(splash));
    }

    @Test
    public void bookedSlotIsNoLongerOfferedAndCannotBeBookedTwice() {
        Intent proceed = proceed(booking(0), "09:00 - 12:00", "09:30 - 09:45");
        ConformationActivity first = confirmation(proceed);
        // Two confirmation screens are built from the same intent, so both ask for the same slot.
        ConformationActivity second = confirmation(proceed);
        book(first, 0);
        settle(first::isFinishing);
        // The first booking succeeds, finishes its screen and goes back to the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        book(second, 0);
        settle(() -> "This slot is already booked. Please choose another slot".equals(TestSupport.latestToast()));
        // The refused booking leaves the second screen open and shows no dialog.
        assertFalse(second.isFinishing() || ShadowDialog.getLatestDialog().isShowing());

        View slots = slots(booking(0), "09:00 - 12:00");
        // A new booking screen shows the booked slot disabled while the next slot stays enabled.
        assertFalse(TestSupport.textViews(slots, "09:30 - 09:45").get(0).isEnabled());
        assertTrue(TestSupport.textViews(slots, "09:45 - 10:00").get(0).isEnabled());
    }

    // ------------------------------------------------------------------ steps through the screens

    private static boolean shows(Activity activity, String text) {
        return TestSupport.shows(activity, text);
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen is usable only once FilterFragment exists inside the frame_layout
        // fragment and has its view.
        settle(() -> page(main, FilterFragment.class) != null && page(main, FilterFragment.class).getView() != null);
        return main;
    }

    private static Fragment page(MainActivity main, Class<?> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Returns null when the home fragment is not there yet or no child fragment has the type;
        // otherwise the first match wins.
        for (Fragment f : home == null ? Collections.<Fragment>emptyList() : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** The window of the framework dialog of this type once it is shown. */
    private static View dialog(Activity activity, String tag, Class<? extends DialogFragment> type) {
        // Checked through the framework fragment manager, not the support one, and only once the
        // fragment has built its Dialog.
        settle(() -> type.isInstance(activity.getFragmentManager().findFragmentByTag(tag))
                && ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static void tap(View root, String text) {
        // Waits until the text is shown, then clicks the first view that carries it.
        settle(() -> !TestSupport.textViews(root, text).isEmpty());
        TestSupport.textViews(root, text).get(0).performClick();
    }

    private static void choose(MainActivity main, View filter, String polyclinic, String speciality, int mode) {
        filter.findViewById(R.id.textview_selectlocation).performClick();
        tap(dialog(main, " ", GetLocationDialog.class), polyclinic);
        filter.findViewById(R.id.textview_specialist).performClick();
        tap(dialog(main, " ", SpecialistDialog.class), speciality);
        filter.findViewById(R.id.textview_select).performClick();
        ListView modes = dialog(main, "show", SelectDialog.class).findViewById(R.id.list);
        // The mode index is passed as both position and id, with no row view.
        modes.performItemClick(null, mode, mode);
        // Seeing the speciality on the filter confirms all three choices were taken in before
        // searching.
        settle(() -> !TestSupport.textViews(filter, speciality).isEmpty());
    }

    private static <T extends Activity> T follow(Class<T> type) {
        // Takes the next started intent off Robolectric's queue, so each call consumes one intent
        // and calls must follow the app's order of starts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static View card(Activity list, int position, int id) {
        // Only laid-out cards have holders; a position not on screen gives null here.
        RecyclerView cards = list.findViewById(R.id.recycler_view);
        return cards.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The search for General Medicine at Secunderabad, as the home opens the screen with it. */
    private static Intent search(Class<? extends Activity> screen) {
        // Ids "11" and locationIds "SEC01" are the extras the home screen passes for General
        // Medicine at Secunderabad.
        return new Intent(TestSupport.context(), screen).putExtra("Ids", "11").putExtra("locationIds", "SEC01");
    }

    /** The General Medicine doctors of Secunderabad, as the home's doctor-wise search opens them. */
    private static FilterDoctorActivity doctorList() {
        FilterDoctorActivity list = Robolectric.buildActivity(FilterDoctorActivity.class, search(FilterDoctorActivity.class)).setup().get();
        // Two doctors are expected for this search.
        settle(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildCount() == 2);
        return list;
    }

    private static DoctorProfileActivity profile() {
        card(doctorList(), 0, R.id.textview_viewdetails).performClick();
        DoctorProfileActivity profile = follow(DoctorProfileActivity.class);
        // The qualification text appears only after the profile has loaded from the server.
        settle(() -> shows(profile, "MBBS, MD (Medicine)"));
        return profile;
    }

    private static BookingAppointmentActivity booking(int doctor) {
        card(doctorList(), doctor, R.id.text_book_appointment).performClick();
        BookingAppointmentActivity booking = follow(BookingAppointmentActivity.class);
        RecyclerView blocks = booking.findViewById(R.id.recycler_view_morning_timings);
        // Ready when both time blocks and more than one date are shown.
        settle(() -> blocks.getChildCount() == 2 && ((RecyclerView) booking.findViewById(R.id.recycler_view)).getChildCount() > 1);
        return booking;
    }

    /** The slots of a time block, as the proceed dialog shows them. */
    private static View slots(BookingAppointmentActivity booking, String block) {
        tap(booking.findViewById(R.id.recycler_view_morning_timings), block);
        View slots = dialog(booking, " ", ProceedActivityDialog.class);
        // More than one slot row means the dialog has loaded the block's slots.
        settle(() -> ((RecyclerView) slots.findViewById(R.id.recycler_view)).getChildCount() > 1);
        return slots;
    }

    /** Picks a slot of the block and proceeds: the intent of the confirmation screen. */
    private static Intent proceed(BookingAppointmentActivity booking, String block, String slot) {
        View slots = slots(booking, block);
        tap(slots, slot);
        slots.findViewById(R.id.textview_proceed).performClick();
        // Proceeding starts the confirmation screen; its intent is returned for building it, not
        // followed here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConformationActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static ConformationActivity confirmation(Intent proceed) {
        ConformationActivity confirm = Robolectric.buildActivity(ConformationActivity.class, proceed).setup().get();
        // At least one member row means the family list has loaded.
        settle(() -> ((RecyclerView) confirm.findViewById(R.id.recycler_view)).getChildCount() > 0);
        return confirm;
    }

    private static void book(ConformationActivity confirm, int member) {
        RecyclerView family = confirm.findViewById(R.id.recycler_view);
        // Ticks the member at that position before confirming; position 0 is the member, later
        // positions are dependants.
        family.findViewHolderForAdapterPosition(member).itemView.findViewById(R.id.chkSelected).performClick();
        confirm.findViewById(R.id.textview_confirm).performClick();
    }

    private static void assertLoggedOut() {
        assertSplashInNewTask();
        assertEquals("failed", PreferenceUtil.loadStringValue(TestSupport.context(), "loginStatus", ""));
    }

    /** The splash screen was started in a new, cleared task. */
    private static void assertSplashInNewTask() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // Masks the flags so that other flags on the intent do not matter, only that both of these
        // are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
