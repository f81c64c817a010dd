/*
 * Copies the alarm.mp3 asset to the cache directory and decodes it with NativeMP3Decoder. The test
 * checks the stream's format, then the number and loudness of the PCM samples read until the
 * decoder reports it is finished. A text file given the .mp3 name must fail to load with -1.
 */
package com.albevia.budiu.framework.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeMP3DecoderTest {

	@Test
	public void decodesTheAlarmIntoOneSecondOfPcm() throws Exception {
		// the app copies the asset to a file and plays the file
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "alarm.mp3");
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("alarm.mp3");
		OutputStream out = new FileOutputStream(file);
		byte[] b = new byte[4096];
		// Each read is written back with only the n bytes it returned, so the last partial chunk
		// is copied exactly.
		for (int n; (n = in.read(b)) != -1;) out.write(b, 0, n);
		in.close();
		out.close();

		NativeMP3Decoder decoder = new NativeMP3Decoder();
		assertEquals(0, decoder.load(file.getPath()));
		assertEquals(1, decoder.getChannelNum());
		assertEquals(22050, decoder.getSamplerate());
		assertEquals(576, decoder.getSamplePerFrame());

		short[] buffer = new short[4096];
		int total = 0, peak = 0, n;
		// Reading stops at the first return of 0 or less. total sums the samples over all calls,
		// and peak keeps the largest absolute value seen.
		while ((n = decoder.readSamples(buffer)) > 0) {
			total += n;
			for (int i = 0; i < n; i++) peak = Math.max(peak, Math.abs(buffer[i]));
		}
		assertTrue(decoder.isFinished());
		// 1 s at 22050 Hz, give or take the encoder's padding frames
		assertTrue("samples " + total, total >= 22050 && total <= 22050 + 3 * 576);
		// A peak above 10000 rules out a stream decoded to silence.
		assertTrue("peak " + peak, peak > 10000);
		decoder.release();

		// a file that is no MP3
		File text = new File(file.getParentFile(), "not.mp3");
		out = new FileOutputStream(text);
		out.write("not an mp3 at all".getBytes());
		out.close();
		assertEquals(-1, new NativeMP3Decoder().load(text.getPath()));
	}
}
