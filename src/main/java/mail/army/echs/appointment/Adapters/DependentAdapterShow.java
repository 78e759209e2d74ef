/*
 * Lists dependents by name and relation and lets the user delete one through a server request. A
 * tap on the delete icon asks for confirmation. Pressing Yes records the row's getIdsRelation
 * value and position in fields, then callDeleteId checks the network, installs the result callback
 * through deleteIds and posts the removal. The response callback reads status and message,
 * forwards the message to the CustomItemClickListener, and removes the row only when the status is
 * not Failed. The pending id, position and callback are shared fields, so they describe one
 * deletion at a time.
 */
package mail.army.echs.appointment.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.DepedenceDataRetriver;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DependentAdapterShow extends RecyclerView.Adapter<DependentAdapterShow.MyViewHolder> {
    List<DepedenceDataRetriver> dependents;
    private Context context;
    /**
     * Position captured when Yes was pressed and used later by the response callback; a second
     * confirmation before the reply overwrites it.
     */
    private int positionToDelete;
    private String myIdsToDElete;
    /**
     * Null until deleteIds runs; it is replaced on every delete, so each request gets a callback
     * bound to its own progress dialog and view.
     */
    private IResult iResult = null;
    private VolleyService volleyService;
    private CustomItemClickListener customItemClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView relationView;
        ImageView deleteImage;

        public MyViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.depedent_name);
            relationView = view.findViewById(R.id.ralatio_name);
            deleteImage = view.findViewById(R.id.delete);
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Are you sure you want to delete the dependent ?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Read when Yes is pressed, not when the icon was tapped, so the id
                            // matches the row's current position even if earlier rows were removed
                            // in the meantime.
                            myIdsToDElete = dependents.get(getAdapterPosition()).getIdsRelation();
                            positionToDelete = getAdapterPosition();
                            try {
                                callDeleteId(myIdsToDElete, view);
                            } catch (Exception e) {
                            }
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    public void callDeleteId(String ids, View view) {
        if (HelperClass.isNetworkConnected(context)) {
            // Must come before the VolleyService is created, because the service is constructed
            // with the iResult that this call assigns.
            deleteIds( view);
            // The logged-in id comes from the session preference; it is sent as id, with the
            // dependent's id sent as dep_id.
            String loginId = PreferenceUtil.loadStringValue(context, "session", "");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", loginId);
            params.put("dep_id", ids);
            volleyService = new VolleyService(iResult, context);
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://appointments.example/PCMISANDROID/ECHS/ACCController/removeDependent", params);
        } else{
            // Without a connection nothing is sent and the row stays in the list.
            HelperClass.showToast(context,"Please check your internet");
        }
    }

    public void deleteIds( View view) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Deleting Dependence...");
        progressDialog.setCancelable(false);
        // Not cancelable, so the user cannot dismiss it; it is hidden in both status branches and
        // in notifyError.
        progressDialog.show();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    // A Failed status only passes the server's message on and leaves the list
                    // unchanged.
                    if (jsonObject.getString("status").equals("Failed")) {
                        String message = jsonObject.getString("message");
                        customItemClickListener.onItemClick(view, message);
                        progressDialog.hide();
                    } else {
                        String message = jsonObject.getString("message");
                        customItemClickListener.onItemClick(view, message);
                        // Removes by the stored position and shifts the rows after it; for
                        // example, deleting position 1 of 4 leaves 3 items and rebinds from index
                        // 1.
                        dependents.remove(positionToDelete);
                        notifyItemRemoved(positionToDelete);
                        notifyItemRangeChanged(positionToDelete, dependents.size());
                        progressDialog.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Concatenation turns the error message into a String, and the toast shows null
                // when the error carries no message.
                HelperClass.showToast(context, "" + error.getMessage());
                progressDialog.hide();
            }
        };
    }


    public DependentAdapterShow(List<DepedenceDataRetriver> dependents, Context context, CustomItemClickListener customItemClickListener) {
        this.dependents = dependents;
        this.context = context;
        this.customItemClickListener = customItemClickListener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dependence_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DepedenceDataRetriver item = dependents.get(position);

        holder.nameView.setText(item.getFirstname() + " " + item.getMiddleName() + " " + item.getLastName());
        holder.relationView.setText(item.getmRelation());
    }

    @Override
    public int getItemCount() {
        return dependents.size();
    }


}
