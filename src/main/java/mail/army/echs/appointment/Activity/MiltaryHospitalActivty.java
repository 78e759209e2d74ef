/*
 * Lets the user pick a hospital from a server-supplied list and saves that choice as a preference.
 * Every request goes through a new VolleyService, which receives the current iResult callback.
 * Each getResult* method must therefore assign iResult before the VolleyService is built.
 * Selection runs in three stages: the cities list fills list_view, tapping a city loads its
 * hospitals into list_view_two, and tapping a hospital sets hospitalId and myEmanellHos and shows
 * the save button. Confirming save posts the selection. On success the hospital name is stored
 * under "mPanelHos" and the screen moves on to LanguageActivity.
 */
package mail.army.echs.appointment.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.HospitalDetails;
import mail.army.echs.appointment.Model.MilitaryHospital;
import mail.army.echs.appointment.Model.SaveRefferedListData;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiltaryHospitalActivty extends AppCompatActivity
{
    private ListView list_view, list_view_two;
    private RelativeLayout relative_backarrow;
    private TextView select_location, save;
    private CheckedTextView textView;
    private VolleyService volleyService;
    private ProgressBar progress_bar;
    private ArrayList<HospitalDetails> hospitalDetails;
    /**
     * Holds the one hospital tapped last; each tap replaces the earlier entry, and it is sent when
     * saving.
     */
    private ArrayList<SaveRefferedListData> saveRefferedListDataArrayList;
    private ProgressDialog progressDialog;
    /**
     * Reassigned by getResult, getResultTWo and getResultPreferences; whichever was assigned last
     * handles the next response.
     */
    private IResult iResult;
    /**
     * Position of the hospital tapped in this session, or -1 when none; CustomerAdapterList reads
     * it to check that row.
     */
    int selectedIndex = -1;
    private ArrayList<MilitaryHospital> militaryHospitals;
    /**
     * hospitalId holds the tapped hospital's serno id and starts as the literal
     * string "null", meaning nothing has been chosen yet; myEmanellHos holds the tapped hospital's
     * name.
     */
    private String myEmanellHos, hospitalId = "null";

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miltary_hospital_activty);
        list_view = findViewById(R.id.list_view);
        select_location = findViewById(R.id.select_location);
        militaryHospitals = new ArrayList<>();
        list_view_two = findViewById(R.id.list_view_two);
        save = findViewById(R.id.save);
        relative_backarrow = findViewById(R.id.relative_backarrow);
        progress_bar = findViewById(R.id.progress_bar);

        relative_backarrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        hospitalDetails = new ArrayList<>();

        saveRefferedListDataArrayList = new ArrayList<>();
        // "1" tells CustomerAdapterList to pre-check the hospital saved earlier under "mPanelHos";
        // the first hospital tap sets it to "0".
        PreferenceUtil.saveStringValue(MiltaryHospitalActivty.this, "checkTwo", "1");

        // Loads the cities list as soon as the screen opens; tapping select_location reloads it.
        callLocationApi();

        select_location.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callLocationApi();
            }
        });

        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Compares against the "null" sentinel string, so save is refused until a hospital
                // has been tapped.
                if (hospitalId.equals("null")){
                    HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.please_enter_hospital));
                }
                else {
                    if (HelperClass.isNetworkConnected(MiltaryHospitalActivty.this)){
                        // Uses the list's toString form, so the text sent depends on how
                        // SaveRefferedListData renders itself.
                        String panelList = String.valueOf(saveRefferedListDataArrayList);
                        askDialog(panelList);
                    }
                    else {
                        HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.internetCheck));
                    }
                }
            }
        });
    }

    /**
     * Shows a confirmation dialog; only the positive button goes on to savePrefferences, and the
     * negative button just closes the dialog.
     */
    private void askDialog(final String panelList)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or an outside touch, so the user must choose yes
        // or no.
        builder.setCancelable(false);
        builder.setTitle(R.string.military_hospital);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Connectivity is checked again here because it may have changed while the dialog
                // was open.
                if (HelperClass.isNetworkConnected(MiltaryHospitalActivty.this)){
                    savePrefferences(panelList);
                }
                else {
                    HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.internetCheck));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.show();
    }

    /**
     * Requests the cities list after installing the cities callback through getResult; the request
     * body is an empty map.
     */
    public void callLocationApi()
    {
        if (HelperClass.isNetworkConnected(this)){
            getResult();
        }
        else {
            HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.internetCheck));
        }
        if (HelperClass.isNetworkConnected(this))
        {
            HashMap<String, String> map = new HashMap<>();
            // This has to follow getResult, because the service is given the iResult reference at
            // construction time.
            volleyService = new VolleyService(iResult, MiltaryHospitalActivty.this);
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/ACCController/citiesList", map);
            // Hides any hospital list from an earlier city and shows the city list again for a new
            // choice.
            list_view_two.setVisibility(View.GONE);
            list_view.setVisibility(View.VISIBLE);
        }
        else
        {
            HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.internetCheck));
        }
    }

    /**
     * Requests the hospitals of one city and sends the chosen name as the "city" parameter;
     * getResultTWo installs the callback first.
     */
    public void callSecondApi(String city)
    {
        if (HelperClass.isNetworkConnected(this)){
            getResultTWo();
        }
        else {
            HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.internetCheck));
        }
        if (HelperClass.isNetworkConnected(this))
        {

            HashMap<String, String> map = new HashMap<>();
            map.put("city", city);
            volleyService = new VolleyService(iResult, MiltaryHospitalActivty.this);
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/ACCController/empanelListByCity", map);
        }
        else
        {
            HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.internetCheck));
        }
    }

    /**
     * Shows the progress bar and installs the callback that turns the cities response into
     * list_view rows.
     */
    public void getResult()
    {
        progress_bar.setVisibility(View.VISIBLE);
        iResult = new IResult()
        {
            @Override
            public void notifySuccess(String requestType, JSONObject response)
            {
                try
                {
                    // Only an exact "Success" status is processed; any other status shows the
                    // server's "message" text as a toast.
                    if (response.getString("status").equals("Success"))
                    {
                        progress_bar.setVisibility(View.GONE);
                        if (response.has("content"))
                        {
                            JSONArray content = response.getJSONArray("content");
                            int count = content.length();
                            // Clears the previous cities so a reload replaces the list rather than
                            // adding to it.
                            if (!hospitalDetails.isEmpty())
                            {
                                hospitalDetails.clear();
                            }
                            // Runs i from 0 to count-1; for example, three entries give i = 0, 1,
                            // 2, and an empty "content" array gives an empty list.
                            for (int i = 0; i <= count - 1; i++)
                            {
                                String city = content.getJSONObject(i).getString("city");
                                HospitalDetails hospitalDetailsData = new HospitalDetails();
                                hospitalDetailsData.setName(city);
                                hospitalDetails.add(hospitalDetailsData);
                            }
                            CustomerAdapterListSorting customerAdapterListSorting = new CustomerAdapterListSorting(MiltaryHospitalActivty.this, hospitalDetails);
                            list_view.setAdapter(customerAdapterListSorting);

                            // Tapping a city hides the city list, shows the city on
                            // select_location and fetches that city's hospitals.
                            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    String city = hospitalDetails.get(position).getName();
                                    progress_bar.setVisibility(View.GONE);
                                    list_view.setVisibility(View.GONE);
                                    select_location.setText(city);
                                    // A hospital tapped in the earlier city no longer counts.
                                    selectedIndex = -1;
                                    hospitalId = "null";
                                    callSecondApi(city);

                                }
                            });
                        }
                        else
                        {
                            String info = response.getString("message");
                            // Messages containing "server issues occured" or "connection failed",
                            // in any case, show a generic retry toast; other messages are shown as
                            // they are.
                            if (info.toLowerCase().contains("server issues occured")){
                                HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.please_try_again));
                                progress_bar.setVisibility(View.GONE);
                            }
                            else if (info.toLowerCase().contains("connection failed")){
                                HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.please_try_again));
                                progress_bar.setVisibility(View.GONE);
                            }
                            else
                            {
                                HelperClass.showToast(MiltaryHospitalActivty.this, info);
                                progress_bar.setVisibility(View.GONE);
                            }
                        }
                    }
                    else
                    {
                        String info = response.getString("message");
                        HelperClass.showToast(MiltaryHospitalActivty.this, info);
                        progress_bar.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    // A missing "status", "message" or "city" key ends parsing here; the progress
                    // bar may stay visible, since only the exception is printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error)
            {
                // String concatenation makes a null error message appear as the text "null".
                HelperClass.showToast(MiltaryHospitalActivty.this, "" + error.getMessage());
                progress_bar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Posts the selection using the stored "session" id and "pccode"; both default to an empty
     * string when absent.
     */
    public void savePrefferences(String panelList){
        // The dialog is kept in a field so that the preferences callback can dismiss it when the
        // response or error arrives.
        progressDialog = new ProgressDialog(MiltaryHospitalActivty.this);
        progressDialog.setMessage("Saving Preferences");
        progressDialog.show();
        String sessionId = PreferenceUtil.loadStringValue(this, "session", "");
        String pcCode = PreferenceUtil.loadStringValue(this, "pccode", "");
        if (HelperClass.isNetworkConnected(MiltaryHospitalActivty.this)){
            getResultPreferences();
        }
        else {
            HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.internetCheck));
        }
        if (HelperClass.isNetworkConnected(this))
        {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", sessionId);
            map.put("pEmPannelList", panelList);
            // The language parameter is always sent empty from this screen.
            map.put("pLanguage", "");
            map.put("pPolyClinic", pcCode);
            // Uses the iResult that getResultPreferences just assigned, but only if the first
            // connectivity check passed.
            volleyService = new VolleyService(iResult, MiltaryHospitalActivty.this);
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://tasaechs.telangana.gov.in/PCMISANDROID/ECHS/PatientPreferController/setPreferencesOfPatient",
                    map);
        }
        else
        {
            HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.internetCheck));
        }
    }

    /**
     * Installs the callback for the save request; it dismisses the progress dialog on every path
     * except a thrown parse exception after the first dismiss.
     */
    public void getResultPreferences()
    {
        iResult = new IResult()
        {
            @Override
            public void notifySuccess(String requestType, JSONObject response)
            {
                progressDialog.dismiss();
                try
                {
                    String info = response.getString("message");
                    // Success is recognised only by this exact message text; anything else shows a
                    // retry toast and stays on this screen.
                    if (info.equals("updated successfully"))
                    {
                        HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.save_sucess));
                        progressDialog.dismiss();
                        // Stores the chosen hospital's name, which CustomerAdapterList later
                        // compares against row names to pre-check the saved entry.
                        PreferenceUtil.saveStringValue(MiltaryHospitalActivty.this, "mPanelHos", myEmanellHos);
                        Intent intent = new Intent(MiltaryHospitalActivty.this, LanguageActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // LanguageActivity in the task, and finish closes this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.please_try_again));
                        progressDialog.dismiss();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error)
            {
                HelperClass.showToast(MiltaryHospitalActivty.this, "" + error.getMessage());
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Installs the callback that fills list_view_two with the hospitals returned for the selected
     * city.
     */
    public void getResultTWo()
    {
        progress_bar.setVisibility(View.GONE);
        iResult = new IResult()
        {
            @Override
            public void notifySuccess(String requestType, JSONObject response)
            {
                try
                {
                    if (response.getString("status").equals("Success"))
                    {
                        progress_bar.setVisibility(View.GONE);
                        // Clearing happens before the "content" check, so a response without
                        // content still empties the old hospital list.
                        if (!militaryHospitals.isEmpty())
                        {
                            militaryHospitals.clear();
                        }
                        if (response.has("content"))
                        {
                            JSONArray content = response.getJSONArray("content");
                            int count = content.length();
                            for (int i = 0; i <= count - 1; i++)
                            {
                                JSONObject jsonObject = content.getJSONObject(i);
                                String nameHos = jsonObject.getString("nameofhospital");
                                // "serno" becomes the hospital's id, and that id is what gets
                                // saved for the selection.
                                String ids = jsonObject.getString("serno");
                                MilitaryHospital militaryHospital = new MilitaryHospital();
                                militaryHospital.setName(nameHos);
                                militaryHospital.setIds(ids);
                                militaryHospitals.add(militaryHospital);
                                progress_bar.setVisibility(View.GONE);
                            }

                            final CustomerAdapterList customerAdapterList = new CustomerAdapterList(MiltaryHospitalActivty.this, militaryHospitals);
                            list_view_two.setAdapter(customerAdapterList);
                            list_view_two.setVisibility(View.VISIBLE);


                            // A hospital tap records its id and name, makes it the only
                            // SaveRefferedListData entry, marks the row as selected and shows the
                            // save button.
                            list_view_two.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    hospitalId = militaryHospitals.get(position).getIds();
                                    myEmanellHos = militaryHospitals.get(position).getName();
                                    SaveRefferedListData saveRefferedListData = new SaveRefferedListData();
                                    saveRefferedListData.setNameId(hospitalId);
                                    saveRefferedListDataArrayList.clear();
                                    saveRefferedListDataArrayList.add(saveRefferedListData);
                                    // Switching "checkTwo" to "0" stops rows from being checked
                                    // because of the earlier saved name; from now on only
                                    // selectedIndex counts.
                                    PreferenceUtil.saveStringValue(MiltaryHospitalActivty.this, "checkTwo", "0");
                                    selectedIndex = position;
                                    // Redraws the rows so getView can check the row at
                                    // selectedIndex.
                                    customerAdapterList.notifyDataSetChanged();
                                    save.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        else
                        {
                            String info = response.getString("message");
                            if (info.toLowerCase().contains("server issues occured")){
                                HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.please_try_again));
                                progress_bar.setVisibility(View.GONE);
                            }
                            else if (info.toLowerCase().contains("connection failed")){
                                HelperClass.showToast(MiltaryHospitalActivty.this, getString(R.string.please_try_again));
                                progress_bar.setVisibility(View.GONE);
                            }
                            else
                            {
                                HelperClass.showToast(MiltaryHospitalActivty.this, info);
                                progress_bar.setVisibility(View.GONE);
                            }
                        }
                    }
                    else
                    {
                        String info = response.getString("message");
                        HelperClass.showToast(MiltaryHospitalActivty.this, info);
                        progress_bar.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error)
            {
                HelperClass.showToast(MiltaryHospitalActivty.this, "" + error.getMessage());
                progress_bar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Renders hospitals as single-choice rows, whose check mark comes from selectedIndex or the
     * saved "mPanelHos" name.
     */
    public class CustomerAdapterList extends BaseAdapter
    {
        private LayoutInflater layoutInflater;
        private ArrayList<MilitaryHospital> listData;

        CustomerAdapterList(Context aContext, ArrayList<MilitaryHospital> listData)
        {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount()
        {
            return listData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                // A row view is inflated only when there is no recycled view to reuse.
                convertView = layoutInflater.inflate(android.R.layout.select_dialog_singlechoice, null);
            }

            // Stores the row in the activity's shared textView field instead of a local variable.
            textView = convertView.findViewById(android.R.id.text1);
            // Reads from the activity's militaryHospitals, which is the same list this adapter was
            // given.
            textView.setText(militaryHospitals.get(position).getName());
            String myPref = PreferenceUtil.loadStringValue(MiltaryHospitalActivty.this, "mPanelHos", "");
            // The row is checked when it was tapped in this session, or, while "checkTwo" is "1",
            // when its name equals the saved "mPanelHos" value; for example, with "mPanelHos"
            // saved as "A", the row named "A" shows checked until the first tap.
            if (position == selectedIndex) {
                textView.setChecked(true);
            } else {
                textView.setChecked(false);
            }
            if (PreferenceUtil.loadStringValue(MiltaryHospitalActivty.this, "checkTwo", "").equals("1")){
                if (myPref.equals(militaryHospitals.get(position).getName())){
                    textView.setChecked(true);
                }
            }
            return convertView;
        }
    }

    /**
     * Shows city names in the order the server returned them, using the same single-choice row
     * layout.
     */
    public class CustomerAdapterListSorting extends BaseAdapter
    {
        private LayoutInflater layoutInflater;
        private ArrayList<HospitalDetails> listData;

        CustomerAdapterListSorting(Context aContext, ArrayList<HospitalDetails> listData)
        {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount()
        {
            return listData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(android.R.layout.select_dialog_singlechoice, null);
            }
            TextView textView = convertView.findViewById(android.R.id.text1);
            // Reads from the activity's hospitalDetails, which is the list this adapter wraps.
            textView.setText(hospitalDetails.get(position).getName());
            return convertView;
        }
    }
}
