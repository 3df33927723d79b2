/*
 * Reports writable only in the MEDIA_MOUNTED state; a read-only mount reports a different state
 * and counts as not writable.
 */
package com.mivorio.dev315366.app302322;

import android.os.Environment;

final class EnvironmentPreferences {
    /**
     * True when external storage, where downloads are cached, is mounted for writing.
     */
    static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
