/*
 * Lists the dependents entered during registration, one row each with full name, Aadhaar number
 * and relation, and lets the clear icon delete a row. The list given to the constructor is the one
 * the adapter edits, so a removal also shows up in the caller's list; the adapter keeps no copy.
 */
package mail.army.echs.appointment.Adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mail.army.echs.appointment.Activity.RegisterActivity;
import mail.army.echs.appointment.Model.RegistrationDependent;
import mail.army.echs.appointment.R;

public class RegistrationDependentAdapter extends RecyclerView.Adapter<RegistrationDependentAdapter.MyViewHolder> {
    RegisterActivity activity;
    /**
     * Overwritten on each bind and used only inside onBindViewHolder.
     */
    RegistrationDependent currentDependent;
    List<RegistrationDependent> dependents;

    public RegistrationDependentAdapter(List<RegistrationDependent> dependents, RegisterActivity activity)
    {
        this.dependents=dependents;
        this.activity=activity;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.register_dialog_editname, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        currentDependent= dependents.get(position);
        // Name parts are joined with single spaces; a blank or null middle name is left out.
        String middleName = currentDependent.getMiddleName();
        // For example, first name "A", a null middle name and last name "C" show "A C"; with
        // middle name "B" the row shows "A B C".
        holder.nameText.setText(currentDependent.getFirstName() + " " + (TextUtils.isEmpty(middleName) ? "" : middleName + " ") + currentDependent.getLastName() );
        holder.aadharText.setText(currentDependent.getaAdharNo());
        holder.relationText.setText(currentDependent.getRelation());

    }

    @Override
    public int getItemCount() {
        return dependents.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView nameText,aadharText,relationText;
        RelativeLayout cancelImage;
        ImageView clearImage;


        public MyViewHolder(final View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.textview_name);
            aadharText = itemView.findViewById(R.id.textview_aadharnum);
            relationText = itemView.findViewById(R.id.textview_relations);
            cancelImage = itemView.findViewById(R.id.cancel_image);

            clearImage = itemView.findViewById(R.id.clear);


            clearImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time. During a removal animation it is
                    // NO_POSITION (-1), and such a row is left alone.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The list is changed before notifying, because the RecyclerView reads the new
                    // size while it applies the update.
                    dependents.remove(position);
                    notifyItemRemoved(position);
                    // Rows after the removed one move up by one and would keep stale bound
                    // positions without a rebind. The count passed is the new list size, which
                    // always reaches the end of the list. With five dependents and the third one
                    // removed, this asks for position 2 and count 4.
                    notifyItemRangeChanged(position, dependents.size());
                }
            });

            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) itemView.getTag();

                }
            });

        }
    }
}
