/*
 * Sends the app's POST requests through one shared Volley queue, and the status check through
 * OkHttp, reporting outcomes to an IResult or a GetResult. The static server field is the state
 * these paths share. queue() and stack() reload it from the settings file before use, and url()
 * reads it for every address, either through the HurlStack rewriter or directly in getSTatus.
 * Volley replies are parsed as JSON, and a body that does not parse becomes a ParseError. So a
 * callback gets one notifySuccess or one notifyError per request.
 */
package mail.army.echs.appointment.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mail.army.echs.appointment.InterFaces.GetResult;
import mail.army.echs.appointment.InterFaces.IResult;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/**
 * The app's client of its backend. Every request goes to the URL as written, unless the server
 * setting (preference "server" in the file "server_setting", apart from the preferences that
 * logout clears) names a server as scheme://host:port; then that replaces the URL's scheme and host.
 */
public class VolleyService {
    public static final String SETTINGS = "server_setting";
    private static final String STATUS_URL = "https://appointments.example/PCMISANDROID/ECHS/LController/getStatus";
    /**
     * The field is static and shared: each loadServer call overwrites it, and url() uses whatever
     * was loaded last. getSTatus therefore sees the setting only as of the latest queue() or
     * stack() call in this process.
     */
    private static String server = "";
    /**
     * There is one queue for the process, rebuilt only when the application context changes.
     * queueContext is the context the queue was built with.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    private final IResult mResultCallback;
    private final Context mContext;

    public VolleyService(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /** The URL with the configured server in place of its scheme and host. */
    public static String url(String url) {
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /** Volley's stack for this app: it sends each request to the configured server. */
    public static HurlStack stack(Context context) {
        loadServer(context);
        // The rewriter calls url() on each request, so a later change to server takes effect on
        // this stack without building a new one.
        return new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return url(originalUrl);
            }
        });
    }

    private static void loadServer(Context context) {
        server = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("server", "");
    }

    private RequestQueue queue() {
        // The application context is used so that the static queue holds no activity. The identity
        // check below compares against that context.
        Context app = mContext.getApplicationContext();
        // The server is reloaded on every request, so a changed setting applies to the next
        // request without rebuilding the queue.
        loadServer(app);
        if (queue == null || queueContext != app) {
            if (queue != null) {
                // The old queue is stopped before it is replaced, so its dispatcher threads end.
                queue.stop();
            }
            queue = Volley.newRequestQueue(app, stack(app));
            queueContext = app;
        }
        return queue;
    }

    public void postMethodWithParameters(final String requestType, String url, final Map<String, String> params) {
        post(requestType, url, params, 15000);
    }

    /** The same as postMethodWithParameters, for calls that may take the server longer. */
    public void postMethodWithParametersTime(final String requestType, String url, final Map<String, String> params) {
        post(requestType, url, params, 60000);
    }

    private void post(final String requestType, String url, final Map<String, String> params, int timeout) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not a JSON object goes to notifyError as a ParseError, in
                    // place of notifySuccess.
                    JSONObject json = new JSONObject(response);
                    if (mResultCallback != null) {
                        mResultCallback.notifySuccess(requestType, json);
                    }
                } catch (JSONException e) {
                    if (mResultCallback != null) {
                        mResultCallback.notifyError(requestType, new ParseError(e));
                    }
                }
            }
        }, errorListener(requestType)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Entries with a null key or value are left out, since Volley's form encoding of
                // the body cannot take them.
                Map<String, String> body = new HashMap<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        body.put(entry.getKey(), entry.getValue());
                    }
                }
                return body;
            }
        };
        send(request, timeout);
    }

    public void volleyRequestRegistration(final String requestType, String url, JSONObject body) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mResultCallback != null) {
                    mResultCallback.notifySuccess(requestType, response);
                }
            }
        }, errorListener(requestType));
        send(request, 15000);
    }

    private Response.ErrorListener errorListener(final String requestType) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResultCallback != null) {
                    mResultCallback.notifyError(requestType, error);
                }
            }
        };
    }

    private void send(Request<?> request, int timeout) {
        // With zero retries each request is sent once and fails after timeout ms, so Volley never
        // repeats a POST.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses are not cached, so each call reaches the server.
        request.setShouldCache(false);
        queue().add(request);
    }

    /** Asks the server whether the session's account is active; the reply reaches the main thread. */
    public static void getSTatus(String sessionId, final GetResult result) {
        // OkHttp runs its callbacks on its own threads, and this handler moves them to the main
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // A null session is sent as an empty id.
        okhttp3.Request request = new okhttp3.Request.Builder().url(url(STATUS_URL))
                .post(new FormBody.Builder().add("id", sessionId == null ? "" : sessionId).build()).build();
        // A new OkHttpClient is made per call, and this path does not use the Volley queue.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error path passes a null response together with the IOException.
                        result.getError(null, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                ResponseBody body = response.body();
                // The body is read in full here, off the main thread, and rebuilt from the string.
                // The consumer on the main thread can then read it without network I/O. string()
                // also closes the original body.
                final okhttp3.Response buffered = response.newBuilder()
                        .body(ResponseBody.create(body.contentType(), body.string())).build();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        result.getSucess(buffered);
                    }
                });
            }
        });
    }
}
