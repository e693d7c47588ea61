/*
 * Converts a Parcelable to the raw bytes of a Parcel and back. The creator must match the type
 * that wrote the bytes, or reading fails or yields garbage.
 */
package com.qy.kktv.home.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes (for intent extras and alarms) and back.
 */
public class ParcelUtils {

    public static byte[] toByteArray(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flags are 0, so no write-return semantics apply.
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // The pooled Parcel is released in finally, so it is freed even if writing throws.
            parcel.recycle();
        }
    }

    public static <T> T toParcelable(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data. Without rewinding, the
            // creator would read past it.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
