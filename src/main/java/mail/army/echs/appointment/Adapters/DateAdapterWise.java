/*
 * Follows the same pattern as DateAdapter but uses the datewise_layout. Each cell shows
 * getDayOfWeek and getDayName, the index in selected_item decides which cell is highlighted, and
 * binding that cell reports its getDay value to the CustomItemClickListener. Taps are taken on the
 * date text itself instead of on a surrounding layout.
 */
package mail.army.echs.appointment.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.Model.DateRetriver;
import mail.army.echs.appointment.R;

public class DateAdapterWise extends RecyclerView.Adapter<DateAdapterWise.DateClick> {
    /**
     * Both fields refer to the same list passed to the constructor; every read in this class goes
     * through dateList.
     */
    ArrayList<DateRetriver> dates, dateList;
    DateRetriver date;
    Context context;
    CustomItemClickListener clickListener;
    /**
     * Starts at 0, so the first date is selected and reported as soon as it is bound.
     */
    public int selected_item = 0;

    public DateAdapterWise(ArrayList<DateRetriver> dates, Context context, CustomItemClickListener clickListener) {
        this.dates = dates;
        this.dateList = dates;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }

    @Override
    public void onBindViewHolder(final DateClick holder, final int position) {
        date = dateList.get(position);
        holder.dateView.setText(date.getDayOfWeek());
        holder.dayView.setText(date.getDayName());

        if (position == selected_item) {
            holder.visibleImage.setVisibility(View.VISIBLE);
            holder.dateView.setTextColor(Color.parseColor("#ffffff"));
            // Reported from the bind rather than from the click, so the report repeats every time
            // the selected cell is rebound.
            clickListener.onItemClick(holder.dateView,dateList.get(position).getDay());
        } else {


            // Recycled holders keep the previous row's marker and colour, so unselected rows must
            // reset both.
            holder.visibleImage.setVisibility(View.GONE);
            holder.dateView.setTextColor(Color.parseColor("#000000"));

        }
    }

    @Override
    public DateClick onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.datewise_layout, parent, false);
        return new DateClick(view);
    }

    public class DateClick extends RecyclerView.ViewHolder {
        TextView dayView, dateView;
        ImageView visibleImage;


        public DateClick(View view) {
            super(view);
            dayView = view.findViewById(R.id.day);
            dateView = view.findViewById(R.id.date);
            visibleImage = view.findViewById(R.id.click_visible);
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int elementIndex = getAdapterPosition();
                    // Stores the tapped index and rebinds every row; the rebind both moves the
                    // highlight and triggers the report to the listener.
                    selected_item = elementIndex;
                    notifyDataSetChanged();
                    String checkDate = dateList.get(elementIndex).getDay();
                }
            });
        }
    }
}
