/* Stand-in for the adsmobi ad SDK, which no registry serves: the members this app calls. */
package net.adsmobi.app.libs.api;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the app's remote config from the address in the app's string resource (or preference)
 * "mob_api_url", which points at the local stub server by default.
 */
public class MobAPI {
    public static final String KEY_URL = "mob_api_url";
    private final Context context;

    public MobAPI(Context context) {
        this.context = context;
    }

    /**
     * The config as JSON, or null when it can't be had.
     */
    public JSONObject getConfig() {
        try {
            String url = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_URL,
                    context.getString(context.getResources().getIdentifier(KEY_URL, "string", context.getPackageName())));
            url = Uri.parse(url).buildUpon().appendQueryParameter("package", context.getPackageName()).build().toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
