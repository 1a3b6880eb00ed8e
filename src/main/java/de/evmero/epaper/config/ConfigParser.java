/*
 * Turns the config XML into a ParsedConfig. The caller sets configString or configStream to match
 * the sourceType given to the constructor, then calls parse. parse wraps the source in an
 * XmlPullParser positioned on the root element and hands it to ConfigXmlParser. Every checked
 * failure from reading, value parsing or object building is logged and rethrown as
 * ConfigParseException, and the input stream is closed afterwards in every case.
 */
package de.evmero.epaper.config;

import android.util.Log;
import android.util.Xml;

import de.evmero.epaper.config.exception.ConfigNotFoundException;
import de.evmero.epaper.config.exception.ConfigParseException;
import de.evmero.epaper.config.exception.StorageException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the config xml from a string or a stream.
 *
 */
public final class ConfigParser
{

    /**
     * Source text used when sourceType is LoadMode.STRING, and ignored otherwise.
     */
    public String configString;

    /**
     * Source stream used for any other sourceType. parse closes it, so a stream can be parsed only
     * once.
     */
    public InputStream configStream;

    public int sourceType;

    public ConfigParser(final int sourceType)
    {
        this.sourceType = sourceType;
    }

    public final ParsedConfig parse() throws ConfigParseException
    {

        // Only the source matching sourceType is checked, so the other field may be null.
        if (configString == null && sourceType == LoadMode.STRING)
        {
            throw new ConfigParseException("No config string given");
        }

        if (configStream == null && sourceType == LoadMode.STREAM)
        {
            throw new ConfigParseException("No config stream given");
        }

        InputStream is = null;
        ParsedConfig ret = null;
        try
        {

            // Any sourceType other than STRING reads configStream, so STREAM and unknown values
            // take the same path.
            if (sourceType == LoadMode.STRING)
            {
                is = new ByteArrayInputStream(configString.getBytes("UTF-8"));
            }
            else
            {
                is = configStream;
            }

            final XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, element names are matched by their literal prefixed
            // names.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, ConfigXmlParser.NAMESPACE);
            // Advances past the prolog to the first start tag, so ConfigXmlParser starts at the
            // root element.
            parser.nextTag();

            ConfigXmlParser xmlParser = new ConfigXmlParser();
            xmlParser.parser = parser;

            ret = xmlParser.parse();

        }
        catch (final XmlPullParserException e)
        {
            Log.e("ConfigParser", "Error parsing config.xml", e);
            throw new ConfigParseException("Error parsing config.xml: " + e);
        }
        catch (final UnsupportedEncodingException e)
        {
            Log.e("ConfigParser", "UnsupportedEncoding", e);
            throw new ConfigParseException("UnsupportedEncoding: " + e);
        }
        catch (final IOException e)
        {
            Log.e("ConfigParser", "IOException / Error while trying to remove whitespace", e);
            throw new ConfigParseException("Could not read config: " + e);
        }
        catch (final ParseException e)
        {
            Log.e("ConfigParser", "Error while parsing values", e);
            throw new ConfigParseException("Error while parsing values: " + e);
        }
        catch (final StorageException e)
        {
            Log.e("ConfigParser", "Error while creating ePaper object", e);
            throw new ConfigParseException("Error while creating ePaper object: " + e);
        }
        catch (final ConfigNotFoundException e)
        {
            Log.e("ConfigParser", "Error while creating AppConfig object", e);
            throw new ConfigParseException("Error while creating AppConfig object: " + e);
        }
        finally
        {
            // Closes either the string's byte stream or the caller's configStream. A close failure
            // is only logged, so it cannot replace the result or an exception already being
            // thrown.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (final IOException e)
                {
                    Log.e("ConfigParser", "Could no close input stream", e);
                }
            }
        }

        return ret;
    }

}
