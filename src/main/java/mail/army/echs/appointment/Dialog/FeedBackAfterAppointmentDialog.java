/*
 * Shows an appointment feedback layout. On its first press, the rate button hides the message
 * text, reveals the rating bar and relabels itself "Submit". Views are looked up in onViewCreated,
 * after onCreateView has inflated the layout.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import mail.army.echs.appointment.R;

public class FeedBackAfterAppointmentDialog extends DialogFragment {

    private TextView rate;
    private RatingBar rating_the_app;
    /**
     * Counts presses of the rate button, and only the value 1 changes the screen.
     */
    int clickCount = 0;
    private TextView text_dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_details_two, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        rate = view.findViewById(R.id.rate);
        rating_the_app = view.findViewById(R.id.rating_the_app);
        text_dialog = view.findViewById(R.id.text_dialog);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The count is raised before the check, so the first press sees 1. Later presses
                // only increase the count and leave the views as they are.
                clickCount++;

                // First click reveals the rating bar and turns the button into "Submit"
                if (clickCount == 1) {

                    rating_the_app.setVisibility(View.VISIBLE);
                    text_dialog.setVisibility(View.GONE);
                    rate.setText("Submit");
                }


            }
        });
    }
}
