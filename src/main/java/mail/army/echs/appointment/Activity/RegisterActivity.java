/*
 * The "build your profile" form, opened from DialogShowFormDetails and Dialog_Two_FormDetails.
 * The member types in a full name and Aadhaar number and picks force type, category, rank,
 * preferred polyclinic, gender, marital status, date of birth and blood group in the framework
 * picker dialogs. Dependants are added through RegisterActivityDialog and listed with
 * RegistrationDependentAdapter. Submit posts everything as one JSON body to
 * RegisterControllerV1/setProfileDetails.
 */
package mail.army.echs.appointment.Activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mail.army.echs.appointment.Adapters.RegistrationDependentAdapter;
import mail.army.echs.appointment.Dialog.DateOfBirthDialog;
import mail.army.echs.appointment.Dialog.DialogBloodGroup;
import mail.army.echs.appointment.Dialog.DialogSex;
import mail.army.echs.appointment.Dialog.GetCategoryDialog;
import mail.army.echs.appointment.Dialog.GetRankDialog;
import mail.army.echs.appointment.Dialog.MartialStatusDialog;
import mail.army.echs.appointment.Dialog.RegisterActivityDialog;
import mail.army.echs.appointment.Dialog.RegisterLocation;
import mail.army.echs.appointment.Dialog.SelectDialogForceType;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.MainActivity;
import mail.army.echs.appointment.Model.RegistrationDependent;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each selection from a picker is kept twice: once in a String field that the request body uses,
 * and once as the text of its TextView. The force type, category, rank, polyclinic, gender,
 * marital status and blood group pickers each get an anonymous listener when they are opened. The
 * date and dependant dialogs are created without one, and their results arrive through onSelected
 * and onFinishEditDialog, which this class implements.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener,
        DateOfBirthDialog.ItemSelectedListner, RegisterActivityDialog.EditNameDialogListener {

    private RelativeLayout relative_backarrow;
    private EditText edittext_fullname, edittext_aadhar;
    private TextView textview_force_type, textview_category, textview_rank, textview_polyclinic,
            textview_gender, textview_marital_status, textview_dob, textview_blood_group,
            textview_add_dependant, textview_submit;
    private RecyclerView recycler_dependants;
    private ProgressBar progress_bar;

    /**
     * This callback is rebuilt by getRegistered on every submit that passes validation.
     */
    private IResult iResult;
    private VolleyService volleyService;

    /**
     * The same list instance is given to the adapter. New dependants are appended here and then
     * announced with notifyItemInserted, so the list and the view stay in step.
     */
    private List<RegistrationDependent> dependents = new ArrayList<>();
    private RegistrationDependentAdapter adapter;

    /**
     * An empty string means "not chosen yet".
     */
    private String forceAbbr = "";
    private String category = "";
    private String rankName = "";
    /**
     * The rank id is set and cleared together with rankName, and both are sent in the body.
     */
    private String rankId = "";
    /**
     * A non-empty pccode is one of the submit checks. On success it is also written to preferences
     * under the key "pccode".
     */
    private String pccode = "";
    private String polyclinicName = "";
    private String gender = "";
    private String maritalStatus = "";
    private String dateOfBirth = "";
    private String bloodGroup = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        relative_backarrow = findViewById(R.id.relative_backarrow);
        edittext_fullname = findViewById(R.id.edittext_fullname);
        edittext_aadhar = findViewById(R.id.edittext_aadhar);
        textview_force_type = findViewById(R.id.textview_force_type);
        textview_category = findViewById(R.id.textview_category);
        textview_rank = findViewById(R.id.textview_rank);
        textview_polyclinic = findViewById(R.id.textview_polyclinic);
        textview_gender = findViewById(R.id.textview_gender);
        textview_marital_status = findViewById(R.id.textview_marital_status);
        textview_dob = findViewById(R.id.textview_dob);
        textview_blood_group = findViewById(R.id.textview_blood_group);
        textview_add_dependant = findViewById(R.id.textview_add_dependant);
        textview_submit = findViewById(R.id.textview_submit);
        recycler_dependants = findViewById(R.id.recycler_dependants);
        progress_bar = findViewById(R.id.progress_bar);

        adapter = new RegistrationDependentAdapter(dependents, this);
        recycler_dependants.setLayoutManager(new LinearLayoutManager(this));
        // The list sits inside the ScrollView, which does the scrolling.
        recycler_dependants.setNestedScrollingEnabled(false);
        recycler_dependants.setAdapter(adapter);

        // Every tappable view reports to the single onClick below, which switches on the view id.
        relative_backarrow.setOnClickListener(this);
        textview_force_type.setOnClickListener(this);
        textview_category.setOnClickListener(this);
        textview_rank.setOnClickListener(this);
        textview_polyclinic.setOnClickListener(this);
        textview_gender.setOnClickListener(this);
        textview_marital_status.setOnClickListener(this);
        textview_dob.setOnClickListener(this);
        textview_blood_group.setOnClickListener(this);
        textview_add_dependant.setOnClickListener(this);
        textview_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The framework FragmentManager is used because every picker here is shown with it.
        FragmentManager manager = getFragmentManager();
        switch (v.getId()) {
            case R.id.relative_backarrow:
                finish();
                break;
            case R.id.textview_force_type:
                SelectDialogForceType forceTypeDialog = new SelectDialogForceType();
                forceTypeDialog.setItemSelected(new SelectDialogForceType.ItemSelected() {
                    @Override
                    public void onSelcetd(String val) {
                        // "forceName//forceAbbr"; a new force type clears category and rank.
                        forceAbbr = part(val, 1);
                        textview_force_type.setText(part(val, 0));
                        category = "";
                        textview_category.setText("");
                        clearRank();
                    }
                });
                forceTypeDialog.show(manager, "show");
                break;
            case R.id.textview_category:
                // The category dialog receives the force abbreviation as its "FType" argument, so
                // it cannot open until a force type is chosen.
                if (forceAbbr.isEmpty()) {
                    HelperClass.showToast(this, getString(R.string.reg_select_force_type));
                    break;
                }
                Bundle categoryArgs = new Bundle();
                categoryArgs.putString("FType", forceAbbr);
                GetCategoryDialog categoryDialog = new GetCategoryDialog();
                categoryDialog.setArguments(categoryArgs);
                categoryDialog.setItemClickedListner(new GetCategoryDialog.ItemSelectedListner() {
                    @Override
                    public void onSelected(String item) {
                        // "forceType//abbr//category"; a new category clears the rank.
                        category = part(item, 2);
                        textview_category.setText(category);
                        clearRank();
                    }
                });
                categoryDialog.show(manager, "show");
                break;
            case R.id.textview_rank:
                if (forceAbbr.isEmpty()) {
                    HelperClass.showToast(this, getString(R.string.reg_select_force_type));
                    break;
                }
                // Rank needs both the force abbreviation and the category, and each is checked
                // separately so the toast names the missing one.
                if (category.isEmpty()) {
                    HelperClass.showToast(this, getString(R.string.reg_select_category));
                    break;
                }
                Bundle rankArgs = new Bundle();
                rankArgs.putString("FType", forceAbbr);
                rankArgs.putString("Category", category);
                GetRankDialog rankDialog = new GetRankDialog();
                rankDialog.setArguments(rankArgs);
                rankDialog.setItemClickedListner(new GetRankDialog.ItemSelectedListner() {
                    @Override
                    public void onSelected(String item) {
                        // "rankName//rankId//abbr"
                        rankName = part(item, 0);
                        rankId = part(item, 1);
                        textview_rank.setText(rankName);
                    }
                });
                rankDialog.show(manager, "show");
                break;
            case R.id.textview_polyclinic:
                RegisterLocation locationDialog = new RegisterLocation();
                // The location dialog reuses the listener type of SelectDialogForceType.
                locationDialog.setItemSelected(new SelectDialogForceType.ItemSelected() {
                    @Override
                    public void onSelcetd(String val) {
                        // "polyclinicName//pccode"
                        polyclinicName = part(val, 0);
                        // If the chosen value has no "//", pccode becomes "" and submit will stop
                        // at the location check.
                        pccode = part(val, 1);
                        textview_polyclinic.setText(polyclinicName);
                    }
                });
                locationDialog.show(manager, "show");
                break;
            case R.id.textview_gender:
                DialogSex sexDialog = new DialogSex();
                sexDialog.setItemSelected(new DialogSex.DialogSexItemSelected() {
                    @Override
                    public void onSelcetd(String value) {
                        // The gender is stored exactly as the dialog passes it, and the same text
                        // is shown in the field.
                        gender = value;
                        textview_gender.setText(value);
                    }
                });
                sexDialog.show(manager, "show");
                break;
            case R.id.textview_marital_status:
                MartialStatusDialog statusDialog = new MartialStatusDialog();
                statusDialog.setItemSelected(new MartialStatusDialog.DialogSexItemSelected() {
                    @Override
                    public void onSelcetd(String item) {
                        maritalStatus = item;
                        textview_marital_status.setText(item);
                    }
                });
                statusDialog.show(manager, "show");
                break;
            case R.id.textview_dob:
                // The picked date comes back through onSelected.
                new DateOfBirthDialog().show(manager, "show");
                break;
            case R.id.textview_blood_group:
                DialogBloodGroup bloodGroupDialog = new DialogBloodGroup();
                bloodGroupDialog.setItemSelected(new DialogBloodGroup.DialogItemSelected() {
                    @Override
                    public void onSelcetd(String value) {
                        bloodGroup = value;
                        textview_blood_group.setText(value);
                    }
                });
                bloodGroupDialog.show(manager, "show");
                break;
            case R.id.textview_add_dependant:
                // The entered dependant comes back through onFinishEditDialog.
                new RegisterActivityDialog().show(manager, "show");
                break;
            case R.id.textview_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * A new date replaces any earlier one, both in the field and in the body sent on submit.
     */
    @Override
    public void onSelected(String value) {
        // "yyyy-M-d" from DateOfBirthDialog
        dateOfBirth = value;
        textview_dob.setText(value);
    }

    /**
     * Builds one dependant from the dialog's map. Any missing key becomes "" through text(). The
     * physically-challenged flag is kept only when it is an Integer; any other type, or an absent
     * key, gives 0.
     */
    @Override
    public void onFinishEditDialog(HashMap<String, Object> inputText) {
        RegistrationDependent dependent = new RegistrationDependent();
        dependent.setRelation(text(inputText, "relation"));
        dependent.setFirstName(text(inputText, "firstName"));
        dependent.setMiddleName(text(inputText, "middleName"));
        dependent.setLastName(text(inputText, "lastName"));
        dependent.setaAdharNo(text(inputText, "aAdharNo"));
        dependent.setIncome(text(inputText, "income"));
        dependent.setPan(text(inputText, "panCard"));
        dependent.setGender(text(inputText, "gender"));
        dependent.setDateOfBirth(text(inputText, "dateofbirth"));
        dependent.setMarrageStatus(text(inputText, "marragestatus"));
        Object physically = inputText.get("physicallyChallenge");
        dependent.setPhysically(physically instanceof Integer ? (Integer) physically : 0);

        dependents.add(dependent);
        // The new item is always last, so with three dependants it is inserted at position 2.
        adapter.notifyItemInserted(dependents.size() - 1);
    }

    /**
     * Checks the required fields in order and stops at the first one missing, then posts.
     */
    private void submit() {
        // A request is already on its way.
        if (progress_bar.getVisibility() == View.VISIBLE) {
            return;
        }
        // Both inputs are trimmed, so a name of only spaces counts as empty.
        String fullName = edittext_fullname.getText().toString().trim();
        String aadhar = edittext_aadhar.getText().toString().trim();

        if (TextUtils.isEmpty(fullName)) {
            // A missing name is reported on the field itself and focused. Every other missing
            // value is reported with a toast.
            edittext_fullname.setError(getString(R.string.reg_enter_full_name));
            edittext_fullname.requestFocus();
        } else if (forceAbbr.isEmpty()) {
            HelperClass.showToast(this, getString(R.string.reg_select_force_type));
        } else if (category.isEmpty()) {
            HelperClass.showToast(this, getString(R.string.reg_select_category));
        } else if (rankName.isEmpty()) {
            HelperClass.showToast(this, getString(R.string.reg_select_rank));
        } else if (pccode.isEmpty()) {
            HelperClass.showToast(this, getString(R.string.please_select_location));
        } else if (gender.isEmpty()) {
            HelperClass.showToast(this, getString(R.string.please_select_gender));
        } else if (dateOfBirth.isEmpty()) {
            HelperClass.showToast(this, getString(R.string.select_date_of));
        } else if (!HelperClass.isNetworkConnected(this)) {
            HelperClass.showToast(this, getString(R.string.internetCheck));
        } else {
            try {
                callRegistration(fullName, aadhar);
            } catch (JSONException e) {
                e.printStackTrace();
                progress_bar.setVisibility(View.GONE);
                HelperClass.showToast(this, getString(R.string.please_try_again));
            }
        }
    }

    /**
     * Serialises the dependants first, then the member's fields, into one object. The dependant
     * keys differ from the dialog's map keys; for example "firstName" becomes "firstname" and
     * "panCard" becomes "pannumber".
     */
    private void callRegistration(String fullName, String aadhar) throws JSONException {
        JSONArray dependentArray = new JSONArray();
        for (RegistrationDependent dependent : dependents) {
            JSONObject object = new JSONObject();
            object.put("relation", dependent.getRelation());
            object.put("firstname", dependent.getFirstName());
            object.put("middlename", dependent.getMiddleName());
            object.put("lastname", dependent.getLastName());
            object.put("aadharnumber", dependent.getaAdharNo());
            object.put("income", dependent.getIncome());
            object.put("pannumber", dependent.getPan());
            object.put("sex", dependent.getGender());
            object.put("dateofbirth", dependent.getDateOfBirth());
            object.put("maritualstatus", dependent.getMarrageStatus());
            object.put("isphysicallyhandicaped", dependent.getPhysically());
            // RegisterActivityDialog does not collect a dependant's blood group.
            object.put("bloodgroup", "");
            dependentArray.put(object);
        }

        JSONObject body = new JSONObject();
        // The id is the saved session value, or "" when none has been saved.
        body.put("id", PreferenceUtil.loadStringValue(this, "session", ""));
        body.put("fullname", fullName);
        body.put("aadharnumber", aadhar);
        body.put("forceType", forceAbbr);
        body.put("category", category);
        body.put("rank", rankName);
        body.put("rankId", rankId);
        body.put("pccode", pccode);
        body.put("polyclinicname", polyclinicName);
        body.put("sex", gender);
        body.put("maritualstatus", maritalStatus);
        body.put("dateofbirth", dateOfBirth);
        body.put("bloodgroup", bloodGroup);
        // The array is sent even when it is empty, so "dependentDetails" is always present.
        body.put("dependentDetails", dependentArray);

        // Must precede the VolleyService constructor, which takes iResult.
        getRegistered();
        volleyService = new VolleyService(iResult, this);
        volleyService.volleyRequestRegistration("POSTCALL",
                "https://appointments.example/PCMISANDROID/ECHS/RegisterControllerV1/setProfileDetails", body);
    }

    /**
     * Shows the progress bar and builds the reply callback; every path hides it again.
     */
    private void getRegistered() {
        // The bar is shown before the request starts, which blocks a second submit until a reply
        // or an error arrives.
        progress_bar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                progress_bar.setVisibility(View.GONE);
                try {
                    // A reply without "status" throws and is only logged; the bar has already been
                    // hidden by then.
                    String status = response.getString("status");
                    String message = response.optString("message", "");
                    // The comparison is exact and case-sensitive, so only "Success" counts as
                    // success.
                    if (status.equals("Success")) {
                        HelperClass.showToast(RegisterActivity.this, message);
                        // The chosen polyclinic code and name are stored in preferences before the
                        // home screen starts.
                        PreferenceUtil.saveStringValue(RegisterActivity.this, "pccode", pccode);
                        PreferenceUtil.saveStringValue(RegisterActivity.this, "prefferablehospital", polyclinicName);
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        // These flags clear the existing task, so MainActivity becomes its root
                        // and back does not return to this form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (message.toLowerCase().contains("server issues occured")
                            || message.toLowerCase().contains("connection failed")) {
                        HelperClass.showToast(RegisterActivity.this, getString(R.string.please_try_again));
                    } else if (message.contains("Your Session has been expired. Please logout and try again later")) {
                        PreferenceUtil.saveStringValue(RegisterActivity.this, "loginStatus", "failed");
                        Intent intent = new Intent(RegisterActivity.this, SplashScreenActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        HelperClass.showToast(RegisterActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                progress_bar.setVisibility(View.GONE);
                // Concatenating with "" shows "null" when the error carries no message.
                HelperClass.showToast(RegisterActivity.this, "" + error.getMessage());
            }
        };
    }

    /**
     * Clears both the rank name and its id, together with the shown text, whenever a new force
     * type or category makes the old rank invalid.
     */
    private void clearRank() {
        rankName = "";
        rankId = "";
        textview_rank.setText("");
    }

    /**
     * Part index of a "a//b//c" string, or "" when it has fewer parts.
     */
    private static String part(String value, int index) {
        if (value == null) {
            return "";
        }
        String[] parts = value.split("//");
        return index < parts.length ? parts[index] : "";
    }

    private static String text(HashMap<String, Object> map, String key) {
        // String.valueOf turns non-string values into text, so an Integer 5 becomes "5". Only a
        // missing or null entry becomes "".
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
