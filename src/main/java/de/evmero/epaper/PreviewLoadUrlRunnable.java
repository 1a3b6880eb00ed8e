/*
 * Injects the preview page script by loading it as a javascript: URL in the activity's web view;
 * no result comes back.
 */
package de.evmero.epaper;

final class PreviewLoadUrlRunnable implements Runnable {
    final PreviewActivity activity;

    PreviewLoadUrlRunnable(final PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.webView.loadUrl("javascript:" + PreviewActivity.lastPreviewPageScript(activity));
    }
}
