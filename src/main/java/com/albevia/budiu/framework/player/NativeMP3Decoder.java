package com.albevia.budiu.framework.player;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

import com.albevia.budiu.framework.log.Log;

/**
 * MP3 decoder for AudioPlayer: turns an MP3 file into 16-bit interleaved PCM for AudioTrack. The
 * frame decoding is done by javazoom jlayer.
 */
public class NativeMP3Decoder implements Decoder {

	private static final String TAG = "NativeMP3Decoder";

	private String mPath;
	private InputStream mInput;
	private Bitstream mBitstream;
	private javazoom.jl.decoder.Decoder mDecoder;

	private int mChannelNum;
	private int mSamplerate;
	private int mBitrate;
	private int mDuration; // seconds
	private int mSamplePerFrame;
	private float mMsPerFrame;

	private int mFrames; // frames decoded since the start of the stream
	private short[] mPending; // decoded samples of the last frame not yet handed out
	private int mPendingPos;
	private int mPendingLen;

	private boolean mFinished = true;
	private boolean mReleased = true;

	@Override
	public String[] getFormats() {
		return new String[] { "mp3" };
	}

	/**
	 * Opens the file and reads its first frame header. Returns 0, or -1 when the file cannot be
	 * read or holds no MP3 frame.
	 */
	@Override
	public synchronized int load(String address) {
		release();
		File file = new File(address);
		try {
			open(address);
			Header header = mBitstream.readFrame();
			if (header == null) {
				release();
				return -1;
			}
			mChannelNum = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
			mSamplerate = header.frequency();
			mBitrate = header.bitrate();
			mMsPerFrame = header.ms_per_frame();
			mDuration = (int) (header.total_ms((int) file.length()) / 1000);
			if (header.layer() == 1) {
				mSamplePerFrame = 384;
			} else if (header.layer() == 2 || header.version() == Header.MPEG1) {
				mSamplePerFrame = 1152;
			} else {
				mSamplePerFrame = 576;
			}
			// the header is read again by the first decoding round
			mBitstream.unreadFrame();
		} catch (IOException e) {
			Log.e(TAG, "load " + address + ": " + e);
			release();
			return -1;
		} catch (BitstreamException e) {
			Log.e(TAG, "load " + address + ": " + e);
			release();
			return -1;
		}
		mPath = address;
		mReleased = false;
		mFinished = false;
		return 0;
	}

	private void open(String address) throws IOException {
		mInput = new BufferedInputStream(new FileInputStream(address));
		mBitstream = new Bitstream(mInput);
		mDecoder = new javazoom.jl.decoder.Decoder();
		mFrames = 0;
		mPendingPos = 0;
		mPendingLen = 0;
	}

	/**
	 * Decodes the next frame into mPending; false at the end of the stream or on a broken frame.
	 */
	private boolean decodeFrame() {
		try {
			Header header = mBitstream.readFrame();
			if (header == null) {
				return false;
			}
			SampleBuffer output = (SampleBuffer) mDecoder.decodeFrame(header, mBitstream);
			mBitstream.closeFrame();
			mFrames++;
			int len = output.getBufferLength();
			if (mPending == null || mPending.length < len) {
				mPending = new short[len];
			}
			System.arraycopy(output.getBuffer(), 0, mPending, 0, len);
			mPendingPos = 0;
			mPendingLen = len;
			return true;
		} catch (JavaLayerException e) {
			Log.e(TAG, "decode " + mPath + ": " + e);
			return false;
		} catch (RuntimeException e) {
			// jlayer throws index errors on a truncated last frame
			Log.e(TAG, "decode " + mPath + ": " + e);
			return false;
		}
	}

	@Override
	public boolean isReleased() {
		return mReleased;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public synchronized void release() {
		if (mBitstream != null) {
			try {
				mBitstream.close();
			} catch (BitstreamException e) {
				Log.e(TAG, "close: " + e);
			}
		}
		mBitstream = null;
		mInput = null;
		mDecoder = null;
		mPendingLen = 0;
		mPendingPos = 0;
		mReleased = true;
		mFinished = true;
	}

	@Override
	public synchronized int readSamples(float[] samples) {
		short[] pcm = new short[samples.length];
		int n = readSamples(pcm);
		for (int i = 0; i < n; i++) {
			samples[i] = pcm[i] / 32768f;
		}
		return n;
	}

	/**
	 * Fills samples with interleaved 16-bit PCM, decoding as many frames as fit. Returns the
	 * number of shorts written; 0 with isFinished() true is the end of the stream.
	 */
	@Override
	public synchronized int readSamples(short[] samples) {
		if (mReleased || mFinished) {
			return 0;
		}
		int count = 0;
		while (count < samples.length) {
			if (mPendingPos >= mPendingLen) {
				if (!decodeFrame()) {
					mFinished = true;
					break;
				}
			}
			int n = Math.min(samples.length - count, mPendingLen - mPendingPos);
			System.arraycopy(mPending, mPendingPos, samples, count, n);
			mPendingPos += n;
			count += n;
		}
		return count;
	}

	/**
	 * Restarts the stream and skips whole frames up to the given millisecond.
	 */
	@Override
	public synchronized void seekTo(int mesc) {
		if (mReleased || mPath == null) {
			return;
		}
		try {
			if (mBitstream != null) {
				mBitstream.close();
			}
			open(mPath);
			mFinished = false;
			int skip = mMsPerFrame > 0 ? (int) (mesc / mMsPerFrame) : 0;
			for (int i = 0; i < skip; i++) {
				Header header = mBitstream.readFrame();
				if (header == null) {
					mFinished = true;
					break;
				}
				mBitstream.closeFrame();
				mFrames++;
			}
		} catch (IOException e) {
			Log.e(TAG, "seek " + mPath + ": " + e);
			mFinished = true;
		} catch (BitstreamException e) {
			Log.e(TAG, "seek " + mPath + ": " + e);
			mFinished = true;
		}
	}

	@Override
	public int getChannelNum() {
		return mChannelNum;
	}

	@Override
	public int getSamplerate() {
		return mSamplerate;
	}

	@Override
	public int getBitrate() {
		return mBitrate;
	}

	/**
	 * Length of the stream in seconds.
	 */
	@Override
	public int getDuration() {
		return mDuration;
	}

	/**
	 * Position in milliseconds of the frames decoded so far.
	 */
	@Override
	public int getCurrentPosition() {
		return (int) (mFrames * mMsPerFrame);
	}

	@Override
	public int getSamplePerFrame() {
		return mSamplePerFrame;
	}
}
