/*
 * Collects a family member's registration details in a dialog, checks them on submit and hands
 * them to the hosting activity as a map. Names, Aadhaar and PAN come from text fields. Relation,
 * income, handicap and blood group come from separate picker dialogs whose callbacks store the
 * choice in fields of this class, and gender and marriage status come from two radio groups.
 * Pressing submit runs getText(), which flags every missing required value, then applies the
 * PAN-card, marriage-status and age rules before building a HashMap for onFinishEditDialog. The
 * date of birth is kept twice: as display text that is sent, and as a parsed Date used only for
 * the age rule.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.R;

public class RegisterActivityDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Static, so these views belong to the class rather than to one dialog instance, and each
     * onCreateView call replaces them with the views of the newest layout.
     */
    public static TextView textViewSubmit, textViewRelation;
    public static EditText editTextFirstName, editTextLastName, editTextMiddleName, editTextPanCard, editTextAadharno;
    public RadioGroup RGroup, RGroupMarriage;
    public RadioButton male, female, others, radioButtonMarried, radioButtonSingle, radioButtonWindow;
    private View rootView;
    /**
     * An empty string means nothing has been chosen yet, and getText() treats "" as missing for
     * gender, relation and income.
     */
    private String genderClicked = "";
    private String relation = "";
    private String income = "";
    /**
     * Holds "single", "marriage" or "widow" from the marriage group, or "" when none is checked;
     * only "widow" and "" change what getText() does.
     */
    private String stringMarriage = "";
    private TextView textViewRelationDropdown;
    private TextView textViewCadre;
    private ImageView imageview_select_birth;
    private TextView textview_date_birth;
    /**
     * Set by the date picker callback at the same time as textview_date_birth, and null until the
     * first date is picked.
     */
    private Date birthdate;
    private TextView textViewPhysicalhandicap;
    private TextView textViewBloodGroup;
    private ImageView close_dialog;
    public TextView textview_income;
    /**
     * Index from the blood-group picker: 0 to 4 for the five labels tested in onClick, and 5 for
     * any other label.
     */
    private int bloodgroup;
    /**
     * Set to 1 when the picker returns "Yes", otherwise 0. A value of 1 skips the over-25
     * age rule in getText().
     */
    private int mPhysically;
    private Spinner spinner;

    private TextView textViewMarriagestatus;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Android accepts requestFeature only before the window's content is set, so it runs
        // first, before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent decor view lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(true);
        rootView = inflater.inflate(R.layout.activity_register_dialog, container, false);
        textViewRelationDropdown = rootView.findViewById(R.id.textviewrelation_dropdown);
        RGroup = rootView.findViewById(R.id.RGroup);
        editTextFirstName = rootView.findViewById(R.id.edittext_firstname);
        editTextLastName = rootView.findViewById(R.id.edittext_lastname);
        editTextMiddleName = rootView.findViewById(R.id.edittext_middlename);
        editTextAadharno = rootView.findViewById(R.id.edittext_aadharno);
        textViewSubmit = rootView.findViewById(R.id.textview_submit);
        textViewRelation = rootView.findViewById(R.id.textview_relation);
        textViewCadre = rootView.findViewById(R.id.textview_cadre);
        editTextPanCard = rootView.findViewById(R.id.edittext_pancard);
        textview_date_birth = rootView.findViewById(R.id.textview_date_birth);
        imageview_select_birth = rootView.findViewById(R.id.imageview_select_birth);
        male = rootView.findViewById(R.id.male);
        female = rootView.findViewById(R.id.female);
        others = rootView.findViewById(R.id.others);
        textViewPhysicalhandicap = rootView.findViewById(R.id.edittext_physicalhandicap);
        textViewBloodGroup = rootView.findViewById(R.id.edittext_bloodgroup);

        radioButtonMarried = rootView.findViewById(R.id.married);
        radioButtonSingle = rootView.findViewById(R.id.single);
        radioButtonWindow = rootView.findViewById(R.id.widow);
        RGroupMarriage = rootView.findViewById(R.id.MGroup);
        textViewMarriagestatus = rootView.findViewById(R.id.marriage_layout);


        close_dialog = rootView.findViewById(R.id.close_dialog);
        // The marriage question starts hidden, and only choosing female in RGroup shows it.
        textViewMarriagestatus.setVisibility(View.GONE);
        RGroupMarriage.setVisibility(View.GONE);
        imageview_select_birth.setOnClickListener(this);
        textViewPhysicalhandicap.setOnClickListener(this);
        textViewBloodGroup.setOnClickListener(this);
        textViewRelationDropdown.setOnClickListener(this);
        textViewCadre.setOnClickListener(this);

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // marriage status is only asked for female applicants
                switch (checkedId) {
                    // Switching away from female hides the marriage group and clears its
                    // choice, so an earlier one is not submitted.
                    case R.id.female:
                        genderClicked = "female";
                        RGroupMarriage.setVisibility(View.VISIBLE);
                        textViewMarriagestatus.setVisibility(View.VISIBLE);
                        break;
                    case R.id.male:
                        genderClicked = "male";
                        RGroupMarriage.setVisibility(View.GONE);
                        textViewMarriagestatus.setVisibility(View.GONE);
                        RGroupMarriage.clearCheck();
                        stringMarriage = "";
                        break;
                    case R.id.others:
                        genderClicked = "others";
                        RGroupMarriage.setVisibility(View.GONE);
                        textViewMarriagestatus.setVisibility(View.GONE);
                        RGroupMarriage.clearCheck();
                        stringMarriage = "";
                        break;
                }
            }
        });

        // clearCheck() from the gender listener calls this with -1, which matches no case, so that
        // listener resets stringMarriage itself.
        RGroupMarriage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                 case R.id.single:
                        stringMarriage="single";
                        break;
                    case R.id.married:
                        // The married choice is stored as "marriage", and that text is what goes
                        // into the result map.
                        stringMarriage="marriage";
                        break;
                    case R.id.widow:
                        stringMarriage="widow";
                        break;
                }

            }
        });


        textViewSubmit.setOnClickListener(this);
        return rootView;
    }


    /**
     * Counts the whole years from birthDate to the current moment: it subtracts the year numbers,
     * then takes one off if this year's birthday has not come yet.
     */
    public static int calculateAge(Date birthDate) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);

        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);

        // Birthday not reached yet: either an earlier month, or the same month with an earlier
        // day. Example: born on the 15th of month 6, checked on the 14th of month 6 twenty-five
        // years later, gives 25 - 1 = 24, and the next day it gives 25.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * The picker opens on today's date, taken from a new Calendar.
     */
    private void datePickerForBirth() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog datepickerdialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, hence the +1, and the text has no leading
                // zeros, so month index 1 and day 5 show as "2" and "5".
                textview_date_birth.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // The unpadded text still parses with yyyy-MM-dd because numeric fields
                    // separated by dashes accept fewer digits; the Date is midnight in the default
                    // time zone.
                    birthdate = sdf.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    calculateAge(birthdate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, year, month, day_of_month);
        datepickerdialog.show();
    }

    /**
     * Every missing-field check runs on its own, so several errors can appear at once and focus
     * ends on the last failing text field. The eligibility rules run only when all seven required
     * values are present, and each path that passes builds the same map, calls the activity and
     * dismisses.
     */
    private void getText() {
        String firstName = editTextFirstName.getText().toString();
        String middleName = editTextMiddleName.getText().toString();
        String lastName = editTextLastName.getText().toString();
        String aadharNo = editTextAadharno.getText().toString();
        String panCard = editTextPanCard.getText().toString();
        String date = textview_date_birth.getText().toString();
        if (firstName.isEmpty()) {
            editTextFirstName.setError(getString(R.string.please_enter_first_name));
            editTextFirstName.requestFocus();
        }
        if (lastName.isEmpty()) {
            editTextLastName.setError(getString(R.string.enter_last_name));
            editTextLastName.requestFocus();
        }

        // relation is set only by the relation picker callback, so an untouched dropdown fails
        // this check.
        if (relation.equals("")) {
            HelperClass.showToast(getActivity(), getString(R.string.please_select_relation));
        }

        if (aadharNo.isEmpty()) {
            editTextAadharno.setError(getString(R.string.please_enter_adhar_number));
            editTextAadharno.requestFocus();
        }

        if (genderClicked.equals("")) {
            HelperClass.showToast(getActivity(), getString(R.string.please_select_gender));
        }

        if (income.equals("")) {
            HelperClass.showToast(getActivity(), getString(R.string.please_select_income));
        }

        if(relation.equals("")){
            HelperClass.showToast(getActivity(), getString(R.string.please_relation));
        }

        if(date.isEmpty()){
            HelperClass.showToast(getActivity(), getString(R.string.select_date_of));
        }

        // Middle name and PAN are not required here, and the PAN card is checked only for the
        // upper income bands below.
        if(!firstName.isEmpty()&&!lastName.isEmpty()&&!aadharNo.isEmpty()&&!relation.equals("")&&!genderClicked.equals("")&&!income.equals("")&&!date.isEmpty()) {

            // The two upper income bands also need a PAN card. The else branch further down
            // applies the same marriage and age rules without the PAN check.
            if (income.equals("above 2 lakh - below 5 lakh") || income.equals("above 5 lakh")) {
                if (editTextPanCard.getText().toString().isEmpty()) {
                    editTextPanCard.setError("Please enter pan card");
                    editTextPanCard.requestFocus();

                } else {

                    // A female applicant must pick a marriage status. For male or others the group
                    // is hidden and stringMarriage stays "", so this passes.
                    if (genderClicked.equals("female") && stringMarriage.equals("")) {
                        HelperClass.showToast(getActivity(), getString(R.string.marriage_please));

                    }else{
                        // Age rule: someone over 25 who is not a widow, not a Spouse and not
                        // handicapped may register only as Father or Mother. Example: a
                        // 30-year-old "Son" gets the age-limit toast, while a 30-year-old "Spouse"
                        // goes to the else branch and is submitted.
                        if(calculateAge(birthdate)>25&&!stringMarriage.equals("widow")&&!relation.equals("Spouse")&&mPhysically!=1){

                            if(relation.equals("Father")||relation.equals("Mother")){

                                if(income.equals("above 2 lakh - below 5 lakh")||income.equals("above 5 lakh")) {
                                    HelperClass.showToast(getActivity(), getString(R.string.you_are_not_eli));

                                }else {
                                    // The hosting activity must implement EditNameDialogListener,
                                    // or this cast throws ClassCastException.
                                    EditNameDialogListener activity = (EditNameDialogListener) getActivity();
                                    HashMap<String, Object> result = new HashMap<>();
                                    result.put("relation", relation);
                                    result.put("firstName", firstName);
                                    result.put("middleName", middleName);
                                    result.put("lastName", lastName);
                                    result.put("aAdharNo", aadharNo);
                                    result.put("income", income);
                                    result.put("panCard", panCard);
                                    result.put("gender", genderClicked);
                                    result.put("dateofbirth", date);
                                    result.put("marragestatus",stringMarriage);
                                    // physicallyChallenge is stored as an Integer, 0 or 1, while
                                    // every other value is a String; dateofbirth is the unpadded
                                    // display text.
                                    result.put("physicallyChallenge",mPhysically);
                                    activity.onFinishEditDialog(result);
                                    // Dismissed only after the activity has received the map.
                                    dismiss();
                                }

                            }else{
                                HelperClass.showToast(getActivity(), getString(R.string.age_limit));
                            }
                        }else{
                            EditNameDialogListener activity = (EditNameDialogListener) getActivity();
                            HashMap<String, Object> result = new HashMap<>();
                            result.put("relation", relation);
                            result.put("firstName", firstName);
                            result.put("middleName", middleName);
                            result.put("lastName", lastName);
                            result.put("aAdharNo", aadharNo);
                            result.put("income", income);
                            result.put("panCard", panCard);
                            result.put("gender", genderClicked);
                            result.put("dateofbirth", date);
                            result.put("marragestatus",stringMarriage);
                            result.put("physicallyChallenge",mPhysically);
                            activity.onFinishEditDialog(result);
                            dismiss();
                        }
                    }
                }

            } else {
                // The same marriage and age checks as in the PAN branch, with the PAN card
                // optional.
                if (genderClicked.equals("female") && stringMarriage.equals("")) {
                    HelperClass.showToast(getActivity(), getString(R.string.marriage_please));

                }else {
                    if(calculateAge(birthdate)>25&&!stringMarriage.equals("widow")&&!relation.equals("Spouse")&&mPhysically!=1){
                        if(relation.equals("Father")||relation.equals("Mother")){

                            if(income.equals("above 2 lakh - below 5 lakh")||income.equals("above 5 lakh")) {
                                HelperClass.showToast(getActivity(), getString(R.string.you_are_not_eli));

                            }else {
                                EditNameDialogListener activity = (EditNameDialogListener) getActivity();
                                HashMap<String, Object> result = new HashMap<>();
                                result.put("relation", relation);
                                result.put("firstName", firstName);
                                result.put("middleName", middleName);
                                result.put("lastName", lastName);
                                result.put("aAdharNo", aadharNo);
                                result.put("income", income);
                                result.put("panCard", panCard);
                                result.put("gender", genderClicked);
                                result.put("dateofbirth", date);
                                result.put("marragestatus",stringMarriage);
                                result.put("physicallyChallenge",mPhysically);
                                activity.onFinishEditDialog(result);
                                dismiss();
                            }
                        }else {
                            HelperClass.showToast(getActivity(), getString(R.string.age_limit));
                        }
                    }else{
                        EditNameDialogListener activity = (EditNameDialogListener) getActivity();
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("relation", relation);
                        result.put("firstName", firstName);
                        result.put("middleName", middleName);
                        result.put("lastName", lastName);
                        result.put("aAdharNo", aadharNo);
                        result.put("income", income);
                        result.put("panCard", panCard);
                        result.put("gender", genderClicked);
                        result.put("dateofbirth", date);
                        result.put("marragestatus",stringMarriage);
                        result.put("physicallyChallenge",mPhysically);
                        activity.onFinishEditDialog(result);
                        dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each picker branch creates a new dialog, sets its callback and then shows it on the
        // activity's FragmentManager; the chosen value arrives later through that callback.
        switch (v.getId()) {
            case R.id.textviewrelation_dropdown:
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                RelationDropDonDialog relationDropDonDialog = new RelationDropDonDialog();
                relationDropDonDialog.setItemSelected(new RelationDropDonDialog.DialogItemSelected() {
                    @Override
                    public void onSelcetd(String selected) {
                        // An empty selection keeps the previous relation value, while the label
                        // still shows the empty text.
                        if (!selected.equals("")) {
                            relation = selected;
                        }
                        textViewRelationDropdown.setText(selected);
                    }
                });
                relationDropDonDialog.show(fragmentManager, "show");
                break;
            case R.id.imageview_select_birth:
                datePickerForBirth();
                break;
            case R.id.textview_cadre:
                FragmentManager fragmentManagerIncome = getActivity().getFragmentManager();
                IncomeDialog incomeDialog = new IncomeDialog();
                incomeDialog.setItemSelected(new IncomeDialog.DialogItemSelected() {
                    @Override
                    public void onSelcetd(String selected) {
                        // Same rule as for relation: an empty choice keeps the stored income but
                        // blanks the label.
                        if (!selected.equals("")) {
                            income = selected;
                        }
                        textViewCadre.setText(selected);
                    }
                });

                incomeDialog.show(fragmentManagerIncome, "show");
                break;
            case R.id.textview_submit:
                getText();
                break;
            case R.id.edittext_physicalhandicap:
                FragmentManager fragmentManagerPhysically = getActivity().getFragmentManager();
                DialogPhysicalHandicap physicalHandicap = new DialogPhysicalHandicap();
                physicalHandicap.setItemSelected(new DialogPhysicalHandicap.DialogItemSelected() {
                    @Override
                    public void onSelcetd(String selected) {
                        // Any answer other than "Yes", including an empty one, counts as
                        // not handicapped.
                        if (selected.equals("Yes")) {
                            mPhysically=1;
                        }else{
                            mPhysically=0;
                        }
                        textViewPhysicalhandicap.setText(selected);
                    }
                });
                physicalHandicap.show(fragmentManagerPhysically, "show");
                break;
            case R.id.edittext_bloodgroup:
                FragmentManager fragmentManagerBloodgroup = getActivity().getFragmentManager();
                DialogBloodGroup dialogBloodGroup = new DialogBloodGroup();
                dialogBloodGroup.setItemSelected(new DialogBloodGroup.DialogItemSelected() {
                    @Override
                    public void onSelcetd(String selected) {
                        // Maps the label to an index: A+ 0, A- 1, B+ 2, B- 3, O+ 4, and every
                        // other label, including "", to 5.
                        if (selected.equals("A+")) {
                            bloodgroup=0;
                        }else if(selected.equals("A-")){
                            bloodgroup=1;
                        }
                        else if(selected.equals("B+")){
                            bloodgroup=2;
                        }
                        else if(selected.equals("B-")){
                            bloodgroup=3;
                        }
                        else if(selected.equals("O+")){
                            bloodgroup=4;
                        }else{
                            bloodgroup=5;
                        }
                        textViewBloodGroup.setText(selected);
                    }
                });
                dialogBloodGroup.show(fragmentManagerBloodgroup, "show");
                break;
            default:
                break;
        }
    }

    /**
     * The hosting activity implements this to receive the map built in getText(), with keys such
     * as relation, firstName, aAdharNo, income, gender, dateofbirth, marragestatus and
     * physicallyChallenge.
     */
    public interface EditNameDialogListener {
        void onFinishEditDialog(HashMap<String, Object> inputText);
    }

}
