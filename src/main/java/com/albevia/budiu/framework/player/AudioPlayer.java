/*
 * Plays an audio file by decoding it to 16-bit PCM and streaming that into an AudioTrack. play
 * resets any earlier session, loads a new decoder, sizes the track and a shared short buffer from
 * the stream's sample rate and channel count, then starts two threads. DecodeThread fills mBuffer
 * and sets mDecodedLen; PlayThread writes that chunk to the track and sets mDecodedLen back to 0.
 * The two threads hand off this single buffer under mWriteLock. reset must run before a new
 * session, because it stops both threads and releases the decoder and the track.
 */
package com.albevia.budiu.framework.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.albevia.budiu.framework.log.Log;

public class AudioPlayer extends BasePlayer {

	private static final String TAG = "AudioPlayer";
	/**
	 * Buffer sizes in shorts are rounded up to a multiple of this value, which must be a power of
	 * two for the mask in play to work.
	 */
	private static final int MIN_BUFFER_LEN = 4096;

	private final Object mAudioTrackLock = new Object();
	private AudioTrack mAudioTrack = null;

	private final Object mDecoderLock = new Object();
	private Decoder mDecoder;
	private short[] mBuffer = null;
	private int mDecodedLen = 0;

	private boolean mPlayOver = true;
	private boolean mDecodeFinish = false;
	private DecodeThread mDecodeThread = null;
	private PlayThread mPlayThread = null;

	@Override
	public int getCurrentPosition() {
		if (mDecoder == null)
			return 0;
		return mDecoder.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		if (mDecoder == null)
			return 0;
		// Scales the decoder's value by 1000, so a decoder duration of 215 is reported as 215000.
		return mDecoder.getDuration() * 1000;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void pause() {
		Log.v(TAG, "pause");
		if (!isPlaying())
			return;

		// The state is set before the track is paused, so PlayThread starts idling in its sleep
		// loop even if pausing the track throws.
		setPlayState(STATE_PAUSED);
		synchronized (mAudioTrackLock) {
			if (mAudioTrack != null) {
				try {
					mAudioTrack.pause();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public synchronized boolean play(String path) {
		Log.v(TAG, "play " + path);
		// Stops both threads and releases the old decoder and track, so a new session never shares
		// them with the previous one.
		reset();
		setAutoPlay(true);

		int bufferSize;
		int channelNum, samplerate, bitrate, duration, sampleperframe;
		int channelConfig;
		mPlayOver = false;
		if (mDecoder != null) {
			mDecoder.release();
		}
		if (mDecoder == null) {
			try {
				mDecoder = new NativeMP3Decoder();
			} catch (Exception e) {
				if (mOnErrorListener != null) {
					mOnErrorListener
							.onError(
									this,
									16777217,
									"exception caught in AudioPlayer.play. path = "
											+ path
											+ "\n" + e.getStackTrace());
				}
				e.printStackTrace();
				return false;
			}
		}
		// A new NativeMP3Decoder is created on every call, and creation errors are reported
		// through the error listener before any state change.
		setPlayState(STATE_PREPARING);

		synchronized (mDecoderLock) {
			if (mDecoder.load(path) == -1) {
				if (mOnErrorListener != null) {
					mOnErrorListener
							.onError(
									this,
									16777218,
									"decoder load failed. path = "
											+ path);
				}
				setPlayState(STATE_STOPPED);
				return false;
			}

			channelNum = mDecoder.getChannelNum();
			samplerate = mDecoder.getSamplerate();
			bitrate = mDecoder.getBitrate();
			duration = mDecoder.getDuration();
			sampleperframe = mDecoder.getSamplePerFrame();
		}

		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(this, MEDIA_INFO_BITRATE, bitrate);
			mOnInfoListener.onInfo(this, MEDIA_INFO_CHANNEL, channelNum);
			// Unlike getDuration, this passes the decoder's raw duration value with no scaling.
			mOnInfoListener.onInfo(this, MEDIA_INFO_DURATION, duration);
			mOnInfoListener.onInfo(this, MEDIA_INFO_SAMPLERATE, samplerate);
			mOnInfoListener.onInfo(this, MEDIA_INFO_SAMPLEPERFRAME, sampleperframe);
		}

		channelConfig = channelNum <= 1 ? AudioFormat.CHANNEL_OUT_MONO
				: AudioFormat.CHANNEL_OUT_STEREO;
		// getMinBufferSize returns bytes, and the value is doubled for the track. For example, a
		// minimum of 3528 bytes gives a 7056-byte track buffer.
		bufferSize = AudioTrack.getMinBufferSize(samplerate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT) << 1;

		if (bufferSize == AudioTrack.ERROR_BAD_VALUE
				|| bufferSize == AudioTrack.ERROR) {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, bufferSize,
						"bufferSize error in AudioPlayer.play");
			}
			setPlayState(STATE_STOPPED);
			return false;
		} else {
			try {
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						samplerate, channelConfig,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize,
						AudioTrack.MODE_STREAM);
			} catch (Exception e) {
				e.printStackTrace();
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(this, -1,
							"AudioTrack error in AudioPlayer.play. exception caught: \n"
									+ e.getStackTrace());
				}
				setPlayState(STATE_STOPPED);
				return false;
			}

			// An AudioTrack can be constructed without throwing and still be unusable, so its
			// state is checked as well.
			if (mAudioTrack == null
					|| mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(this, -1,
							"AudioTrack state error in AudioPlayer.play");
				}
				setPlayState(STATE_STOPPED);
				return false;
			} else {
				// The `+` binds tighter than the `&`, so half the byte size is rounded up to a
				// multiple of 4096 and used as a count of shorts. For example, 7056 becomes 3528,
				// then 3528 + 4095 = 7623, masked to 4096 shorts.
				bufferSize = (bufferSize >> 1)
						+ MIN_BUFFER_LEN - 1
						& ~(MIN_BUFFER_LEN - 1);
				// The buffer is reused across sessions when the computed length is unchanged.
				if (mBuffer == null || mBuffer.length != bufferSize) {
					mBuffer = null;
					mBuffer = new short[bufferSize];
				}

				setPlayState(STATE_PREPARED);
				// The prepared callback runs before the track starts and before either thread
				// exists.
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(this);
				}

				/* 自动播放 */
				if (mAutoPlay) {
					synchronized (mAudioTrackLock) {
						if (mAudioTrack != null) {
							try {
								mAudioTrack.play();
							} catch (Exception e) {
								e.printStackTrace();
								if (mOnErrorListener != null) {
									mOnErrorListener.onError(this,
											-1, "AudioTrack play error in AudioPlayer.play. exception caught: \n" + e.getStackTrace());
								}
								setPlayState(STATE_STOPPED);
								return false;
							}
						}
					}
					setPlayState(STATE_PLAYING);
				} else {
					setPlayState(STATE_PAUSED);
				}

				/* 解码线程 */
				mDecodeThread = new DecodeThread();
				mDecodeThread.setName("decode_thread");

				/* 播放线程 */
				mPlayThread = new PlayThread();
				mPlayThread.setName("play_thread");

				// The decode thread starts first, but order is not required, because
				// writePCMAudioData waits until data arrives or decoding finishes.
				mDecodeThread.start();
				mPlayThread.start();
			}
		}
		return true;
	}

	class PlayThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (!mPlayOver) {
				if (isStopped())
					break;

				// While paused, nothing is written, and the loop polls every 100 ms. An interrupt
				// from reset ends the thread here or in the sleep below.
				while (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}
				writePCMAudioData();

				try {
					Thread.sleep(20);
				} catch (Exception e) {
					return;
				}
			}
		}
	}

	class DecodeThread extends Thread {
		/**
		 * Set once the decoder returns no samples and reports it is done. It is acted on at the
		 * top of the next iteration, after the 30 ms sleep.
		 */
		private boolean finished = false;

		@Override
		public void run() {
			super.run();
			Log.i(TAG, "decoder is running...");
			while (!mPlayOver) {
				if (finished) {
					synchronized (mAudioTrackLock) {
						// mPlayOver is set under the track lock, so writePCMAudioData cannot write
						// to the track after this stop.
						mPlayOver = true;
						try {
							// An IllegalStateException from stop is ignored, so completion is
							// still reported.
							mAudioTrack.stop();
						} catch (IllegalStateException e) {
						}
					}
					Log.i(TAG, "finish decoding!");
					setPlayState(STATE_COMPLETED);
					if (mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(AudioPlayer.this);
					}
					break;
				}

				if (isStopped())
					break;
				// A zero sample count with an unfinished decoder leaves finished false, and the
				// loop tries again.
				int samples = decodingSamples();
				if (samples == 0)
					finished = decodingFinished();

				try {
					Thread.sleep(30);
				} catch (Exception e) {
					break;
				}
			}
			Log.i(TAG, "decoder is stopping...");
		}
	};

	/**
	 * Guards the hand-off of mBuffer, mDecodedLen and mDecodeFinish between the two threads.
	 */
	final Object mWriteLock = new Object();

	private void writePCMAudioData() {
		synchronized (mWriteLock) {
			// Waits in 10 ms slices until the decoder has filled the buffer or finished. An
			// interrupt returns without writing.
			while (mDecodedLen <= 0 && !mDecodeFinish) {
				try {
					mWriteLock.wait(10);
				} catch (InterruptedException e) {
					return;
				}
			}

			int number = 0;
			if (mDecodedLen > 0) {
				synchronized (mAudioTrackLock) {
					// Skips the write once playback is over, because the track may already be
					// stopped or released.
					if (!mPlayOver) {
						number = mAudioTrack.write(mBuffer, 0, mDecodedLen);
					}
				}
				if (number == AudioTrack.ERROR_INVALID_OPERATION
						|| number == AudioTrack.ERROR_BAD_VALUE) {
					if (mOnErrorListener != null) {
						mOnErrorListener
								.onError(this, number,
										"write error in AudioPlayer.writePCMData");
					}
				}
				// Emptying the length marks the buffer free for the decoder, even if the write
				// reported an error.
				mDecodedLen = 0;
			}
			// Wakes the decode thread waiting in decodingSamples for the buffer to empty.
			mWriteLock.notifyAll();
		}
	}

	private int decodingSamples() {
		synchronized (mWriteLock) {
			// The decoder may not overwrite mBuffer until PlayThread has consumed the previous
			// chunk.
			while (mDecodedLen > 0) {
				try {
					mWriteLock.wait(10);
				} catch (InterruptedException e) {
					return 0;
				}
			}

			int cn = 0;
			synchronized (mDecoderLock) {
				mDecodedLen = mDecoder.readSamples(mBuffer);
				// Clearing the low bit rounds down to an even number of shorts. For example, 1153
				// becomes 1152.
				mDecodedLen = (mDecodedLen >> 1) << 1;
				if(mDecodedLen == 0){
					// isFinished is only consulted when nothing was read.
					mDecodeFinish = mDecoder.isFinished();
				}else {
					cn = mDecoder.getChannelNum();
				}
			}

			int ret = 0;
			if (mDecodedLen > 0 && cn > 0) {
				// Converts shorts to samples per channel. For example, 2304 shorts in stereo give
				// 1152.
				ret = mDecodedLen / cn;
			}
			mWriteLock.notifyAll();
			return ret;
		}
	}

	private boolean decodingFinished() {
		return mDecodeFinish;
	}

	public void prepareStop() {
		// Only raises the flag that both thread loops check. It does not join the threads or
		// release anything.
		mPlayOver = true;
	}

	@Override
	public boolean playAsync(String url) {
		return false;
	}

	@Override
	public void release() {
		Log.v(TAG, "release");
		reset();
		// Listeners are cleared after reset, so its final STATE_STOPPED change is still reported.
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnPreparedListener = null;
		mOnStateChangedListener = null;
		mOnInfoListener = null;
	}

	@Override
	public synchronized void reset() {
		Log.v(TAG, "reset");
		prepareStop();
		// Interrupting wakes any sleep or wait so the thread exits, and join blocks until it has
		// ended before the decoder and track are released.
		if (mDecodeThread != null && mDecodeThread.isAlive()) {
			try {
				mDecodeThread.interrupt();
				mDecodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mDecodeThread = null;
		}

		if (mPlayThread != null && mPlayThread.isAlive()) {
			try {
				mPlayThread.interrupt();
				mPlayThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayThread = null;
		}
		synchronized (mDecoderLock) {
			if (mDecoder != null) {
				mDecoder.release();
			}
			mDecodedLen = 0;
			mDecodeFinish = false;
			mDecoder = null;
		}
		synchronized (mAudioTrackLock) {
			if (mAudioTrack != null
					&& mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack = null;
			}
		}
		setPlayState(STATE_STOPPED);
	}

	@Override
	public void resume() {
		Log.v(TAG, "resume");
		// Only acts from STATE_PAUSED. If the track refuses to play, the state stays paused.
		if (!isPaused()) {
			Log.i(TAG, "not paused");
			return;
		}
		synchronized (mAudioTrackLock) {
			if (mAudioTrack != null) {
				try {
					mAudioTrack.play();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return;
				}
			}
		}
		setPlayState(STATE_PLAYING);
	}

	@Override
	public void seekTo(int mesc) {
		// Holds the decoder lock so a seek never overlaps a readSamples call in decodingSamples.
		synchronized (mDecoderLock) {
			if (mDecoder != null) {
				mDecoder.seekTo(mesc);
			}
		}
	}

	@Override
	public void setLooping(boolean b) {
	}

	@Override
	public void setMute(boolean is_mute) {
	}

	@Override
	public void setVolume(float left, float right) {
		if (mAudioTrack != null) {
			mAudioTrack.setStereoVolume(left, right);
		}
	}
}
