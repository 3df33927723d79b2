/*
 * Handles cancellation of the loading dialog on the Radio43304 screen by undoing the in-flight
 * track info request through the activity's static helpers.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running info task and clears its state.
 */
final class Radio43304LoadingCancelListener implements DialogInterface.OnCancelListener {
	final Radio43304 radio;

	Radio43304LoadingCancelListener(Radio43304 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Without a running task the cancel does nothing, and dialog 3 is not removed.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio43304.clearTrackInfoTask(radio);
			Radio43304.clearTrackInfoItem(radio);
			radio.removeDialog(3);
		}
	}
}
