/*
 * Runs a radio playlist screen: a track list with play, pause and stop buttons, a per-track
 * context menu, and shuffle, repeat, share and refresh options. Commands reach AudioService as
 * startService intents; onStart binds to it and registers receivers for service, ringtone and
 * playlist-manager broadcasts, and onStop releases them. An expandable playlist is requested from
 * Radio43303_PlaylistManager by LOAD, EXPAND and SAVE intents, the Playlist object passing through
 * its static setCurrentPlaylist(); otherwise it is built from resource arrays. Track details come
 * from a background task begun when the progress dialog is prepared, and track-info state survives
 * recreation in the saved bundle.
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
import android.text.format.DateUtils;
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
 * The activity is its own click listener: onClick routes the play, pause, stop, previous, next,
 * shuffle and repeat controls by view id. Many fields below are package-visible, and the helper
 * objects built with this (connections, receivers, listeners, runnables) are handed the activity
 * itself.
 */
public class Radio43303 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance of the activity; onCreate asks it for the "list" style when
     * configuring the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * The playlist shown in the list. onCreate builds it directly only for a non-expandable
     * playlist; for an expandable one this file just sends LOAD or EXPAND requests. Handlers check
     * it for null and often fall back to the error_no_playlist toast.
     */
    Playlist playlist;
    private PlayerType streamMode = PlayerType.STREAM;
    private Radio43303CacheRefreshTask cacheRefreshTask;
    /**
     * Added to each list position to turn it into a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * The action-bar refresh item, held so the spinner can be attached to it. It is null before
     * the menu exists, or when needRefreshAction was false at menu creation.
     */
    private MenuItem refreshMenuItem;

    /**
     * Each of these three gates a context-menu entry and is checked again when that entry is
     * chosen. As initialised they are false, so no ringtone, notification or alarm entries appear.
     */
    private boolean alarmSoundEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean ringtoneEnabled = false;
    /**
     * shareEnabled gates the share entry of the context menu and its handling; shareAvailable
     * decides whether the options menu keeps its share action. With the initial values the context
     * entry appears and the action-bar share item is removed.
     */
    private boolean shareEnabled = true;
    private boolean shareAvailable = false;
    /**
     * Whether the resource arrays describe a playlist that goes through the playlist manager. It
     * drives loading in onCreate, reloading in onRestart and saving in onStop, and is kept in the
     * saved bundle as PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * Last text passed to setTrackTitle; saved as StatusText so onCreate can put it back into the
     * title view after recreation.
     */
    String statusText;
    private View trackInfoView;

    private Radio43303PlaylistManagerReceiver playlistReceiver;

    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays; set when the playlist is
     * expandable and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;
    /**
     * Records that a refresh spinner was asked for before the refresh item existed;
     * onCreateOptionsMenu shows it then, and hideRefreshProgress clears it.
     */
    private boolean progressPending;
    /**
     * List scroll state taken from the saved bundle in onRestoreInstanceState and applied once in
     * onResume, which then clears it.
     */
    private Parcelable listState;
    /**
     * Reset to false in onCreate. When set, refreshListAdapter may start track 0 and clears the
     * flag once both a playlist and a service are available.
     */
    boolean needsSync;

    /**
     * State of the track-info dialogs: showingTrackInfo marks the details dialog as open,
     * trackInfoItem is the item to look up, and the strings are what onPrepareDialog displays. All
     * are written to the saved bundle and read back in onCreate.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Ids for handling various dialogs.
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups.
    private static final int MENU_RINGTONE = 1;
    /**
     * Each constant is used as a context-menu group id; the item id inside the group carries the
     * list position, so onContextItemSelected switches on the group and reads the position back
     * from the item id.
     */
    private static final int MENU_NOTIFICATION = 2;
    private static final int MENU_ALARM = 3;
    private static final int MENU_COMPLEX_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_CACHE_AND_PLAY = 11;
    private static final int MENU_CACHE_ONLY = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY = 14;
    private static final int MENU_PLAY_ONE = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_RESET_POSITION = 18;
    private static final int MENU_CLEAR_CACHE = 19;

    /**
     * Created with the activity on the main thread; onPrepareDialog posts its fallback and
     * error-toast runnables through it instead of running them inside dialog preparation.
     */
    private final Handler handler = new Handler();

    private ImageView backgroundImage;

    /**
     * Bound audio service; every use in this file is guarded by a null check, and onDestroy clears
     * it.
     */
    AudioService audioService;
    /**
     * Cache service used for downloads, positions and deletions; when it is null the cache actions
     * fall back to intents sent to AudioCacheService.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * Display rotation recorded at the end of onCreate; stays -1 when there is no default display.
     */
    private int lastRotation = -1;

    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Radio43303AudioServiceReceiver audioServiceReceiver;
    private Radio43303SetRingtoneReceiver setRingtoneReceiver;

    /**
     * A single Toast reused by showToast, so a new message replaces the text of the one already
     * showing instead of queueing another.
     */
    private Toast toast = null;

    /**
     * Bound in onStart or from playTrack and unbound in onStop.
     */
    private ServiceConnection audioConnection = new Radio43303AudioConnection(this);
    private ServiceConnection cacheConnection = new Radio43303CacheConnection(this);
    /**
     * serviceBound marks a live connection and bindRequested a bindService call already made.
     * onStop unbinds when either is set, so a bind still waiting for its connection is released
     * too, then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    boolean blinkVisible = false;

    /**
     * Drives the blinking of the elapsed-time view through Radio43303BlinkRunnable; startBlinking
     * and stopBlinking switch it.
     */
    BlinkTimer timeBlinker = new BlinkTimer(new Radio43303BlinkRunnable(this));
    /**
     * Posted on the elapsed-time view with a 1000 ms delay by updatePlaybackUi while the service
     * is playing.
     */
    Runnable positionUpdater = new Radio43303ProgressUpdater(this);

    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper once, and onStart and the share
     * fallbacks reuse the value.
     */
    int themeId = -1;

    /**
     * The lookup started in onPrepareDialog; onDestroy cancels it and the asset-open failure path
     * clears it.
     */
    TrackInfoTask trackInfoTask;
    CacheStore cacheStore;
    private static boolean defaultFlag = true;

    /**
     * Builds the "listening to" text for an item: the title, then whichever of artist, album and
     * year are non-empty, in brackets. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)". A null item, or one with neither title nor URI, gives "".
     */
    private String getNowPlayingText(AudioItem currentItem) {
        // str starts empty, so a null item falls through to the empty return.
        String str = "";
        boolean haveArtist = false;
        boolean haveAlbum = false;
        boolean haveYear = false;

        if (currentItem != null) {
            str = currentItem.getTitle();
            if ((str != null) && (str.length() > 0)) {
                String artist = currentItem.getArtist();
                String album = currentItem.getAlbum();
                String year = currentItem.getYear();

                if (artist != null) {
                    haveArtist = artist.length() > 0;
                }
                if (album != null) {
                    haveAlbum = album.length() > 0;
                }
                if (year != null) {
                    haveYear = year.length() > 0;
                }

                if (haveArtist || haveAlbum || haveYear) {
                    str += " (";
                    // Parts are joined with ", " only between present values. Example: no artist,
                    // album "B", year "2001" gives " (B, 2001)".
                    if (haveArtist) {
                        str += artist;
                        if (haveAlbum) {
                            str += ", " + album;
                        }
                        if (haveYear) {
                            str += ", " + year;
                        }
                    } else if (haveAlbum) {
                        str += album;
                        if (haveYear) {
                            str += ", " + year;
                        }
                    } else if (haveYear) {
                        str += year;
                    }
                    str += ")";
                }
                // When shouldShareUri() holds, getUri() is appended after a space. createShareIntent uses the same
                // pattern.
                if (currentItem.shouldShareUri()) {
                    if (str.length() > 0) {
                        str += " ";
                    }
                    str += currentItem.getUri();
                }
            } else {
                // With no title, getUri() alone is used. A null or empty one becomes "" so the format
                // argument is never null.
                str = currentItem.getUri();
                if ((str != null) && (str.length() > 0)) {
                    str = currentItem.getUri();
                } else {
                    str = "";
                }
            }
        }

        // The empty case stays "" rather than a formatted string, which lets createShareIntent and
        // the share context action substitute the app title.
        return str.length() > 0 ? getString(R.string.listening_to, str) : "";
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

    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    // Play first points the service at this playlist, then sends the play action
                    // with the current index, or 0 with no playlist, plus the same player type 3
                    // that onStart sends when binding.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int track = 0;
                    if (playlist != null) {
                        track = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", track);
                    intent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio43303");
                }
            } else if (v.getId() == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (v.getId() == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (v.getId() == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // Without the service on this playlist only the local selection moves;
                    // notifyDataSetChanged redraws the rows so the new current item shows.
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (v.getId() == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (v.getId() == R.id.indicator_shuffle_box) {
                PlaylistMode playlistMode = getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as on, so a click from it turns shuffle to
                // SEQUENTIAL.
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    playlistMode = PlaylistMode.SHUFFLE;
                    setPlaylistMode(playlistMode, "Shuffle is on.");
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                    setPlaylistMode(playlistMode, "Shuffle is off.");
                }
            } else if (v.getId() == R.id.indicator_repeat_box) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, starting from
                // the playlist's repeat mode (OFF while there is no playlist).
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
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
        int index = item.getItemId();

        // An item id of -1 carries no position, so it goes straight to super.
        if (index == -1) {
            handled = super.onContextItemSelected(item);
        } else {
            handled = true;
            index += listOffset;
            AudioItem audioItem;

            switch (item.getGroupId()) {
                case MENU_RINGTONE:
                    // The enable flags are checked again here, so an entry does nothing if its
                    // flag is false when chosen.
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case MENU_NOTIFICATION:
                    if (notificationSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case MENU_ALARM:
                    if (alarmSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case MENU_COMPLEX_SHARE:
                    if (shareEnabled) {
                        String message = "";
                        Intent sendIntent = null;

                        if (playlist != null) {
                            audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                message = getNowPlayingText(audioItem);
                                // An item whose getNowPlayingText is "" still gets a message,
                                // built from the app title as in createShareIntent.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                // MENU_PLAY and MENU_PLAY_ONE do the same thing here: play the index and log one
                // Play event.
                case MENU_PLAY:
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio43303");
                    break;

                case MENU_PLAY_ONE:
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio43303");
                    break;

                case MENU_PAUSE:
                    if (audioService != null) {
                        if (playlist != null) {
                            // Acts only when the service is on this playlist and isCurrentIndex(index) holds.
                            // refreshPlaylist() and setStartPlaying(false) run before the pause intent is sent.
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.refreshPlaylist();
                                audioService.setStartPlaying(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case MENU_STOP:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.refreshPlaylist();
                                audioService.setStartPlaying(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case MENU_TRACK_INFO:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // The item is stored for onPrepareDialog, which reads trackInfoItem to
                            // pick and start the lookup when the progress dialog is shown.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case MENU_CANCEL_DOWNLOAD:
                    if ((playlist != null) && (audioCacheService != null)) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Cancels by the item's getUri(); needs both a playlist and a bound
                            // cache service, otherwise nothing happens.
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case MENU_CACHE_AND_PLAY:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        // The two cache actions differ only in the autoplay flag: true here, false
                        // for MENU_CACHE_ONLY. Both run only for items where isDownloadable() holds and
                        // isLiveStream() does not. Without a bound cache service, the request goes out as
                        // a DOWNLOAD intent carrying the same values.
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio43303");
                        }
                    }
                    break;

                case MENU_CACHE_ONLY:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case MENU_RESET_POSITION:
                    if ((audioService != null) && (playlist != null)) {
                        boolean broadcastNotice;
                        // If the service is on this playlist at this index, it is updated and resetPlayer()
                        // is called before the cache entry is removed. The list is redrawn only
                        // when a removal was requested.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setStartPlaying(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                            broadcastNotice = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            broadcastNotice = true;
                        } else {
                            broadcastNotice = false;
                        }

                        if (broadcastNotice) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case MENU_CLEAR_CACHE:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Uses the bound cache service if there is one; otherwise sends a
                                // DELETE intent with the item's getUri() as FROM_URI.
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            // The stub is filled with the radio controls layout; setInflatedId(-1), which is
            // View.NO_ID, leaves the inflated root with its own id from that layout. A null
            // inflate result hides the stub.
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null) {
                    // A color that ColorParser rejects with IllegalArgumentException leaves the
                    // text at its layout color.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default color
                    }
                }
            }
        }

        // Buttons are looked up only when not already cached; updatePlayPauseButtons uses the same
        // lazy lookup.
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

        Analytics.init((Context) this);

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        boolean trackInfoPending = false;

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BackgroundImageLoader.load(backgroundImage, getResources(), R.drawable.radio43303_background_image);
        }

        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            // ARGB value: alpha 0x7f, about half opaque, over the grey 0x333333.
            view.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // trackInfoPending is true when the details dialog was open or a saved item shows a
            // lookup was under way.
            trackInfoPending = showingTrackInfo;

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restoring the title here works because the control stub, and with it the track_title
            // view, was inflated above.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;

        // Load the playlist through the playlist manager, or build it directly from the resources.
        if (!Radio43303_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio43303_track_types, R.array.Radio43303_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // With track info involved the load passes a maximum age of 0; otherwise one day,
                // DateUtils.DAY_IN_MILLIS, 86,400,000 ms.
                long maxAge = ((showingTrackInfo) || (trackInfoPending)) ? 0 : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once, with no round trip through the manager.
                playlist = new PlaylistBuilder(this).
                        setPath("Radio43303/radio_playlist_302322_315366_43303").
                        loadTracks(this, R.array.Radio43303_track_files, R.array.Radio43303_track_titles, R.array.Radio43303_track_descriptions, R.array.Radio43303_track_types).
                        setExpandMode(ExpandMode.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwnerClassName(getClass().getName()).
                        build();
                refreshListAdapter(listView);
            }
        } else {
            // Expandability is recomputed only on a fresh start. After recreation it comes from
            // the saved state. The spinner is shown if the manager's isExpanding(this) holds.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio43303_track_types, R.array.Radio43303_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio43303_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        AudioServiceHelper.init(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                // The ringtone entry also needs a phone radio, matching the check in
                // setAsRingtone.
                if (hasCellularNetwork()) {
                    menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationSoundEnabled) {
                menu.add(MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_COMPLEX_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progress;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_GETTING_TRACK_INFO:
                progress = new ProgressDialog(this);
                dialog = progress;
                String msg = getString(R.string.getting_track_info);
                progress.setMessage(msg);
                progress.setIndeterminate(true);
                // Cancelling the progress dialog is handled by Radio43303LoadingCancelListener.
                progress.setOnCancelListener(new Radio43303LoadingCancelListener(this));
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // myOnSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new Radio43303TrackInfoCloseListener(this));
                builder.setOnCancelListener(new Radio43303TrackInfoCancelListener(this));
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAvailable) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        audioService = null;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio43303");
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                consumed = true;
                break;

            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                consumed = true;
                break;

            case R.id.refresh:
                // The current scroll position is saved first, so a later refreshListAdapter call
                // can restore it.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio43303");
                Analytics.trackError("Radio", "Refresh", null);
                consumed = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    if (service != null) {
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;

            default:
                break;
        }

        return consumed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView textView;
                boolean show;
                View view;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                show = (trackInfoArtist != null) && (trackInfoArtist.length() > 0);
                view = trackInfoView.findViewById(R.id.artist_heading);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                view = trackInfoView.findViewById(R.id.artist_line);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (textView != null) {
                    if (show) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }

                show = (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0);
                view = trackInfoView.findViewById(R.id.album_heading);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                view = trackInfoView.findViewById(R.id.album_line);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (textView != null) {
                    if (show) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }

                show = (trackInfoYear != null) && (trackInfoYear.length() > 0);
                view = trackInfoView.findViewById(R.id.year_heading);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                view = trackInfoView.findViewById(R.id.year_line);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (textView != null) {
                    if (show) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }

                show = (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0);
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                view = trackInfoView.findViewById(R.id.shoutcast_line);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (textView != null) {
                    if (show) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }

                show = (trackInfoDescription != null) && (trackInfoDescription.length() > 0);
                view = trackInfoView.findViewById(R.id.description_heading);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                view = trackInfoView.findViewById(R.id.description_line);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (textView != null) {
                    if (show) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll offset is restored by a posted runnable, so it runs
                            // after the dialog has been laid out.
                            scrollView.post(new Radio43303ScrollRestorer(this, scrollView));
                        }
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The lookup is chosen by the item. For a live stream, StreamStatsTask is used. Otherwise,
            // if isAsset() is false, RemoteInfoTask is used; if it is true, MetadataTask reads from an
            // asset.
            AudioItem item = trackInfoItem;
            if (item != null) {
                trackInfoItem = item;
                if (item.getTrackType().isLiveStream()) {
                    Radio43303StreamStatsListener callback = new Radio43303StreamStatsListener(this, item);
                    StreamStatsTask streamStatsTask = new StreamStatsTask(callback);
                    trackInfoTask = streamStatsTask;
                    streamStatsTask.execute(item.getUri());
                } else {
                    Radio43303MetadataListener metadataCallback = new Radio43303MetadataListener(this, item);
                    if (!item.isAsset()) {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataCallback);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.getUri());
                    } else {
                        MetadataTask metadataTask = new MetadataTask(metadataCallback);
                        trackInfoTask = metadataTask;
                        try {
                            String actualPath;
                            String path = item.getUri();
                            // The asset path is the playlist folder plus the item's getUri(), or
                            // the default path when there is no playlist. Example: folder "F" and
                            // uri "a.mp3" give "F/a.mp3"; a null or empty folder leaves the uri
                            // alone.
                            String audioFolder = playlist != null ? playlist.getFolder() : "Radio43303/radio_playlist_302322_315366_43303";
                            if ((audioFolder == null) || "".equals(audioFolder)) {
                                actualPath = path;
                            } else {
                                actualPath = audioFolder + '/' + path;
                            }
                            metadataTask.execute(getAssets().openFd(actualPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio43303TrackInfoFallback(this, item));
                            }
                        }
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Radio43303TrackInfoErrorToast(this));
                }

                // A null item posts an error toast and logs the error instead of starting a
                // lookup.
                Analytics.trackError("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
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

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio43303_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is only stored here; onResume applies it to the list view and then clears
        // it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Object obj;

        retainingConfig = true;
        obj = super.onRetainNonConfigurationInstance();

        return obj;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The framework's state is saved before this class's keys are added.
        super.onSaveInstanceState(outState);

        myOnSaveInstanceState(outState);
    }

    /**
     * Keys here match those read in onCreate and onRestoreInstanceState. GettingTrackInfo is
     * written only for a non-null item, and TrackInfoScrollY only while the details dialog and its
     * view exist, so onCreate's default of 0 applies otherwise.
     */
    private void myOnSaveInstanceState(Bundle outState) {
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        streamMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app302322.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app302322.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio43303AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio43303SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio43303PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        updatePlaybackUi();

        Analytics.startScreen(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // Saves the expandable playlist unless Radio43303_PlaylistManager.isSaving(this) holds.
            if (!Radio43303_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so they are found again later; a null trackTitleView also makes
        // updatePlaybackUi set the title from the service on its next run.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);

        Analytics.stopScreen(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
        if (service != null) {
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps in the current playlist. It then
     * restores the scroll position saved by saveListPosition, defaulting to the first row at
     * offset 0.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43303);
                setListAdapter(playlistAdapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // needsSync stays set while there is no playlist or service, so a later call can still
            // start playback; once a service is present it is cleared whether or not a track was
            // started.
            if (needsSync) {
                if (playlist != null) {
                    if (audioService != null) {
                        boolean playlistIsActive = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Starts track 0 when isIdle() holds, or when isStopped() holds and the service is on a
                        // different playlist.
                        if (audioService.isIdle() || (audioService.isStopped() && !playlistIsActive)) {
                            playTrack(0);
                        }
                        needsSync = false;
                    }
                }
            }
        }
    }

    void setTrackTitle(String text) {
        // Kept even when the view is missing, so the saved bundle still carries it.
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Applies the mode to both the local playlist and the service's playlist, then stores its name
     * under PLAYLIST_MODE with a synchronous commit. A null or empty toast, as the menu items
     * pass, shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toast != null) && (toast.length() > 0)) {
            showToast(toast);
        }
    }

    /**
     * Like setPlaylistMode, except the service takes the mode itself rather than through its
     * playlist; stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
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
        if ((toast != null) && (toast.length() > 0)) {
            showToast(toast);
        }
    }

    private boolean hasCellularNetwork() {
        // A missing TelephonyManager is treated as a phone; only PHONE_TYPE_NONE counts as no
        // cellular network.
        TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (phone == null) || (phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void showToast(String message) {
        // Null or empty messages are ignored; the Toast is created once, with empty text, and
        // reused.
        if ((message != null) && (message.length() > 0)) {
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
     * Builds a playlist without resource arrays and passes the array ids as extras instead. The
     * playlist is handed to the manager through its static setCurrentPlaylist() before the service starts. The
     * result comes back as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43303_PlaylistManager.class);
        Playlist template = new PlaylistBuilder(this).
                setPath("Radio43303/radio_playlist_302322_315366_43303").
                setExpandMode(ExpandMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(RepeatMode.OFF).
                setOwnerClassName(getClass().getName()).
                build();

        // On a null template the user is told, and the list is refreshed with whatever playlist is
        // already held.
        if (template != null) {
            Radio43303_PlaylistManager.setCurrentPlaylist(template);
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43303_track_files);
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43303_track_titles);
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43303_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43303_track_types);

            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43303_playlist.json");
            // Asks the manager to save the expanded result to the same file that loadPlaylist and
            // savePlaylist name.
            intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until hideRefreshProgress runs; onStop calls it too.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Removes the spinner and cancels a pending one, so a menu created later won't show it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * True only when both exist and the service holds this playlist by isSamePlaylist; it says
     * nothing about whether audio is playing.
     */
    final boolean isServicePlayingPlaylist() {
        boolean playing = false;
        if (audioService != null && playlist != null) {
            playing = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playing;
    }

    /**
     * The local playlist's mode wins, then the service's, and SEQUENTIAL when neither exists. The
     * stored PLAYLIST_MODE preference is not read here.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Asks the manager to load the playlist file with the given maximum age; the outcome comes
     * back as one of the playlist-manager broadcasts registered in onStart.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.action.LOAD", null, this, Radio43303_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43303_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * If the menu isn't built yet, the request is remembered in progressPending and applied by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Prefers the service's current track: its now-playing text unless it equals the no_track
     * string, plus the item's URI when shouldShareUri() holds. Without a service track it uses the
     * local current item through getNowPlayingText. Example: service text "Song" and a sharable
     * URI "u" give listening_to("Song") followed by " u". An empty result becomes the app-title
     * message.
     */
    private Intent createShareIntent() {
        String message = "";

        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0)) {
                if (!title.equals(getString(R.string.no_track))) {
                    message = getString(R.string.listening_to, title);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.shouldShareUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem item = playlist.getCurrentItem();
            message = getNowPlayingText(item);
        }

        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        return sendIntent;
    }

    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        // The item's file is passed to SetRingtoneService only when external storage is mounted.
        // Live streams get the live-stream message, and ringtones are refused on
        // devices without telephony.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null and shows the could-not-get-item
                // toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasCellularNetwork() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService gets the item, the playlist folder and the
                        // RingtoneManager type; broadcasts named RINGTONE_SET and ERROR reach the
                        // receiver registered in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other value; setAsRingtone is called only with these three.
     */
    private String getRingtoneTypeLabel(int type) {
        String label;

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

    /**
     * Sets the local current index first; then, if the adapter has an item at that position and a
     * service is bound, points the service at this playlist and sends the play action for that
     * index.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if (getListAdapter().getItem(position) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setStartPlaying(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes updatePlaybackUi reload the now-playing
                // text.
                trackTitleView = null;
                // With no live connection the same play intent is used to bind; otherwise the
                // controls are refreshed immediately.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Acts only when the service holds this playlist. With a current track it shows the elapsed
     * time, or "0:00" when the position is -1, and while playing posts positionUpdater after 1000
     * ms; without one it shows "0:00". The buttons then follow isPlaying().
     */
    final void updatePlaybackUi() {
        if ((audioService != null) && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set only when no view is cached, that is after onStop or playTrack
                // cleared it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // Exactly one of the two buttons is visible: pause only while playing this playlist, play
        // otherwise.
        boolean showPause = playing && isServicePlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends SAVE for the same JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.action.SAVE", null, this, Radio43303_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43303_playlist.json");
        // The playlist is handed over through the manager's static setCurrentPlaylist() before the SAVE intent, in
        // the same way as expandPlaylist.
        Radio43303_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Records the first visible row and its top pixel offset, 0 when the list has no children, for
     * refreshListAdapter's setSelectionFromTop, plus the playlist's player state name and current
     * index. getPreferences(0) is this activity's private preferences, the file refreshListAdapter
     * reads.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(0);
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
     * Formats through TimeFormatter, the same formatter updatePlaybackUi uses.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Fixed answers for this screen: no seek bar, while elapsed time and now-playing text are
     * shown.
     */
    static boolean showsSeekBar() {
        return false;
    }

    static boolean showsElapsedTime() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Caching is reported off, and repeat defaults to OFF, the same mode the playlist builders are
     * given.
     */
    static boolean isCachingEnabled() {
        return false;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    // True when the cache service holds a local file for the given source.
    boolean isCached(String uri) {
        // False without a bound cache service or for a null or empty URI; otherwise checks for the
        // file at the service's getPath(uri).
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    void playFirstTrack() {
        playTrack(0);
    }

    // Hands the given playlist to the audio service, carrying over the current track and
    // player state from the service's playlist; an unrelated service playlist is left alone.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds the local playlist object, index carry-over is
                // skipped and only the player state is copied.
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    // A service playlist that differs by isSamePlaylist returns early, so the
                    // service keeps it and the new playlist is not installed.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The index is resolved again when it is -1 or the service item differs, first
                    // by item and then by its getUri().
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // Applied only when isValidIndex(index) holds on the new playlist.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Player state is copied whenever the service had a playlist; with none, the new
                // playlist is installed without any carry-over.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    void stopBlinking() {
        // Acts only once the time view has been found; setting it VISIBLE afterwards means the
        // time is shown however the blinking ended.
        if (timeBlinker != null && timeCurrentView != null) {
            timeBlinker.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (timeBlinker != null) {
            timeBlinker.startBlinking();
        }
    }

    /**
     * Looks up the seek bar lazily like the other views, sets it to 0 and shows "0:00".
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

}
