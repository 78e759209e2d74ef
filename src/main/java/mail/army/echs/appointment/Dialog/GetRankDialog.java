/*
 * Shows a list of ranks fetched from the server for the FType and Category passed in the
 * arguments, and returns the tapped rank to a registered listener. onCreateView calls getCatrgory
 * to build the IResult callback, creates a VolleyService with it and posts both values. It then
 * calls getCatrgory once more and looks up the title and list views. On a Success reply the
 * callback parses content into rankList and binds a CustomerAdapter over it; other replies and
 * transport errors show a toast and hide the progress bar. After either kind of reply the click
 * handler is installed, reading rankList by position.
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
import mail.army.echs.appointment.Model.RankDetails;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRankDialog extends DialogFragment {
    String tag = "DialogDistrict";
    private TextView toolbar_title;
    private ProgressBar progressBar;
    private ListView list;

    /**
     * Replaced on every getCatrgory call; the VolleyService keeps whichever instance it was given
     * when it was constructed.
     */
    private IResult iResult = null;
    private VolleyService volleyService;

    /**
     * Shared by the callback, the adapter and the click handler; row positions index into it
     * directly.
     */
    private ArrayList<RankDetails> rankList = new ArrayList<>();
    /**
     * Optional; while it is null, taps do nothing and the dialog stays open.
     */
    private ItemSelectedListner listner;

    /**
     * Shows the progress bar and builds a new callback; nothing is sent here.
     */
    public void getCatrgory() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                // A dialog closed before the reply has no activity left to fill.
                if (!isAdded()) {
                    return;
                }
                try {

                    // Reparses the reply from its string form, so jsonObject and response hold the
                    // same keys; the else branch reads message from response directly.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));

                    // Only the exact, case-sensitive status Success fills the list. A missing
                    // status key throws JSONException, which is only printed.
                    if (jsonObject.getString("status").equals("Success")) {

                        progressBar.setVisibility(View.GONE);

                        // rankList is never cleared, so each success appends to the ranks already
                        // listed.
                        JSONArray array = jsonObject.getJSONArray("content");

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject rankObject = array.getJSONObject(i);

                            // Each element needs all three keys. A missing one throws and skips
                            // both the adapter binding and the click handler, because they follow
                            // inside the same try.
                            String strrankname = rankObject.getString("strrankname");
                            String pk_intrankid = rankObject.getString("pk_intrankid");
                            String strrankabbreviation = rankObject.getString("strrankabbreviation");

                            RankDetails details = new RankDetails();
                            // Id, name and abbreviation are all stored, but the row view shows
                            // only the name.
                            details.setRankId(pk_intrankid);
                            details.setRankName(strrankname);
                            details.setRankAbbreviation(strrankabbreviation);

                            rankList.add(details);

                        }

                        // The adapter holds the rankList reference itself, so the rows it draws
                        // match the positions the click handler reads.
                        CustomerAdapter adapter = new CustomerAdapter(getActivity(), rankList);
                        list.setAdapter(adapter);

                    } else {

                        String error = response.getString("message");

                        // Lowercased matching: for example, Server Issues Occured, retry contains
                        // server issues occured and shows the generic please_try_again text, while
                        // an unmatched message is shown as received.
                        if (error.toLowerCase().contains("server issues occured")) {
                            HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (error.toLowerCase().contains("connection failed")) {
                            HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else {
                            HelperClass.showToast(getActivity(), error);
                            progressBar.setVisibility(View.GONE);
                        }

                    }

                    // Installed after both the success and the message branches, so it is set even
                    // when no rows were added; with an empty list there is no row to tap.
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The listener gets the String.valueOf text of the RankDetails at that
                            // position, not the rank name shown in the row.
                            String item = String.valueOf(rankList.get(position));

                            if (listner != null) {
                                listner.onSelected(item);
                                dismiss();
                            }

                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Concatenating with an empty string turns a null message into the text null.
                HelperClass.showToast(getActivity(), "" + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        };
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters declared on the layout's root element are
        // not applied.
        View rootView = inflater.inflate(R.layout.get_category_layout, null, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        progressBar = rootView.findViewById(R.id.progressbar);


        // Without arguments no request is made, but the getCatrgory call further down still shows
        // the progress bar.
        Bundle bundle = getArguments();
        if (bundle != null) {

            if (HelperClass.isNetworkConnected(getActivity())) {
                // Called first so that iResult is non-null when the VolleyService below is
                // constructed.
                getCatrgory();
            } else {
                HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
            }

            // A missing key gives null, which is put into the map as it is.
            String type = bundle.getString("FType");
            String category = bundle.getString("Category");

            if (HelperClass.isNetworkConnected(getActivity())) {
                HashMap<String, String> map = new HashMap<>();
                map.put("FType", type);
                map.put("Category", category);

                // The service is built with the iResult created by the getCatrgory call above.
                volleyService = new VolleyService(iResult, getActivity());
                volleyService.postMethodWithParameters("POSTCALL", "https://portal.example/PCMISANDROID/ECHS/RSController/getRankDetails", map);
            } else {
                HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
            }

        }
        // Runs whether or not there are arguments or a network connection: it shows the progress
        // bar and assigns a fresh iResult. The request already sent keeps its earlier callback,
        // which works on the same fields.
        getCatrgory();
        toolbar_title = rootView.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Rank");
        // list is looked up after the request has been started; the callback reads this field only
        // when it runs.
        list = rootView.findViewById(R.id.list);

        return rootView;
    }

    /**
     * Draws each row with the platform simple_list_item_1 layout and shows only the rank name.
     */
    private class CustomerAdapter extends BaseAdapter {
        private ArrayList<RankDetails> listData;
        private LayoutInflater layoutInflater;

        CustomerAdapter(Context context, ArrayList<RankDetails> listData) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // A view is inflated only when no recycled one is offered. The text comes from the
            // outer rankList, which is the same list as listData.
            if (convertView == null) {
                convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(rankList.get(position).getRankName());

            return convertView;
        }

    }

    /**
     * Receives the chosen rank's String.valueOf text.
     */
    public interface ItemSelectedListner {
        void onSelected(String item);
    }

    /**
     * Must be registered before a row is tapped, otherwise the tap is ignored.
     */
    public void setItemClickedListner(ItemSelectedListner listener) {
        listner = listener;
    }

}
