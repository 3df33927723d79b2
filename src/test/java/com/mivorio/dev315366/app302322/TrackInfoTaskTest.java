package com.mivorio.dev315366.app302322;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest implements MetadataCallback {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SongMetadata loaded;

	@Override
	public void onMetadataLoaded(final SongMetadata metadata) {
		loaded = metadata;
	}

	@Test
	public void metadataTaskReadsTheTagsOfAnAsset() throws Exception {
		final File file = folder.newFile("track.mp3");
		Files.write(file.toPath(), new byte[64]);
		final AssetFileDescriptor asset = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 16, 32);
		addTags(DataSource.toDataSource(asset.getFileDescriptor(), 16, 32));
		new MetadataTask(this).execute(asset).get();
		assertTags();
	}

	@Test
	public void remoteInfoTaskReadsTheTagsOfAUrl() throws Exception {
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
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Artist", loaded.getArtist());
		assertEquals("Album", loaded.getAlbum());
		assertEquals("1999", loaded.getYear());
	}
}
