/*
 * Shows a date-of-birth picker in a dialog and passes the chosen date as text to the hosting
 * activity. The picker starts on today's date, and each change writes year-month-day text into a
 * display view. Done sends that text through ItemSelectedListner.onSelectedDate and dismisses,
 * while No only dismisses.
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

public class RegisterDepenDateDialog extends DialogFragment {
    private View rootView;
    private DatePicker datePicker;
    private TextView textViewDisplay, textViewDone, textViewNo, textViewTittle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog, so it ends only through Done or No.
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.datepicker_dialog, container, false);
        datePicker = rootView.findViewById(R.id.spinner_date_picker);
        textViewDisplay = rootView.findViewById(R.id.display);
        textViewDone = rootView.findViewById(R.id.done);
        textViewNo = rootView.findViewById(R.id.no);
        textViewTittle = rootView.findViewById(R.id.textview_tittle);
        textViewTittle.setText(R.string.date_of_birth);
        textViewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        textViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The display gets text only from the date-changed listener, so Done proceeds only
                // once that text is present.
                if (TextUtils.isEmpty(textViewDisplay.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getString(R.string.please_select_date), Toast.LENGTH_SHORT).show();
                } else {
                    // The hosting activity must implement ItemSelectedListner, or this cast throws
                    // ClassCastException.
                    ItemSelectedListner activity = (ItemSelectedListner) getActivity();
                    activity.onSelectedDate(textViewDisplay.getText().toString());
                    dismiss();
                }
            }
        });
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayofMonth) {
                        // Zero-based month plus one, with no leading zeros, so the third day of
                        // month index 0 gives "year-1-3".
                        String date = year + "-" + (monthOfYear + 1) + "-" + dayofMonth;
                        textViewDisplay.setText(date);
                    }
                });
        return rootView;
    }

    public interface ItemSelectedListner {
        void onSelectedDate(String string);
    }
}
