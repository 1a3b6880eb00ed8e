/*
 * Parcelable holder for the app's startup settings: a name, a kiosk flag and three timestamps.
 * Instances are filled through AppConfigBuilder. When an instance is rebuilt from a parcel, the
 * private constructor wraps a builder around the new object, so the same five fields are marked
 * and validated. writeToParcel and the parcel constructor must keep the same field order.
 */
package de.evmero.epaper.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import de.evmero.epaper.config.exception.ConfigNotFoundException;

import java.util.Date;

/**
 * Provides basic settings for the startup behaviour of the app
 * Do not set any Values manually.
 * Use {@see AppConfigBuilder} instead.
 * 
 */
public final class AppConfigObject implements Parcelable
{

    public static final Creator CREATOR = new AppConfigObjectCreator();
    public boolean kiosk;
    
    public String name;

    public Date created, modified, lastUpdate;
    AppConfigObject()
    { }

    private AppConfigObject(final Parcel parcel)
    {

        final AppConfigBuilder builder = new AppConfigBuilder(this);

        try
        {
            builder.setName(parcel.readString());
            // Reads follow writeToParcel's order exactly: name, kiosk byte, then created, modified
            // and lastUpdate as epoch milliseconds. Reading out of order would shift every later
            // value.
            final byte kiosk = parcel.readByte();          
            final long create = parcel.readLong();
            final long mod = parcel.readLong();
            final long update = parcel.readLong();

            builder.setKiosk(kiosk == 1);                                 
            builder.appConfig.created = new Date(create);
            builder.markConfigured("created");
            builder.appConfig.modified = new Date(mod);
            builder.markConfigured("modified");
            builder.appConfig.lastUpdate = new Date(update);
            builder.markConfigured("lastUpdate");
            builder.validate();
        } catch (final ConfigNotFoundException e)
        {
            // A validation failure is only logged, so createFromParcel still returns the partly
            // filled object.
            Log.e("AppConfigObject", "Could no unparcel AppConfigObject: " + e, e);
        }
    }

    /**
     * Package-visible entry for AppConfigObjectCreator, which cannot reach the private
     * constructor; the byte only tells the overloads apart.
     */
    AppConfigObject(final Parcel parcel, final byte unused)
    {
        this(parcel);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final String toString()
    {
        return String.format("%s - %b", name, kiosk);
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {

        dest.writeString(name);
        // Kiosk is written as 1 or 0, and the reader treats only 1 as true. All three dates must
        // be set, because getTime is called on each.
        dest.writeByte(kiosk ? (byte) 1 : (byte) 0);
        dest.writeLong(created.getTime());
        dest.writeLong(modified.getTime());
        dest.writeLong(lastUpdate.getTime());
    }

}
