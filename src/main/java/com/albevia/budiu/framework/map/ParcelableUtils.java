package com.albevia.budiu.framework.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe Parcel helpers for the map options and the beans. Every value is written with a
 * leading presence flag (1 present, 0 null) so that a null reads back as null.
 */
public class ParcelableUtils {

	public static void write(Parcel dest, String value) {
		if (value == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(value);
		}
	}

	public static String readString(Parcel source) {
		return source.readInt() == 1 ? source.readString() : null;
	}

	public static void write(Parcel dest, boolean value) {
		dest.writeInt(value ? 1 : 0);
	}

	public static boolean readBoolean(Parcel source) {
		return source.readInt() == 1;
	}

	/**
	 * flags is the value's describeContents(), or -1 for a null value.
	 */
	public static void write(Parcel dest, Parcelable value, int flags) {
		if (value == null || flags == -1) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeParcelable(value, 0);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> T readParcelable(Parcel source) {
		if (source.readInt() != 1) return null;
		return (T) source.readParcelable(ParcelableUtils.class.getClassLoader());
	}

	/**
	 * flags is the first element's describeContents(), or -1 for a null or empty list.
	 */
	public static void write(Parcel dest, List<? extends Parcelable> values, int flags) {
		if (values == null || flags == -1) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(values.size());
			for (Parcelable value : values) {
				write(dest, value, value == null ? -1 : flags);
			}
		}
	}

	public static <T extends Parcelable> List<T> readParcelableList(Parcel source) {
		int size = source.readInt();
		if (size < 0) return null;
		List<T> values = new ArrayList<T>(size);
		for (int i = 0; i < size; i++) {
			T value = readParcelable(source);
			values.add(value);
		}
		return values;
	}
}
