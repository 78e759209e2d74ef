/*
 * Binds a list of notification model objects to rows that show each message and its date. The
 * ViewHolder is also named Notification, which hides the model's simple name inside this class, so
 * the model type is written with its full package name.
 */
package mail.army.echs.appointment.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mail.army.echs.appointment.R;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Notification>{

    private Context context;
    /**
     * Holds only the item most recently bound; it is overwritten on every bind and does not track
     * any particular row.
     */
    mail.army.echs.appointment.Model.Notification currentNotification;
    private List<mail.army.echs.appointment.Model.Notification> notificationRetrivers;
    public NotificationAdapter(Context context, List<mail.army.echs.appointment.Model.Notification> notificationRetrivers) {
        this.context = context;
        this.notificationRetrivers = notificationRetrivers;
    }

    @Override
    public int getItemCount() {
        return  notificationRetrivers.size();
    }

    @Override
    public void onBindViewHolder( Notification viewHolder, int i) {

        currentNotification = notificationRetrivers.get(i);
        viewHolder.messageText.setText(currentNotification.getStringMessage());
        // The date goes into statusText, built by concatenation as "Date :" directly followed by
        // the model's date string, with no space after the colon.
        viewHolder.statusText.setText("Date :"+currentNotification.getStringDate());

    }

    @Override
    public Notification onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_adapter,viewGroup,false);
        return new Notification(view);
    }

    public class Notification extends  RecyclerView.ViewHolder {
        TextView statusText;
        TextView dateText;
        TextView messageText;


        public Notification(View itemView) {
            super(itemView);

            statusText = itemView.findViewById(R.id.notification_status);
            dateText = itemView.findViewById(R.id.date);
            messageText=itemView.findViewById(R.id.notification_message);

        }
    }



}
