/*
 * Turns a metadata lookup result for one playlist item into Radio43303's track info state. It
 * closes dialog 3, clears the pending item and task, fills title, artist, album, year and
 * description, resets the scroll offset and opens dialog 2. The title and description always come
 * from the item, not from the metadata.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fills the track info fields from song metadata for one item. Null metadata leaves artist, album
 * and year blank.
 */
final
class Radio43303MetadataListener implements MetadataCallback

{

	final Radio43303 radio;

	final AudioItem item;
	
	Radio43303MetadataListener
	(
		Radio43303 radio,
		AudioItem item
	)
	
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded
	(
		SongMetadata metadata
	)
	
	{
		
		// Dialog 3 is closed first, so the loading dialog is gone before dialog 2 opens.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		
		// Metadata
		radio.trackInfoTitle = item.getTitle();
		
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();

		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";

		}

		// This path has no stream statistics, so that text is always empty.
		radio.trackInfoShoutcast = "";

		radio.trackInfoDescription = item.getDescription();

		// Radio43303ScrollRestorer later scrolls to this value, so a new dialog opens at the top.
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;

		radio.trackInfoTask = null;

		radio.showDialog(2);

		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
		
	}

}
