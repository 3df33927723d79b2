/*
 * Completes a track info request without metadata. It closes dialog 3, clears the pending item and
 * task, fills title and description from the item with every other field blank, and opens dialog 2
 * at scroll offset 0.
 */
package com.mivorio.dev315366.app302322;

/**
 * Shows the track info dialog with only the item's title and description when its metadata cannot be
 * read.
 */
final
class Radio43303TrackInfoFallback implements Runnable

{

	final Radio43303 radio;

	final AudioItem item;
	
	Radio43303TrackInfoFallback
	(
		Radio43303 radio,
		AudioItem item
	)
	
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	
	{
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		// With the task cleared, the loading dialog's cancel listener has nothing left to cancel.
		radio.trackInfoTask = null;
		
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		
		// The event label marks this path apart from the metadata and stream-statistics paths.
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
		
	}

}
