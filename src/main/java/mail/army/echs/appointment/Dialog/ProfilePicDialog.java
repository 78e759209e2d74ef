/*
 * Shows a profile picture, supplied as a Base64 string under the "profilepic" argument, in a
 * titleless dialog that closes on an outside touch. Unlike the other dialogs here it extends the
 * support-library DialogFragment, so it must be shown through a support FragmentManager.
 */
package mail.army.echs.appointment.Dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import mail.army.echs.appointment.R;

public class ProfilePicDialog extends DialogFragment {
    private ImageView imageViewProfilepic;

    private String profilePic;
    ItemSelectedListner itemClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_profile_pic, null, false);
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        imageViewProfilepic = rootView.findViewById(R.id.profile_pic);
        // Arguments are read with no null check, so the dialog must be given a Bundle through
        // setArguments before it is shown.
        Bundle bundle = this.getArguments();
        profilePic = bundle.getString("profilepic");
        // A null or empty string leaves the layout's own image in place. Otherwise the bytes are
        // decoded, and if BitmapFactory cannot read them it returns null and the image view is
        // cleared.
        if(profilePic != null && profilePic.length() > 0){
            byte[] decodedString = Base64.decode(profilePic, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imageViewProfilepic.setImageBitmap(decodedByte);
        }
        return  rootView;
    }

    public void setItemClickedListner(ItemSelectedListner interFaceListner){
        this.itemClickListener = interFaceListner;

    }
    public interface ItemSelectedListner{
        void onSelected(String selected);
    }

}
