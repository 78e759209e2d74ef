/*
 * Lists ConformationDataRetriver items with a checkbox each and keeps at most one of them checked.
 * The checked row is stored as an index in selectedPosition rather than in the views. Every check
 * change calls notifyDataSetChanged, so all rows rebind and uncheck themselves unless they match
 * that index. Checking a row also reports it to the CustomItemClickListener as one packed string.
 */
package mail.army.echs.appointment.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.Model.ConformationDataRetriver;
import mail.army.echs.appointment.R;

public class ConformationAdapter extends RecyclerView.Adapter<ConformationAdapter.Person> {
    ArrayList<ConformationDataRetriver> items;
    Context context;
    CustomItemClickListener clickListener;
    ConformationDataRetriver item;
    /**
     * -1 means no row is selected; any other value is an adapter position.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;


    public ConformationAdapter(ArrayList<ConformationDataRetriver> items, Context context, CustomItemClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final Person holder, final int position) {
        item = items.get(position);
        holder.emailView.setText(item.getName());
        holder.checkBox.setTag(item);
        // Detaches the listener left by a previous bind of this recycled holder, so setting the
        // checked state below does not fire it and change the selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedPosition == position);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedPosition = holder.getAdapterPosition();
                    String idsrelation = items.get(position).getPrimaryKey();
                    String name = items.get(position).getName();
                    String relations = items.get(position).getRelations();
                    // Packs name, primary key and relations with // between them; for name A, key
                    // 12 and relations B it sends A//12//B.
                    clickListener.onItemClick(buttonView, name + "//" + idsrelation + "//" + relations);
                } else {
                    // Unchecking the selected row clears the selection, so after the refresh no
                    // box is checked.
                    selectedPosition = RecyclerView.NO_POSITION;
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public Person onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conformation_adapter, parent, false);
        return new Person(view);
    }

    public class Person extends RecyclerView.ViewHolder {
        TextView emailView;
        CheckBox checkBox;

        public Person(View view) {
            super(view);
            emailView = view.findViewById(R.id.tvEmailId);
            checkBox = view.findViewById(R.id.chkSelected);

        }
    }
}
