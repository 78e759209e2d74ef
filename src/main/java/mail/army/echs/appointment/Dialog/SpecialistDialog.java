/*
 * Shows a popup list of specialities fetched from the server and hands the picked one back to a
 * listener. onCreateView inflates the view and calls getResult to build the response callback. It
 * then posts the stored session id and the "sessionID" argument. The callback has to exist first
 * because VolleyService receives it when it is constructed. On a successful reply the JSON rows
 * become PolyclinicSpecialist items in a RecyclerView, and a tap passes the label to the
 * ItemSelected set through onItemsSelectedListner and closes the dialog. Failure replies become
 * toasts, a profile form dialog or a logout.
 */
package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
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

import mail.army.echs.appointment.Adapters.SpecialistAdapter;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.CustomItemClickListener;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.PolyclinicSpecialist;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialistDialog extends DialogFragment {

    /**
     * Reused across replies and cleared before each refill, so a second response replaces the
     * first list instead of appending duplicates to it.
     */
    ArrayList<PolyclinicSpecialist> specialists = new ArrayList<>();
    private IResult iResult;
    private VolleyService volleyService;
    private ProgressBar progressBar;
    private RecyclerView recyclerViewSpecialist;
    private View rootView;
    /**
     * Receives the chosen label; while it is null, taps on rows do nothing and the dialog stays
     * open.
     */
    SpecialistDialog.ItemSelected itemSelected;

    /**
     * Only shows the progress bar and stores the callback in iResult, and sends no request itself,
     * so it must run before VolleyService is created with iResult.
     */
    public void getResult() {
        progressBar.setVisibility(View.VISIBLE);
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                String specialistName = null, specialistId = null;
                try {
                    // Only the exact string "Success" counts; a reply with no status key throws
                    // JSONException, which is only logged.
                    if (response.getString("status").equals("Success")) {
                        progressBar.setVisibility(View.GONE);
                        if (response.has("content")) {
                            JSONArray jsonArray = response.getJSONArray("content");
                            int rowCount = jsonArray.length();
                            if (!specialists.isEmpty()) {
                                specialists.clear();
                            }

                            int count = 0;
                            // Walks indices 0 to rowCount - 1, so with three rows it reads 0, 1
                            // and 2; with an empty array it adds nothing and the list shows empty.
                            while (count <= rowCount - 1) {
                                JSONObject jsonObject = jsonArray.getJSONObject(count);

                                // Every row needs both keys; if one is missing, JSONException
                                // stops the parse before the adapter is set, so the list is not
                                // updated.
                                specialistName = jsonObject.getString("speciality_name");
                                specialistId = jsonObject.getString("speciality_id");

                                /**
                                 * ADDING THE VALUES IN TO MODEL CALSS
                                 */

                                PolyclinicSpecialist specialist = new PolyclinicSpecialist();
                                specialist.setSpecialistName(specialistName);
                                specialist.setSpecialistId(specialistId);

                                specialists.add(specialist);
                                count++;
                            }
                            // A new adapter is built for each reply over the same list instance;
                            // the second argument is the anonymous IResult, not the fragment.
                            SpecialistAdapter specialistAdapter = new SpecialistAdapter(specialists, this, new CustomItemClickListener() {
                                @Override
                                public void onItemClick(View v, final String label) {
                                    // The listener gets the label before the dialog is dismissed,
                                    // and the dialog closes only when a listener is set.
                                    if (itemSelected != null) {
                                        itemSelected.onSelcetd(label);
                                        dismiss();
                                    }
                                }
                            });
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerViewSpecialist.setLayoutManager(linearLayoutManager);
                            recyclerViewSpecialist.setAdapter(specialistAdapter);

                        } else {
                            // A success reply without content is shown to the user as its message.
                            String message = response.getString("message");
                            HelperClass.showToast(getActivity(), message);
                            progressBar.setVisibility(View.GONE);
                        }

                    } else {
                        String statusMessage = response.getString("message");
                        // Branches are tried in order and the first match wins. The first three
                        // lower-case the message so that case does not matter. The session-timeout
                        // test is a case-sensitive match against the string resource.
                        if (statusMessage.toLowerCase().contains("server issues occured")) {
                            HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (statusMessage.toLowerCase().contains("connection failed")) {
                            HelperClass.showToast(getActivity(), getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                        } else if (statusMessage.toLowerCase().contains("you need to build your profile")) {
                            // Opens the profile form dialog on top of this one, which stays open
                            // beneath it.
                            FragmentManager fragmentManager = getFragmentManager();
                            HelperClass.showToast(getActivity(), statusMessage);
                            progressBar.setVisibility(View.GONE);
                            DialogShowFormDetails formDetailsDialog = new DialogShowFormDetails();
                            formDetailsDialog.show(fragmentManager, "");
                        } else if (statusMessage.contains(getString(R.string.session_time_out))) {
                            progressBar.setVisibility(View.GONE);
                            HelperClass.showToast(getActivity(), statusMessage);
                            try {
                                // Any exception thrown during logout is swallowed so the callback
                                // does not crash.
                                logOutUser();
                            } catch (Exception e) {

                            }
                        } else {
                            HelperClass.showToast(getActivity(), statusMessage);
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Concatenating with an empty string turns a null error message into the text
                // "null" instead of throwing.
                HelperClass.showToast(getActivity(), "" + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Marks the login as failed before deleting the stored preferences, then finishes the host
     * activity. It then starts the splash screen with clear-task and new-task flags, which
     * together drop the activities left in the old task.
     */
    public void logOutUser() {

        Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PreferenceUtil.saveStringValue(getActivity(), "loginStatus", "failed");

        PreferenceUtil.deleteSharedPreferences(getActivity());
        getActivity().finish();
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Tapping outside closes the list without a selection, so itemSelected is never called.
        getDialog().setCanceledOnTouchOutside(true);
        rootView = inflater.inflate(R.layout.get_spelist, container, false);
        recyclerViewSpecialist = rootView.findViewById(R.id.recycler_view);
        progressBar = rootView.findViewById(R.id.progressbar);

        // The caller must set arguments holding a "sessionID" string; without any arguments the
        // later getString call throws.
        Bundle args = getArguments();

        // Connectivity is checked twice; when offline, no callback is built and no request is
        // sent.
        if (HelperClass.isNetworkConnected(getActivity())) {
            try {
                getResult();
            } catch (Exception e) {

            }
        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }
        if (HelperClass.isNetworkConnected(getActivity())) {
            HashMap<String, String> params = new HashMap<>();

            params.put("id", PreferenceUtil.loadStringValue(getActivity(), "session", ""));
            // The argument named sessionID is sent as pcode, while id carries the session value
            // stored in preferences.
            params.put("pcode", args.getString("sessionID"));
            /**Requesting to the Service**/
            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://appointments.example/PCMISANDROID/ECHS/PCController/GSPCBYLOC", params);

        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }
        return rootView;
    }

    /**
     * The field is read only when a row is tapped, so it just needs to be set before the user
     * taps.
     */
    public void onItemsSelectedListner(ItemSelected itemSelected) {
        this.itemSelected = itemSelected;
    }


    public interface ItemSelected {
        void onSelcetd(String label);
    }

}
