package mail.army.echs.appointment.InterFaces;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callback of a VolleyService request: the parsed reply, or the error.
 */
public interface IResult {
    void notifySuccess(String requestType, JSONObject response);

    void notifyError(String requestType, VolleyError error);
}
