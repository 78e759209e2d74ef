/*
 * Presents a fixed list of four income bands, passes the tapped band's text to a registered
 * listener, then closes. onCreateView inflates the layout and finds the list. onActivityCreated,
 * which runs after it, binds an ArrayAdapter over listItems and registers this class as the click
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

public class IncomeDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private TextView toolbar_title;
    private ListView list;

    DialogItemSelected listener;

    /**
     * The same array backs the adapter and the click lookup, so a list position is a direct index
     * into it.
     */
    private String[] listItems = {"0 lakh",
            "0 - 2 lakh",
            "above 2 lakh - below 5 lakh",
            "above 5 lakh"};

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bound here rather than in onCreateView; list is already assigned because onCreateView
        // has run by this point.
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listItems);
        list.setAdapter(adapter);

        list.setOnItemClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.select_dialog, null, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        toolbar_title = rootView.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.income);
        list = rootView.findViewById(R.id.list);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text = listItems[position];

        // Without a listener the tap is ignored and the dialog stays open.
        if (listener != null) {
            listener.onSelcetd(text);
            dismiss();
        }
    }

    public interface DialogItemSelected {
        void onSelcetd(String text);
    }

    public void setItemSelected(DialogItemSelected listener) {
        this.listener = listener;
    }
}
