/*
 * Single-bar rating dialog: the bar's listener stores its value, and submit either shows a toast
 * when the bar reads zero or passes the value as text to the listener set by
 * setItemClickedListner. Cancel dismisses the dialog; submit leaves it open.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.R;

public class RatingReferralDialog extends DialogFragment {
    private TextView textViewCancel, submit;
    private RatingBar patience_rating;
    private ItemSelectedListner listner;
    /**
     * Last value reported by the bar; 0 until it changes.
     */
    private float patienceRating;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rating_refferal_dialog, null, false);
        // Called before any content is set on the dialog, as requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        textViewCancel = view.findViewById(R.id.textview_cancel);
        patience_rating = view.findViewById(R.id.patience_rating);
        submit = view.findViewById(R.id.submit);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patience_rating.getRating() == 0) {
                    HelperClass.showToast(getActivity(), getString(R.string.hospital_rating));
                } else {
                    // String.valueOf on the float gives e.g. "4.0" for four stars or "2.5" for two
                    // and a half.
                    String rating = String.valueOf(patienceRating);
                    // Without a listener a valid submit has no effect.
                    if (listner != null)
                        listner.onSelected(rating);
                }
            }
        });

        patience_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                patienceRating = rating;
            }
        });
        return view;
    }

    /**
     * Replaces any earlier listener; until it is called, submit reports nothing.
     */
    public void setItemClickedListner(ItemSelectedListner listner) {
        this.listner = listner;
    }

    public interface ItemSelectedListner {
        void onSelected(String menuName);
    }
}
