/*
 * Shows a list of menu strings in a RecyclerView and turns a tap on a row into navigation chosen
 * by the row's position. onCreateViewHolder inflates a row, and each ViewHolder attaches its click
 * listener once. onBindViewHolder sets the row text and hides the down arrow on the row at
 * hiddenArrowPosition. The action for each row comes only from its index, so the caller's list
 * order must match the switch in the click handler.
 */
package mail.army.echs.appointment.Adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mail.army.echs.appointment.Activity.EnterEchsNumberActivity;
import mail.army.echs.appointment.Activity.MiltaryHospitalActivty;
import mail.army.echs.appointment.Activity.PrefferedPolyclinicActivity;
import mail.army.echs.appointment.Dialog.LanguageDialog;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Utility.PreferenceUtil;

public class NextUpdateAdapter extends RecyclerView.Adapter<NextUpdateAdapter.ViewHolder> {

    private ArrayList<String> nextUpdates;
    private Context context;
    /**
     * Index of the row that shows no down arrow; 3 is also the last position handled by the click
     * switch, so with four items the final row has no arrow.
     */
    int hiddenArrowPosition=3;


    public NextUpdateAdapter(ArrayList<String> nextUpdates, Context context) {
        this.nextUpdates = nextUpdates;
        this.context =context;
    }

    @Override
    public int getItemCount() {
        return nextUpdates.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.textViewNextupdates.setText(nextUpdates.get(i));
        // Both branches set visibility because RecyclerView reuses row views; without the else
        // branch, a view recycled from the arrowless row would keep its arrow hidden at any other
        // position.
        if(i==hiddenArrowPosition){
            viewHolder.down_arrow.setVisibility(View.GONE);
        }
        else{
            viewHolder.down_arrow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nextupdate_recyclerview,viewGroup,false);
        return new ViewHolder(view);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewNextupdates;
        private RelativeLayout click_event;
        private ImageView down_arrow;
        public ViewHolder(View view) {
            super(view);
            textViewNextupdates=view.findViewById(R.id.textview_nextupdate);
            click_event=view.findViewById(R.id.click_event);
            down_arrow=view.findViewById(R.id.down_arrow);

            // The listener is attached once per holder and reads the position only when tapped, so
            // a recycled holder acts for the row it currently shows.
            click_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   Intent intent;
                    // Positions above 3, and NO_POSITION (-1) while a row is being removed, match
                    // no case, so such a tap does nothing.
                    switch (getAdapterPosition()){
                        case 0:
                            LanguageDialog languageDialog=new LanguageDialog();
                            // The dialog needs the Activity's FragmentManager, so this cast
                            // requires the adapter to be built with an Activity context; any other
                            // Context type throws ClassCastException on the first tap of row 0.
                            FragmentManager fm = ((Activity) context).getFragmentManager();
                            languageDialog.show(fm," ");
                            break;
                        case 1:
                            intent=new Intent(context,PrefferedPolyclinicActivity.class);
                            // The value is saved before startActivity so it is already stored when
                            // the polyclinic screen starts and can read it.
                            PreferenceUtil.saveStringValue(context,"checkinfa","0");
                            context.startActivity(intent);
                            break;
                        case 2:
                            intent=new Intent(context,MiltaryHospitalActivty.class);
                            context.startActivity(intent);
                            break;
                        case 3:
                            intent=new Intent(context,EnterEchsNumberActivity.class);
                            context.startActivity(intent);
                            break;

                    }
                }
            });

        }
    }
}
