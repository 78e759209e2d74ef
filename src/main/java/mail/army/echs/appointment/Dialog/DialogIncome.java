/*
 * Offers five annual-income brackets in a title-less list dialog and reports the tapped label to a
 * listener set with setItemSelected. The view and list are found in onCreateView. The adapter and
 * click handler are attached later in onActivityCreated, once the list exists. The row position
 * selects the label from the same array the adapter shows.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import mail.army.echs.appointment.R;

public class DialogIncome extends DialogFragment implements AdapterView.OnItemClickListener{

    /**
     * These strings are both the displayed rows and the values passed to the listener, so changing
     * one changes the other.
     */
    private String[] listItems = {"No income", "Below 2 lakhs",
            "Above 2 lakhs below 5 lakhs", "Above 5 lakhs below 10 lakhs", "Above 10 lakhs"};
    private ListView list;
    private TextView toolbar_title;
    DialogIncomeItemSelected itemSelectedListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter wraps listItems in its given order, which keeps row positions equal to array
        // indexes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,listItems);
        list.setAdapter(adapter);
        list.setOnItemClickListener(DialogIncome.this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_dialog,null,false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        toolbar_title = v.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.salary_per_annum);
        list = v.findViewById(R.id.list);

        return v;


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 yields "No income" and position 4 yields "Above 10 lakhs".
        String listItemSelectedText = listItems[position];
        // Without a listener the tap is ignored and the dialog remains.
        if(itemSelectedListener!=null) {
            itemSelectedListener.onSelcetd(listItemSelectedText);
            dismiss();
        }

    }

    public void setItemSelected(DialogIncomeItemSelected itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }
    public interface DialogIncomeItemSelected{
        public void onSelcetd(String value);

    }
}
