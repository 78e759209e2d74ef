/*
 * Fills RecyclerView cards inflated from home_doctor_appointment with DoctorList records, and
 * opens the booking or profile screen when one of a card's two text links is tapped.
 * onCreateViewHolder builds a MyViewHolder, which finds the text views and rating bar and listens
 * for clicks, and then attaches the image views. onBindViewHolder fills a card for one position,
 * decoding the Base64 profile picture or showing a placeholder. Binding and clicks both read the
 * shared doctors list, and clicks look up their row by the holder's current adapter position.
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

public class DoctorlistAdapter extends RecyclerView.Adapter<DoctorlistAdapter.MyViewHolder> {
    ArrayList<DoctorList> doctors;
    FragmentActivity activity;
    /**
     * Overwritten on every bind, so it only holds the record of the most recently bound position,
     * not of any given card; clicks read doctors by position instead.
     */
    DoctorList currentDoctor;
    private Context context;
    private static final String SHOWCASE_ID = "AppListwo";


    public DoctorlistAdapter(ArrayList<DoctorList> doctors, FragmentActivity activity, Context context) {
        this.doctors = doctors;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    @Override
    public void onBindViewHolder(DoctorlistAdapter.MyViewHolder holder, int i) {
        currentDoctor = doctors.get(i);
        holder.doctorName.setText(currentDoctor.getDocName());
        holder.doctorType.setText(currentDoctor.getSpecialistName());
        holder.doctorDescription.setText(currentDoctor.getCityName());
        holder.clinicName.setText(currentDoctor.getmHospitalName());
        String profileImageStr = currentDoctor.getProfilePic();

        // Any non-empty string takes the decode branch, including "No Image"; only null or "" goes
        // straight to the placeholder.
        if (profileImageStr != null && profileImageStr.length() > 0) {
            // BitmapFactory.decodeByteArray returns null when the decoded bytes are not an image,
            // and setImageBitmap(null) then leaves the circle view visible but blank.
            byte[] decodedString = Base64.decode(currentDoctor.getProfilePic(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.profileImage.setImageBitmap(decodedByte);
            holder.profileImage.setVisibility(View.VISIBLE);
            holder.doctorNoImage.setVisibility(View.GONE);
        } else {
            holder.profileImage.setVisibility(View.GONE);
            holder.doctorNoImage.setVisibility(View.VISIBLE);

        }

        // "No Image" has already passed through the decode branch, which hid the placeholder; this
        // line shows the placeholder again without hiding profileImage.
        if ("No Image".equals(profileImageStr)) {
            holder.doctorNoImage.setVisibility(View.VISIBLE);
        }


        // A string such as "3.5" becomes setRating(3.5f). A null rating skips the call and leaves
        // the bar as it was, and a non-numeric string makes Float.parseFloat throw
        // NumberFormatException.
        String doctorRatting = currentDoctor.getRatting();
        if (currentDoctor.getRatting() != null) {
            holder.ratingBar.setRating(Float.parseFloat(doctorRatting));
        }
    }

    @Override
    public DoctorlistAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_doctor_appointment, viewGroup, false);
        DoctorlistAdapter.MyViewHolder vh = new DoctorlistAdapter.MyViewHolder(v);
        // These image views are stored on the card's own holder, so each bind changes its own card.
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
            // The listeners are attached once per holder rather than on each bind, because onClick
            // finds its row when the tap happens.
            bookAppointmentText.setOnClickListener(this);
            viewDetailsText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.text_book_appointment:

                    // getAdapterPosition() is read again for each extra, so every value comes from
                    // the row at the holder's current position, even after notified inserts or
                    // removals above it.
                    String doctorIds = doctors.get(getAdapterPosition()).getDocId();
                    String ratting = doctors.get(getAdapterPosition()).getRatting();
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
                    // Unlike booking, the profile screen gets the id under "GETId" and no picture;
                    // rating, hospital name and PC code use the same keys as booking.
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
