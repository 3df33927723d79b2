/*
 * Click listener for the track-info dialog's buttons. It lowers showingTrackInfo, and together
 * with the cancel listener it resets the flag on every way out of the dialog.
 */
package com.mivorio.dev315366.app302322;

import android.content.DialogInterface;

final class Radio43301TrackInfoCloseListener implements DialogInterface.OnClickListener {
    final Radio43301 radio;

    Radio43301TrackInfoCloseListener(Radio43301 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any button clears the flag. The button index is ignored.
        this.radio.showingTrackInfo = false;
    }
}
