/*
 * Shows the morning time slots as a list of texts and passes the tapped slot's text to the
 * CustomItemClickListener given to the constructor.
 */
package mail.army.echs.appointment.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.Model.MorningTime;
import mail.army.echs.appointment.R;

public class MorningSlotAdapter extends RecyclerView.Adapter<MorningSlotAdapter.SlotDivide> {



    private Context context;
    private ArrayList<MorningTime> timeSlots;
    /**
     * Overwritten on each bind, so only the slot bound last stays here.
     */
    MorningTime currentSlot;
    CustomItemClickListener listener;

    /**
     * Keeps the slot list by reference; the row count and click lookups read it at the moment they
     * run.
     */
    public MorningSlotAdapter(Context context, ArrayList<MorningTime> timeSlots, CustomItemClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.timeSlots= timeSlots;
    }

    @NonNull
    @Override
    public SlotDivide onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.time_slot_layout, parent, false);
        return new SlotDivide(itemView);
    }

    @Override
    public int getItemCount() {
        // The row count is the current size of the slot list; an empty list shows no rows.
        return timeSlots.size();
    }

    @Override
    public void onBindViewHolder(SlotDivide myViewHolder, int position) {


        // Only the slot text is shown; nothing else from the model reaches the row.
        currentSlot = timeSlots.get(position);

        myViewHolder.timeText.setText(currentSlot.getTimeSlot());

    }

    /**
     * Finds the time text once per inflated row and attaches the click handler there, so recycled
     * rows keep one handler each.
     */
    public class SlotDivide extends RecyclerView.ViewHolder {

        TextView timeText;

        public SlotDivide(View itemView) {

            super(itemView);

            timeText = itemView.findViewById(R.id.text_time);

            // Only the text view is clickable, not the whole row; the slot is read at click time
            // through getAdapterPosition, which is -1 during a pending layout update, when the tap
            // is ignored.
            timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    String timeSlot = timeSlots.get(getAdapterPosition()).getTimeSlot();
                    // The listener receives the slot string itself, not its position.
                    listener.onItemClick(v, timeSlot);

                }
            });

        }
    }
}
