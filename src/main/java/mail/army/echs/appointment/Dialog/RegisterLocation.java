/*
 * Shows a dialog that fetches the polyclinic locations for the stored session, lists their names
 * and hands the tapped one to a listener as "name//code". onCreateView finds the views first.
 * Then, when a network is present, it calls getCatrgory to build the response callback, creates
 * VolleyService with that callback and posts the session id. The callback fills the shared
 * locationList and attaches an adapter and a click handler that both read that same list by
 * position.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.RegisterLocationRetriver;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLocation extends DialogFragment{

     /**
      * Replaced with a new adapter over locationList on every successful response.
      */
     CustomerAdapter adapter;
    private IResult iResult;
    private VolleyService volleyService;
    /**
     * Typed with SelectDialogForceType's listener interface, so callers pass that type to
     * setItemSelected; while it is null, taps do nothing and the dialog stays open.
     */
    SelectDialogForceType.ItemSelected itemSelectedListener;
    private ListView list;
    private TextView toolbar_title;
    /**
     * Shared by the callback, the adapter and the click handler, so a row's list position is also
     * its index here.
     */
    private ArrayList<RegisterLocationRetriver> locationList=new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Sends nothing itself: it shows the progress bar and assigns iResult, so it must run after
     * progressBar is found and before VolleyService is built with iResult.
     */
    public void getCatrgory(){
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                // A dialog closed before the reply has no activity left to fill.
                if (!isAdded()) {
                    return;
                }
                try {
                    // The response is reparsed from its string form, so jsonResponse and response
                    // hold the same fields.
                    JSONObject jsonResponse = new JSONObject(String.valueOf(response));
                    // A missing "status" key throws JSONException, which is only printed below,
                    // leaving the progress bar visible and the list empty.
                    String status = jsonResponse.getString("status");
                    // Case-sensitive exact match; any other status, including "success", takes the
                    // message branch.
                    if(status.equals("Success")){
                        progressBar.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonResponse.getJSONArray("content");
                        JSONObject jsonObject;
                        // Rows are appended to locationList without clearing it, so a second
                        // successful response would list every location twice.
                        for(int i=0; i<jsonArray.length(); i++){
                           jsonObject  = jsonArray.getJSONObject(i);
                           // Both keys must be present in every row; a missing one throws and
                           // skips the adapter, though rows already added stay in locationList.
                           String loc_name=jsonObject.getString("polyclinicname");
                           String loc_code=jsonObject.getString("pccode");

                           RegisterLocationRetriver location=new RegisterLocationRetriver();
                                location.setLocationID(loc_code);
                                location.setLocationNme(loc_name);
                            locationList.add(location);
                        }
                        adapter=new CustomerAdapter(getActivity(),locationList);
                        list.setAdapter(adapter);
                    }else{

                        // Read from the original response; a reply without "message" throws and
                        // the progress bar keeps spinning.
                        String msg=response.getString("message");
                        // The two known server texts are matched without regard to case and
                        // replaced by a generic retry toast; any other message is shown as sent.
                        if (msg.toLowerCase().contains("server issues occured")){
                            HelperClass.showToast(getActivity(),getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (msg.toLowerCase().contains("connection failed")){
                            HelperClass.showToast(getActivity(),getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        }else {
                            HelperClass.showToast(getActivity(),msg);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    // Set on success and failure alike; on failure locationList is empty, so no row
                    // exists to click.
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            // Selection is passed on as "name//id"
                            String selected=String.valueOf(locationList.get(pos).getLocationNme()+"//"+locationList.get(pos).getLocationID());
                            if (itemSelectedListener!=null){
                                itemSelectedListener.onSelcetd(selected);
                                dismiss();
                            }
                        }
                    });

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Concatenating with "" turns a null error message into the text "null" instead of
                // throwing.
                HelperClass.showToast(getActivity(),""+error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // requestFeature below has to run before the dialog's content is set, which DialogFragment
        // does after onCreateView returns.
        View v = inflater.inflate(R.layout.select_dialog,null,false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        toolbar_title=v.findViewById(R.id.toolbar_title);
        progressBar=v.findViewById(R.id.progressbar);
        toolbar_title.setText("Preferred Location");
        list=v.findViewById(R.id.list);
        // Offline, no callback is built and no request is sent, so the list stays empty with only
        // a toast shown.
        if (HelperClass.isNetworkConnected(getActivity())) {
            getCatrgory();
            // If no session value is stored, the empty default passed here is sent as the id.
            String sessionId= PreferenceUtil.loadStringValue(getActivity(),"session","");


            HashMap<String, String> sendObj = new HashMap<>();
            sendObj.put("id",sessionId);
            // Needs iResult from getCatrgory above; creating it first would hand VolleyService a
            // null callback.
            volleyService=new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL", "https://portal.example/PCMISANDROID/ECHS/PCController/GPCLOC", sendObj);
        } else {
            HelperClass.showToast(getActivity(),getString(R.string.internetCheck));
        }
        return v;
    }
    public void setItemSelected(SelectDialogForceType.ItemSelected listener){
        this.itemSelectedListener=listener;
    }
    public interface ItemSelected{
        public void onSelcetd(String val);
    }
    /**
     * Count and items come from listData, but getView reads the outer locationList; both are the
     * same list, passed in when the adapter is built.
     */
    private class CustomerAdapter extends BaseAdapter{
        private ArrayList<RegisterLocationRetriver> listData;

        private LayoutInflater layoutInflater;


        CustomerAdapter(Context aContext,  ArrayList<RegisterLocationRetriver> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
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
            // The id is just the position, matching how the click handler indexes locationList.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled convertView skips inflation and only has its text replaced.
                convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);

            }
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(locationList.get(position).getLocationNme());
            return convertView;
        }
    }
}
