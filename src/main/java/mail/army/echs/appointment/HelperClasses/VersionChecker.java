/*
 * Runs as an AsyncTask, so the network read happens off the main thread. doInBackground ignores
 * its parameters. It opens the store page address after passing it through VolleyService.url,
 * reads the whole reply as UTF-8 text, and returns the first version value it matches. Connect and
 * read each time out after 5000 ms. Any exception, or a page without a match, gives null.
 */
package mail.army.echs.appointment.HelperClasses;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mail.army.echs.appointment.Services.VolleyService;

/**
 * Reads the latest published version of the app from its store page; null when it can't.
 */
public class VersionChecker extends AsyncTask<String, Void, String> {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.Intellobots.Tasa.ECHS.Appointments&hl=en";
    /**
     * Captures the characters after the softwareVersion marker and any spaces, up to the next
     * whitespace or '<'. For ">  1.4.2 <" the group is "1.4.2".
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)");

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(VolleyService.url(STORE_PAGE)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                page.append(line).append('\n');
            }
            reader.close();
            Matcher matcher = VERSION.matcher(page);
            return matcher.find() ? matcher.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
