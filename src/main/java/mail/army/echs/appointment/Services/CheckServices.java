/*
 * Each start reads the one-shot flag, resets it and posts the saved session id through
 * VolleyService. On a reply it opens the unrated list or does nothing. Every path, including the
 * early return and the error callback, ends in stopSelf with this start's id.
 */
package mail.army.echs.appointment.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import mail.army.echs.appointment.Activity.NotificationListUnRatedActivity;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Utility.PreferenceUtil;

/**
 * After a call to the polyclinic ("checkServices" = "1") asks for the unrated appointments, with
 * the call that NotificationListUnRatedActivity makes, and opens that list only when some are
 * unrated, so that the user can rate them; then stops.
 */
public class CheckServices extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A missing flag loads as "", which, like "0", ends this start at once.
        if (!PreferenceUtil.loadStringValue(this, "checkServices", "").equals("1")) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The flag is cleared before the request, so a start that arrives while this one is
        // waiting finds "0" and stops.
        PreferenceUtil.saveStringValue(this, "checkServices", "0");
        HashMap<String, String> map = new HashMap<>();
        map.put("id", PreferenceUtil.loadStringValue(this, "session", ""));
        new VolleyService(new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                JSONArray unrated = response.optJSONArray("content");
                // optJSONArray gives null when "content" is missing or is not an array, and that
                // counts as nothing unrated.
                if (unrated != null && unrated.length() > 0) {
                    // NEW_TASK is needed because the activity is started from a service context,
                    // which has no task of its own.
                    startActivity(new Intent(CheckServices.this, NotificationListUnRatedActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                // stopSelf with startId stops the service only if no later start has arrived
                // since.
                stopSelf(startId);
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                stopSelf(startId);
            }
        }, this).postMethodWithParameters("POSTCALL",
                "https://appointments.example/PCMISANDROID/ECHS/userAppController/getNotRatedAppList", map);
        // NOT_STICKY means the system does not restart the service with a null intent if it is
        // killed while waiting.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
