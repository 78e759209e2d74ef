/*
 * Drives the row buttons of a referral history list and the two feedback requests behind them. A
 * call click passes the row's phone number to the listener. A rating click opens a rating dialog,
 * and the chosen rating goes through callRatingService; a complaint click opens a complaint
 * dialog, and its text goes through getFeedBack. Both request paths first put a fresh IResult into
 * the iResult field (callApi or callApiNow) and only then build a VolleyService with it, because
 * the service receives the handler when it is constructed. Server replies come back to the same
 * listener as the clicked view plus the server's message text.
 */
package mail.army.echs.appointment.Adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import mail.army.echs.appointment.Dialog.RaiseComplainDialog;
import mail.army.echs.appointment.Dialog.RatingReferralDialog;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.HistoryList;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the referral history list. Each row can place a call, send a clinic rating or raise
 * a complaint. The dialogs and the result handler are single fields shared by all rows, so the
 * last row that was clicked owns them; each row keeps its own progress bar.
 */
public class ReferalAdapter extends RecyclerView.Adapter<ReferalAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied. Click handlers index into it with the row's adapter position,
     * so it must match what the RecyclerView was last notified of.
     */
    List<HistoryList> items;
    /**
     * Must be an Activity, because the rating and complaint clicks cast it to reach its fragment
     * manager. It also backs the toasts, the progress dialog and the saved session lookup.
     */
    Context context;
    /**
     * Overwritten on every bind, so it holds whichever row was bound last rather than a clicked
     * row; the click handlers read items directly.
     */
    HistoryList currentItem;
    private RatingReferralDialog ratingReferralDialog;
    private RaiseComplainDialog raiseComplainDialog;
    private VolleyService volleyService;
    /**
     * Replaced before each request by callApi or callApiNow. A VolleyService keeps the reference
     * it got at construction, so a later replacement does not redirect a request already made.
     */
    private IResult iResult=null;
    /**
     * Set by the complaint click and read by getFeedBack as the pccode parameter. A second
     * complaint click before the first is sent replaces it.
     */
    private String pccodeOfAppointment;
    /**
     * Receives two kinds of strings through onItemClick: a phone number from the call icon, and
     * the server's message after a rating or complaint reply.
     */
    private CustomItemClickListener listener;

    public ReferalAdapter(List<HistoryList> items , Context context,CustomItemClickListener listener) {
        this.items = items;
        this.context=context;
        this.listener=listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView clinicNameText,textViewdoctorname,hospital_type,ph_number;
        private RelativeLayout relative_raiseStar,relative_raisecomplaint;
        private ImageView call_doctor;
        private ProgressBar progressBar;

        public MyViewHolder(final View view) {
            super(view);
            progressBar=view.findViewById(R.id.progressbar);
            clinicNameText =view.findViewById(R.id.hospital_reffered);
            textViewdoctorname =view.findViewById(R.id.textview_dr_name);
            hospital_type =view.findViewById(R.id.hospital_type);
            ph_number =view.findViewById(R.id.ph_number);
            relative_raiseStar=view.findViewById(R.id.relative_raiseStar);
            relative_raisecomplaint=view.findViewById(R.id.relative_raisecomplaint);
            call_doctor=view.findViewById(R.id.call_doctor);

            call_doctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the phone number follows the row even
                    // after rows above it were added or removed.
                    String phone = items.get(getAdapterPosition()).getPhnumber();
                    listener.onItemClick(view,phone);
                }
            });

            relative_raiseStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String appointmentId=items.get(getAdapterPosition()).getAppointmentId();
                    // The cast throws ClassCastException if the adapter was built with a context
                    // that is not an Activity.
                    FragmentManager manager=((Activity)context).getFragmentManager();
                    // A new dialog is created on each click and stored in the shared field,
                    // replacing any earlier one. callApi's success handler dismisses whatever the
                    // field holds when the reply arrives.
                    ratingReferralDialog=new RatingReferralDialog();
                    ratingReferralDialog.setItemClickedListner(new RatingReferralDialog.ItemSelectedListner() {
                        @Override
                        public void onSelected(String rating) {
                            // When offline, the dialog stays open with a toast so the user can
                            // pick again. When online, the dialog is dismissed right after
                            // callRatingService returns, not when the reply arrives.
                            if(HelperClass.isNetworkConnected(context)){
                            // Here view is the clicked rating area, and it is the view later
                            // handed to the listener together with the server message.
                            callRatingService(appointmentId,rating,view);
                            ratingReferralDialog.dismiss();
                            } else {
                                HelperClass.showToast(context,"Please Check Your Internet");
                            }
                        }
                    });
                    ratingReferralDialog.show(manager,"show");
                }
            });

            relative_raisecomplaint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored in a field rather than passed along, so getFeedBack reads it only
                    // when the dialog reports a reason.
                    pccodeOfAppointment=items.get(getAdapterPosition()).getPccCode();
                    final String appointmentId=items.get(getAdapterPosition()).getAppointmentId();
                    FragmentManager manager=((Activity)context).getFragmentManager();
                    raiseComplainDialog=new RaiseComplainDialog();
                    raiseComplainDialog.show(manager,"show");
                    // Unlike the rating dialog, this one is not dismissed here. callApiNow's
                    // handler closes it only on a Success reply, so a failed complaint leaves it
                    // open.
                    raiseComplainDialog.setItemClickedListner(new RaiseComplainDialog.ItemSelectedListner() {
                        @Override
                        public void onSelected(String reason) {
                            // reason is "subject//body//purpose"
                            String[] values=reason.split("//");
                            // The reason must contain at least two "//" separators. For example,
                            // "Delay//Waited long//Grievance" gives subject "Delay", body "Waited
                            // long" and purpose "Grievance". "a//b//c//d" keeps only a, b and c.
                            // With fewer than three parts, or with an empty last part that split
                            // drops, the index access throws ArrayIndexOutOfBoundsException.
                            String subject = values[0];
                            String body = values[1];
                            String purpose = values[2];
                            if(HelperClass.isNetworkConnected(context))
                             getFeedBack(subject,body,purpose,appointmentId,view,progressBar);
                            else
                                HelperClass.showToast(context,"Please Check Your Internet");
                        }
                    });

                }
            });
        }
    }
    /**
     * Sends one clinic rating for the appointment. The user is identified by the session id saved
     * under the "session" preference key, which is empty if none was saved. doc_rating and
     * oic_rating are sent as empty strings.
     */
    public void callRatingService(String appointmentId,String rating,View view){
        if(HelperClass.isNetworkConnected(context)) {
            String sessionId = PreferenceUtil.loadStringValue(context, "session","");
            HashMap<String, String> map = new HashMap<>();
            // Must stay before the VolleyService is built below, because callApi shows the
            // progress dialog and assigns the iResult that the service is given. If moved after,
            // the service would get the previous handler, or null on the first request.
            callApi(view);
            map.put("id", sessionId);
            map.put("clinic_rating", rating);
            map.put("appointment_id", appointmentId);
            map.put("doc_rating", "");
            map.put("oic_rating", "");
            volleyService = new VolleyService(iResult, context);
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/FeedBack/SetRanking", map);
        }else{
            HelperClass.showToast(context,"Please check your internet");
        }
    }

    // Shows a progress dialog and prepares the result handler for the rating request
    public void callApi(final View view){
        // The user cannot cancel it, so it closes only through the handler below.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending rating ..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        iResult = new IResult() {
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    // Both keys are read before anything else, so a reply missing either one goes
                    // to the catch block and the listener is not called.
                    String message = response.getString("message");
                    String status = response.getString("status");
                    // The message reaches the listener whatever the status is. Only an exact,
                    // case-sensitive "Success" also dismisses the rating dialog.
                    listener.onItemClick(view,message);
                    if(status.equals("Success")){

                        if(ratingReferralDialog!=null)
                            ratingReferralDialog.dismiss();
                        }
                            // Sits outside the Success branch, so it runs for any parsed status.
                            progressDialog.dismiss();
                } catch (JSONException e) {
                        e.printStackTrace();
                }
            }
            public void notifyError(String requestType, VolleyError error) {
                progressDialog.dismiss();
                // String concatenation turns a null error message into the text "null".
                HelperClass.showToast(context, ""+error.getMessage());
            }
        };
    }

    // Shows the progress bar and prepares the result handler for the complaint request
    public void callApiNow(final View view, final ProgressBar progressBar){
        // Each row passes its own bar, so a complaint request shows progress only on the row it
        // came from.
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    // Re-parses the reply from its string form into a new JSONObject before
                    // reading it.
                    JSONObject object = new JSONObject(response + "");
                    String status = object.getString("status");
                    String message = object.getString("message");
                    // Exact, case-sensitive match. Any other status reports the message but leaves
                    // the complaint dialog open for another try.
                    if(status.equals("Success")){
                        progressBar.setVisibility(View.GONE);
                                // Uses the shared field, so this closes the dialog from the most
                                // recent complaint click.
                                raiseComplainDialog.dismiss();

                        listener.onItemClick(view,message);
                    }else{
                        listener.onItemClick(view,message);
                                progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                            e.printStackTrace();
                }
            }
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showToast(context, ""+error.getMessage());
                        progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Sends one complaint of type "referral" with no images. The pccode comes from the field set
     * at the complaint click, not from a parameter.
     */
    public void getFeedBack(String subject,String body,String  purpose,String appointmentId,View view,ProgressBar progressBar){
        // Must come before the VolleyService is built, since it assigns the iResult passed to that
        // service.
        callApiNow(view, progressBar);
        if(HelperClass.isNetworkConnected(context)){
        HashMap<String, String> param = new HashMap<>();
        param.put("id", PreferenceUtil.loadStringValue(context, "session",""));
        param.put("pccode", pccodeOfAppointment);
        param.put("appointment_id", appointmentId);
        param.put("subject", subject);
        param.put("body", body);
        param.put("images","");
        param.put("purpose",purpose);
        param.put("type","referral");
        volleyService = new VolleyService(iResult, context);
        volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/FeedBack/SetAppointmentFeedBack", param);
    }else{
            HelperClass.showToast(context,"Please check your internet");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        currentItem = items.get(position);
        holder.clinicNameText.setText("Clinic Name"+"  :  "+currentItem.getmPolyclinicName());
        holder.textViewdoctorname.setText(currentItem.getDoctorName());
        holder.hospital_type.setText("Hospital Type"+" : "+" "+currentItem.getAppDate());
        holder.ph_number.setText(currentItem.getPhnumber());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the layout's parameters are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.referal_list, parent, false);
        return new MyViewHolder(itemView);
    }
}
