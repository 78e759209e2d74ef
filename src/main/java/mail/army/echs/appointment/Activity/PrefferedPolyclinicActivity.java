/*
 * Loads the list of polyclinics from a backend POST request, shows it as a single-choice list, and
 * lets the user save one as the preferred polyclinic. onCreate installs the list callback through
 * getResult and then posts the request. notifySuccess fills polyclinics and attaches the adapter
 * and the row click listener. A tap records selectedPcCode, name and mSelectionPosition and reveals
 * the save button, which leads to askDialog and then savePrefferences; that method swaps iResult
 * to the save callback and posts the choice. On success the name and code go into preferences and
 * LanguageActivity opens. The "checkinfa" preference, "1" on create and "0" after the first tap,
 * decides whether the adapter also checks the previously saved hospital.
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
import mail.army.echs.appointment.Model.PolyclinicLocation;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefferedPolyclinicActivity extends AppCompatActivity {


    private ProgressBar progress_bar;
    private RelativeLayout back;
    private IResult iResult;
    private VolleyService volleyService;
    /**
     * Filled in place by the list response and handed by reference to the adapter, so the
     * adapter's listData and this field are the same list.
     */
    ArrayList<PolyclinicLocation> polyclinics = new ArrayList<>();
    private ProgressDialog progressDialog;
    private ListView listView;
    private CheckedTextView textView;


    /**
     * -1 means no row has been tapped in this screen; getView compares each row position against
     * it to set the check mark.
     */
    private int mSelectionPosition = -1;

    private TextView save;



    /**
     * selectedPcCode holds the pccode of the tapped row, and the literal text "null" marks that
     * nothing is picked yet; the save button tests for exactly that text. name stays null until a
     * row is tapped.
     */
    private String selectedPcCode = "null",name ;

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must answer; only Yes with a
     * live connection leads to savePrefferences, and No simply closes it.
     */
    private void askDialog(final String pcCode) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setTitle(R.string.change_preffered_polyclinic);

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               if (HelperClass.isNetworkConnected(PrefferedPolyclinicActivity.this)){
                   savePrefferences(pcCode);
               }else {
                   HelperClass.showToast(PrefferedPolyclinicActivity.this,getString(R.string.internetCheck));
               }
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.show();

    }


    /**
     * Must run before the VolleyService is built in onCreate, because the service receives iResult
     * when it is constructed and the list response is delivered here.
     */
    public void getResult(){
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    // The list is rebuilt only when status is "Success" and a "content" array is
                    // present; "Success" without content shows the server message, with the two
                    // known failure texts replaced by a generic retry prompt.
                    if (response.getString("status").equals("Success")) {
                        if (response.has("content")) {
                            JSONArray jsonArray = response.getJSONArray("content");
                            int size = jsonArray.length();
                            // Clearing first makes a repeated response replace the entries rather
                            // than append to them.
                            if (!polyclinics.isEmpty()) {
                                polyclinics.clear();
                            }

                            // Every element needs pccode, poly_id and polyclinicname; a missing
                            // key throws JSONException, caught below, so entries added before it
                            // stay in polyclinics and no adapter is attached.
                            for (int i = 0; i <= size - 1; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String pccode = jsonObject.getString("pccode");
                                String poly_id = jsonObject.getString("poly_id");
                                String polyclinicname = jsonObject.getString("polyclinicname");
                                PolyclinicLocation polyclinicLocation = new PolyclinicLocation();
                                polyclinicLocation.setPcCode(pccode);
                                polyclinicLocation.setPolyID(poly_id);
                                polyclinicLocation.setPolyclinicName(polyclinicname);
                                polyclinics.add(polyclinicLocation);
                            }

                           // A new adapter is attached on every list response; it is final so the
                           // click listener below can redraw it.
                           final CustomerAdapterList adapter = new CustomerAdapterList(PrefferedPolyclinicActivity.this, polyclinics);
                            listView.setAdapter(adapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    selectedPcCode = polyclinics.get(position).getPcCode();
                                    name =polyclinics.get(position).getPolyclinicName();
                                    mSelectionPosition = position;
                                    // Setting "checkinfa" to "0" stops getView from also checking
                                    // the saved hospital, so after the redraw only the tapped row
                                    // appears checked.
                                    PreferenceUtil.saveStringValue(PrefferedPolyclinicActivity.this,"checkinfa","0");

                                    adapter.notifyDataSetChanged();
                                    save.setVisibility(View.VISIBLE);


                                }
                            });


                        } else {

                            String message = response.getString("message");
                            // Matching is on lowercased text, so "Server Issues Occured" or
                            // "CONNECTION FAILED" anywhere in the message gives the generic
                            // prompt.
                            if (message.toLowerCase().contains("server issues occured")) {
                                HelperClass.showToast(PrefferedPolyclinicActivity.this, getString(R.string.please_try_again));
                            } else if (message.toLowerCase().contains("connection failed")) {
                                HelperClass.showToast(PrefferedPolyclinicActivity.this, getString(R.string.please_try_again));

                            } else {
                                HelperClass.showToast(PrefferedPolyclinicActivity.this, message);

                            }
                        }


                    } else {
                        String message = response.getString("message");
                        HelperClass.showToast(PrefferedPolyclinicActivity.this, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                // Concatenating with "" turns a null error message into the text "null" instead of
                // passing null to the toast.
                HelperClass.showToast(PrefferedPolyclinicActivity.this, "" + error.getMessage());

            }
        };
    }



    /**
     * Replaces iResult with the handler for the save request; savePrefferences calls this before
     * creating its VolleyService, so the save response lands here and not in the list handler.
     */
    public void getResultPreferences(){
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                // Dismissed first so the dialog closes even if reading "message" throws below.
                progressDialog.dismiss();
                try {
                    String message =  response.getString("message");
                    // Success is judged only by the exact message text; the status field is not
                    // read here.
                    if (message.equals("updated successfully")){
                        HelperClass.showToast(PrefferedPolyclinicActivity.this,getString(R.string.save_sucess));
                        progressDialog.dismiss();
                        // These values are what getView later reads through "prefferablehospital"
                        // to pre-check the saved entry.
                        PreferenceUtil.saveStringValue(PrefferedPolyclinicActivity.this,"prefferablehospital",name);
                        PreferenceUtil.saveStringValue(PrefferedPolyclinicActivity.this,"pccode",selectedPcCode);
                        Intent intent = new Intent(PrefferedPolyclinicActivity.this,LanguageActivity.class);
                        // CLEAR_TOP removes any activities above an existing LanguageActivity in
                        // the back stack; finish then removes this screen as well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else{
                        HelperClass.showToast(PrefferedPolyclinicActivity.this,getString(R.string.please_try_again));
                        progressDialog.dismiss();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                HelperClass.showToast(PrefferedPolyclinicActivity.this, "" + error.getMessage());
                progressDialog.dismiss();

            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preffered_polyclinic);


        listView = findViewById(R.id.recycler_view);
        back = findViewById(R.id.relative_backarrow);
        save =findViewById(R.id.save);

        progress_bar = findViewById(R.id.progress_bar);


        save.setVisibility(View.INVISIBLE);
        // "1" means no row tapped yet, so the adapter keeps the saved hospital checked until the
        // first tap.
        PreferenceUtil.saveStringValue(PrefferedPolyclinicActivity.this,"checkinfa","1");




            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                   // Compares against the "null" text sentinel, not a null reference, so the toast
                   // shows until a row has been tapped.
                   if (selectedPcCode.equals("null")) {
                       HelperClass.showToast(PrefferedPolyclinicActivity.this,getString(R.string.please_enter_hospital));
                   }
                   else{
                       askDialog(selectedPcCode);
                   }
                }
            });




        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // getResult has to come before the request below, since the VolleyService constructor
        // captures the current iResult.
        if (HelperClass.isNetworkConnected(this)) {
            getResult();
        } else {
            HelperClass.showToast(PrefferedPolyclinicActivity.this, getString(R.string.internetCheck));
        }

        if (HelperClass.isNetworkConnected(this)) {
            // The polyclinic list request is sent with an empty parameter map.
            HashMap<String, String> map = new HashMap<>();
            volleyService = new VolleyService(iResult, this);
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://backend.clinic-booking.example/PCMISANDROID/ECHS/PCController/GPCLOC", map);

        } else {
            HelperClass.showToast(PrefferedPolyclinicActivity.this, getString(R.string.internetCheck));
        }



    }

    /**
     * Renders each polyclinic with the platform single-choice row layout; the check state comes
     * from mSelectionPosition and, while "checkinfa" is "1", from the saved hospital name.
     */
    public   class CustomerAdapterList extends BaseAdapter {
        private ArrayList<PolyclinicLocation> listData;
        private LayoutInflater layoutInflater;

        CustomerAdapterList(Context context, ArrayList<PolyclinicLocation> listData) {

            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order and change if the list is
            // reloaded in a different order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is supplied; a recycled row keeps
                // its old check state, which is why it is set explicitly both ways below.
                convertView = layoutInflater.inflate(android.R.layout.select_dialog_singlechoice, null);

            }
             // Writes the activity-level textView field, which each call overwrites with the row
             // currently being drawn.
             textView = convertView.findViewById(android.R.id.text1);
            textView.setText(polyclinics.get(position).getPolyclinicName());
            String preferablehospital = PreferenceUtil.loadStringValue(PrefferedPolyclinicActivity.this, "prefferablehospital", "");
            if(position == mSelectionPosition){
                textView.setChecked(true);
            }  else{
                textView.setChecked(false);
            }

            // Until the user picks an entry, keep the saved preferred hospital checked
            if(PreferenceUtil.loadStringValue(PrefferedPolyclinicActivity.this,"checkinfa","").equals("1")){
                // The saved hospital is matched by name rather than code; with "checkinfa" at "1"
                // and mSelectionPosition at -1 this is the only way a row gets checked.
                if(preferablehospital.equals(polyclinics.get(position).getPolyclinicName())){
                    textView.setChecked(true);
                }
            }



            return convertView;


        }
    }



    /**
     * Shows a progress dialog, swaps in the save callback, and posts the session id together with
     * the chosen code; the language and panel fields are sent as empty strings.
     */
    public void savePrefferences(String pcCode) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving Preferences");
        progressDialog.show();

        // Falls back to an empty string when no session has been stored.
        String session = PreferenceUtil.loadStringValue(this, "session", "");
        if (HelperClass.isNetworkConnected(this)) {
            getResultPreferences();
        } else {
            HelperClass.showToast(PrefferedPolyclinicActivity.this, getString(R.string.internetCheck));
        }

        if (HelperClass.isNetworkConnected(this)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", session);
            map.put("pEmPannelList", "");
            map.put("pLanguage", "");
            map.put("pPolyClinic", pcCode);


            // Built after getResultPreferences so the new service carries the save callback rather
            // than the list callback.
            volleyService = new VolleyService(iResult, this);
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://backend.clinic-booking.example/PCMISANDROID/ECHS/PatientPreferController/setPreferencesOfPatient",
                    map);



        } else {
            HelperClass.showToast(PrefferedPolyclinicActivity.this, getString(R.string.internetCheck));
        }
    }

}
