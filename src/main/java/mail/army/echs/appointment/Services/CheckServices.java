package mail.army.echs.appointment.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import mail.army.echs.appointment.Activity.NotificationListUnRatedActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

/**
 * After a call to the polyclinic ("checkServices" = "1") opens the list of unrated appointments
 * so that the user can rate them; then stops.
 */
public class CheckServices extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PreferenceUtil.loadStringValue(this, "checkServices", "").equals("1")) {
            PreferenceUtil.saveStringValue(this, "checkServices", "0");
            startActivity(new Intent(this, NotificationListUnRatedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
