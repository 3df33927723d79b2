/*
 * Shows one radio playlist as a list screen and drives its playback through AudioService, with
 * per-track actions such as setting a sound, sharing, showing track info and caching. When
 * Playlist.isExpandable reports true, onCreate asks Radio43304_PlaylistManager to load the
 * playlist. Otherwise it builds the playlist at once from resource arrays, and refreshList puts it
 * into the adapter. onStart binds the audio service and registers three broadcast receivers, and
 * onStop undoes both. Commands reach the services as started intents, and the package's receiver
 * and listener classes reach this activity's fields through the static helpers at the end.
 */
package com.mivorio.dev315366.app302322;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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

public class Radio43304 extends SherlockListActivity implements View.OnClickListener {
    static private boolean active = true;
    /**
     * Static, so every instance shares it; onCreate asks it for the "list" style that is handed to
     * ActionBarHelper.configure.
     */
    static private ThemeHelper themeHelper = new ThemeHelper();

    // Context menu groups
    static final private int MENU_RINGTONE     = 1;
    /**
     * A context menu item's group id picks the action and its item id carries the list position,
     * so onContextItemSelected switches on the group and reads the row from the id.
     */
    static final private int MENU_NOTIFICATION = 2;
    static final private int MENU_ALARM        = 3;
    static final private int MENU_SHARE        = 4;
    static final private int MENU_TRACK_INFO   = 6;
    /**
     * onCreateContextMenu in this class adds none of the groups 11 to 19, but
     * onContextItemSelected still handles each of them.
     */
    static final private int MENU_CONTEXT_DOWNLOAD_NOW     = 11;
    static final private int MENU_CONTEXT_DOWNLOAD_ONLY    = 12;
    static final private int MENU_CONTEXT_CANCEL_DOWNLOAD  = 13;
    static final private int MENU_CONTEXT_PLAY_NOW         = 14;
    static final private int MENU_CONTEXT_PLAY_ONLY        = 15;
    static final private int MENU_CONTEXT_PAUSE            = 16;
    static final private int MENU_CONTEXT_STOP             = 17;
    static final private int MENU_CONTEXT_RESET            = 18;
    static final private int MENU_CONTEXT_DELETE           = 19;

    // Dialogs
    static final private int DIALOG_ABOUT = 0;
    /**
     * Used with showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it or, for
     * the loading dialog, starts the fetch.
     */
    static final private int DIALOG_TRACK_INFO = 2;
    static final private int DIALOG_LOADING_TRACK_INFO = 3;

    /**
     * -1 means not read yet; onCreate asks ActionBarHelper.getThemeId only in that case, and the
     * value is reused for theming, share text and onStart's updateTheme.
     */
    int themeId = -1;
    /**
     * Overwritten from PodcastPreferences.getPlayerType on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Created on the first showToast call and reused afterwards, so a new message replaces the
     * text of the one Toast rather than stacking a second one.
     */
    private Toast toast = null;

    /**
     * Created and registered in onStart only while null, then unregistered and set back to null in
     * onStop, so each start registers at most once.
     */
    private Radio43304AudioServiceReceiver receiver;
    private Radio43304SetRingtoneReceiver ringtoneReceiver;

    // Playlist manager
    private Radio43304PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True when the track arrays need the playlist manager; it decides whether onCreate loads
     * through the manager, whether onRestart resyncs and whether onStop saves. It survives
     * recreation through the "PlaylistIsExpandable" key.
     */
    private boolean playlistExpandable;
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;

    /**
     * Cancelled and cleared in onStop.
     */
    private AsyncTask loadTask;

    /**
     * Null until onCreate builds it or the manager delivers it; nearly every method checks for
     * null before using it.
     */
    Playlist playlist;
    CacheStore cacheStore;

	/**
	 * Null while no service is connected and cleared in onDestroy, so each use here checks for
	 * null first.
	 */
	AudioService audioService;

	/**
	 * Written by onSaveInstanceState, read back in onRestoreInstanceState and applied once in
	 * onResume, which then clears it.
	 */
	private Parcelable listState;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it true for
     * expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Saved as "ShowingTrackInfo"; when restored as true, onCreate loads the playlist with an age
     * limit of 0 rather than one day.
     */
    boolean showingTrackInfo;

    // Offset added to list positions to get playlist indexes
    private int positionOffset;

    /**
     * Remembers a showRefreshProgress call made before the refresh menu item existed, so
     * onCreateOptionsMenu can start the spinner once the item is there. It is saved as
     * "StartProgressWhenActionReady".
     */
    private boolean refreshPending;

    /**
     * Null while the menu is not built or when the refresh item was removed, in which case the
     * progress helpers only update refreshPending.
     */
    private MenuItem refreshMenuItem;

    /**
     * Read by onPrepareDialog for DIALOG_TRACK_INFO and kept across recreation through
     * onSaveInstanceState; a null or empty value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * The item whose info is being fetched; saved as "GettingTrackInfo" so that onCreate knows a
     * fetch was under way.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Vertical scroll of the track info dialog, saved while the dialog shows and handed to
     * Radio43304ScrollRestorer through this activity.
     */
    int trackInfoScrollY;

	/**
	 * Looked up lazily by setTimeText; onStop clears seekBar so the next resetProgress looks it up
	 * again.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	
	/**
	 * A null value doubles as a "title must be refreshed" flag: updateNowPlaying sets the title
	 * only when this is null, and playTrack and onStop clear it.
	 */
	private TextView trackTitleView;

	private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
	/**
	 * Set by setTrackTitle even when no view exists, and kept in the Bundle as "StatusText" so
	 * onCreate can show it again.
	 */
	String statusText;

    boolean cacheServiceBound;

    /**
     * The same connection is used by onStart's and playTrack's bindService calls and is released
     * in onStop.
     */
    private ServiceConnection audioConnection = new Radio43304AudioConnection(this);

    /**
     * onStart binds only when both flags are false, which keeps a second bindService from being
     * made while one is pending; onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Checked both when the context menu is built and when an item is chosen, so a false flag
     * blocks the action even if its item were present.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item rather than setting up its
     * ShareActionProvider.
     */
    private boolean shareEnabled = false;

    boolean blinkVisible = false;
    /**
     * Driven by the static startBlinking and stopBlinking helpers near the end of the class.
     */
    BlinkTimer timeBlinker = new BlinkTimer(new Radio43304BlinkRunnable(this));

	/**
	 * Created with the activity, so runnables posted from onPrepareDialog run on that thread after
	 * the current call returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Captured from the default display at the end of onCreate; -1 remains if no display is
	 * returned.
	 */
	private int displayRotation = -1;

    /**
     * updateNowPlaying posts this on timeCurrentView with a 1000 ms delay while the service is
     * playing.
     */
    Runnable progressUpdater = new Radio43304ProgressUpdater(this);
    private ServiceConnection cacheConnection = new Radio43304CacheConnection(this);

    /**
     * When null, download and delete requests are sent as intents to AudioCacheService instead of
     * being called directly; cancel and reset need it bound.
     */
    AudioCacheService audioCacheService;
    /**
     * When true, the next refreshList that sees both a playlist and a service may start track 0,
     * and then clears it.
     */
    boolean needsReselect;

    // Builds the "listening to" text for an item
    private String describeItem(AudioItem item) {
        // Example: title "Song", artist "A" and year "1999" with no album give "Song (A, 1999)",
        // which is then wrapped in listening_to.
        String s = "";
        if (item != null) {
            s = item.getTitle();
            if (s != null && s.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one of artist, album or year is
                // present, and the fields keep that order.
                if (hasArtist || hasAlbum || hasYear) {
                    s += " (";
                    if (hasArtist) {
                        s += artist;
                        if (hasAlbum) s += ", " + album;
                        if (hasYear) s += ", " + year;
                    }
                    else if (hasAlbum) {
                        s += album;
                        if (hasYear) s += ", " + year;
                    }
                    else if (hasYear) {
                        s += year;
                    }
                    s += ")";
                }
                // The URI is appended only on this titled path; an untitled item uses its URI
                // alone and never consults shouldShareUri.
                if (item.shouldShareUri()) {
                    if (s.length() > 0) s += " ";
                    s += item.getUri();
                }
            }
            else {
                String url = item.getUri();
                if (url != null && url.length() > 0) s = item.getUri();
                else s = "";
            }
        }
        // An empty description, including the one for a null item, is returned as "" so the
        // callers fall back to the theme name; any other is wrapped in listening_to.
        return s.length() > 0 ? getString(R.string.listening_to, s) : "";
    }

	/**
	 * Every failure ends in a long toast that names the reason: storage not mounted, no playlist,
	 * an invalid or missing item, a live stream, or a ringtone on a device without telephony. On
	 * success, SetRingtoneService receives the item, the playlist folder and the RingtoneManager
	 * type.
	 */
	private void setAsSound(int index, int type) {
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        if (playlist != null) {
	            AudioItem item = null;
	            if (playlist.isValidIndex(index)) {
	                item = playlist.getItem(index);
	            }
	            if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getSoundTypeLabel throws for any type other than ringtone, notification
                        // or alarm, and every caller here passes one of those three.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Only the ringtone type depends on hasTelephony; notification and alarm
                        // sounds skip that check.
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
	                Toast.makeText(Radio43304.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            }
	        }
	        else {
                Toast.makeText(Radio43304.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
	    }
	    else {
	        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
	            getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
	    }
	}

    /**
     * ageLimit is in milliseconds and is passed on as MAX_AGE_MILLISECS; onCreate passes 0 while
     * track info is pending and otherwise 24 × 60 × 60 × 1000 = 86,400,000, as does onRestart.
     */
    private void loadPlaylist(long ageLimit) {
        Intent intent = new Intent("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.action.LOAD", null, this,
            Radio43304_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43304_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
        startService(intent);
    }

    private void refreshList(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls only swap the playlist into it,
			// which keeps the list widget's own state.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43304));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
				    adapter.setPlaylist(playlist);
				}
			}
			// These are the values savePlaybackState stores; when none are stored yet, both
			// default to 0 and the list opens at its top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsReselect && playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so an idle service always restarts at track 0. A
                // stopped service does so only when it holds another playlist.
                if (audioService.isIdle() || audioService.isStopped() && !playingThisPlaylist) playTrack(0);
                // Cleared whether or not a track was started, so the reselect is tried only once.
                needsReselect = false;
            }
		}
	}
	
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        // Both the activity's playlist and the service's copy are updated, since they can be
        // different objects.
        if (playlist != null) playlist.setPlaylistMode(mode);
        Playlist audioPlaylist = null;
        if (audioService != null) audioPlaylist = audioService.getPlaylist();
        if (audioPlaylist != null) audioPlaylist.setPlaylistMode(mode);

        // Stored in the shared "AudioActivity" preferences file, not in this activity's own
        // preferences, under the enum name so it can be parsed back.
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // onOptionsItemSelected passes null, so its mode changes show no toast.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Like setPlaylistMode, except that the service is told directly and the playlist copy it
     * holds is not touched here.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.setRepeatMode(mode);

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * A null or empty message shows nothing; otherwise the shared Toast gets the new text and is
     * shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void updatePlayPauseButtons(boolean playerActive) {
        // The pause button shows only when the player is active and the service holds this
        // playlist; for example, if another playlist is playing, the play button stays visible
        // here.
        boolean showPause = false;
        if (playerActive && isPlayingThisPlaylist()) showPause = true;
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (showPause) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the local cursor, hands the whole playlist to the service and starts its play action
     * with TRACK_INDEX. getListAdapter() must already be set, which refreshList does.
     */
    private void playTrack(int index) {
        if (playlist != null) playlist.setCurrentIndex(index);
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                // Passing false here leaves starting to the play intent sent just below.
                audioService.setStartPlaying(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                     audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the view field makes the next updateNowPlaying reload the now-playing
                // text into the title.
                trackTitleView = null;
                if (serviceBound) {
                    updateNowPlaying();
                }
                else {
                    // When not yet bound, binding reuses the same play intent and marks
                    // serviceBinding so onStart will not bind again.
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    private void setTimeText(String time) {
        if (timeCurrentView == null) timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Turns a RingtoneManager type into the label used in the error toasts of setAsSound.
     */
    private String getSoundTypeLabel(int type) {
        String label = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

	private void setTrackTitle(String title) {
	    // statusText is set before the view lookup, so the title survives recreation even when the
	    // view is missing.
	    statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) trackTitleView.setText(title);
	}
    /**
     * Starts the manager's EXPAND action for a template built without tracks; the resource array
     * ids tell the manager where to read the files, titles, descriptions and types, and
     * SAVE_AFTER_EXPANDING asks it to store the result.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio43304_PlaylistManager.class);
        Playlist plistTemplate = new PlaylistBuilder(this)
            .setPath("Radio43304/radio_playlist_302322_315366_43304")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClassName(getClass().getName())
            .build();
        if (plistTemplate != null) {
            // The template is handed over through a static setter before startService, so the
            // manager finds it when it handles the intent.
            Radio43304_PlaylistManager.setLoadedPlaylist(plistTemplate);
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio43304_track_files);
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio43304_track_titles);
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio43304_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio43304_track_types);
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
                "Radio43304_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // When the builder returns null, the current playlist is shown again as it is.
            Toast.makeText(Radio43304.this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Precedence is the activity's playlist, then the service, then SEQUENTIAL; in onCreate no
     * playlist exists yet, so the service's mode or the default is used.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) mode = playlist.getPlaylistMode();
            else if (audioService != null) mode = audioService.getPlaylistMode();
            else mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Example: row 7 scrolled 20 pixels above the top gives listIndex 7 and listTop -20, which
     * refreshList feeds to setSelectionFromTop.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstRow = getListView().getChildAt(0);
        int listTop = firstRow == null ? 0 : firstRow.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Player state and current track are written only when a playlist exists; the list
                // position is always written.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as telephony present; the result is false only when the
     * phone type is PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist before the play intent, so play always
                    // resumes this list at its current index, or at 0 when there is none.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                         audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", playlist != null ?
                        playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE 3 is the same value onStart sends with its START intent.
                    intent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio43304");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) startService(new Intent(audioService.getPauseAction(),
                    null, this, audioService.getClass()));
            }
            else if (id == R.id.stop) {
                if (audioService != null) startService(new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass()));
            }
            else if (id == R.id.prev) {
                // When the service plays this list, it moves the track itself; otherwise only the
                // local cursor moves and the list is redrawn to show it.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else Toast.makeText(Radio43304.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else Toast.makeText(Radio43304.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so the tap switches it back to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
            else if (id == R.id.indicator_repeat_box) {
                // Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
                // is read as OFF, so the first tap asks for ONE_TRACK.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                       setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                       setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;

		// The item id holds the list position set in onCreateContextMenu, and -1 means no
		// position, so such items go to super.
		int index = item.getItemId();
		if (index != -1) {
		    index += positionOffset;
			switch (item.getGroupId()) {
                case MENU_RINGTONE:
                    if (ringtoneAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_NOTIFICATION:
                    if (notificationAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_ALARM:
                    if (alarmAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_SHARE:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem items = playlist.getItem(index);
                            if (items != null) {
                                String description = describeItem(items);
                                // As in buildShareIntent, an empty description falls back to
                                // "listening to" plus the app title.
                                if (description.length() == 0) description =
                                    getString(R.string.listening_to, ActionBarHelper
                                        .getAppTitle(Radio43304.this, themeId));
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                            }
                            else Toast.makeText(Radio43304.this, R.string
                                .error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                        else Toast.makeText(Radio43304.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                        if (shareIntent != null) startActivity(shareIntent);
                    }
		        break;
                case MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem items = playlist.getItem(index);
                        if (items != null) {
                            // The item is stored before showDialog because onPrepareDialog reads
                            // it to start the fetch.
                            this.trackInfoItem = items;
                            showDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                    break;
                case MENU_CONTEXT_DOWNLOAD_NOW:
                    if (playlist != null) {
                        AudioItem items = playlist.getItem(index);
                        // Live streams and items that are not downloadable are skipped without any
                        // message.
                        if (items != null && items.isDownloadable() && !items.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) audioCacheService
                                .download(items.getUri(), false, true);
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", items.getUri());
                                // DOWNLOAD_NOW and DOWNLOAD_ONLY differ only in this flag and in
                                // the last argument of the direct download call.
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio43304");
                        }
                    }
                    break;
                case MENU_CONTEXT_DOWNLOAD_ONLY:
                    if (playlist != null) {
                        AudioItem items = playlist.getItem(index);
                        if (items != null && items.isDownloadable() && !items.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) audioCacheService
                                .download(items.getUri(), false, false);
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI",
                                    items.getUri());
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY",
                                    false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case MENU_CONTEXT_CANCEL_DOWNLOAD:
                    // There is no intent fallback here, so cancelling needs a bound cache service.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem items = playlist.getItem(index);
                        if (items != null) {
                            audioCacheService.cancelDownload(items.getUri());
                        }
                    }
                   break;
                case MENU_CONTEXT_PLAY_NOW:
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio43304");
                    break;
                case MENU_CONTEXT_PLAY_ONLY:
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio43304");
                    break;
                case MENU_CONTEXT_PAUSE:
                    // Acts only when the row is the service's current track in this playlist; any
                    // other row is ignored without a message.
                    if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setStartPlaying(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                    }
                   break;
                case MENU_CONTEXT_STOP:
                    if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setStartPlaying(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                    }
                break;
                case MENU_CONTEXT_RESET:
                    if (audioService != null && playlist != null) {
                        boolean invalidate;
                        // For the playing track the player is also reset; for any other row only
                        // the cached position goes back to 0, and that needs the cache service.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setStartPlaying(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                            invalidate = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            invalidate = true;
                        }
                        else invalidate = false;
                        // The list is redrawn only when a position was actually reset.
                        if (invalidate) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case MENU_CONTEXT_DELETE:
                    if (playlist != null) {
                        AudioItem items = playlist.getItem(index);
                        if (items != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(items.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DELETE", null,
                                     getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI",
                                    items.getUri());
                                startService(intent);
                            }
                       }
                    }
                break;
                default:
                    // Unknown groups return here at once, skipping the handled = true below.
                    return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else handled = super.onContextItemSelected(item);
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setContentView(R.layout.audio_list);

    	// The controls layout is chosen before inflate, which must come first because the stub can
    	// be inflated only once.
    	ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // After inflation, the stub is replaced in the hierarchy by the inflated view
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v != null) {
                TextView trackTitle = (TextView)v.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // ColorParser can throw IllegalArgumentException; the catch keeps the layout's
                    // own color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException iae) {
                        // Leave color as is
                    }
                }
            }
            else stub.setVisibility(View.GONE);
        }
    	
        // Only play, pause and stop get this activity as their click listener here.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        Analytics.init(this);

        if (themeId == -1) themeId = ActionBarHelper.getThemeId(Radio43304.this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(Radio43304.this, actionBar, themeId);
        }

    	ListView list = getListView();
    	registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            BackgroundImageLoader.load(backgroundImage, getResources(), R.drawable.radio43304_background_image);

        View frost = findViewById(R.id.background_frosting);
        // setBackgroundColor reads this as ARGB, so the top byte 0x7F makes the dark gray about
        // half transparent over the background image.
        if (frost != null) frost.setBackgroundColor(0x7F333333);

        boolean downloadingTrackInfo;
        if (savedInstanceState != null) {
            boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending item or a shown dialog both count as a fetch in progress, which selects
            // the zero age limit below.
            downloadingTrackInfo = this.trackInfoItem != null ? true : wasShowingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else downloadingTrackInfo = false;

        // Reselect starts out off; refreshList clears it again after checking it.
        needsReselect = false;
        // While the manager is still loading or expanding, no new load is started; only the flags
        // and the spinner are restored.
        if (!Radio43304_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio43304_track_types, R.array.Radio43304_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long ageLimit;
                if (this.showingTrackInfo || downloadingTrackInfo) ageLimit = 0;
                else ageLimit = 24L * 60L * 60L * 1000L; // One day
                loadPlaylist(ageLimit);
            }
            else {
                // Without expansion, the playlist is built from the resource arrays straight away
                // and put into the list.
                playlist = new PlaylistBuilder(this)
                    .setPath("Radio43304/radio_playlist_302322_315366_43304")
                    .loadTracks(this, R.array.Radio43304_track_files,
                        R.array.Radio43304_track_titles, R.array.Radio43304_track_descriptions,
                        R.array.Radio43304_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClassName(getClass().getName())
                    .build();
                refreshList(list);
            }
        }
        else {
            // On a recreation the restored flags are kept; only a fresh start recomputes them
            // while the manager is busy.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio43304_track_types, R.array.Radio43304_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner is requested now, and refreshPending carries it until the menu exists.
            if (Radio43304_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AudioServiceHelper.init(this);
        WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
        // getDefaultDisplay is called without a null check on the manager, and the rotation is
        // kept only when a display is returned.
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}

    /**
     * Builds the long-press menu. Items get the raw list position as their id, and the offset is
     * added again when one is chosen. Nothing is added for an invalid index, and the ringtone
     * entry also needs hasTelephony.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
		    AudioItem item = playlist.getItem(index);
		    if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
		    }
		    else menu.setHeaderTitle(R.string.audio_context_menu_title);
    		if (ringtoneAllowed && hasTelephony()) {
    			menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationAllowed) {
    			menu.add(MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
            if (alarmAllowed) {
                menu.add(MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                // Kept in a field because onPrepareDialog and onSaveInstanceState look up the
                // dialog's views through it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok,
                    new Radio43304TrackInfoCloseListener(this)).setOnCancelListener(new Radio43304TrackInfoCloseListener(this)).create();
                break;
            case DIALOG_LOADING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the loading dialog goes to Radio43304LoadingCancelListener.
                progress.setOnCancelListener(new Radio43304LoadingCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
		    break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);

		if (shareEnabled) {
            // Locate MenuItem with ShareActionProvider
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share intent is built once when the menu is created, so it reflects the
                // track playing at that moment.
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
		}
		else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(mi, menu);
		// The refresh item stays only when needRefreshAction is set; a spinner requested earlier
		// is started as soon as the item is found.
		if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) showRefreshProgress();
		}
		else {
		    refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	protected void onDestroy() {
        ActivityTracker.onDestroy(this);
    	super.onDestroy();

        AudioService audioService = this.audioService;
        // The track info task is cancelled and cleared before the fields it works with are
        // cleared.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        // Both drawables are released so that the background image is not held by the view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

	@Override
	protected void onListItemClick(ListView list, View view, int pos, long id) {
		int index = pos + positionOffset;
		// With positionOffset at 0, every tapped row plays.
		if (index >= 0) {
		    playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio43304");
		}
		super.onListItemClick(list, view, pos, id);
	}

	/**
	 * Returning false for the shuffle items lets ActionBarHelper and super see them too. Repeat items
	 * count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;

        switch (item.getItemId()) {
        	case R.id.stop:
        		if (audioService != null) startService(new Intent(audioService.getStopAction(),
        			null, this, audioService.getClass()));
        		break;
        	case R.id.refresh:
        	    // The scroll position is saved before expanding, so the list can be put back where
        	    // it was.
        	    savePlaybackState();
        		expandPlaylist();
        		Analytics.trackEvent("Radio", "Refresh", "Radio43304");
        		Analytics.trackError("Radio", "Refresh", null);
        		break;
        	case R.id.share:
        	    startActivity(buildShareIntent());
                break;
        	case R.id.shuffle_mode_on:
        	    setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	    // Returning false lets ActionBarHelper and super also see the shuffle items.
        	    processed = false;
        	    break;
        	case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                processed = false;
                break;
        	case R.id.repeat_mode_off:
        		if (playlist != null) {
        		    setRepeatMode(RepeatMode.OFF, null);
        		    processed = true;
        		}
        		else processed = false;
        		break;
        	case R.id.repeat_mode_single:
        		if (playlist != null) {
        		    setRepeatMode(RepeatMode.ONE_TRACK, null);
        	        processed = true;
        		}
        		else processed = false;
        		break;
        	case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
        		else processed = false;
        		break;
        	case R.id.goto_current_track:
        		if (playlist != null) {
        			AudioService audioService = this.audioService;
        		}
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		break;
             default:
                processed = false;
                break;
        }
		// Short-circuit: ActionBarHelper and super run only for items not handled above.
		return processed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
	    ActivityTracker.onPause(this);
		super.onPause();
        // Position and player state are written on every pause, so they are already stored before
        // onStop runs.
        savePlaybackState();
		retainingConfig = false;
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each of the five sections shows its heading, line and text only when its string is
            // non-empty, and otherwise hides all three.
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) view.setText(trackInfoTitle);
                    else view.setText(getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artist != null) artist.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (album != null) album.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (year != null) year.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcast != null) shoutcast.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is restored in a posted runnable so it runs after the
                            // dialog lays out its content.
                            scrollView.post(new Radio43304ScrollRestorer(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (description != null) description.setVisibility(View.GONE);
                }
            }
        }
        else if (id == DIALOG_LOADING_TRACK_INFO) {
            AudioItem item = this.trackInfoItem;
            if (item != null) {
                // Live items use StreamStatsTask with Radio43304StreamStatsListener. Other items go to MetadataTask
                // when local, or to RemoteInfoTask otherwise.
                boolean fetch = item.getTrackType().isLiveStream();
                if (fetch) {
                    this.trackInfoItem = item;
                    Radio43304StreamStatsListener listener = new Radio43304StreamStatsListener(this, item);
                    StreamStatsTask task = new StreamStatsTask(listener);
                    this.trackInfoTask = task;
                    task.execute(item.getUri());
                }
                else {
                    this.trackInfoItem = item;
                    Radio43304MetadataListener listener = new Radio43304MetadataListener(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(listener);
                        trackInfoTask = task;
                        try {
                            String url = item.getUri();
                            // The asset path is the folder, a slash and the URI; for example the
                            // default folder and URI "a.mp3" give
                            // "Radio43304/radio_playlist_302322_315366_43304/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : "Radio43304/radio_playlist_302322_315366_43304";
                            if (folder != null && !"".equals(folder)) url = folder + "/" + url;
                            task.execute(getAssets().openFd(url));
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (handler != null) handler.post(new Radio43304TrackInfoFallback(this, item));
                        }
                    }
                    else {
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        this.trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else {
                // With no item to fetch, an error toast runnable is posted and the error is
                // tracked.
                if (handler != null) handler.post(new Radio43304TrackInfoErrorToast(this));
                Analytics.trackError("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == DIALOG_ABOUT) {
            DialogFactory.prepare(dialog);
        }
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

        // Only expandable playlists are resynced: status EXPANDED expands again, SAVED reloads
        // with a one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio43304_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) expandPlaylist();
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24L * 60L * 60L * 1000L);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // The list state is only stored here; onResume applies it once the list view is ready.
	    listState = savedInstanceState.getParcelable("listState");
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the list where the user left it.
		if (listState != null) {
		    getListView().onRestoreInstanceState(listState);
		    listState = null;
		}
		ActivityTracker.onResume(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is in progress; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override 
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The item is saved only when a fetch is pending, and onCreate reads its absence as null.
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the dialog is shown; otherwise onCreate falls back
        // to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();

        ActionBarHelper.updateTheme(actionBar, themeId);

        this.streamType = PodcastPreferences.getPlayerType(this);
        // Binding is skipped while already bound or pending, which stops two connections from
        // being made across quick stop and start cycles.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app302322.audio.action.START", null, this,
                AudioService.class);
            // PLAYER_TYPE 3 matches the value the play button sends.
            intent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // The three receivers cover playback state, SetRingtoneService results and playlist
        // manager results.
        if (this.receiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app302322.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.receiver = new Radio43304AudioServiceReceiver(this);
            if (this.receiver != null) {
                registerReceiver(this.receiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio43304SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio43304PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
        }

		// This does nothing until a connected service holds this playlist.
		updateNowPlaying();

		Analytics.startScreen(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

        if (playlistExpandable) {
            // The playlist is saved only when expandable and when the manager is not already
            // saving it.
            if (!Radio43304_PlaylistManager.isSaving(this)) savePlaylist();
        }
		
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

		// Unbinding happens while still pending too, because bindService was already called with
		// this connection.
		if (this.serviceBound || this.serviceBinding) {
			unbindService(audioConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}

		if (this.receiver != null) {
		    unregisterReceiver(this.receiver);
		    this.receiver = null;
		}

        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Allowing these views to be collected
    	this.trackTitleView = null;
		this.seekBar = null;

        // The spinner is stopped and refreshPending cleared, so a restart does not show a stale
        // spinner.
        hideRefreshProgress();

		ActivityTracker.onStop(this);
		Analytics.stopScreen(this);
	}

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    private Intent buildShareIntent() {
        String description = "";
        // The service's text wins whenever it has a current track, even one from another playlist;
        // the no_track placeholder text is not shared.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 &&
                !nowPlaying.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (description.length() > 0) description += " ";
                description += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = describeItem(playlist.getCurrentItem());
        }
        // An empty description falls back to "listening to" plus the app title.
        if (description.length() == 0) description =
            getString(R.string.listening_to, ActionBarHelper.getAppTitle(Radio43304.this, themeId));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // With no refresh item yet, the request is stored in refreshPending for
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else refreshPending = true;
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
        refreshPending = false;
    }

    final void updateNowPlaying() {
        // Only a service that holds this playlist updates the title, time and buttons; otherwise
        // they are left as they are.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int newPosition = audioService.getCurrentPosition();
                // A position of -1 is shown as "0:00".
                if (newPosition != -1) {
                    setTimeText(TimeFormatter.format(newPosition));
                }
                else setTimeText("0:00");
                // While playing, progressUpdater is scheduled one second ahead.
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
            else setTimeText("0:00");
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.action.SAVE", null, this,
            Radio43304_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43304_playlist.json");
        // The playlist is handed over through the static setter before the SAVE intent is started,
        // as expandPlaylist does with its template.
        Radio43304_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    // Helpers used by the receivers and other classes of the package

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void refreshListOf(Radio43304 radio, ListView list) {
        radio.refreshList(list);
    }

    static boolean isSeekable() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and a file exists at the
     * cache path for it.
     */
    static boolean isCachedFile(Radio43304 radio, String url) {
        return radio.audioCacheService != null && url != null && url.length() > 0
            && new File(radio.audioCacheService.getPath(url)).exists();
    }

    /**
     * Makes the newly loaded playlist the one the service uses, carrying over the current track
     * and player state when the service held an equal playlist.
     */
    static void syncServicePlaylist(Radio43304 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            Playlist current = radio.audioService.getPlaylist();
            if (current != null) {
                // If the service already holds this activity's own instance, index matching is
                // skipped and only the state is copied.
                if (!current.isSameInstance(radio.playlist)) {
                    // A different playlist in the service is left alone, and the new one is not
                    // handed over.
                    if (!current.isSamePlaylist(playlist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's index is trusted only when its item matches the service's
                    // current item; otherwise the item is searched for by identity and then by
                    // URI.
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index),
                        radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                // Try to match by URL
                                index = playlist.indexOfUri(item.getUri());
                            }
                        }
                        else index = -1;
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.setPlayerState(radio.audioService.getPlayerState());
            }
            // This is reached even when the service had no playlist, so the new one becomes its
            // playlist.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refreshPlaylist();
        }
    }

    static void showPlayingButtons(Radio43304 radio, boolean playerActive) {
        radio.updatePlayPauseButtons(playerActive);
    }

    static boolean showsTime() {
        return true;
    }

    static boolean showsNowPlaying() {
        return true;
    }

    /**
     * Always returns null after clearing the field.
     */
    static AudioItem clearTrackInfoItem(Radio43304 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    static boolean isCacheEnabled() {
        return false;
    }

    /**
     * Always returns 0 after resetting the scroll.
     */
    static int resetTrackInfoScroll(Radio43304 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio43304 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    static void showTrackTitle(Radio43304 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void showTimeText(Radio43304 radio, String time) {
        radio.setTimeText(time);
    }

    static void stopBlinking(Radio43304 radio) {
        // The view is made visible again so that stopping does not leave the time hidden halfway
        // through a blink.
        if (radio.timeBlinker != null && radio.timeCurrentView != null) {
            radio.timeBlinker.stopBlinking();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void resetProgress(Radio43304 radio) {
        // The seek bar is looked up lazily because onStop clears the field.
        if (radio.seekBar == null) radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        if (radio.seekBar != null) radio.seekBar.setProgress(0);
        radio.setTimeText("0:00");
    }

    static void startBlinking(Radio43304 radio) {
        if (radio.timeBlinker != null) radio.timeBlinker.startBlinking();
    }

    static void playFirstTrack(Radio43304 radio) {
        radio.playTrack(0);
    }

    /**
     * Always returns false after clearing the flag.
     */
    static boolean clearReselect(Radio43304 radio) {
        radio.needsReselect = false;
        return false;
    }

    static CacheStore clearCacheStore(Radio43304 radio) {
        radio.cacheStore = null;
        return null;
    }
}
