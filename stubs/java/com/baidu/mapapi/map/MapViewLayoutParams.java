// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * Places a child view of a MapView: in mapMode the view sits on a map point, by default with its
 * bottom centre there, moved yOffset pixels down; in absoluteMode its top left sits at x, y of the
 * view. align(x, y) picks the view's point that sits on the map point: x 3 left, 4 centre, 5
 * right; y 16 top, 32 centre, 80 bottom.
 */
public final class MapViewLayoutParams extends ViewGroup.LayoutParams {
	public enum ELayoutMode {
		mapMode, absoluteMode
	}

	final ELayoutMode layoutMode;
	final LatLng position;
	final int x;
	final int y;
	final int yOffset;
	int alignX = 4;
	int alignY = 80;

	MapViewLayoutParams(int width, int height, ELayoutMode layoutMode, LatLng position, int x, int y, int yOffset) {
		super(width, height);
		this.layoutMode = layoutMode;
		this.position = position;
		this.x = x;
		this.y = y;
		this.yOffset = yOffset;
	}

	public static final class Builder {
		private ELayoutMode mLayoutMode = ELayoutMode.absoluteMode;
		private LatLng mPosition;
		private int mWidth = WRAP_CONTENT;
		private int mHeight = WRAP_CONTENT;
		private int mYOffset;
		private int mAlignX = 4;
		private int mAlignY = 80;

		public Builder layoutMode(ELayoutMode mode) {
			mLayoutMode = mode;
			return this;
		}

		public Builder position(LatLng position) {
			mPosition = position;
			return this;
		}

		public Builder width(int width) {
			mWidth = width;
			return this;
		}

		public Builder height(int height) {
			mHeight = height;
			return this;
		}

		public Builder align(int alignX, int alignY) {
			mAlignX = alignX;
			mAlignY = alignY;
			return this;
		}

		public Builder yOffset(int yOffset) {
			mYOffset = yOffset;
			return this;
		}

		public MapViewLayoutParams build() {
			// With no point() in this Builder, absoluteMode views sit at 0, 0 plus yOffset; the
			// SDK's Builder takes a point.
			MapViewLayoutParams params = new MapViewLayoutParams(mWidth, mHeight, mLayoutMode, mPosition, 0, 0, mYOffset);
			params.alignX = mAlignX;
			params.alignY = mAlignY;
			return params;
		}
	}
}
