/*
 * Lists eight blood groups in a title-less dialog and passes the tapped one to a listener
 * registered through setItemSelected. onCreateView inflates the layout and finds the list.
 * onActivityCreated, which runs afterwards, attaches an adapter over the same array and registers
 * this class as the click handler.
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

public class DialogBloodGroup extends DialogFragment implements AdapterView.OnItemClickListener{

    /**
     * Order matters, because onItemClick maps a row position straight back into this array, which
     * is also the adapter's data.
     */
    private String[] listItems = {"A+", "A-", "B+", "B-", "O+", "O-", "AB+", "AB-"};
    private ListView list;
    private TextView toolbar_title;
    DialogItemSelected itemSelectedListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so list is already assigned.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,listItems);
        list.setAdapter(adapter);
        list.setOnItemClickListener(DialogBloodGroup.this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's root is inflated without parent layout params.
        View v = inflater.inflate(R.layout.select_dialog,null,false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        toolbar_title = v.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.blood_group);
        list = v.findViewById(R.id.list);

        return v;


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String listItemSelectedText = listItems[position];
        // With no listener set, a tap does nothing and the dialog stays open. The dialog closes
        // only after the value has been delivered.
        if(itemSelectedListener!=null) {
            itemSelectedListener.onSelcetd(listItemSelectedText);
            dismiss();
        }

    }

    public void setItemSelected(DialogItemSelected itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public interface DialogItemSelected{
        public void onSelcetd(String value);

    }
}
