/*
 * Reads and writes API settings in the default shared preferences. Getters fall back to the string
 * resource only when the key is missing, so any stored value, even an empty one, wins over the
 * default.
 */
package com.branobex.edmmusic.ncs.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.branobex.edmmusic.ncs.R;

/**
 * The API settings: base address, user id and client id, each defaulting to a string resource.
 */
public class ScPrefHelper {
    public static final String KEY_BASE_URL = "api_base_url";
    private static final String KEY_USER_ID = "api_user_id";
    private static final String KEY_CLIENT_ID = "api_client_id";

    private static String get(Context context, String key, int defId) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(defId));
    }

    private static void put(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next get already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getBaseUrl(Context context) {
        return get(context, KEY_BASE_URL, R.string.api_base_url);
    }

    public static String getUserId(Context context) {
        return get(context, KEY_USER_ID, R.string.api_user_id);
    }

    public static void putUserId(Context context, String userId) {
        put(context, KEY_USER_ID, userId);
    }

    public static String getClientId(Context context) {
        return get(context, KEY_CLIENT_ID, R.string.api_client_id);
    }

    public static void putClientId(Context context, String clientId) {
        put(context, KEY_CLIENT_ID, clientId);
    }
}
