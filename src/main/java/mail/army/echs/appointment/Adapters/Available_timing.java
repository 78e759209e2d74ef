/*
 * Shows one row per DaysRetriver entry in the available_timing_adapter layout, each row holding
 * only the text returned by getDays. The list is kept by reference, so a caller that changes it
 * must notify the adapter itself; no clicks are handled here.
 */
package mail.army.echs.appointment.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.Model.DaysRetriver;
import mail.army.echs.appointment.R;

public class Available_timing extends RecyclerView.Adapter<Available_timing.Person> {

    private ArrayList<DaysRetriver> daysRetrivers;
    /**
     * Reused for every bind and left pointing at the last item bound, so it carries no per-row
     * state.
     */
    private DaysRetriver currentDay;
    private Context context;

    public Available_timing(ArrayList<DaysRetriver> daysRetrivers, Context context) {
        this.daysRetrivers = daysRetrivers;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return daysRetrivers.size();
    }

    @Override
    public void onBindViewHolder(Person holder, final int position) {
        currentDay = daysRetrivers.get(position);

        holder.dayView.setText(currentDay.getDays());
    }

    @Override
    public Person onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.available_timing_adapter, parent, false);
        return new Person(view);

    }


    public class Person extends RecyclerView.ViewHolder {
        TextView dayView;

        public Person(View view) {
            super(view);
            // Looks up the single text view once per holder, so binding only has to set its text.
            dayView = view.findViewById(R.id.texxt_one);

        }

    }

}
