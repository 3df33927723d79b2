/*
 * One instance serves as both the click and the cancel listener of the track info dialog. Either
 * path writes only false to the flag of the Radio43305 it holds.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

/**
 * Closing the track info dialog, by its button or by cancelling, clears the showing flag.
 */
final class Radio43305TrackInfoCloseListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final Radio43305 radio;

	Radio43305TrackInfoCloseListener(Radio43305 radio) {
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
