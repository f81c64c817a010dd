/*
 * Builds a 200 by 100 picture with a red left half and a blue right half, loads it into a
 * CropImageView and crops it through CropImage. The first cut must be an 80 by 80 square with the
 * colour edge between its columns 39 and 40, and it must survive a round trip through a JPEG file.
 * After a quarter turn, the edge of the second cut must lie between rows 39 and 40.
 */
package com.albevia.budiu.framework.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

	@Test
	public void cropsTheRectangleAndTurnsThePicture() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// 200 x 100: left half red, right half blue.
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// The right edge is exclusive, so columns 0 to 99 are red and columns 100 to 199 stay
		// blue.
		canvas.drawRect(0, 0, 100, 100, red);

		CropImageView view = new CropImageView(act);
		CropImage crop = new CropImage(act, view, new Handler(Looper.getMainLooper()));
		view.setImageBitmapResetBase(picture, true);
		crop.crop(picture);
		// The square is 80 wide, centred: x 60..140.
		Bitmap cut = crop.cropAndSave();
		assertEquals(80, cut.getWidth());
		assertEquals(80, cut.getHeight());
		// With the cut starting at x 60, cut column 39 is picture column 99, the last red one. Cut
		// column 40 is column 100, the first blue one.
		assertEquals(Color.RED, cut.getPixel(39, 40));
		assertEquals(Color.BLUE, cut.getPixel(40, 40));

		File out = new File(act.getCacheDir(), "avatar/a.jpg");
		crop.saveTo(cut, out.getPath());
		FileInputStream in = new FileInputStream(out);
		assertEquals(80, BitmapFactory.decodeStream(in).getWidth());
		in.close();

		// A quarter turn clockwise: red ends on top, and the new square is y 60..140.
		crop.startRotate(90);
		// This runs at most 200 rounds of idling the main looper and sleeping 10 ms. It stops as
		// soon as the turn has swapped the view's bitmap, or when the rounds run out.
		for (int i = 0; i < 200 && view.getBitmap() == picture; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Bitmap turned = crop.cropAndSave();
		assertNotNull(turned);
		assertEquals(Color.RED, turned.getPixel(40, 39));
		assertEquals(Color.BLUE, turned.getPixel(40, 40));
	}
}
