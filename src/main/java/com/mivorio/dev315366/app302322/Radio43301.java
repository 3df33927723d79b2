/*
 * Shows one radio playlist as a list and turns taps, list clicks and context-menu picks into calls
 * on a bound AudioService or AudioCacheService, or into start-service intents. In onCreate the
 * playlist is either built at once from resource arrays or, when those arrays need expanding,
 * loaded from a saved JSON file through the playlist manager service. onStart binds the audio
 * service and registers three broadcast receivers, and onStop saves the playlist, unbinds and
 * unregisters them. This class never assigns audioService a service, so the code that uses it
 * checks for null first. Track details flow from the progress dialog, which starts a fetch task,
 * into the trackInfo fields that the info dialog displays and the saved instance state carries
 * across recreation.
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
import java.util.concurrent.TimeUnit;

/**
 * Lists the tracks of one radio playlist and drives AudioService through start-service intents.
 * Radio43301_PlaylistManager loads, expands and saves the playlist, and reports back through
 * broadcasts handled by Radio43301PlaylistManagerReceiver.
 */
public class Radio43301 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper for the theme only while it is
	 * still -1.
	 */
	int themeIndex = -1;
	/**
	 * Kept so onDestroy can cancel a track-info fetch still running when the activity goes away.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Last text given to setTrackTitle; saved as StatusText so a recreated activity shows the same
	 * title before the service reports again.
	 */
	String statusText;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private View trackInfoView;
	/**
	 * One toast reused by showMessage, so a quick second message replaces the text of the first
	 * instead of queueing behind it.
	 */
	private Toast toast = null;
	private Radio43301AudioServiceReceiver audioServiceReceiver;
	private Radio43301PlaylistManagerReceiver playlistReceiver;
	private Radio43301SetRingtoneReceiver ringtoneReceiver;
	boolean cacheServiceBound;
	/**
	 * Cleared together with bindRequested in onStop after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, so a second onStart before the connection completes
	 * does not bind again.
	 */
	private boolean bindRequested = false;
	/**
	 * Ringtone, notification and alarm entries default to off, so onCreateContextMenu adds none of
	 * those items and onContextItemSelected rechecks the same flags.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = false;
	boolean blinkVisible = false;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private ImageView backgroundImage;
	/**
	 * Item whose details are being fetched; a non-null value marks a pending fetch and is saved as
	 * GettingTrackInfo so onCreate treats track info as showing.
	 */
	AudioItem trackInfoItem;
	/**
	 * True while the info dialog is up; it decides whether onSaveInstanceState records the
	 * dialog's scroll offset and whether onPrepareDialog fills its fields.
	 */
	boolean showingTrackInfo;
	private final Handler uiHandler = new Handler();
	private static ThemeHelper styleHelper = new ThemeHelper();
	private static boolean restoreEnabled = true;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	/**
	 * The six trackInfo strings and the scroll offset are read by onPrepareDialog and carried
	 * through onSaveInstanceState into onCreate.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * True only between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state taken from onRestoreInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable listState;
	private int displayRotation = -1;
	private ServiceConnection audioServiceConnection = new Radio43301AudioConnection(
			this);
	private ServiceConnection cacheServiceConnection = new Radio43301CacheConnection(
			this);
	/**
	 * Cleared in onCreate; while true, refreshListAdapter may restart playback at track 0 and then
	 * clears it, so that happens at most once.
	 */
	boolean restoringPlaylist;
	Playlist playlist;
	CacheStore cacheStore;
	/**
	 * Whether the resource arrays describe a playlist that must be expanded through the playlist
	 * manager; it chooses between loading, saving and refreshing through the manager and building
	 * the playlist directly.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * Marks a spinner requested while no refresh menu item existed yet; onCreateOptionsMenu shows
	 * it once the item is found. Saved as StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * Null when the menu has not been created or the refresh item was removed; the spinner methods
	 * check it before use.
	 */
	private MenuItem refreshMenuItem;
	BlinkTimer timeBlinker = new BlinkTimer(
			new Radio43301BlinkRunnable(this));
	/**
	 * Added to adapter positions before indexing the playlist, in list clicks and in both
	 * context-menu methods.
	 */
	private int listOffset;
	/**
	 * Posted by updateNowPlaying one second ahead while the service is playing.
	 */
	Runnable progressRunnable = new Radio43301ProgressUpdater(this);
	/**
	 * Cancelled and dropped in onStop.
	 */
	private Radio43301CacheRefreshTask cacheRefreshTask;

	/**
	 * Builds "title (artist, album, year)" from the non-empty parts, then wraps it in the
	 * listening_to string. For example, title "Song", artist "A", no album and year "1999" give
	 * "Song (A, 1999)". Without a title, the URL is used alone; with neither, "" is returned.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					nowPlayingText += " (";
					if (haveArtist) {
						nowPlayingText += artist;
						if (haveAlbum) {
							nowPlayingText += ", " + album;
						}
						if (haveYear) {
							nowPlayingText += ", " + year;
						}
					} else if (haveAlbum) {
						nowPlayingText += album;
						if (haveYear) {
							nowPlayingText += ", " + year;
						}
					} else if (haveYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				// The URI comes after the title and any bracketed details, separated by one space.
				if (item.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			} else {
				// Without a title, the URI alone is the text; the share-URI step above is skipped
				// in this branch, so the URI never appears twice.
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}
		// A null item or empty text stays "", so callers fall back to the theme name.
		nowPlayingText = nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
		return nowPlayingText;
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
		// A null view is ignored.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist and refreshes before the play intent, so the
					// TRACK_INDEX extra refers to this list.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent playIntent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					// Without a playlist the service is asked for index 0.
					int index = playlist != null ? playlist.getCurrentIndex()
							: 0;
					playIntent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", index);
					// Player type 3 is the same value onStart sends when binding.
					playIntent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
					startService(playIntent);
					Analytics.trackEvent("Radio", "Play", "Radio43301");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// If the service holds this list, it moves to the previous track; otherwise only
				// the local current index moves, and the adapter is notified so the highlighted
				// row follows.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				// Same split as the previous button: the service advances when it plays this list,
				// otherwise the local playlist advances manually.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle on, so the tap switches back to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with no playlist the
				// mode counts as OFF, so the first tap turns on repeat of the current song.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item ID is the adapter position set in onCreateContextMenu, and the group ID selects
		// the action.
		boolean result = true;
		int options = item.getItemId();
		// An ID of -1 carries no row and goes straight to the superclass.
		if (options != -1) {
			// For example, with an offset of 0, a press on row 5 acts on playlist index 5.
			int position = options + listOffset;
			switch (item.getGroupId()) {
			// Groups 1 to 3 recheck their flag, so a disabled sound type does nothing even if an
			// item with that group arrives.
			case 1:
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			// The message comes from buildNowPlayingText and falls back to the app title when that
			// is empty; an error toast replaces the share when the playlist or the item is
			// missing.
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String message = buildNowPlayingText(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Storing the item and then showing the progress dialog is what starts the fetch,
			// because onPrepareDialog for that dialog reads trackInfoItem.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						trackInfoItem = audioItem;
						showDialog(DIALOG_PROGRESS_TRACK_INFO);
					}
				}
				break;
			// Download with autoplay, only for downloadable items that are not live streams; a
			// bound cache service is called directly, otherwise a DOWNLOAD intent carries FROM_URI
			// and AUTOPLAY true.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(),
									false, true);
						} else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev315366.app302322.extra.FROM_URI",
									audioItem.getUri());
							downloadIntent.putExtra(
									"com.mivorio.dev315366.app302322.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio43301");
					}
				}
				break;
			// Same as the previous case but without autoplay, and no play event is tracked.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(),
									false, false);
						} else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev315366.app302322.extra.FROM_URI",
									audioItem.getUri());
							downloadIntent.putExtra(
									"com.mivorio.dev315366.app302322.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; there is no intent fallback, so nothing
			// happens without one.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the row and track the same event.
			case 14:
				playTrackAt(position);
				Analytics.trackEvent("Radio", "Play", "Radio43301");
				break;
			case 15:
				playTrackAt(position);
				Analytics.trackEvent("Radio", "Play", "Radio43301");
				break;
			// Pause only takes effect when the row is the current track of the list the service is
			// playing; starting playback is switched off before the pause intent.
			case 16:
				if (audioService != null
						&& playlist != null
						&& (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist
								.isCurrentIndex(position))) {
					audioService.refreshPlaylist();
					audioService.setStartPlaying(false);
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
				break;
			// Stop follows the same rule as pause.
			case 17:
				if (audioService != null
						&& playlist != null
						&& (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist
								.isCurrentIndex(position))) {
					audioService.refreshPlaylist();
					audioService.setStartPlaying(false);
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;
			// Rewind: for the service's current track the player is reset and the cached position
			// set to 0; for any other row only the cached position is reset, and only when the
			// cache service is bound. The list redraws only if something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setStartPlaying(false);
						audioService.resetPlayer();
						if (audioCacheService != null) {
							String url = playlist.getUri(position);
							audioCacheService.setPosition(url, 0);
						}
						refresh = true;
					} else {
						if (audioCacheService != null) {
							String url = playlist.getUri(position);
							audioCacheService.setPosition(url, 0);
							refresh = true;
						}
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletion of the cached file goes to the bound cache service, or else to a DELETE
			// intent carrying FROM_URI.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.mivorio.dev315366.app302322.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.mivorio.dev315366.app302322.extra.FROM_URI",
									audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			// Unknown groups fall through to the superclass.
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The stub becomes the radio control bar; setInflatedId(-1) lets the inflated view keep
		// the ID from its own layout.
		ViewStub micsStub = (ViewStub) findViewById(R.id.music_controls);
		if (micsStub != null) {
			micsStub.setLayoutResource(R.layout.radio_controls);
			micsStub.setInflatedId(-1);
			View micsView = micsStub.inflate();
			if (micsView != null) {
				TextView textView = (TextView) micsView
						.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A parse failure keeps the layout's title color.
						int color = ColorParser.parseColor("#bebebe");
						textView.setTextColor(color);
					} catch (IllegalArgumentException expected) {
					}
				}
			} else {
				// If nothing was inflated, the stub is hidden.
				micsStub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up only when not already found, and their clicks go to onClick.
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

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					styleHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BackgroundImageLoader.load(backgroundImage, getResources(),
					R.drawable.radio43301_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// The ARGB alpha byte 0x7f lets about half of the background image show through the
			// grey frosting.
			background.setBackgroundColor(0x7f333333);
		}

		// Track info counts as showing if the dialog was open or a fetch was pending when the
		// state was saved.
		boolean showingInfo = false;
		if (savedInstanceState != null) {
			showingInfo = showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				showingInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restoring the title also sets statusText again through setTrackTitle.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		restoringPlaylist = false;
		// If the manager is not already loading, the playlist is loaded or built now; otherwise
		// its result will arrive through the playlist receiver registered in onStart.
		if (!Radio43301_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio43301_track_types,
					R.array.Radio43301_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// With no track info showing, a saved copy up to one day old is accepted
				// (86,400,000 ms); otherwise the maximum age is 0.
				boolean acceptSaved = !showingTrackInfo && !showingInfo;
				loadPlaylist(acceptSaved ? TimeUnit.DAYS.toMillis(1) : 0);
			} else {
				// A playlist that needs no expansion is built from the resource arrays with the
				// current shuffle mode and repeat off, and the list adapter is attached at once.
				playlist = new PlaylistBuilder(this)
						.setPath("Radio43301/radio_playlist_302322_315366_43301")
						.loadTracks(this, R.array.Radio43301_track_files,
								R.array.Radio43301_track_titles,
								R.array.Radio43301_track_descriptions,
								R.array.Radio43301_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// Only a fresh start recomputes expandability; after recreation the saved flags from
			// the bundle stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio43301_track_types,
						R.array.Radio43301_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A spinner request made before the menu exists is kept in refreshInProgress.
			if (Radio43301_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AudioServiceHelper.init(this);

		// The rotation at creation time is recorded in displayRotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The list registered in onCreate supplies adapter context info, so the cast holds for its
		// rows.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added only for rows within the playlist; other rows get no menu entries.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Each item's ID is the raw adapter position, and onContextItemSelected adds the
				// offset again.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, checked by isPhoneAvailable.
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog result = null;
		switch (id) {
		case DIALOG_ABOUT:
			result = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio43301TrackInfoCloseListener(this))
					.setOnCancelListener(new Radio43301TrackInfoCancelListener(this))
					.create();
			break;
		case DIALOG_PROGRESS_TRACK_INFO:
			// The dialog is indeterminate because the fetch gives no progress; cancelling it goes
			// to the loading-cancel listener.
			ProgressDialog trackInfoDialog = new ProgressDialog(this);
			trackInfoDialog.setMessage(getString(R.string.getting_track_info));
			trackInfoDialog.setIndeterminate(true);
			trackInfoDialog
					.setOnCancelListener(new Radio43301LoadingCancelListener(this));
			result = trackInfoDialog;
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With sharing on, the provider gets an intent built now from the current track; otherwise
		// the share item is removed.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshSpinner();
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

		AudioService tempService = audioService;
		// A pending fetch is cancelled and the item and service reference dropped, so late
		// callbacks find nothing to show.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		// Background drawables are released before the view reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
		// Negative track indices are ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
			Analytics.trackEvent("Radio", "Play", "Radio43301");
		}
		super.onListItemClick(list, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			result = true;
			break;
		// The scroll position and player state are saved before expansion replaces the playlist.
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43301");
			Analytics.trackError("Radio", "Refresh", null);
			result = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		// The shuffle items leave result false, so ActionBarHelper and then the superclass still
		// see the item after the mode is applied.
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// The repeat items consume the click only when there is a playlist.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService tmpService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		// Items not consumed above go first to ActionBarHelper, then to the superclass.
		if (!result) {
			if (ActionBarHelper.handleMenuItem(this, item)) {
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Every pause records the list's scroll position and the playlist's player state and
		// current index.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each detail (artist, album, year, stream info, description) shows its heading, divider
		// and text when its value is non-empty, and hides all three otherwise; the title falls
		// back to track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							// The scroll is restored in a posted runnable so it runs after the
							// scroll view has laid out the new description.
							sv.post(new Radio43301ScrollRestorer(this, sv));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_PROGRESS_TRACK_INFO) {
			// Preparing the progress dialog starts the fetch: live streams are queried for stream
			// stats, other tracks for their metadata.
			AudioItem item = trackInfoItem;
			if (item != null) {
				trackInfoItem = item;
				if (item.getTrackType().isLiveStream()) {
					getTrackInfoFromUrl(item);
				} else {
					getTrackInfoFromMetadata(item);
				}
			} else {
				// With no item to query, an error toast is posted and the error tracked.
				if (uiHandler != null) {
					uiHandler.post(new Radio43301TrackInfoErrorToast(this));
				}
				Analytics.trackError("Radio", "Show Track Info",
						"Error (AudioItem null)");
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
		// Only expandable playlists are reloaded: a manager status of EXPANDED expands again,
		// SAVED reloads with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio43301_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long expirationMillis = TimeUnit.DAYS.toMillis(1);
				loadPlaylist(expirationMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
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
		// Marks the recreation as a configuration change until the next onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is captured here as well as in the bundle, so it holds the latest scroll
		// position.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// The item is written only while a fetch is pending; onCreate reads a missing entry as no
		// fetch.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is taken from the live dialog only while it shows; otherwise the key
		// is absent and onCreate defaults it to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);
		// Binding starts the service with the START action and player type 3.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev315366.app302322.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Each receiver field is null after onStop, so every start registers a fresh receiver, and
		// onStop unregisters the same one.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43301AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio43301SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio43301PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Brings the title, time and play/pause buttons up to date with the service as the screen
		// becomes visible.
		updateNowPlaying();
		Analytics.startScreen(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable) {
			if (!Radio43301_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Unbinding also happens when a bind was only requested, and both flags are then cleared
		// so the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		ActivityTracker.onStop(this);
		Analytics.stopScreen(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tempService = audioService;
	}

	/**
	 * Empty or null text is ignored.
	 */
	private void showMessage(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Needs mounted external storage, a playlist, a valid index, a track that is not a live stream
	 * and, for ringtones, a phone radio; each failure gives a toast naming the sound type. On
	 * success SetRingtoneService gets the item, the playlist folder and the type, and reports
	 * through the RINGTONE_SET and ERROR broadcasts registered in onStart.
	 */
	private void setAsSound(int position, int type) {
		String extStorageState = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean isPhone = isPhoneAvailable();
						if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent setIntent = new Intent(this,
									SetRingtoneService.class);
							setIntent
									.putExtra(
											"com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM",
											item);
							setIntent
									.putExtra(
											"com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER",
											playlist.getFolder());
							setIntent.putExtra(
									"com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(setIntent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pause shows only when the service is playing this activity's list; in every other case play
	 * shows, so exactly one of the two buttons is visible once both are found.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlayingPlaylist();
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

	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS_TRACK_INFO = 3;

	/**
	 * The repeat mode the service connection hands to AudioService.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Tells whether the audio cache already holds a file for the given URL.
	 */
	boolean isCached(String url) {
		// True only with a bound cache service, a non-empty URL and an existing file at the cache
		// path for that URL.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, carrying over the
	 * service's current track and player state when it plays the same list.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this activity's current playlist object, the
				// index search is skipped and only the player state is copied.
				if (!servicePlaylist.isSameInstance(playlist)) {
					// A list that differs from the service's list is not handed over at all.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if it is set and still points at the
					// service's current item; otherwise that item is searched in the new list,
					// first as an item and then by URI.
					if (index == -1
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is not valid, such as -1 when the item is not found, leaves
					// the new list's current index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service has a playlist, so the list
				// shows the service's playing or stopped state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void savePlaybackPosition() {
		// Stores the first visible row and the pixel offset of its top; for example, row 12
		// scrolled 30 pixels up is stored as 12 and -30, which refreshListAdapter restores with
		// setSelectionFromTop.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstVisibleView = getListView().getChildAt(0);
		int top = firstVisibleView == null ? 0 : firstVisibleView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before the activity goes
				// further into the background.
				editor.commit();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String result;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	private void getTrackInfoFromMetadata(AudioItem item) {
		Radio43301MetadataListener callback = new Radio43301MetadataListener(this, item);
		boolean local = item.isAsset();
		// Asset tracks are read through a file descriptor by MetadataTask; other tracks are
		// fetched by URI with RemoteInfoTask.
		if (local) {
			MetadataTask infoTask = new MetadataTask(callback);
			trackInfoTask = infoTask;
			try {
				String path = item.getUri();
				// Local items are read from assets, with the path prefixed by the playlist folder
				// when one is set, or by the folder it is built with while it is still loading.
				String folder = playlist != null ? playlist.getFolder() : "Radio43301/radio_playlist_302322_315366_43301";
				if (folder != null && !"".equals(folder)) {
					// For example, folder F and track a.mp3 open the asset F/a.mp3.
					path = folder + "/" + path;
				}
				AssetFileDescriptor afd = getAssets().openFd(path);
				infoTask.execute(afd);
			} catch (IOException e) {
				// If the asset cannot be opened, the task and item are cleared and a fallback
				// built from the item is posted to the UI thread.
				e.printStackTrace();
				trackInfoTask = null;
				trackInfoItem = null;
				if (uiHandler != null) {
					uiHandler.post(new Radio43301TrackInfoFallback(this, item));
				}
			}
		} else {
			RemoteInfoTask infoTask = new RemoteInfoTask(callback);
			trackInfoTask = infoTask;
			infoTask.execute(item.getUri());
		}
	}

	private boolean isPhoneAvailable() {
		// Defaults to true when no TelephonyManager is available; false only when the phone type
		// is PHONE_TYPE_NONE.
		boolean result = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			int phoneType = manager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}
		return result;
	}

	final boolean isPlayingPlaylist() {
		AudioService tmpService = audioService;
		// True only when the service is present and its playlist is the same list as this
		// activity's.
		boolean result = tmpService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
		return result;
	}

	private Intent createShareIntent() {
		String shareMessage = "";
		// The service's now-playing text is used unless it is empty or equals the no_track string,
		// and the item's URI is appended when the item asks for it to be shared.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareMessage = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (shareMessage.length() > 0) {
					shareMessage += " ";
				}
				shareMessage += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentItem = playlist.getCurrentItem();
			shareMessage = buildNowPlayingText(currentItem);
		}

		if (shareMessage.length() == 0) {
			shareMessage = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		return intent;
	}

	private void getTrackInfoFromUrl(AudioItem item) {
		Radio43301StreamStatsListener callback = new Radio43301StreamStatsListener(this, item);
		StreamStatsTask infoTask = new StreamStatsTask(callback);
		// Stored so onDestroy can cancel the stream-stats request.
		trackInfoTask = infoTask;
		infoTask.execute(item.getUri());
	}

	void setTimeText(String text) {
		// The view is looked up lazily and the text dropped if the layout has none.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	void setTrackTitle(String text) {
		// statusText is stored even when no title view exists, so the text is still saved with the
		// instance state.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	void playTrackAt(int index) {
		if (playlist != null) {
			// The playlist index is set before reading the row from the adapter, so the adapter
			// and the service see the same current track.
			playlist.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setStartPlaying(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Clearing the view makes updateNowPlaying set the title again, since it sets the
			// title only when no view is cached.
			trackTitleView = null;
			// When the service is not bound yet, the same play intent is used to bind it, and
			// bindRequested stops onStart from binding again.
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.action.SAVE", null, this,
				Radio43301_PlaylistManager.class);
		saveIntent.putExtra(
				"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
				"Radio43301_playlist.json");
		// The playlist is handed over statically before the service starts, so the SAVE action has
		// a list to write.
		Radio43301_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	void refreshListAdapter(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls only give the existing adapter the
			// new playlist.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio43301);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// The scroll position saved by savePlaybackPosition is restored, defaulting to the
				// top (0, 0).
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// While restoring, playback restarts at track 0 if the service is idle, or is
			// stopped on a different list. The flag is then cleared so this happens once.
			if (restoringPlaylist && playlist != null && audioService != null) {
				Playlist tmpPlaylist = audioService.getPlaylist();
				boolean isSame = playlist.isSamePlaylist(tmpPlaylist);
				if (audioService.isIdle()
						|| (audioService.isStopped() && !isSame)) {
					playTrackAt(0);
				}
				restoringPlaylist = false;
			}
		}
	}

	final PlaylistMode getPlaylistMode() {
		// The mode comes from this activity's playlist, else from the service, else SEQUENTIAL.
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

	final void updateNowPlaying() {
		AudioService tempService = audioService;
		// Nothing is updated unless the service is playing this activity's list.
		if (tempService != null && isPlayingPlaylist()) {
			if (tempService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(tempService.getNowPlayingText());
				}
				int position = tempService.getCurrentPosition();
				// A position of -1 shows 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}

				// While the service plays, progressRunnable is scheduled one second later to
				// refresh the time.
				if (tempService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(tempService.isPlaying());
		}
	}

	private void showRefreshSpinner() {

		// Without the menu item the request is recorded in refreshInProgress, and
		// onCreateOptionsMenu shows the spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	private void loadPlaylist(long expirationMillis) {
		Intent loadIntent = new Intent(
				"com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.action.LOAD", null, this,
				Radio43301_PlaylistManager.class);
		loadIntent.putExtra(
				"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
				"Radio43301_playlist.json");
		// onCreate passes one day or 0, and onRestart passes one day.
		loadIntent.putExtra(
				"com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS",
				expirationMillis);
		startService(loadIntent);
	}

	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio43301_PlaylistManager.class);
		// The new playlist gets the same path and modes as the directly built one but no tracks
		// loaded here; the manager receives the resource IDs of the arrays to fill it from and is
		// asked to save it afterwards.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setPath("Radio43301/radio_playlist_302322_315366_43301")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio43301_PlaylistManager.setPlaylist(newPlaylist);
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID",
							R.array.Radio43301_track_files);
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio43301_track_titles);
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio43301_track_descriptions);
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio43301_track_types);
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
							"Radio43301_playlist.json");
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(expandIntent);
			showRefreshSpinner();
		} else {
			// If no playlist could be built, a toast is shown and the adapter is refreshed with
			// the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	private void applyRepeatMode(RepeatMode mode, String message) {
		// The mode goes to the service, to this activity's playlist, and into the shared
		// AudioActivity preferences as REPEAT_MODE, in that order, each only when present.
		AudioService tmpService = audioService;
		if (tmpService != null) {
			tmpService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app302322.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	/**
	 * The mode is set on this activity's playlist and also on the service's playlist, which may be
	 * a different object, and then stored as PLAYLIST_MODE.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist tmpPlaylist = null;
		if (audioService != null) {
			tmpPlaylist = audioService.getPlaylist();
		}
		if (tmpPlaylist != null) {
			tmpPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app302322.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

}
