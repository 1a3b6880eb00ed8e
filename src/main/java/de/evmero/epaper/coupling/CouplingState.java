package de.evmero.epaper.coupling;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container for the current coupling state fetched from the server.
 *
 * This is basically a Future but instead of a blocking api with listener callback.
 */
public final class CouplingState {

    /**
     * The listener is called from the fetch thread, not the main thread.
     */
    CouplingListener listener;

    boolean coupled;
    String[] issues;

    /**
     * The fetch task sets this after a parse and also after a failure, so a failed fetch also
     * counts as fetched.
     */
    boolean fetched = false;
    String authToken;
    String accountName;

    public CouplingState(String accountName, String authToken, CouplingListener listener) {
        Log.d("CouplingState", "CouplingState");
        this.accountName = accountName;
        this.authToken = authToken;
        this.listener = listener;
    }

    /**
     * Fill the state from the json body returned by the server.
     */
    static void parseResponse(CouplingState state, String json) throws JSONException {
        JSONObject responseObj = new JSONObject(json);
        // set flag state
        if (responseObj.has("success") && responseObj.getBoolean("success")) {
            state.coupled = true;
        } else {
            state.coupled = false;
        }
        // Issues are only read for coupled responses; otherwise they stay null, which callers must
        // handle.
        if (state.coupled && responseObj.has("all issues")) {
            JSONArray issuesList = responseObj.getJSONArray("all issues");
            state.issues = new String[issuesList.length()];
            for (int i = 0; i < issuesList.length(); i++) {
                state.issues[i] = issuesList.getString(i);
            }
        }
    }

    final void ensureFetched() throws CouplingException {
        if (!this.fetched) {
            throw new CouplingException("Http Request has not returned yet. Wait for callback!");
        }
    }

    /**
     * Return the issues that are coupled to this account.
     *
     * @return issues
     * @throws CouplingException if the state has not been fetched yet
     */
    public final String[] getIssues() throws CouplingException {
        // Throws until a fetch has finished, and afterwards may still return null.
        this.ensureFetched();
        return this.issues;
    }
}
