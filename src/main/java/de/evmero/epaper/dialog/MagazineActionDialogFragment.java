package de.evmero.epaper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.config.EPaperProvider;
import de.evmero.xsmag.R;

import java.util.ArrayList;

/**
 * Offers read, download, delete, preview or purchase actions based on the local state and
 * purchase status.
 */
public final class MagazineActionDialogFragment extends DialogFragment {

    ConnectionListener listener;
    private EPaperProvider host;
    private EPaper ePaper;
    // locker, to assure that status isn't checked up before data was loaded
    final Object lock = new Object();
    
    // status holders, load via external thread
    boolean downloading;
    boolean downloaded;
    
	/**
	 * Starts true so that onCreateDialog waits until StateLoaderTask has stored both flags.
	 */
	boolean loading = true;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The host must implement ConnectionListener and EPaperProvider.
		FragmentActivity activity = this.getActivity();
        try {
            this.listener = (ConnectionListener)activity;
            this.host = (EPaperProvider)activity;
            this.ePaper = this.host.getEPaper();
            Log.d(MagazineActionDialogFragment.class.getSimpleName(), "ePaperObject: " + this.ePaper.getDisplayName());
        } catch(ClassCastException castException) {
        	String message = activity.toString()
        			+ " should implement "
        			+ "MagazineActionDialogFragmentListener"
        			+ "!";
        	Log.e(MagazineActionDialogFragment.class.getSimpleName(), message);
            throw new ClassCastException(message);
        }

        // status init, load values in thread
        new Thread(new StateLoaderTask(this, this.ePaper, this.getString(R.string.download_folder))).start();
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(this.ePaper.title);

        // Blocks the calling thread until the loader sets loading to false; an interrupt only
        // logs, and waiting resumes.
        synchronized(lock) {
            // wait till states are loaded
        	while(loading) {
        		try {
        			lock.wait();
        		} catch(InterruptedException exception) {
            		Log.i(MagazineActionDialogFragment.class.getSimpleName(), "Waiting for lock");
        		}
        	}

        	// since the lock has been released, we know the values are loaded
	        ArrayList<MagazineAction> availableActions = new ArrayList<MagazineAction>(6);
	        ArrayList<CharSequence> displayValues;

	        // For paid issues every reading or download action also requires hasEPaper; without it
	        // only Preview and Purchase are offered.
	        if (this.ePaper.mustPurchase) {
	            boolean available = this.listener.hasEPaper(this.ePaper);
	            
	            // Offline and Delete share a condition: downloaded and not downloading.
	            if (!this.downloading && this.downloaded && available) {
	                availableActions.add(MagazineAction.Offline);
	            }
	
	            // Online is shown whenever Offline is not, so a reading action is always present
	            // when the issue is available.
	            if ((!this.downloaded || this.downloading) && available) {
	                availableActions.add(MagazineAction.Online);
	            }
	            
	            // Download is offered only from HONEYCOMB on and only when neither flag is set.
	            if (!this.downloading && !this.downloaded && available && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                availableActions.add(MagazineAction.Download);
	            }
	            
	            if (!this.downloading && this.downloaded && available) {
	                availableActions.add(MagazineAction.Delete);
	            }
	
	            if (!available) {
	                availableActions.add(MagazineAction.Preview);
	                availableActions.add(MagazineAction.Purchase);
	            }
	            
	        } else {
	            if (!this.downloading && this.downloaded) {
	                availableActions.add(MagazineAction.Offline);
	            }

	            if (!this.downloaded || this.downloading) {
	                availableActions.add(MagazineAction.Online);
	            }

	            if (!this.downloading && !this.downloaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                availableActions.add(MagazineAction.Download);
	            }

	            if (!this.downloading && this.downloaded) {
	                availableActions.add(MagazineAction.Delete);
	            }
	        }
	
	        // Labels are built in the same order as availableActions, so list position maps
	        // straight to the action.
	        displayValues = new ArrayList<CharSequence>(availableActions.size());
	        for (MagazineAction action : availableActions) {
	            switch (action) {
	                case Delete:
	                    displayValues.add(this.getString(R.string.action_delete));
	                    break;
	                case Download:
	                    displayValues.add(this.getString(R.string.action_download_magazine));
	                    break;
	                case Offline:
	                    displayValues.add(this.getString(R.string.action_read_offline));
	                    break;
	                case Online:
	                    displayValues.add(this.getString(R.string.action_read_online));
	                    break;
	                case Purchase:
	                    displayValues.add(this.getString(R.string.action_purchase_text));
	                    break;
	                case Preview:
	                	displayValues.add(this.getString(R.string.action_preview_text));
	                	break;
	            }
	        }
	
	        // The click listener receives this array and indexes it by the clicked position.
	        MagazineAction[] actions = availableActions.toArray(new MagazineAction[availableActions.size()]);
	        builder.setItems(displayValues.toArray(new CharSequence[displayValues.size()]), new ActionClickListener(this, actions));
	        builder.setNegativeButton(android.R.string.cancel, new ActionCancelListener(this));
        }

        Dialog dialog = builder.create();
        // Touching outside the dialog dismisses it without choosing an action.
        dialog.setCanceledOnTouchOutside(true);
        
        return dialog;
    }
}
