/*
 * Exercises the History tab's current, past and referral lists, the visit record screen, ratings,
 * complaints, general feedback, the unrated list after a call, and paged notifications, all
 * against a StubServer. setUp seeds one logged-in member and keeps its session and id, which book
 * uses to create appointments through the server's date and booking endpoints. completeVisit,
 * refer and direct post calls then move those bookings into the state a test needs before any
 * screen loads. historyTab opens MainActivity, switches to History, selects a tab and waits with
 * settle until that tab's list shows the expected rows. row and dialog then reach into the list
 * and into tagged framework dialogs, and assertions read back the stored appointments and feedback
 * from the server.
 */
package mail.army.echs.appointment;

import static mail.army.echs.appointment.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import mail.army.echs.appointment.Activity.NotificationListUnRatedActivity;
import mail.army.echs.appointment.Activity.PatientHistoryActivity;
import mail.army.echs.appointment.Dialog.RatingActivityAfterAppointment;
import mail.army.echs.appointment.Fragment.CurrentFragment;
import mail.army.echs.appointment.Fragment.HistoryFragment;
import mail.army.echs.appointment.Fragment.ReferalFragment;
import mail.army.echs.appointment.ParentFragments.HistoryCurrentFragment;
import mail.army.echs.appointment.Services.CheckServices;
import mail.army.echs.appointment.Utility.PreferenceUtil;
import stubserver.StubServer;

/** The History tab (bookings, past visits, records, referrals), ratings, feedback and notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HistoryAndRatingTest {
    /**
     * Started for each test in setUp and stopped in tearDown. Tests also inspect its stored
     * appointments and feedback directly.
     */
    private StubServer server;
    /**
     * The token and member id of the seeded member. book sends both, and most post calls pass
     * session as id or token.
     */
    private String session, memberId;
    /**
     * Set by whichever test or helper last built MainActivity. dialog and assertSplashStarts read
     * it, so it must be set before they run.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        JSONObject member = loggedInMember(server, "ravi@example.com", "E1001", "SEC01");
        session = member.getString("session");
        memberId = member.getString("id");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Books the doctor's slot on his day-th visiting date (as the booking screens would). */
    private String book(String doctor, int day, String slot) throws Exception {
        // Reads the first entry of the doctor's content and its visitingdays. day indexes that
        // list and must lie inside it. The appointmentid returned is the key for
        // server.appointment, completeVisit and the cancel endpoint.
        JSONArray days = post(server, "PCController/GDATESBYDOC", "id", session, "doctorid", doctor)
                .getJSONArray("content").getJSONObject(0).getJSONArray("visitingdays");
        return post(server, "PCController/setAppointment", "token", session, "doc_id", doctor, "app_date",
                days.getJSONObject(day).getString("date"), "time_slot", slot, "user_id", memberId).getString("appointmentid");
    }

    /** Opens Main → History and the tab; returns the tab's fragment once its list has rows. */
    private Fragment historyTab(int tab, Class<?> type, int rows) {
        // Each call builds a new MainActivity and replaces main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.relative_history).performClick();
        settle(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HistoryCurrentFragment);
        Fragment history = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        ((TabLayout) history.getView().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // A one-element array lets the lambda hand the fragment back, since captured locals must
        // be effectively final.
        Fragment[] page = new Fragment[1];
        settle(() -> {
            // The last child of the requested type wins. The row count is checked again on every
            // poll, because rows arrive only after the server replies, and getChildCount counts
            // only rows that have been laid out.
            for (Fragment f : history.getChildFragmentManager().getFragments()) if (type.isInstance(f)) page[0] = f;
            return page[0] != null && list(page[0]).getChildCount() == rows;
        });
        return page[0];
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so position
     * must be a row on screen.
     */
    private static View row(Fragment page, int position, int id) {
        return list(page).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The view of the framework dialog shown under the tag. */
    private View dialog(String tag) {
        // Looks in the framework FragmentManager, not the support one, and waits until both the
        // fragment and its view exist.
        settle(() -> main.getFragmentManager().findFragmentByTag(tag) != null
                && main.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void upcomingBookingsAreListed() throws Exception {
        // Two bookings with different doctors on the first and second visiting days, so the
        // current tab must list two rows.
        book("201", 0, "09:00 - 09:15");
        book("203", 1, "10:00 - 10:20");
        Fragment current = historyTab(0, CurrentFragment.class, 2);
        assertTrue(shows(main, "Dr. Anil Kumar"));
        assertTrue(shows(main, "Dr. Suresh Rao"));
        assertTrue(shows(main, "09:00 - 09:15"));
        for (Fragment f : current.getFragmentManager().getFragments()) {   // the past tab beside it, online
            if (f instanceof HistoryFragment) assertEquals(View.GONE, f.getView().findViewById(R.id.internet_check).getVisibility());
        }
    }

    @Test
    public void bookingIsCancelledWithAReason() throws Exception {
        book("201", 0, "09:00 - 09:15");
        String id = book("203", 1, "10:00 - 10:20");
        Fragment current = historyTab(0, CurrentFragment.class, 2);
        // Row 1 is the booking with doctor 203, whose id is kept. Its cancel dialog uses the tag
        // show.
        row(current, 1, R.id.relative_cancelbooking).performClick();
        View dialog = dialog("show");
        ((EditText) dialog.findViewById(R.id.edittext_comment)).setText("Travelling that day");
        dialog.findViewById(R.id.textview_submit).performClick();
        // The row disappears once the server has the cancel. The server then stores status
        // cancelled and the typed comment.
        settle(() -> list(current).getChildCount() == 1);
        assertEquals("cancelled", server.appointment(id).getString("status"));
        assertEquals("Travelling that day", server.appointment(id).getString("comments"));
        assertFalse(shows(main, "Dr. Suresh Rao"));
    }

    @Test
    public void callingThePolyclinicDialsItsNumber() throws Exception {
        book("201", 0, "09:00 - 09:15");
        book("204", 1, "15:00 - 15:30");
        // Granting CALL_PHONE first lets the tap start ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Fragment current = historyTab(0, CurrentFragment.class, 2);
        row(current, 1, R.id.call_doctor).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:04023512245", call.getData().toString());
        // The call also saves checkServices as 1, the same flag checkAfterCall sets before
        // building MainActivity.
        assertEquals("1", PreferenceUtil.loadStringValue(main, "checkServices", ""));
    }

    @Test
    public void pastAppointmentsShowTheirStatus() throws Exception {
        // One booking is completed and the other is cancelled through the patient cancel endpoint,
        // so the past tab holds one of each status.
        server.completeVisit(book("201", 0, "09:00 - 09:15"), new JSONObject());
        String cancelled = book("203", 1, "10:00 - 10:20");
        post(server, "AController/AppointmentCancelByPatient", "id", session, "appointmentid", cancelled, "comments", "Unwell");
        historyTab(1, HistoryFragment.class, 2);
        assertTrue(shows(main, "Status completed"));
        assertTrue(shows(main, "Status cancelled"));
    }

    /** Two completed visits; returns the second (the last unrated one). */
    private String twoVisits() throws Exception {
        // Both visits are completed with empty data. The second one, on the later day, is newest,
        // so it sits at row 0 of the past list.
        server.completeVisit(book("201", 0, "09:00 - 09:15"), new JSONObject());
        String id = book("203", 1, "10:00 - 10:20");
        server.completeVisit(id, new JSONObject());
        return id;
    }

    @Test
    public void pastAppointmentIsRated() throws Exception {
        String id = twoVisits();
        Fragment past = historyTab(1, HistoryFragment.class, 2);   // newest first
        row(past, 0, R.id.relative_raiseStar).performClick();
        // The rating dialog opened from a past row uses the empty tag.
        View dialog = dialog("");
        ((RatingBar) dialog.findViewById(R.id.doctor_rating)).setRating(4.5f);
        ((RatingBar) dialog.findViewById(R.id.patience_rating)).setRating(4f);
        ((RatingBar) dialog.findViewById(R.id.oic_ratingbar)).setRating(3f);
        dialog.findViewById(R.id.submit).performClick();
        // Waits on the server instead of the screen, because the submit completes only when the
        // reply arrives.
        settle(() -> server.appointment(id).optInt("doc_rating") > 0);
        JSONObject rated = server.appointment(id);
        assertEquals(5, rated.getInt("doc_rating"));   // 4.5 rounded by the server
        assertEquals(4, rated.getInt("clinic_rating"));
        assertEquals(3, rated.getInt("oic_rating"));
        // After the reply, the row's ratingBar_osi must come to show the 3 sent as oic_rating.
        settle(() -> ((RatingBar) row(past, 0, R.id.ratingBar_osi)).getRating() == 3f);
    }

    @Test
    public void complaintIsRaisedOnAPastAppointment() throws Exception {
        String id = twoVisits();
        Fragment past = historyTab(1, HistoryFragment.class, 2);
        row(past, 0, R.id.relative_raisecomplaint).performClick();
        View dialog = dialog("");
        ((EditText) dialog.findViewById(R.id.edittext_subject)).setText("Long wait");
        ((EditText) dialog.findViewById(R.id.body)).setText("Waited two hours");
        ((Spinner) dialog.findViewById(R.id.textview_purpose)).setSelection(1);
        // A settle whose condition is always true gives queued work a pass, so the spinner
        // selection is in place before submit reads it.
        settle(() -> true);
        dialog.findViewById(R.id.textview_submit).performClick();
        assertEquals(View.VISIBLE, row(past, 0, R.id.progressbar).getVisibility());   // the card's own bar
        // Spinner position 1 reaches the server as purpose complain, together with the appointment
        // id, the member's pccode and type appointment.
        settle(() -> server.feedback().length() == 1);
        JSONObject complaint = server.feedback().getJSONObject(0);
        assertEquals(id, complaint.getString("appointment_id"));
        assertEquals("complain", complaint.getString("purpose"));
        assertEquals("SEC01", complaint.getString("pccode"));
        assertEquals("Waited two hours", complaint.getString("body"));
        assertEquals("appointment", complaint.getString("type"));
    }

    @Test
    public void completedVisitRecordShowsDiagnosisLabTestsAndMedicines() throws Exception {
        book("201", 0, "09:00 - 09:15");
        String id = book("203", 1, "10:00 - 10:20");
        // The visit data holds a diagnosis, vitals, two lab tests and two medicines for the record
        // screen. The quoted gum text checks that embedded quotes are shown as sent.
        server.completeVisit(id, new JSONObject("{diseases:'Gingivitis',vitals:{Tempareture:'98.6',weight:'72',BloodPressure:'130/85',"
                + "PulseRate:'76',DiagnosticReport:'Mild \"gum\" inflammation',NextVisit:'2030-01-10'},labtests:[{strmedtestname:'CBC',"
                + "strinstruction:'Fasting',teststatus:'Pending'},{strmedtestname:'X-Ray',strinstruction:'Jaw',teststatus:'Done'}],"
                + "medicines:[{strbrandname:'Amoxil',strdose:'500mg',fk_intauid:'5',strinstruction:'After food',intprescribedquantity:'15'},"
                + "{strbrandname:'Chlorhexidine',strdose:'10ml',fk_intauid:'7',strinstruction:'Rinse',intprescribedquantity:'1'}]}"));
        // Only the second booking is completed, so the past tab has exactly one row.
        Fragment past = historyTab(1, HistoryFragment.class, 1);
        row(past, 0, R.id.relativ_viewmore).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The record screen is built from the intent the view-more tap started, so it gets that
        // intent's extras.
        PatientHistoryActivity record = Robolectric.buildActivity(PatientHistoryActivity.class, next).setup().get();
        settle(() -> shows(record, "Gingivitis") && shows(record, "130/85") && shows(record, "CBC") && shows(record, "X-Ray"));
        assertTrue(shows(record, "Mild \"gum\" inflammation"));
        ((TabLayout) record.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Medicines are on tab 2 and are only looked for after that tab is selected.
        settle(() -> shows(record, "Amoxil") && shows(record, "Chlorhexidine"));
    }

    /**
     * A missing view counts as not gone, so a wait on this keeps polling until the bar exists and
     * is hidden.
     */
    private static boolean gone(PatientHistoryActivity record, int id) {
        View bar = record.findViewById(id);
        return bar != null && bar.getVisibility() == View.GONE;
    }

    @Test
    public void visitRecordTabsStopLoadingWhenTheServerFails() {
        // With the server stopped, every request fails. The lab and medicine progress bars must
        // still end up hidden.
        server.stop();
        PatientHistoryActivity record = Robolectric.buildActivity(PatientHistoryActivity.class).setup().get();
        settle(() -> gone(record, R.id.progressbarLab));
        ((TabLayout) record.findViewById(R.id.tab_layout)).getTabAt(2).select();
        settle(() -> gone(record, R.id.progressbarMed));
    }

    @Test
    public void pastPageMadeVisibleBeforeItsViewLoads() throws Exception {
        twoVisits();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built by hand instead of through History, so the visible hint is set before the fragment
        // has a view. The list must still load both visits.
        HistoryFragment past = new HistoryFragment();
        past.setUserVisibleHint(true);   // as a pager does for the page it opens on, before adding it
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, past).commitNow();
        settle(() -> list(past).getChildCount() == 2);
    }

    /** Two referrals of a completed visit, the newest (to Care Hospital) first. */
    private Fragment referrals() throws Exception {
        String id = book("201", 0, "09:00 - 09:15");
        server.completeVisit(id, new JSONObject());
        // Two referrals are added to one completed visit, with hospitals 15 and 12. The referral
        // tab must then list two rows.
        server.refer(id, new JSONObject("{hospital:'15',hospital_type:'Empanelled Hospital',doc_name:'Dr. Rao'}"));
        server.refer(id, new JSONObject("{hospital:'12',hospital_type:'Service Hospital',doc_name:'Dr. Iyer'}"));
        return historyTab(2, ReferalFragment.class, 2);
    }

    @Test
    public void referralsAreListed() throws Exception {
        referrals();
        // The expected texts keep the screen's spacing around the colons exactly, since shows
        // compares whole strings.
        assertTrue(shows(main, "Clinic Name  :  Care Hospital Banjara Hills"));
        assertTrue(shows(main, "Clinic Name  :  Yashoda Hospital Secunderabad"));
        assertTrue(shows(main, "Hospital Type :  Service Hospital"));
        assertTrue(shows(main, "Dr. Rao"));
    }

    @Test
    public void referralIsRated() throws Exception {
        Fragment referrals = referrals();
        row(referrals, 1, R.id.relative_raiseStar).performClick();
        View dialog = dialog("show");
        ((RatingBar) dialog.findViewById(R.id.patience_rating)).setRating(4f);
        dialog.findViewById(R.id.submit).performClick();
        // Row 1 and entry 1 of the server's referral list are the same referral. The patience
        // rating of 4 must land there as clinic_rating, while entry 0 stays at 0.
        settle(() -> post(server, "RFController/GListOFReferrals", "id", session).optJSONArray("content").optJSONObject(1).optInt("clinic_rating") == 4);
        assertEquals(0, post(server, "RFController/GListOFReferrals", "id", session).getJSONArray("content").getJSONObject(0).getInt("clinic_rating"));
    }

    @Test
    public void complaintIsRaisedOnAReferral() throws Exception {
        Fragment referrals = referrals();
        // Entry 0 of the server's list matches row 0, which is tapped below. Its
        // pk_intopdreferralid must come back as the feedback's appointment_id.
        String referral = post(server, "RFController/GListOFReferrals", "id", session).getJSONArray("content").getJSONObject(0).getString("pk_intopdreferralid");
        row(referrals, 0, R.id.relative_raisecomplaint).performClick();
        View dialog = dialog("show");
        ((EditText) dialog.findViewById(R.id.edittext_subject)).setText("Referral");
        ((EditText) dialog.findViewById(R.id.body)).setText("Hospital was helpful");
        ((Spinner) dialog.findViewById(R.id.textview_purpose)).setSelection(2);
        // Spinner position 2 is sent as purpose feedback, and a referral row sends type referral.
        settle(() -> true);
        dialog.findViewById(R.id.textview_submit).performClick();
        assertEquals(View.VISIBLE, row(referrals, 0, R.id.progressbar).getVisibility());
        settle(() -> server.feedback().length() == 1);
        JSONObject feedback = server.feedback().getJSONObject(0);
        assertEquals(referral, feedback.getString("appointment_id"));
        assertEquals("referral", feedback.getString("type"));
        assertEquals("feedback", feedback.getString("purpose"));
        // The progress bar that the row shows on submit must be hidden again once the reply
        // arrives.
        settle(() -> row(referrals, 0, R.id.progressbar).getVisibility() == View.GONE);
    }

    @Test
    public void homeSheetRatesTheLastUnratedAppointment() throws Exception {
        String id = twoVisits();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At start, MainActivity must show the bottom sheet for the last unrated visit, which
        // twoVisits makes the booking with doctor 203.
        settle(() -> main.findViewById(R.id.buttom_sheet).isShown());
        assertTrue(shows(main, "Dr. Suresh Rao"));
        ((RatingBar) main.findViewById(R.id.rating_bar)).setRating(4f);
        ((RatingBar) main.findViewById(R.id.rating_doctor)).setRating(5f);
        ((RatingBar) main.findViewById(R.id.rating_osi)).setRating(3f);
        // click_first and click_third mark two options. They reach the server as DoctorInteraction
        // and App Interface, each set to 1.
        main.findViewById(R.id.click_first).performClick();
        main.findViewById(R.id.click_third).performClick();
        ((EditText) main.findViewById(R.id.suggestion_edit)).setText("Good service");
        main.findViewById(R.id.submit_feedback).performClick();
        Intent[] next = new Intent[1];
        // Submitting starts MainActivity again. The intent is popped inside the lambda and kept in
        // the array.
        settle(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        JSONObject rated = server.appointment(id);
        // doc_rating comes from rating_doctor (5), and clinic_rating from rating_bar (4).
        assertEquals(5, rated.getInt("doc_rating"));
        assertEquals(4, rated.getInt("clinic_rating"));
        assertEquals("[{\"DoctorInteraction\":\"1\",\"App Interface\":\"1\"}]", rated.getString("preferences"));
        assertEquals("Good service", server.feedback().getJSONObject(0).getString("body"));
    }

    /** Home after a call to the polyclinic: the service that Home starts, run once. */
    private CheckServices checkAfterCall() {
        savePrefs("checkServices", "1");   // left by the call
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] service = new Intent[1];
        // MainActivity starts a service when checkServices is 1. Its intent is used to build
        // CheckServices and run startCommand once, with start id 1.
        settle(() -> (service[0] = shadowOf(main).getNextStartedService()) != null);
        return Robolectric.buildService(CheckServices.class, service[0]).create().startCommand(0, 1).get();
    }

    @Test
    public void unratedListAfterACallRatesAnAppointment() throws Exception {
        twoVisits();
        // Entry 0 of the server's not-rated list is read before any screen opens. Row 0 of the
        // unrated list must rate that appointment.
        String first = post(server, "userAppController/getNotRatedAppList", "id", session).getJSONArray("content").getJSONObject(0).getString("appointmentid");
        CheckServices check = checkAfterCall();
        Intent[] opened = new Intent[1];
        settle(() -> (opened[0] = shadowOf(check).getNextStartedActivity()) != null);
        NotificationListUnRatedActivity unrated = Robolectric.buildActivity(NotificationListUnRatedActivity.class,
                opened[0]).setup().get();
        RecyclerView list = unrated.findViewById(R.id.notification_unread);
        settle(() -> list.getChildCount() == 2);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relative_raiseStar).performClick();
        // Tapping rate on a row must finish the list and start RatingActivityAfterAppointment for
        // that visit, the booking with Dr. Anil Kumar.
        assertTrue(unrated.isFinishing());
        RatingActivityAfterAppointment rating = Robolectric.buildActivity(RatingActivityAfterAppointment.class,
                shadowOf(unrated).getNextStartedActivity()).setup().get();
        assertTrue(shows(rating, "Dr. Anil Kumar"));
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4f);
        ((RatingBar) rating.findViewById(R.id.rating_doctor)).setRating(4f);
        ((RatingBar) rating.findViewById(R.id.rating_osi)).setRating(5f);
        View onTime = rating.findViewById(R.id.click_first);
        onTime.performClick();
        // A tapped option switches its background to filter_drawable_clicked.
        assertEquals(R.drawable.filter_drawable_clicked, shadowOf(onTime.getBackground()).getCreatedFromResId());
        rating.findViewById(R.id.click_second).performClick();
        // click_second is tapped twice, which toggles it back off. Punctuality is then sent as 0,
        // while onTime is sent as 1.
        rating.findViewById(R.id.click_second).performClick();
        ((EditText) rating.findViewById(R.id.suggestion_edit)).setText("On time");
        rating.findViewById(R.id.submit_feedback).performClick();
        settle(() -> server.appointment(first).optString("preferences").length() > 0);
        assertEquals("[{\"onTime\":\"1\",\"Punctuality\":\"0\"}]", server.appointment(first).getString("preferences"));
        assertEquals(4, server.appointment(first).getInt("doc_rating"));
        // Feedback sent from this screen is stored on the server with kind general.
        assertEquals("general", server.feedback().getJSONObject(0).getString("kind"));
    }

    @Test
    public void callWithNothingUnratedOpensNoList() throws Exception {
        CheckServices check = checkAfterCall();
        // With no unrated visits, the service must stop itself, open nothing and reset
        // checkServices to 0.
        settle(() -> shadowOf(check).isStoppedBySelf());
        assertNull(shadowOf(check).getNextStartedActivity());
        assertEquals("0", PreferenceUtil.loadStringValue(main, "checkServices", ""));
    }

    @Test
    public void generalGrievanceIsSent() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.relative_feedback).performClick();
        // The grievance form appears inside MainActivity, so the test waits for its purpose
        // spinner to exist.
        settle(() -> main.findViewById(R.id.textview_purpose) != null);
        ((EditText) main.findViewById(R.id.edittext_subject)).setText("Parking");
        ((EditText) main.findViewById(R.id.body)).setText("No parking near the polyclinic");
        ((Spinner) main.findViewById(R.id.textview_purpose)).setSelection(1);
        settle(() -> true);
        main.findViewById(R.id.textview_submit).performClick();
        // Success is confirmed by the server holding one entry and the body field being cleared on
        // screen.
        settle(() -> server.feedback().length() == 1 && ((EditText) main.findViewById(R.id.body)).getText().length() == 0);
        JSONObject grievance = server.feedback().getJSONObject(0);
        assertEquals("complain", grievance.getString("purpose"));
        assertEquals("No parking near the polyclinic", grievance.getString("body"));
    }

    /** 13 notifications (3 seeded, 10 bookings); opens them at the first page of ten. */
    private RecyclerView notifications() throws Exception {
        // Ten bookings with doctor 205: i / 5 puts i = 0 to 4 on day 0 and i = 5 to 9 on day 1.
        // The i % 5 terms build slots such as 08:00 - 08:10 for i = 0 and 08:40 - 08:50 for i = 4,
        // so no slot repeats within a day.
        for (int i = 0; i < 10; i++) book("205", i / 5, "08:" + i % 5 + "0 - 08:" + (i % 5 + 1) + "0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.relative_notification).performClick();
        settle(() -> main.findViewById(R.id.coordinate) != null);
        RecyclerView list = main.findViewById(R.id.coordinate).findViewById(R.id.recycler_view);
        // The first page shows ten of the 13 notifications.
        settle(() -> list.getChildCount() == 10);
        return list;
    }

    @Test
    public void notificationsArePaged() throws Exception {
        RecyclerView list = notifications();
        // The seeded card reminder is among the three entries on page 2, so it must appear only
        // after next.
        assertFalse(shows(main, "Please keep your ECHS card ready"));
        main.findViewById(R.id.next).performClick();
        settle(() -> list.getChildCount() == 3);
        assertTrue(shows(main, "Please keep your ECHS card ready"));
        main.findViewById(R.id.previous).performClick();
        settle(() -> list.getChildCount() == 10);
    }

    @Test
    public void notificationPagingEdges() throws Exception {
        RecyclerView list = notifications();
        main.findViewById(R.id.previous).performClick();
        // previous on the first page keeps the list and shows the first-page message.
        settle(() -> shows(main, "You are on first Page"));
        main.findViewById(R.id.last).performClick();
        // With 13 entries there are two pages, so last and next from the first page both lead to
        // the three-row page.
        settle(() -> list.getChildCount() == 3);
        main.findViewById(R.id.first).performClick();
        settle(() -> list.getChildCount() == 10);
        main.findViewById(R.id.next).performClick();
        settle(() -> list.getChildCount() == 3);
    }

    @Test
    public void cancelNeedsAReason() throws Exception {
        String id = book("201", 0, "09:00 - 09:15");
        book("203", 1, "10:00 - 10:20");
        Fragment current = historyTab(0, CurrentFragment.class, 2);
        row(current, 0, R.id.relative_cancelbooking).performClick();
        // Submitting the cancel dialog without a reason must give the please_fill_comments toast.
        dialog("show").findViewById(R.id.textview_submit).performClick();
        assertEquals(main.getString(R.string.please_fill_comments), latestToast());
        settle(() -> true);
        // One settle pass later, the server must still have the booking as booked.
        assertEquals("booked", server.appointment(id).getString("status"));
    }

    @Test
    public void cancelledOrRatedAppointmentsAreNotRatedAgain() throws Exception {
        String rated = book("203", 0, "10:00 - 10:20");
        server.completeVisit(rated, new JSONObject());
        post(server, "FeedBack/SetRanking", "id", session, "appointment_id", rated, "doc_rating", "4.0", "clinic_rating", "4.0", "oic_rating", "4.0");
        post(server, "AController/AppointmentCancelByPatient", "id", session, "appointmentid", book("203", 1, "10:00 - 10:20"), "comments", "Unwell");
        server.completeVisit(book("203", 2, "10:00 - 10:20"), new JSONObject());
        Fragment past = historyTab(1, HistoryFragment.class, 3);   // newest first: unrated, cancelled, rated
        // Row 1 is the cancelled visit and row 2 the one rated through FeedBack/SetRanking. Both
        // refuse with toasts, and row 0 opens a dialog that needs a doctor rating.
        row(past, 1, R.id.relative_raiseStar).performClick();
        assertEquals("You cannot give rating as it is cancelled Appointment", latestToast());
        row(past, 1, R.id.relative_raisecomplaint).performClick();
        assertEquals("You cannot give feedback as it is cancelled Appointment", latestToast());
        row(past, 2, R.id.relative_raiseStar).performClick();
        assertEquals("Rating already submitted", latestToast());
        row(past, 0, R.id.relative_raiseStar).performClick();
        dialog("").findViewById(R.id.submit).performClick();
        assertEquals(main.getString(R.string.please_give_doctor_rating), latestToast());
    }

    @Test
    public void expiredSessionReturnsToSplash() {
        // A session the server never issued makes every History request fail.
        savePrefs("session", "expired");
        historyTab(1, HistoryFragment.class, 0);
        assertSplashStarts(3);   // the current, past and referral tabs
        // The logout saves loginStatus as failed.
        assertEquals("failed", PreferenceUtil.loadStringValue(main, "loginStatus", ""));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Notifications on a fresh MainActivity with the same bad session must start the splash
        // screen once more.
        main.findViewById(R.id.relative_notification).performClick();
        assertSplashStarts(1);
    }

    /** Waits for the screens to log out: each starts the splash screen in a new, cleared task. */
    private void assertSplashStarts(int count) {
        // Drains every started intent on each poll until exactly count have been gathered. Each
        // must be the splash screen in a new task, and main must be finishing.
        List<Intent> starts = new ArrayList<>();
        settle(() -> {
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) starts.add(next);
            return starts.size() == count;
        });
        assertTrue(main.isFinishing());
        for (Intent next : starts) {
            assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(TestSupport.newTask(next));
        }
    }

    @Test
    public void repliesAfterTheScreenIsClosedAreDropped() {
        savePrefs("session", "expired");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        main.findViewById(R.id.relative_history).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        View pager = main.findViewById(R.id.view_pager);
        // Measuring the pager at a fixed 480 by 800 size lets it build its pages, whose requests
        // then go out with the expired session.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        main.findViewById(R.id.relative_notification).performClick();
        main.getSupportFragmentManager().executePendingTransactions();   // both screens' requests are out
        // The activity is torn down before the replies arrive. Because the session is expired,
        // those replies would otherwise start the splash screen.
        home.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1500;
        // settle used as a plain wait of about 1.5 seconds. After it, the late replies must not
        // have started any activity.
        settle(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
