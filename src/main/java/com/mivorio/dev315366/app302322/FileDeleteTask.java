/*
 * Deletes files in the background and reports one combined result to the callback on the main
 * thread.
 */
package com.mivorio.dev315366.app302322;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and tells the callback whether they are gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteCallback callback;

    FileDeleteTask(final FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(final String... paths) {
        boolean removed = true;
        for (String path : paths) {
            final File file = new File(path);
            // A path that was already missing still counts as removed. One file left behind makes
            // the whole result false.
            if (!file.delete() && file.exists()) removed = false;
        }
        return removed;
    }

    @Override
    protected void onPostExecute(final Boolean removed) {
        callback.onFileDeleted(removed);
    }
}
