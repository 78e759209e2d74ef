/*
 * Binds a list of AccountDependent records into rows that show the joined name, the getaAdharNo
 * value and the relation, and lets the user drop a row with its clear icon. The list passed to the
 * constructor is kept by reference, so removing a row also removes that entry from the caller's
 * list. Each holder wires its click listeners once, when it is created, and reads the current
 * adapter position at click time rather than the position it was first bound to.
 */
package mail.army.echs.appointment.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mail.army.echs.appointment.Activity.AccountActivity;
import mail.army.echs.appointment.Model.AccountDependent;
import mail.army.echs.appointment.R;

public class AccountDependentAdapter extends RecyclerView.Adapter<AccountDependentAdapter.MyViewHolder> {
    List<AccountDependent> dependents;
    AccountActivity activity;
    /**
     * Holds the item bound most recently; it is overwritten on every bind, so it does not track
     * any particular row.
     */
    AccountDependent dependent;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, aadharView, relationView;
        RelativeLayout cancelLayout;
        ImageView clearImage;

        public MyViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.textview_name);
            aadharView = view.findViewById(R.id.textview_aadharnum);
            relationView = view.findViewById(R.id.textview_relations);
            cancelLayout = view.findViewById(R.id.cancel_image);
            clearImage = view.findViewById(R.id.clear);
            clearImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the holder's live adapter position, read once before the removal
                    // so the right entry goes even after earlier removals have shifted rows; the
                    // range notification then rebinds the rows that moved up. A row already on its
                    // way out has no position (-1) and is left alone.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    dependents.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, dependents.size());

                }
            });
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer tagPosition = (Integer) view.getTag();

                }
            });

        }
    }

    public AccountDependentAdapter(List<AccountDependent> dependents, AccountActivity activity) {
        this.dependents = dependents;
        this.activity = activity;
    }

    @Override
    public AccountDependentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.register_dialog_editname, parent, false);
        return new AccountDependentAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountDependentAdapter.MyViewHolder holder, final int position) {

        dependent = dependents.get(position);
        // Joins the three name parts with single spaces; an empty middle name still leaves two
        // spaces between the first and last names.
        holder.nameView.setText(dependent.getFirstName() + " " + dependent.getMiddleName() + " " + dependent.getLastName());
        holder.aadharView.setText(dependent.getaAdharNo());
        holder.relationView.setText(dependent.getRelation());
    }

    @Override
    public int getItemCount() {
        return dependents.size();
    }

}
