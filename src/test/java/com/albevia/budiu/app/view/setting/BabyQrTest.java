/*
 * Opens the baby's QR page and checks both its caption and the code image. The image is decoded
 * with ZXing and must carry the same chip serial that the caption shows.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.albevia.budiu.R;
import java.util.concurrent.Callable;
import org.junit.Test;

/** The baby's QR code holds the chip's serial. */
public class BabyQrTest extends MineTabCase {

	@Test
	public void showsBabyQrCode() throws Exception {
		openMineTab();
		openBaby();
		go(R.id.view_monit_baby, R.id.re_qr_mb, R.id.view_baby_qr);
		// Waits until img_qr holds a BitmapDrawable, meaning the code has been drawn into it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) page(R.id.view_baby_qr).findViewById(R.id.img_qr)).getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals("芯片编号：B0D1E0000001", text(R.id.view_baby_qr, R.id.tv_baby_qr_text));
		BitmapDrawable qr = (BitmapDrawable) ((ImageView) page(R.id.view_baby_qr).findViewById(R.id.img_qr)).getDrawable();
		// rgb() copies the bitmap's pixels into an RGBLuminanceSource, HybridBinarizer turns them
		// black and white, and QRCodeReader decodes the result. The decode throws if no code is
		// found.
		com.google.zxing.Result read = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
				new com.google.zxing.common.HybridBinarizer(rgb(qr.getBitmap()))));
		assertEquals("B0D1E0000001", read.getText());
	}
}
