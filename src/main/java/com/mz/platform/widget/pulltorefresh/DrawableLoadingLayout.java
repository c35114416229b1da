/*
 * Plays a sound when the pull-to-refresh view enters a state that has a sound registered through
 * addSoundEvent. onPullEvent looks the state up. playSound loads each raw resource into a
 * SoundPool, created on first use, only once and afterwards plays it from its cached sample id.
 */
package com.mz.platform.widget.pulltorefresh;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;

import java.util.HashMap;

/**
 * Pull event listener that plays a raw sound when the pull reaches a given state, e.g. the
 * refresh sound on REFRESHING.
 */
public class DrawableLoadingLayout<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

	private final Context context;
	/**
	 * Maps a pull state to its raw resource id; registering the same state again replaces its
	 * sound.
	 */
	private final HashMap<PullToRefreshBase.State, Integer> soundMap = new HashMap<PullToRefreshBase.State, Integer>();
	private SoundPool soundPool;
	/**
	 * Maps a raw resource id to the SoundPool sample id that load returned for it.
	 */
	private final HashMap<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();

	public DrawableLoadingLayout(Context context) {
		// Uses the given context when getApplicationContext returns null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void addSoundEvent(PullToRefreshBase.State event, int rawResId) {
		soundMap.put(event, rawResId);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<V> refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		Integer rawResId = soundMap.get(state);
		// States without a registered sound are ignored.
		if (rawResId != null) {
			playSound(rawResId);
		}
	}

	@SuppressWarnings("deprecation")
	private void playSound(int rawResId) {
		if (soundPool == null) {
			// With a maximum of one stream, at most one of these sounds plays at a time.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// A sound is played as soon as its first load finishes.
					if (status == 0) {
						pool.play(sampleId, 1f, 1f, 0, 0, 1f);
					}
				}
			});
		}
		Integer soundId = loadedSounds.get(rawResId);
		// The first request for a resource only starts the load, and the listener above plays it
		// once loading finishes, so the first play comes late. Later requests play the stored
		// sample id directly.
		if (soundId == null) {
			loadedSounds.put(rawResId, soundPool.load(context, rawResId, 1));
		} else {
			soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
		}
	}
}
