/*
 * Shows a titled list of seven fixed relation names and passes the tapped name to a listener
 * before closing. onCreateView inflates the layout and finds the list. onActivityCreated runs
 * after it, so the list already exists when it attaches the adapter and this class as the click
 * handler.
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

public class RelationDropDonDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private ListView list;
    /**
     * Order matters: onItemClick maps the tapped position straight back into this array.
     */
    private String[] listItems={"Father", "Mother", "Sister", "Brother","Son","Spouse","Daughter"};
    private TextView toolbar_title;
    public interface DialogItemSelected{
        public void onSelcetd(String item);
    }

    DialogItemSelected itemSelectedListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayAdapter adapter=new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1,listItems);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_dialog,null,false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        toolbar_title=v.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.relation));
        list=v.findViewById(R.id.list);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String val=listItems[position];
        // Without a listener the tap is ignored and the dialog stays open.
        if(itemSelectedListener!=null){
            itemSelectedListener.onSelcetd(val);
            dismiss();
        }
    }

    public void setItemSelected(DialogItemSelected listener){
        this.itemSelectedListener=listener;
    }
}
