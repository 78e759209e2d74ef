/*
 * Collects one dependent's details in a dialog and posts them to a remote endpoint. The details
 * are names, Aadhar and PAN numbers, gender, marital status, relation, income, birth date,
 * disability and blood group. Picker dialogs, radio groups and the date picker store their choices
 * in fields. The submit tap runs getText, which validates everything and, on success, calls
 * callApi; callApi wraps one record in dependentArray and calls GetAccount, which prepares the
 * Volley callback through logoutSuccess before sending. When the server reports "Success", the
 * server message goes to the listener given to setItemSelected and the dialog closes.
 */
package mail.army.echs.appointment.Dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the shared click listener for the relation, income, birth-date icon, disability and
 * submit views; onClick dispatches on the view id.
 */
public class AccountActivityDialog extends DialogFragment implements View.OnClickListener {

    /**
     * These view references are static, so each time any instance runs onCreateView it replaces
     * the references held for every earlier instance.
     */
    public static TextView textViewSubmit;
    public static TextView textViewRelation;
    public static EditText editTextFirstName, editTextPanCard, editTextLastName, editTextMiddleName;
    public static EditText editTextAadharno;

    public interface EditNameDialogListener {
        void onFinishEditDialog(HashMap<String, Object> hashMapData);
    }

    public TextView textview_income;
    public RadioGroup RGroup, RGroupMarriage;
    public RadioButton male, female, others, radioButtonMarried,
            radioButtonWindow, radioButtonSingle;
    private ImageView close_dialog,imageview_select_birth;
    private TextView textViewRelationDropdown, textViewCadre, textview_date_birth, textViewPhysicalhandicap,edittext_bloodgroup,marriage_layout;
    private VolleyService volleyService;
    /**
     * birthdate holds the date last chosen in the picker in the same unpadded year-month-day form
     * as the birth-date text; it stays empty until the picker is moved.
     */
    private String result = " ",birthdate = "";
    private View rootView;
    /**
     * Stays null until logoutSuccess assigns it, which is why GetAccount calls logoutSuccess
     * before handing iResult to VolleyService.
     */
    private IResult iResult = null;
    private String genderClicked = "";
    private String relation = "";
    private String income = "";
    private int mPhysically;
    /**
     * Must be set through setItemSelected before a submission succeeds, because the success branch
     * calls it directly.
     */
    DialogItemSelected itemSelectedListener;
    /**
     * Replaced on every callApi call with a new array holding exactly one dependent object.
     */
    JSONArray dependentArray;
    private ProgressBar progressBar;
    private String getBloodGroup;
    private Spinner spinner;

    private DatePicker datePicker;
    private TextView  textViewNo, textViewDone, textViewDisplay;
    /**
     * Built once per onCreateView; the birth-date icon shows it, and only its No and Done buttons
     * close it.
     */
    private Dialog DateDialogPicker;

    /**
     * Empty means no marital status is chosen; it is reset to empty whenever gender changes to
     * male or others.
     */
    private String stringMarriage = "";


    public void setItemSelected(DialogItemSelected itemSelected) {
        this.itemSelectedListener = itemSelected;
    }

    public AccountActivityDialog() {
    }


    /**
     * Expects dependentArray to have been filled by callApi. Sends {"dependentDetails": [one
     * record], "id": patient id} as a POST; the reply arrives through the iResult callback built
     * by logoutSuccess.
     */
    private void GetAccount() throws JSONException {

        if (HelperClass.isNetworkConnected(getActivity())) {

            // Must come before the VolleyService constructor, since that constructor receives
            // iResult, which is null until this call.
            logoutSuccess();

            // The patient id comes from the "session" preference and is an empty string when
            // nothing is stored.
            String patient_id = PreferenceUtil.loadStringValue(getActivity(), "session", "");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dependentDetails", dependentArray);
            jsonObject.put("id", patient_id);


            volleyService = new VolleyService(iResult, getActivity());
            volleyService.volleyRequestRegistration("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/RController/addDependent", jsonObject);


        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }
    }

    /**
     * Finds the views, hides the marital controls, builds the date dialog and wires every
     * listener; returns the inflated layout as the dialog body.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested here, before the dialog's content is added, or
        // the title bar cannot be removed.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackgroundResource(
                android.R.color.transparent);

        rootView = inflater.inflate(R.layout.activity_register_dialog, container, false);
        textViewRelationDropdown = rootView.findViewById(R.id.textviewrelation_dropdown);
        textViewCadre = rootView.findViewById(R.id.textview_cadre);
        progressBar = rootView.findViewById(R.id.progressbar);
        RGroup = rootView.findViewById(R.id.RGroup);
        editTextFirstName = rootView.findViewById(R.id.edittext_firstname);
        editTextLastName = rootView.findViewById(R.id.edittext_lastname);
        editTextMiddleName = rootView.findViewById(R.id.edittext_middlename);
        editTextAadharno = rootView.findViewById(R.id.edittext_aadharno);

        textViewSubmit = rootView.findViewById(R.id.textview_submit);
        textViewRelation = rootView.findViewById(R.id.textview_relation);
        editTextPanCard = rootView.findViewById(R.id.edittext_pancard);

        textview_date_birth = rootView.findViewById(R.id.textview_date_birth);
        imageview_select_birth = rootView.findViewById(R.id.imageview_select_birth);

        male = rootView.findViewById(R.id.male);
        female = rootView.findViewById(R.id.female);
        others = rootView.findViewById(R.id.others);
        textViewPhysicalhandicap = rootView.findViewById(R.id.edittext_physicalhandicap);
        radioButtonMarried = rootView.findViewById(R.id.married);
        radioButtonSingle = rootView.findViewById(R.id.single);
        radioButtonWindow = rootView.findViewById(R.id.widow);
        RGroupMarriage = rootView.findViewById(R.id.MGroup);
        edittext_bloodgroup = rootView.findViewById(R.id.edittext_bloodgroup);
        marriage_layout = rootView.findViewById(R.id.marriage_layout);
        close_dialog = rootView.findViewById(R.id.close_dialog);

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        edittext_bloodgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                DialogBloodGroup dialog = new DialogBloodGroup();
                dialog.setItemSelected(new DialogBloodGroup.DialogItemSelected() {
                    @Override
                    public void onSelcetd(String selected) {
                        getBloodGroup = selected;
                        edittext_bloodgroup.setText(getBloodGroup);
                    }
                });
                dialog.show(fm, "");
            }
        });

        // Marital controls start hidden and become visible only when female is picked.
        RGroupMarriage.setVisibility(View.GONE);
        marriage_layout.setVisibility(View.GONE);

        textViewCadre.setOnClickListener(this);
        imageview_select_birth.setOnClickListener(this);

        textViewPhysicalhandicap.setOnClickListener(this);

        DateDialogPicker = new Dialog(getActivity());
        DateDialogPicker.setContentView(R.layout.datepicker_dialog);

        datePicker = DateDialogPicker.findViewById(R.id.spinner_date_picker);
        textViewDisplay = DateDialogPicker.findViewById(R.id.display);
        textViewDone = DateDialogPicker.findViewById(R.id.done);
        textViewNo = DateDialogPicker.findViewById(R.id.no);
        // Taps outside the date dialog do not close it.
        DateDialogPicker.setCanceledOnTouchOutside(false);



        textViewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with No does not undo a date already picked, because onDateChanged has
                // already written it into the birth-date text and birthdate.
                if (DateDialogPicker != null && DateDialogPicker.isShowing()) {
                    DateDialogPicker.dismiss();
                }
            }
        });

        textViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The display text is cleared on every Done, so tapping Done a second time without
                // moving the picker shows the toast and keeps the dialog open.
                String date = textViewDisplay.getText().toString().trim();
                textViewDisplay.setText("");
                if (TextUtils.isEmpty(date)) {
                    HelperClass.showToast(getActivity(), "Please select date");
                } else {
                    DateDialogPicker.dismiss();
                }
            }
        });

        // The picker starts at today; init does not fire the listener, so if the picker is never
        // moved, neither the birth-date text nor birthdate is set.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, hence the +1, and no zero padding is added:
                        // the 5th of March in year 2000 gives "2000-3-5".
                        textview_date_birth.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        String date = (year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        textViewDisplay.setText(date);
                        birthdate = date;
                        try {
                            // The result is not used here; getText() works it out again.
                            int age = calculateAge(birthdate);
                        } catch (Exception e) {
                        }
                    }
                });


        // Selecting gender also shows or hides the marital controls.
        RGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.male:
                        genderClicked = "male";
                        RGroupMarriage.setVisibility(View.GONE);
                        marriage_layout.setVisibility(View.GONE);
                        // clearCheck triggers the marital listener with no id, which matches no
                        // case, so stringMarriage must be reset explicitly on the next line.
                        RGroupMarriage.clearCheck();
                        stringMarriage = "";
                        break;
                    case R.id.female:
                        // Switching to female keeps any marital status chosen earlier.
                        genderClicked = "female";
                        RGroupMarriage.setVisibility(View.VISIBLE);
                        marriage_layout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.others:
                        genderClicked = "others";
                        RGroupMarriage.setVisibility(View.GONE);
                        marriage_layout.setVisibility(View.GONE);
                        RGroupMarriage.clearCheck();
                        stringMarriage = "";
                        break;

                }
            }
        });

        RGroupMarriage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.married:
                        // The value sent for married is the literal "marriage".
                        stringMarriage = "marriage";
                        break;
                    case R.id.single:
                        stringMarriage = "single";
                        break;
                    case R.id.widow:
                        // getText() compares against this exact literal "widow", so both places
                        // must change together.
                        stringMarriage = "widow";
                        break;

                }
            }
        });


        textViewRelationDropdown.setOnClickListener(this);

        textViewSubmit.setOnClickListener(this);


        return rootView;

    }

    /**
     * Finds the age in whole years by subtracting birth year from current year and taking one off
     * when this year's month and day have not yet reached the birth month and day. For a birth 30
     * years ago whose month-day falls tomorrow, that gives 30 - 1 = 29. A malformed or empty
     * string makes parseInt throw NumberFormatException.
     */
    public static int calculateAge(String date) {
        // The date is the picker's "yyyy-M-d" text.
        Calendar dateOfBirth = Calendar.getInstance();
        Calendar dateToday = Calendar.getInstance();
        String[] parts = date.split("-");
        // Month is converted back to zero-based for Calendar; the time of day is left as now, but
        // only year, month and date are compared.
        dateOfBirth.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));

        int age = dateToday.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        if (dateToday.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH) ||
                (dateToday.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH) &&
                        dateToday.get(Calendar.DATE) < dateOfBirth.get(Calendar.DATE))) {
            age--;
        }
        return age;
    }

    /**
     * Each check runs on its own, so every failing field shows its error or toast in the same tap;
     * focus ends on the last field given setError, the Aadhar field if it is empty. Sending
     * happens only when all of the combined checks pass, and also the PAN, marital and age rules
     * below.
     */
    private void getText() {

        String firstName = editTextFirstName.getText().toString();
        String middleName = editTextMiddleName.getText().toString();
        String aadharno = editTextAadharno.getText().toString();
        String date_birth = textview_date_birth.getText().toString();
        String pancard = editTextPanCard.getText().toString();
        String lastname = editTextLastName.getText().toString();

        if (firstName.isEmpty()) {
            editTextFirstName.setError("Please enter first name");
            editTextFirstName.requestFocus();
        }

        if (lastname.isEmpty()) {
            editTextLastName.setError("Please enter last name");
            editTextLastName.requestFocus();
        }


        if (relation.equals("")) {
            HelperClass.showToast(getActivity(), "Please select relation");
        }


        if (aadharno.isEmpty()) {
            editTextAadharno.setError("Please enter aadhar number");
            editTextAadharno.requestFocus();
        }

        if (genderClicked.equals("")) {
            HelperClass.showToast(getActivity(), "Please select gender");
        }

        if (income.equals("")) {
            HelperClass.showToast(getActivity(), "Please select income");
        }

        if (relation.equals("")) {
            HelperClass.showToast(getActivity(), "Please select relation");
        }

        // date_birth is read from the text view while the age rule uses birthdate; onDateChanged
        // sets both together.
        if (date_birth.isEmpty()) {
            HelperClass.showToast(getActivity(), "Please select date of birth");
        }


        if (!firstName.isEmpty() && !lastname.isEmpty() && !aadharno.isEmpty() && !relation.equals("") && !genderClicked.equals("")
                && !income.equals("") && !date_birth.isEmpty()) {
            // A PAN is required only for these two income choices, matched as exact strings from
            // the income picker.
            if (income.equals("above 2 lakh - below 5 lakh") || income.equals("above 5 lakh")) {
                if(editTextPanCard.getText().toString().isEmpty()){
                    editTextPanCard.setError("Please enter pan card");
                    editTextPanCard.requestFocus();
                    return;
                }

            }
            // Female dependents also need a marital status; for male and others it is empty.
            if (genderClicked.equals("female") && stringMarriage.equals("")) {
                HelperClass.showToast(getActivity(), "Please select marriage status");
                return;
            }
            // A dependent older than 25 is accepted only when marked "widow" or when the relation
            // is "Spouse"; otherwise the request is not sent.
            if (calculateAge(birthdate) > 25 && !stringMarriage.equals("widow") && !relation.equals("Spouse")) {
                // For example, a single daughter aged 26 lands here, while a son aged exactly 25
                // passes because the test is strictly greater than 25.
                HelperClass.showToast(getActivity(), "Invalid dependent");
            } else {
                try {
                    if (HelperClass.isNetworkConnected(getActivity())) {
                        callApi(firstName,middleName, aadharno, date_birth, pancard,lastname);
                    } else {
                        HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Only shows the progress bar and builds the response callback; it sends nothing itself. A
     * response without "message" or "status" throws JSONException, which is caught and printed,
     * and the bar stays visible.
     */
    private void logoutSuccess() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    // The response is re-parsed from its string form, and the copy is what gets
                    // read.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));

                    String message = jsonObject.getString("message");
                    String status = jsonObject.getString("status");

                    // The status match is exact and case-sensitive; anything but "Success" takes
                    // the failure path.
                    if (status.equals("Success")) {
                        // The listener receives the server message before the dialog is dismissed.
                        itemSelectedListener.onSelcetd(message);
                        progressBar.setVisibility(View.GONE);
                        dismiss();
                        HelperClass.showToast(getActivity(), message);
                    } else {
                        message = response.getString("message");
                        progressBar.setVisibility(View.GONE);
                        // Server-issue and connection-failure messages are matched
                        // case-insensitively and replaced with the generic retry text; any other
                        // message is shown unchanged.
                        if (message.toLowerCase().contains("server issues occured")) {
                            HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (message.toLowerCase().contains("connection failed")) {
                            HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else {
                            HelperClass.showToast(getActivity(), message);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // If the error carries no message, the concatenation shows the text "null".
                HelperClass.showToast(getActivity(), error.getMessage() + "");
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Builds one dependent record from the form values and field state, then sends it through
     * GetAccount. Middle name and PAN may be empty strings here.
     */
    public void callApi(String firstName,String middleName, String aadharno, String date_birth, String pancard,String lastname) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("relation", relation);
        jsonObject.put("firstname", firstName);
        jsonObject.put("middlename", middleName);
        jsonObject.put("lastname", lastname);
        jsonObject.put("aadharnumber", aadharno);
        jsonObject.put("income", income);
        jsonObject.put("pannumber", pancard);
        jsonObject.put("sex", genderClicked);
        jsonObject.put("dateofbirth", date_birth);
        jsonObject.put("maritualstatus", stringMarriage);
        // Sent as 1 for "Yes" and 0 for any other choice, including when none was made.
        jsonObject.put("isphysicallyhandicaped", mPhysically);
        // Passing a null value to JSONObject.put removes the key, so "bloodgroup" is left out when
        // no blood group was picked.
        jsonObject.put("bloodgroup", getBloodGroup);
        // A new array each time means a resubmission sends only the latest record.
        dependentArray = new JSONArray();
        dependentArray.put(jsonObject);

        GetAccount();
    }

    /**
     * Opens the matching picker or action for each wired view; the choices a picker reports are
     * stored in fields that getText and callApi read.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textviewrelation_dropdown:
                FragmentManager fm = getActivity().getFragmentManager();
                RelationDropDonDialog dialog = new RelationDropDonDialog();

                dialog.setItemSelected(new RelationDropDonDialog.DialogItemSelected() {
                    @Override
                    public void onSelcetd(String selected) {
                        // An empty selection keeps the earlier relation, but the label is still
                        // set to the empty text, so label and field can differ.
                        if (!selected.equals("")) {
                            relation = selected;
                        }
                        textViewRelationDropdown.setText(selected);
                    }
                });
                dialog.show(fm, "show");
                break;
            case R.id.textview_cadre:
                FragmentManager fragmentManagerIncome = getActivity().getFragmentManager();
                IncomeDialog incomeDialog = new IncomeDialog();

                incomeDialog.setItemSelected(new IncomeDialog.DialogItemSelected() {
                    @Override
                    public void onSelcetd(String selected) {
                        // As with relation, an empty choice leaves income unchanged but blanks the
                        // label.
                        if (!selected.equals("")) {
                            income = selected;
                        }
                        textViewCadre.setText(selected);
                    }
                });
                incomeDialog.show(fragmentManagerIncome, "show");
                break;
            case R.id.imageview_select_birth:
                DateDialogPicker.show();
                break;
            case R.id.edittext_physicalhandicap:
                FragmentManager fragmentManagerPhysically = getActivity().getFragmentManager();
                DialogPhysicalHandicap physicalHandicapdialog = new DialogPhysicalHandicap();

                physicalHandicapdialog.setItemSelected(new DialogPhysicalHandicap.DialogItemSelected() {
                    @Override
                    public void onSelcetd(String selected) {
                        // Only the exact, case-sensitive "Yes" sets the flag; any other choice
                        // clears it.
                        if (selected.equals("Yes")) {
                            mPhysically = 1;
                        } else {
                            mPhysically = 0;
                        }

                        textViewPhysicalhandicap.setText(selected);
                    }
                });
                physicalHandicapdialog.show(fragmentManagerPhysically, "show");
                break;
            case R.id.textview_submit:
                try {
                    // Any exception from getText, such as NumberFormatException from calculateAge,
                    // is swallowed, so the tap then does nothing more.
                    getText();
                } catch (Exception e) {
                }
                break;
        }
    }


    /**
     * Implemented by the host to receive the server's message after a dependent is added
     * successfully.
     */
    public interface DialogItemSelected {
        void onSelcetd(String selected);
    }
}
