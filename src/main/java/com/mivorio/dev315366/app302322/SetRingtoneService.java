/*
 * onHandleIntent reads three extras on the IntentService worker thread and checks the
 * write-settings permission. copy then opens the source, stores it through the media store and
 * returns its content URI, which goes to RingtoneManager. Exactly one broadcast is sent in every
 * case, limited to this app's package. copy picks the public directory and the media flags from
 * the type, and write does the byte copy for both storage paths.
 */
package com.mivorio.dev315366.app302322;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies the track of AUDIO_ITEM (an asset under AUDIO_FOLDER, or a remote file) into the public
 * ringtones, notifications or alarms place, makes it the default sound of RINGTONE_TYPE, and
 * broadcasts RINGTONE_SET, or ERROR when that can't be done.
 */
public class SetRingtoneService extends IntentService {
    private static final String ACTION_RINGTONE_SET = "com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET";
    private static final String ACTION_ERROR = "com.mivorio.dev315366.app302322.SetRingtoneService.ERROR";
    private static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = (AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type falls back to TYPE_RINGTONE, so an intent that carries only the item sets
        // the phone ringtone.
        final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR, so every path that does not reach the success assignment reports an
        // error, a denied permission included.
        String action = ACTION_ERROR;
        // Without the user's leave to change system settings, no sound is copied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            try {
                // The default changes only after copy has returned a URI. If copying throws, the
                // old default stays.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, copy(item, folder, type));
                action = ACTION_RINGTONE_SET;
            } catch (IOException | IllegalArgumentException | SecurityException e) {
                // The media store refuses the entry, or the sound can't be read or set.
                e.printStackTrace();
            }
        }
        final Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Limits the result broadcast to receivers inside this app.
        result.setPackage(this.getPackageName());
        this.sendBroadcast(result);
    }

    /**
     * Stores the track as a media file marked as a sound of the given type, and returns its
     * media URI.
     */
    private Uri copy(final AudioItem item, final String folder, final int type) throws IOException {
        final String name = Uri.parse(item.getUri()).getLastPathSegment();
        final String directory = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
                : (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        // The extension is lower-cased before the lookup, so "BELL.MP3" maps like "bell.mp3". An
        // unknown or missing extension gives null, and the entry falls back to audio/mpeg.
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(name).toLowerCase());
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType != null) ? mimeType : "audio/mpeg");
        // At most one sound flag is true. For a type other than the three known ones, all three
        // are false, yet the file still goes to the ringtones directory.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        final ContentResolver resolver = this.getContentResolver();
        // An asset path joins the intent's folder and the URI: folder "Radio43305" and URI
        // "bell.mp3" give "Radio43305/bell.mp3". A null or empty folder uses the URI alone, and a
        // remote item is read from its URL. The source is opened before any media entry exists and
        // is closed in the finally below.
        final InputStream in = item.isAsset()
                ? this.getAssets().open((folder == null || folder.length() == 0) ? item.getUri() : folder + "/" + item.getUri())
                : new URL(item.getUri()).openStream();
        try {
            final Uri uri;
            // From Android Q the entry is inserted with IS_PENDING 1 under the relative public
            // directory, written through the resolver, and only then set to 0. Other apps
            // therefore do not see a half-written file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) throw new IOException("No media entry for " + name);
                write(in, resolver.openOutputStream(uri));
                // Cleared so that the update changes IS_PENDING alone and leaves the inserted
                // columns as they are.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } else {
                // Before Q the file is written straight into the public directory and then
                // registered by its path in the DATA column.
                final File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                file.getParentFile().mkdirs();
                write(in, new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getPath());
                final Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
                // An older entry for the same file is replaced.
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getPath()});
                uri = resolver.insert(table, values);
                if (uri == null) throw new IOException("No media entry for " + name);
            }
            return uri;
        } finally {
            in.close();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1 and always closes the output, even on failure.
     * The input stays open for the caller to close.
     */
    private static void write(final InputStream in, final OutputStream out) throws IOException {
        try {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        } finally {
            out.close();
        }
    }
}
