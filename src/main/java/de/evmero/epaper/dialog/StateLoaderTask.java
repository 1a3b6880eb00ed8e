package de.evmero.epaper.dialog;

import de.evmero.epaper.config.EPaper;

/**
 * Loads the flags off the calling thread and wakes the waiting dialog.
 */
final class StateLoaderTask implements Runnable {
    final EPaper ePaper;
    final MagazineActionDialogFragment dialog;
    final String folder;

    StateLoaderTask(MagazineActionDialogFragment dialog, EPaper ePaper, String folder) {
    	this.dialog = dialog;
    	this.ePaper = ePaper;
    	this.folder = folder;
    }

    @Override
    public final void run() {
    	// Both flags are written under the lock before notifyAll, so the waiter reads them only
    	// after loading is false.
    	synchronized(dialog.lock) {
    		// downloaded is set from the complete archive and downloading from a partial one; the
    		// action rules depend on this exact mapping.
    		dialog.downloaded = this.ePaper.isDownloaded(folder);
            dialog.downloading = this.ePaper.isDownloading(folder);
            dialog.loading = false;
            dialog.lock.notifyAll();
        }
    }
}
