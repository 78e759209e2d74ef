/*
 * Fetches and lists the appointments the current session user has not yet rated. On creation,
 * getVolley installs the response callback through getALlUnRated and then posts the stored
 * "session" id. Each entry in the response's "content" array becomes a
 * NotificationAlertDataRetriver in a list that is shown through NotificationDetailsAdapter in a
 * vertical RecyclerView. Leaving goes through moveTaskToBack, and the back key is intercepted.
 */
package mail.army.echs.appointment.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Adapters.NotificationDetailsAdapter;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.NotificationAlertDataRetriver;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListUnRatedActivity extends AppCompatActivity {
    private RecyclerView notification_unread;
    private VolleyService volleyService;
    private IResult iResult;
    /**
     * Filled only by the response callback and never cleared, so it holds the results of the
     * single request made in onCreate.
     */
    private ArrayList<NotificationAlertDataRetriver> notificationAlertDataRetrivers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification_unrated_layout);
        notification_unread = findViewById(R.id.notification_unread);

        notificationAlertDataRetrivers = new ArrayList<>();

        getVolley();

    }

    public void getVolley() {
        // Must come first: the VolleyService constructor receives iResult, which is only non-null
        // once this has run.
        getALlUnRated();

        if (HelperClass.isNetworkConnected(this)) {
            HashMap<String, String> map = new HashMap<>();
            // An absent session id is sent as an empty string.
            map.put("id", PreferenceUtil.loadStringValue(this, "session", ""));
            volleyService = new VolleyService(iResult, NotificationListUnRatedActivity.this);
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/userAppController/getNotRatedAppList", map);
        } else {
            HelperClass.showToast(this, getString(R.string.internetCheck));
        }
    }


    public void getALlUnRated() {

        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    // Parses the response text into a new JSONObject before reading "content".
                    JSONObject responseJson = new JSONObject(String.valueOf(response));
                    // There is no status check; a missing "content" key or any missing field ends
                    // up in the catch, and the adapter is not set.
                    JSONArray content = responseJson.getJSONArray("content");
                    // Copies eight string fields of each appointment into one model object, in the
                    // server's order.
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject jsonObject = content.getJSONObject(i);
                        String pccode = jsonObject.getString("pccode");
                       String name= jsonObject.getString("strpolyclinicname");
                        String userid= jsonObject.getString("user_id");
                        String docname= jsonObject.getString("doc_name");
                        String status= jsonObject.getString("status");
                        String app_date= jsonObject.getString("app_date");
                        String app_timeslot= jsonObject.getString("app_timeslot");
                        String appointmentid= jsonObject.getString("appointmentid");
                        NotificationAlertDataRetriver notificationAlertDataRetriver = new NotificationAlertDataRetriver();
                        notificationAlertDataRetriver.setmPccode(pccode);
                        notificationAlertDataRetriver.setmDate(app_date);
                        notificationAlertDataRetriver.setmDoctorName(docname);
                        notificationAlertDataRetriver.setmIds(userid);
                        notificationAlertDataRetriver.setmStatus(status);
                        notificationAlertDataRetriver.setmClinicName(name);
                        notificationAlertDataRetriver.setmTimeSlot(app_timeslot);
                        notificationAlertDataRetriver.setmAppointmentIds(appointmentid);
                        notificationAlertDataRetrivers.add(notificationAlertDataRetriver);
                    }
                    // The adapter and layout manager are attached only after the whole array has
                    // been parsed.
                    NotificationDetailsAdapter notificationDetailsAdapter = new NotificationDetailsAdapter(NotificationListUnRatedActivity.this, notificationAlertDataRetrivers);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NotificationListUnRatedActivity.this);
                    notification_unread.setLayoutManager(linearLayoutManager);
                    notification_unread.setAdapter(notificationDetailsAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // String concatenation turns a null error message into the text "null".
                HelperClass.showToast(NotificationListUnRatedActivity.this, "" + error.getMessage());
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background and then closes this activity.
        moveTaskToBack(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses return false here and never reach the superclass onKeyDown; all other
        // keys are passed on to it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Disable Back
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
