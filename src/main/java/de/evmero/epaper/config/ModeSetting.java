/*
 * Parcelable pair of a config load mode and a URL, which can be passed through a parcel.
 */
package de.evmero.epaper.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Load mode setting with the config URL, parcelable.
 *
 */
public final class ModeSetting implements Parcelable
{
    public static final Creator CREATOR = new ModeSettingCreator();

    public int mode;

    public String url;

    public ModeSetting(final int mode, final String url)
    {
        this.mode = mode;
        this.url = url;
    }

    private ModeSetting(final Parcel parcel)
    {
        url = parcel.readString();
        final int transformMode = parcel.readInt();
        // The parcel carries a 0/1 flag, not the LoadMode value. STREAM (2) is written as 1 and
        // read back as 2. Every other mode, including unknown values, is written as 0 and comes
        // back as STRING (1).
        if (transformMode == 1)
        {
            mode = LoadMode.STREAM;
        }
        else
        {
            mode = LoadMode.STRING;
        }
    }

    ModeSetting(final Parcel parcel, final byte unused)
    {
        this(parcel);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        // The URL goes first and the flag second, the order in which the parcel constructor reads
        // them.
        dest.writeString(url);
        if (mode == LoadMode.STREAM)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
    }
}
