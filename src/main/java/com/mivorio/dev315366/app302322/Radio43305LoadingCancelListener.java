/*
 * Cancel handler for dialog 3 that interrupts the track info task and nulls trackInfoTask and
 * pendingTrackItem directly on the activity.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running info task and clears its state.
 */
final class Radio43305LoadingCancelListener implements DialogInterface.OnCancelListener {
	final Radio43305 radio;

	Radio43305LoadingCancelListener(Radio43305 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Without a task, removeDialog is not called either.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
