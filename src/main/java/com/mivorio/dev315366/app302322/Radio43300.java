/*
 * Shows a radio playlist as a list and controls playback through a bound AudioService, with an
 * optional AudioCacheService for downloads and saved playback positions. When the playlist is not
 * expandable, onCreate builds it directly from resource arrays. Otherwise
 * Radio43300_PlaylistManager loads, expands and saves it in the background and reports back
 * through broadcasts; receivers for those broadcasts are registered in onStart and unregistered in
 * onStop. Playback commands go out as startService intents whose actions the AudioService
 * supplies, and the activity pushes its own Playlist to the service before play commands. List
 * scroll position, the track info dialog, the title text and the refresh spinner are kept in
 * preferences and instance state so they survive restarts and configuration changes.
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
import android.content.res.AssetFileDescriptor;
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
 * One onClick handles the play, pause, stop, prev, next, shuffle and repeat controls. Taps on list
 * rows go to onListItemClick, and long presses go to the context menu registered in onCreate.
 */
public class Radio43300 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    /**
     * Shared by every instance; onCreate reads the action bar style named "list" from it.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    // Theme id of the activity, -1 until it is looked up
    int themeId = -1;

    // Media controls

    private ImageView backgroundImage;
    /**
     * Created in onCreateDialog for DIALOG_TRACK_INFO, filled in by onPrepareDialog, and read by
     * onSaveInstanceState for the scroll offset; null until that dialog is first built.
     */
    private View trackInfoView; // info dialog
    private TextView trackTitleView;
    /**
     * Looked up lazily by setTimeText. updateNowPlaying posts timeUpdater on this view, so while
     * it is null no delayed time update is scheduled.
     */
    TextView timeView;
    /**
     * Cleared in onStop together with trackTitleView so the next start finds the views again.
     */
    SeekBar seekBar;

    /**
     * The play and pause buttons are looked up lazily and swap visibility in updatePlayButtons;
     * stop is only wired to the click listener.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Database / Cache

    boolean needsSync;
    CacheStore cacheStore;
    /**
     * The activity's own playlist. It may be null while the playlist manager is still loading.
     * isSamePlaylist against the service's playlist decides whether the prev, next, pause and stop
     * controls act on the service or only on this list.
     */
    Playlist playlist;

    // Playlist expansion
    private boolean playlistIsExpandable;
    /**
     * The refresh action item. It is set only when needRefreshAction holds, and null once the menu
     * drops the item or before the menu exists.
     */
    private MenuItem refreshItem;
    /**
     * Means a spinner was requested while refreshItem did not exist yet; onCreateOptionsMenu shows
     * it once the item is there. It is saved as StartProgressWhenActionReady so the request
     * survives recreation.
     */
    private boolean refreshing;
    /**
     * Keeps the refresh item in the options menu. It is set for expandable playlists and restored
     * from instance state.
     */
    private boolean needRefreshAction;

    // Cache
    AudioCacheService cacheService;

    // Track info
    boolean showingTrackInfo;
    /**
     * The item whose details are being fetched. It is set before showDialog(DIALOG_ID_PROGRESS) so
     * onPrepareDialog knows what to query, saved as GettingTrackInfo, and cleared in onDestroy or
     * when an asset cannot be opened.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata, stream statistics or remote info task; cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;

    /**
     * The texts shown by the track info dialog. onPrepareDialog hides the heading, line and text
     * of each field that is null or empty, and all of them round-trip through instance state under
     * the TrackInfo keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the dialog's ScrollView. It is captured in onSaveInstanceState only while
     * the dialog is showing, and read back in onCreate with 0 as the default.
     */
    int trackInfoScrollY;

    /**
     * Replaced in onStart with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created lazily by showToast and then reused, so a new message replaces the text of this one
     * Toast instead of creating another.
     */
    private Toast toast = null;

    boolean cacheServiceBound;
    /**
     * Added to list positions to turn them into playlist indices, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * connected and binding together guard the player connection. onStart binds only when both are
     * false, onStop unbinds when either is true and then clears both.
     */
    boolean connected = false;
    private boolean binding = false;
    /**
     * These flags gate which context menu entries are offered and are checked again when an entry
     * is chosen. Ringtone also needs telephony when the menu is built.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of attaching a
     * ShareActionProvider.
     */
    private boolean showShare = false;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
     * instance state, and the receivers compare it with the no_track string before blanking the
     * title.
     */
    String statusText;

    // Set while the activity is being recreated for a configuration change
    private boolean retainingConfig;

    boolean blinkVisible = false;

    /**
     * Runs the track info fallback and error-toast runnables later on the main thread instead of
     * inside onPrepareDialog.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate; it stays -1 when no default display is
     * returned.
     */
    private int rotation = -1;

    // Media controls support

    AudioService audioService;
    /**
     * The two connections receive this activity so they can fill in audioService or cacheService
     * when the bind completes.
     */
    private ServiceConnection playerConnection = new Radio43300AudioConnection(this);
    private ServiceConnection cacheConnection = new Radio43300CacheConnection(this);
    /**
     * The three receivers are created and registered in onStart only while null, and unregistered
     * and nulled in onStop, so each is registered at most once per start.
     */
    private Radio43300AudioServiceReceiver audioServiceReceiver;
    private Radio43300SetRingtoneReceiver setRingtoneReceiver;
    private Radio43300PlaylistManagerReceiver playlistManagerReceiver;

    BlinkTimer timeBlinker = new BlinkTimer(new Radio43300BlinkRunnable(this));
    /**
     * Posted with a 1000 ms delay from updateNowPlaying while the service is playing.
     */
    Runnable timeUpdater = new Radio43300ProgressUpdater(this);

    /**
     * The repeat mode the audio connection hands to AudioService.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Builds the "listening to" text for an item. Example: title "Song", artist "A", no album,
     * year "1999" gives "Song (A, 1999)". Without a title the URI is used alone; a null item or an
     * empty URI gives "". Any other result is wrapped in the listening_to string.
     */
    private String getNowPlayingText(AudioItem item) {
        String ret;
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                ret = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthetical joins whichever of artist, album and year are non-empty with
                // ", ". For example, no artist, album "B" and year "2001" give "Song (B, 2001)";
                // only a year gives "Song (2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    ret += " (";
                    if (hasArtist) {
                        ret += artist;
                        if (hasAlbum) {
                            ret += ", " + album;
                        }
                        if (hasYear) {
                            ret += ", " + year;
                        }
                    } else if (hasAlbum) {
                        ret += album;
                        if (hasYear) {
                            ret += ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            ret += year;
                        }
                    }
                    ret += ")";
                }
                // A shareable item gets its URI appended after a space. This happens only when a
                // title exists, because a title-less item already uses its URI as the whole text.
                if (item.shouldShareUri()) {
                    if (ret.length() > 0) {
                        ret += " ";
                    }
                    ret += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    ret = item.getUri();
                } else {
                    ret = "";
                }
            }
        } else {
            ret = "";
        }
        // Only a non-empty result is wrapped in listening_to, so callers can test for length 0 to
        // pick their own fallback.
        return ret.length() > 0 ? getString(R.string.listening_to, ret) : "";
    }

    /**
     * Starts SetRingtoneService for the item at a playlist index. The checks run in this order:
     * external storage mounted, a playlist, a valid index, not a live stream, and telephony for
     * ringtones; each failure shows a long toast instead. type must be the ringtone, notification
     * or alarm type, because getTypeName throws for any other value on the error paths. The
     * service's outcome comes back as the RINGTONE_SET or ERROR broadcast handled by
     * setRingtoneReceiver.
     */
    private void setAsSound(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtones need a phone. Notification and alarm sounds are allowed
                        // without telephony.
                        if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent service = new Intent(this, SetRingtoneService.class);
                            service.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM", item);
                            service.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            service.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(service);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the oldest acceptable age
     * in milliseconds. The result comes back as the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast registered in onStart.
     */
    private void loadPlaylist(long maxAge) {
        Intent service = new Intent("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.action.LOAD", null,
                this, Radio43300_PlaylistManager.class);
        service.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43300_playlist.json");
        service.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(service);
    }

    /**
     * Points the list at the current playlist, creating the PlaylistAdapter on the first call and
     * only swapping its playlist afterwards. It then restores the scroll position written by
     * saveState. The parameter is only null-checked, and getListView is used for scrolling. A
     * pending sync with the service is handled here once both a playlist and the service exist.
     */
    void refreshList(ListView listView) {
        if (listView != null) {

            // Update the list adapter's playlist reference
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio43300);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore saved scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (needsSync && (playlist != null) && (audioService != null)) {
                boolean playlistChanged = !playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback restarts at track 0 if the service is idle, or if it is stopped on a
                // playlist that no longer matches this one. The flag is cleared either way, so
                // this happens at most once per set.
                if (audioService.isIdle() || (audioService.isStopped() && playlistChanged)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and, separately, to the service's playlist,
     * since the two can be distinct instances. It stores the mode's name under PLAYLIST_MODE in
     * the AudioActivity preferences file with a synchronous commit. A null or empty message, as
     * from the options menu, skips the toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Works like setPlaylistMode, except the service gets the mode directly rather than through
     * its playlist, and the value is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Empty or null messages are ignored. The single Toast is created with empty text and then
     * updated with setText before each show.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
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
     * Pause is shown only while the service is playing and its playlist matches this one; in every
     * other case play is shown. For example, the service playing a different playlist leaves play
     * visible here.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean active = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (active) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (active) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the cache service holds a local file for this URI
    boolean isCached(String uri) {
        // False when the cache service is not bound or the URI is null or empty; otherwise it
        // checks for a file at the path the cache service gives for the URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Starts playback of the row at index. It needs a list adapter, as refreshList sets, because
     * the item is read through getListAdapter. Nothing is sent unless the item exists and
     * audioService is set. The service first gets this playlist and refreshes it, then receives
     * the play action with TRACK_INDEX.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setStartPlaying(false);
                Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                service.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", index);
                startService(service);
                // Clearing the cached view makes updateNowPlaying refresh the title, because it
                // calls setTrackTitle only while trackTitleView is null.
                trackTitleView = null;
                // Before the connection is up, the same play intent is used to bind; once
                // connected, the title and time are refreshed at once.
                if (!connected) {
                    binding = true;
                    bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Hands a newly obtained playlist to the service while keeping its current track. The
     * parameter shadows the field, and this.playlist is the playlist shown before. When the
     * service's playlist is another instance that does not match the new one, the method returns
     * without touching the service. The current index is then worked out from the service's
     * playlist and current item, player state is copied, and the new playlist is installed in the
     * service.
     */
    void syncPlaylist(Playlist playlist) {
        if ((audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isDebugEnabled();
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when its item is the service's current
                    // item. Otherwise the current item is searched for in the new playlist, first
                    // as an item and then by URI. For example, when the current item is found at
                    // 5, the new playlist's index becomes 5.
                    if ((trackIndex == -1)
                            || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Find the track by item, then by its URI
                            trackIndex = playlist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1, from no current item or no match, leaves the new playlist's
                    // current index as it was.
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }
                playlist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Looks the view up on first use and does nothing when the layout has no time_current view.
     */
    void setTimeText(String time) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names for toasts, and throws
     * IllegalArgumentException for any other value.
     */
    private String getTypeName(int type) {
        String ret;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                ret = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ret = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ret = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return ret;
    }

    /**
     * statusText is updated even when the title view is missing, so the text can still be saved
     * and restored.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist with the fixed path and current modes. It hands that playlist to
     * the manager through a static setter before starting the EXPAND service, and passes the
     * resource array ids and a save-after-expanding flag as extras. The spinner runs until the
     * expansion broadcast arrives. If the builder returns null, a toast is shown and refreshList
     * still runs so the list gets an adapter.
     */
    final void expandPlaylist() {
        // The playlist manager service expands the playlist
        Intent service = new Intent("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio43300_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist pl = builder.setPath("Radio43300/radio_playlist_302322_315366_43300")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();
        if (pl != null) {
            Radio43300_PlaylistManager.setPlaylist(pl);
            service.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio43300_track_files);
            service.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio43300_track_titles);
            service.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio43300_track_descriptions);
            service.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio43300_track_types);
            service.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
                    "Radio43300_playlist.json");
            boolean saveNeeded = true;
            service.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING", saveNeeded);
            startService(service);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView()); // Still run this to set the adapter
        }
    }

    /**
     * Takes the mode from the activity's playlist, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode ret = null;
        if (ret == null) {
            if (playlist != null) {
                ret = playlist.getPlaylistMode();
            } else if (audioService != null) {
                ret = audioService.getPlaylistMode();
            } else {
                ret = PlaylistMode.SEQUENTIAL;
            }
        }
        return ret;
    }

    /**
     * Stores the first visible row and its top offset, which refreshList reads back. For example,
     * row 4 scrolled 12 px above the top gives listIndex 4 and listTop -12. With no child view the
     * offset is 0. Player state and current index are added only when a playlist exists.
     */
    private void saveState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service's playlist matches this activity's playlist, whether or not audio is
     * actually playing.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null)
                && (playlist != null)
                && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * A missing TelephonyManager counts as telephony present; only a phone type of PHONE_TYPE_NONE
     * counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the text/plain share intent from the first source that gives text. The first is the
     * service's now-playing text, wrapped in listening_to here and skipped when it equals
     * no_track, with the item URI added when shareable. Next comes the activity playlist's current
     * item, and last the app title. For example, a no_track text with a shareable item leaves the
     * bare URI as the whole text.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if ((audioService != null) && (audioService.hasCurrentTrack())) {
            String trackTitle = audioService.getNowPlayingText();
            if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.shouldShareUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else {
            if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                nowPlaying = getNowPlayingText(playlist.getCurrentItem());
            }
        }
        if (nowPlaying.length() == 0) {
            String appTitle = ActionBarHelper.getAppTitle(this, themeId);
            nowPlaying = getString(R.string.listening_to, appTitle);
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * When the refresh item exists, the spinner replaces it now and the pending flag is cleared;
     * otherwise the flag records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

    /**
     * Also clears the pending flag, so a spinner requested before the menu existed is dropped.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshing = false;
    }

    /**
     * Refreshes title, time and buttons only while the service plays this playlist. The title is
     * rewritten only when trackTitleView is null, which playTrack and onStop arrange. A position
     * of -1, or no current track, shows "0:00". While playing, timeUpdater is posted one second
     * later on timeView.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                boolean playing = audioService.isPlaying();
                if (playing) {
                    if (timeView != null) {
                        timeView.postDelayed(timeUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager through the same static setter used by
     * expandPlaylist and asks it to write the playlist file. Completion is reported by the
     * PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
        final Intent service = new Intent("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.action.SAVE",
                null, this, Radio43300_PlaylistManager.class);
        service.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43300_playlist.json");
        Radio43300_PlaylistManager.setPlaylist(playlist);
        startService(service);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the service the current index, or 0 with no playlist, after installing this
     * playlist in the service. Prev and next go to the service only while it plays this playlist.
     * Otherwise they just move the activity playlist's current index and redraw the list without
     * starting playback. Every branch except shuffle and repeat needs a bound service or a
     * playlist, and does nothing or shows a toast without one.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    service.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    service.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
                    startService(service);
                    Analytics.trackEvent("Radio", "Play", "Radio43300");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(service);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(service);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(service);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {

                // Any mode other than SEQUENTIAL turns shuffle off, so a toggle always lands on
                // one of the two modes.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // cycle starts from OFF, so the first tap sets ONE_TRACK.
                final RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeat) {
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
     * The item id carries the list position given in onCreateContextMenu, and listOffset is added
     * to turn it into a playlist index. The group id selects the action. An id of -1 or an unknown
     * group is passed to the superclass, and every other branch reports the selection as handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean ret = true;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_GROUP_RINGTONE:
                    if (canSetRingtone) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
                    if (canSetNotification) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_MENU_GROUP_ALARM_SOUND:
                    if (canSetAlarm) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the chosen row rather than the current track, falling back to the app
                // title when the row gives no text.
                case CONTEXT_MENU_GROUP_SHARE:
                    final Intent shareIntent;
                    if (canShare) {
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(position);
                            if (shareItem != null) {
                                String nowPlaying = getNowPlayingText(shareItem);
                                if (nowPlaying.length() == 0) {
                                    String appTitle = ActionBarHelper.getAppTitle(this, themeId);
                                    nowPlaying = getString(R.string.listening_to, appTitle);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                    } else {
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                // Only records the item and opens the progress dialog; onPrepareDialog starts the
                // fetch for trackInfoItem.
                case CONTEXT_MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem trackInfoItem = playlist.getItem(position);
                        if (trackInfoItem != null) {
                            trackInfoItem.getTrackType().isLiveStream();
                            this.trackInfoItem = trackInfoItem;
                            showDialog(DIALOG_ID_PROGRESS);
                        }
                    }
                    break;
                // Only downloadable, non-live items are fetched. A bound cache service is called
                // directly; otherwise an intent to AudioCacheService carries the URI with AUTOPLAY
                // true. DOWNLOAD_ONLY below differs only by passing false where this passes true.
                case CONTEXT_MENU_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(position);
                        if (downloadItem != null) {
                            if (downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(downloadItem.getUri(), false, true);
                                } else {
                                    final Intent service = new Intent(
                                            "com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    service.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI",
                                            downloadItem.getUri());
                                    service.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", true);
                                    startService(service);
                                }
                                Analytics.trackEvent("Radio", "Play", "Radio43300");
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_DOWNLOAD_ONLY:
                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(position);
                        if (downloadItem != null) {
                            if (downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(downloadItem.getUri(), false, false);
                                } else {
                                    final Intent service = new Intent(
                                            "com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    service.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI",
                                            downloadItem.getUri());
                                    service.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", false);
                                    startService(service);
                                }
                            }
                        }
                    }
                    break;
                // Unlike download and delete, there is no intent fallback, so cancelling needs a
                // bound cache service.
                case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem downloadItem = playlist.getItem(position);
                        if (downloadItem != null) {
                            cacheService.cancelDownload(downloadItem.getUri());
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_PLAY:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio43300");
                    break;
                case CONTEXT_MENU_GROUP_PLAY_FROM_CONTEXT_MENU:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio43300");
                    break;
                // Pause and stop act only when the tapped row is the service's current track in
                // this playlist; other rows are ignored.
                case CONTEXT_MENU_GROUP_PAUSE:
                    if (audioService != null) {
                        boolean active = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (active) {
                            audioService.refreshPlaylist();
                            audioService.setStartPlaying(false);
                            Intent service = new Intent(audioService.getPauseAction(), null, this, audioService
                                    .getClass());
                            startService(service);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_STOP:
                    if (audioService != null) {
                        boolean active = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (active) {
                            audioService.refreshPlaylist();
                            audioService.setStartPlaying(false);
                            Intent service = new Intent(audioService.getStopAction(), null, this, audioService
                                    .getClass());
                            startService(service);
                        }
                    }
                    break;
                // On the active row the player is reset and, if the cache service is bound, the
                // saved position goes to 0. On any other row only the saved position is reset,
                // which needs the cache service. The list is redrawn only when one of these
                // happened.
                case CONTEXT_MENU_GROUP_RESET:
                    if ((audioService != null) && (playlist != null)) {
                        boolean active = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        boolean update = false;
                        if (active) {
                            audioService.refreshPlaylist();
                            audioService.setStartPlaying(false);
                            audioService.resetPlayer();
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(position), 0);
                            }
                            update = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(position), 0);
                                update = true;
                            }
                        }
                        if (update) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy through the bound cache service, or through a DELETE
                // intent when it is not bound.
                case CONTEXT_MENU_GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem deleteItem = playlist.getItem(position);
                        if (deleteItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(deleteItem.getUri());
                            } else {
                                final Intent service = new Intent(
                                        "com.mivorio.dev315366.app302322.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI",
                                        deleteItem.getUri());
                                startService(service);
                            }
                        }
                    }
                    break;
                default:
                    ret = super.onContextItemSelected(item);
                    break;
            }
        } else {
            ret = super.onContextItemSelected(item);
        }
        return ret;
    }

    /**
     * Sets up the layout, controls and action bar, restores saved UI state, then gets a playlist.
     * That playlist is loaded through the manager when expandable, or built from resources at
     * once. Restored values are read before the playlist step because it depends on
     * showingTrackInfo and may overwrite playlistIsExpandable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls stub is filled with radio_controls. NO_ID lets the inflated root keep the
        // id from its own layout, and a failed inflate hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) v.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // An unparseable color is ignored and the default text color stays.
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        Analytics.init(this);
        // The theme id is looked up once per instance and then reused by onStart and the share
        // fallback.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this,  "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BackgroundImageLoader.load(backgroundImage, getResources(), R.drawable.radio43300_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // These keys mirror onSaveInstanceState. restoringTrackInfo is true when a fetch was
            // in progress or the info dialog was open.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Re-applies the last title so it reappears before the service reports anything.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Cleared on every create; refreshList syncs playback only after it is set again.
        needsSync = false;

        // Create / load the playlist

        if (!Radio43300_PlaylistManager.isLoading(this)) {
            // Recomputed here even when restored from the bundle, since the manager is idle.
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio43300_track_types, R.array.Radio43300_track_files);
            if (playlistIsExpandable) {
                // Load the saved playlist through the playlist manager service
                needRefreshAction = true;
                // Accept a saved playlist up to a day old, unless track info is being restored
                long acceptanceMillisecs = 24*60*60*1000;
                if (showingTrackInfo || restoringTrackInfo) {
                    acceptanceMillisecs = 0;
                }
                loadPlaylist(acceptanceMillisecs);
            } else {
                // Build the playlist synchronously from the resource arrays
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio43300/radio_playlist_302322_315366_43300")
                        .loadTracks(this, R.array.Radio43300_track_files, R.array.Radio43300_track_titles,
                                R.array.Radio43300_track_descriptions, R.array.Radio43300_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // A fresh start with the manager busy has no bundle, so the flags are computed from
            // resources instead.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio43300_track_types, R.array.Radio43300_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // An expansion still running from an earlier instance keeps showing the spinner.
            if (Radio43300_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AudioServiceHelper.init(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the menu for a long-pressed row. Items use the raw list position as their id, and
     * onContextItemSelected adds listOffset back. Nothing is added when there is no playlist or
     * the index is invalid, and the track info entry needs a non-null item. The cast assumes the
     * menu comes from the list registered in onCreate.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        position = position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // Ringtone is offered only on devices with telephony, matching the check in
                // setAsSound.
                if (canSetRingtone && hasTelephony()) {
                    menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (canSetNotification) {
                    menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (canSetAlarm) {
                    menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (canShare) {
                    menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Builds each managed dialog once. The track info dialog keeps its inflated view in
     * trackInfoView so onPrepareDialog can fill it. The progress dialog is indeterminate and has
     * its own cancel listener for the running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio43300TrackInfoCloseListener(this))
                        .setOnCancelListener(new Radio43300TrackInfoCancelListener(this));
                dialog = builder.create();
                break;
            case DIALOG_ID_PROGRESS:
                ProgressDialog gettingTrackInfo = new ProgressDialog(this);
                dialog = gettingTrackInfo;
                gettingTrackInfo.setMessage(getString(R.string.getting_track_info));
                gettingTrackInfo.setIndeterminate(true);
                gettingTrackInfo.setOnCancelListener(new Radio43300LoadingCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider receives an intent built at menu creation, so its text reflects the track
     * playing at that moment. The refresh item is kept only when needRefreshAction holds, and a
     * spinner requested earlier is applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShare) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info task and drops the service, item and background image
     * references. Both image and background drawables are cleared before the view reference is
     * released.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService serviceRef = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A negative index after adding listOffset is ignored, and the superclass is called either
     * way.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio43300");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Returning false from a case means not handled here, so ActionBarHelper and then the
     * superclass get the item. Shuffle cases return false after changing the mode, which lets
     * those handlers see them too. Repeat cases return false only when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
                break;
            case R.id.refresh:
                // Scroll position is saved before expanding so refreshList can restore it once the
                // expanded playlist replaces the list.
                saveState();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio43300");
                Analytics.trackError("Radio", "Refresh", null);
                break;
            case R.id.share:
                final Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                ret = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                ret = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    ret = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    ret = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    ret = false;
                }
                break;
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService serviceRef = audioService;
                }
                // Shows the no_current_track toast, and the item counts as handled.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                ret = false;
                break;
            }
        }

        if (!ret) {
            ret = ActionBarHelper.handleMenuItem(this, item);
        }
        if (!ret) {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Writes scroll position and player state each time the activity leaves the foreground.
        saveState();
        retainingConfig = false;
    }

    /**
     * For the track info dialog, each of artist, album, year, shoutcast and description is shown
     * with its heading and line only when non-empty. The title falls back to track_has_no_title.
     * For the progress dialog, a task is started for trackInfoItem: stream statistics for live
     * streams, a MetadataTask on an asset file descriptor for bundled assets, and a RemoteInfoTask
     * on the URI otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Manage visibility of items according to values
                    View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
                        if (shoutcastHeader != null) {
                            shoutcastHeader.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (shoutcastHeader != null) {
                            shoutcastHeader.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
                        if (descriptionHeader != null) {
                            descriptionHeader.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (descriptionHeader != null) {
                            descriptionHeader.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the restorer runs after the dialog has laid out its
                                // content.
                                scrollView.post(new Radio43300ScrollRestorer(this, scrollView));
                            }
                        }
                    }
                }
                break;
            case DIALOG_ID_PROGRESS:
                AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        trackInfoItem = item;
                        Radio43300StreamStatsListener callback = new Radio43300StreamStatsListener(this, item);
                        StreamStatsTask task = new StreamStatsTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        trackInfoItem = item;
                        Radio43300MetadataListener callback = new Radio43300MetadataListener(this, item);
                        if (item.isAsset()) {
                            MetadataTask task = new MetadataTask(callback);
                            trackInfoTask = task;
                            try {
                                final String uri = item.getUri();
                                // The asset path is the playlist folder plus "/" plus the item
                                // URI, or the URI alone when the folder is null or empty; for
                                // example, folder "f" and URI "a.mp3" give "f/a.mp3". With no
                                // playlist the fixed playlist path is used as the folder.
                                final String folder = playlist != null ? playlist.getFolder() : "Radio43300/radio_playlist_302322_315366_43300";
                                String filename;
                                if ((folder == null) || "".equals(folder)) {
                                    filename = uri;
                                } else {
                                    filename = folder + "/" + uri;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(filename);
                                task.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Radio43300TrackInfoFallback(this, item));
                                }
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.getUri()});
                        }
                    }
                } else {
                    // With no item to query, an error toast is posted and the failure is sent to
                    // Analytics.
                    if (handler != null) {
                        handler.post(new Radio43300TrackInfoErrorToast(this));
                    }
                    Analytics.trackError("Radio", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            case DIALOG_ABOUT:
                DialogFactory.prepare(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an EXPANDED status re-expands, a SAVED one reloads, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio43300_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist if it is up to a day old
                long acceptanceMillisecs = 24*60*60*1000;
                loadPlaylist(acceptanceMillisecs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume, when the list view exists with its adapter.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        // The saved list state is applied once and then cleared, so later resumes keep the current
        // scroll.
        super.onResume();
        // Restore the state of the ListView
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared again in onPause.
        retainingConfig = true;
        Object ret = super.onRetainNonConfigurationInstance();
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // listState is stored both in the field and the bundle. The dialog's scroll offset is read
        // only while the track info dialog is showing; otherwise the last stored trackInfoScrollY
        // stays in the field and is not written to the bundle.
        super.onSaveInstanceState(outState);
        // Save the state of the ListView in case of orientation change etc
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service unless a connection exists or is in progress, registers the three
     * receivers, then refreshes the now-playing display. onStop undoes the binding and
     * registrations.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // The START intent carries a player type extra of 3, the same value the play button sends.
        if (!connected && !binding) {
            binding = true;
            final Intent service = new Intent("com.mivorio.dev315366.app302322.audio.action.START", null, this,
                    AudioService.class);
            service.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
            bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app302322.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio43300AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio43300SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio43300PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateNowPlaying();

        Analytics.startScreen(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The expandable playlist is handed to the manager for saving unless a save is already
        // running.
        if (playlistIsExpandable) {
            if (!Radio43300_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Unbinds whenever a bind was requested, even before it completed, and resets both flags
        // so the next onStart binds again.
        if (connected || binding) {
            unbindService(playerConnection);
            connected = false;
            binding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping the cached views makes the next onStart look them up again and lets
        // updateNowPlaying rewrite the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.stopScreen(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService serviceRef = audioService;
    }

    /**
     * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_ID_PROGRESS = 3;
    /**
     * Menu group ids that select the action in onContextItemSelected. onCreateContextMenu adds
     * items for the ringtone, notification, alarm, share and track info groups.
     */
    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 11;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_ONLY = 12;
    private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY_FROM_CONTEXT_MENU = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_RESET = 18;
    private static final int CONTEXT_MENU_GROUP_DELETE = 19;

    /**
     * Cancelled and cleared in onStop.
     */
    private Radio43300CacheRefreshTask cacheRefreshTask;

    // List view state kept across configuration changes
    private Parcelable listState;

}
