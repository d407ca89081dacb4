/*
 * One shared word list, filled lazily from a JSON array in the default preferences; writeWords
 * loads first, moves the word to the front and stores the whole list again.
 */
package com.branobex.edmmusic.ncs.util;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Saved search words, most recent first and each once, kept across starts.
 */
public class MySuggest {
    private static final String KEY_WORDS = "suggest_words";
    private static final MySuggest INSTANCE = new MySuggest();
    private final ArrayList<String> mWords = new ArrayList<>();
    private boolean mLoaded;

    public static MySuggest getInstance() {
        return INSTANCE;
    }

    public synchronized void ensureLoaded(Context context) {
        if (mLoaded) {
            return;
        }
        // Set before parsing, so a stored value that fails to parse is not retried and any words
        // read before the failure remain.
        mLoaded = true;
        try {
            JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_WORDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                mWords.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
    }

    public synchronized ArrayList<String> getSuggestList() {
        return new ArrayList<>(mWords);
    }

    public synchronized void writeWords(Context context, String word) {
        ensureLoaded(context);
        mWords.remove(word);
        // Removing first keeps each word once: writing b to [a, b, c] gives [b, a, c].
        mWords.add(0, word);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_WORDS, new JSONArray(mWords).toString()).apply();
    }
}
