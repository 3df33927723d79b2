/*
 * Shows a radio playlist as a list with play, pause and stop controls and drives playback through
 * a bound AudioService. The playlist is either built directly from resource arrays or handed to
 * Radio43297_PlaylistManager through intents, with results and service state coming back as
 * broadcasts to receivers that onStart registers and onStop unregisters. onStart binds the player
 * service and onStop unbinds it, so audioService is only used behind null checks. The main shared
 * state is the playlist, the service reference and the track-info fields; onSaveInstanceState
 * stores these and onCreate, onRestoreInstanceState and onResume restore them. Shuffle and repeat
 * choices are pushed to both the activity playlist and the service, and are persisted in shared
 * preferences.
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
 * Acts as its own click listener; onClick dispatches on the clicked view's id, covering play,
 * pause, stop, prev, next and the shuffle and repeat indicator boxes.
 */
public class Radio43297 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The three receivers are created and registered in onStart and unregistered and nulled in
	 * onStop, so a null field means that receiver is not registered.
	 */
	private Radio43297PlaylistManagerReceiver playlistReceiver;
	private Radio43297AudioServiceReceiver audioServiceReceiver;
	private Radio43297SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Starts as STREAM and is overwritten from PodcastPreferences.getPlayerType on every onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;
	/**
	 * The same connection object is passed to bindService in onStart and playTrackAt and to
	 * unbindService in onStop, so all bindings go through one object.
	 */
	private ServiceConnection playerConnection = new Radio43297AudioConnection(
			this);
	private ServiceConnection cacheConnection = new Radio43297CacheConnection(
			this);
	/**
	 * Added to adapter positions to get playlist indexes in list clicks and both context-menu
	 * methods; with the default 0, list row 3 maps to playlist index 3.
	 */
	private int listOffset;

	/**
	 * Set in onCreateOptionsMenu only when needRefreshAction is true; while it is null, spinner
	 * requests are only recorded in refreshing.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private Radio43297CacheRefreshTask backgroundTask;

	/**
	 * Looked up lazily by setTrackTitle. playTrackAt and onStop reset it to null, and
	 * refreshPlaybackUi rewrites the title only while it is null.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	// cached track info
	private View trackInfoView;
	/**
	 * The six track-info strings are filled before the info dialog is shown, saved and restored
	 * with instance state, and read by onPrepareDialog, where a null or empty value hides that
	 * field's row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Captured from the dialog's scroll view in onSaveInstanceState and restored by posting a
	 * Radio43297ScrollRestorer when the description is shown.
	 */
	int trackInfoScrollY;
	private static ThemeHelper themeResolver = new ThemeHelper();
	/**
	 * -1 means not yet resolved; onCreate resolves it once through ActionBarHelper.getThemeId.
	 */
	int themeStyle = -1;

	/* Optional feature flags - change value to alter behavior of this activity */
	private boolean ringtoneAllowed = false;
	/**
	 * Each flag gates both adding the context-menu entry and acting on it in
	 * onContextItemSelected.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item, so the ShareActionProvider is never
	 * set up.
	 */
	private boolean shareMenuEnabled = false;
	/**
	 * When set, refreshListView may start track 0 once a service is bound and then clears the
	 * flag; onCreate resets it to false.
	 */
	boolean needsPlaylistRefresh;
	/**
	 * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Decides three things: whether onCreate loads the saved playlist or builds one directly,
	 * whether onStop saves the playlist file, and whether onRestart reloads or re-expands.
	 */
	private boolean playlistExpandable;

	// UI state
	boolean showingTrackInfo;
	boolean blinkVisible = false;
	/**
	 * Holds the list view's saved state from onRestoreInstanceState until onResume applies it; it
	 * is then cleared so it is applied only once.
	 */
	private Parcelable listState;
	/**
	 * Records a spinner request made while refreshMenuItem did not exist yet; onCreateOptionsMenu
	 * applies it, and it is saved across recreation.
	 */
	private boolean refreshing;
	/**
	 * Decides whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;

	// playlist stuff
	Playlist playlist;
	CacheStore cacheStore;

	/**
	 * Used by onPrepareDialog to post the fallback and error runnables, so they run after the
	 * current dialog preparation has returned.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	// player service
	AudioService audioService;
	private static boolean sEnabled = true;
	/**
	 * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE; it is distinct from the
	 * per-activity getPreferences file that holds the list position.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev315366.app302322.AudioActivity";
	/** flag to track whether service is bound */
	boolean serviceBound = false;
	/**
	 * Set before each bindService call so onStart does not bind a second time while a bind is
	 * pending; onStop unbinds when either this or serviceBound is set.
	 */
	private boolean bindingService = false;

	// controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView timeText;
	String statusText;
	boolean cacheServiceBound;
	// pop-up message
	private Toast toaster = null;

	// callback tasks
	Runnable progressUpdater = new Radio43297ProgressUpdater(this);

	BlinkTimer timeBlinker = new BlinkTimer(
			new Radio43297BlinkRunnable(this));

	/**
	 * The track whose info is being fetched. onSaveInstanceState stores it, and its presence on
	 * restore tells onCreate that the fetch dialog was showing.
	 */
	AudioItem pendingTrack;
	/**
	 * Kept so onDestroy can cancel the running track-info loader.
	 */
	TrackInfoTask trackInfoLoader;

	AudioCacheService audioCacheService;

	/**
	 * Bundle keys for the state written in onSaveInstanceState and read back in onCreate;
	 * KEY_GETTING_TRACK_INFO holds pendingTrack as a Parcelable.
	 */
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";

	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle"; // title
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist"; // artist(s)
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum"; // album
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear"; // year
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast"; // shoutcast
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription"; // description
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	/**
	 * Stores refreshing, meaning a spinner request that still has to be applied to the menu.
	 */
	private static final String KEY_PROGRESS_SPINNER_ACTIVE = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	private static final String KEY_STATUS_TEXT = "StatusText";

	/**
	 * Builds the share text for one item, wrapped in R.string.listening_to. For example,
	 * title "Song", artist "A" and year "1999" give "Song (A, 1999)". If shouldShareUri is set,
	 * a space and the URI follow. With no title, the URI alone is used; with neither, "" is returned.
	 * The URI is never added twice.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Only fields that are present go into the parentheses, joined by ", " in artist,
				// album, year order; for example, album "B" and year "2001" with no artist give
				// "Song (B, 2001)".
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// The URI is appended only to a non-empty title; when the title is empty, the else
				// branch below uses the URI without consulting shouldShareUri.
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// Non-empty text is wrapped with R.string.listening_to as a format argument; an empty
		// result stays empty so callers can substitute their own fallback.
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Checks run in a fixed order: storage mounted, playlist present, index valid, not a live
	 * stream, and a phone radio present for TYPE_RINGTONE only. Each failure shows a long toast.
	 * On success the item, the playlist folder and the type go to SetRingtoneService, whose
	 * RINGTONE_SET or ERROR broadcasts reach setRingtoneReceiver. ringtoneType must be one of the
	 * three RingtoneManager types, because getRingtoneTypeLabel throws on anything else, even on
	 * failure paths.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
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
							getRingtoneTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
	 * milliseconds. onCreate passes ONE_DAY or 0 and onRestart passes ONE_DAY. The outcome arrives
	 * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
	 */
	private void loadSavedPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.action.LOAD",
				null, this, Radio43297_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
				"Radio43297_playlist.json");
		intent.putExtra(
				"com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * The first call installs a PlaylistAdapter and later calls swap the playlist into the
	 * existing adapter. Either way, the scroll position that saveListPosition stored is then
	 * restored.
	 */
	void refreshListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio43297));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			// restore the last list position
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (needsPlaylistRefresh && playlist != null
					&& audioService != null) {
				boolean isServicePlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());
				// By Java precedence, playback starts at track 0 when the service is idle, or when
				// it is stopped and holding a different playlist.
				if (audioService.isIdle() || audioService.isStopped()
						&& !isServicePlaylist) {
					playTrackAt(0);
				}
				needsPlaylistRefresh = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * separate objects, then persists it under PLAYLIST_MODE. commit writes synchronously. A null
	 * or empty message shows no toast, which is how the options-menu path stays silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except the mode is set on the service itself as well as on
	 * the activity's playlist, and it is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toaster == null) {
				toaster = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toaster != null) {
				toaster.setText(message);
				toaster.show();
			}
		}
	}

	/**
	 * Exactly one of the two buttons is visible: pause only while the service is playing this
	 * activity's playlist, and play otherwise, including while the service is unbound.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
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
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache
	 * path for that URI exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Requires an installed list adapter, because getListAdapter() is dereferenced directly. The
	 * playlist and the play request go to the service with setStartPlaying(false), and
	 * startService is used so the service keeps running beyond the binding. Clearing
	 * trackTitleView makes refreshPlaybackUi rewrite the title. If the service is not bound yet,
	 * it is bound with the same intent; otherwise the UI is refreshed at once.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null
				&& audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setStartPlaying(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX",
					index);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				bindingService = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Hands newPlaylist to the service. When the service holds a different playlist object, the
	 * update is dropped unless Playlist.isSamePlaylist says the two playlists match. When they
	 * match, the service's current track is located in newPlaylist, and the player state is copied
	 * across.
	 */
	void syncPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.isDebugEnabled();
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// find the track the service is on in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem
										.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	void setTimeText(String text) {
		if (timeText == null) {
			timeText = (TextView) findViewById(R.id.time_current);
		}
		if (timeText != null) {
			timeText.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for any
	 * other value.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: "
					+ ringtoneType);
		}
		return label;
	}

	void setTrackTitle(String text) {
		// Stored even when the view cannot be found, so onSaveInstanceState can carry the title
		// across recreation.
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds an empty template playlist, publishes it through the static setCurrentPlaylist before
	 * starting the EXPAND service, and passes the track resource arrays by id with
	 * SAVE_AFTER_EXPANDING set. The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast while
	 * the refresh spinner shows. If the builder returns null, the list is redrawn from the current
	 * playlist instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio43297_PlaylistManager.class);
		Playlist expandable = new PlaylistBuilder(this)
				.setPath("Radio43297/radio_playlist_302322_315366_43297")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();
		if (expandable != null) {
			Radio43297_PlaylistManager.setCurrentPlaylist(expandable);
			intent.putExtra(
					"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio43297_track_files);
			intent.putExtra(
					"com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio43297_track_titles);
			intent.putExtra(
					"com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio43297_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio43297_track_types);
			intent.putExtra(
					"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
					"Radio43297_playlist.json");
			intent.putExtra(
					"com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Precedence: the activity's playlist first, then the bound service, and SEQUENTIAL when
	 * neither exists.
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
	 * Records the first visible row and its top offset in pixels, 0 when the list has no children,
	 * so refreshListView can restore the exact scroll. Called from onPause and before a manual
	 * refresh.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False while the service is unbound. Identity is decided by Playlist.isSamePlaylist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having a radio, so only a reported PHONE_TYPE_NONE
	 * blocks ringtone entries.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's current track whenever it has one, even if it belongs to another
	 * playlist, using its now-playing text unless that equals R.string.no_track. Otherwise it
	 * falls back to the activity playlist's current item. When the text is still empty, it shares
	 * "listening to" with the app title.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0 ? getString(
				R.string.listening_to,
				ActionBarHelper.getAppTitle(this, themeStyle)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Puts the indeterminate progress layout into the refresh action view. refreshing stays true
	 * only while the request waits for the menu item to exist.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else {
			// show the spinner once the menu item exists
			refreshing = true;
		}
	}

	/**
	 * Also drops any pending request, so a spinner deferred before the menu existed will not
	 * appear later.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshing = false;
	}

	/**
	 * Does nothing unless the service is bound and playing this playlist. A position of -1 is
	 * shown as 0:00, and progressUpdater is scheduled only while playing and only when the time
	 * view exists.
	 */
	final void refreshPlaybackUi() {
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
				if (audioService.isPlaying() && timeText != null) {
					timeText.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The current playlist is published through the static setter before the SAVE intent is sent;
	 * the result arrives as a PLAYLIST_SAVED or ERROR broadcast.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.action.SAVE",
				null, this, Radio43297_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
				"Radio43297_playlist.json");
		Radio43297_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is told before super.onBackPressed finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				// Play hands the activity's playlist to the service and starts at its current
				// index, or 0 without a playlist, with the same PLAYER_TYPE value onStart binds
				// with. Pause and stop do nothing while the service is unbound.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra(
							"com.mivorio.dev315366.app302322.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.mivorio.dev315366.app302322.extra.PLAYER_TYPE",
							3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio43297");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// step through the playlist locally when the service is not
				// playing it
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				// step through the playlist locally when the service is not
				// playing it
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL; only SEQUENTIAL
				// switches to SHUFFLE.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the mode
				// counts as OFF, so the first tap selects ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this
							.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the list position set in onCreateContextMenu, and adding listOffset
	 * turns it into a playlist index. Every known group reports handled even when its flag is off
	 * or nothing happens, so only unknown groups and id -1 reach the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int selectedId = item.getItemId();
		if (selectedId != -1) {
			final int index = listOffset + selectedId;
			switch (item.getGroupId()) {
			case GROUP_RINGTONE:
				if (ringtoneAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case GROUP_NOTIFICATION_SOUND:
				if (notificationAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case GROUP_ALARM_SOUND:
				if (alarmAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case GROUP_SHARE:
				if (shareAllowed) {
					// share using standard Android utility
					Intent shareIntent = null;
					// Builds the text from the selected row, not the playing track, falling back
					// to "listening to" with the app title when the item yields no text.
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String nowPlayingText = buildNowPlayingText(selectedItem);
							if (nowPlayingText.length() == 0) {
								nowPlayingText = this.getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												this.themeStyle));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									nowPlayingText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case GROUP_DOWNLOAD:
				// Live streams and items that are not downloadable are skipped silently. The bound
				// cache service is called directly with autoplay false; otherwise an equivalent
				// DOWNLOAD intent is sent.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isDownloadable()) {
						if (!selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										selectedItem.getUri(), false,
										false);
							} else {
								// no bound cache service, so send the request
								// through an intent
								Intent downloadIntent = new Intent(
										"com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.mivorio.dev315366.app302322.extra.FROM_URI",
												selectedItem
														.getUri());
								downloadIntent.putExtra(
										"com.mivorio.dev315366.app302322.extra.AUTOPLAY",
										false);
								startService(downloadIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case GROUP_DOWNLOAD_AND_PLAY:
				// Same flow as GROUP_DOWNLOAD with autoplay true; the play event is logged only
				// when a download was actually requested.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isDownloadable()) {
						if (!selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										selectedItem.getUri(), false,
										true);
							} else {
								// no bound cache service, so send the request
								// through an intent
								Intent downloadIntent = new Intent(
										"com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.mivorio.dev315366.app302322.extra.FROM_URI",
												selectedItem
														.getUri());
								downloadIntent.putExtra(
										"com.mivorio.dev315366.app302322.extra.AUTOPLAY",
										true);
								startService(downloadIntent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio43297");
						}
					}
				}
				handled = true;
				break;
			case GROUP_REMOVE_FROM_CACHE:
				// Deletes the cached copy of the item's URI, either directly or through a DELETE
				// intent.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService
									.deleteItem(selectedItem.getUri());
						} else {
							// no bound cache service, so send the request
							// through an intent
							Intent removeIntent = new Intent(
									"com.mivorio.dev315366.app302322.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							removeIntent.putExtra(
									"com.mivorio.dev315366.app302322.extra.FROM_URI",
									selectedItem.getUri());
							startService(removeIntent);
						}
					}
				}
				handled = true;
				break;
			// Play and cue take the same path through playTrackAt.
			case GROUP_PLAY:
				playTrackAt(index);
				Analytics.trackEvent("Radio", "Play", "Radio43297");
				handled = true;
				break;
			case GROUP_CUE:
				playTrackAt(index);
				Analytics.trackEvent("Radio", "Play", "Radio43297");
				handled = true;
				break;
			case GROUP_PAUSE:
				// Acts only when the service holds this playlist and the selected row is its
				// current track; pausing any other row does nothing.
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					boolean isServicePlaylist = playlist
							.isSamePlaylist(servicePlaylist);
					if (isServicePlaylist) {
						if (playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setStartPlaying(false);
							startService(new Intent(
									audioService.getPauseAction(), null,
									this, audioService.getClass()));
						}
					}
				}
				handled = true;
				break;
			case GROUP_STOP:
				// Same guard as GROUP_PAUSE, sending the stop action instead.
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					boolean isServicePlaylist = playlist
							.isSamePlaylist(servicePlaylist);
					if (isServicePlaylist) {
						if (playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setStartPlaying(false);
							startService(new Intent(
									audioService.getStopAction(), null,
									this, audioService.getClass()));
						}
					}
				}
				handled = true;
				break;
			case GROUP_REMOVE:
				// Resets the cached playback position of the row's URI to 0. If the row is the
				// service's current track, the player is also reset even without a cache service.
				// The adapter is redrawn only when something changed.
				boolean invalidate = false;
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					boolean isServicePlaylist = playlist
							.isSamePlaylist(servicePlaylist);
					if (isServicePlaylist) {
						if (playlist.isCurrentIndex(index)) {
							// user removed currently playing track
							audioService.refreshPlaylist();
							audioService.setStartPlaying(false);
							audioService.resetPlayer();
							if (audioCacheService != null) {
								audioCacheService.setPosition(
										playlist.getUri(index), 0);
							}
							invalidate = true;
						} else {
							// user removed track other than current track
							if (audioCacheService != null) {
								audioCacheService.setPosition(
										playlist.getUri(index), 0);
								invalidate = true;
							}
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setPosition(
									playlist.getUri(index), 0);
							invalidate = true;
						}
					}
				}
				if (invalidate) {
					BaseAdapter lAdapter = (BaseAdapter) getListAdapter();
					if (lAdapter != null) {
						lAdapter.notifyDataSetChanged();
					}
				}
				handled = true;
				break;
			case GROUP_TRACK_INFO:
				// Stores the item as pendingTrack before showDialog, because onPrepareDialog reads
				// pendingTrack to start the loader; live streams and files take the same path
				// here.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (!selectedItem.getTrackType().isLiveStream()) {
							this.pendingTrack = selectedItem;
							showDialog(DIALOG_GET_TRACK_INFO);
						} else {
							this.pendingTrack = selectedItem;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
				}
				handled = true;
				break;
			case GROUP_REQUEST_DOWNLOAD:
				// Cancels any download of the selected item's URI through the bound cache service;
				// with no cache service bound, nothing is sent.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService
									.cancelDownload(selectedItem.getUri());
						}
					}
				}
				handled = true;
			}
		}
		// pass through unhandled cases for handling by super class
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;

	// context menu groups
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_REQUEST_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_CUE = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_REMOVE = 18;
	private static final int GROUP_REMOVE_FROM_CACHE = 19;

	/**
	 * Order matters: the content view and controls must exist before the buttons are looked up,
	 * and the adapter path in refreshListView needs the list view. Saved state is read before the
	 * playlist decision because a restored track-info dialog changes the load age.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// inflate the controls view stub
		final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID, the inflated controls keep the id from their own layout, so
			// findViewById(R.id.track_title) and the button ids still resolve.
			controlsStub.setInflatedId(View.NO_ID);
			final View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				final TextView titleView = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException error) {
						// keep the default color if the color cannot be parsed
					}
				}
			}
		}

		// Only play, pause and stop are given this activity as click listener here.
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

		// apply theme colors to action bar
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					Radio43297.themeResolver.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		final ListView listView = getListView();
		// Long-pressing a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

		// load background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BackgroundImageLoader.load(backgroundImage, getResources(),
					R.drawable.radio43297_background_image);
		}
		final View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// Set when a pendingTrack was saved, meaning the info fetch was in progress and its dialog
		// must survive the reload.
		boolean showingTrackDialog = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(
					KEY_SHOWING_TRACK_INFO, false);
			Parcelable savedItem = savedInstanceState
					.getParcelable(KEY_GETTING_TRACK_INFO);
			if (savedItem != null) {
				showingTrackDialog = true;
				pendingTrack = (AudioItem) savedItem;
			}
			trackInfoTitle = savedInstanceState
					.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState
					.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			// Puts the saved status text straight back into the title view.
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}
			refreshing = savedInstanceState
					.getBoolean(KEY_PROGRESS_SPINNER_ACTIVE);
			needRefreshAction = savedInstanceState
					.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(KEY_PLAYLIST_EXPANDABLE);
		}
		// create initial playlist
		needsPlaylistRefresh = false;

		// When the manager is idle, expandable playlists are loaded from the saved JSON if younger
		// than ONE_DAY, which is 86,400,000 ms, and other playlists are built at once from the
		// four resource arrays. When the manager is busy, the playlist arrives later through
		// playlistReceiver; on a fresh start expandability is recomputed, and the spinner shows
		// while expansion runs.
		if (!Radio43297_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio43297_track_types,
					R.array.Radio43297_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = ONE_DAY;
				if (showingTrackInfo || showingTrackDialog) {
					// reload regardless of age to keep current UI info
					maxAge = 0;
				}
				loadSavedPlaylist(maxAge);
			} else {

				playlist = new PlaylistBuilder(this)
					.setPath("Radio43297/radio_playlist_302322_315366_43297")
						.loadTracks(this, R.array.Radio43297_track_files,
								R.array.Radio43297_track_titles,
								R.array.Radio43297_track_descriptions,
								R.array.Radio43297_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(this.getClass().getName())
						.build();
				refreshListView(listView);
			}
		} else {
			if (savedInstanceState==null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio43297_track_types,
						R.array.Radio43297_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio43297_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		AudioServiceHelper.init(this);

		// remember display rotation
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			// Stores the rotation at creation time in displayRotation.
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Items use info.position as their id, and onContextItemSelected adds listOffset again. With
	 * the flag values set above, a valid row offers only Track info and Share. The Track info
	 * entry appears only when the row's item is non-null.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// account for the list offset
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(GROUP_TRACK_INFO,
						info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone also requires a phone radio, which matches the TYPE_RINGTONE check in
			// setAsRingtone.
			if (ringtoneAllowed && hasPhoneRadio()) {
				menu.add(GROUP_RINGTONE,
						info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(
						GROUP_NOTIFICATION_SOUND,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(GROUP_ALARM_SOUND,
						info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Each managed dialog is created once per id and reused; onPrepareDialog runs on every
	 * showDialog and fills in or starts the content.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new Radio43297LoadingCancelListener(this));
			break;
		case DIALOG_ABOUT:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			dialog = builder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio43297TrackInfoCloseListener(this))
					.setOnCancelListener(new Radio43297TrackInfoCancelListener(this))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so its text reflects the track at that
	 * moment. The refresh item is kept only when needRefreshAction is set, and a deferred spinner
	 * request is applied once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				final Intent shareIntent = buildShareIntent();
				provider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// apply unresolved request to set up spinner
			if (refreshing) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track-info loader with interruption and drops references to the service, the
	 * pending track and the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService currentService = audioService;

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		
		pendingTrack = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Plays the tapped row; a negative index from the offset is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// play clicked track
		final int index = listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
			Analytics.trackEvent("Radio", "Play", "Radio43297");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items left unhandled go first to ActionBarHelper.handleMenuItem and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved first so refreshListView can restore it once the expanded
			// playlist arrives.
			saveListPosition();
			// expand playlist again
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43297");
			Analytics.trackError("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			final Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat choices count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}
		return handled ? true : ActionBarHelper.handleMenuItem(this,
				item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving on every pause keeps the position that refreshListView restores current.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_TRACK_INFO: {
			// Filled only while showingTrackInfo is set and the view exists. For each optional
			// field, the heading, divider line and text are shown or hidden together, depending on
			// whether the value is non-empty. A missing title falls back to
			// R.string.track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView headerView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (headerView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						headerView.setText(trackInfoTitle);
					} else {
						headerView.setText(this
								.getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView
						.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll offset is applied after the dialog has laid out
							// its content.
							scrollView.post(new Radio43297ScrollRestorer(
									this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
		// Chooses the loader: StreamStatsTask for live streams, MetadataTask for bundled assets and
		// RemoteInfoTask otherwise. trackInfoLoader keeps it so onDestroy can cancel it.
		case DIALOG_GET_TRACK_INFO: {
			final AudioItem currentItem = pendingTrack;
			if (currentItem != null) {
				if (currentItem.getTrackType().isLiveStream()) {
					// live stream: read the info from the stream URL
					pendingTrack = currentItem;
					final Radio43297StreamStatsListener listener = new Radio43297StreamStatsListener(
							this, currentItem);
					final StreamStatsTask task = new StreamStatsTask(listener);
					trackInfoLoader = task;
					task.execute(currentItem.getUri());
				} else {
					// load track info from the asset or the remote file
					final AudioItem finalItem = currentItem;
					pendingTrack = finalItem;
					Radio43297MetadataListener listener = new Radio43297MetadataListener(this,
							finalItem);
					if (finalItem.isAsset()) {
						final MetadataTask task = new MetadataTask(listener);
						trackInfoLoader = task;
						try {
							String fileName = finalItem.getUri();
							// prefix the playlist folder
							String path = playlist != null ? playlist.getFolder() : "Radio43297/radio_playlist_302322_315366_43297";
							if (path != null && !"".equals(path)) {
								fileName = path + "/" + fileName;
							}
							final AssetFileDescriptor fd = getAssets()
									.openFd(fileName);
							task.execute(fd);
						} catch (IOException ex) {
							trackInfoLoader = null;
							ex.printStackTrace();
							pendingTrack = null;
							if (handler != null) {
								handler.post(new Radio43297TrackInfoFallback(this,
										finalItem));
							}
						}
					} else {
						final RemoteInfoTask task = new RemoteInfoTask(
								listener);
						trackInfoLoader = task;
						task.execute(finalItem.getUri());
					}
				}
			} else {
				// With no pending track, an error toast is posted and the failure is logged to
				// analytics.
				if (handler != null) {
					handler.post(new Radio43297TrackInfoErrorToast(
							this));
				}
				Analytics.trackError("Radio", "Show Track Info",
						"Error (AudioItem null)");
			}
			break;
		}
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
	 * Only expandable playlists react. An EXPANDED status re-expands, SAVED reloads the JSON with
	 * the one-day limit, and any other status leaves the list unchanged.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Radio43297_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// request expansion of playlist
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// reload from saved JSON file
				long maxAge = ONE_DAY; 
				loadSavedPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied to the list view in onResume and then cleared.
		listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	private static final String KEY_LIST_STATE = "listState";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list view state is saved under KEY_LIST_STATE, and pendingTrack is saved only while
		// a fetch is running.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(KEY_LIST_STATE, listState);

		if (pendingTrack != null) {
			outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrack);
		}
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// save current scroller position to state
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		// save track info for restoration
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION,
				trackInfoDescription);
		outState.putBoolean(KEY_PROGRESS_SPINNER_ACTIVE, refreshing);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

    /**
     * 24*60*60*1000 equals 86,400,000 ms, which fits in an int and is widened to long where it is
     * passed as maxAge.
     */
    private static final int ONE_DAY = 24*60*60*1000;

    /**
     * Binding happens only when no binding exists or is pending. BIND_AUTO_CREATE creates the
     * service if needed. The three receivers cover player state, ringtone results and playlist
     * manager results, and each is registered only if its field is null. refreshPlaybackUi does
     * nothing while audioService is null.
     */
    @Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
		streamMode = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindingService) {
			bindingService = true;
			Intent intent = new Intent(
					"com.mivorio.dev315366.app302322.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra(
					"com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43297AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio43297SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio43297PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		refreshPlaybackUi();
		Analytics.startScreen(this, "Radio");
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. A pending
	 * bind is unbound as well as an established one. Receivers are nulled so onStart registers
	 * them again, and clearing the cached title view and seek bar makes the next UI refresh look
	 * them up anew.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.playlistExpandable
				&& !Radio43297_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		if (serviceBound || bindingService) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingService = false;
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
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		ActivityTracker.onStop(this);
		Analytics.stopScreen(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

}
