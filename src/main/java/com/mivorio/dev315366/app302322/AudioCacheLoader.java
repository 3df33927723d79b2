/*
 * IntentService that restores the audio cache. It opens the private file named by the FILENAME
 * extra, reads it with AudioCacheMap.read, and broadcasts the outcome with CATEGORY_DEFAULT and
 * the file name echoed back. On LOADED, the map itself rides along as the AUDIO_CACHE extra, so a
 * receiver gets the whole map at once.
 */
package com.mivorio.dev315366.app302322;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap saved in the app's private file FILENAME and broadcasts LOADED with it.
 * A file not saved yet loads as an empty map; an unreadable one gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
    private static final String ACTION_LOADED = "com.mivorio.dev315366.app302322.AudioCacheLoader.broadcast.LOADED";
    private static final String ACTION_ERROR = "com.mivorio.dev315366.app302322.AudioCacheLoader.broadcast.ERROR";
    private static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev315366.app302322.extra.AUDIO_CACHE";
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app302322.extra.FILENAME";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        final AudioCacheMap cache = new AudioCacheMap();
        // ERROR is the default; only a completed read or a missing file moves it to LOADED.
        String action = ACTION_ERROR;
        try {
            final DataInputStream in = new DataInputStream(new BufferedInputStream(
                    this.openFileInput(filename)));
            try {
                cache.read(in);
            } finally {
                // The stream is closed even when read throws, and that exception still reaches the
                // catch below.
                in.close();
            }
            action = ACTION_LOADED;
        } catch (FileNotFoundException e) {
            // A file that does not exist yet is not an error: the untouched map from the
            // constructor is broadcast as loaded.
            action = ACTION_LOADED;
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, filename);
        // The reference comparison holds because action only ever holds one of the two constants.
        if (action == ACTION_LOADED) result.putExtra(EXTRA_AUDIO_CACHE, cache);
        this.sendBroadcast(result);
    }
}
