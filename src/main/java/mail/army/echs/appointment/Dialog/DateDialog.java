/*
 * Shows a spinner date picker titled "Date Of Retirement" and hands the picked date to the host
 * activity as text. The picker starts at the current date. Each change rewrites the display view
 * as year-month-day, and Done reads that view back, so the shown text is exactly the value
 * delivered. Done passes it to the activity's ItemSelectedListner.onSelectedDate and closes; No
 * closes without any callback.
 */
package mail.army.echs.appointment.Dialog;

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

public class DateDialog extends DialogFragment {

    private DatePicker datePicker;
    private TextView textViewDisplay, textViewDone, textViewNo, textViewTittle;
    private View rootView;



    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which is why this
        // runs at the start of onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Taps outside no longer close the dialog, so it ends through No, Done or the back key.
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.datepicker_dialog, container, false);

        datePicker = rootView.findViewById(R.id.spinner_date_picker);
        textViewDisplay = rootView.findViewById(R.id.display);
        textViewDone = rootView.findViewById(R.id.done);
        textViewNo = rootView.findViewById(R.id.no);
        textViewTittle = rootView.findViewById(R.id.textview_tittle);

        textViewTittle.setText("Date Of Retirement");

        textViewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();



            }
        });

        // Seeds the picker with today's year, month and day in the device's default time zone.
        final Calendar c = Calendar.getInstance();

         c.setTimeInMillis(System.currentTimeMillis());
        textViewDone.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Only the date-change listener below fills the display, so an untouched picker
                // leaves it empty and Done shows a prompt instead. Otherwise the host activity
                // must implement ItemSelectedListner, because the cast throws ClassCastException
                // if it does not.
                if (TextUtils.isEmpty(textViewDisplay.getText().toString().trim())) {
                    Toast.makeText(getActivity(), R.string.please_select_date, Toast.LENGTH_SHORT).show();
                } else {
                    ((ItemSelectedListner)getActivity()).onSelectedDate(textViewDisplay.getText().toString());
                    dismiss();
                }

            }
        });
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                @Override
                public void onDateChanged(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                    // DatePicker months are zero-based, hence the +1. The parts are not
                    // zero-padded, so monthOfYear 0 and dayOfMonth 5 produce "-1-5" after the
                    // year.
                    String datePoint = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    textViewDisplay.setText(datePoint);
                }
            });




        return rootView;
    }

    /**
     * The host activity implements this to receive the formatted date string when Done succeeds.
     */
    public interface ItemSelectedListner {
        public void onSelectedDate(String value);
    }



}
