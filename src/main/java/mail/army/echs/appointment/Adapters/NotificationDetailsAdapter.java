/*
 * Lists appointment alert entries, showing doctor name, date, time slot, clinic name and status
 * for each. Tapping a row's rating layout starts RatingActivityAfterAppointment with that row's
 * appointment ids, doctor name and clinic name as extras, then finishes the hosting screen.
 * mContext is both the source for startActivity and the Activity being finished, so it must be an
 * Activity. The click handler reads from the list itself rather than from the last bound item.
 */
package mail.army.echs.appointment.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.Dialog.RatingActivityAfterAppointment;
import mail.army.echs.appointment.Model.NotificationAlertDataRetriver;
import mail.army.echs.appointment.R;

public class NotificationDetailsAdapter extends RecyclerView.Adapter<NotificationDetailsAdapter.NotificationClick> {
    private Context mContext;
    /**
     * Overwritten on every bind with the item just bound; the click handler does not use it
     * because it would point at whichever row was bound last.
     */
    private NotificationAlertDataRetriver notificationAlertDataRetriver;
    private ArrayList<NotificationAlertDataRetriver> notificationAlertDataRetriverArrayList;

    public NotificationDetailsAdapter(Context mContext, ArrayList<NotificationAlertDataRetriver> notificationAlertDataRetriverArrayList) {
        this.mContext = mContext;
        this.notificationAlertDataRetriverArrayList= notificationAlertDataRetriverArrayList;
    }

    @Override
    public int getItemCount() {
        return notificationAlertDataRetriverArrayList.size();
    }

    @Override
    public void onBindViewHolder(NotificationClick viewHolder, int i) {
        notificationAlertDataRetriver = notificationAlertDataRetriverArrayList.get(i);
        viewHolder.doctorNameText.setText(notificationAlertDataRetriver.getmDoctorName());
        viewHolder.dateText.setText(notificationAlertDataRetriver.getmDate());
        viewHolder.timeSlotText.setText(notificationAlertDataRetriver.getmTimeSlot());
        viewHolder.clinicNameText.setText(notificationAlertDataRetriver.getmClinicName());
        // Status is written into the view whose id is phnumber, so that view shows the status and
        // not a phone number.
        viewHolder.statusText.setText(notificationAlertDataRetriver.getmStatus());
    }

    @Override
    public NotificationClick onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_adapter_layout,viewGroup,false);
        return new NotificationClick(view);
    }

    public class NotificationClick extends RecyclerView.ViewHolder {
        TextView doctorNameText;
        TextView dateText;
        TextView timeSlotText;
        TextView clinicNameText;
        TextView statusText;
        RelativeLayout raiseStarLayout;


        public NotificationClick(View itemView) {
            super(itemView);
            doctorNameText = itemView.findViewById(R.id.textview_dr_name);
            dateText = itemView.findViewById(R.id.textview_date);
            timeSlotText=itemView.findViewById(R.id.textview_time);
            clinicNameText=itemView.findViewById(R.id.textview_dr_type);
            statusText=itemView.findViewById(R.id.phnumber);
            raiseStarLayout = itemView.findViewById(R.id.relative_raiseStar);

            // Only the star-rating layout is clickable; taps elsewhere on the row do nothing.
            raiseStarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, RatingActivityAfterAppointment.class);
                    // Each extra is looked up in the list at the holder's current adapter position
                    // at tap time, so the values match the row as it is shown now. The keys
                    // "AppointmentIds", "doctNAme" and "clinicName" must match exactly, including
                    // case, the keys the rating screen reads.
                    intent.putExtra("AppointmentIds", notificationAlertDataRetriverArrayList.get(getAdapterPosition()).getmAppointmentIds());
                    intent.putExtra("doctNAme", notificationAlertDataRetriverArrayList.get(getAdapterPosition()).getmDoctorName());
                    intent.putExtra("clinicName", notificationAlertDataRetriverArrayList.get(getAdapterPosition()).getmClinicName());
                    // finish is called after startActivity so this screen leaves the back stack,
                    // and pressing back on the rating screen does not return here.
                    mContext.startActivity(intent);
                    ((Activity)mContext).finish();
                }
            });
        }
    }

}
