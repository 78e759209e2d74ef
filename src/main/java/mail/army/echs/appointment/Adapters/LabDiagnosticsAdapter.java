/*
 * Shows lab tests as read-only rows, one per model, each with the test name, condition and status
 * text.
 */
package mail.army.echs.appointment.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.Model.LabDiagnosticModel;
import mail.army.echs.appointment.R;

public class LabDiagnosticsAdapter extends RecyclerView.Adapter <LabDiagnosticsAdapter.MyViewHolder>{
    /**
     * Overwritten on every bind, so it holds only the model bound last.
     */
    LabDiagnosticModel currentModel;
    private Context context;
    private ArrayList<LabDiagnosticModel> labDiagnosticModelArrayList;
    FragmentActivity activity;

    /**
     * Keeps the list by reference and stores the activity; neither is copied.
     */
    public LabDiagnosticsAdapter(ArrayList<LabDiagnosticModel> labDiagnosticModelArrayList,FragmentActivity activity) {
        this.labDiagnosticModelArrayList = labDiagnosticModelArrayList;
        this.activity=activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.labdiagnosticsadapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The row count is the current size of the list passed in; an empty list shows no rows.
        return labDiagnosticModelArrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        // The model at the bound position fills all three texts, so a recycled row shows no
        // leftover values.
        currentModel = labDiagnosticModelArrayList.get(position);

        myViewHolder.testName.setText(currentModel.getTestName());
        myViewHolder.condition.setText(currentModel.getCondition());
        myViewHolder.testStatus.setText(currentModel.getTestStatus());

    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView testName,condition,testStatus;

        public MyViewHolder(View itemView) {
            super(itemView);

            // The status view is looked up under the id tvU_testStatus, unlike the tv_ ids of the
            // other two.
            testName=itemView.findViewById(R.id.tv_testname_text);
            condition=itemView.findViewById(R.id.tv_condition_text);
            testStatus=itemView.findViewById(R.id.tvU_testStatus);
        }
    }
}
