package com.albevia.budiu.framework.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the values of the map options and beans to a Parcel; every read matches the
 * write of the same type, in the same order.
 */
public class ParcelableUtils {

	private ParcelableUtils() {
	}

	public static void write(Parcel dest, String value) {
		// Parcel.writeString keeps null, so a null field reads back as null.
		dest.writeString(value);
	}

	public static String readString(Parcel source) {
		return source.readString();
	}

	public static void write(Parcel dest, boolean value) {
		dest.writeByte((byte) (value ? 1 : 0));
	}

	public static boolean readBoolean(Parcel source) {
		return source.readByte() != 0;
	}

	/**
	 * flags are the value's describeContents(); -1 (the callers' mark for a null value) writes
	 * only the absent marker.
	 */
	public static void write(Parcel dest, Parcelable value, int flags) {
		if (value == null || flags == -1) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeParcelable(value, flags);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> T readParcelable(Parcel source) {
		if (source.readInt() == 0) {
			return null;
		}
		return (T) source.readParcelable(ParcelableUtils.class.getClassLoader());
	}

	/**
	 * A null list, or flags -1, is written as absent and reads back as null.
	 */
	public static void write(Parcel dest, List<? extends Parcelable> values, int flags) {
		if (values == null || flags == -1) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(values.size());
			for (Parcelable value : values) {
				dest.writeParcelable(value, flags);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> List<T> readParcelableList(Parcel source) {
		int size = source.readInt();
		if (size < 0) {
			return null;
		}
		List<T> values = new ArrayList<T>(size);
		for (int i = 0; i < size; i++) {
			values.add((T) source.readParcelable(ParcelableUtils.class.getClassLoader()));
		}
		return values;
	}
}
