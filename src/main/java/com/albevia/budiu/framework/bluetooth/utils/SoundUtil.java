/*
 * Keeps one SoundPool that loads alarm.mp3 from the app base directory and plays or pauses it.
 * initSoundPool must run before playSound or pause, which use the pool and activity it stores.
 */
package com.albevia.budiu.framework.bluetooth.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.dir.DirType;

public class SoundUtil {

	public static SoundUtil getInstance() {
		// The holder class is initialized on the first call, creating the single instance lazily.
		return SingletonContainer.instance;
	}

	private Activity mAct;
	private SoundPool sp;
	private int mSound;
	private int mStream;

	private static class SingletonContainer {
		private static SoundUtil instance = new SoundUtil();
	}

	private SoundUtil() {}

	public void initSoundPool(Activity act)
	{
		mAct = act;
		// Up to 5 concurrent streams; the sound is the alarm that EntryActivity copies out.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSound = sp.load(AppContext.getInstance().getDirectoryManager().getDirPath(DirType.APP_BASE) + "alarm.mp3", 1);
	}

	/*
	 * 参数1：循环次数 参数2：声音级别
	 */
	public void playSound(int number, float volume) {
		AudioManager am = (AudioManager) mAct.getSystemService(mAct.AUDIO_SERVICE);
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example with max 15 and current 9: volume 6 gives 6/15 = 0.4, while volume 0 falls back
		// to 9/15 = 0.6.
		float volumnRatio = volume > 0.1 ? volume / audioMaxVolumn: volumnCurrent / audioMaxVolumn;

		// Only the latest stream id is kept, so pause acts on the most recent play alone.
		mStream = sp.play(mSound, volumnRatio, volumnRatio, 1, number, 1);
	}

	public void pause()
	{
		sp.pause(mStream);
	}

}
