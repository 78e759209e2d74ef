/*
 * Shows one row per polyclinic specialist with six text fields, and reports a click on the
 * specialist name to a listener as one string built from that row's name and id. The list is held
 * by reference, so rows reflect whatever it contains at bind or click time.
 */
package mail.army.echs.appointment.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.PolyclinicSpecialist;
import mail.army.echs.appointment.R;

public class SpecialistAdapter extends RecyclerView.Adapter<SpecialistAdapter.MyViewHolder>{
    ArrayList<PolyclinicSpecialist> specialists;
    /**
     * Overwritten on every bind, so it holds the last bound row, not a clicked one.
     */
    PolyclinicSpecialist currentSpecialist;
    IResult resultListener;
    /**
     * Receives the clicked view and the joined name-and-id text.
     */
    CustomItemClickListener itemClickListener;

    public SpecialistAdapter(ArrayList<PolyclinicSpecialist> specialists, IResult resultListener,CustomItemClickListener itemClickListener)
    {
        this.specialists=specialists;
        this.resultListener=resultListener;
        this.itemClickListener=itemClickListener;
    }
    @Override
    public SpecialistAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_specialist_header, parent, false);

        return new SpecialistAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SpecialistAdapter.MyViewHolder holder, final int position) {
        currentSpecialist=specialists.get(position);
        holder.pcCodeText.setText(currentSpecialist.getPcCode());
        holder.polyIdText.setText(currentSpecialist.getPolyId());
        holder.specialistNameText.setText(currentSpecialist.getSpecialistName());
        holder.cityNameText.setText(currentSpecialist.getCityName());
        holder.specialistIdText.setText(currentSpecialist.getSpecialistId());
        holder.cityIdText.setText(currentSpecialist.getCityId());

    }

    @Override
    public int getItemCount() {
        return specialists.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView pcCodeText,polyIdText,specialistNameText,cityNameText,specialistIdText,cityIdText;
        public MyViewHolder(View itemView) {
            super(itemView);

            pcCodeText = itemView.findViewById(R.id.textview_pccode);
            polyIdText = itemView.findViewById(R.id.textview_polyid);
            specialistNameText = itemView.findViewById(R.id.textview_specialistname);
            cityNameText = itemView.findViewById(R.id.textview_cityname);
            specialistIdText = itemView.findViewById(R.id.textview_specialistid);
            cityIdText = itemView.findViewById(R.id.textview_cityid);

            // Only the name text reacts to clicks, not the whole row.
            specialistNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // passes "name//id" of the clicked specialist
                    String value=specialists.get(getAdapterPosition()).getSpecialistName()+"//"+specialists.get(getAdapterPosition()).getSpecialistId();
                    // The entry is looked up by position at click time. A specialist named
                    // "Cardiology" with id "12" gives "Cardiology//12". The parts are joined
                    // without escaping, so a "//" inside the name makes the two parts indistinct.
                    itemClickListener.onItemClick(v,value);
                }
            });

        }
    }
}
