/*
 * Dialog that asks for three star ratings from the doctor, patience and OIC bars and hands them to
 * the host as one string. Each bar's change listener copies its value into a float field, while
 * submit checks the bars themselves, rejecting the first one left at zero with a toast and
 * otherwise passing the joined values to the listener set by setItemClickedListner.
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

public class RatingDialog extends DialogFragment {
    private TextView textViewCancel, submit;
    private RatingBar doctor_rating, patience_rating, oic_ratingbar;
    private ItemSelectedListner listner;
    /**
     * Package-private copies of the bar values, 0 until a bar is changed.
     */
    float doctorRating, patienceRating, oicRating;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.rating_dialog, null, false);
        // requestFeature must be called before the dialog's content is installed, which is why the
        // title is removed here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        textViewCancel = view.findViewById(R.id.textview_cancel);
        doctor_rating = view.findViewById(R.id.doctor_rating);
        patience_rating = view.findViewById(R.id.patience_rating);
        oic_ratingbar = view.findViewById(R.id.oic_ratingbar);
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
                // Checks read the bars, not the float fields, in doctor, patience, OIC order; only
                // the first empty bar is reported per tap.
                if (doctor_rating.getRating() == 0) {
                    HelperClass.showToast(getActivity(), getString(R.string.please_give_doctor_rating));

                } else if (patience_rating.getRating() == 0) {
                    HelperClass.showToast(getActivity(), getString(R.string.hospital_rat));

                }
                else if(oic_ratingbar.getRating()==0){
                    HelperClass.showToast(getActivity(), getString(R.string.oic_rat));

                }

                else {
                    // The fields are floats and keep half-star steps, so 3.5, 4.5 and 2.5 become
                    // "3.5//4.5//2.5".
                    String ratings = doctorRating+"//"+patienceRating+"//"+oicRating;
                    // Submit never dismisses the dialog; with no listener set, a valid tap does
                    // nothing.
                    if (listner != null)
                        listner.onSelected(ratings);
                }
            }
        });

        doctor_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                doctorRating = rating;
            }
        });
        patience_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                patienceRating = rating;
            }
        });
        oic_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            oicRating = rating;
            }
        });
        return view;
    }

    /**
     * Must be called for submit to report anything; a later call replaces the earlier listener.
     */
    public void setItemClickedListner(ItemSelectedListner listner) {
        this.listner = listner;
    }

    /**
     * Receives the ratings string with the doctor, patience and OIC values joined by "//".
     */
    public interface ItemSelectedListner {
        void onSelected(String menuName);
    }
}
