package mail.army.echs.appointment.Dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import mail.army.echs.appointment.Adapters.NotificationDetailsAdapter;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.NotificationAlertDataRetriver;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's not-yet-rated appointments from the server and lists them in a RecyclerView.
 */
public class DialogNotificationListUnRated extends DialogFragment {

    private IResult iResult;
    private VolleyService volleyService;
    private RecyclerView notification_unread;

    private ArrayList<NotificationAlertDataRetriver> notificationAlertDataRetrivers;

    /**
     * Only builds the callback. The request itself is sent from getVolley, which must call this
     * first so iResult is not null.
     */
    public void getALlUnRated(){
        iResult = new IResult() {
            @Override
            public void notifyError(String tag, VolleyError e) {
                // The "" prefix keeps a null message from reaching the toast as null.
                HelperClass.showToast(getActivity(),""+e.getMessage());
            }

            @Override
            public void notifySuccess(String tag, JSONObject response) {
                try {
                    // Re-parses the response through its string form. A missing "content" array or
                    // missing field throws JSONException, and the list is then left unchanged.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));

                    JSONArray jsonArray = jsonObject.getJSONArray("content");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject details = jsonArray.getJSONObject(i);

                        String pccode = details.getString("pccode");
                        String strpolyclinicname = details.getString("strpolyclinicname");
                        String user_id = details.getString("user_id");
                        String doc_name = details.getString("doc_name");
                        String status = details.getString("status");

                        NotificationAlertDataRetriver notificationAlertDataRetriver =
                                new NotificationAlertDataRetriver();
                        notificationAlertDataRetriver.setmPccode(pccode);
                        notificationAlertDataRetriver.setmDoctorName(doc_name);
                        notificationAlertDataRetriver.setmIds(user_id);
                        notificationAlertDataRetriver.setmStatus(status);
                        notificationAlertDataRetriver.setmClinicName(strpolyclinicname);
                        // The list is appended to, not cleared, so a repeated call on the same
                        // view would show duplicates.
                        notificationAlertDataRetrivers.add(notificationAlertDataRetriver);
                    }

                    // A new adapter and layout manager are set on every success.
                    NotificationDetailsAdapter adapter = new NotificationDetailsAdapter(getActivity(),
                            notificationAlertDataRetrivers);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    notification_unread.setLayoutManager(linearLayoutManager);
                    notification_unread.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Sends the request only when the network check passes, using the stored session id. If the id
     * is missing, an empty string is sent.
     */
    public void getVolley() {
        getALlUnRated();
        if (HelperClass.isNetworkConnected(getActivity())) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", PreferenceUtil.loadStringValue(getActivity(),
                    "session", ""));
            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL",
                    "https://appointments.example/PCMISANDROID/ECHS/userAppController/getNotRatedAppList", hashMap);
        } else {
            HelperClass.showToast(getActivity(), getString(R.string.internetCheck));
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_notification_unrated_layout, container, false);

        notification_unread = view.findViewById(R.id.notification_unread);
        // The list must exist before getVolley, because the success callback adds to it.
        notificationAlertDataRetrivers = new ArrayList<>();
        getVolley();
        return view;
    }
}
