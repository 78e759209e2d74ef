/*
 * Shows current bookings, one row per list entry with patient name, doctor name and appointment
 * date; the rows have no click handling.
 */
package mail.army.echs.appointment.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mail.army.echs.appointment.Model.HistoryList;
import mail.army.echs.appointment.R;

public class HistoryListAdpter extends RecyclerView.Adapter<HistoryListAdpter.MyViewHolder> {

    private Context context;
    /**
     * Overwritten on each bind, so only the entry bound last stays here.
     */
    private HistoryList historyList;
    private List<HistoryList> arrayListHistory;

    /**
     * The list is held by reference, so the row count follows later changes to it; the context is
     * only stored.
     */
    public HistoryListAdpter(List<HistoryList> arrayListHistory, Context context) {
        this.arrayListHistory = arrayListHistory;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_current_booking, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return arrayListHistory.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        // Reads the entry at the bound position; the view holder keeps no reference to it.
        historyList = arrayListHistory.get(i);
        // The name parts are joined with single spaces; a null or empty middle name is left out.
        String middleName = historyList.getMiddleName();
        myViewHolder.nameText.setText(historyList.getFirstName()+" "+ (TextUtils.isEmpty(middleName) ? "" : middleName+" ")+historyList.getLastName());
        myViewHolder.doctorNameText.setText(historyList.getDoctorName());
        myViewHolder.dateText.setText(historyList.getAppDate());

    }

    /**
     * Finds its three text views once, when the row layout is inflated, so binding only sets their
     * text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, doctorNameText, dateText;

        public MyViewHolder(final View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.textview_name);
            doctorNameText = itemView.findViewById(R.id.textview_dr_name);
            dateText = itemView.findViewById(R.id.textview_date);
        }

    }
}
