/*
 * Fetches the config document from a URL through HttpFetcher, either as an open InputStream or as
 * a UTF-8 string, depending on the load mode it was built with. Each method refuses the opposite
 * mode and a null URL. Every network failure is logged and rethrown as ConfigParseException,
 * carrying only the original exception's text. The results feed ConfigParser, which closes a
 * stream it is given.
 */
package de.evmero.epaper.config;

import android.util.Log;

import de.evmero.epaper.config.exception.ConfigParseException;
import de.evmero.epaper.network.HttpFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class ConfigLoader
{
    private String url;
    private int    loadMode;

    public ConfigLoader(final String url, final int loadMode)
    {
        this.url = url;
        this.loadMode = loadMode;
    }

    /**
     * Opens the url as a stream.
     * 
     * @return the input stream from the network
     * @throws ConfigParseException
     */
    public final InputStream openStream() throws ConfigParseException
    {

        InputStream inputStream = null;
        if (url == null)
            throw new ConfigParseException("No url given");

        // Only STRING is rejected, so any mode value other than STRING, not just STREAM, may open
        // a stream; loadString mirrors this for STREAM.
        if (loadMode == LoadMode.STRING)
            throw new ConfigParseException("Wrong load mode");

        final HttpFetcher fetch = new HttpFetcher();

        try
        {
            // The returned stream stays open; closing it is left to whoever reads it, as
            // ConfigParser.parse does in its finally block.
            inputStream = fetch.openStream(url);
        } catch (final MalformedURLException ex)
        {
            Log.e("ConfigLoader", "Invalid Config URL: " + url, ex);
            throw new ConfigParseException("Invalid Config URL: " + ex);
        } catch (final IOException ex)
        {
            Log.e("ConfigLoader", "Could not open config stream: " + url, ex);
            throw new ConfigParseException("Could not open config stream: " + ex);
        }

        return inputStream;
    }

    /**
     * loads the url into a string
     * 
     * @throws ConfigParseException
     */
    public final String loadString() throws ConfigParseException
    {
        String xml = "";

        if (url == null)
            throw new ConfigParseException("No url given");

        if (loadMode == LoadMode.STREAM)
            throw new ConfigParseException("Wrong load mode");

        try
        {
            final HttpFetcher fetch = new HttpFetcher();
            Log.d("HTTPFetcher", "Load string (get) " + url);
            // The whole response is read into memory and decoded as UTF-8 before returning.
            xml = new String(fetch.downloadBytes(new URL(url)), "UTF-8");
            Log.d("ConfigLoader", String.format("Loaded config.xml (size: %d)", xml.length()));
        } catch (final MalformedURLException ex)
        {
            Log.e("ConfigLoader", "Invalid Config URL: " + url, ex);
            throw new ConfigParseException("Invalid Config URL: " + ex);
        } catch (final IOException ex)
        {
            Log.e("ConfigLoader", "Error while loading config file from: " + url, ex);
            throw new ConfigParseException("Error while loading config file: " + ex);
        }

        return xml;

    }
}
