/*
 * Downloads one URL at a time into a file and reports the outcome through broadcasts. Each request
 * streams into a sibling ".part" file, which is renamed onto the target only when the copy ran to
 * the end, so the target never holds a partial body. A CANCEL intent sets the shared cancelUri on
 * the main thread as soon as it arrives, and the worker thread checks that value between buffer
 * reads. Every handled download first sends DOWNLOADING and then one result broadcast.
 */
package com.mivorio.dev315366.app302322;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time. It broadcasts DOWNLOADING, then
 * DOWNLOADED, CANCELLED (after a CANCEL for the same URI) or ERROR. An answer of one of the
 * UNACCEPTABLE_MIME_TYPES is an error, and nothing is kept of it.
 */
public class FileDownloader extends IntentService {
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app302322.FileDownloader.action.CANCEL";
    private static final String ACTION_DOWNLOADING = "com.mivorio.dev315366.app302322.FileDownloader.broadcast.DOWNLOADING";
    private static final String ACTION_DOWNLOADED = "com.mivorio.dev315366.app302322.FileDownloader.broadcast.DOWNLOADED";
    private static final String ACTION_CANCELLED = "com.mivorio.dev315366.app302322.FileDownloader.broadcast.CANCELLED";
    private static final String ACTION_ERROR = "com.mivorio.dev315366.app302322.FileDownloader.broadcast.ERROR";
    private static final String EXTRA_FROM_URI = "com.mivorio.dev315366.app302322.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.mivorio.dev315366.app302322.extra.TO_PATH";
    private static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev315366.app302322.extra.ACCEPT_HEADER";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev315366.app302322.extra.AUTOPLAY";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev315366.app302322.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE";

    /**
     * URI named by the last CANCEL. Set on the main thread, read by the download loop.
     */
    private volatile String cancelUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * CANCEL is taken here, before it would wait in the queue behind the download it stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelUri = intent.getStringExtra(EXTRA_FROM_URI);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL also reaches the queue, but onStartCommand has already acted on it, so the
        // worker drops it here.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        // A CANCEL that came before this download started is not for it.
        cancelUri = null;
        final Intent downloading = new Intent(ACTION_DOWNLOADING);
        downloading.addCategory(Intent.CATEGORY_DEFAULT);
        downloading.putExtra(EXTRA_FROM_URI, fromUri);
        downloading.putExtra(EXTRA_TO_PATH, toPath);
        // The result starts as a copy of DOWNLOADING, so it carries the same category and both
        // extras until a branch changes them.
        final Intent result = new Intent(downloading);
        this.sendBroadcast(downloading);

        final File target = new File(toPath);
        final File part = new File(toPath + ".part");
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // ends in the ERROR broadcast.
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA_ACCEPT_HEADER));
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            final String type = connection.getContentType();
            final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
            // Only the media type is compared: "Text/HTML; charset=UTF-8" becomes "text/html"
            // before the lookup, so the list must hold lower-case types without parameters. A
            // missing Content-Type is not checked at all.
            if (type != null && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
                throw new IOException("Unacceptable MIME type " + type);
            }
            final InputStream in = connection.getInputStream();
            final OutputStream out = new FileOutputStream(part);
            try {
                final byte[] buffer = new byte[8192];
                int count;
                // The cancel check runs after each read, so the chunk read when a cancel lands is
                // dropped and the loop stops.
                while ((count = in.read(buffer)) != -1 && !fromUri.equals(cancelUri)) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            // cancelUri is read again because the loop may have ended by a cancel or by the end of
            // the stream. A cancel that arrives after the last read still wins.
            if (fromUri.equals(cancelUri)) {
                part.delete();
                result.setAction(ACTION_CANCELLED);
                // Cancelled and failed results drop TO_PATH because the rename onto the target
                // never ran.
                result.removeExtra(EXTRA_TO_PATH);
            } else if (part.renameTo(target)) {
                result.setAction(ACTION_DOWNLOADED);
                result.putExtra(EXTRA_AUTOPLAY, intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
            } else {
                // A failed rename is turned into an IOException, so it takes the same cleanup and
                // ERROR path as a network failure.
                throw new IOException("Could not write " + toPath);
            }
        } catch (IOException e) {
            // The partial file is removed whether the failure came before, during or after the
            // copy.
            part.delete();
            result.setAction(ACTION_ERROR);
            result.removeExtra(EXTRA_TO_PATH);
            result.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
        this.sendBroadcast(result);
    }
}
