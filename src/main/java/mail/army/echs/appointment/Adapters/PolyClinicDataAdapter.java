/*
 * Lists polyclinic locations by name and reports a tap on a name to the CustomItemClick callback.
 * The callback receives the tapped view, the polyclinic name and the location's PC code. The
 * holder attaches its listener once and looks up the location from the list at tap time.
 */
package mail.army.echs.appointment.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.InterFaces.CustomItemClick;
import mail.army.echs.appointment.Model.PolyclinicLocation;
import mail.army.echs.appointment.R;

public class PolyClinicDataAdapter extends RecyclerView.Adapter<PolyClinicDataAdapter.MyViewHolder> {

    ArrayList<PolyclinicLocation> locations;
    Context context;
    CustomItemClick itemClickListener;
    /**
     * Holds the last bound location only; clicks do not read it.
     */
    PolyclinicLocation currentLocation;
    public PolyClinicDataAdapter(ArrayList<PolyclinicLocation> locations, Context context, CustomItemClick itemClickListener) {
        this.locations = locations;
        this.context = context;
        this.itemClickListener = itemClickListener;


    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void onBindViewHolder( MyViewHolder viewHolder, int i) {
        currentLocation = locations.get(i);

        // Only the polyclinic name is shown; the PC code is never displayed and is passed on only
        // when the row is tapped.
        viewHolder.cityNameView.setText(currentLocation.getPolyclinicName());


    }

    @Override
    public  MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_location_header,viewGroup,false);
        return new MyViewHolder(view);
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cityNameView;
        public MyViewHolder(View view) {
            super(view);
            cityNameView = view.findViewById(R.id.textview_cityname);

            // The listener is on the name text view, so only taps on the text itself reach the
            // callback.
            cityNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both values come from the list at the current adapter position, so a
                    // recycled holder reports the location it shows now rather than the one
                    // present when it was created.
                    String polyclinicName = locations.get(getAdapterPosition()).getPolyclinicName();
                    itemClickListener.onItemClick(view, polyclinicName,locations.get(getAdapterPosition()).getPcCode());
                }
            });
        }
    }
}
