/*
 * Shows a list of polyclinic locations fetched from the server and reports the tapped clinic's
 * name and code to a registered listener. onCreateView sets up a transparent window with no title,
 * calls getResult to build the IResult callback, then creates a VolleyService with that callback
 * and posts an empty parameter map. A Success reply with a content array replaces the locations
 * list and binds it to a RecyclerView through PolyClinicDataAdapter. That adapter's click callback
 * forwards to the listener and closes the dialog. Every other reply and every transport error ends
 * in a toast and a hidden progress bar.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Adapters.PolyClinicDataAdapter;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClick;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.PolyclinicLocation;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationDialog extends DialogFragment {

    /**
     * Optional; while it is null, taps on a clinic do nothing and the dialog stays open.
     */
    ItemSelected itemSelectedListener;

    /**
     * Holds the parsed rows that the adapter displays.
     */
    ArrayList<PolyclinicLocation> locations = new ArrayList<>();
    private View rootView;
    private ProgressBar progressBar;
    /**
     * Assigned in getResult and read when the VolleyService is constructed, so getResult has to
     * run first.
     */
    private IResult iResult;
    private VolleyService volleyService;
    private RecyclerView recyclerViewLocation;

    /**
     * Shows the progress bar and builds the callback only; the request itself is sent later in
     * onCreateView.
     */
    public void getResult() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {

                    // The status is compared exactly and case-sensitively. A missing status key
                    // throws JSONException, which is only printed.
                    if (response.getString("status").equals("Success")) {

                        progressBar.setVisibility(View.GONE);

                        // A Success reply without content is handled like a failure and falls
                        // through to the message branch.
                        if (response.has("content")) {
                            JSONArray jsonArray = response.getJSONArray("content");
                            int length = jsonArray.length();

                            // Clearing first means a second reply replaces the earlier rows
                            // instead of stacking on them.
                            if (!locations.isEmpty()) {
                                locations.clear();
                            }

                            // Runs from 0 through length - 1, so an empty content array yields an
                            // empty list and an empty RecyclerView.
                            for (int i = 0; i <= length - 1; i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // All three keys are required for each entry. A missing one
                                // throws, leaving the earlier entries in locations and no adapter
                                // bound.
                                String pccode = jsonObject.getString("pccode");
                                String poly_id = jsonObject.getString("poly_id");
                                String polyclinicname = jsonObject.getString("polyclinicname");

                                PolyclinicLocation location = new PolyclinicLocation();
                                location.setPcCode(pccode);
                                location.setPolyID(poly_id);
                                location.setPolyclinicName(polyclinicname);

                                locations.add(location);

                            }

                            // The adapter gets the locations list itself and a click callback.
                            // That callback forwards pcname and polyCode in that order and
                            // dismisses only when a listener is set.
                            PolyClinicDataAdapter adapter = new PolyClinicDataAdapter(locations, getActivity(), new CustomItemClick() {
                                @Override
                                public void onItemClick(View v, String pcname, String polyCode) {
                                    if(itemSelectedListener!=null) {
                                        itemSelectedListener.onSelcetd(pcname, polyCode);

                                        dismiss();
                                    }
                                }
                            });

                            // A new vertical LinearLayoutManager is set on every successful reply,
                            // together with the new adapter.
                            RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
                            recyclerViewLocation.setLayoutManager(manager);
                            recyclerViewLocation.setAdapter(adapter);

                        } else {

                            String msg = response.getString("message");

                            // Matching is done on the lowercased message: text containing server
                            // issues occured or connection failed maps to the generic
                            // please_try_again string, and anything else is shown as received.
                            if (msg.toLowerCase().contains("server issues occured")) {
                                HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                                progressBar.setVisibility(View.GONE);
                            } else if (msg.toLowerCase().contains("connection failed")) {
                                HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                                progressBar.setVisibility(View.GONE);
                            } else {
                                HelperClass.showToast(getActivity(), msg);
                                progressBar.setVisibility(View.GONE);
                            }

                        }

                    } else {
                        // A non-Success status shows the server message directly, without the
                        // keyword mapping used above.
                        String msg = response.getString("message");
                        HelperClass.showToast(getActivity(), msg);
                        progressBar.setVisibility(View.GONE);
                    }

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

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        // Window features are requested before the content view exists, as requestFeature
        // requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Clears the window background so that only the inflated layout is drawn.
        getDialog().getWindow().getDecorView().setBackgroundResource(
                android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(true);

        rootView = inflater.inflate(R.layout.get_location_dialog, container, false);
        progressBar = rootView.findViewById(R.id.progressbar);
        recyclerViewLocation = rootView.findViewById(R.id.recycler_view);

        // Must run before the VolleyService is created below, because the service receives iResult
        // when it is constructed.
        if (HelperClass.isNetworkConnected(getActivity())) {
            try {
                getResult();
            } catch (Exception e) {

            }

        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }

        if (HelperClass.isNetworkConnected(getActivity())) {
            HashMap<String, String> map = new HashMap<>();

            // The map is left empty, so the location request carries no parameters.
            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL", "https://portal.example/PCMISANDROID/ECHS/PCController/GPCLOC", map);
        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }

        return rootView;

    }

    public interface ItemSelected {
        /**
         * The first argument receives the pcname value passed by the adapter click.
         */
        void onSelcetd(String polyclinicName, String polyCode);
    }

    /**
     * Registers the receiver of clinic taps; it needs to be set before a row is tapped.
     */
    public void onItemsSelectedListner(ItemSelected itemSelected) {
        this.itemSelectedListener = itemSelected;

    }


}
