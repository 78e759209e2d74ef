/*
 * Offers two choices, by doctor or by date, and reports the chosen label together with its
 * position. onCreateView builds the labels from string resources, and onActivityCreated runs after
 * it, so itemLabels is filled when the adapter is made. The dialog closes only when a listener is
 * set.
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

public class SelectDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    ListView listView;
    TextView titleView;
    String[] itemLabels;
    public interface ItemSelected{
        public void onSelcetd(String item, String value);
    }

    ItemSelected itemSelectedListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayAdapter adapter=new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1,itemLabels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_dialog,null,false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        titleView=v.findViewById(R.id.toolbar_title);
        titleView.setText(getResources().getString(R.string.select_one));
        listView=v.findViewById(R.id.list);
        // Index 0 is the doctor label and index 1 the date label; these indices become the value
        // passed to the listener.
        itemLabels=new String[]{getResources().getString(R.string.bydoctor), getResources().getString(R.string.by_date)};

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String val=itemLabels[position];
        if(itemSelectedListener!=null){
            // The value is the position as text: tapping the doctor label gives "0", the date
            // label gives "1".
            itemSelectedListener.onSelcetd(val, String.valueOf(position));
            dismiss();
        }
    }


    public void setItemSelected(ItemSelected listener){
        this.itemSelectedListener=listener;
    }
}
