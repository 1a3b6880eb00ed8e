/*
 * Receives the value of the script run by PreviewScriptRunnable and only logs it. The cast assumes
 * the result arrives as a String.
 */
package de.evmero.epaper;

import android.util.Log;
import android.webkit.ValueCallback;

final class PreviewScriptCallback implements ValueCallback {
    final PreviewScriptRunnable runnable;

    PreviewScriptCallback(final PreviewScriptRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onReceiveValue(final Object result) {
        Log.d("PreviewActivity", "Successfully return to page: " + (String) result);
    }
}
