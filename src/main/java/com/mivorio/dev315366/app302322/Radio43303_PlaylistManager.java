/*
 * Handles playlist jobs one intent at a time on the IntentService worker thread. LOAD turns a
 * named file into a playlist when its timestamp is within the age limit; EXPAND copies the current
 * playlist's details into a builder, adds tracks from four string-array resources and may save the
 * result; SAVE writes the current playlist to a file. This class keeps its own static current
 * playlist and its own preferences file, where setStatus records each status step so loadStatus
 * and the is* helpers can answer from any context. Outcomes leave only as broadcasts. A CANCEL is
 * handled on the main thread in onStartCommand through volatile fields that the worker reads.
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

////////////////////////////////////////////////////////////////////////////////
/**
 An IntentService subclass for handling asynchronous task requests in
 a service on a separate handler thread.
 */
public class Radio43303_PlaylistManager extends IntentService {

    /**
     * These action values carry this class's name, so they do not match the other manager's
     * actions; the EXTRA keys below, by contrast, are identical in both classes.
     */
    public static final String ACTION_LOAD =
            "com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
            "com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
            "com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.action.CANCEL";

    public static final String EXTRA_PARAM_FILENAME =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME";
    /**
     * If absent, onHandleIntent falls back to one day; a value of zero or less disables the age
     * test.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS";
    /**
     * Each *_RES_ID extra is the id of a string-array resource; EXPAND reads the four arrays and
     * hands them to addTracks in the order files, titles, descriptions, types.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Defaults to false. It takes effect only with a non-empty EXTRA_PARAM_FILENAME, which becomes
     * the save target for the expanded playlist.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * All broadcasts use CATEGORY_DEFAULT; NOT_LOADED and ERROR include the status name under
     * EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            "com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.ERROR";

    /**
     * Named after this class, so this manager's stored status is separate from the other
     * manager's.
     */
    private static final String PREFS_NAME =
            "com.mivorio.dev315366.app302322.Radio43303.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Mirrors the last status passed to setStatus. It is volatile because the worker writes it
     * while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written by onStartCommand and never cleared. For the rest of this instance, every LOAD
     * becomes CANCELLED_LOADING, and every EXPAND with a current playlist becomes
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it survives from one service instance to the next; successful LOAD and EXPAND
     * overwrite it, and SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;

    /**
     * The loader or saver currently in use, reachable from the main thread so a cancel can mark
     * it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * The builder of the running EXPAND, reachable from the main thread for cancelling.
     */
    private volatile PlaylistBuilder expander;

    /////////////

    public Radio43303_PlaylistManager() {
        // The string becomes the name of the IntentService worker thread.
        super("Radio43303_PlaylistManager");
    }

    /////////////

    static Playlist getCurrentPlaylist() {
        // Null until this process has a successful LOAD or EXPAND, or a setCurrentPlaylist call.
        return currentPlaylist;
    }

    /**
     * Yields a playlist only for a file that was read, was not cancelled or failed, and is within
     * the age limit. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or
     * with status still LOADING after a cancelled read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist result = null;

        // Putting the object in the field before the read lets a main-thread cancel reach it while
        // load runs.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // now is read before loading, so the time spent reading does not add to the age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    // A timestamp ahead of now gives a negative age, which is also STALE. Example:
                    // with a limit of 86,400,000 ms, age 100,000,000 gives STALE and age 60,000
                    // gives FRESH, while a limit of 0 accepts either.
                    if (maxAgeInMillis > 0 && (age < 0 || age > maxAgeInMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This handler sits ahead of the IOException handler, so a missing file is
                // reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Falls back to UNKNOWN when no status was ever stored. valueOf turns the stored text back
     * into the enum, so only constant names written by setStatus belong there.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Other classes can place a playlist here for a later SAVE or EXPAND.
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * A good save broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null or empty
     * name, or an IOException all reach the ERROR_SAVING path at the end.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Holding the saver in playlistFile lets onDestroy() recognise SAVING and not
            // cancel it.
            playlistFile = new PlaylistFile(pl);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
                    sendBroadcast(broadcast);
                    // Leaves before the failure handling that follows.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() stores the value before returning, so anyone who reads loadStatus after the next
     * broadcast gets the status set here.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status in the intent is whatever the caller set just before, so setStatus must come
     * first; filename and playlist id are added only when present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_PARAM_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * The stored status is read instead of the field, so these work from an activity or any
     * context while no service instance exists.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (loadStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * An expansion makes this return true, and isSaving too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    ////////////

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Unless a save is under way, an unfinished load is marked cancelled, so the write
     * savePlaylist keeps in the same field is left alone; an active builder is cancelled too.
     */
    @Override
    public void onDestroy() {
        // cancel any unfinished load (unless saving) or expansion
        if (status != PlaylistStatus.SAVING && playlistFile != null &&
                (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.cancelReason = CancelReason.CANCELLED;
        }
        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The worker takes one intent at a time, so jobs in one instance never overlap. Each branch
     * records a starting status so the is* helpers can report it while the job runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                // Missing age extra means a one-day limit.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                // A missing or empty filename is rejected before any read, with ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist pl = loadPlaylist(filename, maxAgeMillis);
                    // The cancel flag, a cancelled file or a cancelled builder each override the
                    // result, so even a fully read playlist is discarded and CANCELLED_LOADING is
                    // reported.
                    if (!cancelled &&
                            (playlistFile == null || !playlistFile.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (pl != null) {
                            // broadcast
                            if (pl != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is set first, so a receiver can fetch it
                                // with getCurrentPlaylist as soon as the broadcast arrives.
                                setCurrentPlaylist(pl);
                                broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is STALE, NOT_FOUND or ERROR_LOADING, so receivers can
                            // distinguish why nothing loaded.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // While EXPANDING is stored, isLoading and isSaving both return true.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = getCurrentPlaylist();
                // With no current playlist, ERROR_EXPANDING is reported without filename or id.
                if (pl != null) {
                    // Kept so the failure broadcasts below can name the source playlist.
                    String playlistId = pl.getId();
                    Playlist expanded = null;

                    // Absent extras read as 0, which is not a resource id, so getStringArray
                    // throws NotFoundException; the catch below leaves expanded null, and the
                    // result is ERROR_EXPANDING.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                    // A null filename passes the empty-string test, so the flag can still be true;
                    // savePlaylist later turns that null into ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel seen here ends the job before any resource is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                        return;
                    } else if (pl != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field first so a main-thread cancel can reach the
                            // builder while it works.
                            expander = new PlaylistBuilder(pl.getId(), pl.getTitle());
                            if (expander != null) {
                                try {
                                    String[] fileArray = resources.getStringArray(filesId);
                                    String[] titleArray = resources.getStringArray(titlesId);
                                    String[] descriptionArray = resources.getStringArray(descriptionsId);
                                    String[] trackTypeArray = resources.getStringArray(trackTypesId);

                                    // Type, image URL, description and options come from the
                                    // source playlist, id and title through the constructor, and
                                    // tracks from the resource arrays.
                                    expanded = expander.
                                            withType(pl.getType()).
                                            withImageUrl(pl.getImageUrl()).
                                            withDescription(pl.getDescription()).
                                            withOptions(pl.getOptions()).
                                            addTracks(fileArray, titleArray, descriptionArray, trackTypeArray).
                                            build();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // A cancelled builder takes precedence over any playlist that build()
                    // produced, and that playlist is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The new playlist becomes current before EXPANDED is sent with its
                            // id.
                            setCurrentPlaylist(expanded);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(broadcast);
                        }
                        // The save runs only after the EXPANDED broadcast, so SAVED or ERROR
                        // follows it.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist repeats the SAVING status and reports success or ERROR_SAVING, the
                // latter also for a null current playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    /**
     * Called on the main thread for each incoming intent before it is queued, so a CANCEL takes
     * effect while the worker is still inside a job.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // The flag blocks jobs that have not begun; the file and builder below are marked for
            // the job already running.
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.cancelReason = CancelReason.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // The stop triggers onDestroy, which cancels whatever is still pending or running.
            stopSelf();
        }
        // The intent is still handed to the superclass for queuing; if onHandleIntent gets it, the
        // CANCEL branch ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
