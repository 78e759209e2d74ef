/*
 * Runs the account screen: it loads the signed-in user's profile and dependents from the server,
 * fills read-only fields and a list with them, and lets the user change the mobile number, replace
 * the profile picture, add a dependent, change the password or log out. Every server call follows
 * one pattern: a setup method first replaces the shared iResult field with a callback for that
 * request, and only then is a new VolleyService built with iResult and the session id stored under
 * "session". A successful profile load always ends by offering to fetch the picture. Picture
 * upload, number change and dependent addition each end by reloading the profile.
 */
package mail.army.echs.appointment.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mail.army.echs.appointment.Adapters.DependentAdapterShow;
import mail.army.echs.appointment.Dialog.AccountActivityDialog;
import mail.army.echs.appointment.Dialog.ChangepasswordDialog;
import mail.army.echs.appointment.Dialog.DialogShowFormDetails;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.LoginActivity;
import mail.army.echs.appointment.MainActivity;
import mail.army.echs.appointment.Model.AccountDependent;
import mail.army.echs.appointment.Model.DepedenceDataRetriver;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PermissionCheck;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is both the click listener for several views and the listener the dependent dialog reports to
 * through onFinishEditDialog. Network callbacks all share the single iResult field, so only one
 * request's handler is current at a time.
 */
public class AccountActivity extends AppCompatActivity implements View.OnClickListener, AccountActivityDialog.EditNameDialogListener {
    private TextView textViewAddDependent, textViewBookAppointment, textViewName;
    private RelativeLayout relativeLayoutDependent, relativeLayoutBackarrow,appointment_details,image_click;
    /**
     * Filled by onFinishEditDialog; the dependent list on screen comes from
     * depedenceDataRetriverArrayList instead.
     */
    private List<AccountDependent> registrationDependents = new ArrayList<>();
    private ImageView imageViewMenu, user_image,imageViewProfilePic;
    private RecyclerView recyclerViewAccountDependent;
    private VolleyService volleyService;
    /**
     * Replaced by each setup method (setProfile, setUserProfile, changenum, postImages,
     * logoutSuccess) just before a VolleyService is built with it. A service receives the handler
     * that is current at its construction, so building the service before the setup call would
     * wire the response to the previous request's handler.
     */
    private IResult iResult;
    private CoordinatorLayout coordinatorLayout;
    private EditText editTextChangephn, editTextFullname, editTextPhoneno, editTextEmailid, editTextEchsnum, editTextAadharnum, editTextRetirement;
    /**
     * Rebuilt from the server on each successful profile load and shared with the dependent
     * adapter, so it is cleared before refilling.
     */
    private ArrayList<DepedenceDataRetriver> depedenceDataRetriverArrayList = new ArrayList<>();
    /**
     * The name parts and numbers hold the latest profile response. mProfilePic holds the Base64
     * picture text and is set only after a successful picture fetch.
     */
    private String echsNumber, FirstName,mProfilePic,mSessionIds, MiddleName, LastName, phoneNumber, aAdharNumber, dateOfRetirement;
    private int dependentCount, appointmentCount;
    private ProgressBar progressBar;
    private Dialog dialog_changephonenum,dialogProfile;
    private CircleImageView profile_image;
    private String userChoosenTask;
    /**
     * Wrapper object holding the picked picture's Base64 text under "base64"; sendImages builds it
     * and uploadProfilePic nests it in the upload body.
     */
    private JSONObject imageJson;
    /**
     * Filesystem path of the gallery pick as resolved by getPath, or "Not found".
     */
    private String galleryPath;
    /**
     * Base64 JPEG of the most recent camera or gallery pick, starting empty until a pick succeeds.
     */
    private String base64EncodedString="";
    private TextView textViewSubmit, textViewCancel;

    /**
     * Builds both dialogs once and keeps them for reuse. It wires the clicks and loads the profile
     * when online. When offline it hides the appointment details and the image-click area, so the
     * user sees a snackbar instead of stale or empty fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        progressBar = findViewById(R.id.progressbar);
        appointment_details=findViewById(R.id.appointment_details);
        image_click=findViewById(R.id.image_click);
        // Keeps the keyboard from popping up over the read-only profile fields on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The change-number dialog is created once here and only shown from the menu. Its fields
        // keep their text between showings unless Cancel clears them.
        dialog_changephonenum = new Dialog(AccountActivity.this);
        dialog_changephonenum.setContentView(R.layout.account_change_mobile_num);
        dialog_changephonenum.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        editTextChangephn = dialog_changephonenum.findViewById(R.id.change_phonenum);
        textViewSubmit = dialog_changephonenum.findViewById(R.id.textview_submit);
        textViewCancel = dialog_changephonenum.findViewById(R.id.textview_cancel);
        // Only the Cancel and Submit buttons close this dialog, so a stray touch cannot discard a
        // typed number.
        dialog_changephonenum.setCanceledOnTouchOutside(false);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before dismissing means the next showing starts empty; Submit does not
                // clear, so a failed attempt leaves the number for correction.
                editTextChangephn.setText("");
                dialog_changephonenum.dismiss();
            }
        });


        // The profile-picture preview dialog; onClick fills its image and name before each
        // showing.
        dialogProfile = new Dialog(AccountActivity.this);
        dialogProfile.setContentView(R.layout.dialog_profile_pic);
        dialogProfile.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        textViewName = dialogProfile.findViewById(R.id.textview_name);
        imageViewProfilePic = dialogProfile.findViewById(R.id.profile_pic);

        imageViewMenu = findViewById(R.id.image_menu);
        recyclerViewAccountDependent = findViewById(R.id.recycler_view);

        relativeLayoutDependent = findViewById(R.id.relative_add_dependent);
        relativeLayoutBackarrow = findViewById(R.id.relative_backarrow);
        user_image = findViewById(R.id.user_image);
        coordinatorLayout = findViewById(R.id.coordinate_layout);

        editTextEchsnum = findViewById(R.id.edit_text_echsnum);
        editTextEmailid = findViewById(R.id.edit_text_emailid);
        editTextPhoneno = findViewById(R.id.edit_text_phoneno);
        editTextFullname = findViewById(R.id.edit_text_fullname);
        editTextAadharnum = findViewById(R.id.edit_text_aadharnum);
        editTextRetirement = findViewById(R.id.edit_text_retirement);
        textViewBookAppointment = findViewById(R.id.texview_num);
        textViewAddDependent = findViewById(R.id.texview_add);

        profile_image = findViewById(R.id.profile_image);
        profile_image.setOnClickListener(this);

        // The runtime permission must be granted before the chooser opens. When it is missing, the
        // request is made and onRequestPermissionsResult reopens the chooser once it is granted,
        // so one tap either asks or proceeds.
        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionCheck.checkPermission(AccountActivity.this)) {

                    PermissionCheck.requestPermission(AccountActivity.this);
                } else {
                    try {
                        SelectImages();
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Connectivity is checked here and again inside GetProfile. This outer check also decides
        // whether the appointment and picture areas are visible at all.
        if (HelperClass.isNetworkConnected(this)) {
            try {
                GetProfile();
            } catch (Exception e) {
            }
            appointment_details.setVisibility(View.VISIBLE);
            image_click.setVisibility(View.VISIBLE);
        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
            appointment_details.setVisibility(View.GONE);
            image_click.setVisibility(View.GONE);
        }


        relativeLayoutDependent.setOnClickListener(this);
        relativeLayoutBackarrow.setOnClickListener(this);

        imageViewMenu.setOnClickListener(this);


        // Checks the network before changePhonenum runs. The same check repeats inside it, and
        // each branch gives its own message.
        textViewSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperClass.isNetworkConnected(AccountActivity.this)) {
                    changePhonenum();
                } else {
                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                }
            }
        });
    }


    /**
     * Uploads the picture wrapper built by sendImages. postImages must run first so that the new
     * VolleyService carries the upload handler. The body is {"base64": imageJson, "id":
     * session}, so the Base64 text sits one level down, under base64.base64. JSONObject.put throws
     * JSONException for a non-finite number, which is why the method declares it.
     */
    private void uploadProfilePic() throws JSONException {
        if (HelperClass.isNetworkConnected(this)) {
            postImages();
            String session = PreferenceUtil.loadStringValue(AccountActivity.this, "session", "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("base64", imageJson);
            jsonObject.put("id", session);
            volleyService = new VolleyService(iResult, this);
            // This call sends a JSON object body, while the other requests here use
            // postMethodWithParameters with form-style parameters.
            volleyService.volleyRequestRegistration("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/ACCController/updateProfilePic", jsonObject);

        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }

    }

    //getUserProfile_Data
    private void GetProfile() {
        // Sets up the profile handler with setProfile, then posts the session id. It is called on
        // entry and again after a successful picture upload, number change or dependent addition,
        // or after a dependent-list message that matches none of the special cases. Each success
        // refills the fields and the list from scratch.
        if (HelperClass.isNetworkConnected(this)) {
            // Must come before VolleyService is built below, since the service receives iResult at
            // construction.
            setProfile();
            String session = PreferenceUtil.loadStringValue(AccountActivity.this, "session", "");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", session);
            volleyService = new VolleyService(iResult, this);
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/ACCController/getUserProfile_Data", hashMap);

        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }
    }
    /**
     * Fetches the stored profile picture. Reached only when the user answers yes in
     * profilepicImage. setUserProfile decodes the Base64 answer into profile_image and keeps it in
     * mProfilePic for the preview dialog.
     */
    private void ProfileImage() {
        if (HelperClass.isNetworkConnected(this)) {
            setUserProfile();
            String session = PreferenceUtil.loadStringValue(AccountActivity.this, "session", "");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", session);
            volleyService = new VolleyService(iResult, this);
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/ACCController/getUserProfile_Pic", hashMap);

        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }

    }

    /**
     * Asks any camera app for a photo with no output location. onCaptureImageResult then receives
     * only the small bitmap the camera returns under the "data" extra, and request code 123 routes
     * it there.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 123);
    }

    /**
     * Validates the typed number, then sends it with the session id. An empty field shows an
     * inline error and takes focus. Up to nine characters gives a toast, so "98765" (length 5) is
     * refused and "9876543210" (length 10) is sent. Any length of ten or more passes this check.
     */
    private void changePhonenum() {
        String phoneNumber = editTextChangephn.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            editTextChangephn.setError("Please enter PhoneNumber");
            editTextChangephn.requestFocus();
        } else if (phoneNumber.length() <= 9) {
            HelperClass.showToast(AccountActivity.this, "Please enter 10digit Mobile Number");
        } else if (HelperClass.isNetworkConnected(this)) {
            // Installs the number-change handler and shows its blocking progress dialog before the
            // service is built with iResult.
            changenum();
            // Kept in a field as well, though each request reads the session afresh from
            // preferences.
            mSessionIds = PreferenceUtil.loadStringValue(this, "session", "");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", mSessionIds);
            hashMap.put("mobile_number", phoneNumber);
            volleyService = new VolleyService(iResult, this);
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/ACCController/UpdateMobleNumber", hashMap);

        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }

    }

    /**
     * Shows a non-cancelable progress dialog and installs the handler for the number change. The
     * dialog stays up until a success or failure reply arrives.
     */
    private void changenum() {
        final ProgressDialog progressDialog = new ProgressDialog(AccountActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Changing Mobile Number...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        iResult = new IResult() {

            @Override
            public void notifySuccess(String requestType, JSONObject response) {

                // Hidden on every successful reply, and by the error callback below.
                progressDialog.hide();
                try {
                    String status = response.getString("status");
                    String message = response.getString("message");
                    // Success requires exactly "Success". Any other status falls through to
                    // matching the message text, where two known server phrases become a generic
                    // retry message and anything else is shown verbatim.
                    if (status.equals("Success")) {
                        HelperClass.showToast(AccountActivity.this, message);

                        // Reloads the profile so the phone field shows the new number. This
                        // replaces iResult with the profile handler, so this handler is not
                        // reused.
                        GetProfile();
                        dialog_changephonenum.dismiss();

                    } else {
                        String responseMessage = response.getString("message");
                        // Lowercasing makes the match case-insensitive. For example, "Server
                        // Issues Occured" still matches.
                        if (responseMessage.toLowerCase().contains("server issues occured")) {
                            //server issues occured
                            HelperClass.showToast(AccountActivity.this, getString(R.string.please_try_again));
                        } else if (responseMessage.toLowerCase().contains("connection failed")) {
                            //connection failed
                            HelperClass.showToast(AccountActivity.this, getString(R.string.please_try_again));

                        } else {

                            HelperClass.showToast(AccountActivity.this, message);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                progressDialog.hide();
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());
            }
        };
    }

    /**
     * Opens a picker over internal-storage images. Request code 456 routes the result to
     * onSelectFromGalleryResult.
     */
    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 456);
    }

    /**
     * Looks up the file path behind a content Uri through the media DATA column and reads only the
     * first row. If there is no cursor, no row or a null value, it returns the literal "Not found"
     * rather than null, so callers always get a string.
     */
    public static String getPath(Context context, Uri uri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // Projection and the column index both come from proj[0], so the column fetched is always
        // the one asked for.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            // The cursor is closed whether or not a row was found; it is not closed if
            // getColumnIndexOrThrow throws.
            cursor.close();
        }
        if (result == null) {
            result = "Not found";
        }
        return result;
    }


    /**
     * Builds a themed popup anchored to the menu icon. The three items are change password (a
     * dialog fragment), edit profile (the change-number dialog built in onCreate) and logout (a
     * confirm dialog). Every branch returns true, so the click always counts as handled.
     */
    private void imageMenu() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, imageViewMenu);
        popupMenu.getMenuInflater().inflate(R.menu.account_dropdown_items, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.changepassword:
                        FragmentManager fragmentManager = getFragmentManager();
                        ChangepasswordDialog changepasswordDialog = new ChangepasswordDialog();
                        changepasswordDialog.show(fragmentManager, " ");
                        return true;
                    // Only the mobile number is editable from here; the other profile fields are
                    // not sent anywhere in this class.
                    case R.id.edit_profile:

                        dialog_changephonenum.show();
                        return true;
                    // Non-cancelable, so the user must pick Yes or No. Yes calls logoutURL, and
                    // any exception it throws is swallowed, leaving the screen as it was.
                    case R.id.logout:
                        AlertDialog.Builder dialog = new AlertDialog.Builder(AccountActivity.this);
                        dialog.setCancelable(false);
                        dialog.setTitle(getString(R.string.logout_final));
                        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    logoutURL();

                                } catch (Exception e) {

                                }
                            }
                        });
                        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialog.show();
                        return true;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Shows the progress bar and installs the logout handler. The user is signed out locally
     * either on "Success" or when the message is exactly "Token expired", so an already expired
     * token still logs out. For example, status "Failure" with message "Token expired" takes the
     * sign-out branch.
     */
    private void logoutSuccess() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    String status = response.getString("status");
                    String message = response.getString("message");

                    // Both conditions must hold to treat the reply as a failure; the token message
                    // is compared exactly and case-sensitively.
                    if (!status.equals("Success") && !message.equals("Token expired")) {

                        String responseMessage = response.getString("message");
                        if (responseMessage.toLowerCase().contains("server issues occured")) {
                            //server issues occured
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (responseMessage.toLowerCase().contains("connection failed")) {
                            //connection failed
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);

                        } else {
                            HelperClass.showSnackBar(coordinatorLayout, responseMessage);
                            progressBar.setVisibility(View.GONE);
                        }

                    } else {

                        progressBar.setVisibility(View.GONE);
                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the back stack, so the login
                        // screen is left as the only activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The "failed" status is written and then all preferences are deleted.
                        // What the next launch sees depends on how deleteSharedPreferences treats
                        // that key.
                        PreferenceUtil.saveStringValue(AccountActivity.this, "loginStatus", "failed");
                        PreferenceUtil.deleteSharedPreferences(AccountActivity.this);
                        // finish() before startActivity still starts the login screen, since the
                        // activity is only marked to finish, not torn down at once.
                        finish();
                        startActivity(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        };

    }

    /**
     * Installs the logout handler before building the service, then posts the session id to the
     * logout endpoint. Offline, it only shows a snackbar and nothing is cleared.
     */
    private void logoutURL() {
        if (HelperClass.isNetworkConnected(AccountActivity.this)) {
            logoutSuccess();
            String session = PreferenceUtil.loadStringValue(AccountActivity.this, "session", "");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", session);
            volleyService = new VolleyService(iResult, this);
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/LController/logout", hashMap);

        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }

    }


    /**
     * Takes the camera's small "data" bitmap and encodes it as JPEG at quality 90. Base64.DEFAULT
     * text includes line breaks. The same bytes are written to a timestamped file on external
     * storage, the picture is shown from that file, and the text goes to sendImages for upload.
     */
    private void onCaptureImageResult(Intent data) {
        // Assumes the intent and its extras are present; a null here throws straight out of
        // onActivityResult, which does not wrap this branch.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        base64EncodedString=Base64.encodeToString(bytes.toByteArray(),Base64.DEFAULT);
        // Naming by System.currentTimeMillis() gives a new file per capture, for example
        // 1700000000000.jpg, so earlier captures are never overwritten.
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If writing the file failed, the exceptions above are only printed and Glide loads a
        // missing file. The upload below still goes ahead because it uses the in-memory bytes.
        Glide.with(this).load(destination).into(profile_image);
        // Uploading starts right after the preview, with no confirmation step.
        sendImages(base64EncodedString);
    }


    /**
     * Resolves the picked Uri to a file path, decodes that file, and encodes it as JPEG at quality
     * 100 for upload. getBitmap also loads the image through the content resolver for the preview.
     * Glide then reloads the preview from the path.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Uri uri = data.getData();
        Bitmap bm = null;
        try {
            // When the path cannot be resolved, galleryPath becomes "Not found" and decodeFile
            // below returns null, so compress throws a runtime exception. onActivityResult's catch
            // then ends handling without an upload.
            galleryPath = getPath(AccountActivity.this, uri);
            bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is decoded twice: once from the Uri for display and once from the file
            // path for encoding, so both must be readable.
            Bitmap thebitmap = BitmapFactory.decodeFile(galleryPath);
            thebitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            base64EncodedString=Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
            profile_image.setImageBitmap(bm);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after the try block even when an IOException was caught, so the preview and upload
        // use whatever galleryPath and base64EncodedString hold at that point.
        Glide.with(this).load(galleryPath).into(profile_image);
        sendImages(base64EncodedString);
    }

    /**
     * Shows a non-cancelable progress dialog and installs the upload handler. Success prefixes the
     * server message with "Profile image" and reloads the profile. Failure reuses the shared
     * message-matching rules. The error callback also hides the dialog, so it never stays up after
     * a reply.
     */
    private void postImages() {
        final ProgressDialog progressDialog = new ProgressDialog(AccountActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Profile picture is Updating...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        iResult = new IResult() {

            @Override
            public void notifySuccess(String requestType, JSONObject response) {

                try {
                    String status = response.getString("status");
                    String message = response.getString("message");


                    if (status.equals("Success")) {
                        progressDialog.hide();
                        HelperClass.showSnackBar(coordinatorLayout, "Profile image " + message);
                        // The reload makes setProfile offer the picture fetch again, which is how
                        // the new picture gets back into mProfilePic.
                        GetProfile();
                    } else {

                        String responseMessage = response.getString("message");
                        progressDialog.hide();

                        if (responseMessage.toLowerCase().contains("server issues occured")) {
                            //server issues occured
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressDialog.hide();
                        } else if (responseMessage.toLowerCase().contains("connection failed")) {
                            //connection failed
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressDialog.hide();

                        } else {

                            HelperClass.showSnackBar(coordinatorLayout, responseMessage);
                            progressDialog.hide();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());
                progressDialog.hide();
            }
        };
    }

    /**
     * Non-cancelable yes/no prompt shown after each successful profile load. Yes fetches the
     * stored picture when online; No leaves profile_image and mProfilePic unchanged.
     */
    private void profilepicImage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.dialogImages));

        // ProfileImage checks connectivity again itself; this outer check only picks the message
        // shown when offline.
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (HelperClass.isNetworkConnected(AccountActivity.this)) {
                    try {
                        ProfileImage();
                    } catch (Exception e) {
                    }

                } else {
                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));

                }
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Shows the progress bar and installs the profile handler. On "Success" it prompts for the
     * picture, rebuilds the dependent list and adapter, and fills every field. Other statuses are
     * sorted by message text into retry, build-your-profile, session-expired and verbatim cases. A
     * JSONException from any missing key is only printed, which leaves the progress bar as last
     * set.
     */
    private void setProfile() {
        progressBar.setVisibility(View.VISIBLE);


        // Also used as the target of repeated GetProfile calls from the adapter's listener. Each
        // call rebuilds this handler fresh, so fields read in it always reflect the latest reply.
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {

                try {
                    String status = response.getString("status");

                    if (status.equals("Success")) {
                        // Shown before the fields are parsed. If parsing then fails, the prompt
                        // still appears while the fields keep their old values.
                        profilepicImage();
                        progressBar.setVisibility(View.GONE);
                        // Clearing before refilling stops dependents from doubling up across
                        // reloads, for example three dependents staying three after a second load
                        // instead of becoming six.
                        if (!depedenceDataRetriverArrayList.isEmpty()) {
                            depedenceDataRetriverArrayList.clear();
                        }
                        JSONObject jsonObject = response.getJSONObject("content");
                        FirstName = jsonObject.getString("firstname");
                        MiddleName = jsonObject.getString("middlename");
                        LastName = jsonObject.getString("lastname");
                        phoneNumber = jsonObject.getString("mobile_number");
                        echsNumber = jsonObject.getString("echs_number");
                        aAdharNumber = jsonObject.getString("aadhar_number");
                        dateOfRetirement = jsonObject.getString("date_of_retirement");
                        dependentCount = jsonObject.getInt("dependent_count");
                        appointmentCount = jsonObject.getInt("appointmentCount");
                        // The server sends the text "null" rather than an array when there are no
                        // dependents. In that case a snackbar is shown, and the shown adapter is
                        // told that the list was emptied above.
                        if (jsonObject.getString("dependent_members").equals("null")) {
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.no_depedence));
                            if (recyclerViewAccountDependent.getAdapter() != null) {
                                recyclerViewAccountDependent.getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("dependent_members");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dependentJson = jsonArray.getJSONObject(i);
                                String dependentFirstName = dependentJson.getString("firstname");
                                String dependentMiddleName = dependentJson.getString("middlename");
                                String dependentIds = dependentJson.getString("reg_id");
                                String dependentLatsName = dependentJson.getString("lastname");
                                String mRelation = dependentJson.getString("relation");

                                DepedenceDataRetriver dependenceDataRetriver = new DepedenceDataRetriver();
                                dependenceDataRetriver.setFirstname(dependentFirstName);
                                dependenceDataRetriver.setMiddleName(dependentMiddleName);
                                dependenceDataRetriver.setLastName(dependentLatsName);
                                dependenceDataRetriver.setmRelation(mRelation);
                                dependenceDataRetriver.setIdsRelation(dependentIds);
                                depedenceDataRetriverArrayList.add(dependenceDataRetriver);
                            }
                            // A new adapter is built on every reload over the same
                            // cleared-and-refilled list. The adapter reports back a message string,
                            // and the branches below match it as server text.
                            DependentAdapterShow dependentAdapter = new DependentAdapterShow(depedenceDataRetriverArrayList, AccountActivity.this, new CustomItemClickListener() {
                                @Override
                                public void onItemClick(View v, String message) {
                                    HelperClass.showSnackBar(coordinatorLayout, message);
                                    // Both known server failures become a generic retry message.
                                    // Like the last branch, this one falls through to hide the
                                    // progress bar.
                                    if (message.toLowerCase().contains("server issues occured") || message.toLowerCase().contains("connection failed")) {
                                        //server issues occured
                                        HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                                    } else if (message.contains("you need to build your profile")) {
                                        FragmentManager fragmentManager = getFragmentManager();
                                        HelperClass.showSnackBar(coordinatorLayout, message);
                                        progressBar.setVisibility(View.GONE);
                                        DialogShowFormDetails dialogFragment = new DialogShowFormDetails();
                                        dialogFragment.show(fragmentManager, "");
                                        return;
                                    } else if (message.contains("Your Session has been expired. Please logout and try again later")) {
                                        HelperClass.showSnackBar(coordinatorLayout, getString(R.string.session_time_out));
                                        progressBar.setVisibility(View.GONE);
                                        HelperClass.showSnackBar(coordinatorLayout, message);
                                        logOutUser();
                                        return;
                                    } else {
                                        HelperClass.showSnackBar(coordinatorLayout, message);
                                        // Any other message is treated as a change worth reloading
                                        // for, so the list and counts are fetched again.
                                        GetProfile();
                                    }

                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AccountActivity.this);
                            recyclerViewAccountDependent.setHasFixedSize(true);
                            recyclerViewAccountDependent.setLayoutManager(layoutManager);
                            recyclerViewAccountDependent.setAdapter(dependentAdapter);
                        }
                        // The e-mail comes from the login id saved in preferences, not from this
                        // response.
                        String emailId = PreferenceUtil.loadStringValue(AccountActivity.this, "loginID", "");

                        // Middle and last names are joined with spaces as sent, so a "null" middle
                        // name appears as the word null, for example "Ravi null Kumar".
                        editTextFullname.setText(FirstName + " " + MiddleName + " " + LastName);
                        editTextPhoneno.setText("" + phoneNumber);
                        editTextEchsnum.setText("" + echsNumber);
                        editTextEmailid.setText(emailId);
                        textViewAddDependent.setText("" + dependentCount);
                        textViewBookAppointment.setText("" + appointmentCount);
                        editTextRetirement.setText("" + dateOfRetirement);

                        // the server sends the text "null" for missing values
                        editTextEchsnum.setText(echsNumber.equals("null") ? "" : "" + echsNumber);
                        // These setText calls overwrite the values written just above; the "null"
                        // check is applied only to these three fields.
                        editTextPhoneno.setText(phoneNumber.equals("null") ? "" : "" + phoneNumber);
                        editTextAadharnum.setText(aAdharNumber.equals("null") ? "" : "" + aAdharNumber);
                    } else {
                        // Only read when the status is not "Success"; a reply missing "message"
                        // goes to the catch.
                        String responseMessage = response.getString("message");
                        if (responseMessage.toLowerCase().contains("server issues occured")) {
                            //server issues occured
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (responseMessage.toLowerCase().contains("connection failed")) {
                            //connection failed
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (responseMessage.contains("you need to build your profile")) {
                            // Opens the profile-building form and returns without hiding anything
                            // else; the progress bar has already been hidden.
                            FragmentManager fragmentManager = getFragmentManager();
                            HelperClass.showSnackBar(coordinatorLayout, responseMessage);
                            progressBar.setVisibility(View.GONE);
                            DialogShowFormDetails dialogFragment = new DialogShowFormDetails();
                            dialogFragment.show(fragmentManager, "");
                            return;
                        }
                        else if (responseMessage.contains("Your Session has been expired. Please logout and try again later")) {
                            // Hides the progress bar, then clears local state and restarts from
                            // the splash screen.
                            progressBar.setVisibility(View.GONE);
                            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.session_time_out));
                            logOutUser();
                        } else {
                            HelperClass.showSnackBar(coordinatorLayout, responseMessage);
                            progressBar.setVisibility(View.GONE);

                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Shows the progress bar and installs the handler for the picture fetch. It hides the bar on
     * any successful reply, stores the Base64 text in mProfilePic, and has Glide decode it into
     * profile_image with a placeholder icon. A non-success status shows the server message.
     */
    private void setUserProfile() {
        progressBar.setVisibility(View.VISIBLE);

        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {

                progressBar.setVisibility(View.GONE);

                try {
                    String status = response.getString("status");


                    if (status.equals("Success")) {

                        // The picture text comes under content.txtprofilepic; the decode below
                        // assumes Base64 with default flags.
                        JSONObject jsonObject = response.getJSONObject("content");
                            mProfilePic = jsonObject.getString("txtprofilepic");

                            // The application context keeps the load from being tied to this
                            // activity's lifecycle.
                            Glide.with(getApplicationContext())
                                    .load(Base64.decode(mProfilePic, Base64.DEFAULT))
                                    .asBitmap()
                                    .placeholder(R.drawable.ic_account_circle_black_100dp)
                                    .into(profile_image);
                    } else {
                        String message = response.getString("message");
                      HelperClass.showSnackBar(coordinatorLayout, message);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showSnackBar(coordinatorLayout, "" + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        };
    }


    /**
     * Routes taps from the views registered with this listener in onCreate: the profile picture,
     * the menu icon, the add-dependent row and the back arrow. Exceptions from the menu and
     * dependent dialog are swallowed, so a failure there simply leaves the screen unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_image:
                // The preview needs a fetched picture; before the first fetch mProfilePic is null.
                if (mProfilePic != null) {
                    Bundle mBundle = new Bundle();
                    // The bundle is filled but not passed on anywhere in this method.
                    mBundle.putString("txtprofilepic", mProfilePic);
                    Glide.with(getApplicationContext())
                             .load(Base64.decode(mProfilePic, Base64.DEFAULT))
                             .asBitmap()
                            .into(imageViewProfilePic);

                    // Uses the name parts from the last profile load, so before any load the text
                    // reads "null null null".
                    textViewName.setText(FirstName + " " + MiddleName + " " + LastName);

                    dialogProfile.show();

                } else {
                    Toast.makeText(AccountActivity.this, "Please select image", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.image_menu:
                try {
                    imageMenu();
                } catch (Exception e) {

                }
                break;
            case R.id.relative_add_dependent:
                try {
                    showDialogBox();
                } catch (Exception e) {
                }
                break;
            case R.id.relative_backarrow:
                // Starts MainActivity afresh and finishes this screen, rather than returning to
                // whatever lay beneath it.
                startActivity(new Intent(AccountActivity.this, MainActivity.class));
                finish();
                break;

        }
    }

    /**
     * Opens the dependent dialog as a fragment and registers a selection callback. Any selection
     * reloads the profile, so the dependent count and list update without restarting the screen.
     */
    private void showDialogBox() {
        FragmentManager fragmentManager = getFragmentManager();
        AccountActivityDialog dialog = new AccountActivityDialog();
        // The message passed back is ignored; any selection triggers the same reload.
        dialog.setItemSelected(new AccountActivityDialog.DialogItemSelected() {
            @Override
            public void onSelcetd(String message) {
                GetProfile();
            }
        });
        dialog.show(fragmentManager, " ");
    }

    /**
     * The default handling already leaves the screen; the explicit finish() makes the exit
     * unconditional.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Copies the dialog's map into an AccountDependent by fixed keys and appends it to
     * registrationDependents. String.valueOf turns a missing key into the text "null".
     */
    @Override
    public void onFinishEditDialog(HashMap<String, Object> stringObjectHashMap) {
        AccountDependent accountDependent = new AccountDependent();

        accountDependent.setFirstName(String.valueOf(stringObjectHashMap.get("firstName")));
        accountDependent.setLastName(String.valueOf(stringObjectHashMap.get("lastName")));
        accountDependent.setMiddleName(String.valueOf(stringObjectHashMap.get("middleName")));
        accountDependent.setaAdharNo(String.valueOf(stringObjectHashMap.get("aAdharNo")));
        accountDependent.setRelation(String.valueOf(stringObjectHashMap.get("relation")));
        accountDependent.setIncome(String.valueOf(stringObjectHashMap.get("income")));
        accountDependent.setPan(String.valueOf(stringObjectHashMap.get("panCard")));
        accountDependent.setGender(String.valueOf(stringObjectHashMap.get("gender")));
        accountDependent.setDateOfBirth(String.valueOf(stringObjectHashMap.get("dateofbirth")));
        accountDependent.setMarrageStatus(String.valueOf(stringObjectHashMap.get("marragestatus")));
        // parseInt throws NumberFormatException when "physicallyChallenge" is missing or not a
        // whole number, because the value would then be "null" or other text.
        accountDependent.setPhysically(Integer.parseInt(String.valueOf(stringObjectHashMap.get("physicallyChallenge"))));
        // Adds one entry each time the dialog reports a result, without checking for duplicates.
        registrationDependents.add(accountDependent);
    }

    /**
     * Shows a three-option chooser and matches the tapped label against the same array. Take Photo
     * and Choose from Library launch their intents inside try blocks, so a device with no matching
     * app just does nothing. Cancel closes the chooser.
     */
    public void SelectImages() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Matching is by label text, so renaming an entry in items without updating these
                // checks disables that option.
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    try {
                        cameraIntent();
                    } catch (Exception e) {

                    }
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    try {
                        galleryIntent();
                    } catch (Exception e) {

                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.cancel();
                }
            }
        });
        builder.show();
    }

    /**
     * Reopens the chooser when the first permission result is PERMISSION_GRANTED. An empty
     * result array, as when the request is interrupted, counts as not granted. Later entries are
     * not checked, so a second denied permission would go unnoticed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SelectImages();
        } else {
            Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only RESULT_OK, so a cancelled camera or picker leaves the current picture and
     * base64EncodedString untouched. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 456: gallery pick, 123: camera capture
            if (requestCode == 456)
                try {
                    // The broad catch means any failure while reading the gallery pick ends
                    // handling quietly, with no upload and no message.
                    onSelectFromGalleryResult(data);
                } catch (Exception e) {

                }
            else if (requestCode == 123) {
                onCaptureImageResult(data);
            }
        }
    }

    /**
     * Wraps the Base64 text in a fresh object under "base64" and starts the upload. A new wrapper
     * is built on each call, so an earlier pick never leaks into a later request. JSONException
     * from either step is caught, and the upload is then skipped.
     */
    public void sendImages(final String base64Image) {

        imageJson = new JSONObject();

        try {
            // JSONObject.put with a String value does not throw, so this catch is not reached in
            // practice.
            imageJson.put("base64", base64Image);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            // uploadProfilePic checks connectivity and, when offline, only shows a snackbar. The
            // picked image is then displayed locally but never sent.
            uploadProfilePic();
        } catch (JSONException e) {

        }
    }

    /**
     * Clears local login state and restarts at the splash screen with the task cleared. It is used
     * for session-expired replies, where no logout request is sent to the server.
     */
    public void logOutUser() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same two-step clear as the logout handler: the status is written first, then all
        // preferences are deleted.
        PreferenceUtil.saveStringValue(this, "loginStatus", "failed");
        PreferenceUtil.deleteSharedPreferences(this);
        finish();
        startActivity(intent);
    }
}
