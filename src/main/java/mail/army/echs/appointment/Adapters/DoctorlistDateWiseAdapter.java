/*
 * Shows DoctorList records as RecyclerView cards and turns taps on a card's "book appointment" and
 * "view details" texts into Intents for BookingAppointmentActivity or DoctorProfileActivity.
 * Holders are created in onCreateViewHolder: the MyViewHolder constructor finds the text views and
 * rating bar, and the adapter then adds the image views. onBindViewHolder then fills a card for
 * one position. The doctors list is the only source for both binding and clicks; a click reads the
 * row through getAdapterPosition() at the moment of the tap.
 */
package mail.army.echs.appointment.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import mail.army.echs.appointment.Activity.BookingAppointmentActivity;
import mail.army.echs.appointment.Activity.DoctorProfileActivity;
import mail.army.echs.appointment.Model.DoctorList;
import mail.army.echs.appointment.R;

public class DoctorlistDateWiseAdapter extends RecyclerView.Adapter<DoctorlistDateWiseAdapter.MyViewHolder> {
    /**
     * Kept by reference as passed to the constructor; its size gives the item count, and both
     * binding and click handling index into it.
     */
    ArrayList<DoctorList> doctors;
    FragmentActivity activity;
    DoctorList currentDoctor;
    private Context context;
    private static final String SHOWCASE_ID = "AppListwo";


    public DoctorlistDateWiseAdapter(ArrayList<DoctorList> doctors, FragmentActivity activity, Context context) {
        this.doctors = doctors;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    @Override
    public void onBindViewHolder(DoctorlistDateWiseAdapter.MyViewHolder holder, int i) {
        // A recycled holder arrives still showing an earlier doctor, so each view whose content
        // varies has to be reset here or it keeps the old value.
        currentDoctor = doctors.get(i);
        holder.doctorName.setText(currentDoctor.getDocName());
        holder.doctorType.setText(currentDoctor.getSpecialistName());
        holder.doctorDescription.setText(currentDoctor.getCityName());
        holder.clinicName.setText(currentDoctor.getmHospitalName());
        String profileImageStr = currentDoctor.getProfilePic();

        // Non-empty strings, the "No Image" text among them, are Base64-decoded; null or "" shows
        // the doctor_no_image placeholder instead.
        if (profileImageStr != null && profileImageStr.length() > 0) {
            byte[] decodedString = Base64.decode(currentDoctor.getProfilePic(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.profileImage.setImageBitmap(decodedByte);
            holder.profileImage.setVisibility(View.VISIBLE);
            // Setting both visibilities in each branch undoes whatever state a reused holder was
            // left in by its previous doctor.
            holder.doctorNoImage.setVisibility(View.GONE);
        } else {
            holder.profileImage.setVisibility(View.GONE);
            holder.doctorNoImage.setVisibility(View.VISIBLE);

        }

        // This runs after the branch above, so for "No Image" the placeholder ends up visible even
        // though the decode branch hid it.
        if ("No Image".equals(profileImageStr)) {
            holder.doctorNoImage.setVisibility(View.VISIBLE);
        }


        // A null rating leaves the bar unchanged. Otherwise the string is parsed, so "4" gives
        // setRating(4.0f), and text that is not a number throws NumberFormatException during the
        // bind.
        String doctorRatting = currentDoctor.getRatting();
        if (currentDoctor.getRatting() != null) {
            holder.ratingBar.setRating(Float.parseFloat(doctorRatting));
        }
    }

    @Override
    public DoctorlistDateWiseAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The parent is passed only so the card's layout params come from it; attachToRoot is
        // false because RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_doctor_appointment, viewGroup, false);
        DoctorlistDateWiseAdapter.MyViewHolder vh = new DoctorlistDateWiseAdapter.MyViewHolder(v);
        // These views belong to this card's holder, so each bind changes its own card.
        vh.profileImage = v.findViewById(R.id.profile_image);
        vh.doctorImage = v.findViewById(R.id.doctor_image);
        vh.doctorNoImage = v.findViewById(R.id.doctor_no_image);
        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView doctorName, doctorType, doctorDescription, viewDetailsText, bookAppointmentText, clinicName;
        RatingBar ratingBar;
        CircleImageView profileImage;
        ImageView doctorNoImage, doctorImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            doctorName = itemView.findViewById(R.id.text_doctor_name);
            doctorType = itemView.findViewById(R.id.text_doctor_type);
            doctorDescription = itemView.findViewById(R.id.text_doctor_description);
            viewDetailsText = itemView.findViewById(R.id.textview_viewdetails);
            bookAppointmentText = itemView.findViewById(R.id.text_book_appointment);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            clinicName = itemView.findViewById(R.id.text_doctor_clinic);
            // One holder serves as listener for both links, and onClick tells them apart by view
            // id; the default branch ignores any other id.
            bookAppointmentText.setOnClickListener(this);
            viewDetailsText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.text_book_appointment:

                    // The record is fetched again at getAdapterPosition() for each field, so the
                    // extras describe the row at the holder's current position.
                    String doctorIds = doctors.get(getAdapterPosition()).getDocId();
                    String ratting = doctors.get(getAdapterPosition()).getRatting();
                    // The hospital name is sent under CITYNAME.
                    String hospitalName = doctors.get(getAdapterPosition()).getmHospitalName();
                    String profileImage = doctors.get(getAdapterPosition()).getProfilePic();
                    Intent appointmentIntent = new Intent(context, BookingAppointmentActivity.class);
                    appointmentIntent.putExtra("DoctorIds", doctorIds);
                    appointmentIntent.putExtra("profilepic", profileImage);
                    appointmentIntent.putExtra("DOCTORRATING", ratting);
                    appointmentIntent.putExtra("CITYNAME", hospitalName);
                    appointmentIntent.putExtra("PCCCODE",doctors.get(getAdapterPosition()).getPcCode());
                    context.startActivity(appointmentIntent);
                    break;
                case R.id.textview_viewdetails:

                    String doctorRating = doctors.get(getAdapterPosition()).getRatting();
                    // The profile Intent carries the doctor id under "GETId" rather than
                    // "DoctorIds" and sends no picture.
                    Intent intent =new Intent(context, DoctorProfileActivity.class);
                    intent.putExtra("GETId",doctors.get(getAdapterPosition()).getDocId());
                    intent.putExtra("DOCTORRATING",doctorRating);
                    intent.putExtra("CITYNAME",doctors.get(getAdapterPosition()).getmHospitalName());
                    intent.putExtra("PCCCODE",doctors.get(getAdapterPosition()).getPcCode());
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    }

}
