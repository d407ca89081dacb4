/*
 * Reads the tab list from tabs.json in the app's files directory, or from the asset of that name
 * while no such file exists, and parses it with ScData.parseTabs. toStringFromTabList turns tabs
 * into a JSON array of id, title and type objects, and writeStringToFile stores a string in that
 * private file, after which loads read it instead of the asset.
 */
package com.branobex.edmmusic.ncs.fragment;

import android.content.Context;

import com.branobex.edmmusic.ncs.api.ScData;
import com.branobex.edmmusic.ncs.model.TabItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Keeps the tab list in an app-private file, in the API's playlist format. Before the first
 * download, the list shipped in assets is used.
 */
public class TabDataUtil {
    static final String FILE_NAME = "tabs.json";

    public static ArrayList<TabItem> loadDataFiles(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            // Once any file has been written, the asset is no longer read.
            InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(FILE_NAME);
            return ScData.parseTabs(ScData.readString(in));
        } catch (IOException | JSONException e) {
            // A read or parse failure gives the caller an empty list rather than an exception.
            return new ArrayList<>();
        }
    }

    public static String toStringFromTabList(ArrayList<TabItem> tabs) throws JSONException {
        JSONArray array = new JSONArray();
        for (TabItem tab : tabs) {
            array.put(new JSONObject().put("id", tab.getTabId()).put("title", tab.getTitle()).put("type", tab.getType()));
        }
        return array.toString();
    }

    public static void writeStringToFile(Context context, String content) throws IOException {
        // MODE_PRIVATE without append replaces the whole file.
        FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            // Closed in finally, so a failed write still releases the stream.
            out.close();
        }
    }
}
