/*
 * Shows one row per diagnostic record with seven text fields: disease, temperature, weight, blood
 * pressure, pulse rate, diagnostic report and next visit. onBindViewHolder copies each model
 * getter into its matching TextView. Rows have no click handling. The view ids used by the holder
 * carry names that do not match the values placed in them, so the id-to-field mapping in the
 * holder is what decides where each value appears.
 */
package mail.army.echs.appointment.Adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.Model.PatientDiagnosticModel;
import mail.army.echs.appointment.R;

public class PatientDiagnosticsAdapter extends RecyclerView.Adapter<PatientDiagnosticsAdapter.MyViewHolder> {

    private ArrayList<PatientDiagnosticModel> patientDiagnosticModelArrayList;
    /**
     * Scratch reference to the item most recently bound; it is replaced on every call to
     * onBindViewHolder.
     */
    PatientDiagnosticModel currentDiagnostic;
    FragmentActivity activity;
    public PatientDiagnosticsAdapter(ArrayList<PatientDiagnosticModel> patientDiagnosticModelArrayList, FragmentActivity activity) {

        this.patientDiagnosticModelArrayList = patientDiagnosticModelArrayList;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return patientDiagnosticModelArrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
         currentDiagnostic = patientDiagnosticModelArrayList.get(i);
         holder.disease.setText(currentDiagnostic.getDisease());
        holder.tempareture.setText(currentDiagnostic.getTemperature());
        holder.weight.setText(currentDiagnostic.getWeight());
        holder.bp.setText(currentDiagnostic.getBloodpressure());
        holder.pulserate.setText(currentDiagnostic.getPulserate());
        holder.dgReport.setText(currentDiagnostic.getDg_report());
        holder.nextVisit.setText(currentDiagnostic.getNextvisiit());

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.patientdiagnosticsadapter,viewGroup,false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Seven views per row, one for each model field, filled in the order the getters are
         * called in onBindViewHolder.
         */
        private TextView disease,tempareture,weight,bp,pulserate,dgReport,nextVisit;
        public MyViewHolder(View view) {
            super(view);
            // Ids come from a layout whose names do not describe the data: disease goes to
            // textview_email, temperature to textview_name, weight to textview_age, pulse rate to
            // textview_serviceNo and the report to textview_lastopdDate. Renaming layout ids must
            // keep these pairs.
            disease=view.findViewById(R.id.textview_email);
            tempareture=view.findViewById(R.id.textview_name);
            weight=view.findViewById(R.id.textview_age);
            bp=view.findViewById(R.id.blood_pressure);
            pulserate=view.findViewById(R.id.textview_serviceNo);
            dgReport=view.findViewById(R.id.textview_lastopdDate);
            nextVisit=view.findViewById(R.id.textview_nextVisit);



        }
    }
}
