/*
 * Each address is the base address with a path appended and the client id added as the client_id
 * query parameter. Search adds q after it, and streamUrl adds client_id to a stream address the
 * API gave.
 */
package com.branobex.edmmusic.ncs.api;

import android.content.Context;
import android.net.Uri;

/**
 * Builds the API addresses from ScPrefHelper's base address, user id and client id.
 */
public class ScUrlUtil {

    private static String url(Context context, String path) {
        // appendEncodedPath does not encode the path, so callers pass segments already encoded
        // with Uri.encode; a user id of "a b" gives users/a%20b/playlists.
        return Uri.parse(ScPrefHelper.getBaseUrl(context)).buildUpon().appendEncodedPath(path)
                .appendQueryParameter("client_id", ScPrefHelper.getClientId(context)).build().toString();
    }

    public static String playlistUrl(Context context) {
        return url(context, "users/" + Uri.encode(ScPrefHelper.getUserId(context)) + "/playlists");
    }

    public static String favoritesUrl(Context context) {
        return url(context, "users/" + Uri.encode(ScPrefHelper.getUserId(context)) + "/favorites");
    }

    public static String tracksUrl(Context context, String playlistId) {
        return url(context, "playlists/" + Uri.encode(playlistId) + "/tracks");
    }

    public static String searchUrl(Context context, String query) {
        return Uri.parse(url(context, "tracks")).buildUpon().appendQueryParameter("q", query).build().toString();
    }

    public static String streamUrl(Context context, String streamUrl) {
        return Uri.parse(streamUrl).buildUpon()
                .appendQueryParameter("client_id", ScPrefHelper.getClientId(context)).build().toString();
    }
}
