/*
 * Shows past appointments as rows with patient name, doctor, date, status, phone, three rating
 * bars and an optional Base64 profile photo, and lets the user call, open details, rate or raise a
 * complaint from each row. Click handlers look up their row's item at click time through
 * getAdapterPosition, and results and messages go back through the CustomItemClickListener passed
 * in. Rating and complaint each open a dialog that returns one "//"-joined string, which is split
 * and posted through VolleyService. Before each post, callApi or callApiNow builds the IResult
 * callback into the shared iResult field, which the new VolleyService then takes, so the callback
 * must be built first. Adapter fields such as iResult, the two dialogs and pccodeOfAppointment are
 * shared by all rows and hold whatever the latest click set.
 */
package mail.army.echs.appointment.Adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import mail.army.echs.appointment.Activity.PatientHistoryActivity;
import mail.army.echs.appointment.Dialog.RaiseComplainDialog;
import mail.army.echs.appointment.Dialog.RatingDialog;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.HistoryList;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryBookingListAdapter extends RecyclerView.Adapter<HistoryBookingListAdapter.MyViewHolder> {

    /**
     * Replaced with a new instance on every post; each instance takes the iResult current when it
     * is created.
     */
    private VolleyService volleyService;
    /**
     * Callback for the next request; callApi and callApiNow overwrite it, so a request created
     * afterwards uses whichever callback was set last.
     */
    private IResult iResult = null;
    /**
     * Kept in a field so the success callback can dismiss the dialog that was opened; each new
     * rating click replaces it.
     */
    private RatingDialog ratingDialog = null;
    /**
     * Kept in a field so the complaint success callback can dismiss it; each new complaint click
     * replaces it.
     */
    private RaiseComplainDialog raiseComplainDialog = null;
    /**
     * Set from the clicked row just before the complaint dialog opens and read by getFeedBack when
     * it builds the post, so it carries the pc code of the latest complaint click.
     */
    private String pccodeOfAppointment;
    private Context context;
    /**
     * Overwritten on every bind, so it only holds the entry bound last.
     */
    private HistoryList historyList;
    /**
     * Held by reference; the row count and every click lookup follow whatever this list holds.
     */
    private List<HistoryList> arrayListHistory;
    private CustomItemClickListener listener;

    /**
     * The context must be an Activity, because the rating and complaint clicks cast it to get a
     * FragmentManager.
     */
    public HistoryBookingListAdapter(List<HistoryList> arrayListHistory, Context context, CustomItemClickListener listener) {
        this.arrayListHistory = arrayListHistory;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_past_booking, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return arrayListHistory.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        historyList = arrayListHistory.get(i);
        myViewHolder.nameText.setText(historyList.getFirstName()+" "+ historyList.getMiddleName()+" "+historyList.getLastName());
        myViewHolder.doctorNameText.setText(historyList.getDoctorName());
        myViewHolder.dateText.setText(historyList.getAppDate());
        myViewHolder.doctorRating.setRating(historyList.getDocRating());
        myViewHolder.clinicRating.setRating(historyList.getClinicRating());
        // Prefixes the raw status, e.g. "completed" is shown as "Status completed".
        myViewHolder.statusText.setText("Status " +historyList.getmStatus());
        myViewHolder.phoneText.setText(historyList.getPhnumber());
        myViewHolder.osiRating.setRating(historyList.getOsiRating());
        myViewHolder.doctorTypeText.setText(historyList.getmPolyclinicName());

        // Only a status exactly equal to "completed" (case-sensitive) shows the details link; both
        // branches set visibility because recycled holders would otherwise keep a previous row's
        // state.
        if (historyList.getmStatus().equals("completed")){
            myViewHolder.viewMoreLayout.setVisibility(View.VISIBLE);
        }else {
            myViewHolder.viewMoreLayout.setVisibility(View.GONE);
        }

        String profilePic = historyList.getProfilePic();

        // A non-empty string is treated as Base64 image data and decoded into a bitmap for the
        // round image, with the placeholder hidden; a null or empty string shows the placeholder
        // instead.
        if (profilePic !=null && profilePic.length() > 0){
            byte[] decodedString = Base64.decode(historyList.getProfilePic(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            myViewHolder.profileImage.setImageBitmap(decodedByte);
            myViewHolder.profileImage.setVisibility(View.VISIBLE);
            myViewHolder.doctorImage.setVisibility(View.GONE);
        }else {
            myViewHolder.profileImage.setVisibility(View.GONE);
            myViewHolder.doctorImage.setVisibility(View.VISIBLE);

        }

        // The literal "No Image" also passes the check above, so after that branch runs, this
        // makes the placeholder visible next to the round image view.
        if ("No Image".equals(profilePic)){

            myViewHolder.doctorImage.setVisibility(View.VISIBLE);

        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, doctorNameText, dateText,
                doctorLabel, polyclinicLabel, statusText, doctorTypeText;
        RatingBar doctorRating,clinicRating, osiRating;
        RelativeLayout raiseStarLayout, raiseComplaintLayout, viewMoreLayout;
        ImageView callDoctorButton;
        TextView phoneText;
        CircleImageView profileImage;
        ImageView doctorImage;
        ProgressBar progressBar;

        public MyViewHolder(final View itemView) {
            super(itemView);

            // This bar is passed to getFeedBack so the complaint post can show and hide its
            // progress inside the row.
            progressBar =itemView.findViewById(R.id.progressbar);
            profileImage = itemView.findViewById(R.id.profile_image);
            doctorImage = itemView.findViewById(R.id.imageview_doctor);
            nameText = itemView.findViewById(R.id.textview_name);
            doctorNameText = itemView.findViewById(R.id.textview_dr_name);
            dateText = itemView.findViewById(R.id.textview_date);
            doctorRating = itemView.findViewById(R.id.ratingBar_doctor);
            clinicRating = itemView.findViewById(R.id.ratingBar_polyclinic);
            doctorLabel = itemView.findViewById(R.id.textview_doctor);
            polyclinicLabel = itemView.findViewById(R.id.textview_polyclinic);
            raiseStarLayout = itemView.findViewById(R.id.relative_raiseStar);
            raiseComplaintLayout = itemView.findViewById(R.id.relative_raisecomplaint);
            statusText = itemView.findViewById(R.id.status);
            phoneText = itemView.findViewById(R.id.phnumber);
            callDoctorButton = itemView.findViewById(R.id.call_doctor);
            osiRating = itemView.findViewById(R.id.ratingBar_osi);
            doctorTypeText = itemView.findViewById(R.id.textview_dr_type);
            viewMoreLayout = itemView.findViewById(R.id.relativ_viewmore);

            viewMoreLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    viewMore();
                }
            });


            callDoctorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the row's phone number goes to the listener; this handler does no
                    // dialing itself.
                    String phnumber = arrayListHistory.get(getAdapterPosition()).getPhnumber();

                    listener.onItemClick(v, phnumber);

                }
            });

            raiseComplaintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    String appStatus = arrayListHistory.get(getAdapterPosition()).getmStatus();

                    // A status of exactly "cancelled" only gets a toast; any other status opens
                    // the complaint dialog.
                    if (appStatus.equals("cancelled")){

                        HelperClass.showToast(context,
                                "You cannot give feedback as it is cancelled Appointment");

                    }else {


                    // Stored in the shared field so that getFeedBack can add it to the post later.
                    pccodeOfAppointment = arrayListHistory.get(getAdapterPosition()).getPccCode();
                    final String appointmentId = arrayListHistory.get(getAdapterPosition()).getAppointmentId();

                    // Throws ClassCastException if the context passed to the constructor is not an
                    // Activity.
                    FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
                    raiseComplainDialog = new RaiseComplainDialog();
                    raiseComplainDialog.setItemClickedListner(new RaiseComplainDialog.ItemSelectedListner() {
                        @Override
                        public void onSelected(String data) {
                            // The dialog sends subject, body and purpose joined by "//", e.g.
                            // "Delay//Waited an hour//visit" gives subject "Delay", body "Waited
                            // an hour", purpose "visit"; fewer than three parts throws on the
                            // index, and a "//" inside the body shifts the later parts.
                            String[] split = data.split("//");
                            String subject = split[0];
                            String body = split[1];
                            String purpose = split[2];

                            if (HelperClass.isNetworkConnected(context)){
                                // The clicked view and this row's progress bar go along so the
                                // reply can reach the listener and the bar can be hidden.
                                getFeedBack(subject,body,purpose,appointmentId,v,progressBar);
                            }else {
                                HelperClass.showToast(context,"Please Check Your Internet");
                            }

                        }
                    });
                    raiseComplainDialog.show(fragmentManager, "");


                }
                }
            });

            raiseStarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {


                    // A stored doctor rating of 0 counts as not yet rated; any other value gets
                    // the "already submitted" toast instead of the dialog.
                    float doctorRatingValue = arrayListHistory.get(getAdapterPosition()).getDocRating();
                    String appStatus = arrayListHistory.get(getAdapterPosition()).getmStatus();

                    if (appStatus.equals("cancelled")){

                        HelperClass.showToast(context,
                                "You cannot give rating as it is cancelled Appointment");

                    }else {


                        if (doctorRatingValue == 0) {

                            final String appointmentId = arrayListHistory.get(getAdapterPosition()).getAppointmentId();
                            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                            ratingDialog = new RatingDialog();
                            ratingDialog.setItemClickedListner(new RatingDialog.ItemSelectedListner() {
                                @Override
                                public void onSelected(String data) {
                                    // The parts arrive as doctor, clinic and osi joined by "//",
                                    // e.g. "4//3.5//5" gives 4, 3.5 and 5; Float.parseFloat throws
                                    // on a part that is not a number.
                                    String[] split = data.split("//");
                                    final String doctorRating = split[0];
                                    final String ClinicRating = split[1];
                                    final String osiRating = split[2];

                                    // MyViewHolder.this is needed because the local strings
                                    // doctorRating and osiRating hide the holder's bars of the
                                    // same name. The bars change before the network check, so they
                                    // show the picked values even when nothing is sent, while the
                                    // list item's stored ratings stay as they were.
                                    MyViewHolder.this.doctorRating.setRating(Float.parseFloat(doctorRating));
                                    clinicRating.setRating(Float.parseFloat(ClinicRating));
                                    MyViewHolder.this.osiRating.setRating(Float.parseFloat(osiRating));

                                    if (HelperClass.isNetworkConnected(context)) {

                                        // Arguments go in the order doctor, osi, clinic, which
                                        // differs from the split order.
                                        callRatingService(appointmentId, doctorRating,
                                                osiRating, ClinicRating, v);
                                        // Dismissed as soon as callRatingService returns, without
                                        // waiting for the reply; when offline the dialog stays
                                        // open.
                                        ratingDialog.dismiss();

                                    } else {

                                        HelperClass.showToast(context, "Please Check Your Internet");
                                    }

                                }
                            });
                            ratingDialog.show(fragmentManager, "");
                        } else {

                            HelperClass.showToast(context, "Rating already submitted");
                        }
                    }
                }
            });
        }

        private void viewMore() {
            // Passes the appointment id to PatientHistoryActivity through the "appointmentid"
            // preference rather than through intent extras; the intent carries no extras.
            String appId = arrayListHistory.get(getAdapterPosition()).getAppointmentId();
            Log.d("historyfragappid",appId);
            PreferenceUtil.saveStringValue(context, "appointmentid", appId);
            Intent intent = new Intent(context, PatientHistoryActivity.class);
            context.startActivity(intent);

        }

        /**
         * Shows a modal progress dialog that cannot be cancelled and stores the rating-post
         * callback in iResult; it sends nothing itself, so callRatingService calls it before
         * creating the VolleyService.
         */
        public void callApi(final View view) {

            final ProgressDialog progressDialog =new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Sending rating..");
            progressDialog.setCancelable(false);
            progressDialog.show();


            iResult = new IResult() {
                @Override

                public void notifySuccess(String requestType, JSONObject response) {
                    Log.i("HistoryRatingDetails", String.valueOf(response));
                    try {

                        // getString throws JSONException when either key is missing, and the catch
                        // only prints the stack trace.
                        String message = response.getString("message");
                        String status = response.getString("status");

                        // The message reaches the listener whatever the status; only "Success"
                        // also dismisses the rating dialog, when one exists.
                        listener.onItemClick(view, message);
                        if (status.equals("Success")){
                            if (ratingDialog!=null){
                                ratingDialog.dismiss();
                            }
                            progressDialog.dismiss();
                        }else {
                            progressDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void notifyError(String requestType, VolleyError error) {
                    // On a network error the progress dialog is closed and the error message is
                    // shown as a toast.
                    progressDialog.dismiss();
                    HelperClass.showToast(context,error.getMessage());
                }

            };

        }

        /**
         * Builds the form fields and posts them; the osi value is sent under the key "oic_rating".
         */
        public void callRatingService(final String _appId, String _doctorRating,
                                      String _osiRating, String _clinicRating, View view) {

            if (HelperClass.isNetworkConnected(context)) {

                String sessionId =
                        PreferenceUtil.loadStringValue(context, "session", "");
                final HashMap<String, String> map = new HashMap<>();

                // Must run before the VolleyService below is created, because the service takes
                // iResult as it is at that moment.
                callApi(view);

                map.put("id", sessionId);
                map.put("clinic_rating", _clinicRating);
                map.put("appointment_id", _appId);
                map.put("doc_rating", _doctorRating);
                map.put("oic_rating", _osiRating);

                volleyService = new VolleyService(iResult, context);
                // Posts to the rating endpoint with the request tag "POSTCALL".
                volleyService.postMethodWithParameters("POSTCALL",
                        "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/FeedBack/SetRanking", map);

            } else {

                HelperClass.showToast(context, "Please check your internet");
            }

        }

    }

    /**
     * Shows the row's progress bar and stores the complaint-post callback in iResult; like
     * callApi, it only prepares the callback and sends nothing.
     */
    public void callApiNow(final View view, final ProgressBar progressBar) {

        progressBar.setVisibility(View.VISIBLE);

        iResult = new IResult() {
            @Override

            public void notifySuccess(String requestType, JSONObject response) {

                try {
                    // Rebuilds the response from its string form into a new JSONObject before
                    // reading status and message.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The complaint dialog is dismissed only on "Success"; the message goes to the
                    // listener and the bar is hidden in both cases.
                    if (status.equals("Success")) {
                        raiseComplainDialog.dismiss();
                        listener.onItemClick(view, message);
                        progressBar.setVisibility(View.GONE);

                    } else {
                        listener.onItemClick(view, message);
                        progressBar.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showToast(context,error.getMessage());
                progressBar.setVisibility(View.GONE);

            }

        };

    }

    /**
     * Checks connectivity on its own, builds the complaint fields and posts them; pccode comes
     * from the shared pccodeOfAppointment, so a complaint click must set it first, images is
     * always sent empty and type is always "appointment".
     */
    public void getFeedBack(String subject, String body, String purpose, String appointmentId, View view, ProgressBar progressBar) {

        if (HelperClass.isNetworkConnected(context)) {

            HashMap<String, String> map = new HashMap<>();
            // Sets iResult before the VolleyService below takes it.
            callApiNow(view, progressBar);
            String sessionId =
                    PreferenceUtil.loadStringValue(context, "session", "");
            map.put("id",sessionId);
            map.put("pccode", pccodeOfAppointment);
            map.put("appointment_id", appointmentId);
            map.put("subject", subject);
            map.put("body", body);
            map.put("images", "");
            map.put("purpose", purpose);
            map.put("type", "appointment");
            volleyService = new VolleyService(iResult, context);
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/FeedBack/SetAppointmentFeedBack", map);
        } else {
            HelperClass.showToast(context, "Please check your internet");
        }

    }

}
