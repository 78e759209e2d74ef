/*
 * Presents a Yes/No choice under the physically-challenged title and forwards the tapped answer to
 * a listener supplied through setItemSelected. onCreateView builds the view and finds the list.
 * onActivityCreated then binds an adapter over listItems and makes this class the item-click
 * handler, so a tap's position picks the answer from the same array.
 */
package mail.army.echs.appointment.Dialog;

import android.annotation.SuppressLint;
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

public class DialogPhysicalHandicap extends DialogFragment implements AdapterView.OnItemClickListener{

    /**
     * Index 0 is "Yes" and index 1 is "No", matching the row order the adapter shows.
     */
    private String[] listItems = {"Yes","No"};
    private ListView list;
    private TextView toolbar_title;
    DialogItemSelected itemSelectedListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This depends on list having been found in onCreateView, which the lifecycle runs first.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,listItems);
        list.setAdapter(adapter);
        list.setOnItemClickListener(DialogPhysicalHandicap.this);
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The null root means the XML root's layout params are not applied.
        View v = inflater.inflate(R.layout.select_dialog,null,false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        toolbar_title = v.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.physically_challenged);
        list = v.findViewById(R.id.list);

        return v;


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String listItemSelectedText = listItems[position];
        // Dismissal happens only after delivery, so with no listener set the dialog stays open and
        // the tap has no effect.
        if(itemSelectedListener!=null) {
            itemSelectedListener.onSelcetd(listItemSelectedText);
            dismiss();
        }

    }

    /**
     * Call this before the user taps, or the selection is dropped.
     */
    public void setItemSelected(DialogItemSelected itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }
    public interface DialogItemSelected{
        public void onSelcetd(String value);

    }
}
