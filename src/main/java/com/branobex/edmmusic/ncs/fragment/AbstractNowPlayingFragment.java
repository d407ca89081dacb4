/*
 * Base now-playing fragment that adds the player menu (off-timer, screenshot sharing, system
 * volume panel, equalizer) and runs an off-timer dialog. Timer state lives in preferences as an
 * enabled flag, a length in minutes and a start time in milliseconds, and the remaining time is
 * always recomputed as length*60 minus elapsed seconds. While the dialog is open, a single-thread
 * scheduler posts updateProgress to the main-thread Handler once a second. When the remaining time
 * reaches zero, updateProgress disables the timer, dismisses the dialog and sends PlaybackService
 * its stop action. Subclasses supply the page itself and onPageActive.
 */
package com.branobex.edmmusic.ncs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.service.OffTimerReceiver;
import com.branobex.edmmusic.ncs.service.PlaybackService;
import com.branobex.edmmusic.ncs.util.IntentUtil;
import com.branobex.edmmusic.ncs.util.ParseUtil;
import com.branobex.edmmusic.ncs.util.PreferencesUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The base fragment that needs to be implemented to display audio player
 */
public abstract class AbstractNowPlayingFragment extends AbstractMediaPlaybackControlsFragment {

	/**
	 * Kept so updateProgress can dismiss the dialog when the countdown runs out.
	 */
	private AlertDialog alertDialog;
	/**
	 * Countdown label of the most recently built dialog; null until showAlertDialogTimer first
	 * runs, which updateProgress checks before touching it.
	 */
	private TextView txtTimer;

	/**
	 * Reached only through mHandler, so the view updates in updateProgress run on the Handler's
	 * thread, not the scheduler thread.
	 */
	private final Runnable mUpdateProgressTask = new Runnable() {
		@Override
		public void run() {
			updateProgress();
		}
	};
	/**
	 * Handle of the repeating tick; replaced by scheduleSeekbarUpdate and cancelled by
	 * stopSeekbarUpdate.
	 */
	private ScheduledFuture<?> mScheduleFuture;
	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * One background thread per fragment instance; it is shut down in onDestroy, after which
	 * scheduleSeekbarUpdate does nothing.
	 */
	private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
	private Activity activity;
	/**
	 * Static, so all instances share it and each onCreate overwrites it.
	 */
	private static boolean isAudioEffectAvailable;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		activity = getActivity();
		isAudioEffectAvailable = IntentUtil.isEffectsAvailable(activity);
		// The return value is ignored; the call is made for its side effect of clearing the
		// enabled flag of an already expired timer, so the menu icon is not tinted for it.
		isStopMediaplayerFromTimer(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_nowplaying, menu);
		menu.findItem(R.id.action_equalizer).setVisible(isAudioEffectAvailable);
		// Any failure while tinting the timer icon is swallowed so the rest of the menu still
		// shows.
		try {
			Drawable iconTimer = menu.findItem(R.id.action_timer).getIcon();
			if (iconTimer != null) {
				if (PreferencesUtil.isEnableOffTimer(getActivity())) {
					iconTimer.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_timer_on), PorterDuff.Mode.SRC_IN);
				} else {
					iconTimer.clearColorFilter();
				}
			}
		} catch (Exception ignored) {

		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the menu so the timer icon tint matches preferences changed while the fragment
		// was paused.
		invalidateOptionsMenu();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tick is cancelled before the executor is shut down; after shutdown, no new task can
		// be scheduled.
		stopSeekbarUpdate();
		if (mExecutorService != null) {
			mExecutorService.shutdown();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_timer:
				showAlertDialogTimer();
				break;
			case R.id.action_share:
				captureAndShare();
				break;
			case R.id.action_volume:
				final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
				final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Writes back the current volume unchanged; the call exists only for FLAG_SHOW_UI,
				// which brings up the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
				break;
			case R.id.action_equalizer:
				// The audio-effect preference is switched on before the equalizer screen opens.
				PreferencesUtil.putAudioEffectEnable(getActivity(), true);
				IntentUtil.navigateToEqualizer(activity);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
		super.onPlaybackStateChanged(state);
		// The menu is refreshed on every state but PLAYING.
		if (state != null && state.getState() != PlaybackStateCompat.STATE_PLAYING)
			invalidateOptionsMenu();
	}

	protected void invalidateOptionsMenu() {
		ActivityCompat.invalidateOptionsMenu(activity);
	}

	protected ActionBar getSupportActionBar() {
		// Assumes the host activity is an AppCompatActivity.
		return ((AppCompatActivity) activity).getSupportActionBar();
	}

	/**
	 * Renders the window's decor view to capture.jpg in the cache directory, overwriting any
	 * earlier capture, then shares it with a store link built from the package name; any exception
	 * ends in a toast.
	 */
	private void captureAndShare() {
		try {
			final File file = new File(StorageUtils.getCacheDirectory(activity), "capture.jpg");
			View decorView = activity.getWindow().getDecorView();
			// The drawing cache must be enabled for getDrawingCache to return a bitmap; it is
			// destroyed once the JPEG is written.
			decorView.setDrawingCacheEnabled(true);
			Bitmap bm = decorView.getDrawingCache();
			if (bm != null) {
				// try-with-resources closes the stream before the file is checked and shared.
				try (FileOutputStream out = new FileOutputStream(file)) {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				decorView.destroyDrawingCache();
				if (file.exists()) {
					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					shareIntent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + activity.getPackageName());
					activity.startActivity(shareIntent);
				}
			}
		} catch (Exception e) {
			Toast.makeText(activity, R.string.toast_error_promo_app, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Example: a 30-minute timer gives totalTime 1800; 1000 seconds after start, playTime is 1000,
	 * so the label shows "13:20'".
	 */
	private void updateProgress() {
		try {
			if (txtTimer != null) {
				// The cast binds before the multiplication, so the stored minutes are truncated to
				// an int and then turned into seconds.
				int totalTime = (int) PreferencesUtil.getOffTimer(activity) * 60;
				long startTimer = System.currentTimeMillis() - PreferencesUtil.getStartTimer(activity);
                int playTime = (int) (startTimer / 1000);
				// On expiry, dismissing the dialog fires its dismiss listener, which cancels this
				// repeating tick.
				if (totalTime - playTime <= 0) {
					PreferencesUtil.putEnableOffTimer(activity, false);
					txtTimer.setText("00:00");
					invalidateOptionsMenu();
					if (alertDialog != null) {
						alertDialog.dismiss();
					}
					activity.startService(new Intent(activity, PlaybackService.class).setAction(PlaybackService.ACTION_STOP_CMD));
				} else {
					txtTimer.setText(DateUtils.formatElapsedTime(totalTime - playTime) + "'");
					txtTimer.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, so the next tick tries again.
			e.printStackTrace();
		}
	}


	/**
	 * Schedules the off-timer alarm and a task that updates the
	 * remaining time every second.
	 */
	private void scheduleSeekbarUpdate() {
		// Cancelling first keeps at most one repeating tick alive.
		stopSeekbarUpdate();
		// Scheduling on a shut-down executor would be rejected, so nothing runs after onDestroy.
		if (!mExecutorService.isShutdown()) {
			int totalTime = (int) PreferencesUtil.getOffTimer(activity) * 60;
			long startTimer = System.currentTimeMillis() - PreferencesUtil.getStartTimer(activity);
			// Same remaining-time formula as updateProgress; a 15-minute timer started just now
			// gives 900 seconds for the alarm.
			int thisTime = (int) (startTimer / 1000);
            OffTimerReceiver.cancelAlarm(activity);
            OffTimerReceiver.scheduleAlarm(activity, totalTime - thisTime);
			// The first tick comes after 100 ms, then one every 1000 ms; the task only posts to
			// mHandler.
			mScheduleFuture =
					mExecutorService.scheduleAtFixedRate(
							new Runnable() {
								@Override
								public void run() {
									mHandler.post(mUpdateProgressTask);
								}
							}, 100,
							1000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Stops the future update task from updating the progress.
	 */
	private void stopSeekbarUpdate() {
		if (mScheduleFuture != null) {
			// cancel(false) does not interrupt a tick in progress, and an update already posted to
			// the Handler may still run.
			mScheduleFuture.cancel(false);
		}
	}

	private void showAlertDialogTimer() {
		// A new view is inflated on each call, and txtTimer is repointed to this dialog's label.
		View view = activity.getLayoutInflater().inflate(R.layout.layout_timer, null);
		txtTimer = (TextView) view.findViewById(R.id.time);
		final SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switchWidget);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		RadioButton radio1 = (RadioButton) view.findViewById(R.id.radio1);
		RadioButton radio2 = (RadioButton) view.findViewById(R.id.radio2);
		RadioButton radio3 = (RadioButton) view.findViewById(R.id.radio3);
		RadioButton radio4 = (RadioButton) view.findViewById(R.id.radio4);
		// List order gives the preset indices 0 to 3 used by setCheckedRadioButton, getTimeTag and
		// getIndexFromOffTimer.
		final List<RadioButton> radioButtons = Arrays.asList(radio1, radio2, radio3, radio4);

		switchCompat.setChecked(PreferencesUtil.isEnableOffTimer(activity));

		// With a timer already on, the matching preset is checked again and the countdown resumes.
		if (switchCompat.isChecked()) {
			setCheckedRadioButton(radioButtons, getIndexFromOffTimer(radioButtons));
			invalidateOptionsMenu();
			scheduleSeekbarUpdate();
		}
		// Shared by the four radios and the switch. Radios map to fixed presets of 15, 30, 60 and
		// 90 minutes. For the switch, the index and minutes come from the checked radio's tag, or
		// 0 and 15 if none is checked.
		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = ((CompoundButton) v).isChecked();
				int index = -1;
				int timerEach = 15; // minutes
				switch (v.getId()) {
					case R.id.switchWidget:
						int[] times = getTimeTag(radioButtons);
						index = times[0];
						timerEach = times[1];
						break;
					case R.id.radio1:
						index = 0;
						timerEach = 15;
						break;
					case R.id.radio2:
						index = 1;
						timerEach = 30;
						break;
					case R.id.radio3:
						index = 2;
                        timerEach = 60;
						break;
					case R.id.radio4:
						index = 3;
                        timerEach = 90;
						break;
				}
				// CompoundButton notifies its listener only when the state actually changes, so
				// this call does not loop back into onClick.
				switchCompat.setChecked(isChecked);
				txtTimer.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
				txtTimer.setText(DateUtils.formatElapsedTime(timerEach * 60L) + "'");
				PreferencesUtil.putEnableOffTimer(activity, isChecked);
				PreferencesUtil.putOffTimer(activity, timerEach);
				// Every change restarts the countdown from now, including turning the timer off.
				PreferencesUtil.putStartTimer(activity, System.currentTimeMillis());
				invalidateOptionsMenu();
				if (!isChecked) {
					setCheckedRadioButton(radioButtons, -1);
					stopSeekbarUpdate();
				} else {
					setCheckedRadioButton(radioButtons, index);
					scheduleSeekbarUpdate();
				}
			}
		};
		radio1.setOnClickListener(listener);
		radio2.setOnClickListener(listener);
		radio3.setOnClickListener(listener);
		radio4.setOnClickListener(listener);
		// Switch toggles go through the same listener, passing the switch as the view.
		switchCompat.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onClick(buttonView);
			}
		});
		// Progress is in minutes and starts at the stored length.
		seekBar.setProgress((int) PreferencesUtil.getOffTimer(activity));
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int timerEach = seekBar.getProgress();
				// A drag to 0 is treated as 1 minute, so the timer never starts at zero; e.g.
				// progress 45 gives "45:00'".
				if (timerEach == 0) timerEach = 1;
				switchCompat.setChecked(true);
				txtTimer.setVisibility(View.VISIBLE);
				txtTimer.setText(DateUtils.formatElapsedTime(timerEach * 60L) + "'");
				PreferencesUtil.putEnableOffTimer(activity, true);
				PreferencesUtil.putOffTimer(activity, timerEach);
				PreferencesUtil.putStartTimer(activity, System.currentTimeMillis());
				// A value chosen on the seek bar clears all radios, even if it equals a preset.
				setCheckedRadioButton(radioButtons, -1);
				invalidateOptionsMenu();
				scheduleSeekbarUpdate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Ticks pause while dragging so they do not overwrite the previewed value;
				// releasing the bar schedules them again.
				stopSeekbarUpdate();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Preview only; nothing is stored until the touch ends.
				txtTimer.setText(DateUtils.formatElapsedTime((progress == 0 ? 1 : progress) * 60L) + "'");
			}
		});

		alertDialog = new AlertDialog.Builder(activity)
				.setView(view)
				.setTitle(R.string.app_name)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Closing the dialog stops only the label updates; the timer values stay
						// in preferences.
						stopSeekbarUpdate();
					}
				}).show();
	}


	/**
	 * Static, so it can be used without a fragment. It returns true only when the timer is enabled
	 * and its time has passed, and in that case it also clears the enabled flag; a disabled timer
	 * gives false.
	 */
	public static boolean isStopMediaplayerFromTimer(Context context) {
		boolean isStopMediaplayerFromTimer = false;
		if (PreferencesUtil.isEnableOffTimer(context)){
			int totalTime = (int) PreferencesUtil.getOffTimer(context) * 60;
			long startTimer = System.currentTimeMillis() - PreferencesUtil.getStartTimer(context);
			int thisTime = (int) (startTimer / 1000);
			if (totalTime - thisTime <= 0) {
				PreferencesUtil.putEnableOffTimer(context, false);
				isStopMediaplayerFromTimer = true;
			}
		}
		return isStopMediaplayerFromTimer;
	}

	/**
	 * An index of -1, or any other index outside the list, unchecks every radio.
	 */
	private void setCheckedRadioButton(List<RadioButton> radioButtons, int index) {
		for (int i = 0; i < radioButtons.size(); i++) {
			radioButtons.get(i).setChecked(index == i);
		}
	}

	/**
	 * Returns {index, minutes} for the first checked radio, with the minutes parsed from its
	 * string tag (0 if unparsable); with none checked it returns {0, 15}.
	 */
	private int[] getTimeTag(List<RadioButton> radioButtons) {
        for (int i = 0; i < radioButtons.size(); i++) {
            RadioButton rbtn = radioButtons.get(i);
            if (rbtn.isChecked()) {
                return new int[]{i, ParseUtil.parseInt((String) rbtn.getTag(), 0)};
            }
        }
		return new int[]{0, 15};
	}

	/**
	 * Maps a stored length of 15, 30, 60 or 90 to index 0 to 3. Any other length, such as one set
	 * on the seek bar, or an empty list gives -1.
	 */
	private int getIndexFromOffTimer(List<RadioButton> radioButtons) {
        int offTimer = (int) PreferencesUtil.getOffTimer(activity);
		for (int i = 0; i < radioButtons.size(); i++) {
            if (offTimer == 15) return 0;
            else if (offTimer == 30) return 1;
            else if (offTimer == 60) return 2;
            else if (offTimer == 90) return 3;
		}
		return -1;
	}

	/**
	 * Called when page displays or hides
	 */
	public abstract void onPageActive(boolean active);

}
