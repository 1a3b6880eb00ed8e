/*
 * Receives download progress values and a completion call, each with a Bundle.
 */
package de.evmero.epaper.download;

import android.os.Bundle;

public interface DownloadListener {
	void onProgress(float progress, Bundle bundle);
	void onFinished(Bundle bundle);
}
