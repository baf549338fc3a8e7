/*
 * Creates one SoundPool on the music stream and pauses or resumes all of its streams around phone
 * calls.
 */
package com.zf;

import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Owns the game's SoundPool. A phone call pauses every sound playing, and its end resumes them.
 */
public class ZSoundPlayer {
	private static final int MAX_STREAMS = 8;
	protected AssetManager assetManager;
	protected SoundPool soundPool;

	@SuppressWarnings("deprecation")
	public ZSoundPlayer(AssetManager assetManager) {
		this.assetManager = assetManager;
		// At most MAX_STREAMS, 8, sounds play together; the constructor is deprecated, which is
		// why the warning is suppressed.
		soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	public void callStarted() {
		soundPool.autoPause();
	}

	public void callFinished() {
		// autoResume restarts only the streams that autoPause paused, so sounds that were already
		// paused stay paused.
		soundPool.autoResume();
	}
}
