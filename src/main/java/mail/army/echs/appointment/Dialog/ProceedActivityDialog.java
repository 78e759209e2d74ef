/*
 * Fetches a doctor's available appointment times for one date from the server and shows them three
 * per row. On Proceed it opens ConformationActivity with the chosen time plus the booking details
 * passed in as arguments. onCreateView reads the arguments and the "session" preference, then
 * calls getDifferentTimeSlot, which builds the response callback with getData and posts the
 * request through VolleyService. The success callback fills timeSlots and installs an adapter
 * whose item clicks set selectedTime, and onClick reads that field.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Activity.ConformationActivity;
import mail.army.echs.appointment.Adapters.ProceedAdapter;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.MorningTime;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProceedActivityDialog extends DialogFragment implements View.OnClickListener {

    private RecyclerView recycler_view;
    private TextView textViewProceed;
    private VolleyService volleyService;
    private IResult iResult = null;
    private View rootView;
    private ProgressBar progressBar;
    private ProceedAdapter proceedAdapter;
    /**
     * Stays null until a slot is tapped in the grid. The Proceed handler will not continue while
     * it is null.
     */
    private String selectedTime = null;
    private String timeSelectedOrg,selectedDate,doctorName,mAddress;
    private ItemSelected listner;private String profilePic;

    public void onItemsSelectedListner(ItemSelected listner){
        this.listner = listner;
    }
    private String doctorIds,specialistName,doctorRAting,mLocation,mPccode;
    /**
     * Every successful response is appended to this list, and this list is what ProceedAdapter is
     * given.
     */
    ArrayList<MorningTime> timeSlots = new ArrayList<>();
    /**
     * Only creates the callback and sends nothing. It must run before VolleyService is
     * constructed, because that constructor receives iResult, which is null until this method
     * assigns it.
     */
    public void getData(){
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    if (response.getString("status").equals("Success")) {
                        progressBar.setVisibility(View.GONE);
                        // Reparses the response text into a fresh JSONObject before reading
                        // "content". That is an array of objects, each with a "time" string and an
                        // integer "status" that is stored as the slot flag.
                        JSONObject rootObject = new JSONObject(String.valueOf(response));
                        JSONArray jsonContentArray = rootObject.getJSONArray("content");
                        for (int index=0;index<jsonContentArray.length();index++){
                            JSONObject contentObject = jsonContentArray.getJSONObject(index);
                            String time = contentObject.getString("time");
                            int slot = contentObject.getInt("status");
                            MorningTime morningTime = new MorningTime();
                            morningTime.setTimeSlot(time);
                            morningTime.setSlotFlag(slot);
                            timeSlots.add(morningTime);
                        }
                        proceedAdapter = new ProceedAdapter(getActivity(), timeSlots, new CustomItemClickListener() {
                            @Override
                            public void onItemClick(View v, String data) {
                                // The tapped slot's data string becomes selectedTime only when a
                                // listener was registered through onItemsSelectedListner.
                                // Otherwise taps leave selectedTime null and Proceed keeps showing
                                // the select-time toast.
                                if(listner != null){
                                    selectedTime = data;
                                }
                            }
                        });
                        // Three columns scrolling vertically, so seven slots, for example, fill
                        // rows of 3, 3 and 1.
                        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3,GridLayoutManager.VERTICAL, false );
                        recycler_view.setLayoutManager(layoutManager);
                        recycler_view.setAdapter(proceedAdapter);
                    } else {
                        // Every failure message is shown as a toast and the spinner is hidden. The
                        // two matched phrases get the same handling as any other text.
                        String message = response.getString("message");
                        if(message.toLowerCase().contains("server issues occured")){
                            HelperClass.showToast(getActivity(), message);
                            progressBar.setVisibility(View.GONE);
                        }else if(message.toLowerCase().contains("connection failed")){
                            HelperClass.showToast(getActivity(), message);
                            progressBar.setVisibility(View.GONE);
                        }else{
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
                // Volley network and server errors end here. Concatenating with "" turns a null
                // message into the text "null" instead of failing.
                HelperClass.showToast(getActivity(), "" + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * With no connectivity the request is skipped entirely and only the internet-check toast
     * appears, so the grid stays empty.
     */
    public void getDifferentTimeSlot(String doctorId, String sessionId, String filterDate, String time){
        if(HelperClass.isNetworkConnected(getActivity())){
            getData();
            HashMap<String, String> map_params = new HashMap<>();
            // Posted form fields: id is the session value from preferences, while doctorid, date
            // and time come from the dialog arguments.
            map_params.put("id", sessionId);
            map_params.put("doctorid", doctorId);
            map_params.put("date", filterDate);
            map_params.put("time", time);
            volleyService = new VolleyService(iResult,getActivity());
            volleyService.postMethodWithParameters("POSTCALL", "https://clinic.example/PCMISANDROID/ECHS/PCController/GAPPOINTMENTTIMES", map_params);
        }else{
            HelperClass.showToast(getActivity(),getString(R.string.internetCheck));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        rootView = inflater.inflate(R.layout.activity_proceed_dialog, container, false);
        recycler_view = rootView.findViewById(R.id.recycler_view);
        textViewProceed = rootView.findViewById(R.id.textview_proceed);
        progressBar = rootView.findViewById(R.id.progressbar);
        textViewProceed.setOnClickListener(this);
        Bundle args = getArguments();
        // All setup that loads slots sits inside this check, so a dialog shown without arguments
        // displays an empty grid and never contacts the server.
        if(args != null){
            // When no session preference is stored this yields the empty string, which is still
            // posted as id.
            String sessionId = PreferenceUtil.loadStringValue(getActivity(), "session", "");
             doctorIds = args.getString("doct_id");
            selectedDate = args.getString("date");
            timeSelectedOrg = args.getString("time");
            mAddress = args.getString("address");
            specialistName = args.getString("specialistName");
            doctorName = args.getString("doctorName");
            doctorRAting = args.getString("DoctorRating");
            mLocation = args.getString("CITYNAME");
            mPccode = args.getString("PCCCODE");
            profilePic = args.getString("profilepic");
            getDifferentTimeSlot(doctorIds, sessionId, selectedDate, timeSelectedOrg);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.textview_proceed){
            if(selectedTime == null){
                Toast.makeText(getActivity(), R.string.select_time_slot, Toast.LENGTH_SHORT).show();
            }else{
                // Everything except the time is forwarded unchanged from the arguments, but some
                // keys differ: doct_id, specialistName, DoctorRating and CITYNAME become
                // doctorIds, doctorDesignation, doctorRAting and mLocations.
                Intent proceedIntent = new Intent(getActivity(), ConformationActivity.class);
                proceedIntent.putExtra("doctorName", doctorName);
                proceedIntent.putExtra("doctorDesignation", specialistName);
                proceedIntent.putExtra("date", selectedDate);
                proceedIntent.putExtra("time", selectedTime);
                proceedIntent.putExtra("address", mAddress);
                proceedIntent.putExtra("doctorIds", doctorIds);
                proceedIntent.putExtra("doctorRAting", doctorRAting);
                proceedIntent.putExtra("mLocations", mLocation);
                proceedIntent.putExtra("PCCCODE", mPccode);
                proceedIntent.putExtra("profilepic", profilePic);
                startActivity(proceedIntent);
            }
        }
    }

    public interface ItemSelected{
        void onSelcetd(String item);
    }
}
