/*
 * Shows the signed-in user's notifications ten at a time. Each page is fetched by a POST that
 * carries the stored session and a page offset. onCreateView binds the views, requests the first
 * page and wires the first, previous, next and last buttons; each button moves the offset and
 * sends the same request. Before each request, getResult builds a fresh IResult callback, and the
 * VolleyService created right after is handed that callback. On success the callback swaps in an
 * adapter for the page and records the total used by the last button. On failure it shows a
 * snackbar, and some server messages open a profile dialog or log the user out.
 */
package mail.army.echs.appointment.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mail.army.echs.appointment.Adapters.NotificationAdapter;
import mail.army.echs.appointment.Dialog.Dialog_Two_FormDetails;
import mail.army.echs.appointment.HelperClasses.HelperClass;
import mail.army.echs.appointment.InterFaces.IResult;
import mail.army.echs.appointment.Model.Notification;
import mail.army.echs.appointment.Model.NotificationList;
import mail.army.echs.appointment.R;
import mail.army.echs.appointment.Services.VolleyService;
import mail.army.echs.appointment.SplashScreenActivity;
import mail.army.echs.appointment.Utility.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are kept in fields so the reply callback, which runs after onCreateView has returned, can
 * still reach them.
 */
public class NotificationFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * limits is the offset of the page on screen, starting at 0 and moving in steps of 10. mCount
     * is the number of notifications, taken from the "total" of each reply.
     */
    private int limits=0, mCount;
    private RecyclerView recyclerView;
    private RelativeLayout next,first,previous,last;
    private CoordinatorLayout coordinate;
    /**
     * A new service is built for every request, each time with the IResult that getResult has just
     * created.
     */
    private VolleyService volleyService;
    private IResult iResult;
    ArrayList<NotificationList> notificationLists = new ArrayList<>();
    private ShimmerFrameLayout shimmer_view_container;
    private ProgressBar progressBar;

    /**
     * The callback is assigned to iResult and not passed back, so this must run before each new
     * VolleyService(iResult, ...). The shimmer starts here as a placeholder until the reply
     * arrives.
     */
    private void getResult(){
        progressBar.setVisibility(View.GONE);
        shimmer_view_container.startShimmerAnimation();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                // A reply that arrives after the user has left the screen finds the fragment detached,
                // with no activity or resources; it is dropped.
                if (!isAdded()) return;
                try {

                    JSONObject jsonObject;
                    // The list is built fresh for every reply, so a page replaces the previous one
                    // and is never appended to it.
                    List<Notification> list = new ArrayList<>();
                    // Only the exact string "Success" counts as success. Any other status,
                    // including other letter case, falls to the message handling below.
                    if (response.getString("status").equals("Success")) {
                        if (!list.isEmpty()) {
                            list.clear();
                            recyclerView.removeAllViewsInLayout();
                        }
                        progressBar.setVisibility(View.GONE);
                        if (response.has("content")) {
                            // The total is read only when the reply has content, so a reply
                            // without content leaves mCount as the last page left it.
                            mCount = response.getInt("total");
                            JSONArray jsonArray = response.getJSONArray("content");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                Notification notification = new Notification();
                                notification.setHostUserID(jsonObject.getString("hostuserid"));
                                notification.setStringGuestUserID(jsonObject.getString("guestuserid"));
                                // The date field holds epoch milliseconds as text. A non-numeric
                                // value makes Long.parseLong throw NumberFormatException, which
                                // the JSONException handler below does not catch.
                                String dateTime = jsonObject.getString("date");
                                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                calendar.setTimeInMillis(Long.parseLong(dateTime));
                                // Calendar uses the device's default time zone, so the shown day
                                // follows that zone; Locale.ENGLISH does not change it.
                                String date = DateFormat.format("dd-MM-yyyy", calendar).toString();

                                notification.setStringDate(date);
                                notification.setStringMessage(jsonObject.getString("message"));
                                notification.setStringStatus(jsonObject.getString("status"));
                                list.add(notification);
                            }
                            // A new adapter and layout manager are set for each page, so the
                            // RecyclerView shows only the items of this reply.
                            NotificationAdapter notificationAdapter = new NotificationAdapter(getActivity(), list);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(notificationAdapter);
                            shimmer_view_container.startShimmerAnimation();
                            // Once the items are in place the placeholder is hidden and the list
                            // shows through.
                            shimmer_view_container.setVisibility(View.GONE);
                        } else {
                            // A successful reply with no content carries the reason in "message",
                            // which is shown as is.
                            String message = response.getString("message");
                            HelperClass.showSnackBar(coordinate, message);
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        }
                    } else {
                        String message = response.getString("message");
                        // These two checks lower-case the message and match a substring, so any
                        // casing of the phrase shows the generic retry text instead of the
                        // server's wording.
                        if (message.toLowerCase().contains("server issues occured")) {
                            HelperClass.showSnackBar(coordinate, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        } else if (message.toLowerCase().contains("connection failed")) {
                            HelperClass.showSnackBar(coordinate, getString(R.string.please_try_again));
                            progressBar.setVisibility(View.GONE);
                            shimmer_view_container.startShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                        } else {
                            // Unlike the checks above, these matches are case-sensitive and need
                            // the exact wording.
                            if (message.contains("you need to build your profile")) {
                                FragmentManager fragmentManager = getFragmentManager();
                                HelperClass.showSnackBar(coordinate, message);
                                progressBar.setVisibility(View.GONE);
                                Dialog_Two_FormDetails formDetailsDialog = new Dialog_Two_FormDetails();
                                // The dialog goes to the fragment's own FragmentManager with an
                                // empty tag. The early return leaves the shimmer as it is.
                                formDetailsDialog.show(fragmentManager, "");

                                return;
                            } else if (message.contains("Your Session has been expired. Please logout and try again later")) {
                                progressBar.setVisibility(View.GONE);
                                HelperClass.showSnackBar(coordinate, message);
                                shimmer_view_container.startShimmerAnimation();
                                shimmer_view_container.setVisibility(View.GONE);
                                // The snackbar is shown first, but logOutUser finishes the
                                // activity right after, so it may be seen only briefly.
                                logOutUser();

                            } else {
                                HelperClass.showSnackBar(coordinate, message);
                                progressBar.setVisibility(View.GONE);
                                shimmer_view_container.startShimmerAnimation();
                                shimmer_view_container.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type ends the handler here: only the stack trace is
                    // printed and the views keep whatever state they had.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // A VolleyError with no message gives null, which the string concatenation turns
                // into the text "null".
                HelperClass.showSnackBar(coordinate, "" + error.getMessage());
                progressBar.setVisibility(View.GONE);
                shimmer_view_container.startShimmerAnimation();
                shimmer_view_container.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Marks the stored login as failed and restarts from the splash screen. CLEAR_TASK with
     * NEW_TASK drops the back stack so the user cannot return to this screen.
     */
    public void logOutUser() {
        Intent intent = new Intent(getContext(), SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PreferenceUtil.saveStringValue(getContext(), "loginStatus", "failed");
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_notification, container, false);

        coordinate = view.findViewById(R.id.coordinate);

        next = view.findViewById(R.id.next);
        first = view.findViewById(R.id.first);
        previous = view.findViewById(R.id.previous);
        recyclerView = view.findViewById(R.id.recycler_view);
        last = view.findViewById(R.id.last);
        progressBar = view.findViewById(R.id.progressbar);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);

        // When offline no callback is built and no shimmer starts; only the snackbar tells the
        // user.
        if (HelperClass.isNetworkConnected(getActivity())) {
            getResult();
            HashMap<String, String> params = new HashMap<>();
            // The session id comes from preferences and is an empty string when none was saved.
            params.put("id", PreferenceUtil.loadStringValue(getContext(), "session", ""));
            // The server parameter "limit" carries the page offset, not a page size; the first
            // load always sends 0.
            params.put("limit",String.valueOf(limits));

            volleyService = new VolleyService(iResult, getActivity());
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/Notifications/getNotifications_Android", params);
        } else {
            HelperClass.showSnackBar(coordinate, getString(R.string.internetCheck));
        }
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offset of the last page of ten; next and previous count on from it.
                limits = (mCount-1)/10*10;
                if (HelperClass.isNetworkConnected(getActivity())) {
                    getResult();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", PreferenceUtil.loadStringValue(getContext(), "session", ""));
                    params.put("limit",String.valueOf(limits));

                    volleyService = new VolleyService(iResult, getActivity());
                    volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/Notifications/getNotifications_Android", params);
                } else {
                    HelperClass.showSnackBar(coordinate, getString(R.string.internetCheck));
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offset is increased before the connectivity check and put back when
                // offline, so a later press loads the next page, not the one after.
                limits = limits+10;

                if (HelperClass.isNetworkConnected(getActivity())) {
                    getResult();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", PreferenceUtil.loadStringValue(getContext(), "session", ""));
                    params.put("limit",String.valueOf(limits));

                    volleyService = new VolleyService(iResult, getActivity());
                    volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/Notifications/getNotifications_Android", params);
                } else {
                    // Undoes the increment so the offset still matches the page on screen.
                    limits = limits-10;
                    HelperClass.showSnackBar(coordinate, getString(R.string.internetCheck));
                }
            }
        });

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the field as well as sending "0" keeps next and previous counting from
                // the first page.
                limits = 0;
                if (HelperClass.isNetworkConnected(getActivity())) {
                    getResult();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", PreferenceUtil.loadStringValue(getContext(), "session", ""));
                    params.put("limit","0");

                    volleyService = new VolleyService(iResult, getActivity());
                    volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/Notifications/getNotifications_Android", params);
                } else {
                    HelperClass.showSnackBar(coordinate, getString(R.string.internetCheck));
                }
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the first page the offset goes back to 0 and no request is sent; offline
                // it is put back too.
                limits = limits-10;

                // From offset 0 a press gives -10, which is caught here; from 10 it gives 0 and
                // the first page is requested.
                if (limits < 0){
                    limits = 0;
                    HelperClass.showSnackBar(coordinate,"You are on first Page");
                }else {
                    if (HelperClass.isNetworkConnected(getActivity())) {
                        getResult();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", PreferenceUtil.loadStringValue(getContext(), "session", ""));
                        params.put("limit",String.valueOf(limits));

                        volleyService = new VolleyService(iResult, getActivity());
                        volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/PCMISANDROID/ECHS/Notifications/getNotifications_Android", params);
                    } else {
                        // Undoes the decrement so the offset still matches the page on screen.
                        limits = limits+10;
                        HelperClass.showSnackBar(coordinate, getString(R.string.internetCheck));
                    }
                }
            }
        });

        return view;
    }
}
