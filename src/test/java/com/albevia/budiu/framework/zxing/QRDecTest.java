package com.albevia.budiu.framework.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRDecTest {

	/** An NV21 camera frame, white, with a QR code of text drawn at left/top, size pixels wide. */
	static byte[] frame(String text, int width, int height, int left, int top, int size) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// NV21 size: width*height luma bytes plus half as many chroma bytes; 640x480 gives 307200
		// + 153600.
		byte[] yuv = new byte[width * height * 3 / 2];
		Arrays.fill(yuv, 0, width * height, (byte) 0xF0);
		// 0x80 is neutral chroma, so the frame has no colour; only the luma plane carries the
		// code.
		Arrays.fill(yuv, width * height, yuv.length, (byte) 0x80);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				if (code.get(x, y))
					yuv[(top + y) * width + left + x] = 0x10;
		return yuv;
	}

	@Test
	public void readsTheCodeInsideTheWindowOfTheTurnedFrame() throws Exception {
		// landscape 640x480 frame, code at x 40..240, y 140..340; turned clockwise it lies at
		// x 139..339, y 40..240 of a 480x640 frame
		byte[] yuv = frame("BD0123456789", 640, 480, 40, 140, 200);
		QRDec dec = new QRDec();
		// The true flag decodes the frame turned clockwise, and the window is placed in that
		// turned frame.
		assertEquals("BD0123456789", dec.decode(yuv, 640, 480, true, 100, 0, 380, 280));
		// the same window on the unturned frame cuts the code
		assertNull(dec.decode(yuv, 640, 480, false, 100, 0, 380, 280));
		assertEquals("BD0123456789", dec.decode(yuv, 640, 480, false, 0, 100, 300, 400));
		// a window away from the code
		assertNull(dec.decode(yuv, 640, 480, true, 0, 300, 480, 640));
	}
}
