/*
 * Binds six text values from each medicine model (medicine, dosage, days, instructions, quality
 * and repeated) into a row inflated from the medicine layout; the rows have no click handling.
 */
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
 * Lists prescribed medicines one row per entry; the activity is stored but not used.
 */
public class MedicineDetailsAdapter extends RecyclerView.Adapter<MedicineDetailsAdapter.MyViewHolder> {

    /**
     * Overwritten on each bind, so only the model bound last stays here.
     */
    MedicineDetailsModel currentMedicine;
    private ArrayList<MedicineDetailsModel> medicineDetailsModelArrayList;
    FragmentActivity activity;

    /**
     * The list is kept by reference, so the row count and bound values follow what it holds when
     * the RecyclerView asks.
     */
    public MedicineDetailsAdapter(ArrayList<MedicineDetailsModel> medicineDetailsModelArrayList, FragmentActivity activity) {
        this.medicineDetailsModelArrayList = medicineDetailsModelArrayList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medicinedetailsadapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return medicineDetailsModelArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        // Every one of the six texts is set from this model, so a recycled row keeps no value from
        // a previous entry.
        currentMedicine = medicineDetailsModelArrayList.get(position);

        myViewHolder.medicineText.setText(currentMedicine.getMedicine());
        myViewHolder.dosageText.setText(currentMedicine.getDosage());
        myViewHolder.daysText.setText(currentMedicine.getDays());
        myViewHolder.instructionsText.setText(currentMedicine.getInstructions());
        // The value from getQuality goes into the view found under url_quantity.
        myViewHolder.qualityText.setText(currentMedicine.getQuality());
        myViewHolder.repeatedText.setText(currentMedicine.getRepeated());

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * The six text views are looked up once per inflated row, so binding only sets their text.
         */
        private TextView medicineText, dosageText, daysText,instructionsText,qualityText,repeatedText;

        public MyViewHolder(View itemView) {
            super(itemView);

            medicineText = itemView.findViewById(R.id.url_medicine);

            dosageText = itemView.findViewById(R.id.url_dosage);

            daysText = itemView.findViewById(R.id.url_days);

            instructionsText=itemView.findViewById(R.id.url_instrut);

            qualityText=itemView.findViewById(R.id.url_quantity);

            repeatedText=itemView.findViewById(R.id.url_repeated);

        }
    }
}
