/*
 * Fetches force types from the server, lists their full names and passes the tapped one to a
 * listener as "name//abbreviation" before closing. onCreateView finds the progress bar. It then
 * builds the response callback through getCatrgory and, after finding the title and list, posts
 * the request. The callback appends rows to the shared forceTypeList and attaches an adapter and
 * click handler that index that list by position.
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
import mail.army.echs.appointment.Model.ForceDataRetriver;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDialogForceType extends DialogFragment {
    private VolleyService volleyService;
    private IResult iResult;
    ListView listView;
    TextView titleView;
    /**
     * This interface type is also what RegisterLocation stores and accepts in its own
     * setItemSelected.
     */
    ItemSelected itemSelectedListener;

    /**
     * Read by the adapter's getView and by the click handler, so a list position indexes straight
     * into it.
     */
    private ArrayList<ForceDataRetriver> forceTypeList=new ArrayList<>();
    private ProgressBar progressBar;


    /**
     * Only shows the progress bar and assigns iResult; the request is sent later in onCreateView
     * with this callback.
     */
    public void getCatrgory(){
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    JSONObject jsonResponse = new JSONObject(String.valueOf(response));
                    String status = jsonResponse.getString("status");
                    // Exact, case-sensitive match; everything else goes to the message branch.
                    if(status.equals("Success")){
                        progressBar.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonResponse.getJSONArray("content");
                        JSONObject jsonObject;
                        // Rows are appended without clearing forceTypeList, so repeated responses
                        // duplicate entries.
                        for(int i=0; i<jsonArray.length(); i++){
                            jsonObject  = jsonArray.getJSONObject(i);
                            // The abbreviation becomes the item's id and the full name its display
                            // text; either key missing throws and skips the adapter.
                            String forceAbbr=jsonObject.getString("strforcetypeabbr");
                            String forceName=jsonObject.getString("strforcetype");

                            ForceDataRetriver forceType=new ForceDataRetriver();
                            forceType.setForceId(forceAbbr);
                            forceType.setForceName(forceName);
                            forceTypeList.add(forceType);
                        }
                        // When the fragment is detached, rows are still added but no adapter is
                        // set, so nothing is shown.
                        if (getActivity()!=null) {
                            CustomerAdapter adapter = new CustomerAdapter(getActivity(), forceTypeList);
                            listView.setAdapter(adapter);
                        }
                    }else{

                        // Taken from the original response; a missing "message" throws and leaves
                        // the progress bar visible.
                        String msg=response.getString("message");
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
                    // Attached on failure too; with an empty list there is no row to tap.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            // Selection is passed on as "name//id"
                            String selected=String.valueOf(forceTypeList.get(pos).getForceName()+"//"+forceTypeList.get(pos).getForceId());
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
                // A null error message becomes the text "null" through the string concatenation.
                HelperClass.showToast(getActivity(),""+error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        };
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_dialog,null,false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // Must be found before getCatrgory, which sets its visibility.
        progressBar=v.findViewById(R.id.progressbar);
        // The network is checked twice: this check only builds the callback, and the check below
        // sends the request.
        if (HelperClass.isNetworkConnected(getActivity())) {
            getCatrgory();
        } else {
            HelperClass.showToast(getActivity(),"Please check your Internet");
        }
        titleView=v.findViewById(R.id.toolbar_title);
        titleView.setText("Force Type");
        // Found before the request is sent, since the callback sets its adapter and click handler.
        listView=v.findViewById(R.id.list);
        if (HelperClass.isNetworkConnected(getActivity())) {
            HashMap<String, String> sendObj = new HashMap<>();
            // The request body is one entry whose key and value are both empty strings.
            sendObj.put("", "");
            // Uses the iResult built by getCatrgory above; if the first network check failed, it
            // would still be null here.
            volleyService=new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL", "https://portal.example/PCMISANDROID/ECHS/RSController/getForceType",sendObj);
        } else {
            HelperClass.showToast(getActivity(),getString(R.string.internetCheck));
        }




        return v;
    }
    public void setItemSelected(ItemSelected listener){
        this.itemSelectedListener=listener;
    }

    public interface ItemSelected{
        public void onSelcetd(String val);
    }

    private class CustomerAdapter extends BaseAdapter{
        private ArrayList<ForceDataRetriver> listData;

        private LayoutInflater layoutInflater;


        CustomerAdapter(Context aContext,  ArrayList<ForceDataRetriver> listData) {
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
            // The id is the position, the same index the click handler uses.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);

            }
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(forceTypeList.get(position).getForceName());
            return convertView;
        }
    }


}
