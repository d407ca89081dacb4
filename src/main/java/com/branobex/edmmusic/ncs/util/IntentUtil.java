/*
 * Opens the system audio effects panel for the playback service's audio session, and reports
 * whether any activity can show it.
 */
package com.branobex.edmmusic.ncs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.branobex.edmmusic.ncs.service.PlaybackService;

public class IntentUtil {
    private static final int REQUEST_EQUALIZER = 11;

    private static Intent equalizerIntent() {
        return new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
    }

    /**
     * Whether an installed activity answers the audio effects control panel intent.
     */
    public static boolean isEffectsAvailable(Context context) {
        // resolveActivity returns null when nothing handles the intent.
        return equalizerIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public static void navigateToEqualizer(Activity activity) {
        // The session id is 0 until the service has created a player; the result comes back under
        // request code 11.
        activity.startActivityForResult(equalizerIntent()
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PlaybackService.getAudioSessionId())
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, activity.getPackageName())
                .putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC), REQUEST_EQUALIZER);
    }
}
