/*
 * Rebuilds EPaper objects from a Parcel through EPaper's package-level constructor and creates
 * EPaper arrays of a given size.
 */
package de.evmero.epaper.config;

import android.os.Parcel;
import android.os.Parcelable;

final class EPaperCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new EPaper(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new EPaper[size];
    }
}
