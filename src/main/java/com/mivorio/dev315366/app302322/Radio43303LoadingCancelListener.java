/*
 * Stops a pending track info fetch when the loading dialog is cancelled. It also clears the item
 * and task fields that the metadata, stream stats and fallback paths would otherwise fill and
 * clear.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final
class Radio43303LoadingCancelListener implements DialogInterface.OnCancelListener

{

	final Radio43303 radio;
	
	Radio43303LoadingCancelListener
	(
		Radio43303 radio
	)

	{
		this.radio = radio;
	}

	@Override
	public final void onCancel
	(
		DialogInterface dialog
	)
	
	{
		
		// With no running task this does nothing. Otherwise the task is cancelled, and its
		// reference, the loading state and dialog 3 are cleared.
		if (radio.trackInfoTask != null) {
			
			// The true argument allows a running fetch to be interrupted, not only one that has
			// not yet started.
			radio.trackInfoTask.cancel(true);
			
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
			
		}

	}
	
}
