/*
 * Shows the user's stored email id and PCC code on a card, and opens ZoomingDialogQr when the QR
 * image is tapped. Both values are read from preferences once in onViewCreated, with no network
 * access.
 */
package mail.army.echs.appointment.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mail.army.echs.appointment.Dialog.ZoomingDialogQr;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Utility.PreferenceUtil;

public class EchsCardFragment extends Fragment {

    public TextView name ;
    private TextView phone_number ;
    private ImageView qr_code ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. The views are looked up and filled in onViewCreated, once the
        // view exists.
        View view = inflater.inflate(R.layout.fragment_echs_card, container, false);



        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
         name =  view.findViewById(R.id.name);
        phone_number = view.findViewById(R.id.phone_number);
        qr_code = view.findViewById(R.id.qr_code);


        // This reads the "emaildIds" preference. It is shown in the
        // name field, while the PCC code goes in the phone field.
        String emailId =  PreferenceUtil.loadStringValue(getActivity(),"emaildIds","");
        String pccCode =  PreferenceUtil.loadStringValue(getActivity(),"pccode","");


        // With no stored code, the default "" leaves just the "Pcc code :" label.
        phone_number.setText("Pcc code :"+pccCode);
        name.setText(emailId);

        qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getFragmentManager();
                // Each tap creates a new dialog shown under the tag "show". Nothing is passed to
                // it from this fragment.
                DialogFragment dialogFragmentAlert = new ZoomingDialogQr();
                dialogFragmentAlert.show(fragmentManager, "show");

            }
        });
    }
}
