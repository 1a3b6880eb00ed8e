/*
 * Fetches one account's coupling state off the main thread. It posts the account name and auth
 * token as form fields to the configured coupling URL. It parses a 200 JSON reply into the state,
 * marks the state fetched and reports to the state's listener. An IOException or JSONException
 * also marks the state fetched and reports onError instead.
 */
package de.evmero.epaper.coupling;

import android.util.Log;

import com.squareup.okhttp.OkUrlFactory;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * This class is a helper that handles all the io required in a separate thread.
 */
final class CouplingFetchTask implements Runnable{

    final CouplingState state;
    /**
     * This object is handed to onSuccess; both callers pass the same instance as state.
     */
    final CouplingState stateCopy;

    CouplingFetchTask(CouplingState state, CouplingState stateCopy) {
        this.state = state;
        this.stateCopy = stateCopy;
    }

    @Override
    public final void run() {
        try {
            // A state that is already fetched skips the network and reports success at once.
            if (!this.state.fetched) {
                // we have to fetch the new state
                StateFetcher f = new StateFetcher(this.state.accountName, this.state.authToken);
                URL url = new URL(f.url);
                HttpURLConnection con = new OkUrlFactory(f.client).open(url);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("User-Agent", "ePaperApp (0.7.15 / xsmag)");
                con.setDoOutput(true);
                // Encoding keeps the values from breaking the form: a value a b&c is sent as
                // a+b%26c.
                String content = String.format("u=%s&p=%s", URLEncoder.encode(f.user, "UTF-8"), URLEncoder.encode(f.password, "UTF-8"));
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(content);
                wr.flush();
                wr.close();
                // getResponseCode is read only after the body stream is closed, so the full
                // request has been sent.
                int responseCode = con.getResponseCode();
                Log.d("StateFetcher", String.format("Send request to %s and got %d", url.toString(), responseCode));
                // Any other code, for example 401, is thrown as an IOException and ends in onError
                // below.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // read the json body
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    StringBuffer response = new StringBuffer();
                    // readLine drops the line breaks; the JSON still parses because they were only
                    // whitespace.
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    in.close();
                    CouplingState.parseResponse(this.state, response.toString());
                    // signal that we are done
                    this.state.fetched = true;
                    this.state.listener.onSuccess(this.stateCopy);
                } else {
                    // we have an unexpected response
                    throw new IOException("Unexpected response code " + responseCode);
                }

            } else {
                // we have already fetch the info
                this.state.listener.onSuccess(this.stateCopy);
            }
        } catch (IOException e) {
            Log.e("CouplingState", "Something gone wrong while fetching print abo coupling state", e);
            // return no abos
            this.state.fetched = true;
            this.state.listener.onError(new CouplingException("Could not fetch coupling state", e));
        } catch (JSONException e) {
            Log.e("CouplingState", "Could not parse resulting json", e);
            this.state.fetched = true;
            // return no abos
            this.state.listener.onError(new CouplingException("Could not parse json", e));
        }
    }
}
