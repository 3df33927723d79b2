/*
 * Keeps a HashMap from URI to CacheItem, plus the download directory, and serialises both in a
 * DataOutput format that write and read share. The format is the directory, then the entry count,
 * then for each entry its key, local path, title, cached flag, state name, position and progress.
 * The Parcelable form wraps those same bytes in one byte array, so the parcel and the saved file
 * hold identical data. Setters change only known keys, except setStatus and setLocalPath, which
 * create entries. Setters that change state or the cached flag report to the listener.
 */
package com.mivorio.dev315366.app302322;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache entries by URI, and the directory their files are downloaded to. It travels
 * between AudioCacheService, AudioCacheSaver and AudioCacheLoader as a Parcelable, and is stored
 * in the format of write/read.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private String directory;
    private CacheListener listener;

    public AudioCacheMap() {
        // Default directory under external storage; read replaces it with the stored one.
        directory = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev315366.app302322/cache").getPath();
    }

    /**
     * Rebuilds the map from the byte array that writeToParcel wrote; malformed bytes surface as
     * IllegalStateException rather than a checked exception.
     */
    AudioCacheMap(final Parcel source) {
        try {
            read(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void write(final DataOutput out) throws IOException {
        // The field order here must stay in step with read. writeUTF throws UTFDataFormatException
        // for a string longer than 65535 encoded bytes.
        out.writeUTF(directory);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            final CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.localPath);
            out.writeUTF(item.title);
            out.writeBoolean(item.cached);
            out.writeUTF(item.state.name());
            out.writeInt(item.position);
            out.writeInt(item.progress);
        }
    }

    void read(final DataInput in) throws IOException {
        directory = in.readUTF();
        // The count read first bounds the loop, so a count of 0 or less reads no entries; entries
        // are added to whatever items already holds.
        for (int count = in.readInt(); count > 0; count--) {
            final CacheItem item = new CacheItem();
            final String key = in.readUTF();
            item.localPath = in.readUTF();
            item.title = in.readUTF();
            item.cached = in.readBoolean();
            // valueOf throws IllegalArgumentException for a stored name that is not a CacheState
            // constant.
            item.state = CacheState.valueOf(in.readUTF());
            item.position = in.readInt();
            item.progress = in.readInt();
            items.put(key, item);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The parcel carries one byte array, which the Parcel constructor reads back with
        // createByteArray.
        dest.writeByteArray(bytes.toByteArray());
    }

    /**
     * The entry for key; setStatus and setLocalPath create it when it is missing.
     */
    private CacheItem entry(final String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private void changed(final String key, final CacheItem item) {
        // The listener gets the key and the entry's state after the change; with no listener set,
        // nothing is reported.
        if (listener != null) listener.onCacheChanged(key, item.state);
    }

    @Override
    public void setTitle(final String key, final String title) {
        final CacheItem item = items.get(key);
        // Unknown keys are ignored here, unlike in setStatus, and no change is reported.
        if (item != null) item.title = title;
    }

    @Override
    public void setPosition(final String key, final int position) {
        final CacheItem item = items.get(key);
        if (item != null) item.position = position;
    }

    @Override
    public void setProgressStatus(final String key, final int progress, final CacheState state) {
        final CacheItem item = items.get(key);
        if (item != null) {
            item.progress = progress;
            item.state = state;
            changed(key, item);
        }
    }

    @Override
    public void setStatus(final String key, final CacheState status) {
        // Creates the entry when missing, so a status can be recorded before any other field.
        final CacheItem item = entry(key);
        item.state = status;
        changed(key, item);
    }

    @Override
    public void setCached(final String key, final boolean cached) {
        final CacheItem item = items.get(key);
        if (item != null) {
            item.cached = cached;
            changed(key, item);
        }
    }

    @Override
    public void setLocalPath(final String key, final String path) {
        entry(key).localPath = path;
    }

    @Override
    public boolean containsKey(final String key) {
        return items.containsKey(key);
    }

    @Override
    public CacheItem getEntry(final String key) {
        final CacheItem item = items.get(key);
        // A missing key yields a fresh empty item, so getState gives NONE and getTitle and getPath
        // give empty strings; writes to that item never reach the map.
        return (item != null) ? item : CacheItem.empty();
    }

    @Override
    public boolean hasEntry(final String key) {
        return containsKey(key);
    }

    @Override
    public CacheState getState(final String key) {
        return getEntry(key).state;
    }

    @Override
    public String getTitle(final String key) {
        return getEntry(key).title;
    }

    @Override
    public String getPath(final String key) {
        return getEntry(key).localPath;
    }

    /**
     * The file a download of this URI is stored in: the URI, made a safe file name, inside the
     * cache directory.
     */
    @Override
    public String getDownloadPath(final String uri) {
        return new File(directory, uri.replaceAll("[^A-Za-z0-9._-]", "_")).getPath();
    }

    @Override
    public String getDirectory() {
        return directory;
    }

    @Override
    public String getCacheDirectory() {
        return getDirectory();
    }

    @Override
    public void setListener(final CacheListener listener) {
        this.listener = listener;
    }
}
