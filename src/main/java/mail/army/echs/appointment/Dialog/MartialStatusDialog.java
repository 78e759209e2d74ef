/*
 * Lists two fixed marital-status strings in a titleless dialog, passes the tapped one to a
 * callback the caller registered, then closes. The list view is found in onCreateView and filled
 * in onActivityCreated, which the fragment lifecycle runs afterwards, so list is set by the time
 * the adapter is attached.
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

public class MartialStatusDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    private ListView list;
    private TextView toolbar_title;
    private DialogSexItemSelected listner;

    String [] maritalStatuses = {"Married","UnMarried"};
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, maritalStatuses);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.select_dialog, null, false);
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        toolbar_title = rootView.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.martial_status);
        list = rootView.findViewById(R.id.list);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes straight into maritalStatuses, the same array the adapter shows, so 0
        // gives "Married" and 1 gives "UnMarried".
        String selectedItme = maritalStatuses[position];
        // Without a listener set through setItemSelected the tap is ignored and the dialog stays
        // open. The dialog is dismissed only after a selection has been delivered.
        if(listner != null){
            listner.onSelcetd(selectedItme);
            this.dismiss();
        }

    }

    public void setItemSelected(DialogSexItemSelected listner){
        this.listner = listner;
    }

    public interface DialogSexItemSelected{
        void onSelcetd(String item);
    }
}
