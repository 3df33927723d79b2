/*
 * Runs playlist jobs on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * named playlist file and accepts it only if it is young enough; EXPAND builds a new playlist from
 * the current one plus tracks from four string-array resources and can save the result; SAVE
 * writes the current playlist to a file. The accepted playlist sits in a static field that
 * getCurrentPlaylist serves after a LOADED or EXPANDED broadcast. Every step goes through
 * setStatus, which mirrors the status into private shared preferences so loadStatus and the is*
 * helpers can read it without a service instance. A CANCEL intent is acted on in onStartCommand on
 * the main thread, setting flags and cancelling the objects that the worker checks after its long
 * calls.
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
public class Radio43302_PlaylistManager extends IntentService {

    /**
     * Action values include this class's name, so they differ from the other manager's actions,
     * while the EXTRA keys below are the same in both classes.
     */
    public static final String ACTION_LOAD =
            "com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
            "com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
            "com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.action.CANCEL";

    public static final String EXTRA_PARAM_FILENAME =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME";
    /**
     * onHandleIntent uses one day when the extra is absent; zero or a negative value turns the age
     * check off in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS";
    /**
     * The four *_RES_ID extras name string-array resources whose entries EXPAND passes to
     * addTracks as files, titles, descriptions and track types.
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
     * EXPAND reads this with default false and saves the expanded playlist under
     * EXTRA_PARAM_FILENAME when it is true and the filename is not empty.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT; NOT_LOADED and ERROR also carry the current
     * status name in EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            "com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.ERROR";

    /**
     * The preferences file is named after this class, so each manager keeps its own stored status
     * under PREFS_KEY_STATUS.
     */
    private static final String PREFS_NAME =
            "com.mivorio.dev315366.app302322.Radio43302.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * In-memory copy of the last status written by setStatus. It is volatile because onDestroy
     * reads it on the main thread while the worker writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread and read by the worker, and never reset. Once set, every later LOAD
     * in this instance ends as CANCELLED_LOADING, and every EXPAND that finds a current playlist
     * ends as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance; LOAD and EXPAND replace it before
     * broadcasting, and SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Holds the file object of the load or save in progress so onStartCommand and onDestroy can
     * mark it cancelled from the main thread.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Holds the builder of the current EXPAND for the same cross-thread cancellation.
     */
    private volatile PlaylistBuilder expander;

    /////////////

    public Radio43302_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Radio43302_PlaylistManager");
    }

    /////////////

    static Playlist getCurrentPlaylist() {
        // Returns null until a LOAD or EXPAND has succeeded in this process or setCurrentPlaylist
        // was called.
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file was read, was neither cancelled nor failed, and is
     * young enough. Otherwise it returns null and sets status to STALE, NOT_FOUND or
     * ERROR_LOADING, or leaves it at LOADING if the load was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist result = null;

        // The object is stored in the field before reading, so a cancel that arrives on the main
        // thread during the read reaches it.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before the read, so the age is measured from the start of the
                // load.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    // A negative age means the file's timestamp lies in the future, and that
                    // counts as stale too. Example: with the one-day default of 86,400,000 ms, a
                    // file stamped 90,000,000 ms before now is STALE, while one stamped 3,600,000
                    // ms ago is turned into a playlist.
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
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // gets its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Returns UNKNOWN when nothing has been stored. The stored text is mapped back with valueOf,
     * so it must be a PlaylistStatus constant name, as setStatus writes.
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
     * Lets other classes install the playlist that a later SAVE or EXPAND then works on.
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * On success it broadcasts PLAYLIST_SAVED. A null playlist, a null or empty filename, or an
     * IOException falls through to ERROR_SAVING and an ERROR broadcast that carries the filename.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Reusing playlistFile lets onDestroy() see SAVING and leave this write alone.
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
                    // Returning here skips the shared failure path below.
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
     * Each change is written with commit(), which blocks until the value is stored, so a receiver
     * that calls loadStatus after the following broadcast reads the new status.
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
     * Sends the status the caller has already set, so setStatus must run first; filename and
     * playlist id are attached only when non-null.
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
     * These helpers read the stored status rather than the field, so they work from any context
     * without a service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (loadStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts both here and in isSaving, so a caller asking either question during an
     * expansion gets true.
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
     * The SAVING test keeps a running write from being marked cancelled; only objects still
     * pending or running are touched.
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
     * Runs on the worker thread one intent at a time, so LOAD, EXPAND and SAVE never overlap
     * within an instance. Each branch first sets a starting status, so the is* helpers report the
     * job while it runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                // One day is used when the sender gives no age limit.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                // A null or empty filename fails at once with ERROR_LOADING without touching the
                // disk.
                if (filename != null && !"".equals(filename)) {
                    Playlist pl = loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancellation signals wins over the load result, even a
                    // playlist that was read in full, and turns it into CANCELLED_LOADING without
                    // replacing the current playlist.
                    if (!cancelled &&
                            (playlistFile == null || !playlistFile.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (pl != null) {
                            // broadcast
                            if (pl != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast, so
                                // receivers calling getCurrentPlaylist get this one.
                                setCurrentPlaylist(pl);
                                broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is STALE, NOT_FOUND or ERROR_LOADING, which lets
                            // receivers tell the cases apart.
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
                // EXPANDING makes both isLoading and isSaving true until this branch ends.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = getCurrentPlaylist();
                // Without a current playlist there is nothing to extend, and ERROR_EXPANDING is
                // broadcast with neither filename nor id.
                if (pl != null) {
                    // The source id is captured here for the error broadcasts below.
                    String playlistId = pl.getId();
                    Playlist expanded = null;

                    // A missing extra gives 0, which names no resource. getStringArray then throws
                    // NotFoundException, which is caught below, and the job ends as
                    // ERROR_EXPANDING.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                    // "".equals(null) is false, so a null filename still sets this flag;
                    // savePlaylist then rejects it and reports ERROR_SAVING after the EXPANDED
                    // broadcast.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before this point skips the builder entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                        return;
                    } else if (pl != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is stored in the field before it works, so
                            // onStartCommand or onDestroy can cancel it during the build.
                            expander = new PlaylistBuilder(pl.getId(), pl.getTitle());
                            if (expander != null) {
                                try {
                                    String[] fileArray = resources.getStringArray(filesId);
                                    String[] titleArray = resources.getStringArray(titlesId);
                                    String[] descriptionArray = resources.getStringArray(descriptionsId);
                                    String[] trackTypeArray = resources.getStringArray(trackTypesId);

                                    // The new playlist copies id, title, type, image URL,
                                    // description and options from the source and gets the
                                    // resource tracks through addTracks.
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
                    // A cancel during the build wins even if build() returned a playlist, which is
                    // then dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // and EXTRA_PLAYLIST_ID carries its id.
                            setCurrentPlaylist(expanded);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(broadcast);
                        }
                        // Saving comes after the EXPANDED broadcast, so receivers see EXPANDED
                        // first and then SAVED or ERROR.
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
                // savePlaylist sets SAVING again and decides the outcome; a null current playlist
                // or a missing filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL reaches the
     * job the worker is busy with instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // The flag stops jobs that have not yet started; the two objects below cover the job
            // in progress.
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.cancelReason = CancelReason.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping leads to onDestroy, which again cancels anything still pending or running.
            stopSelf();
        }
        // The superclass still queues the intent; if it reaches onHandleIntent, the CANCEL branch
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
