/*
 * Asks the user to confirm deleting the current issue. The hosting activity must be both a
 * ConfirmDeleteListener and an EPaperProvider. The fragment casts the activity to each, gets the
 * issue from it, and builds an alert whose message names the issue. The cancel button does
 * nothing, and the confirm button calls the listener's onConfirmDelete.
 */
package de.evmero.epaper.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import de.evmero.epaper.config.EPaper;
import de.evmero.epaper.config.EPaperProvider;
import de.evmero.xsmag.R;

public final class ConfirmDeleteDialogFragment extends DialogFragment {

    /**
     * Package-private so ConfirmDeleteClickListener can reach it.
     */
    ConfirmDeleteListener listener;
    private EPaperProvider host;
    private EPaper ePaper;

    @Override
    public final void onAttach(Activity activity) {
    	super.onAttach(activity);
        // A host that lacks either interface fails here with a logged ClassCastException that
        // includes the activity's description.
        try {
            this.listener = (ConfirmDeleteListener) activity;
            this.host = (EPaperProvider)activity;
            this.ePaper = this.host.getEPaper();
        } catch(ClassCastException castException) {
        	String message = activity.toString() + " must implement ConfirmDeleteDialogListener";
        	Log.e(ConfirmDeleteDialogFragment.class.getSimpleName(), message, castException);
            throw new ClassCastException(message);
        }
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
    	FragmentActivity activity = this.getActivity();
        // The host is resolved again when the dialog is created, so the message names the issue
        // the activity provides at that moment.
        try {
            this.listener = (ConfirmDeleteListener) activity;
            this.host = (EPaperProvider)activity;
            this.ePaper = this.host.getEPaper();
        } catch(ClassCastException castException) {
        	String message = activity.toString() + " must implement ConfirmDeleteDialogListener";
        	Log.e(ConfirmDeleteDialogFragment.class.getSimpleName(), message, castException);
            throw new ClassCastException(message);
        }

    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(this.getResources().getString(R.string.dialog_confirm_delete_text, this.ePaper.getDisplayName()))
                .setNegativeButton(android.R.string.cancel, new ConfirmCancelListener(this))
                .setPositiveButton(R.string.dialog_confirm_delete_button, new ConfirmDeleteClickListener(this));
        return builder.create();
    }
}
