/*
 * Drives the appointment search and rating screen: the user picks a location, then a specialist
 * for that location, then a search mode, and the search button opens a doctor-wise or date-wise
 * result screen with the chosen ids. When the view is created it also starts a background service,
 * checks the session status, and fetches appointments still awaiting a rating, showing one of them
 * in a bottom sheet. Submitting feedback runs a chain of three POST requests (ratings, then
 * suggestion text, then preference toggles) and ends by opening the main activity. Each
 * VolleyService POST gets the shared iResult listener when the service is built, so each step sets
 * that listener first and its success handler starts the next step.
 */
package mail.army.echs.appointment.Fragment;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.HashMap;

import mail.army.echs.appointment.Activity.DateWiseFilter;
import mail.army.echs.appointment.Activity.FilterDoctorActivity;
import mail.army.echs.appointment.Dialog.DialogAlert;
import mail.army.echs.appointment.Dialog.GetLocationDialog;
import mail.army.echs.appointment.Dialog.SelectDialog;
import mail.army.echs.appointment.Dialog.SpecialistDialog;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.GetResult;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.MainActivity;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.CheckServices;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * A simple {@link Fragment} subclass.
 */
public class FilterFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so it holds the search view from whichever instance ran onCreateView last. It is
     * also the target of the one-time showcase hint.
     */
    public static TextView textViewSearch;
    private TextView textViewLocation;
    private TextView textViewSpecialist;
    private TextView textview_select;
    private View view;
    private CoordinatorLayout coordinatorLayout;

    private TextView hospital_name;

    private View buttom_sheetOne;
    private TextView app_ids;
    private TextView date;
    private RatingBar rating_bar;
    private RatingBar rating_doctor;
    private RatingBar rating_osi;
    private TextView click_first;
    private TextView click_second;
    private TextView submit_feedback;
    private EditText suggestion_edit;
    private TextView hospital_doctor;
    private RelativeLayout buttom_sheet;
    private TextView app_id;
    private TextView click_third;
    private TextView click_fourth;
    /**
     * Each flag stays true while its chip is unselected. A tap flips it, so true means the next
     * tap marks the option as "1" and false means the next tap sets it back to "0".
     */
    Boolean firstOptionSelected = true;
    Boolean secondOptionSelected = true;
    Boolean thirdOptionSelected = true;
    Boolean fourthOptionSelected = true;

    /**
     * Values are the strings "1" or "0" and stay null until the matching chip is first tapped. The
     * names are the JSON keys for those options in the preferences payload.
     */
    private String firstOptionValue;
    private String secondOptionValue;
    private String thirdOptionValue;
    private String fourthOptionValue;
    private String firstOptionName;
    private String secondOptionName;
    private String thirdOptionName;
    private String fourthOptionName;
    private VolleyService volleyService;
    /**
     * Listener handed to each new VolleyService. callApi, inService, sendWhatWeCan and
     * getALlUnRated each replace it, so it must be set before building the service that should
     * report to it.
     */
    private IResult iResult;
    private String mClinicNAme;
    private String mDocNAme;
    private String mAppointmentId;
    private String TAG = "RATINGACTIVITY";
    /**
     * Empty until a location is picked. The specialist picker will not open while it is empty, and
     * both result screens receive it as locationIds.
     */
    private String locationSessionID = "";
    /**
     * Holds the one-element array of toggle preferences built on submit; setFeedBAck sends it in
     * the last step of the chain.
     */
    private JSONArray jsonArray;
    /**
     * The literal text "null" marks that no specialist has been chosen yet; the search button
     * checks for it.
     */
    private String getIds = "null";
    /**
     * Key passed to singleUse, so the showcase hint is shown only once for this id.
     */
    private static final String SHOWCASE_ID = "filter";
    /**
     * Appointment id read from the app_id view at submit time and reused by every request in the
     * feedback chain.
     */
    private String getIdsorg;
    /**
     * Search mode from SelectDialog: "0" opens the doctor-wise list, "1" the date-wise list, and
     * the literal "null" means nothing has been picked.
     */
    private String secectBy = "null";
    /**
     * Ratings kept as text, empty until the matching bar changes; for example 3.5 stars becomes
     * "3.5". The submit check treats an empty string as not rated.
     */
    private String getPolyclinicRating = "";
    private String getDoctorRating = "";
    private String getOicRating = "";

    public FilterFragment() {
        // Required empty public constructor
    }


    /**
     * Inflates and wires the layout, then starts the service, the status check and the
     * unrated-list fetch before returning the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_filter, container, false);

        // Every view is looked up before any listener is set, because the listeners and the
        // network callbacks below write into these fields.
        textViewSearch = view.findViewById(R.id.textViewSearch);
        textViewLocation = view.findViewById(R.id.textview_selectlocation);
        textViewSpecialist = view.findViewById(R.id.textview_specialist);
        textview_select = view.findViewById(R.id.textview_select);
        coordinatorLayout = view.findViewById(R.id.coordinate_layout);

        hospital_name = view.findViewById(R.id.hospital_name);
        buttom_sheetOne = view.findViewById(R.id.bottom_sheet1);
        app_ids = view.findViewById(R.id.app_ids);
        date = view.findViewById(R.id.date);
        rating_bar = view.findViewById(R.id.rating_bar);
        rating_doctor = view.findViewById(R.id.rating_doctor);
        rating_osi = view.findViewById(R.id.rating_osi);
        click_first = view.findViewById(R.id.click_first);
        click_second = view.findViewById(R.id.click_second);
        submit_feedback = view.findViewById(R.id.submit_feedback);
        suggestion_edit = view.findViewById(R.id.suggestion_edit);
        hospital_name = view.findViewById(R.id.hospital_name);
        hospital_doctor = view.findViewById(R.id.hospital_doctor);
        buttom_sheet = view.findViewById(R.id.buttom_sheet);
        app_id = view.findViewById(R.id.app_id);
        click_third = view.findViewById(R.id.click_third);
        click_fourth = view.findViewById(R.id.click_fourth);

        submit_feedback.setOnClickListener(this);
        click_third.setOnClickListener(this);
        click_fourth.setOnClickListener(this);
        textViewSpecialist.setOnClickListener(this);
        textViewLocation.setOnClickListener(this);
        textViewSearch.setOnClickListener(this);
        textview_select.setOnClickListener(this);
        // Polyclinic and doctor ratings are stored as strings such as "4.0", which feed both the
        // submit check and the request parameters.
        rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                getPolyclinicRating = String.valueOf(rating);
                rating_bar.setRating(rating);
            }
        });
        rating_doctor.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                getDoctorRating = String.valueOf(rating);
                rating_doctor.setRating(rating);
            }
        });
        // Only the stored OIC rating string changes here; the bar keeps the value the user set.
        rating_osi.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                getOicRating = String.valueOf(rating);
            }
        });

        // A tap toggles the chip's highlighted style and flips the stored value between "1" and
        // "0". The name is set alongside, so the key exists once the chip has been tapped.
        click_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (firstOptionSelected) {
                    click_first.setBackgroundResource(R.drawable.filter_drawable_clicked);
                    firstOptionName = "DoctorInteraction";
                    firstOptionValue = "1";
                    click_first.setTextColor(Color.WHITE);
                    firstOptionSelected = false;

                } else {
                    click_first.setBackgroundResource(R.drawable.filter_drawable);
                    firstOptionSelected = true;
                    click_first.setTextColor(Color.BLACK);
                    firstOptionValue = "0";
                    firstOptionName = "DoctorInteraction";
                }

            }
        });

        click_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (secondOptionSelected) {
                    click_second.setBackgroundResource(R.drawable.filter_drawable_clicked);
                    click_second.setTextColor(Color.WHITE);
                    secondOptionName = "OIC INTERACTION";
                    secondOptionValue = "1";
                    secondOptionSelected = false;
                } else {
                    click_second.setBackgroundResource(R.drawable.filter_drawable);
                    secondOptionSelected = true;
                    click_second.setTextColor(Color.BLACK);
                    secondOptionName = "OIC INTERACTION";
                    secondOptionValue = "0";
                }
            }
        });

        click_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thirdOptionSelected) {
                    click_third.setBackgroundResource(R.drawable.filter_drawable_clicked);
                    click_third.setTextColor(Color.WHITE);
                    thirdOptionName = "App Interface";
                    thirdOptionValue = "1";
                    thirdOptionSelected = false;

                } else {
                    click_third.setBackgroundResource(R.drawable.filter_drawable);
                    thirdOptionValue = "0";
                    thirdOptionName = "App Interface";
                    thirdOptionSelected = true;
                    click_third.setTextColor(Color.BLACK);
                }

            }
        });

        // In the unselect branch fourthOptionName is not assigned; it keeps the name set by the
        // earlier selecting tap.
        click_fourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fourthOptionSelected) {
                    click_fourth.setBackgroundResource(R.drawable.filter_drawable_clicked);
                    click_fourth.setTextColor(Color.WHITE);
                    fourthOptionName = "Booking Timing";
                    fourthOptionValue = "1";
                    fourthOptionSelected = false;
                } else {
                    click_fourth.setBackgroundResource(R.drawable.filter_drawable);
                    fourthOptionSelected = true;
                    click_fourth.setTextColor(Color.BLACK);
                    fourthOptionValue = "0";
                }

            }
        });

        // CheckServices is started each time this view is created.
        Intent intent = new Intent(getActivity(), CheckServices.class);
        getContext().startService(intent);

        // The session status check runs first, then the unrated-appointment fetch, which decides
        // whether the rating bottom sheet is shown.
        try {
            getID();
            getVolley();
        } catch (Exception e) {
        }

        // Points the user at the search button. singleUse with SHOWCASE_ID stops the hint from
        // appearing again on later visits.
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(textViewSearch)
                .setContentText(getString(R.string.filter_show_case))
                .setDismissText("Dismiss")
                .setDismissTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .setDismissStyle(Typeface.MONOSPACE)
                .setShapePadding(10)
                .setDelay(5)
                .setDismissOnTouch(true)
                .singleUse(SHOWCASE_ID)
                .show();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id. The four chips have their own anonymous listeners and
        // do not come through here.
        int id = view.getId();
        switch (id) {
            case R.id.textViewSearch:
                // The location is checked through its label: while the label still reads the
                // placeholder string, no location has been chosen.
                if (textViewLocation.getText().toString().equals(getString(R.string.select_location))) {
                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_select_location));
                    return;
                }
                if (getIds.equals("null")) {
                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_select_specialist));
                    return;
                }
                // The checks run in order (location, specialist, mode), so only the first missing
                // choice is reported.
                if (secectBy.equals("null")) {
                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.both));
                    return;
                }
                // Both result screens get the same two extras: Ids holds the specialist ids from
                // the picker and locationIds the chosen location's session id.
                if (secectBy.equals("0")) {
                    Intent intent = new Intent(getContext(), FilterDoctorActivity.class);
                    intent.putExtra("Ids", getIds);
                    intent.putExtra("locationIds", locationSessionID);
                    startActivity(intent);
                } else if (secectBy.equals("1")) {
                    Intent intent = new Intent(getContext(), DateWiseFilter.class);
                    intent.putExtra("Ids", getIds);
                    intent.putExtra("locationIds", locationSessionID);
                    startActivity(intent);
                } else {
                    HelperClass.showToast(getContext(), getString(R.string.both));
                }

                break;

            case R.id.submit_feedback:
                // Ratings are checked in the order polyclinic, doctor, OIC, so only the first
                // missing one is reported.
                if (getPolyclinicRating.equals("")) {
                    HelperClass.showToast(getActivity(), "Please rate polyclinic");
                } else if (getDoctorRating.equals("")) {
                    HelperClass.showToast(getActivity(), "Please rate doctor");
                } else if (getOicRating.equals("")) {
                    HelperClass.showToast(getActivity(), "Please rate OIC");
                } else {
                    // The four toggles go into one object keyed by option name. The array that
                    // wraps it is kept in a field for the final step of the chain.
                    JSONObject object = new JSONObject();

                    try {
                        object.put(firstOptionName, firstOptionValue);
                        object.put(secondOptionName, secondOptionValue);
                        object.put(thirdOptionName, thirdOptionValue);
                        object.put(fourthOptionName, fourthOptionValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    jsonArray = new JSONArray();
                    jsonArray.put(object);


                    // The app_id view is filled by getALlUnRated, so this is the id of the last
                    // entry in the unrated list.
                    getIdsorg = app_id.getText().toString().trim();

                    try {
                        // Starts the chain: callRatingService posts the ratings, and each later
                        // request is sent from the success handler of the one before it.
                        callRatingService(getIdsorg, getDoctorRating, getOicRating, getPolyclinicRating, view);
                    } catch (Exception e) {
                    }
                }

                break;
            case R.id.textview_select:
                // SelectDialog reports a display name and a mode value. The name replaces the
                // label, and the value drives the branch in the search case.
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                SelectDialog dialog = new SelectDialog();
                dialog.setItemSelected(new SelectDialog.ItemSelected() {
                    @Override
                    public void onSelcetd(String name, String value) {
                        secectBy = value;
                        textview_select.setText(name);
                    }
                });
                dialog.show(fragmentManager, "show");
                break;

            case R.id.textview_selectlocation:
                // The location dialog opens only when a network is available; the value it reports
                // becomes locationSessionID.
                if (HelperClass.isNetworkConnected(getActivity())) {
                    FragmentManager locationFragment = getActivity().getFragmentManager();
                    GetLocationDialog locationDialog = new GetLocationDialog();
                    locationDialog.onItemsSelectedListner(new GetLocationDialog.ItemSelected() {
                        @Override
                        public void onSelcetd(String name, String value) {
                            textViewLocation.setText(name);
                            locationSessionID = value;

                        }
                    });
                    locationDialog.show(locationFragment, " ");
                } else {
                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
                }
                break;

            case R.id.textview_specialist:
                if (!locationSessionID.equals("")) {
                    FragmentManager specialistFragment = getActivity().getFragmentManager();
                    SpecialistDialog specialistDialog = new SpecialistDialog();
                    Bundle bundle = new Bundle();
                    // The chosen location's session id reaches the dialog as its sessionID
                    // argument.
                    bundle.putString("sessionID", locationSessionID);
                    specialistDialog.onItemsSelectedListner(new SpecialistDialog.ItemSelected() {
                        @Override
                        public void onSelcetd(String value) {
                            // value is "name//ids"
                            String[] parts = value.split("//");
                            // For "Cardiology//12,15" the label shows Cardiology and getIds
                            // becomes "12,15". A value without "//" makes parts[1] throw.
                            String name = parts[0];
                            getIds = parts[1];
                            textViewSpecialist.setText(name);
                        }
                    });
                    specialistDialog.setArguments(bundle);
                    specialistDialog.show(specialistFragment, " ");
                } else {
                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.please_select_location));
                }
                break;
        }
    }


    /**
     * Shows a blocking progress dialog and installs the listener for the rating request. It sends
     * nothing itself; callRatingService calls it before building its VolleyService.
     */
    public void callApi(View view) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending rating..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        iResult = new IResult() {
            @Override
            public void notifyError(String requestType, VolleyError error) {
                // A request error closes the dialog and shows the Volley message.
                progressDialog.dismiss();
                HelperClass.showToast(getActivity(), "" + error.getMessage());

            }

            @Override
            public void notifySuccess(String requestType, JSONObject result) {
                try {
                    // A status of "Failed" stops the chain without a message; any other status
                    // moves on to the suggestion request. The dialog is closed in both cases.
                    if (result.getString("status").equals("Failed")) {

                    } else {
                        callApiFeedback();
                    }
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }


    /**
     * Second step of the chain: posts the typed suggestion, trimmed, as the feedback body for the
     * stored appointment id.
     */
    public void callApiFeedback() {
        String sessionId = PreferenceUtil.loadStringValue(getActivity(), "session", "");
        String suggestion = suggestion_edit.getText().toString().trim();


        HashMap<String, String> params = new HashMap<>();
        // Installs the listener that moves on to setFeedBAck. It must run before the VolleyService
        // below is created so the service receives it.
        inService();
        params.put("id", sessionId);
        params.put("subject", "");
        params.put("body", suggestion);
        params.put("images", "");
        params.put("purpose", "feedback");
        params.put("pccode", "");
        params.put("type", "appointment");
        params.put("suggestion", "");
        params.put("appointment_id", getIdsorg);


        volleyService = new VolleyService(iResult, getActivity());
        volleyService.postMethodWithParameters("POSTCALL",
                "https://backend.example/PCMISANDROID/ECHS/FeedBack/SetAppointmentFeedBack", params);
    }

    /**
     * First step of the chain: posts the three ratings with the saved session id. When offline
     * nothing is sent and a toast is shown instead.
     */
    public void callRatingService(String getIdsorg, String doctorRating, String oicRating, String clinicRating, View view) {
        if (HelperClass.isNetworkConnected(getActivity())) {
            String sessionId = PreferenceUtil.loadStringValue(getActivity(), "session", "");
            HashMap<String, String> params = new HashMap<>();

            // Must run before the VolleyService is built, so the service gets the listener that
            // continues to callApiFeedback.
            callApi(view);
            params.put("id", sessionId);
            params.put("clinic_rating", clinicRating);
            params.put("appointment_id", getIdsorg);
            params.put("doc_rating", doctorRating);
            params.put("oic_rating", oicRating);

            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://backend.example/PCMISANDROID/ECHS/FeedBack/SetRanking", params);
        } else {
            HelperClass.showToast(getActivity(), "Please check your internet");
        }
    }

    /**
     * Only installs the listener for the not-rated list; getVolley sends the request afterwards.
     */
    public void getALlUnRated() {
        iResult = new IResult() {
            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showToast(getActivity(), "" + error.getMessage());
            }

            @Override
            public void notifySuccess(String requestType, JSONObject response) {

                try {
                    // The response is re-parsed from its text into a fresh JSONObject before any
                    // key is read.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    // A "message" key means there is nothing to rate, so both sheets are hidden
                    // and checkRating is saved as "false".
                    if (jsonObject.has("message")) {
                        buttom_sheetOne.setVisibility(View.GONE);
                        buttom_sheet.setVisibility(View.GONE);
                        try {
                            PreferenceUtil.saveStringValue(getActivity(), "checkRating", "false");
                        } catch (Exception e) {
                        }
                    } else {
                        // Otherwise checkRating becomes "True" and every entry of content is
                        // written into the same views, so the sheet shows the last entry. A
                        // missing key throws JSONException and skips the rest.
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        BottomSheetBehavior.from(buttom_sheetOne);
                        try {
                            PreferenceUtil.saveStringValue(getActivity(), "checkRating", "True");
                        } catch (Exception e) {
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            mClinicNAme = object.getString("strpolyclinicname");
                            mDocNAme = object.getString("doc_name");
                            String appointmentDate = object.getString("app_date");
                            mAppointmentId = object.getString("appointmentid");

                            hospital_name.setText(mClinicNAme);
                            hospital_doctor.setText(mDocNAme);
                            app_id.setText(mAppointmentId);
                            app_ids.setText("Appontment id:-" + mAppointmentId);
                            date.setText("Date:-" + appointmentDate);
                        }
                        buttom_sheet.setVisibility(View.VISIBLE);
                        buttom_sheetOne.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        };
    }


    /**
     * Checks the session status through VolleyService.getSTatus, using the saved session id and an
     * OkHttp-based callback.
     */
    public void getID() {
        VolleyService.getSTatus(PreferenceUtil.loadStringValue(getActivity(), "session", ""), new GetResult() {
            @Override
            public void getSucess(Response response) {
                if (response != null) {
                    String responseBody = "";
                    try {
                        // An OkHttp response body can be read only once, so it is read into a
                        // string before it is parsed.
                        responseBody = response.body().string();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseBody);
                            String status = jsonObject.getString("status");

                            // Status "0" shows DialogAlert; any other status does nothing.
                            if (status.equals("0")) {
                                getFragmentManager();
                                DialogAlert mDialog = new DialogAlert();
                                mDialog.show(getActivity().getSupportFragmentManager(), "show");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response shows a try-again-later toast.
                    Toast.makeText(getActivity(), "Please try again later", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void getError(Response response, Throwable t) {
            }
        });
    }

    /**
     * Installs the unrated-list listener first, then posts the session id to fetch appointments
     * awaiting a rating. When offline it shows a snackbar instead.
     */
    public void getVolley() {

        getALlUnRated();
        if (HelperClass.isNetworkConnected(getActivity())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", PreferenceUtil.loadStringValue(getActivity(), "session", ""));
            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://backend.example/PCMISANDROID/ECHS/userAppController/getNotRatedAppList", params);
        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }
    }


    // FEEDBACK SERVICE

    public void setFeedBAck() {
        // Final step of the chain: sends the toggle preferences as the text of jsonArray, for
        // example [{"DoctorInteraction":"1"}], for the stored appointment.
        if (HelperClass.isNetworkConnected(getActivity())) {
            String sessionId = PreferenceUtil.loadStringValue(getActivity(), "session", "");
            HashMap<String, String> params = new HashMap<>();
            // Swaps in the last listener, which opens MainActivity on success, before the request
            // is built.
            sendWhatWeCan();
            params.put("id", sessionId);
            params.put("appointment_id", getIdsorg);
            params.put("preferences", String.valueOf(jsonArray));

            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://backend.example/PCMISANDROID/ECHS/FeedBack/SetFeedbackPreferences", params);
        } else {
            HelperClass.showToast(getActivity(), "Please check your internet");
        }
    }

    /**
     * Listener for the suggestion request; on success it moves on to setFeedBAck.
     */
    public void inService() {
        iResult = new IResult() {
            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showToast(getActivity(), "" + error.getMessage());
            }

            @Override
            public void notifySuccess(String requestType, JSONObject response) {

                try {
                    setFeedBAck();
                } catch (Exception e) {
                }

            }
        };
    }

    /**
     * Listener for the preferences request; on success it returns the user to MainActivity.
     */
    public void sendWhatWeCan() {
        iResult = new IResult() {
            @Override
            public void notifyError(String requestType, VolleyError error) {
                HelperClass.showToast(getActivity(), "" + error.getMessage());
            }

            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);

            }
        };

    }
}
