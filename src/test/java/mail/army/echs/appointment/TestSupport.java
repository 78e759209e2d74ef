package mail.army.echs.appointment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /** Waits until a toast with this text has been shown. */
    public static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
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
