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
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread. Each
 * result goes out as a broadcast and is also stored as a status in shared preferences, which is
 * how other components poll progress. CANCEL is acted on in onStartCommand on the main thread,
 * because the worker may still be busy with the request being cancelled.
 */
public class Radio43304_PlaylistManager extends IntentService {

  // The currently loaded playlist, shared statically between service instances
  //
  private static Playlist loadedPlaylist;
  /**
   * Static so the playlist outlives this service instance. Broadcasts carry only a filename or id,
   * and receivers fetch the playlist through this getter.
   */
  static Playlist getLoadedPlaylist() { return Radio43304_PlaylistManager.loadedPlaylist; }
  static void setLoadedPlaylist(Playlist playlist) { Radio43304_PlaylistManager.loadedPlaylist = playlist; }

  // file used for loading and saving the playlist
  private volatile PlaylistFile playlistFile;

  // whether a cancel was requested
  private volatile boolean cancelled;

  // PlaylistBuilder does the expansion
  private volatile PlaylistBuilder playlistExpander;

  /**
   * Mirrors the last value passed to setStatus. It is volatile like the fields above because the
   * worker thread writes it while onDestroy reads it on the main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


  public Radio43304_PlaylistManager() {
    super("Radio43304_PlaylistManager");
  }


  //***************************************************************************
  // Return the last operation result status stored in the shared preferences
  //
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    // The preferences name must match the one in setStatus, or the status always reads as UNKNOWN.
    SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager", Context.MODE_PRIVATE);
    // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name, so
    // only setStatus should write this key.
    if (preferences != null && preferences.contains("STATUS"))
      result = PlaylistStatus.valueOf( preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()) );
    return result;
  }

  //***************************************************************************
  // Is this service currently busy trying to expand playlist?
  //
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context)  == PlaylistStatus.EXPANDING;
  }

  //***************************************************************************
  // Is this service currently busy trying to load playlist?
  //
  static boolean isLoading(ContextWrapper context) {
    // read the shared preferences in order to ask if the service is loading in a different thread
    PlaylistStatus result = readStatus(context);
    // EXPANDING counts as busy here and in isSaving, so callers wait out an expansion before
    // loading or saving.
    return result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING;
  }

  //***************************************************************************
  // Is this service currently busy trying to save playlist?
  //
  static boolean isSaving(ContextWrapper context) {
    // read the shared preferences in order to ask if the service is saving in a different thread
    PlaylistStatus result = readStatus(context);
    return result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING;
  }

  //***************************************************************************
  // Setup stuff
  //
  @Override
  public void onCreate() {
    super.onCreate();
  }

  //***************************************************************************
  // Tear-down stuff
  //
  @Override
  public void onDestroy() {

    // set cancel flags if operations are still active
    if (status != PlaylistStatus.SAVING && playlistFile != null) {
      // Skipped while status is SAVING, so teardown never flags a file that a save is writing.
      if (playlistFile.isPending() || playlistFile.isRunning())
        playlistFile.cancelReason = CancelReason.CANCELLED;
    }

    // tell the expander to quit
    if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
      playlistExpander.cancel();
    }

    super.onDestroy();
  }

  //***************************************************************************
  // Load playlist file and return the playlist, or null
  //
  private Playlist loadPlaylist(String playlistFilename, long maxAge) {

    Playlist playlist = null;

    // Replaces any file left from an earlier request, so onStartCommand and onDestroy act on this
    // read.
    playlistFile = new PlaylistFile();
    if (playlistFile != null) {

      // The time is read before load() so that the time spent opening is not counted toward the
      // file's age.
      try {
        // current time, taken before opening the file
        long currentTimeMillis = System.currentTimeMillis();

        // open playlist file for reading
        playlistFile.load(this, playlistFilename);

        // operation cancelled or failed?
        if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {

          // check if the file has expired
          long delta = currentTimeMillis - playlistFile.timestamp;
          // A maxAge of zero or less turns the age check off. A timestamp in the future (negative
          // delta) also counts as stale. With maxAge 86400000 ms (24 hours), a file written
          // 90000000 ms ago is stale.
          if (maxAge > 0 && (delta < 0 || delta > maxAge)) {

            // stale file
            setStatus(PlaylistStatus.STALE);

          } else {

          // load the Playlist from the open file
            playlist = playlistFile.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (playlistFile.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }

      } catch (FileNotFoundException e)
      {
        // file does not exist
        setStatus(PlaylistStatus.NOT_FOUND);

      } catch (IOException e)
      {
        e.printStackTrace();
        // Other I/O errors are logged and recorded as ERROR_LOADING instead of being thrown, so
        // the service keeps handling later intents.
        setStatus(PlaylistStatus.ERROR_LOADING);
      }

    }

    // Null when the file is missing, stale, unreadable, cancelled or failed. A failed open sets
    // ERROR_LOADING; a cancelled one leaves the status as the caller set it.
    return playlist;
  }

  //***************************************************************************
  //
  // Service User Interface
  //
  //***************************************************************************

  //***************************************************************************
  // Handle a new action intent
  //
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      final String action = intent.getAction();

      //***********************************************************************
      // Load playlist file
      //
      if ("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.action.LOAD".equals(action)) {

        setStatus(PlaylistStatus.LOADING);

        // extra data (filename and max age of file)
        String filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
        // With no MAX_AGE extra, files older than 86400000 ms (24 hours) are treated as stale.
        long maxAge = intent.getLongExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

        // check presence of valid filename
        if (filename != null && !"".equals(filename)) {

          // load playlist
          Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

          // operation cancelled?
          if (cancelled == false &&
              (playlistFile == null || playlistFile.isCancelled() == false) &&
              (playlistExpander == null || playlistExpander.isCancelled() == false)) {

            // Reached only when none of the three cancel signals fired: the service flag, the file
            // state, or the expander.
            if (loadedPlaylist != null) {

              //  broadcast the loaded playlist
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Set before sendBroadcast so a receiver that calls getLoadedPlaylist gets this
              // playlist.
              setLoadedPlaylist(loadedPlaylist);
              broadcastIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(broadcastIntent);

            } else {
              //  broadcast that no playlist was loaded
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries the reason loadPlaylist recorded, such as STALE or NOT_FOUND.
              broadcastIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS", status.name());
              broadcastIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(broadcastIntent);
            }
          } else {
            // was cancelled
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            // The status is set first because broadcastError sends the current status.
            broadcastError(filename, null);
          }
        } else {
          // there was no filename to attempt to load
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }

        //***********************************************************************
        // Expand URLs into a loaded playlist
        //
      } else if ("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.action.EXPAND".equals(action)) {

        setStatus(PlaylistStatus.EXPANDING);

        // get the currently loaded playlist
        Playlist loadedPlaylist = getLoadedPlaylist();
        if (loadedPlaylist != null) {

          // id of the playlist being expanded, reported in error broadcasts
          String playlistId = loadedPlaylist.getId();

          // extra data (resource ids for arrays and an output filename)
          int filesId = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesId = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsId = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesId = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
          // Saving needs the SAVE_AFTER_EXPANDING flag and a filename that is not empty. A null
          // filename passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(filename) &&
              intent.getBooleanExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          // get the results
          Playlist expandedPlaylist = null;
          // A cancel that arrived before this request started stops it before any resources are
          // read.
          if (cancelled == true) {

            // operation was cancelled
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, loadedPlaylist.getId());
            return;

          } else if (loadedPlaylist != null) {

            // extract the url arrays
            Resources resources = getResources();
            if (resources != null) {

              // prepare playlist builder with info from loaded playlist
              playlistExpander = new PlaylistBuilder(loadedPlaylist.getId(), loadedPlaylist.getTitle());
              // Kept in a field so that onStartCommand and onDestroy can cancel it while build()
              // runs.
              if (playlistExpander != null) {

                try {
                  // load the string arrays
                  String urls[] = resources.getStringArray(filesId);
                  // Each id is 0 when its extra is missing. 0 names no resource, so getStringArray
                  // throws Resources.NotFoundException.
                  String titles[] = resources.getStringArray(titlesId);
                  String descriptions[] = resources.getStringArray(descriptionsId);
                  String types[] = resources.getStringArray(trackTypesId);

                  // actually expand
                  expandedPlaylist = playlistExpander
                      .withDescription(loadedPlaylist.getDescription())
                      .withImageUrl(loadedPlaylist.getImageUrl())
                      .withUpdated(loadedPlaylist.getUpdated())
                      .withTracks(loadedPlaylist.getTracks())
                      .addTracks(urls, titles, descriptions, types)
                      .build();
                } catch (Resources.NotFoundException e) {
                  e.printStackTrace();
                }

              }
            }
          }

          // has the operation been cancelled?
          if (playlistExpander != null && playlistExpander.isCancelled()) {
            // Checked before the result, so a cancel during build() wins even if build() returned
            // a playlist.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);

          // has the playlist been expanded?
          } else if (expandedPlaylist != null) {

            // If a save follows, the status moves on to SAVING and then to SAVED or ERROR_SAVING,
            // so EXPANDED is not the final stored value.
            setStatus(PlaylistStatus.EXPANDED);

            //  broadcast the expanded playlist
            if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Replaces the shared playlist before the broadcast, so receivers read the expanded
              // one.
              setLoadedPlaylist(expandedPlaylist);
              broadcastIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
              sendBroadcast(broadcastIntent);
            }

            // have we been told to save the playlist after expanding?
            if (saveAfterExpanding) {

              // try to save the expanded playlist
              savePlaylist(expandedPlaylist, filename);
            }

          } else {

            // whatever happened, just error as a catch all
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }

        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }

        //***********************************************************************
        // Save Playlist to File
        //
      } else if ("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.action.SAVE".equals(action)) {

        setStatus(PlaylistStatus.SAVING);

        // get the filename of the file to save
        String filename = intent.getStringExtra( "com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME" );
        // Saves whatever playlist is shared at this moment. With none loaded, or no filename, the
        // result is ERROR_SAVING.
        savePlaylist(Radio43304_PlaylistManager.getLoadedPlaylist(), filename);

        //***********************************************************************
        // Cancel
        //
      } else if ("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.action.CANCEL".equals(action)) {

      }
    }
  }

  //***************************************************************************
  // Save a Playlist into a file
  //
  private void savePlaylist(Playlist playlist, String filename) {

    // A null playlist, a null filename or an empty filename all fall through to the error
    // broadcast below.
    if (playlist != null &&
        filename != null && !"".equals(filename)) {

      setStatus(PlaylistStatus.SAVING);

      try {
        // create a playlist file
        playlistFile = new PlaylistFile(playlist);
        if (playlistFile != null) {

          // save playlist to file
          playlistFile.save(this, filename);
          setStatus(PlaylistStatus.SAVED);

          // send an intent to signal we've finished saving
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_SAVED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(broadcastIntent);

          // Returning here skips the error path, so each call sends exactly one of PLAYLIST_SAVED
          // or ERROR. An IOException from save() ends on the error path.
          return;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  //***************************************************************************
  // Broadcast an error with the current status
  //
  private void broadcastError(String filename, String playlistId) {

    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Reports this.status, so callers must call setStatus before broadcastError.
    broadcastIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS", status.name());

    if (filename != null)
      broadcastIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);

    if (playlistId != null)
      broadcastIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.PLAYLIST_ID", playlistId);

    sendBroadcast(broadcastIntent);
  }

  //***************************************************************************
  // Store the last operation result so callers can check if operations have finished
  //
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        // commit() writes synchronously, so readStatus in another component sees the new status
        // before any broadcast that follows.
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  //***************************************************************************
  // Handle cancel requests before the intent is queued
  //
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (intent != null) {

      if ("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
        // Runs on the main thread while onHandleIntent may still be busy. The flags below let the
        // running request see the cancel.
        cancelled = true;

        if (playlistFile != null) {
          playlistFile.cancelReason = CancelReason.CANCELLED;
        }

        if (playlistExpander != null) {
          playlistExpander.cancel();
        }

        // The cancelled flag belongs to this instance, so a service started afterwards begins with
        // it false.
        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
