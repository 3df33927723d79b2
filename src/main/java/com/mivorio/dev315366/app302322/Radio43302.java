/*
 * Drives a radio playlist screen: it shows a playlist in a list, sends play, pause, stop, next and
 * previous requests to AudioService as intents, and mirrors the service's state through broadcast
 * receivers registered in onStart and removed in onStop. The playlist comes either straight from
 * resource arrays or, when it is expandable, from Radio43302_PlaylistManager. That manager answers
 * load, expand and save intents with broadcasts, and PlaylistManagerReceiver turns them into a new
 * playlist for both the activity and the service. List position, track-info dialog contents,
 * status text and refresh progress survive configuration changes through the saved bundle and
 * private preferences. Most display updates run only while isPlayingPlaylist finds that the
 * activity's playlist is the one the service holds.
 */
package com.mivorio.dev315366.app302322;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * A list activity whose rows are playlist tracks. It is also the click listener for the play,
 * pause, stop, previous, next, shuffle and repeat controls, so every control routes through
 * onClick and is told apart by view id.
 */
public class Radio43302 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Static, so one ThemeHelper is shared by every instance of the activity; onCreate asks it for
    * the "list" action bar style.
    */
   private static ThemeHelper themeHelper = new ThemeHelper();
   private static boolean sFirstLaunch = true;

   /**
    * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper only while it
    * is still -1, and onStart reapplies it to the action bar.
    */
   int themeId = -1;

   Playlist playlist;
   /**
    * The STREAM value is only a starting default; onStart replaces it with the type stored in
    * PodcastPreferences each time the activity starts.
    */
   private PlayerType playerType = PlayerType.STREAM;

   AudioService audioService;
   /**
    * True once the audio service connection is up; together with bindPending it decides whether
    * onStart must bind and whether onStop must unbind.
    */
   boolean serviceBound = false;
   /**
    * Set as soon as bindService is called, before the connection reports back, so a second onStart
    * or a playTrack call does not bind again while the first bind is still pending; onStop clears
    * it together with serviceBound.
    */
   private boolean bindPending = false;
   private AudioServiceReceiver audioReceiver;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistManagerReceiver;

   /**
    * When true, the next refreshList that finds both a playlist and a bound service may start
    * track 0 and then clears the flag; onCreate resets it to false.
    */
   boolean needsReload;
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
    * playlists and saved under "NeedRefreshAction" across configuration changes.
    */
   private boolean needRefreshAction;

   /**
    * True when the resource arrays describe a playlist that must be expanded through the playlist
    * manager rather than built directly; it gates saving in onStop and the status check in
    * onRestart.
    */
   private boolean playlistExpandable;
   /**
    * Remembers that a refresh spinner was requested before the refresh menu item existed;
    * onCreateOptionsMenu shows the spinner once the item is found, and the flag is saved under
    * "StartProgressWhenActionReady".
    */
   private boolean refreshInProgress;
   private MenuItem refreshMenuItem;
   /**
    * Set in onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean configRetained;

   /**
    * List scroll state read in onRestoreInstanceState and applied in onResume, then set back to
    * null so a later resume does not restore it again.
    */
   private Parcelable listState;
   /**
    * Added to adapter positions in clicks and context-menu handling to turn a list row into a
    * playlist index; for example row 2 with an offset of 0 is playlist index 2.
    */
   private int listOffset;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   private TextView titleView;
   TextView timeView;
   SeekBar progressBar;
   private ImageView backgroundView;
   /**
    * One Toast is reused by showToast, so a new shuffle or repeat message replaces the text of the
    * one on screen instead of queueing another toast.
    */
   private Toast toast = null;
   /**
    * These flags decide which context-menu items onCreateContextMenu adds, and
    * onContextItemSelected checks them again before acting on a selection.
    */
   private boolean ringtoneAllowed = false;
   private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   private boolean shareAllowed = true;
   /**
    * Controls whether the options menu keeps its share action; when false the share item is
    * removed in onCreateOptionsMenu.
    */
   private boolean shareEnabled = false;
   boolean blinkVisible = false;
   /**
    * Display rotation read once in onCreate; stays -1 if no default display is returned.
    */
   private int rotation = -1;
   /**
    * Created on the thread that builds the activity, so runnables posted from onPrepareDialog for
    * the track-info fallback and error toast run on that thread's message queue.
    */
   private final Handler handler = new Handler();

   AudioCacheService cacheService;

   /**
    * These fields hold the track-info dialog's state; the strings and the scroll offset are
    * written to the bundle in onSaveInstanceState and read back in onCreate so the dialog can be
    * refilled after a configuration change.
    */
   boolean cacheServiceBound;
   /**
    * True while the track-info dialog should show content; onPrepareDialog fills the dialog's
    * fields only when it is set.
    */
   boolean showingTrackInfo;
   private View trackInfoView;
   /**
    * The item whose info is being fetched; a non-null value is saved as "GettingTrackInfo" so the
    * fetch can be restarted after a configuration change.
    */
   AudioItem infoItem;
   /**
    * The running info task, cancelled in onDestroy and cleared when an asset cannot be opened.
    */
   TrackInfoTask infoTask;
   private Radio43302CacheRefreshTask cacheRefreshTask;
   /**
    * Vertical scroll of the track-info dialog, captured in onSaveInstanceState only while the
    * dialog is showing.
    */
   int trackInfoScrollY;
   String trackTitle;
   String trackAlbum;
   String trackArtist;
   String trackYear;
   String trackShoutcast;
   String trackDescription;

   /**
    * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
    */
   private static final int DLG_ABOUT = 0;
   private static final int DLG_TRACK_INFO = 2;
   private static final int DLG_GETTING_TRACK_INFO = 3;

   /**
    * The same connection instance must be passed to unbindService in onStop as was passed to
    * bindService, so it is held in a field rather than created per call.
    */
   private ServiceConnection audioConnection = new Radio43302AudioConnection(this);

   private ServiceConnection ringtoneConnection = new Radio43302CacheConnection(this);

   /**
    * Sends a LOAD request to the playlist manager for the JSON playlist file; the answer arrives
    * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, and the
    * latter triggers expandPlaylist. maxAgeMillis bounds how old a stored playlist may be: callers
    * pass 86400000, which is 24 hours, or 0 when track-info state is being restored.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.action.LOAD", null, this, Radio43302_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43302_playlist.json");
      intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
   }

   /**
    * Stores the first visible row and its pixel offset so refreshList can restore the exact scroll
    * with setSelectionFromTop; for example row 5 scrolled 30 pixels above the top is stored as
    * listIndex 5 and listTop -30. The player state and current track are stored too when a
    * playlist exists.
    */
   private void savePosition() {
      int pos = getListView().getFirstVisiblePosition();
      View view = getListView().getChildAt(0);
      // With an empty list there is no child view, so the offset falls back to 0 and the list
      // later returns to the top of the saved row.
      int top = (view == null) ? 0 : view.getTop();

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putInt("listIndex", pos);
            edit.putInt("listTop", top);
            if (playlist != null) {
               edit.putString("playerState", playlist.getPlayerState().name());
               edit.putInt("currentTrack", playlist.getCurrentIndex());
            }
            // commit writes synchronously, so the values are in place before a following
            // refreshList reads them, as the refresh menu action relies on.
            edit.commit();
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      // The controls layout is inflated into the stub; with View.NO_ID as the inflated id, the
      // inflated view keeps the id from its own layout, so the control buttons below can still be
      // found by findViewById.
      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(View.NO_ID);
         View view = stub.inflate();
         // If inflation yields nothing the stub is hidden, and the button lookups below simply
         // find null and skip their listeners.
         if (view == null) {
            stub.setVisibility(View.GONE);
         }
         else {
            TextView title = (TextView)view.findViewById(R.id.track_title);
            if (title != null) {
               int color;
               // A parse failure is ignored, leaving the title at the layout's text color.
               try {
                  color = ColorParser.parseColor("#bebebe");
                  title.setTextColor(color);
               }
               catch (IllegalArgumentException iex) {
                  // ignore - fall back to default
               }
            }
         }
      }

      // Buttons are looked up only while their field is null; updatePlayButtons repeats the same
      // lazy lookup, so either place may be the first to find them.
      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }

      if (stopButton == null) {
         stopButton = (ImageButton)findViewById(R.id.stop);
      }
      if (stopButton != null) {
         stopButton.setOnClickListener(this);
      }

      Analytics.init(this);

      // The theme id must be known before the action bar is configured, since applyTheme uses it.
      if (themeId == -1) {
         themeId = ActionBarHelper.getThemeId(this);
      }
      ActionBar bar = getSupportActionBar();
      if (bar != null) {
         ActionBarHelper.configure(bar, false, themeHelper.getStyle(this, "list"));
         ActionBarHelper.applyTheme(this, bar, themeId);
      }

      // Makes long presses on rows open onCreateContextMenu.
      ListView lv = getListView();
      registerForContextMenu(lv);

      backgroundView = (ImageView)findViewById(R.id.background_image);
      if (backgroundView != null) {
         BackgroundImageLoader.load(backgroundView, getResources(), R.drawable.radio43302_background_image);
      }
      View frosting = findViewById(R.id.background_frosting);
      if (frosting != null) {
         frosting.setBackgroundColor(0x7f333333);
      }

      // Becomes true when the bundle shows the track-info dialog was open or its info was being
      // fetched; it decides below whether a cached playlist may be accepted.
      boolean restoringTrackInfo = false;
      if (savedInstanceState != null) {
         // We need to restore some state since we're coming back from a config change
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // For example a bundle with ShowingTrackInfo false but a saved GettingTrackInfo item
         // still counts as restoring track info, because the fetch was interrupted.
         restoringTrackInfo = (infoItem != null || showingTrackInfo);
         trackTitle = savedInstanceState.getString("TrackInfoTitle");
         trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackArtist = savedInstanceState.getString("TrackInfoArtist");
         trackYear = savedInstanceState.getString("TrackInfoYear");
         trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         // The restored status text is pushed straight into the title view so the screen shows the
         // last now-playing text before the service reports anything.
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         // These three flags come back from the bundle first; the branches below may overwrite
         // them depending on whether a playlist load is running.
         refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // Cleared here so only code run after creation can ask refreshList to auto-start playback.
      needsReload = false;
      // No manager load is running, so the activity either starts one for an expandable playlist
      // or builds the fixed playlist itself right away.
      if (Radio43302_PlaylistManager.isLoading(this) == false) {
         // Expandability is judged from the track type and track file resource arrays.
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio43302_track_types, R.array.Radio43302_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            // The playlist is loaded through the playlist manager. A cached playlist up to 24 hours old
            // is accepted, unless track info state is being restored.
            loadPlaylist(((!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L));
         }
         else {
            // The playlist is fully defined, so we don't need to use the playlist loader.
            playlist = new PlaylistBuilder(this)
                  .setPath("Radio43302/radio_playlist_302322_315366_43302")
                  .loadTracks(this, R.array.Radio43302_track_files, R.array.Radio43302_track_titles, R.array.Radio43302_track_descriptions, R.array.Radio43302_track_types)
                  .setExpandMode(ExpandMode.AUTOMATIC)
                  .setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwnerClassName(getClass().getName())
                  .build();
            // The fixed playlist exists immediately, so the adapter is created now instead of
            // waiting for a manager broadcast.
            refreshList(lv);
         }
      }
      else {
         // A playlist load is in progress
         if (savedInstanceState == null) {
            // A load started earlier is still running; on a fresh start the flags come from the
            // resources, while after a configuration change the values restored from the bundle
            // above are kept.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio43302_track_types, R.array.Radio43302_track_files);
            needRefreshAction = playlistExpandable;
         }
         // If the running load is an expansion, the refresh spinner is shown, or deferred through
         // refreshInProgress until the menu item exists.
         if (Radio43302_PlaylistManager.isExpanding(this)) {
            showRefreshing();
         }
      }

      // Hardware volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(this);

      AudioServiceHelper.init(this);

      // The window manager's default display supplies the rotation recorded in the rotation field.
      Display display = ((android.view.WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         rotation = display.getRotation();
      }
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService service = audioService;
   }

   /**
    * Saves the list position each time the activity leaves the foreground, so refreshList can
    * restore it later, and clears configRetained.
    */
   @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();
      savePosition();
      configRetained = false;
   }

   /**
    * Only for expandable playlists: the manager's stored status chooses the next step. EXPANDED
    * starts a new expansion, SAVED reloads the stored playlist if it is under 24 hours old, and
    * any other status leaves things as they are.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if (playlistExpandable) {
         ActivityTracker.onRestart();
         // loadStatus reads the manager's last recorded status for this activity's playlist.
         PlaylistStatus status = Radio43302_PlaylistManager.loadStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
         }
      }
   }

   /**
    * The list state is only kept here, because the adapter may not be in place yet; onResume
    * applies it.
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      listState = savedInstanceState.getParcelable("listState");
   }

   /**
    * Applies and clears any list state kept by onRestoreInstanceState, then notifies
    * ActivityTracker.
    */
   @Override
   protected void onResume() {
      super.onResume();

      // Runs only after a restore; a normal resume keeps the position set by refreshList from
      // preferences.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      ActivityTracker.onResume(this);
   }

   @Override
   public void onBackPressed() {
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Records that the instance is being kept across a configuration change; the flag is cleared
    * again in onPause.
    */
   @Override
   public Object onRetainNonConfigurationInstance() {
      configRetained = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Writes every key that onCreate reads back, so adding a restored field needs a matching put
    * here under the same key.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // The list state is also kept in the field, so onResume can use it if the activity resumes
      // without being recreated.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      if (infoItem != null) {
         outState.putParcelable("GettingTrackInfo", infoItem);
      }
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is captured only while the track-info dialog is open and its scroll view
      // exists; otherwise the last value is not written.
      if (showingTrackInfo && trackInfoView != null) {
         ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
         if (sv != null) {
            trackInfoScrollY = sv.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", trackTitle);
      outState.putString("TrackInfoAlbum", trackAlbum);
      outState.putString("TrackInfoArtist", trackArtist);
      outState.putString("TrackInfoYear", trackYear);
      outState.putString("TrackInfoShoutcast", trackShoutcast);
      outState.putString("TrackInfoDescription", trackDescription);
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   /**
    * Binds to AudioService and registers receivers for audio, ringtone and playlist-manager
    * broadcasts, then refreshes the now-playing display. Each registration is guarded by a null
    * field, and onStop unregisters them and sets the fields back to null, so each start registers
    * them once.
    */
   @Override
   protected void onStart() {
      super.onStart();

      ActivityTracker.onStart(this);
      ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

      // Reread on every start, so a player type changed elsewhere is picked up when the user
      // returns.
      playerType = PodcastPreferences.getPlayerType(this);
      // Skips binding while a bind is already live or pending; the START action and player type 3
      // travel with the bind intent.
      if (serviceBound == false && bindPending == false) {
         bindPending = true;
         Intent intent = new Intent("com.mivorio.dev315366.app302322.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
         bindService(intent, audioConnection, BIND_AUTO_CREATE);
      }

      // Registers for the playback state, now-playing text, position, track change and error
      // broadcasts that AudioServiceReceiver handles.
      if (audioReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev315366.app302322.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new AudioServiceReceiver(this);
         if (audioReceiver != null) {
            registerReceiver(audioReceiver, filter);
         }
      }

      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }

      // If the service is not connected yet, audioService is null and this call does nothing.
      updateNowPlaying();

      Analytics.startScreen(this, "Radio");
   }

   /**
    * Refreshes title, elapsed time and play buttons from the service, but only when the service
    * exists and is playing this activity's playlist. The title is written only when titleView is
    * null, which is the case after onStop or playTrack cleared it. A position of -1 means the
    * service has no position and shows "0:00". While playing, positionUpdater is posted on
    * timeView to run one second later.
    */
   final void updateNowPlaying() {
      if (audioService != null && isPlayingPlaylist()) {
         if (audioService.hasCurrentTrack()) {
            // A non-null titleView means the title is already showing, so the service text is not
            // fetched again.
            if (titleView == null) {
               String description = audioService.getNowPlayingText();
               setTrackTitle(description);
            }

            // getCurrentPosition is formatted by TimeFormatter only when it is not -1.
            int pos = audioService.getCurrentPosition();
            if (pos != -1) {
               setTimeText(TimeFormatter.format(pos));
            }
            else {
               setTimeText("0:00");
            }
            // The position updater is scheduled only while audio is actually playing, not while it
            // is paused or preparing.
            if (audioService.isPlaying()) {
               if (timeView != null) {
                  timeView.postDelayed(positionUpdater, 1000);
               }
            }
         }
         else {
            setTimeText("0:00");
         }
         updatePlayButtons(audioService.isPlaying());
      }
   }

   /**
    * Mirrors onStart: saves an expandable playlist unless the manager is already saving, cancels
    * the cache refresh task, unbinds from the service, unregisters all three receivers, and drops
    * the cached title and progress views so they are looked up again on the next start.
    */
   @Override
   protected void onStop() {
      super.onStop();

      // Skipping the save while one is running keeps two SAVE requests for the same JSON file from
      // being queued together.
      if (playlistExpandable && Radio43302_PlaylistManager.isSaving(this) == false) {
         savePlaylist();
      }

      if (cacheRefreshTask != null) {
         cacheRefreshTask.cancel(true);
         cacheRefreshTask = null;
      }

      // Unbinds when a bind is pending as well as when it has completed, since bindService has
      // already been called in both cases.
      if (serviceBound || bindPending) {
         unbindService(audioConnection);
         serviceBound = false;
         bindPending = false;
      }

      if (audioReceiver != null) {
         unregisterReceiver(audioReceiver);
         audioReceiver = null;
      }

      if (ringtoneReceiver != null) {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }

      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }

      // Nulling titleView makes the next updateNowPlaying rewrite the title from the service.
      titleView = null;
      progressBar = null;

      hideRefreshing();

      ActivityTracker.onStop(this);
      Analytics.stopScreen(this);
   }

   /**
    * Cancels any running track-info task, forgets the item being looked up and the service
    * reference, and removes the background image drawables from the image view.
    */
   @Override
   protected void onDestroy() {
      ActivityTracker.onDestroy(this);

      super.onDestroy();

      AudioService service = audioService;

      // cancel(true) also interrupts the task if it is running, so its result is not delivered to
      // a destroyed activity.
      if (infoTask != null) {
         infoTask.cancel(true);
         infoTask = null;
      }
      infoItem = null;

      audioService = null;
      // Both the image and the background drawable are cleared before the view reference is
      // dropped.
      if (backgroundView != null) {
         backgroundView.setImageDrawable(null);
         backgroundView.setBackgroundDrawable(null);
         backgroundView = null;
      }
   }

   /**
    * Builds the long-press menu for a row. Each item's id carries the raw list position, without
    * listOffset, and its group id selects the action; onContextItemSelected adds the offset back.
    * Items are offered only when the offset position is a valid playlist index, and the ringtone
    * item also requires telephony.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      super.onCreateContextMenu(menu, v, menuInfo);

      // Converts the row to a playlist index; the menu is built only if that index is valid.
      int position = info.position + listOffset;
      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem item = playlist.getItem(position);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());

            // Track info is offered only when an item exists at that index; otherwise the header
            // falls back to a generic title.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // Ringtone setting is offered only on devices with telephony; hasTelephony also answers
         // true when it cannot tell.
         if (ringtoneAllowed && hasTelephony()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationAllowed) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmAllowed) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareAllowed) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Dispatches a context-menu choice by group id: 1 ringtone, 2 notification, 3 alarm, 4 share, 6
    * track info, 11 download and play, 12 download only, 13 cancel download, 14 and 15 play, 16
    * pause, 17 stop, 18 reset saved position, 19 delete from the cache. Any handled group returns
    * true; unknown groups go to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean retVal = false;
      // The item id is the list position stored by onCreateContextMenu; -1 marks an item that did
      // not come from that menu.
      int index = item.getItemId();
      // listOffset is added back here because onCreateContextMenu stored the position without it.
      if (index != -1) {
         index += listOffset;
         switch (item.getGroupId()) {
            case 1:
               // set as ringtone
               if (ringtoneAllowed) {
                  setRingtone(index, RingtoneManager.TYPE_RINGTONE);
               }
               break;

            case 2:
               // set as notification sound
               if (notificationAllowed) {
                  setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;

            case 3:
               // set as alarm sound
               if (alarmAllowed) {
                  setRingtone(index, RingtoneManager.TYPE_ALARM);
               }
               break;

            case 4:
               // share track
               if (shareAllowed) {
                  Intent intent = null;
                  if (playlist != null) {
                     AudioItem audioItem = playlist.getItem(index);
                     if (audioItem != null) {
                        String message = buildTrackLabel(audioItem);
                        // An empty label, for an item with neither title nor URI, falls back to
                        // "listening to" with the app title.
                        if (message.length() == 0) {
                           message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                     }
                     else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  }
                  else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;

            case 14:
               playTrack(index);
               Analytics.trackEvent("Radio", "Play", "Radio43302");
               break;

            case 11:
               // download to the cache and play
               if (playlist != null) {
                  AudioItem cachedItem = playlist.getItem(index);
                  // Downloads apply only to downloadable items that are not live streams.
                  if (cachedItem != null && cachedItem.isDownloadable() && !cachedItem.getTrackType().isLiveStream()) {
                     // With the cache service bound it is called directly; otherwise a DOWNLOAD
                     // intent with the URI and autoplay flag starts AudioCacheService, so the
                     // request works either way.
                     if (cacheService != null) {
                        cacheService.download(cachedItem.getUri(), false, true);
                     }
                     else {
                        Intent downloadIntent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", cachedItem.getUri());
                        downloadIntent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", true);
                        startService(downloadIntent);
                     }
                     Analytics.trackEvent("Radio", "Play", "Radio43302");
                  }
               }
               break;

            case 12:
               // download to the cache without playing
               if (playlist != null) {
                  AudioItem cachedItem = playlist.getItem(index);
                  // Same checks as download-and-play, but the autoplay flag is false in both
                  // paths.
                  if (cachedItem != null && cachedItem.isDownloadable() && !cachedItem.getTrackType().isLiveStream()) {
                     if (cacheService != null) {
                        cacheService.download(cachedItem.getUri(), false, false);
                     }
                     else {
                        Intent downloadIntent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", cachedItem.getUri());
                        downloadIntent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                     }
                  }
               }
               break;

            case 15:
               playTrack(index);
               Analytics.trackEvent("Radio", "Play", "Radio43302");
               break;

            // Pause acts only if the service holds this playlist and the chosen index is its
            // current track, so pausing an unrelated row does nothing.
            case 16:
               // pause
               if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                  audioService.refreshPlaylist();
                  audioService.setStartPlaying(false);
                  Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(intent);
               }
               break;

            case 17:
               // stop
               if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                  audioService.refreshPlaylist();
                  audioService.setStartPlaying(false);
                  Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(intent);
               }
               break;

            case 18:
               // reset the saved position
               if (audioService != null && playlist != null) {
                  // Records whether a position was reset, so the list is redrawn only when
                  // something changed.
                  boolean unplayed = false;
                  // For the track currently loaded in the service, the player is reset as well as
                  // the stored position; the position is cleared only when the cache service is
                  // bound.
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                     audioService.refreshPlaylist();
                     audioService.setStartPlaying(false);
                     audioService.resetPlayer();
                     if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(index), 0);
                     }
                     unplayed = true;
                  }
                  else {
                     // For any other track only the cache's stored position is cleared, which
                     // needs the bound cache service.
                     if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(index), 0);
                        unplayed = true;
                     }
                  }
                  // Redrawing lets the rows show the cleared position.
                  if (unplayed) {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;

            case 6:
               // track info
               if (playlist != null) {
                  AudioItem cachedItem = playlist.getItem(index);
                  if (cachedItem != null) {
                     // The item is kept in infoItem before showDialog, because onPrepareDialog
                     // reads it there to start the fetch.
                     infoItem = cachedItem;
                     showDialog(DLG_GETTING_TRACK_INFO);
                  }
               }
               break;

            case 19:
               // delete from the cache
               if (playlist != null) {
                  AudioItem cachedItem = playlist.getItem(index);
                  if (cachedItem != null) {
                     if (cacheService != null) {
                        cacheService.deleteItem(cachedItem.getUri());
                     }
                     else {
                        Intent deleteIntent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", cachedItem.getUri());
                        startService(deleteIntent);
                     }
                  }
               }
               break;

            case 13:
               // cancel a download
               if (playlist != null && cacheService != null) {
                  AudioItem cachedItem = playlist.getItem(index);
                  if (cachedItem != null) {
                     cacheService.cancelDownload(cachedItem.getUri());
                  }
               }
               break;

            default:
               // Unknown groups return the superclass result immediately, skipping retVal = true
               // below.
               return super.onContextItemSelected(item);
         }
         retVal = true;
      }
      else {
         retVal = super.onContextItemSelected(item);
      }

      return retVal;
   }

   /**
    * Inflates the options menu; the share action is wired with a fresh share intent only when
    * shareEnabled is set, and the refresh item is kept only when needRefreshAction is set.
    * refreshMenuItem is updated to match, so showRefreshing and hideRefreshing act on the current
    * menu.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      // The share provider keeps its history in the file named by SHARE_HISTORY_FILE_NAME, and its
      // intent is built once here from the state at menu creation.
      if (shareEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider share = (ShareActionProvider)shareItem.getActionProvider();
            share.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
            Intent shareIntent = createShareIntent();
            share.setShareIntent(shareIntent);
         }
      }
      else {
         menu.removeItem(R.id.share);
      }

      ActionBarHelper.addMenuItems(inflater, menu);

      // A refresh requested before the menu existed is shown now that the item is available.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshInProgress) {
            showRefreshing();
         }
      }
      else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Handles shuffle, repeat, current-track, refresh and stop items; anything not marked handled
    * is offered to ActionBarHelper and then to the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean retVal = false;

      switch (item.getItemId()) {
         case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

         case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists; without one, the item
            // falls through to ActionBarHelper.
            if (playlist != null) {
               retVal = true;
               setRepeatMode(RepeatMode.OFF, null);
            }
            break;

         case R.id.repeat_mode_single:
            if (playlist != null) {
               retVal = true;
               setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            break;

         case R.id.repeat_mode_all:
            if (playlist != null) {
               retVal = true;
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            break;

         case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            retVal = true;
            break;


         case R.id.refresh:
            // The position is saved before expanding, so the refreshList run after
            // PLAYLIST_EXPANDED returns to the same rows.
            savePosition();
            expandPlaylist();
            retVal = true;
            Analytics.trackEvent("Radio", "Refresh", "Radio43302");
            Analytics.trackError("Radio", "Refresh", null);
            break;

         case R.id.stop:
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
            retVal = true;
            break;
      }

      // ActionBarHelper gets first chance at items this activity did not handle, then the
      // superclass.
      if (retVal != true) {
         retVal = ActionBarHelper.handleMenuItem(this, item);
         if (retVal != true) {
            retVal = super.onOptionsItemSelected(item);
         }
      }

      return retVal;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      boolean retVal = super.onPrepareOptionsMenu(menu);
      return retVal;
   }

   /**
    * Sets the adapter on first use or swaps the playlist into the existing adapter, restores the
    * saved scroll from preferences, and, when needsReload is set and a service is bound, may start
    * the first track. Callers are onCreate, expandPlaylist on failure and changePlaylist.
    */
   private void refreshList(ListView lv) {
      if (lv != null) {
         // Reusing the existing adapter keeps the list from being rebuilt on every new playlist;
         // the cast assumes the adapter is a PlaylistAdapter, as set here.
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43302));
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         // These are the values written by savePosition; with none saved the list opens at row 0
         // with no offset.
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);

            ListView listView = getListView();
            listView.setSelectionFromTop(position, top);
         }

         // needsReload is cleared only when this block runs, so a refresh without a playlist or
         // service leaves the request for a later call.
         if (needsReload && playlist != null && audioService != null) {
            boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            // Start the first track if the service is idle, or if it is stopped on another playlist.
            if (audioService.isIdle() || (audioService.isStopped() && !isCurrentPlaylist)) {
               playTrack(0);
            }
            needsReload = false;
         }
      }
   }

   /**
    * Plays the track that was clicked.
    */
   @Override
   protected void onListItemClick(ListView l, View v, int pos, long id) {
      // Negative positions are ignored; otherwise the track is played and a play event is logged.
      int position = pos + listOffset;
      if (position >= 0) {
         playTrack(position);
         Analytics.trackEvent("Radio", "Play", "Radio43302");
      }

      super.onListItemClick(l, v, pos, id);
   }

   /**
    * Play hands this activity's playlist to the service and starts at the playlist's current
    * index, or 0 without a playlist. Pause and stop go straight to the service. Previous and next
    * go to the service only while it plays this playlist, and otherwise just move the local
    * selection. The shuffle box toggles the mode, and the repeat box cycles through the three
    * repeat modes.
    */
   @Override
   public void onClick(View view) {
      if (view != null) {
         int id = view.getId();
         Intent intent = null;
         if (id == R.id.play) {
            // Play needs a bound service; before the connection is up, the tap does nothing.
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refreshPlaylist();
               intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               // Play resumes at the playlist's current index rather than the first track.
               intent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
               startService(intent);
               Analytics.trackEvent("Radio", "Play", "Radio43302");
            }
         }
         else if (id == R.id.pause) {
            if (audioService != null) {
               intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.stop) {
            if (audioService != null) {
               intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.prev) {
            // When the service is playing this playlist, the service advances; otherwise only the
            // list's current index moves and the rows are redrawn.
            if (isPlayingPlaylist()) {
               intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else {
               // We're browsing but not listening, so we select the previous track
               if (playlist != null) {
                  playlist.previous();
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         }
         else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
               intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else {
               // We're browsing but not listening, so we select the next track
               if (playlist != null) {
                  playlist.next(AdvanceMode.MANUAL);
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         }
         else if (id == R.id.indicator_shuffle_box) {
            // Shuffle toggles between the two modes and shows a toast with the new state.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            }
            else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
         }
         else if (id == R.id.indicator_repeat_box) {
            // Controls: Off > Repeat Single Track > Repeat All Tracks
            RepeatMode setRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

            switch (setRepeatMode) {
               case OFF:
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;

               case ONE_TRACK:
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;

               case ALL_TRACKS:
                  setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;
            }
         }
      }
   }

   /**
    * Shows pause and hides play only when audio is playing and the service holds this playlist; in
    * every other case play is shown and pause is hidden. For example, while the service plays a
    * different playlist, play stays visible here.
    */
   private void updatePlayButtons(boolean isPlaying) {
      // Both conditions are needed because isPlaying can refer to audio from another playlist.
      boolean isPlayingPlaylist = (isPlaying && isPlayingPlaylist());

      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         if (isPlayingPlaylist) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (isPlayingPlaylist) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Finds the time view lazily and keeps it; without the view the text is dropped.
    */
   void setTimeText(String text) {
      if (timeView == null) {
         timeView = (TextView)findViewById(R.id.time_current);
      }
      if (timeView != null) {
         timeView.setText(text);
      }
   }

   /**
    * A device counts as having telephony when its phone type is not PHONE_TYPE_NONE.
    */
   private boolean hasTelephony() {
      boolean retVal = false;

      TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null) {
         if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            retVal = true;
         }
      }
      else {
         // We don't know, so err on the side of caution
         retVal = true;
      }

      return retVal;
   }

   /**
    * Makes the position current, looks the track up through the list adapter, and asks the service
    * to play that index. titleView is cleared so updateNowPlaying writes the new title. Without a
    * bound service it binds with the same play intent; otherwise it refreshes the display right
    * away. The list adapter must already be set, which refreshList does.
    */
   void playTrack(int position) {
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }
      // The position indexes the adapter directly, so it must be a playlist index within the
      // adapter's range.
      AudioItem track = (AudioItem)getListAdapter().getItem(position);
      if (track != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refreshPlaylist();
         audioService.setStartPlaying(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", position);
         startService(intent);
         // Forces the title to be fetched again from the service for the new track.
         titleView = null;
         // Binding here sets bindPending so onStart does not bind a second time before the
         // connection reports back.
         if (!serviceBound) {
            bindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            updateNowPlaying();
         }
      }
   }

   /**
    * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
    * track is not a live stream, and, for the ringtone type only, that the device has telephony.
    * It then asks SetRingtoneService to apply the item, passing the playlist folder and the
    * ringtone type. Each failed check shows its own toast.
    */
   private void setRingtone(int position, int type) {
      String externalState = android.os.Environment.getExternalStorageState();
      // External storage must be mounted; otherwise the toast names the sound type through
      // ringtoneTypeLabel.
      if (android.os.Environment.MEDIA_MOUNTED.equals(externalState)) {
         if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
               item = playlist.getItem(position);
            }
            if (item != null) {
               // Live streams have no fixed file to use as a sound, so they are refused for every
               // type.
               if (item.getTrackType().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
               }
               else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                  // A ringtone is not set on a device without telephony.
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
               else {
                  // The service receives the item, the folder holding the audio files and the
                  // RingtoneManager type, and reports back through the RINGTONE_SET or ERROR
                  // broadcasts.
                  Intent request = new Intent(this, SetRingtoneService.class);
                  request.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM", item);
                  request.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  request.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE", type);
                  startService(request);
               }
            }
            else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * The activity's playlist takes precedence, then the service's playlist mode, and SEQUENTIAL
    * applies when neither exists.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;

      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getPlaylistMode();
         }
         else if (audioService != null) {
            mode = audioService.getPlaylistMode();
         }
         else {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }

      return mode;
   }

   /**
    * Applies the mode to both the activity's and the service's playlist, so display and playback
    * agree. It then persists the mode by name in the shared AudioActivity preferences and shows
    * the message when it is not empty. mode must not be null, since its name is stored.
    */
   private void setPlaylistMode(PlaylistMode mode, String message) {
      // The mode is set on both the activity's playlist and the service's playlist.
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }

      Playlist audioPlaylist = null;
      if (audioService != null) {
         audioPlaylist = audioService.getPlaylist();
      }
      if (audioPlaylist != null) {
         audioPlaylist.setPlaylistMode(mode);
      }

      // The preference file name is shared with other audio screens, so the mode stored here also
      // applies to them.
      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            // Stored as the enum name, so a reader must use valueOf with the same constant names.
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * Like setPlaylistMode but for repeat: the service, the playlist and the REPEAT_MODE preference
    * all receive the mode, followed by the optional toast.
    */
   private void setRepeatMode(RepeatMode mode, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }

      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   final boolean isPlayingPlaylist() {
      // The activity's playlist is the playlist being displayed (possibly for browsing); it is
      // the one being played when it is the same as the service's playlist.
      boolean retVal = false;

      if (audioService != null && playlist != null) {
         retVal = playlist.isSamePlaylist(audioService.getPlaylist());
      }

      return retVal;
   }

   /**
    * True only when the cache service is bound, the URI is non-empty, and a file exists at the
    * cache path the service maps it to.
    */
   boolean isCached(String uri) {
      return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
   }

   /**
    * Maps a RingtoneManager type to its display string for toasts; callers pass only the three
    * constants handled here.
    */
   private String ringtoneTypeLabel(int type) {
      String retVal = "";

      switch (type) {
         case RingtoneManager.TYPE_RINGTONE:
            retVal = getString(R.string.ringtone);
            break;
         case RingtoneManager.TYPE_ALARM:
            retVal = getString(R.string.alarm_sound);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            retVal = getString(R.string.notification_sound);
            break;
         // Any other type throws, since there would be no label to show.
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }

      return retVal;
   }

   /**
    * Empty or null messages are ignored; the single Toast is created on first use and then reused
    * with new text.
    */
   private void showToast(String message) {
      if (message != null && message.length() > 0) {
         // The toast starts empty because setText supplies the message each time.
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * Builds the plain-text share intent. It prefers the service's now-playing text, unless that is
    * the "no track" placeholder, plus the item URI when the item allows sharing it. Without a
    * current service track it uses the label of the playlist's current item. If the message is
    * still empty, it falls back to "listening to" with the app title.
    */
   private Intent createShareIntent() {
      String message = "";
      if (audioService != null && audioService.hasCurrentTrack()) {
         String title = audioService.getNowPlayingText();
         // The placeholder text is skipped, so "listening to" never wraps the "no track" string.
         if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
            message = getString(R.string.listening_to, title);
         }
         AudioItem remoteItem = audioService.getCurrentItem();
         // The URI is appended with a separating space only when the current item allows sharing
         // its URI.
         if (remoteItem != null && remoteItem.shouldShareUri()) {
            if (message.length() > 0) {
               message += " ";
            }
            message += remoteItem.getUri();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1) {
         // Only reached when the service has no current track; buildTrackLabel already wraps its
         // result in the "listening to" string.
         message = buildTrackLabel(playlist.getCurrentItem());
      }
      // For example, a stopped service and no current index leave the message empty, so the app
      // title is used.
      if (message.length() == 0) {
         message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
      }
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, message);

      return intent;
   }

   /**
    * With the refresh item present the spinner appears at once and the pending flag is cleared;
    * otherwise the flag stays set so onCreateOptionsMenu can show it later.
    */
   private void showRefreshing() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgress = false;
      }
      else {
         refreshInProgress = true;
      }
   }

   /**
    * Removes the spinner if the item exists and always cancels any pending request, so a deferred
    * spinner is not shown after the refresh has ended.
    */
   final void hideRefreshing() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      refreshInProgress = false;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * statusText is updated even when no title view exists, so the latest text is still saved to
    * the bundle and can be restored later.
    */
   private void setTrackTitle(String description) {
      // Kept separately from the view because onStop nulls titleView while the text must survive.
      statusText = description;
      if (titleView == null) {
         titleView = (TextView)findViewById(R.id.track_title);
      }
      if (titleView != null) {
         titleView.setText(description);
      }
   }

   /**
    * Builds the "listening to" text for an item: the title plus any artist, album and year in
    * parentheses, then the URI when the item allows sharing it. For
    * example, title "Song", artist "Band" and year "1999" give "Song (Band, 1999)". Without a title, only the URI is
    * used, and with neither the result is empty, so the callers fall back to the app name.
    */
   private String buildTrackLabel(AudioItem loadedInfo) {
      String artistText = "";
      if (loadedInfo != null) {
         artistText = loadedInfo.getTitle();
         // Without a title the URI is used alone, and artist, album, year and shared URI are not
         // added.
         if (artistText == null || artistText.length() <= 0) {
            artistText = loadedInfo.getUri();
            if (artistText != null && artistText.length() > 0) {
               artistText = loadedInfo.getUri();
            }
            else {
               artistText = "";
            }
         }
         else {
            String artist = loadedInfo.getArtist();
            String album = loadedInfo.getAlbum();
            String year = loadedInfo.getYear();
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasAlbum = (album != null && album.length() > 0);
            boolean hasYear = (year != null && year.length() > 0);
            // The parenthesised part lists whichever of artist, album and year are present,
            // separated by commas.
            if (hasArtist || hasAlbum || hasYear) {
               artistText += " (";
               if (hasArtist) {
                  artistText += artist;
                  if (hasAlbum) {
                     artistText += ", " + album;
                  }
                  if (hasYear) {
                     artistText += ", " + year;
                  }
               }
               else if (hasAlbum) {
                  // Without an artist, album and year still appear; for example title "Song",
                  // album "Live" and year "2001" give "Song (Live, 2001)".
                  artistText += album;
                  if (hasYear) {
                     artistText += ", " + year;
                  }
               }
               else if (hasYear) {
                  artistText += year;
               }
               artistText += ")";
            }

            // The URI is appended with a space when the item allows sharing it, after any
            // parenthesised details.
            if (loadedInfo.shouldShareUri()) {
               if (artistText.length() > 0) {
                  artistText += " ";
               }
               artistText += loadedInfo.getUri();
            }
         }
      }
      // An empty label stays empty rather than being wrapped, so callers can detect it and use
      // their own fallback.
      return artistText.length() > 0 ? getString(R.string.listening_to, artistText) : "";
   }

   /**
    * Dialog ids: 0 is the about dialog, 2 shows track info, 3 is the cancellable progress shown
    * while track info is fetched.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      ProgressDialog    pdlg;  // Used for Progress Dialog

      switch (id) {
         case DLG_ABOUT:
            dialog = DialogFactory.create(this);
            break;

         case DLG_TRACK_INFO:
            // The inflated view is kept in a field so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new Radio43302TrackInfoCloseListener(this))
                  .setOnCancelListener(new Radio43302TrackInfoCancelListener(this))
                  .create();
            break;

         case DLG_GETTING_TRACK_INFO:
            pdlg = new ProgressDialog(this);
            pdlg.setMessage(getString(R.string.getting_track_info));
            pdlg.setIndeterminate(true);
            // The progress dialog is indeterminate because the fetch length is unknown; cancelling
            // it is handled by the loading cancel listener.
            pdlg.setOnCancelListener(new Radio43302LoadingCancelListener(this));

            dialog = pdlg;
            break;

         default:
            dialog = super.onCreateDialog(id);
      }

      return dialog;
   }

   /**
    * Runs on every showDialog call. For the track-info dialog it fills each section from the track
    * fields and hides any section whose value is empty. For the getting-info dialog it starts the
    * matching fetch for infoItem. For the about dialog it delegates to DialogFactory.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      switch (id) {
         case DLG_TRACK_INFO:
            // Content is written only while showingTrackInfo is set; otherwise the dialog keeps
            // whatever it showed before.
            if (showingTrackInfo) {
               if (trackInfoView != null) {
                  TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
                  if (text != null) {
                     if (trackTitle != null && trackTitle.length() > 0) {
                        text.setText(trackTitle);
                     }
                     else {
                        text.setText(getString(R.string.track_has_no_title));
                     }
                  }

                  // The artist, album, year, stream and description sections each show their
                  // heading, line and text only when the value is non-empty, and all three views
                  // are hidden otherwise.
                  View heading = (View)trackInfoView.findViewById(R.id.artist_heading);
                  View line = (View)trackInfoView.findViewById(R.id.artist_line);
                  text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                  if (trackArtist != null && trackArtist.length() > 0) {
                     if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                     }
                     if (line != null) {
                        line.setVisibility(View.VISIBLE);
                     }
                     if (text != null) {
                        text.setText(trackArtist);
                        text.setVisibility(View.VISIBLE);
                     }
                  }
                  else {
                     if (heading != null) {
                        heading.setVisibility(View.GONE);
                     }
                     if (line != null) {
                        line.setVisibility(View.GONE);
                     }
                     if (text != null) {
                        text.setVisibility(View.GONE);
                     }
                  }

                  heading = trackInfoView.findViewById(R.id.album_heading);
                  line = trackInfoView.findViewById(R.id.album_line);
                  text = (TextView)trackInfoView.findViewById(R.id.album_text);
                  if (trackAlbum != null && trackAlbum.length() > 0) {
                     if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                     }
                     if (line != null) {
                        line.setVisibility(View.VISIBLE);
                     }
                     if (text != null) {
                        text.setText(trackAlbum);
                        text.setVisibility(View.VISIBLE);
                     }
                  }
                  else {
                     if (heading != null) {
                        heading.setVisibility(View.GONE);
                     }
                     if (line != null) {
                        line.setVisibility(View.GONE);
                     }
                     if (text != null) {
                        text.setVisibility(View.GONE);
                     }
                  }

                  heading = trackInfoView.findViewById(R.id.year_heading);
                  line = trackInfoView.findViewById(R.id.year_line);
                  text = (TextView)trackInfoView.findViewById(R.id.year_text);
                  if (trackYear != null && trackYear.length() > 0) {
                     if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                     }
                     if (line != null) {
                        line.setVisibility(View.VISIBLE);
                     }
                     if (text != null) {
                        text.setText(trackYear);
                        text.setVisibility(View.VISIBLE);
                     }
                  }
                  else {
                     if (heading != null) {
                        heading.setVisibility(View.GONE);
                     }
                     if (line != null) {
                        line.setVisibility(View.GONE);
                     }
                     if (text != null) {
                        text.setVisibility(View.GONE);
                     }
                  }

                  heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                  line = trackInfoView.findViewById(R.id.shoutcast_line);
                  text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                  if (trackShoutcast != null && trackShoutcast.length() > 0) {
                     if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                     }
                     if (line != null) {
                        line.setVisibility(View.VISIBLE);
                     }
                     if (text != null) {
                        text.setText(trackShoutcast);
                        text.setVisibility(View.VISIBLE);
                     }
                  }
                  else {
                     if (heading != null) {
                        heading.setVisibility(View.GONE);
                     }
                     if (line != null) {
                        line.setVisibility(View.GONE);
                     }
                     if (text != null) {
                        text.setVisibility(View.GONE);
                     }
                  }

                  heading = trackInfoView.findViewById(R.id.description_heading);
                  line = trackInfoView.findViewById(R.id.description_line);
                  text = (TextView)trackInfoView.findViewById(R.id.description_text);
                  if (trackDescription != null && trackDescription.length() > 0) {
                     if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                     }
                     if (line != null) {
                        line.setVisibility(View.VISIBLE);
                     }
                     if (text != null) {
                        text.setText(trackDescription);
                        text.setVisibility(View.VISIBLE);

                        // Only the description section restores the saved scroll offset, since it
                        // is the part long enough to need scrolling.
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                           // Posting defers the restore until the scroll view has been laid out,
                           // when scrolling to the saved offset can take effect.
                           sv.post(new Radio43302ScrollRestorer(this, sv));
                        }
                     }
                  }
                  else {
                     if (heading != null) {
                        heading.setVisibility(View.GONE);
                     }
                     if (line != null) {
                        line.setVisibility(View.GONE);
                     }
                     if (text != null) {
                        text.setVisibility(View.GONE);
                     }
                  }
               }
            }
            break;

         case DLG_GETTING_TRACK_INFO:
            AudioItem item = infoItem;
            if (item != null) {
               // Live streams are queried with StreamStatsTask on their URI; other tracks use a
               // metadata task whose kind depends on where the file lives.
               if (item.getTrackType().isLiveStream()) {
                  infoItem = item;
                  Radio43302StreamStatsListener infoCallback = new Radio43302StreamStatsListener(this, item);
                  StreamStatsTask streamStatsTask = new StreamStatsTask(infoCallback);
                  infoTask = streamStatsTask;
                  streamStatsTask.execute(item.getUri());
               }
               else {
                  infoItem = item;
                  Radio43302MetadataListener infoCallback = new Radio43302MetadataListener(this, item);
                  // Bundled assets are opened as a file descriptor for MetadataTask, and anything
                  // else is fetched remotely by URI with RemoteInfoTask.
                  if (item.isAsset()) {
                     MetadataTask metadataTask = new MetadataTask(infoCallback);
                     infoTask = metadataTask;
                     try {
                        AssetManager am = getAssets();

                        String relPath = item.getUri();
                        // The asset path is the playlist folder joined with the item URI; for
                        // example folder "Radio43302/radio_playlist_302322_315366_43302" and URI
                        // "track.mp3" open
                        // "Radio43302/radio_playlist_302322_315366_43302/track.mp3". An empty
                        // folder leaves the URI unchanged.
                        String pathPrefix = playlist != null ? playlist.getFolder() : "Radio43302/radio_playlist_302322_315366_43302";
                        if (pathPrefix != null && !"".equals(pathPrefix)) {
                           relPath = pathPrefix + "/" + relPath;
                        }
                        // openFd throws IOException when the asset is missing or cannot be opened
                        // as a descriptor, which leads to the fallback below.
                        AssetFileDescriptor afd = am.openFd(relPath);
                        metadataTask.execute(afd);
                     }
                     catch (IOException iox) {
                        // On failure the task and item are cleared and a fallback runnable is
                        // posted with the item.
                        iox.printStackTrace();
                        infoTask = null;
                        infoItem = null;
                        if (handler != null) {
                           handler.post(new Radio43302TrackInfoFallback(this, item));
                        }
                     }
                  }
                  else {
                     // The remote task receives the item URI; its result reaches the metadata
                     // listener created above.
                     RemoteInfoTask remoteInfoTask = new RemoteInfoTask(infoCallback);
                     infoTask = remoteInfoTask;
                     remoteInfoTask.execute(item.getUri());
                  }
               }
            }
            else {
               // Without an item there is nothing to fetch, so an error toast is posted and the
               // failure is logged to analytics.
               if (handler != null) {
                  handler.post(new Radio43302TrackInfoErrorToast(this));
               }
               Analytics.trackError("Radio", "Show Track Info", "Error (AudioItem null)");
            }
            break;

         case DLG_ABOUT:
            DialogFactory.prepare(dialog);
            break;
      }
   }

   /**
    * Builds an empty template playlist with this activity's path, modes and owner class, and hands
    * it to the manager through its static current-playlist slot. It then sends an EXPAND intent
    * naming the resource arrays and the JSON file, with saving after expansion turned on. The
    * result arrives as PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver, which hides the
    * spinner shown here.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43302_PlaylistManager.class);
      Playlist template = new PlaylistBuilder(this)
            .setPath("Radio43302/radio_playlist_302322_315366_43302")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClassName(getClass().getName())
            .build();
      // If no template is built, the user is told and the list is refreshed with whatever playlist
      // the activity already has.
      if (template != null) {
         // The template goes to the manager through a static setter rather than the intent, so it
         // must be set before the service runs.
         Radio43302_PlaylistManager.setCurrentPlaylist(template);
         intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43302_track_files);
         intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43302_track_titles);
         intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43302_track_descriptions);
         intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43302_track_types);
         intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43302_playlist.json");
         // Saving after expansion writes the expanded playlist to the named JSON file, so a later
         // loadPlaylist can reuse it.
         intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         // Shows the spinner, or defers it until the refresh menu item exists.
         showRefreshing();
      }
      else {
         // The application context is not used here because the toast belongs to this activity.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }

   /**
    * Hands the activity's playlist to the manager through the static slot and sends a SAVE intent
    * naming the JSON file; the intent does not carry the playlist itself.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.action.SAVE", null, this, Radio43302_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43302_playlist.json");
      // The playlist is placed before startService so the manager finds it when the SAVE request
      // is handled.
      Radio43302_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

   /**
    * The repeat mode the service connection hands to AudioService.
    */
   static RepeatMode defaultRepeatMode() {
      return RepeatMode.OFF;
   }

   /**
    * Drops the pending cache task when the cache service goes away.
    */
   static void stopCacheTracking(Radio43302 radio) {
      radio.cacheRefreshTask = null;
   }

   /**
    * Posted on the time view one second after updateNowPlaying finds the service playing.
    */
   Runnable positionUpdater = new Radio43302ProgressUpdater(this);

   /**
    * Started when the service reports Paused and stopped on Playing, Preparing and Stopped, each
    * of which also makes the time view visible again.
    */
   BlinkTimer timeBlinker = new BlinkTimer(new Radio43302BlinkRunnable(this));

   /**
    * The last text passed to setTrackTitle, saved under "StatusText" and compared with the "no
    * track" string when deciding whether to clear the title.
    */
   String statusText;

   /**
    * Updates the controls from AudioService broadcasts, but ignores every broadcast unless the
    * service is playing this activity's playlist, so another screen's playback does not change
    * this one.
    */
   private class AudioServiceReceiver extends BroadcastReceiver {
      private final Radio43302 activity;

      AudioServiceReceiver(Radio43302 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         // Checked first, so state, position, text and error broadcasts for another playlist are
         // all dropped.
         if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED".equals(action)) {
               String state = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.STATE");
               intent.getIntExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 0);
               // The STATE extra must name a PlayerState constant, since valueOf throws for null
               // or unknown names.
               switch (PlayerState.valueOf(state)) {
                  case Playing:
                     activity.updateNowPlaying();
                     activity.updatePlayButtons(true);
                     if (activity.timeBlinker != null && activity.timeView != null) {
                        activity.timeBlinker.stopBlinking();
                        activity.timeView.setVisibility(View.VISIBLE);
                     }
                     break;

                  case Preparing:
                     activity.updatePlayButtons(true);
                     if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                     }
                     if (activity.timeBlinker != null && activity.timeView != null) {
                        activity.timeBlinker.stopBlinking();
                        activity.timeView.setVisibility(View.VISIBLE);
                     }
                     if (activity.progressBar != null) {
                        activity.progressBar.setProgress(0);
                     }
                     activity.setTimeText("0:00");
                     break;

                  case Stopped:
                     activity.updatePlayButtons(false);
                     // The seek bar may have been dropped in onStop, so it is looked up again
                     // before being reset to 0.
                     if (activity.progressBar == null) {
                        activity.progressBar = (SeekBar)findViewById(R.id.seekbar);
                     }
                     if (activity.progressBar != null) {
                        activity.progressBar.setProgress(0);
                     }
                     activity.setTimeText("0:00");
                     if (activity.timeBlinker != null && activity.timeView != null) {
                        activity.timeBlinker.stopBlinking();
                        activity.timeView.setVisibility(View.VISIBLE);
                     }
                     // The title is cleared on stop unless it already shows the "no track"
                     // placeholder.
                     if (activity.statusText != null && !activity.statusText.equals(getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                     }
                     break;

                  // Paused only swaps the buttons and makes the elapsed time blink; the title and
                  // position stay.
                  case Paused:
                     activity.updatePlayButtons(false);
                     if (activity.timeBlinker != null) {
                        activity.timeBlinker.startBlinking();
                     }
                     break;

               }
               // Rows are redrawn after every state change so their playing state stays in step
               // with the service.
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else if ("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED".equals(action)) {
               // The seek position in the broadcast moves the seek bar when it exists and always
               // updates the time text.
               if (activity.progressBar != null) {
                  int position = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
                  activity.progressBar.setProgress(position);
                  activity.setTimeText(TimeFormatter.format(position));
               }
               else {
                  int position = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
                  activity.setTimeText(TimeFormatter.format(position));
               }
            }
            else if ("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               String description = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.NOW_PLAYING_TEXT");
               // Empty now-playing text is shown as the "no track" placeholder.
               if (description == null || description.length() == 0) {
                  description = getString(R.string.no_track);
               }
               else {
                  // While the service is stopped, new text clears the title instead, unless the
                  // title already shows the placeholder.
                  if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(getString(R.string.no_track))) {
                     description = "";
                  }
               }
               activity.setTrackTitle(description);
            }
            else if ("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED".equals(action)) {
               // nothing to do
            }
            else if ("com.mivorio.dev315366.app302322.broadcast.ERROR".equals(action)) {
               // Error messages replace the title; a broadcast without a message changes nothing.
               String errorMsg = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");
               if (errorMsg != null) {
                  activity.setTrackTitle(errorMsg);
               }
            }
         }
      }

   }

   private class SetRingtoneReceiver extends BroadcastReceiver {
      private final Radio43302 activity;

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET".equals(action)) {
         }
         else if ("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR".equals(action)) {
         }
      }

      SetRingtoneReceiver(Radio43302 activity) {
         this.activity = activity;
      }
   }

   /**
    * Turns the playlist manager's broadcasts into actions. A loaded or expanded playlist replaces
    * the current one, a missing playlist starts an expansion, and an expansion error hides the
    * spinner.
    */
   private class PlaylistManagerReceiver extends BroadcastReceiver {
      final Radio43302 activity;

      public PlaylistManagerReceiver(Radio43302 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Whether the service should follow the new playlist is decided before the playlist is
            // replaced: true when the service has no playlist or holds the same playlist as the
            // activity, false when no service is bound.
            boolean serviceTracking = activity.audioService != null ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : false;
            changePlaylist(Radio43302_PlaylistManager.getCurrentPlaylist(), serviceTracking, true);
         }
         else if ("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No playlist - try to expand
            activity.expandPlaylist();
         }
         else if ("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean serviceTracking = activity.audioService != null ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : false;
            changePlaylist(Radio43302_PlaylistManager.getCurrentPlaylist(), serviceTracking, false);
            // The expansion has finished, so the spinner started by expandPlaylist is removed
            // after the playlist is applied.
            activity.hideRefreshing();
         }

         else if ("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // We don't care.
         }

         else if ("com.mivorio.dev315366.app302322.Radio43302.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusMessage = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
            if (statusMessage != null) {
               // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING needs
               // handling, to stop the spinner.
               PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
               switch (status) {
                  case ERROR_EXPANDING:
                     activity.hideRefreshing();
                     break;

                  default:
                     break;
               }
            }
         }
      }

      // "loaded" is true for a playlist loaded from the cache, false for a freshly expanded one.
      private void changePlaylist(Playlist loadedPlaylist, boolean serviceTracking, boolean loaded) {
         // The mode is read before activity.playlist is replaced, so the old playlist's shuffle
         // mode carries over to the new one, while repeat is reset to OFF. The order then matters:
         // assign, sync with the service, refresh the list, save, hand the playlist to a tracking
         // service, and finally update the display.
         RepeatMode serviceMode = RepeatMode.OFF;
         // With no previous playlist this falls back to the service's mode, or SEQUENTIAL.
         PlaylistMode playlistMode = activity.getPlaylistMode();
         if (loadedPlaylist != null) {
            activity.playlist = loadedPlaylist;
            activity.playlist.setRepeatMode(serviceMode);
            activity.playlist.setPlaylistMode(playlistMode);
            // Syncing runs before refreshList so the list shows the service's current track and
            // state in the new playlist.
            syncServicePlaylist(activity.playlist);

            activity.refreshList(activity.getListView());
            // A playlist loaded from the stored file is saved again through the manager; an
            // expanded one was already saved by the expand request.
            if (loaded) {
               activity.savePlaylist();
            }
            // The service is pointed at the new instance only if it was already following this
            // activity's playlist, so playback of another playlist is left alone.
            if (serviceTracking) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refreshPlaylist();
            }

            // After a load, the now-playing display is refreshed, and a paused player restarts the
            // blinking time that a new list would otherwise lose.
            if (loaded) {
               activity.updateNowPlaying();
               if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
                  if (activity.timeBlinker != null) {
                     activity.timeBlinker.startBlinking();
                  }
               }
            }
         }
      }

      /**
       * Carries the service's current track and player state over to the newly loaded playlist and
       * makes it the service's playlist. If the service already holds a different playlist, it
       * returns without touching the service. If the service holds no playlist, the loaded one is
       * given to it directly.
       */
      private void syncServicePlaylist(Playlist loadedPlaylist) {
         if (activity.audioService != null && loadedPlaylist != null) {
            Playlist audioPlaylist = activity.audioService.getPlaylist();
            if (audioPlaylist != null) {
               // Because activity.playlist was just set to the loaded playlist, a different
               // instance here means the service still holds an older copy, which is compared by
               // identity next.
               if (!audioPlaylist.isSameInstance(activity.playlist)) {
                  // The playlist that is being loaded is not the one being managed
                  // by this activity, but we still need to see if the user is currently
                  // listening to this playlist.
                  if (!audioPlaylist.isSamePlaylist(loadedPlaylist)) {
                     // A genuinely different playlist is playing, so the service is left alone.
                     return;
                  }
                  // The service playlist's own index is trusted only if the item there matches the
                  // item the service is playing.
                  int trackIndex = audioPlaylist.getCurrentIndex();
                  // When it does not match, for example index -1 or a stale index, the current
                  // item is searched for in the loaded playlist, first as an item and then by URI.
                  if (trackIndex == -1 || (AudioItem.isSameItem(audioPlaylist.getItem(trackIndex), activity.audioService.getCurrentItem()) == false)) {
                     AudioItem currentItem = activity.audioService.getCurrentItem();
                     if (currentItem != null) {
                        // The URI search only runs when the item search finds nothing, such as
                        // after the item was rebuilt by expansion.
                        trackIndex = loadedPlaylist.indexOf(currentItem);
                        if (trackIndex == -1) {
                           trackIndex = loadedPlaylist.indexOfUri(currentItem.getUri());
                        }
                     }
                     else {
                        trackIndex = -1;
                     }
                  }

                  // A valid index makes that track current in the loaded playlist; otherwise its
                  // current index is left as it was.
                  if (loadedPlaylist.isValidIndex(trackIndex)) {
                     // The loaded playlist contains the current track, so it is
                     // made current there as well.
                     loadedPlaylist.setCurrentIndex(trackIndex);
                  }
               }
               // The loaded playlist takes the service's player state so rows and buttons show
               // playing, paused or stopped correctly.
               loadedPlaylist.setPlayerState(activity.audioService.getPlayerState());
            }
            // The loaded playlist becomes the service's playlist whether the older copy matched or
            // the service had none.
            activity.audioService.setPlaylist(loadedPlaylist);
            activity.audioService.refreshPlaylist();
         }
      }
   }

}
