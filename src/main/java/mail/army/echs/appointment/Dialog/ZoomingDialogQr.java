/*
 * Renders the value stored under "ench_number" as a 500 by 500 QR code image in a dialog.
 * onCreateView reads that value, and createQrBitmap encodes it with ZXing into a BitMatrix. Each
 * module is then painted with the black or white colour resource into a bitmap, which is set on
 * the ImageView. The progress dialog is shown and dismissed around this work, which runs
 * synchronously in the same call.
 */
package mail.army.echs.appointment.Dialog;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Utility.PreferenceUtil;

public class ZoomingDialogQr extends DialogFragment {

    /**
     * Requested width and height in pixels; also passed as the row stride when the pixels are
     * copied into the bitmap.
     */
    public static final int QRcodeWidth = 500 ;
    Bitmap qrBitmap;
    ImageView qrImageView;


    /**
     * Returns null when encoding fails, an empty stored value included. The caller then sets a
     * null bitmap, which clears the image.
     */
    Bitmap createQrBitmap(String qrCodeContent) {

        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(
                    qrCodeContent,
                    BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

            int bitMatrixWidth = bitMatrix.getWidth();

            int bitMatrixHeight = bitMatrix.getHeight();

            int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

            for (int y = 0; y < bitMatrixHeight; y++) {
                // The pixels array is row-major: with a 500-wide matrix, row 2 starts at index
                // 1000, so module (3, 2) lands at index 1003.
                int offset = y * bitMatrixWidth;

                for (int x = 0; x < bitMatrixWidth; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ?
                            getResources().getColor(R.color.QRCodeBlackColor):getResources().getColor(R.color.QRCodeWhiteColor);
                }
            }
            // ARGB_4444 stores each pixel in two bytes, which is enough for the two solid colours
            // used here.
            Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

            bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_zooming_dialog_qr, container, false);

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Creating QRcode");
        progressDialog.show();

        qrImageView =rootview.findViewById(R.id.imageView);

        // Encoding runs here on the main thread, before the view is returned.
        qrBitmap = createQrBitmap(PreferenceUtil.loadStringValue(getActivity(),"ench_number",""));

        qrImageView.setImageBitmap(qrBitmap);

        progressDialog.dismiss();

        return rootview;
    }
}
