/*
 * Registered for both click and cancel, and ignores which button was pressed, so any exit resets
 * the flag that the opening paths set to true.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Closing the track info dialog, by its button or by cancelling, clears the showing flag.
 */
final class Radio43304TrackInfoCloseListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final Radio43304 radio;

	Radio43304TrackInfoCloseListener(Radio43304 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
