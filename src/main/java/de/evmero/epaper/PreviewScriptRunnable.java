/*
 * Runs the preview page script through evaluateJavascript, which passes the script's result to a
 * PreviewScriptCallback.
 */
package de.evmero.epaper;

final class PreviewScriptRunnable implements Runnable {
    final PreviewActivity activity;

    PreviewScriptRunnable(final PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.webView.evaluateJavascript(PreviewActivity.lastPreviewPageScript(activity), new PreviewScriptCallback(this));
    }
}
