/*
 * A callback for a click that carries the clicked view, a name and a code.
 */
package mail.army.echs.appointment.InterFaces;

import android.view.View;

public interface CustomItemClick {
    void onItemClick(View v, String name, String code);
}
