/*
 * Runnable that fills the activity's track info fields from the AudioItem alone, blanking artist,
 * album, year and statistics, and opens dialog 2 as the other info paths do.
 */
package com.mivorio.dev315366.app302322;

/**
 * Shows the track info dialog with only the item's title and description when its asset can't be
 * opened.
 */
final class Radio43304TrackInfoFallback implements Runnable {
	final Radio43304 radio;
	final AudioItem item;

	Radio43304TrackInfoFallback(Radio43304 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio43304.clearTrackInfoItem(radio);
		Radio43304.clearTrackInfoTask(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio43304.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		// Its analytics label keeps this path apart from the metadata and stream statistics paths.
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
