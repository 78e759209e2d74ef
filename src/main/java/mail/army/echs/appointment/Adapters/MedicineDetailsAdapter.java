package mail.army.echs.appointment.Adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.Model.MedicineDetailsModel;
import mail.army.echs.appointment.R;

/**
 * Lists prescribed medicines one row per entry; the activity is stored but not used in the shown
 * code.
 */
public class MedicineDetailsAdapter extends RecyclerView.Adapter<MedicineDetailsAdapter.MyViewHolder> {

    MedicineDetailsModel currentMedicine;
    private ArrayList<MedicineDetailsModel> medicineDetailsModelArrayList;
    FragmentActivity activity;

    public MedicineDetailsAdapter(ArrayList<MedicineDetailsModel> medicineDetailsModelArrayList, FragmentActivity activity) {
        this.medicineDetailsModelArrayList = medicineDetailsModelArrayList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medicinedetailsadapter, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return medicineDetailsModelArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        currentMedicine = medicineDetailsModelArrayList.get(position);

        myViewHolder.u_medicine.setText(currentMedicine.getMedicine());
        myViewHolder.u_dosage.setText(currentMedicine.getDosage());
        // If getDays returns an int, setText treats it as a string resource id and throws
        // Resources.NotFoundException unless it matches a real id.
        myViewHolder.u_days.setText(currentMedicine.getDays());
        myViewHolder.u_instructions.setText(currentMedicine.getInstructions());
        myViewHolder.u_quality.setText(currentMedicine.getQuality());
        myViewHolder.u_repeated.setText(currentMedicine.getRepeated());

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView u_medicine, u_dosage, u_days,u_instructions,u_quality,u_repeated;

        public MyViewHolder(View itemView) {
            super(itemView);

            u_medicine = itemView.findViewById(R.id.url_medicine);

            u_dosage = itemView.findViewById(R.id.url_dosage);

            u_days = itemView.findViewById(R.id.url_days);

            u_instructions=itemView.findViewById(R.id.url_instrut);

            // The view id says quantity while the field and getter say quality; the field shows
            // getQuality's value.
            u_quality=itemView.findViewById(R.id.url_quantity);

            u_repeated=itemView.findViewById(R.id.url_repeated);

        }
    }
}
