/*
 * Shows a titled list of categories fetched from the server for the FType passed in the arguments,
 * and hands the tapped row back to a registered listener. onCreateView binds the views, then calls
 * getCatrgory to build the IResult callback before a VolleyService is created with it and the POST
 * is sent. On a Success reply the callback parses the content array into categoryList, binds a
 * CustomerAdapter over that same list and installs the click handler. Other replies and transport
 * errors show a snackbar and hide the progress bar. categoryList is shared by the callback, the
 * adapter and the click handler.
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
import mail.army.echs.appointment.LoginActivity;
import mail.army.echs.appointment.Model.CategoryRetriver;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoryDialog extends DialogFragment {
    private TextView toolbar_title;
    private ProgressBar progressBar;
    private ListView list;

    private String TAG = "DialogDistrict";

    /**
     * Set by getCatrgory and null until then, so it must be built before the VolleyService below
     * is constructed with it.
     */
    private IResult iResult = null;
    private VolleyService volleyService;

    /**
     * Rows the adapter reads from and the click handler indexes by position, so a list view
     * position is a direct index into this list.
     */
    private ArrayList<CategoryRetriver> categoryList = new ArrayList<>();
    /**
     * Optional receiver of the chosen row; while it is null, taps do nothing and the dialog stays
     * open.
     */
    ItemSelectedListner listener;

    /**
     * Only shows the progress bar and builds the callback. Nothing is sent here, so the caller
     * must hand iResult to a VolleyService afterward.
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
                    // status or content key throws JSONException, which is only printed and leaves
                    // the progress bar as it was.
                    if (jsonObject.getString("status").equals("Success")) {

                        progressBar.setVisibility(View.GONE);

                        JSONArray array = jsonObject.getJSONArray("content");

                        // Rows are appended to categoryList without clearing it first, so a second
                        // success in the same instance would list every category twice.
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject categoryObject = array.getJSONObject(i);

                            // Each element must carry all three keys. A missing one makes
                            // getString throw, which ends the loop with the earlier rows already
                            // added and skips binding the adapter.
                            String categoty = categoryObject.getString("strcategory");
                            String typeAbre = categoryObject.getString("strforcetypeabbr");
                            String forceType = categoryObject.getString("strforcetype");

                            CategoryRetriver category = new CategoryRetriver();

                            category.setForceCategory(categoty);
                            category.setForcetypebbr(typeAbre);
                            category.setForceType(forceType);

                            categoryList.add(category);

                        }

                        // The adapter is given the categoryList reference itself, so the rows it
                        // draws and the positions the click handler reads stay in step.
                        CustomerAdapter adapter = new CustomerAdapter(getActivity(), categoryList);
                        list.setAdapter(adapter);

                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The listener gets the String.valueOf text of the
                                // CategoryRetriver at the tapped position, not the category field
                                // shown in the row.
                                String item = String.valueOf(categoryList.get(position));

                                if (listener != null) {
                                    listener.onSelected(item);
                                    // dismiss runs only after a listener has been notified.
                                    dismiss();
                                }

                            }
                        });


                    } else {

                        // Matching is done on the lowercased message. For example, Connection
                        // Failed: timeout contains connection failed and shows the generic
                        // please_try_again text, while an unmatched message is shown as received.
                        String error = response.getString("message");

                        if (error.toLowerCase().contains("server issues occured")) {
                            // Snackbars go to the static coordinatorLayout field of LoginActivity,
                            // not to a view of this dialog.
                            HelperClass.showSnackBar(LoginActivity.coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (error.toLowerCase().contains("connection failed")) {
                            HelperClass.showSnackBar(LoginActivity.coordinatorLayout, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else {
                            HelperClass.showSnackBar(LoginActivity.coordinatorLayout, error);
                            progressBar.setVisibility(View.GONE);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Concatenating with an empty string turns a null message into the text null
                // instead of throwing.
                HelperClass.showSnackBar(LoginActivity.coordinatorLayout, "" + error.getMessage());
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
        // requestFeature has to run before the dialog's content is set, which is why it comes here
        // ahead of returning the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        progressBar = rootView.findViewById(R.id.progressbar);
        toolbar_title = rootView.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Cadre");
        list = rootView.findViewById(R.id.list);

        // Without arguments no request is made and the list stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {

            if (HelperClass.isNetworkConnected(getActivity())) {
                // Called first so that iResult is non-null when the VolleyService below is
                // constructed; reversing the order would give the service a null callback.
                getCatrgory();
                String ftyp = bundle.getString("FType");
                HashMap<String, String> map = new HashMap<>();
                // The server receives a single POST parameter, FType, copied from the arguments. A
                // missing argument puts null into the map.
                map.put("FType", ftyp);

                volleyService = new VolleyService(iResult, getActivity());

                volleyService.postMethodWithParameters("POSTCALL", "https://portal.example/PCMISANDROID/ECHS/RSController/getRankCategory", map);
            } else {
                // When offline, only a toast is shown; no callback is built and the list stays
                // empty.
                HelperClass.showToast(getActivity(), "Please check your Internet");
            }
        }
        return rootView;
    }

    /**
     * Draws each row with the platform simple_list_item_1 layout and shows only the category name.
     */
    private class CustomerAdapter extends BaseAdapter {

        private ArrayList<CategoryRetriver> listData;
        private LayoutInflater layoutInflater;

        CustomerAdapter(Context context, ArrayList<CategoryRetriver> listData) {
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

            // A view is inflated only when no recycled one is offered; a recycled view just gets
            // new text. The text is read from the outer categoryList, which is the same list as
            // listData.
            if (convertView == null) {
                convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(categoryList.get(position).getForceCategory());

            return convertView;
        }

    }

    /**
     * Must be registered before a row is tapped, otherwise the tap is ignored.
     */
    public void setItemClickedListner(ItemSelectedListner listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen row's String.valueOf text.
     */
    public interface ItemSelectedListner {
        void onSelected(String item);
    }


}
