package de.evmero.epaper.config;

import de.evmero.epaper.config.exception.ConfigNotFoundException;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Builder class for the Application Config class.
 * To make sure we set all values correctly.
 * Every value has to be set and validated.
 * Every time a value is set it gets marked as configured.
 * On builder.build the builder checks if all fields have been set.
 * 
 */
public final class AppConfigBuilder
{
    /**
     * build() returns this same instance, so any later setter calls also change the built object.
     */
    public AppConfigObject appConfig;
    /**
     * There are five required names: kiosk, created, modified, lastUpdate and name. Because this
     * is a set, calling a setter twice still counts once.
     */
    private HashSet configuredFields;

    public AppConfigBuilder()
    {
        this.appConfig = new AppConfigObject();
        this.configuredFields = new HashSet(5);
    }

    /**
     * Wraps an existing object. All five fields must still be marked before validate passes.
     */
    public AppConfigBuilder(final AppConfigObject config)
    {
        this.appConfig = config;
        this.configuredFields = new HashSet(5);
    }

    /**
     * Set the kiosk mode
     * 
     * @param kiosk
     * @return
     */
    public final AppConfigBuilder setKiosk(final boolean kiosk)
    {
        appConfig.kiosk = kiosk;
        markConfigured("kiosk");
        return this;
    }

    /**
     * Checks if all fields are set
     * 
     * @throws ConfigNotFoundException
     */
    final void validate() throws ConfigNotFoundException
    {
        // Only the count is compared. Marking an unknown name would also count toward the five.
        if (configuredFields.size() != 5)
        {
            // a few fields were not set
            String fields = "";
            final Iterator iter = configuredFields.iterator();
            while (iter.hasNext())
            {
                // Lists the names that are set, not the missing ones. Iteration order is not
                // defined.
                fields += ((String) iter.next()) + " ";
            }

            throw new ConfigNotFoundException(String.format(
                    "Not all fields configured: %d of %d fields! (%s)", configuredFields.size(), 5,
                    fields));
        }
    }

    /**
     * Public so that code filling fields directly, as unparceling does, can still satisfy
     * validate.
     */
    public final void markConfigured(final String field)
    {
        configuredFields.add(field);
    }

    public final AppConfigObject build() throws ConfigNotFoundException
    {
        validate();
        return appConfig;
    }

    /**
     * The long values are epoch milliseconds, as used by java.util.Date.
     */
    public final AppConfigBuilder setCreatedAt(final long created)
    {
        this.appConfig.created = new Date(created);
        markConfigured("created");
        return this;
    }

    public final AppConfigBuilder setModifiedAt(final long modified)
    {
        this.appConfig.modified = new Date(modified);
        markConfigured("modified");
        return this;
    }

    public final AppConfigBuilder setLastUpdate(final long lastUpdate)
    {
        this.appConfig.lastUpdate = new Date(lastUpdate);
        markConfigured("lastUpdate");
        return this;
    }

    public final AppConfigBuilder setName(final String name)
    {
        this.appConfig.name = name;
        markConfigured("name");
        return this;
    }
}
