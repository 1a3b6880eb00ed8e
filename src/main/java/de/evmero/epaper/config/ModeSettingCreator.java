/*
 * Parcelable.Creator behind ModeSetting.CREATOR. It builds each object through the package-visible
 * constructor, which delegates to the private parcel-reading one.
 */
package de.evmero.epaper.config;

import android.os.Parcel;
import android.os.Parcelable;

final class ModeSettingCreator implements Parcelable.Creator
{

    ModeSettingCreator()
    {
    }

    @Override
    public final Object createFromParcel(final Parcel source)
    {
        return new ModeSetting(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(final int size)
    {

        return new ModeSetting[size];
    }

}
