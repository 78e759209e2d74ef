/*
 * Shows one cell per DateRetriver with its getDayOfWeek and getDayName text, and highlights the
 * single selected cell. The selection is the public selected_item index. A tap only updates that
 * index and refreshes all rows. The rebind of the selected row is what reports its getDay value to
 * the CustomItemClickListener.
 */
package mail.army.echs.appointment.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.Model.DateRetriver;
import mail.army.echs.appointment.R;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateClick> {
    private static final String SHOWCASE_ID = "DAAAAd";
    ArrayList<DateRetriver> dates;
    DateRetriver date;
    Context context;
    CustomItemClickListener clickListener;
    /**
     * Starts at 0, so the first item is highlighted and reported on the first bind without any
     * tap; because it is public, callers can also set it before a refresh.
     */
    public int selected_item = 0;


    public DateAdapter(ArrayList<DateRetriver> dates, Context context, CustomItemClickListener clickListener) {
        this.dates = dates;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final DateClick holder, final int position) {
        date = dates.get(position);
        holder.dateView.setText(date.getDayOfWeek());
        holder.dayView.setText(date.getDayName());

        // Runs on every bind, not only after a tap, so the listener is called again whenever the
        // selected row is rebound, for example when it scrolls back into view or after
        // notifyDataSetChanged.
        if (position == selected_item) {
            holder.visibleImage.setVisibility(View.VISIBLE);
            // White text and the visible click_visible image mark the selection; the else branch
            // resets both because recycled holders keep the previous row's state.
            holder.dateView.setTextColor(Color.parseColor("#ffffff"));
            clickListener.onItemClick(holder.dateView, dates.get(position).getDay());


        } else {
            holder.visibleImage.setVisibility(View.GONE);
            holder.dateView.setTextColor(Color.parseColor("#000000"));
        }

    }

    @Override
    public DateClick onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_layout, parent, false);
        return new DateClick(view);
    }

    public class DateClick extends RecyclerView.ViewHolder {
        TextView dayView, dateView;
        ImageView visibleImage;
        RelativeLayout clickLayout;


        public DateClick(View view) {
            super(view);
            dayView = view.findViewById(R.id.day);
            dateView = view.findViewById(R.id.date);
            visibleImage = view.findViewById(R.id.click_visible);
            clickLayout = view.findViewById(R.id.click);

            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int elementIndex = getAdapterPosition();
                    // For example, tapping the third cell sets selected_item to 2, and the refresh
                    // rebinds that cell, which sends its getDay value to the listener.
                    selected_item = elementIndex;
                    notifyDataSetChanged();
                    String day = dates.get(elementIndex).getDay();


                }
            });

        }
    }
}
