/*
 * Asks the user to confirm downloading the current issue and shows its archive size. At creation
 * it casts the hosting activity to DownloadDialogListener and EPaperProvider and gets the issue
 * from it. It then builds an alert whose download button calls the listener's onDownload and whose
 * cancel button does nothing.
 */
package de.evmero.epaper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import de.evmero.epaper.cache.FileSizeFormatter;
import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.config.EPaperProvider;
import de.evmero.xsmag.R;

public final class DownloadDialogFragment extends DialogFragment {

	private EPaperProvider host;
	private EPaper ePaper;
	DownloadDialogListener listener;
	
	public DownloadDialogFragment() {
	}

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
    	FragmentActivity activity = this.getActivity();
        try {
            // If the host lacks either interface, the cast fails and a new ClassCastException with
            // a descriptive message is thrown.
            this.listener = (DownloadDialogListener) activity;
            this.host = (EPaperProvider)activity;
            this.ePaper = this.host.getEPaper();
        } catch(ClassCastException castException) {
        	String message = activity.toString() 
        			+ " must implement " 
        			+ DownloadDialogListener.class.getSimpleName() 
        			+ "!";
        	Log.e(DownloadDialogFragment.class.getSimpleName(), message);
            throw new ClassCastException(message);
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The localized message is a format string; its placeholder receives the archive size as
        // rendered by FileSizeFormatter.
        builder.setMessage(String.format(this.getString(R.string.dialog_download_message), FileSizeFormatter.formatSize(this.ePaper.archiveSize)))
               .setPositiveButton(R.string.dialog_button_download, new DownloadClickListener(this))
               .setNegativeButton(android.R.string.cancel, new DownloadCancelListener(this));
        return builder.create();
    }
}
