/*
 * Shows a list of locations by their polyclinic name in the dialog_location_header row layout. A
 * tap on a name passes the view, that name and the location's PC code to a CustomItemClick
 * callback. Each ViewHolder wires its listener once in its constructor and looks up the tapped
 * location in the list at tap time.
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

public class PrefferedHospitalAdapter extends RecyclerView.Adapter<PrefferedHospitalAdapter.MyViewHolder> {
    ArrayList<PolyclinicLocation> locations;
    Context context;
    CustomItemClick itemClickListener;
    /**
     * Reference to the item most recently bound, overwritten on each bind; the click path reads
     * from the list instead.
     */
    PolyclinicLocation currentLocation;
    public PrefferedHospitalAdapter(ArrayList<PolyclinicLocation> locations, Context context, CustomItemClick itemClickListener) {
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
        // Rows display the polyclinic name of each location; the PC code stays hidden until a tap
        // passes it out.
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
            // Only the name text view is clickable, so the callback fires only when that text is
            // tapped, not the rest of the row.
            cityNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The location is found by getAdapterPosition at tap time, so the name and
                    // code always belong to the row currently shown, even after the holder has
                    // been recycled.
                    String polyclinicName = locations.get(getAdapterPosition()).getPolyclinicName();
                    itemClickListener.onItemClick(view, polyclinicName,locations.get(getAdapterPosition()).getPcCode());
                }
            });
        }
    }
}
