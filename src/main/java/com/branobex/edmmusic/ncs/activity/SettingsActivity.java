package com.branobex.edmmusic.ncs.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.branobex.edmmusic.ncs.R;

/**
 * What a user can set: the audio-effect switch that PlaybackService reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
