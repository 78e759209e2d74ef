/*
 * Checks and requests, as one group, the camera permission and the external storage read and write
 * permissions.
 */
package mail.army.echs.appointment.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The permissions the profile picture needs: the camera, and storage for the captured or picked file.
 */
public class PermissionCheck {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static boolean checkPermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            // Returns false at the first permission not granted, so true means all three are
            // granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity) {
        // Request code 100 is what the activity's onRequestPermissionsResult receives for this
        // request.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 100);
    }
}
