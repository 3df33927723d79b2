/*
 * Robolectric tests that check the metadata tasks deliver a track's artist, album and year to a
 * MetadataCallback, which is this test class itself. Each tag test first registers fake tags with
 * Robolectric's metadata retriever shadow for one exact source. It then runs the task, waits for
 * it, and idles the main looper before reading what the callback stored. A third test asks the
 * radio screen for track info on a playlist item and recreates the screen before the playlist
 * loads. It then checks that the new screen still reaches that track's title.
 */
package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest implements MetadataCallback {
	/**
	 * Set only by onMetadataLoaded, so it stays null until a task has reported.
	 */
	private SongMetadata loaded;

	@Override
	public void onMetadataLoaded(final SongMetadata metadata) {
		loaded = metadata;
	}

	@Test
	public void metadataTaskReadsTheTagsOfAnAsset() throws Exception {
		// As the screens open a local track: the playlist folder, then the track's file.
		final AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets()
				.openFd("Radio43296/radio_playlist_302322_315366_43296/jingle.mp3");
		// The tags are registered under this descriptor, start offset and length, so the shadow
		// retriever returns them only when it is given that same source.
		addTags(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()));
		// get() blocks until the task's background work has finished, but the callback is read
		// only after assertTags idles the main looper.
		new MetadataTask(this).execute(asset).get();
		assertTags();
	}

	@Test
	public void assetTrackInfoGoesOnWhenTheScreenIsRecreatedBeforeItsPlaylistLoads() throws Exception {
		final RadioScreenCheck check = new RadioScreenCheck("Radio43296", Radio43296_PlaylistManager.class);
		// Position 2 of the opened screen's list is the jingle, whose title is checked after
		// recreation.
		final AudioItem jingle = (AudioItem) check.open().getListAdapter().getItem(2);
		// Picks context-menu item Menu.FIRST + 5 for list position 2, the jingle, before the
		// screen is recreated.
		check.contextItem(Menu.FIRST + 5, 2);
		final Radio43296 again = (Radio43296) check.recreate();
		// Android prepares the open progress dialog (3) again on restore; Robolectric's recreate does not.
		again.showDialog(3);
		check.awaitDialog();
		assertEquals(jingle.getTitle(), again.trackInfoTitle);
	}

	@Test
	public void remoteInfoTaskReadsTheTagsOfAUrl() throws Exception {
		// No server is contacted; the shadow answers for this exact URL string only.
		final String url = "http://localhost:8000/radio43296.mp3";
		addTags(DataSource.toDataSource(url));
		new RemoteInfoTask(this).execute(url).get();
		assertTags();
	}

	private static void addTags(final DataSource source) {
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
	}

	private void assertTags() {
		// Runs what is queued on the main looper, so a callback posted there has set loaded before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Artist", loaded.getArtist());
		assertEquals("Album", loaded.getAlbum());
		assertEquals("1999", loaded.getYear());
	}
}
