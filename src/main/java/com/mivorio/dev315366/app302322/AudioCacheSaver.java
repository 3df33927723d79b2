/*
 * IntentService counterpart of AudioCacheLoader. It takes the AudioCacheMap parcelled in the
 * intent and writes it with AudioCacheMap.write to the private file FILENAME, replacing any
 * earlier content. It then broadcasts SAVED or ERROR with the file name, so the sender can match
 * the reply. The saved bytes are what AudioCacheLoader reads back.
 */
package com.mivorio.dev315366.app302322;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap of AUDIO_CACHE to the app's private file FILENAME and broadcasts
 * SAVED, or ERROR when it can't.
 */
public class AudioCacheSaver extends IntentService {
    private static final String ACTION_SAVED = "com.mivorio.dev315366.app302322.AudioCacheSaver.broadcast.SAVED";
    private static final String ACTION_ERROR = "com.mivorio.dev315366.app302322.AudioCacheSaver.broadcast.ERROR";
    private static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev315366.app302322.extra.AUDIO_CACHE";
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app302322.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        final AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        // Stays ERROR unless both the write and the close complete.
        String action = ACTION_ERROR;
        try {
            final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    this.openFileOutput(filename, MODE_PRIVATE)));
            try {
                cache.write(out);
            } finally {
                // close flushes the buffered stream, so a failure while flushing also ends in
                // ERROR.
                out.close();
            }
            action = ACTION_SAVED;
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, filename);
        this.sendBroadcast(result);
    }
}
