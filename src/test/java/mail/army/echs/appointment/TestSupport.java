package mail.army.echs.appointment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mail.army.echs.appointment.Utility.PreferenceUtil;
import stubserver.StubServer;

/** Shared steps of the tests: the stub server, a logged-in member, waiting for replies. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stub server on 127.0.0.1 and points the app's server setting at it. */
    public static StubServer startServer() {
        StubServer server = new StubServer(Paths.get(System.getProperty("stub.data", "stubs/server/seed.json")));
        server.start(0);
        context().getSharedPreferences("server_setting", Context.MODE_PRIVATE).edit().putString("server", server.url()).commit();
        return server;
    }

    /** Posts form fields (name, value, ...) or, with one argument, a JSON body to the server's path. */
    public static JSONObject post(StubServer server, String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            boolean json = fields.length == 1;
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/PCMISANDROID/ECHS/" + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", json ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write((json ? fields[0] : body.toString()).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A member who signed up, verified the OTP and built the profile (preferred polyclinic pccode),
     * logged in as LoginActivity leaves the app: its login reply's content.
     */
    public static JSONObject loggedInMember(StubServer server, String email, String echsNumber, String pccode) {
        try {
            post(server, "RegisterControllerV1/setMemberDetails", "email", email, "mobileNumber", "9876543210",
                    "serviceNumber", "S" + echsNumber, "echsNumber", echsNumber, "dateOfRetirement", "2015-3-31");
            JSONObject pending = post(server, "LController/login", "email", email, "password", server.password(email));
            post(server, "MMController/checkotp", "id", pending.getString("id"), "uid", pending.getString("uuid"), "otp", server.otp(email));
            JSONObject content = post(server, "LController/login", "email", email, "password", server.password(email)).getJSONObject("content");
            JSONObject profile = new JSONObject().put("id", content.getString("session")).put("fullname", "Ravi Kumar Rao")
                    .put("aadharnumber", "123412341234").put("forceType", "ARMY").put("category", "Officer").put("rank", "Major")
                    .put("rankId", "3").put("pccode", pccode).put("polyclinicname", "").put("sex", "Male").put("maritualstatus", "Married")
                    .put("dateofbirth", "1960-5-12").put("bloodgroup", "B+").put("dependentDetails", new org.json.JSONArray());
            post(server, "RegisterControllerV1/setProfileDetails", profile.toString());
            savePrefs("session", content.getString("session"), "loginStatus", "Success", "id", content.getString("id"),
                    "loginID", email, "emaildIds", email, "ench_number", echsNumber, "pccode", pccode);
            return content;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like waitFor, but also moves the main looper's clock on, for delayed steps. */
    public static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Waits until a toast with this text has been shown. */
    public static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sets the device's active network (null: offline) and returns the one it had. */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo had = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return had;
    }

    /** Whether the intent starts in a new task, which CLEAR_TASK needs to take effect. */
    public static boolean newTask(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
    }

    public static void savePrefs(String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            PreferenceUtil.saveStringValue(context(), keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** Every TextView under the view whose text contains the given text. */
    public static List<TextView> textViews(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    public static boolean shows(Activity activity, String text) {
        return !textViews(activity.getWindow().getDecorView(), text).isEmpty();
    }
}
