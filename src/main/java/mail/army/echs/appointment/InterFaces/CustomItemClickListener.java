/*
 * A callback for a click that carries the clicked view and one string value.
 */
package mail.army.echs.appointment.InterFaces;

import android.view.View;

public interface CustomItemClickListener {
    void onItemClick(View v, String value);
}
