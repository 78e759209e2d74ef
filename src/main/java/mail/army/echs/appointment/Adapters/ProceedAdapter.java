/*
 * Shows appointment time slots and tracks which free slot the user picked. Slots with a nonzero
 * flag are drawn as taken: disabled, with white text on dark red. Free slots are grey on the slot
 * background, except the selected one, which gets the accent colour. A tap stores the position in
 * selectedPosition, rebinds every row with notifyDataSetChanged, then passes the slot text to
 * CustomItemClickListener. The selection lives only in this adapter, not in the MorningTime items.
 */
package mail.army.echs.appointment.Adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.Model.MorningTime;
import mail.army.echs.appointment.R;

public class ProceedAdapter extends RecyclerView.Adapter<ProceedAdapter.SlotDivide> {

    private ArrayList<MorningTime> timeSlots;
    private Context context;
    MorningTime currentSlot;
    /**
     * NO_POSITION is -1, which no row index equals, so every free slot starts unselected.
     */
    int selectedPosition = RecyclerView.NO_POSITION;
    CustomItemClickListener itemClickListener;


    public ProceedAdapter(Context context, ArrayList<MorningTime> timeSlots, CustomItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.context=context;
        this.timeSlots = timeSlots;

    }

    @Override
    public int getItemCount() {
        return timeSlots.size();
    }

    /**
     * setBackground(Drawable), used for unselected free slots, exists only from API 16 (Jelly
     * Bean), hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder( SlotDivide slotDivide, int i) {
        currentSlot = timeSlots.get(i);
        // Any nonzero flag marks the slot as taken; a flag of 1 or 2 both give the disabled red
        // style, and only 0 means free.
        if(currentSlot.getSlotFlag() != 0){
            // A disabled view does not run its click listener, so taken slots cannot become the
            // selection.
            slotDivide.timeText.setEnabled(false);
            slotDivide.timeText.setTextColor(context.getResources().getColor(android.R.color.white));
            slotDivide.timeLayout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_dark));

        }
        else {
            // Free slots are re-enabled explicitly because a recycled view may come from a taken
            // slot that was disabled.
            slotDivide.timeText.setEnabled(true);
            if(i != selectedPosition){
                slotDivide.timeText.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                slotDivide.timeLayout.setBackground(context.getResources().getDrawable(R.drawable.time_slot_background));
            }
            else {
                slotDivide.timeLayout.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            }

        }


        slotDivide.timeText.setText(currentSlot.getTimeSlot());

    }


    @Override
    public   SlotDivide onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.time_slot_layout,viewGroup,false);
        return new SlotDivide(view);
    }

    public class SlotDivide extends RecyclerView.ViewHolder {

        TextView timeText;
        RelativeLayout timeLayout;


        public SlotDivide(View view) {
            super(view);

            timeText=view.findViewById(R.id.text_time);
            timeLayout=view.findViewById(R.id.time_relative);

            timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is stored before the rebind so the full refresh paints the new
                    // choice and clears the old one; for example, tapping row 4 after row 2
                    // repaints row 2 grey and row 4 in the accent colour.
                    selectedPosition = getAdapterPosition();
                    // The slot text is read from the list at the tapped position, not from
                    // currentSlot, which holds whichever row was bound last.
                    String timeSlot=timeSlots.get(getAdapterPosition()).getTimeSlot();
                    notifyDataSetChanged();
                    // The listener is told only after the refresh has been requested, and it
                    // receives the slot's display text rather than its index.
                    itemClickListener.onItemClick(view,timeSlot);
                }
            });
        }
    }
}
