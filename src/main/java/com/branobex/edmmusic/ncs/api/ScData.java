/*
 * Fetches JSON over HTTP and turns it into app models. retrieveTabs gets a playlist array and
 * parseTabs maps it to TabItems, while retrieveTracks maps a track array to QueueItems whose
 * descriptions carry title, genre, artwork, stream address and duration. Every fetch goes through
 * get, which fails with IOException on a timeout or any status other than 200, and through
 * readString, which reads the whole body as UTF-8.
 */
package com.branobex.edmmusic.ncs.api;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;

import com.branobex.edmmusic.ncs.model.TabItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads playlists and tracks from the API. Each call blocks, so it runs off the main thread.
 */
public class ScData {
    /**
     * Type of a tab that shows one server playlist.
     */
    public static final int TYPE_PLAYLIST = 0;
    /**
     * Key of the duration in each track description's extras; a track without "duration" gets 0.
     */
    public static final String EXTRA_DURATION = "duration";

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 15 s per read, so a stalled server ends in an IOException instead of
        // a hang.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            return readString(connection.getInputStream());
        } finally {
            // Runs both on success and when the status check throws.
            connection.disconnect();
        }
    }

    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte character that was split across two
            // reads intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static ArrayList<TabItem> retrieveTabs(String url) throws IOException, JSONException {
        return parseTabs(get(url));
    }

    /**
     * Playlists as the API gives them ([{"id", "title"}, ...]); a "type" is kept where present.
     */
    public static ArrayList<TabItem> parseTabs(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<TabItem> tabs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            TabItem item = new TabItem();
            // id is required: a missing one throws JSONException and the whole parse fails, while
            // a numeric id is coerced to its string form.
            item.setTabId(object.getString("id"));
            item.setTitle(object.optString("title"));
            item.setType(object.optInt("type", TYPE_PLAYLIST));
            tabs.add(item);
        }
        return tabs;
    }

    /**
     * Tracks ([{"id", "title", "genre", "artwork_url", "duration", "stream_url"}, ...]) as queue
     * items whose id is their index in the list.
     */
    public static ArrayList<QueueItem> retrieveTracks(String url) throws IOException, JSONException {
        JSONArray array = new JSONArray(get(url));
        ArrayList<QueueItem> tracks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Bundle extras = new Bundle();
            extras.putLong(EXTRA_DURATION, object.optLong("duration"));
            // isNull is true for both a missing and a JSON-null artwork_url, giving a null icon
            // URI; id and stream_url are required.
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(object.getString("id"))
                    .setTitle(object.optString("title"))
                    .setSubtitle(object.optString("genre"))
                    .setIconUri(object.isNull("artwork_url") ? null : Uri.parse(object.getString("artwork_url")))
                    .setMediaUri(Uri.parse(object.getString("stream_url")))
                    .setExtras(extras)
                    .build();
            // The queue id is the array index, so the third track gets 2.
            tracks.add(new QueueItem(description, i));
        }
        return tracks;
    }
}
