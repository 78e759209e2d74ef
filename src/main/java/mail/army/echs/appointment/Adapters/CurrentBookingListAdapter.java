/*
 * Renders booked appointments from HistoryList entries, showing patient name, doctor, date, time
 * slot, phone number, polyclinic name and doctor rating. Two actions go back to the caller through
 * the CustomItemClickListener: the call icon sends that row's phone number, and the cancel area
 * opens a cancelBookingDialog for the row's appointment id and forwards whatever message the
 * dialog reports. onCreateViewHolder stores the cancel layout in a field just before building the
 * holder, and the holder's constructor reads that field, so the two steps must stay in that order.
 */
package mail.army.echs.appointment.Adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mail.army.echs.appointment.Dialog.RatingDialog;
import mail.army.echs.appointment.Dialog.cancelBookingDialog;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.Model.HistoryList;
import mail.army.echs.appointment.R;

public class CurrentBookingListAdapter extends RecyclerView.Adapter<CurrentBookingListAdapter.MyViewHolder> {

    private List<HistoryList> arrayListHistory;
    private HistoryList historyList;
    /**
     * Set by each onCreateViewHolder call to the cancel layout of the view just inflated; it only
     * has meaning while that holder is being constructed.
     */
    private RelativeLayout relativeLayoutBookingCancel;
    private Context context;
    private CustomItemClickListener customItemClick;

    public CurrentBookingListAdapter(List<HistoryList> arrayListHistory, Context context, CustomItemClickListener customItemClick) {
        this.arrayListHistory = arrayListHistory;
        this.context = context;
        this.customItemClick = customItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_current_booking, parent, false);
        // Must run before new MyViewHolder(view), because the constructor attaches the cancel
        // listener through this field.
        relativeLayoutBookingCancel = view.findViewById(R.id.relative_cancelbooking);
        return new MyViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return arrayListHistory.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        historyList = arrayListHistory.get(position);
        // Joins the name parts with single spaces; an empty middle name leaves a double space.
        holder.textViewPatientname.setText(historyList.getFirstName() + " " + historyList.getMiddleName() + " " + historyList.getLastName());
        holder.textViewdoctorname.setText(historyList.getDoctorName());
        holder.textViewDate.setText(historyList.getAppDate());
        holder.ratingDoctor.setRating(historyList.getDocRating());
        holder.textview_time.setText(historyList.getAppTimeSlot());
        holder.phnumber.setText(historyList.getPhnumber());
        holder.textview_dr_type.setText(historyList.getmPolyclinicName());

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewPatientname, textViewdoctorname, textViewDate,
                phnumber, textview_time, textview_dr_type;
        private RatingBar ratingDoctor;
        private RelativeLayout relative_cancelbooking;
        private ImageView call_doctor;


        public MyViewHolder(View view) {
            super(view);

            textViewPatientname = view.findViewById(R.id.textview_name);
            textViewdoctorname = view.findViewById(R.id.textview_dr_name);
            textViewDate = view.findViewById(R.id.textview_date);
            ratingDoctor = view.findViewById(R.id.ratingBar);
            phnumber = view.findViewById(R.id.phnumber);
            call_doctor = view.findViewById(R.id.call_doctor);
            textview_dr_type = view.findViewById(R.id.textview_dr_type);
            call_doctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the phone number from the list at click time using the live adapter
                    // position, not the number shown when the row was bound.
                    String phNumber = arrayListHistory.get(getAdapterPosition()).getPhnumber();
                    customItemClick.onItemClick(v, phNumber);
                }
            });
            textview_time = view.findViewById(R.id.textview_time);
            relative_cancelbooking = view.findViewById(R.id.relative_cancelbooking);
            // The listener goes on the layout stored by onCreateViewHolder, which is this same
            // view's relative_cancelbooking.
            relativeLayoutBookingCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String ids = arrayListHistory.get(getAdapterPosition()).getAppointmentId();
                    // The context passed to the constructor must be an Activity, or this cast
                    // fails when the cancel area is tapped.
                    FragmentManager fm = ((Activity) context).getFragmentManager();
                    final cancelBookingDialog dialog = new cancelBookingDialog();
                    dialog.setItemClickedListner(new RatingDialog.ItemSelectedListner() {
                        @Override
                        public void onSelected(String message) {
                            // Closes the dialog before handing its message to the caller, using
                            // the tapped view as the source.
                            dialog.dismiss();
                            customItemClick.onItemClick(v, message);

                        }
                    });
                    Bundle argus = new Bundle();
                    // The dialog receives the appointment id under the key ids.
                    argus.putString("ids", ids);
                    dialog.setArguments(argus);
                    dialog.show(fm, "show");
                }
            });
        }
    }
}
