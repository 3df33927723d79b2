/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome with an implicit broadcast in CATEGORY_DEFAULT. A load reads the named
 * file, turns it away when it is older than the maximum age, and on success stores it in the
 * static currentPlaylist. Expand and save both start from that static playlist, so a load or an
 * expand must have succeeded first. The status field changes only through setStatus, which also
 * commits it to private preferences so the static helpers can report it from any ContextWrapper. A
 * CANCEL intent is acted on in onStartCommand on the main thread, where it flags the file and
 * builder the worker is using.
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
public class Radio43296_PlaylistManager extends IntentService {
    /**
     * readStatus and setStatus must use this same file and key, and the file holds only the last
     * status.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * These are handled in onHandleIntent, except CANCEL, which takes effect in onStartCommand
     * before the intent is queued.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.action.CANCEL";

    /**
     * Receivers match on these actions, and ERROR always carries EXTRA_STATUS with the name of the
     * failed state.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.ERROR";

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
     * Used when a LOAD intent has no max-age extra: one day, or 86,400,000 ms.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /**
     * Static, so it outlives this service instance, and it is held in memory only, never in the
     * preferences. Expand and save read it, and this class replaces it only after a successful
     * load or expand.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread. Each keeps the last file or builder used, even after its work has
     * ended.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never cleared in this class, so every later load or expand
     * handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        return Radio43296_PlaylistManager.currentPlaylist;
    }

    public Radio43296_PlaylistManager() {
        super("Radio43296_PlaylistManager");
    }

    /**
     * Returns the playlist only when the file loads and is fresh. Otherwise it returns null and
     * status holds the reason (STALE, NOT_FOUND, ERROR_LOADING, also when the file reports failure
     * without throwing). If the file reports cancellation without throwing, status stays as the
     * caller set it.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;

        this.playlistFile = new PlaylistFile();
        if (null != playlistFile) {
            try {
                // Taken before load, so the time spent reading the file does not count toward the
                // age.
                final long now = System.currentTimeMillis();
                this.playlistFile.load(this, filename);
                if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed()) {
                    // With the default limit of 86,400,000 ms, a file stamped 30 hours before now
                    // has an age of 108,000,000 and is STALE. A stamp later than now gives a
                    // negative age and is also STALE, and a limit of 0 or less skips the check.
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
     * Works from any ContextWrapper without the service running, and returns UNKNOWN until a
     * status has been stored. The stored value persists, so it can describe a request from an
     * earlier run. A stored string that is not a PlaylistStatus name makes valueOf throw
     * IllegalArgumentException.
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
        Radio43296_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. On success it sets SAVED and sends
     * PLAYLIST_SAVED with the filename. Bad arguments, or an IOException from save, fall through
     * to ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // While the status is SAVING, onDestroy leaves this file unflagged, so the write is
            // not marked cancelled.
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
     * The field is set before the commit so that broadcastError and the NOT_LOADED broadcast,
     * which read this.status, see the new value. Commit writes synchronously, so readStatus sees
     * the value once this returns.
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
     * Reads this.status, so setStatus must run first. Filename and playlistId are added only when
     * not null, so receivers cannot count on either extra.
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
     * These helpers read the stored status rather than the instance field, so callers need no
     * reference to the service.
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
        // During SAVING, a pending or running file is left alone; otherwise it is marked
        // CANCELLED. The builder below is cancelled whatever the status.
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
                // Stored before the filename is checked, so a rejected request also passes through
                // LOADING before ERROR_LOADING.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if (null != filename && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAge);
                    // Cancellation wins over the load result. The CANCEL flag, a file flagged
                    // cancelled, or a builder left cancelled by an earlier expand in this instance
                    // each give CANCELLED_LOADING, even when a playlist was loaded.
                    if (!this.cancelled &&
                            (this.playlistFile == null || !this.playlistFile.isCancelled()) &&
                            (this.expander == null || !this.expander.isCancelled())) {
                        if (null != playlist) {
                            if (playlist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(ACTION_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast, so a receiver that calls
                                // getCurrentPlaylist gets this playlist.
                                Radio43296_PlaylistManager.setCurrentPlaylist(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                this.sendBroadcast(broadcast);
                            }
                        } else {
                            // Carries the status that loadPlaylist left, such as STALE or
                            // NOT_FOUND, as the reason.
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
                    // A null or empty filename reads nothing, and the filename extra is added only
                    // when it is not null.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = Radio43296_PlaylistManager.getCurrentPlaylist();
                // Without a current playlist, the request ends at once with ERROR_EXPANDING and an
                // ERROR broadcast that holds only the status.
                if (null != playlist) {
                    final String previousId = playlist.getId();
                    // A missing id defaults to 0, which names no resource. getStringArray then
                    // throws Resources.NotFoundException, which is caught below, and the request
                    // ends in ERROR_EXPANDING.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfter = false;
                    // Only an empty filename blocks the save. A null filename still reads the
                    // flag, and savePlaylist then rejects it with ERROR_SAVING after EXPANDED has
                    // been broadcast.
                    if (!"".equals(filename)) {
                        saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    Playlist newPlaylist = null;
                    // A CANCEL that arrived before this point ends the request and leaves the
                    // shared playlist unchanged.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.getId());
                        return;
                    } else {
                        if (playlist != null) {
                            final Resources res = this.getResources();
                            if (null != res) {
                                // The builder starts from the current playlist's id and title and
                                // copies its description, type, tracks and options. It then adds
                                // the tracks from the four resource arrays.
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

                    // Checked before the result, so a builder cancelled from onStartCommand during
                    // build gives CANCELLED_EXPANDING even if build returned a playlist. In that
                    // case the shared playlist stays as it was.
                    if (null != this.expander && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, previousId);
                    } else if (null != newPlaylist) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (null != newPlaylist) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            Radio43296_PlaylistManager.setCurrentPlaylist(newPlaylist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            this.sendBroadcast(broadcast);
                        }
                        // A save here moves the status on from EXPANDED to SAVING, and then to
                        // SAVED or ERROR_SAVING.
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
                // savePlaylist sets SAVING again. Setting it here first means a request rejected
                // at once for a null playlist or filename still passes through SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(Radio43296_PlaylistManager.getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                //handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so a CANCEL
     * takes effect while an earlier request is still running on the worker thread. After flagging,
     * stopSelf asks the service to stop, which leads to onDestroy. The CANCEL intent still goes to
     * super and reaches onHandleIntent, where it does nothing.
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
