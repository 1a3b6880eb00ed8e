/*
 * Parcelable.Creator behind AppConfigObject.CREATOR. It rebuilds objects through the
 * package-visible constructor, which delegates to the private parcel-reading one.
 */
package de.evmero.epaper.config;

import android.os.Parcel;
import android.os.Parcelable;

final class AppConfigObjectCreator implements Parcelable.Creator
{

    AppConfigObjectCreator()
    {
    }

    @Override
    public final Object createFromParcel(final Parcel source)
    {

        return new AppConfigObject(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(final int size)
    {

        return new AppConfigObject[size];
    }

}
