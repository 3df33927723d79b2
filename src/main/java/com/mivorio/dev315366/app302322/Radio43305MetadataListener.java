/*
 * MetadataCallback that copies song metadata for one AudioItem into the Radio43305 activity's
 * trackInfo fields and opens dialog 2 in place of the loading dialog.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fills the track info fields from song metadata for one item, then shows the dialog. Null
 * metadata leaves artist, album and year blank.
 */
final class Radio43305MetadataListener implements MetadataCallback {
	final Radio43305 radio;
	final AudioItem item;

	Radio43305MetadataListener(Radio43305 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(SongMetadata metadata) {
		radio.removeDialog(3);
		// pendingTrackItem is dropped as soon as the result arrives, while trackInfoTask is
		// cleared only just before the dialog is shown.
		radio.pendingTrackItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
		radio.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
		radio.trackInfoYear = metadata != null ? metadata.getYear() : "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// A zero offset makes the scroll restorer open the new info at its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
