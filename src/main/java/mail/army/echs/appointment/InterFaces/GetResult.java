package mail.army.echs.appointment.InterFaces;

import okhttp3.Response;

/**
 * Callback of VolleyService.getSTatus, delivered on the main thread with a buffered body.
 */
public interface GetResult {
    void getSucess(Response response);

    void getError(Response response, Throwable t);
}
