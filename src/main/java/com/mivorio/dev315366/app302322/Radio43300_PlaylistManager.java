/*
 * Loads a playlist from a file, extends the shared in-memory playlist with tracks from
 * string-array resources, and saves it, one request at a time on the IntentService worker thread.
 * Each step records a PlaylistStatus in a volatile field and in a private preferences file, so the
 * static helpers can report progress without a service instance. EXPAND and SAVE work on the
 * static current playlist, so a LOAD or a setPlaylist call has to come first. Outcomes go out as
 * broadcasts. CANCEL acts in onStartCommand before it is queued, through flags the worker checks
 * around its steps.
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
 * Service manages access to playlist.
 * 
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a
 * separate handler thread.
 */
public class Radio43300_PlaylistManager extends IntentService {
    
    /**
     * Last status written by setStatus; volatile because the main thread reads it in onDestroy
     * while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * File of the load or save in progress, replaced by each loadPlaylist and savePlaylist call;
     * cancelling sets its cancelReason.
     */
    private volatile PlaylistFile playlistStorage;
    /**
     * Builder of the expansion in progress, kept so that CANCEL or onDestroy can cancel it
     * mid-build.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Static, so it outlives each service instance. It holds the last successful LOAD or EXPAND
     * result, or what setPlaylist stored, and is the input to EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by CANCEL and never cleared in this class; LOAD checks it after loading, and EXPAND
     * checks it before building.
     */
    private volatile boolean cancelled;

    static Playlist getPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Reads the status that setStatus persisted under the same preferences name and key, so any
     * component can call it. Returns UNKNOWN if nothing is stored; a stored name that matches no
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    static boolean isExpanding(ContextWrapper context) {
        boolean isExpanding = false;
        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            isExpanding = true;
        }
        return isExpanding;        
    }

    static boolean isLoading(ContextWrapper context) {
        boolean isLoading = false;
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading too.
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            isLoading = true;
        }
        return isLoading;
    }
    
    static boolean isSaving(ContextWrapper context) {
        boolean isSaving = false;
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as saving too.
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            isSaving = true;
        }
        return isSaving;
    }

    /**
     * Later EXPAND and SAVE requests use this value; null makes them end in ERROR_EXPANDING and
     * ERROR_SAVING.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Radio43300_PlaylistManager() {
        super("Radio43300_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect at once instead
     * of waiting behind the work it stops. It sets the flag, marks the file, cancels the builder
     * and stops the service. Every intent, CANCEL included, is still queued, and onHandleIntent
     * ignores CANCEL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStorage != null) {
                    playlistStorage.cancelReason = CancelReason.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A load in progress is marked cancelled, but the file is left alone while the status is
     * SAVING; an active expansion is cancelled either way.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
                playlistStorage.cancelReason = CancelReason.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs each queued intent on the worker thread and chooses the branch by action. A branch sets
     * a working status (LOADING, EXPANDING or SAVING), then a final one, and ends with a
     * broadcast. Null intents and unknown actions do nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = null;
        // one day
        long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
        String playlistId = null;

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
                // Without the extra, the one-day default applies.
                maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loadPlaylist returns. The flag, the file's own state, or a
                    // builder left from an earlier EXPAND each turn the result into
                    // CANCELLED_LOADING, even if the file was read. playlistId is still null here,
                    // so the broadcast carries only the filename.
                    if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, playlistId);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before sending, so a receiver that calls getPlaylist
                                // finds the new playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // status here holds what loadPlaylist set, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, so receivers can tell why nothing loaded.
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                boolean saveAfterExpanding = false;
                Playlist playlist;
                Playlist source = currentPlaylist;
                if (source != null) {
                    playlistId = source.getId();
                    // A missing id defaults to 0, which names no resource. getStringArray below
                    // then throws, and the catch turns the request into ERROR_EXPANDING.
                    filesResId = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test too; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    
                    // An earlier CANCEL ends the request before any resource is read, leaving the
                    // current playlist as it was.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else {
                        if (source != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before the arrays are read, so a CANCEL that
                                // arrives during the build can reach it.
                                playlistExpander = new PlaylistBuilder(source.getId(), source.getTitle());
                                if (playlistExpander != null) {
                                    try {
                                        String[] files = resources.getStringArray(filesResId);
                                        String[] titles = resources.getStringArray(titlesResId);
                                        String[] descriptions = resources.getStringArray(descriptionsResId);
                                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                                        // The result keeps the current playlist's id, name,
                                        // description, options and tracks, plus the tracks
                                        // listed in the resource arrays.
                                        playlist = playlistExpander
                                            .withDescription(source.getDescription())
                                            .withOptions(source.getOptions())
                                            .withTracks(source.getTracks())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        playlist = null;
                                    }
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // A cancelled builder outranks its result: the status becomes
                    // CANCELLED_EXPANDING and the shared playlist keeps its old value.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // The save, when asked for, runs in this same request and moves the status
                        // on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Taken when this request runs, so an earlier queued request that replaced the
                // playlist changes what gets saved.
                Playlist playlist = currentPlaylist;
                filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    /**
     * Returns a playlist only if the file loads without failure or cancellation and is within the
     * age limit; otherwise it returns null, with the status saying why. A load that is cancelled
     * but not failed leaves the status at LOADING, and onHandleIntent catches it through
     * isCancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
        Playlist playlist = null;
        playlistStorage = new PlaylistFile();
        if (playlistStorage != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
                    // The clock was read before loading, so the reading time does not count toward
                    // the age. With a one-day limit of 86,400,000 ms, a timestamp 90,000,000 ms
                    // old exceeds the limit and gives STALE. A future timestamp, which gives a
                    // negative age, is STALE too.
                    long ageMillis = currentTimeMillis - playlistStorage.timestamp;
                    // a non-positive max age accepts a playlist of any age
                    if (!(maxAgeMillisec > 0L && (ageMillis < 0L || ageMillis > maxAgeMillisec))) {
                        playlist = playlistStorage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStorage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, so a missing file reports NOT_FOUND rather than
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;        
    }
    
    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING with an error broadcast.
     * Setting SAVING matters on the EXPAND path, which arrives with the status EXPANDED; while the
     * status is SAVING, onDestroy leaves the file alone.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistFile(playlist);
            if (playlistStorage != null) {
                try {
                    playlistStorage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() writes synchronously, and every caller runs on the worker thread. getStatus reads
     * the same name and key.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }    

    /**
     * The filename and playlist id are added only when non-null, so receivers must treat both as
     * optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }
}
