/*
 * Checks when the remote config last changed. A HEAD request to the bundle's "url" reads the
 * Last-Modified header as epoch milliseconds, and an intent with action "ConfigStateHandlerEvent"
 * carries it as "updated" to broadcastManager.a.
 */
package de.evmero.epaper.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.b.j;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public final class RemoteConfigStateHandler extends Handler {
    private volatile j broadcastManager;
    private volatile OkHttpClient client;

    public RemoteConfigStateHandler(Looper looper, j broadcastManager) {
        super(looper);
        // One OkHttpClient per handler, reused by the OkUrlFactory built for each message.
        this.client = new OkHttpClient();
        this.broadcastManager = broadcastManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        String url = bundle.getString("url");
        // Stays 0 when the URL is malformed, the method is rejected, or the header is missing or
        // unparseable, since 0L is getHeaderFieldDate's default.
        long lastUpdate = 0L;

        try {
            URL remoteUrl = new URL(url);
            HttpURLConnection connection = new OkUrlFactory(client).open(remoteUrl);
            connection.setRequestMethod("HEAD");
            // Reading the header sends the request; with HEAD no body is read.
            lastUpdate = connection.getHeaderFieldDate("Last-Modified", 0L);
        } catch (MalformedURLException e) {
            Log.e("RemoteConfigStateHand..", "Could not get last updated: " + e, e);
        } catch (ProtocolException e) {
            Log.e("RemoteConfigStateHand..", "Error getting last updated: " + e, e);
        }

        Log.d("RemoteConfigStateHand..", "Last update: " + lastUpdate);

        /** notify listener of changes */

        Intent intent = new Intent("ConfigStateHandlerEvent");
        intent.putExtra("updated", lastUpdate);
        broadcastManager.a(intent);
    }
}
