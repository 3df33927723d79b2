/*
 * Handles playlist requests serially on an IntentService worker thread: loading a saved file,
 * expanding the current playlist with tracks from string-array resources, and saving it back to a
 * file. A successful load or expand puts its result in the static currentPlaylist, which later
 * expand and save requests read, so the order of requests matters. Each step records its outcome
 * through setStatus in both a volatile field and a private preferences entry, and announces it
 * with an implicit broadcast. CANCEL is handled in onStartCommand on the main thread, which flags
 * the worker's current file and builder and stops the service.
 */
package com.mivorio.dev315366.app302322;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */
public class Radio43297_PlaylistManager extends IntentService {
    /**
     * This file and key are shared by readStatus and setStatus, and only the most recent status is
     * kept in them.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app302322.Radio43297.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * onHandleIntent acts on each of these except CANCEL, which onStartCommand handles as the
     * intent arrives.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.action.CANCEL";

    /**
     * Result actions that receivers filter on. An ERROR broadcast always includes EXTRA_STATUS
     * naming the failed state.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app302322.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The maximum age for a LOAD intent that carries no max-age extra: one day, which is
     * 86,400,000 ms.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /**
     * Static and memory-only, so it survives the service instance but not the process. Expand and
     * save start from it, and this class sets it only after a load or expand succeeds.
     */
    private static Playlist currentPlaylist;
    /**
     * Marked volatile since the worker thread writes these and the main thread reads them in
     * onStartCommand and onDestroy. Each still refers to the last file or builder after its work
     * is done.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this, and nothing here clears it, so all later loads and expands
     * on this instance end as cancelled.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        return Radio43297_PlaylistManager.currentPlaylist;
    }

    public Radio43297_PlaylistManager() {
        super("Radio43297_PlaylistManager");
    }

    /**
     * Returns a playlist only for a fresh, successfully loaded file. Otherwise it returns null and
     * status records why (STALE, NOT_FOUND, ERROR_LOADING, also for a failure reported without an
     * exception). A cancellation reported without an exception leaves status as the caller set it.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;

        this.playlistFile = new PlaylistFile();
        if (null != playlistFile) {
            try {
                // Captured before load, so the time taken to read the file is not added to the
                // age.
                final long now = System.currentTimeMillis();
                this.playlistFile.load(this, filename);
                if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed()) {
                    // For example, with the one-day default of 86,400,000 ms, a timestamp 30 hours
                    // old gives 108,000,000 and is STALE. A timestamp in the future gives a
                    // negative age and is also STALE, while a limit of 0 or below accepts any age.
                    final long age = now - this.playlistFile.timestamp;
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.playlistFile.toPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.playlistFile.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the committed status through any ContextWrapper, with or without the service running,
     * and gives UNKNOWN if none is stored. Because preferences persist, the value may come from an
     * earlier run. valueOf throws IllegalArgumentException for a stored name with no matching
     * PlaylistStatus.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Radio43297_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Requires a non-null playlist and a non-empty filename. A successful write sets SAVED and
     * broadcasts PLAYLIST_SAVED with the filename. Invalid arguments, or an IOException from save,
     * end in ERROR_SAVING plus an ERROR broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // onDestroy skips flagging the file while this status is in place, so an ongoing write
            // is not marked cancelled.
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new PlaylistFile(playlist);
            if (null == this.playlistFile) {
                return;
            }
            //saves playlist to file
            try {
                this.playlistFile.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);

                final Intent intent = new Intent();
                intent.setAction(ACTION_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                this.sendBroadcast(intent);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * Assigning the field before committing lets broadcastError and the NOT_LOADED broadcast,
     * which both read this.status, report the new state. Commit is synchronous, so readStatus
     * returns the new value right after.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (null != edit) {
                edit.putString(PREF_STATUS, status.name());
                edit.commit();
            }
        }
    }

    /**
     * Depends on this.status, so call setStatus beforehand. Filename and playlistId are attached
     * only when non-null, so receivers may find either extra absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(intent);
    }

    /**
     * Each helper reads the persisted status, not the instance field, so no reference to the
     * service is needed.
     */
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running file is marked CANCELLED unless the status is SAVING. The builder
        // is cancelled regardless of status.
        if (this.status != PlaylistStatus.SAVING) {
            if (null != this.playlistFile && (this.playlistFile.isPending() || this.playlistFile.isRunning())) {
                this.playlistFile.cancelReason = CancelReason.CANCELLED;
            }
        }
        if (null != this.expander && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Recorded before the filename is validated, so even a rejected request goes
                // through LOADING on its way to ERROR_LOADING.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if (null != filename && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAge);
                    // Any cancellation overrides the load outcome: the CANCEL flag, a file marked
                    // cancelled, or a cancelled builder left from an earlier expand on this
                    // instance. Each yields CANCELLED_LOADING, even if a playlist was returned.
                    if (!this.cancelled &&
                            (this.playlistFile == null || !this.playlistFile.isCancelled()) &&
                            (this.expander == null || !this.expander.isCancelled())) {
                        if (null != playlist) {
                            if (playlist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(ACTION_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending, so a receiver calling getCurrentPlaylist
                                // sees the newly loaded playlist.
                                Radio43297_PlaylistManager.setCurrentPlaylist(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                this.sendBroadcast(broadcast);
                            }
                        } else {
                            // EXTRA_STATUS here gives the reason left by loadPlaylist, for example
                            // STALE or NOT_FOUND.
                            final Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, this.status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(broadcast);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                } else {
                    // Nothing is read for a null or empty filename, and a null filename is left
                    // out of the ERROR broadcast.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = Radio43297_PlaylistManager.getCurrentPlaylist();
                // If nothing has been loaded or expanded yet, the request fails straight away with
                // ERROR_EXPANDING and an ERROR broadcast that carries only the status.
                if (null != playlist) {
                    final String previousId = playlist.getId();
                    // Each id defaults to 0 when absent, and 0 is not a resource. getStringArray
                    // then throws Resources.NotFoundException, which is caught below, leaving
                    // ERROR_EXPANDING.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfter = false;
                    // The save flag is skipped only for an empty filename. With a null filename
                    // the flag is still read, and after EXPANDED is broadcast, savePlaylist fails
                    // with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    Playlist newPlaylist = null;
                    // A CANCEL received before this point stops the request and leaves the shared
                    // playlist as it is.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.getId());
                        return;
                    } else {
                        if (playlist != null) {
                            final Resources res = this.getResources();
                            if (null != res) {
                                // Seeded with the current id and title, the builder takes over its
                                // description, type, tracks and options, and then appends the
                                // tracks from the four resource arrays.
                                this.expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                                if (null != this.expander) {
                                    try {
                                        final String[] fileNames = res.getStringArray(filesId);
                                        final String[] titles = res.getStringArray(titlesId);
                                        final String[] descriptions = res.getStringArray(descriptionsId);
                                        final String[] trackTypes = res.getStringArray(trackTypesId);
                                        newPlaylist = this.expander
                                                .withDescription(playlist.getDescription())
                                                .withType(playlist.getType())
                                                .withTracks(playlist.getTracks())
                                                .withOptions(playlist.getOptions())
                                                .addTracks(fileNames, titles, descriptions, trackTypes)
                                                .build();
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // Tested before the result, so a cancel from onStartCommand during build
                    // yields CANCELLED_EXPANDING even if a playlist was built. In that case the
                    // shared playlist is not replaced.
                    if (null != this.expander && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, previousId);
                    } else if (null != newPlaylist) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (null != newPlaylist) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            Radio43297_PlaylistManager.setCurrentPlaylist(newPlaylist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            this.sendBroadcast(broadcast);
                        }
                        // Saving here takes the status past EXPANDED to SAVING, and then to SAVED
                        // or ERROR_SAVING.
                        if (saveAfter) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, previousId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING itself. Setting it here as well ensures SAVING is
                // recorded even when savePlaylist fails at once on a null playlist or filename.
                this.setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(Radio43297_PlaylistManager.getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                //handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for each intent before IntentService queues it, so a CANCEL
     * reaches a request that is still running on the worker thread. After flagging the work,
     * stopSelf requests a stop, which triggers onDestroy. The CANCEL intent is still passed to
     * super and arrives at onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (null != this.playlistFile) {
                    this.playlistFile.cancelReason = CancelReason.CANCELLED;
                }
                if (null != this.expander) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
