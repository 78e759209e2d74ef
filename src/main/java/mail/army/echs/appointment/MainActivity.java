/*
 * Runs the app's main screen: a fragment container (frame_layout) under a row of tabs, plus a top
 * bar with a menu, a language label and a back arrow. onCreate may show an invite dialog when the
 * saved login status is "Success", queues an app-version lookup, binds the views, warns when there
 * is no network, and loads the home fragment. Each tab tap swaps the fragment through
 * changeFragment and recolours the tab labels, and back presses return to the home fragment. The
 * version lookup fetches the store page with Volley, then VersionChecker, then compares the result
 * with the installed versionName and may prompt an update.
 */
package mail.army.echs.appointment;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import mail.army.echs.appointment.Activity.AccountActivity;
import mail.army.echs.appointment.Activity.AppInfoActivity;
import mail.army.echs.appointment.Activity.ContactWebActivity;
import mail.army.echs.appointment.Activity.LanguageActivity;
import mail.army.echs.appointment.Dialog.InternetCheckDialog;
import mail.army.echs.appointment.Dialog.InviteDialog;
import mail.army.echs.appointment.Dialog.LanguageDialog;
import mail.army.echs.appointment.Fragment.FeedbackFragment;
import mail.army.echs.appointment.Fragment.NotificationFragment;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.HelperClasses.VersionChecker;
import mail.army.echs.appointment.ParentFragments.DoctorFilterFragment;
import mail.army.echs.appointment.ParentFragments.HistoryCurrentFragment;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Window in milliseconds within which a second back press closes the screen.
     */
    private static final int TIME_DELAY = 2000;
    /**
     * Static, so the last press time outlives this activity instance within the process; it starts
     * at 0, so the first press of a run only shows the toast.
     */
    private static long back_pressed;
    private RelativeLayout relativeLayoutShare, relativeLayoutHistory, relativeLayoutFeedback, relativeLayoutNotification, relativeHome, relativeLayoutAccount, relativeLayoutHome, back_arrow;
    private TextView textViewHistory, textViewHistoryhm, textview_home, textViewFeedback, textViewFeedbackhm, textViewNotification, textViewNotificationhm, change_language, textViewHomeIcon;
    private int revealX;
    private int revealY;
    /**
     * Set only when onCreate shows the invite dialog, otherwise null, which is why the account tap
     * checks it before dismissing.
     */
    private InviteDialog dialogFragment;
    private ImageView image_menu, notifications;
    private WebView webview_one;
    /**
     * Appended as-is to the document-viewer query in the menu's empanelled action, without URL
     * encoding.
     */
    public String CALL_EMPARNELLED = "http://echs.gov.in/img/emp/hyd.pdf";
    private View root_layout;
    private TextView textview_real_noti;

    private void GetVersionCode() {
        // A new request queue is built on every call, using the network stack that VolleyService
        // supplies for this context.
        RequestQueue requestQueue = Volley.newRequestQueue(this, VolleyService.stack(this));

        // The body of this page request is not used; a successful response only serves as the
        // trigger that starts VersionChecker.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://play.google.com/store/apps/details?id=com.Intellobots.Tasa.ECHS.Appointments&hl=en",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // VersionChecker reads the store page off the main thread and hands the
                        // result back to onPostExecute on the main thread, so the UI never waits
                        // for that lookup. On failure the result is null.
                        new VersionChecker() {
                            @Override
                            protected void onPostExecute(String result) {
                                latestVersion = result;
                                if (latestVersion != null && !latestVersion.isEmpty()) {
                                    // Stays "0" if the package lookup fails, so any latest version
                                    // with a non-zero part prompts an update, e.g. "0" against
                                    // "2.1" gives order 0 - 2 = -2.
                                    String currentVersion = "0";
                                    try {

                                        currentVersion = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionName;
                                        Log.d("currentVersion", currentVersion);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Versions are compared part by part as numbers, a missing
                                        // part counting as 0: "1.10" ranks above "1.9", "1.2.3" below
                                        // "1.3". A part that is not a number throws
                                        // NumberFormatException, which the empty catch turns into no
                                        // prompt.
                                        String[] current = currentVersion.split("\\."), latest = latestVersion.split("\\.");
                                        int order = 0;
                                        // The loop stops at the first part that differs, so order
                                        // keeps the sign of that difference; "1.4" against "1.4.1"
                                        // is 0, 0, then 0 - 1 = -1.
                                        for (int i = 0; order == 0 && i < Math.max(current.length, latest.length); i++) {
                                            order = (i < current.length ? Integer.valueOf(current[i]) : 0) - (i < latest.length ? Integer.valueOf(latest[i]) : 0);
                                        }
                                        // Only a negative order (installed older than the store)
                                        // shows the dialog; equal or newer versions show nothing.
                                        if (order < 0) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                            // Not cancelable, so back or an outside tap cannot
                                            // close it; only its two buttons can.
                                            builder.setMessage(R.string.update_apk)
                                                    .setCancelable(false)
                                                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                // The market: scheme opens the store app; when no
                                                                // app handles it, ActivityNotFoundException drops to
                                                                // the web page in a browser.
                                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Intellobots.Tasa.ECHS.Appointments")));
                                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.Intellobots.Tasa.ECHS.Appointments")));
                                                            }

                                                        }
                                                    })
                                                    .setNegativeButton("Remainder Later", new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, final int id) {
                                                            // Only closes the dialog; the check runs again the
                                                            // next time onCreate runs.
                                                            dialog.cancel();
                                                        }
                                                    });
                                            builder.show();

                                        }
                                    } catch (NumberFormatException e) {

                                    }
                                }
                            }
                        }.execute();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The message is read into a local and nothing else happens, so a failed page
                // request ends the version check without any message.
                String exception = error.getMessage();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The map is empty, so the request carries no extra parameters.
                return createParams();
            }

            protected HashMap<String, String> createParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Written when VersionChecker hands its result back and read right after in the same callback;
     * stays null until the first successful lookup.
     */
    String latestVersion;

    private void InviteEmailCall() {
        // The chooser lists apps that accept a plain-text send; the subject and body carry the
        // invitation text and store link.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Invitation for 'ECHS Appointment' Mobile App");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "You are being invited to join 'ECHS Appointment' mobile application. Please click the link below to download & install the App.\nhttps://play.google.com/store/apps/details?id=com.Intellobots.Tasa.ECHS.Appointments&hl=en");
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            // Reached when no app can take the send intent; the user gets an alert instead of a
            // crash.
            HelperClass.ShowAlertBox(MainActivity.this, "There is no email client installed.");
        }
    }

    /**
     * Holds the fragment last passed to changeFragment by onClick or onCreate; onBackPressed
     * switches fragments without updating it.
     */
    Fragment currentFragment;

    /**
     * Replaces whatever is in frame_layout and records each switch on the back stack under the
     * same name "tag". commit() schedules the change on the main thread and throws if called after
     * the activity's state has been saved.
     */
    private void changeFragment(Fragment fragment) {
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, fragment);
        fragmentTransaction.addToBackStack("tag");
        fragmentTransaction.commit();

    }

    private void imageMenu() {
        // The theme wrapper gives the popup the popupMenuStyle look; the menu is anchored under
        // image_menu.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(MainActivity.this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, image_menu);
        popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nextupdate:
                        startActivity(new Intent(MainActivity.this, LanguageActivity.class));
                        return true;

                    case R.id.Contact:
                        startActivity(new Intent(MainActivity.this, ContactWebActivity.class));
                        return true;

                    case R.id.app_info:
                        startActivity(new Intent(MainActivity.this, AppInfoActivity.class));
                        return true;

                    case R.id.empannelled:
                        // JavaScript is turned on so the document viewer page can render the PDF
                        // inside webview_one.
                        webview_one.getSettings().setJavaScriptEnabled(true);
                        webview_one.getSettings().setJavaScriptEnabled(true);
                        webview_one.loadUrl("http://docs.google.com/gview?embedded=true&url=" + CALL_EMPARNELLED);
                        return true;

                }
                // Ids not matched above are still reported as handled, so the click goes no
                // further.
                return true;
            }
        });


        popupMenu.show();
    }


    @Override
    public void onBackPressed() {
        // Every back press first resets to the home fragment and the home styling, the same state
        // the home tab sets, before deciding whether to exit. Example: a press at 10000 ms stores
        // 10000; a press at 11500 ms passes 10000 + 2000 > 11500 and closes the screen, while one
        // at 12500 ms only shows the toast again.
        changeFragment(new DoctorFilterFragment());
        textViewHistoryhm.setVisibility(View.GONE);
        textViewHomeIcon.setVisibility(View.VISIBLE);
        relativeLayoutHome.setVisibility(View.VISIBLE);
        back_arrow.setVisibility(View.GONE);
        textViewNotificationhm.setVisibility(View.GONE);
        textViewFeedbackhm.setVisibility(View.GONE);
        textViewNotification.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
        textViewHistory.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
        textview_home.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
        textViewFeedback.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
        // A second back press within TIME_DELAY exits the app
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            HelperClass.showToast(this, "Press once again to exit!");
        }
        // Updated after the check, so the comparison always uses the previous press time.
        back_pressed = System.currentTimeMillis();

    }


    @Override
    public void onClick(View v) {
        // Each tab case sets the same views in full: it swaps the fragment, shows the back arrow
        // or the home icon, shows one matching header text view, and paints exactly one tab label
        // colorPrimary and the rest black. A new case must set all of these, or labels from the
        // previous tab stay visible.
        switch (v.getId()) {
            case R.id.notifications:
                // The bell icon opens notifications without recolouring the tab labels or hiding
                // the header text views; it shows textview_real_noti, which none of the other
                // cases or onBackPressed set back to hidden.
                currentFragment = new NotificationFragment();
                changeFragment(currentFragment);
                back_arrow.setVisibility(View.VISIBLE);
                textViewHomeIcon.setVisibility(View.GONE);
                relativeLayoutHome.setVisibility(View.GONE);
                textview_real_noti.setVisibility(View.VISIBLE);
                break;
            case R.id.relative_history:
                currentFragment = new HistoryCurrentFragment();
                changeFragment(currentFragment);
                textViewHomeIcon.setVisibility(View.GONE);
                back_arrow.setVisibility(View.VISIBLE);
                relativeLayoutHome.setVisibility(View.GONE);
                textViewHistoryhm.setVisibility(View.VISIBLE);
                textViewNotificationhm.setVisibility(View.GONE);
                textViewFeedbackhm.setVisibility(View.GONE);
                textViewFeedback.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textview_home.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textViewNotification.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textViewHistory.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                break;
            case R.id.relative_home:
                currentFragment = new DoctorFilterFragment();
                changeFragment(currentFragment);
                back_arrow.setVisibility(View.GONE);
                textViewHistoryhm.setVisibility(View.GONE);
                textViewHomeIcon.setVisibility(View.VISIBLE);
                relativeLayoutHome.setVisibility(View.VISIBLE);
                textViewNotificationhm.setVisibility(View.GONE);
                textViewFeedbackhm.setVisibility(View.GONE);
                textViewNotification.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textViewHistory.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textview_home.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                textViewFeedback.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));

                break;
            case R.id.relative_notification:
                currentFragment = new NotificationFragment();
                changeFragment(currentFragment);
                back_arrow.setVisibility(View.VISIBLE);
                textViewHomeIcon.setVisibility(View.GONE);
                relativeLayoutHome.setVisibility(View.GONE);
                textViewHistoryhm.setVisibility(View.GONE);
                textViewFeedbackhm.setVisibility(View.GONE);
                textViewNotificationhm.setVisibility(View.VISIBLE);
                textview_home.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textViewHistory.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textViewFeedback.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textViewNotification.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                break;
            case R.id.relative_feedback:
                currentFragment = new FeedbackFragment();
                changeFragment(currentFragment);
                back_arrow.setVisibility(View.VISIBLE);
                textViewHomeIcon.setVisibility(View.GONE);
                relativeLayoutHome.setVisibility(View.GONE);
                textViewHistoryhm.setVisibility(View.GONE);
                textViewNotificationhm.setVisibility(View.GONE);
                textViewFeedbackhm.setVisibility(View.VISIBLE);
                textViewHistory.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textViewNotification.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textview_home.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                textViewFeedback.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                break;

            case R.id.relative_backarrow:
                // Goes through onBackPressed, so tapping the arrow also counts toward the
                // two-press exit.
                onBackPressed();
                break;
            case R.id.relative_account:
                startActivity(new Intent(this, AccountActivity.class));
                // Closes the invite dialog, if onCreate showed one, once the account screen has
                // been launched.
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The default " " never equals "Success", so without a stored status no invite dialog
        // appears.
        String logStatus = PreferenceUtil.loadStringValue(this, "loginStatus", " ");
        if (logStatus.equals("Success")) {

            FragmentManager fragmentManager = getFragmentManager();
            dialogFragment = new InviteDialog();
            dialogFragment.show(fragmentManager, "dialog");
        } else if (dialogFragment != null) {

            dialogFragment.dismiss();
        }

        try {
            // This only queues the request; its results arrive later on the main thread, after the
            // views below are bound. Anything thrown while building or queuing it is swallowed, so
            // screen setup continues.
            GetVersionCode();
        } catch (Exception e) {

        }
        // The findViewById calls must come after setContentView, and listeners are set only after
        // these fields are filled.
        relativeLayoutShare = findViewById(R.id.relative_share);
        relativeLayoutHistory = findViewById(R.id.relative_history);
        relativeLayoutFeedback = findViewById(R.id.relative_feedback);
        relativeLayoutNotification = findViewById(R.id.relative_notification);
        relativeHome = findViewById(R.id.relative_home);
        relativeLayoutAccount = findViewById(R.id.relative_account);
        textview_home = findViewById(R.id.textview_home);
        textViewHistory = findViewById(R.id.textview_history);
        textViewHistoryhm = findViewById(R.id.textview_historyhm);
        relativeLayoutHome = findViewById(R.id.relative_home_image);
        textViewHomeIcon = findViewById(R.id.textviewhome);
        textViewNotificationhm = findViewById(R.id.textview_notificationhm);
        textViewNotification = findViewById(R.id.textview_notification);
        textViewFeedback = findViewById(R.id.textview_feedback);
        textViewFeedbackhm = findViewById(R.id.textview_feedbackhm);
        image_menu = findViewById(R.id.image_menu);
        back_arrow = findViewById(R.id.relative_backarrow);
        webview_one = findViewById(R.id.webview_one);
        change_language = findViewById(R.id.change_language);
        root_layout = findViewById(R.id.frame_layout);
        notifications = findViewById(R.id.notifications);
        textview_real_noti = findViewById(R.id.textview_real_noti);

        relativeLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteEmailCall();
            }
        });

        // With no connection, a dialog is shown but setup still continues and the home fragment is
        // loaded.
        Boolean isInternetPresent = HelperClass.isNetworkConnected(this);
        if (!isInternetPresent) {
            android.app.FragmentManager fm = getFragmentManager();
            InternetCheckDialog internetCheckDialog = new InternetCheckDialog();
            internetCheckDialog.show(fm, "");
        }

        image_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageMenu();
            }
        });

        back_arrow.setOnClickListener(this);
        relativeLayoutFeedback.setOnClickListener(this);
        relativeLayoutNotification.setOnClickListener(this);
        relativeLayoutHistory.setOnClickListener(this);
        relativeHome.setOnClickListener(this);
        relativeLayoutAccount.setOnClickListener(this);
        notifications.setOnClickListener(this);
        // The first home fragment also goes on the back stack through changeFragment.
        currentFragment = new DoctorFilterFragment();
        changeFragment(currentFragment);
        // Only "hi" and "te" get their own labels; any other stored value, including the empty
        // default, shows "ENG".
        String language = PreferenceUtil.loadStringValue(MainActivity.this, "language", "");
        if (language.equals("hi"))
            change_language.setText("हि");
        else if (language.equals("te"))
            change_language.setText("తె");
        else
            change_language.setText("ENG");
        // Tapping the language label opens LanguageDialog; the label itself is set only here in
        // onCreate.
        change_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                LanguageDialog languageDialog = new LanguageDialog();
                languageDialog.show(fm, " ");
            }
        });
    }
}
