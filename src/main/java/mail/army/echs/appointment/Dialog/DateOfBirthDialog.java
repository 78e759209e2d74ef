/*
 * Shows the shared date-picker layout under the date-of-birth title and returns the chosen date to
 * the host activity as a year-month-day string. Picker changes write the formatted date into the
 * display view. Done sends that text to ItemSelectedListner.onSelected and dismisses, while No
 * only dismisses. If the user never moved the picker, Done shows a try-again toast and keeps the
 * dialog open.
 */
package mail.army.echs.appointment.Dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import mail.army.echs.appointment.R;

public class DateOfBirthDialog extends DialogFragment {

    private DatePicker datePicker;
    private TextView textViewDisplay, textViewDone, textViewNo, textViewTittle;
    private View rootView;



    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // This must come before the dialog's content view is set, which is why it happens inside
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside taps are ignored, so the dialog closes only through No, Done or back.
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.datepicker_dialog, container, false);
        textViewNo = rootView.findViewById(R.id.no);
        datePicker = rootView.findViewById(R.id.spinner_date_picker);

        textViewDisplay = rootView.findViewById(R.id.display);
        textViewDone = rootView.findViewById(R.id.done);
        textViewTittle = rootView.findViewById(R.id.textview_tittle);
        textViewTittle.setText(R.string.date_of_birth);

        textViewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();

            }
        });

        // Today's date in the default time zone becomes the picker's starting position.
        final Calendar c = Calendar.getInstance();

        c.setTimeInMillis(System.currentTimeMillis());
        textViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The display text is written only by the change listener, so an unchanged picker
                // means an empty string here. The host activity must implement this class's
                // ItemSelectedListner, or the cast throws ClassCastException.
                if (TextUtils.isEmpty(textViewDisplay.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                } else {
                    ((ItemSelectedListner) getActivity()).onSelected(textViewDisplay.getText().toString());
                    dismiss();
                }

            }
        });
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                        // The +1 converts the picker's zero-based month. There is no zero padding,
                        // so monthOfYear 11 and dayOfMonth 3 give "-12-3" after the year.
                        String datePoint = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        textViewDisplay.setText(datePoint);
                    }
                });




        return rootView;
    }

    /**
     * This is a separate interface from the one in DateDialog, so an activity hosting both dialogs
     * implements each.
     */
    public interface ItemSelectedListner {
        public void onSelected(String value);
    }



}
