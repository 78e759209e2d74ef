/*
 * Lets the user pick a gender from three fixed labels in a title-less list dialog and hands the
 * label to a listener set through setItemSelected. The list is found in onCreateView and bound to
 * an adapter in onActivityCreated, which runs later. A tap's row position reads the label back
 * from the same array.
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

public class DialogSex extends DialogFragment implements AdapterView.OnItemClickListener{

    /**
     * The adapter displays this array in order, so row 2 is "Others".
     */
    private String[] listItems = {"Male", "Female", "Others"};
    private ListView list;
    private TextView toolbar_title;
    DialogSexItemSelected itemSelectedListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is non-null here because onCreateView has already run.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,listItems);
        list.setAdapter(adapter);
        list.setOnItemClickListener(DialogSex.this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_dialog,null,false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        toolbar_title = v.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.select_gender);
        list = v.findViewById(R.id.list);

        return v;


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String listItemSelectedText = listItems[position];
        // If no listener has been registered, nothing is reported and the dialog does not close.
        if(itemSelectedListener!=null) {
            itemSelectedListener.onSelcetd(listItemSelectedText);
            dismiss();
        }

    }

    public void setItemSelected(DialogSexItemSelected itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }
    public interface DialogSexItemSelected{
        public void onSelcetd(String value);

    }
}
