// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/** null for a null bitmap. */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return image == null ? null : new BitmapDescriptor(image);
	}

	/** Decodes a drawable of the context given to SDKInitializer; null if it cannot be decoded. */
	public static BitmapDescriptor fromResource(int resourceId) {
		Context context = SDKInitializer.getContext();
		if (context == null) return null;
		return fromBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId));
	}
}
