/*
 * Runs a radio station screen that lists a playlist of tracks, binds to AudioService for playback,
 * and drives that service by sending Intents built from the service's own action strings. The
 * playlist is either built straight from resource arrays with PlaylistBuilder or, when those
 * arrays are expandable, loaded, expanded and saved by Radio43298_PlaylistManager. Results come
 * back through broadcast receivers that are registered in onStart and removed in onStop. Several
 * fields, such as playlist, audioService, infoItem and the trackInfo strings, are package-private,
 * and helper objects built with this activity (connections, receivers, dialog listeners,
 * runnables) receive it, so this state can also be set outside these methods. Track info uses two
 * managed dialogs: id 3 shows progress while a metadata task runs, and id 2 displays the collected
 * fields. The list scroll position and the player state are written to preferences on pause and
 * read back when the list is rebuilt.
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
 * Handles its own clicks for the play, pause and stop buttons, which onCreate registers. onClick
 * also branches on the prev, next, shuffle and repeat view ids.
 */
public class Radio43298 extends SherlockListActivity implements View.OnClickListener {
	/* Activity state */
	private Radio43298CacheRefreshTask refreshTask;
	/**
	 * Added to list row positions in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected to turn a row into a playlist index. With offset 0, row 3 maps to
	 * track 3.
	 */
	private int listOffset;
	/**
	 * True when the track resource arrays are expandable. It gates the playlist save in onStop and
	 * the reload in onRestart, and it survives recreation through the "PlaylistIsExpandable" key.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateList call with a playlist and a bound service may start track 0,
	 * and then clears the flag so this happens at most once.
	 */
	boolean needsListRefresh;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in each onPause.
	 */
	private boolean retainingConfig;
	/**
	 * ListView scroll state taken in onSaveInstanceState and read back in onRestoreInstanceState.
	 * onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * The refresh action item. It is null until the options menu is built, and stays null when the
	 * refresh action is removed; showRefreshProgress checks it before touching it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Means refresh progress is pending: it is true only when showRefreshProgress ran before the
	 * menu item existed, and onCreateOptionsMenu applies it once the item exists.
	 */
	private boolean refreshProgressShown;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist
	 * comes from an expandable source.
	 */
	private boolean needRefreshAction;
	/**
	 * Read by onPrepareDialog for dialog 2 and saved across recreation. In onCreate, a true value,
	 * like a non-null infoItem, makes loadPlaylist use a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose metadata dialog 3 loads. It is set by the track info context action, cleared when
	 * an asset cannot be opened or in onDestroy, and saved as a parcelable under
	 * "GettingTrackInfo".
	 */
	AudioItem infoItem;
	/**
	 * Holds the running StreamStatsTask, MetadataTask or RemoteInfoTask chosen in onPrepareDialog.
	 * onDestroy cancels it.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * Each of these strings feeds one section of dialog 2. A null or empty value hides that
	 * section's heading, divider line and text, except the title, which falls back to a
	 * placeholder string.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * Inflated in onCreateDialog for id 2. It stays null until that dialog has been created once,
	 * which onPrepareDialog and onSaveInstanceState both check.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info scroll view, in pixels. It is saved only while the info
	 * dialog is shown and defaults to 0 when restored without it.
	 */
	int trackInfoScrollY;

	/* Track list state */
	Playlist playlist;
	CacheStore cacheStore;
	/**
	 * -1 means no theme id yet; onCreate then asks ActionBarHelper for one.
	 */
	int themeId = -1;

	/** Current playback source */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created lazily and reused by showToast, so each new message replaces the text of this one
	 * Toast.
	 */
	private Toast toast = null;

	/**
	 * Last text passed to setTrackTitle. It is saved as "StatusText" and reapplied in onCreate.
	 */
	String statusText;

	/* Main AudioPlayer service */
	AudioService audioService;
	/**
	 * Cleared in onStop. playTrack binds only when it is false, and onStart checks it together
	 * with bindPending.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, so onStart does not issue a second bind before the
	 * connection reports back. onStop resets it.
	 */
	private boolean bindPending = false;
	/**
	 * Listens for the audio service's state, now-playing text, position, track and error
	 * broadcasts while the activity is started.
	 */
	private Radio43298AudioServiceReceiver audioServiceReceiver;

	/**
	 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts between onStart and
	 * onStop.
	 */
	private Radio43298SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Ringtone, notification and alarm actions start off and sharing starts on. These flags decide
	 * both which context entries onCreateContextMenu adds and whether onContextItemSelected acts
	 * on them.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a
	 * ShareActionProvider.
	 */
	private boolean shareActionEnabled = false;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * the activity. onPrepareDialog uses it for the fallback and error runnables.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Stays -1 unless onCreate can read the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Static, so one ThemeHelper serves every instance. onCreate uses it for the "list" action bar
	 * style.
	 */
	private static ThemeHelper themeProvider = new ThemeHelper();

	/* Playlist manager */
	private Radio43298PlaylistManagerReceiver playlistReceiver;

	/**
	 * Blink phase of Radio43298BlinkRunnable: true shows the elapsed time on its next run.
	 */
	boolean blinkVisible = false;

	/* UI */
	BlinkTimer timeBlinker = new BlinkTimer(
			new Radio43298BlinkRunnable(this));
	/**
	 * Posted on elapsedTimeView with a 1000 ms delay by updateNowPlaying, and only while the
	 * service reports playing.
	 */
	Runnable progressRunnable = new Radio43298ProgressUpdater(this);
	/**
	 * Looked up lazily by setElapsedTime. stopBlinking does nothing while this is still null.
	 */
	TextView elapsedTimeView;
	/**
	 * Found lazily by resetSeekBar and cleared in onStop, so it is looked up again after the
	 * activity restarts.
	 */
	SeekBar seekBar;
	/**
	 * A null value makes updateNowPlaying write the service's now-playing text. playTrack and
	 * onStop clear it to force that refresh.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Builds the "listening to" text for one item. An empty or null title falls back to the URI
	 * with no metadata. Otherwise artist, album and year are added in that order, skipping empty
	 * ones: title "Song", artist "Band", year "1999" gives "Song (Band, 1999)". A shareable URI is
	 * then added after a space. A null item, or one with neither title nor URI, yields "".
	 */
	private String describeItem(AudioItem item) {
		String status = "";
		if (item != null) {
			status = item.getTitle();
			if (status == null || status.length() == 0) {
				status = item.getUri();
				if (status == null || status.length() == 0)
					status = "";
				else
					status = item.getUri();
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveArtist || haveAlbum || haveYear) {
					status += " (";
					if (haveArtist) {
						status += artist;
						if (haveAlbum)
							status += ", " + album;
						if (haveYear)
							status += ", " + year;
					} else if (haveAlbum) {
						status += album;
						if (haveYear)
							status += ", " + year;
					} else {
						status += year;
					}
					status += ")";
				}
				// The shareable URI is appended only in the branch with a title; the URI-only
				// fallback above already consists of the URI alone.
				if (item.shouldShareUri()) {
					if (status.length() > 0)
						status += " ";
					status += item.getUri();
				}
			}
		}
		// Wrapped only when not empty, so callers can fall back to the app label.
		status = status.length() > 0 ? getString(R.string.listening_to, status) : "";
		return status;
	}

	/**
	 * Used for every bind of AudioService here, in onStart and playTrack, and passed to
	 * unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new Radio43298AudioConnection(
			this);

	/**
	 * Checks in this order: external storage mounted, a playlist, a valid index with an item, not
	 * a live stream, and either a phone or a non-ringtone type. Each failed check ends with a long
	 * toast. On success, SetRingtoneService gets the item, the playlist folder and the type as
	 * extras. soundTypeName throws for any type other than the three RingtoneManager constants
	 * passed by onContextItemSelected.
	 */
	private void setAsSound(final int trackIdx, final int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIdx))
					item = playlist.getItem(trackIdx);
				if (item != null) {
					if (item.getTrackType().isLiveStream())
						Toast.makeText(
								Radio43298.this,
								getString(
										R.string.unable_to_set_live_stream,
										soundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					else {
						// Ringtones can be set only on phones; Wi-Fi-only
						// devices are excluded.
						if (hasPhoneService() || soundType != RingtoneManager.TYPE_RINGTONE) {
							final Intent setRingtoneIntent = new Intent(
									Radio43298.this, SetRingtoneService.class);
							setRingtoneIntent.putExtra(
									"com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra(
									"com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							setRingtoneIntent.putExtra(
									"com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(setRingtoneIntent);
						} else
							Toast.makeText(Radio43298.this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(
							Radio43298.this,
									R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(Radio43298.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(
					Radio43298.this,
					getString(R.string.unable_to_set_no_external_storage,
							soundTypeName(soundType)), Toast.LENGTH_LONG)
					.show();
	}

	private void loadPlaylist(long maxAge) {
		// The intent carries only the JSON file name and the max age in milliseconds. Callers pass
		// 86400000 (24 hours) or 0.
		final Intent loadIntent = new Intent(
				"com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.action.LOAD",
				null, this, Radio43298_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
				"Radio43298_playlist.json");
		loadIntent.putExtra(
				"com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(loadIntent);
	}

	/**
	 * On the first call it creates the adapter; later calls swap the adapter's playlist. It then
	 * restores the scroll position that savePlaybackState wrote, with row 0 and offset 0 when none
	 * is stored. A null listView skips all of this, including the pending auto-start.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(Radio43298.this, playlist,
						R.layout.audio_list_row_radio43298));
			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(playlist);
			}
			final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				final int index = settings.getInt("listIndex", 0);
				final int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// haveNewPlaylist is true when the service already holds this same playlist. An idle
			// service always starts track 0, while a stopped service starts track 0 only when it
			// holds a different playlist. For example, a stopped service with this playlist stays
			// stopped.
			if (needsListRefresh && playlist != null
					&& audioService != null) {
				boolean haveNewPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isStopped() && !haveNewPlaylist))
					playTrack(0);
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Static entry that hands a newly loaded playlist to the service. With no service or a null
	 * new playlist it does nothing. When the service has no playlist yet, the new one is attached
	 * without copying any index or state.
	 */
	static void attachPlaylist(Radio43298 radio, Playlist newPlaylist) {
		if (radio.audioService != null) {
			if (newPlaylist != null) {
				final Playlist oldPlaylist = radio.audioService.getPlaylist();
				if (oldPlaylist != null) {
					Playlist.isDebugEnabled();
					// When the service holds the activity's own playlist instance, index remapping
					// is skipped, but the player state is still copied below.
					if (!oldPlaylist.isSameInstance(radio.playlist)) {
						// The service holds some other playlist. If it is not the same playlist as
						// the new one, nothing is attached, so unrelated playback keeps going.
						if (!oldPlaylist.isSamePlaylist(newPlaylist))
							return;
						int currentIndex = oldPlaylist.getCurrentIndex();
						// The old current index is kept only when it points at the item the
						// service is playing. Otherwise the service's current item is searched in
						// the new playlist, first by item and then by URI. For example, if the old
						// index is 2 but the playing track now sits at 4 in the new list, the
						// index becomes 4; with no match it becomes -1 and is not applied.
						if (currentIndex == -1
								|| !AudioItem.isSameItem(oldPlaylist
										.getItem(currentIndex),
										radio.audioService
												.getCurrentItem())) {
							final AudioItem currentTrack = radio.audioService.getCurrentItem();
							if (currentTrack != null) {
								currentIndex = newPlaylist
										.indexOf(currentTrack);
								if (currentIndex == -1)
									currentIndex = newPlaylist
											.indexOfUri(currentTrack
													.getUri());
							} else
								currentIndex = -1;
						}
						if (newPlaylist.isValidIndex(currentIndex))
							newPlaylist.setCurrentIndex(currentIndex);
					}
					newPlaylist.setPlayerState(radio.audioService.getPlayerState());
				}
				radio.audioService.setPlaylist(newPlaylist);
				radio.audioService.refreshPlaylist();
			}
		}
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's playlist, then commits the
	 * mode name under "PLAYLIST_MODE" in the shared "AudioActivity" preferences. A null or empty
	 * msg, as the menu callers pass, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist serviceList = null;
		if (audioService != null)
			serviceList = audioService.getPlaylist();
		if (serviceList != null)
			serviceList.setPlaylistMode(mode);
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev315366.app302322.AudioActivity",
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor prefEdit = settings.edit();
			if (prefEdit != null) {
				prefEdit.putString("PLAYLIST_MODE", mode.name());
				prefEdit.commit();
			}
		}
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	/**
	 * Applies the mode to the service and the local playlist, and persists its name under
	 * "REPEAT_MODE" in the same preferences file that setPlaylistMode uses. The toast appears only
	 * for a non-empty msg.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev315366.app302322.AudioActivity",
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor prefEdit = settings.edit();
			if (prefEdit != null) {
				prefEdit.putString("REPEAT_MODE", mode.name());
				prefEdit.commit();
			}
		}
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Play and pause swap visibility. Pause shows only when isPlaying is true and the service
	 * holds this playlist, so a service playing another playlist leaves play visible. Views that
	 * cannot be found are skipped.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean isPlayingThis = isPlaying ? isPlayingThisPlaylist() : false;
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlayingThis)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlayingThis)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/** Returns whether the given track has a cached file on disk. */
	boolean isCachedLocally(String url) {
		// Returns false when the cache service is not connected or the URL is null or empty.
		// Otherwise it tests for a file at the path the cache service maps the URL to.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * Starts playback of the track with the given index if it exists.
	 * 
	 * @param trackIdx
	 *            Track to start.
	 */
	void playTrack(int trackIdx) {
		// Marks the index as current before the lookup. The item comes from the list adapter, so
		// the adapter must already be set, which updateList ensures. Without an item or a service
		// nothing is started, and the playlist index stays changed.
		if (playlist != null)
			playlist.setCurrentIndex(trackIdx);
		final AudioItem item = (AudioItem) getListAdapter().getItem(trackIdx);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// The service receives the playlist and a cleared start flag before the play intent,
			// and the TRACK_INDEX extra tells it which track to start.
			audioService.setStartPlaying(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null,
					Radio43298.this, audioService.getClass());
			startIntent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX",
					trackIdx);
			startService(startIntent);

			/* Force UI update with service state */
			trackTitleView = null;
			// Clearing trackTitleView above lets updateNowPlaying, which sets the title only while
			// that view is null, write the service's text. An unbound activity binds with the same
			// start intent instead and skips the immediate update.
			if (!serviceBound) {
				bindPending = true;
				bindService(startIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else
				updateNowPlaying();
		}
	}

	/**
	 * Stores the first visible row and that row's top offset in pixels. For example, row 5
	 * scrolled 12 px under the top gives listIndex 5 and listTop -12. With no child views the
	 * offset is 0. The player state name and the current index are added only when a playlist
	 * exists, all in the per-activity preferences.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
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
	 * True only when both the service and the playlist exist and the service's playlist is the
	 * same playlist as this one.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null ? (playlist != null) ? playlist
				.isSamePlaylist(audioService.getPlaylist()) : false : false;
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException.
	 */
	private String soundTypeName(int type) {
		String typeName = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	void setElapsedTime(String elapsedTime) {
		if (elapsedTimeView == null)
			elapsedTimeView = (TextView) findViewById(R.id.time_current);
		if (elapsedTimeView != null)
			elapsedTimeView.setText(elapsedTime);
	}

	/**
	 * statusText is updated even when the view cannot be found, so the title still survives
	 * recreation.
	 */
	void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(trackTitle);
	}

	/** Stops blinking the elapsed time and makes it visible again. */
	void stopBlinking() {
		// When elapsedTimeView has not been looked up yet, the timer is left running and nothing
		// is changed.
		if (timeBlinker != null && elapsedTimeView != null) {
			timeBlinker.stopBlinking();
			elapsedTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (timeBlinker != null)
			timeBlinker.startBlinking();
	}

	/**
	 * Puts the seek bar at 0 and the elapsed text at "0:00", looking the bar up again if onStop
	 * cleared it.
	 */
	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setElapsedTime("0:00");
	}

	/**
	 * Counts a missing TelephonyManager as a phone. Only PHONE_TYPE_NONE yields false, which
	 * blocks ringtone actions.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The share text comes from the first source that works. First is the service's now-playing
	 * text, wrapped in listening_to unless it is empty or equals the no_track string, plus the URI
	 * when shareable. Next is describeItem on the playlist's current item. Last is listening_to
	 * with the app title.
	 */
	private Intent createShareIntent() {
		String shareStatus = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			shareStatus = audioService.getNowPlayingText();
			if (shareStatus != null
					&& shareStatus.length() > 0
					&& !shareStatus
							.equals(getString(R.string.no_track))) {
				shareStatus = getString(R.string.listening_to, shareStatus);
			} else {
				shareStatus = "";
			}
			AudioItem current = audioService.getCurrentItem();
			if (current != null && current.shouldShareUri()) {
				if (shareStatus.length() > 0)
					shareStatus += " ";
				shareStatus += current.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareStatus = describeItem(playlist.getCurrentItem());
		}
		if (shareStatus.length() == 0)
			shareStatus = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeId));
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareStatus);
		return intent;
	}

	/**
	 * The local playlist's mode wins, then the service's mode, and SEQUENTIAL is used when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * With the menu item present, it swaps in the indeterminate progress view and clears the
	 * pending flag. Without the item it only records the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressShown = false;
		} else
			refreshProgressShown = true;
	}

	/**
	 * Removes any progress view and clears the pending flag, so a later menu rebuild does not show
	 * progress again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshProgressShown = false;
	}

	private static boolean debugEnabled = true;

	/**
	 * Acts only when the service holds this playlist. A position of -1 shows "0:00". The progress
	 * runnable is scheduled only while playing and after the elapsed view was found, and the
	 * buttons are updated even when there is no current track.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			boolean isActive = audioService.hasCurrentTrack();
			if (isActive) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int seekPosition = audioService.getCurrentPosition();
				if (seekPosition != -1)
					setElapsedTime(TimeFormatter.format(seekPosition));
				else
					setElapsedTime("0:00");
				if (audioService.isPlaying() && elapsedTimeView != null)
					elapsedTimeView.postDelayed(progressRunnable, 1000);
			} else
				setElapsedTime("0:00");
			boolean playing = audioService.isPlaying();
			updatePlayButtons(playing);
		}
	}

	final void savePlaylist() {
		// The intent carries only the file name, so the playlist is passed through the manager's
		// static setter before the service is started.
		final Intent saveIntent = new Intent(
				"com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.action.SAVE",
				null, this, Radio43298_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
				"Radio43298_playlist.json");
		Radio43298_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Builds the default playlist from the asset path and hands it to the manager, together with
	 * the resource array ids for files, titles, descriptions and track types, then asks for a save
	 * after expanding. Progress shows while it runs. If build returns null, a toast appears and
	 * the list is redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio43298_PlaylistManager.class);

		// Default playlist handed to the manager for expansion.
		final Playlist defaultPlaylist = new PlaylistBuilder(this)
				.setPath("Radio43298/radio_playlist_302322_315366_43298")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();
		if (defaultPlaylist != null) {
			Radio43298_PlaylistManager.setPlaylist(defaultPlaylist);
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID",
							R.array.Radio43298_track_files);
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio43298_track_titles);
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio43298_track_descriptions);
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio43298_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
					"Radio43298_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ServiceConnection audioCacheServiceConnection = new Radio43298CacheConnection(
			this);

	boolean cacheServiceBound;
	AudioCacheService audioCacheService;

	@Override
	public void onBackPressed() {
		// The tracker is told before super, because the default back handling can finish the
		// activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int viewId = view.getId();
			// The play button always sends the playlist to the service first. The TRACK_INDEX
			// extra is the current index, or 0 without a playlist, and PLAYER_TYPE is 3. Nothing
			// happens before the service is bound.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(), null,
							Radio43298.this, audioService.getClass());
					startIntent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE",
							3);
					startService(startIntent);
					Analytics.trackEvent("Radio", "Play", "Radio43298");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
							Radio43298.this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
							Radio43298.this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				// While the service plays this playlist, prev and next go to the service.
				// Otherwise they only move the local playlist's index and redraw the rows, without
				// starting playback.
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
							Radio43298.this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null,
							Radio43298.this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode, so it
				// follows the service's mode when there is no local playlist.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
				// mode counts as OFF, so the first tap selects ONE_TRACK.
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
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// The item id is the row position given to menu.add, and adding listOffset gives the track
		// index. The group id selects the action. Groups 1, 2, 3, 4 and 6 match the entries
		// onCreateContextMenu adds, and the remaining groups are handled here too. An id of -1
		// goes straight to super.
		if (menuItem.getItemId() != -1) {
			final int trackId = menuItem.getItemId()
					+ listOffset;
			String status;
			AudioItem currentItem;
			switch (menuItem.getGroupId()) {
			case 1:
				if (ringtoneAllowed)
					setAsSound(trackId, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationAllowed)
					setAsSound(trackId, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmAllowed)
					setAsSound(trackId, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				// Sharing one track reuses describeItem, and falls back to the app title when the
				// item yields no text. An activity is started only when an intent was built.
				if (shareAllowed) {
					status = "";
					Intent intent = null;
					if (playlist != null) {
						final AudioItem item = playlist
								.getItem(trackId);
						if (item != null) {
							status = describeItem(item);
							if (status.length() == 0)
								status = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												themeId));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, status);
						} else
							Toast.makeText(
									Radio43298.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(Radio43298.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6:
				// Storing infoItem before showDialog(3) matters, because onPrepareDialog for id 3
				// reads it to choose and start the metadata task.
				if (playlist != null) {
					currentItem = playlist
							.getItem(trackId);
					if (currentItem != null) {
						if (currentItem.getTrackType().isLiveStream())
							infoItem = currentItem;
						else
							infoItem = currentItem;
						showDialog(3);
					}
				}
				break;
			case 14:
			case 15:
				playTrack(trackId);
				Analytics.trackEvent("Radio", "Play", "Radio43298");
				break;
			case 16:
				// Pause and stop act only when the row is the current index of the playlist the
				// service holds. Other rows are ignored, but the selection is still reported as
				// handled.
				if (audioService != null && playlist != null
						&& playlist
								.isSamePlaylist(audioService
										.getPlaylist())
						&& playlist.isCurrentIndex(trackId)) {
					audioService.refreshPlaylist();
					audioService.setStartPlaying(false);
					final Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null,
							Radio43298.this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist
								.isSamePlaylist(audioService
										.getPlaylist())
						&& playlist.isCurrentIndex(trackId)) {
					audioService.refreshPlaylist();
					audioService.setStartPlaying(false);
					final Intent stopIntent = new Intent(
							audioService.getStopAction(), null,
							Radio43298.this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 11:
				// Downloads a non-live, downloadable item with autoplay. The third download
				// argument and the AUTOPLAY extra both carry true. The bound cache service is
				// called directly; otherwise the same request goes out as a DOWNLOAD intent. Group
				// 12 below is the same without autoplay and without the analytics event.
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackId);
					if (item != null && item.isDownloadable()
							&& !item.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(item.getUri(), false, true);
						else {
							final Intent downloadIntent = new Intent(
									"com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev315366.app302322.extra.FROM_URI",
									item.getUri());
							downloadIntent.putExtra(
									"com.mivorio.dev315366.app302322.extra.AUTOPLAY",
									true);
							startService(downloadIntent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio43298");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackId);
					if (item != null && item.isDownloadable()
							&& !item.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(item.getUri(), false, false);
						else {
							final Intent cacheIntent = new Intent(
									"com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI",
									item.getUri());
							cacheIntent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY",
									false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(trackId);
					if (item != null)
						audioCacheService.cancelDownload(item.getUri());
				}
				break;
			case 18:
				// Resets the stored cache position of the track to 0. When the track is the one
				// the service is playing, the player is also reset. removed stays false only when
				// the track is not current and the cache service is not bound, and only a true
				// value redraws the rows.
				if (audioService != null && playlist != null) {
					boolean removed;
					// The track is stopped first if it is the one playing.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackId)) {
						audioService.refreshPlaylist();
						audioService.setStartPlaying(false);
						audioService.resetPlayer();
						if (audioCacheService != null)
							audioCacheService.setPosition(playlist.getUri(trackId), 0);
						removed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(trackId), 0);
						removed = true;
					} else
						removed = false;
					if (removed) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackId);
					if (item != null) {
						// Deletes the cached file through the bound cache service, or through a
						// DELETE intent carrying the URI when it is not bound.
						if (audioCacheService != null)
							audioCacheService.deleteItem(item.getUri());
						else {
							final Intent removeIntent = new Intent(
									"com.mivorio.dev315366.app302322.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							removeIntent.putExtra(
									"com.mivorio.dev315366.app302322.extra.FROM_URI",
									item.getUri());
							startService(removeIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			// Every listed group returns true, even when its guard, such as ringtoneAllowed, made
			// it do nothing.
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The controls stub is inflated with the radio layout. Its inflated id is NO_ID, so the
		// inflated view keeps the ids from its layout and the play, pause and stop lookups below
		// can find them.
		ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.radio_controls);
			playerStub.setInflatedId(ViewStub.NO_ID);
			View controlsView = playerStub.inflate();
			if (controlsView == null)
				playerStub.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException for a bad color string. The
						// exception is swallowed, so the layout's own text color stays.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException errColor) {
					}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		Analytics.init(this);

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeProvider.getStyle(
					this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BackgroundImageLoader.load(backgroundImage, getResources(), R.drawable.radio43298_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333); /* semi-transparent dark grey */

		// Saved state is read before the playlist source is chosen, because showingTrackInfo and
		// infoItem decide the max age used by loadPlaylist.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			refreshProgressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsListRefresh = false;
		// When the manager is not already loading, expandable arrays lead to a load through the
		// manager, with max age 0 while track info is pending and 24 hours otherwise. Any other
		// arrays are built into a playlist here and shown at once.
		if (!Radio43298_PlaylistManager.isLoading(this)) {
			final boolean haveResArrays = Playlist.isExpandable(this, R.array.Radio43298_track_types, R.array.Radio43298_track_files);
			playlistExpandable = haveResArrays;
			if (haveResArrays) {
				needRefreshAction = true;
				loadPlaylist((showingTrackInfo || infoItem != null) ? 0
						: 86400000L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setPath("Radio43298/radio_playlist_302322_315366_43298")
						.loadTracks(this, R.array.Radio43298_track_files,
								R.array.Radio43298_track_titles,
								R.array.Radio43298_track_descriptions,
								R.array.Radio43298_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(getClass().getName()).
						build();
				updateList(listView);
			}
		} else {
			// A load is already running. A fresh start recomputes the expandable flags; a
			// recreated activity already restored them above. Progress is shown again only when
			// the manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio43298_track_types,
						R.array.Radio43298_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio43298_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		AudioServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu ids are the raw row position, without the offset, because onContextItemSelected
		// adds listOffset again. Rows outside the playlist get no menu entries at all.
		final int trackIndex = info.position + listOffset;
		/* Only valid tracks get a context menu. */
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem current = playlist.getItem(trackIndex);
			if (current != null) {
				// A null item gets only the generic header and no track info entry. The ringtone
				// entry additionally requires a phone.
				menu.setHeaderTitle(current.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneAllowed && hasPhoneService())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progressDialog;
		// Managed dialogs are created once per id and then reused, so only the view and listeners
		// are set here and the per-show work happens in onPrepareDialog. Id 2 is the info view
		// with OK and cancel listeners, id 3 an indeterminate progress dialog with a cancel
		// listener, and id 0 comes from DialogFactory.
		switch (id) {
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio43298TrackInfoCloseListener(this))
					.setOnCancelListener(new Radio43298TrackInfoCancelListener(this))
					.create();
			break;
		case 3:
			dialog = progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio43298LoadingCancelListener(this));
			break;
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider keeps its history in "share_history.xml" and gets a share intent
		// built at menu creation time.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider share = (ShareActionProvider) shareItem.getActionProvider();
				share.setShareHistoryFileName("share_history.xml");
				share.setShareIntent(createShareIntent());
			}
		} else
			menu.removeItem(R.id.share);
		ActionBarHelper.addMenuItems(menuInflater, menu);
		// The refresh item is kept only for expandable playlists, and any progress requested
		// before the menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressShown)
				showRefreshProgress();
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

		final AudioService service = audioService;

		// The info task is cancelled with interruption before the references are dropped. The
		// background image's drawable and background are also cleared from the view.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		infoItem = null;

		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int pos, long id) {
		// Positions that stay negative after the offset is added are ignored. super runs in both
		// cases.
		final int adjustedPos = pos + listOffset;
		if (adjustedPos >= 0) {
			playTrack(adjustedPos);
			Analytics.trackEvent("Radio", "Play", "Radio43298");
		}
		super.onListItemClick(list, view, pos, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean consumed = false;
		// consumed decides whether ActionBarHelper and then super still see the item. The shuffle
		// items leave it false, and the repeat items set it only when a playlist exists. Refresh
		// saves the scroll state before expanding, and "go to current track" always shows the
		// no_current_track toast.
		switch (menuItem.getItemId()) {
		case R.id.stop:
			consumed = true;
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null,
						Radio43298.this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		case R.id.refresh:
			consumed = true;
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43298");
			Analytics.trackError("Radio", "Refresh", null);
			break;
		case R.id.share:
			consumed = true;
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				consumed = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				consumed = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				consumed = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			consumed = true;
			Toast.makeText(Radio43298.this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
		}
		return consumed || ActionBarHelper.handleMenuItem( this, menuItem ) || super
				.onOptionsItemSelected( menuItem );
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Runs on every pause, so the scroll position and player state are stored before the
		// activity can be stopped or killed.
		savePlaybackState();
		retainingConfig = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The same pattern repeats for artist, album, year, shoutcast and description: a non-empty
		// string shows its heading, divider and text, and an empty or null one hides all three.
		// Nothing is filled unless showingTrackInfo is true and the view exists.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView infoTitle = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (infoTitle != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						infoTitle.setText(trackInfoTitle);
					else
						infoTitle.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView infoArtist = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (infoArtist != null) {
						infoArtist.setText(trackInfoArtist);
						infoArtist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (infoArtist != null)
						infoArtist.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				TextView infoAlbum = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (infoAlbum != null) {
						infoAlbum.setText(trackInfoAlbum);
						infoAlbum.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (infoAlbum != null)
						infoAlbum.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				TextView infoYear = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (infoYear != null) {
						infoYear.setText(trackInfoYear);
						infoYear.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (infoYear != null)
						infoYear.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView infoDescription = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (infoDescription != null) {
						infoDescription.setText(trackInfoDescription);
						infoDescription.setVisibility(View.VISIBLE);
						// Posted rather than run at once, so the saved scroll offset is applied
						// after the description text just set has been laid out. It is scheduled
						// only when a description is shown.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new Radio43298ScrollRestorer(this, scrollView));
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (infoDescription != null)
						infoDescription.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Picks the metadata task by source. Live streams use StreamStatsTask, assets are read
			// from an AssetFileDescriptor, and other URIs use RemoteInfoTask.
			if (infoItem != null) {
				if (infoItem.getTrackType().isLiveStream()) {
					final AudioItem liveItem = infoItem;
					trackInfoLoader = new StreamStatsTask(
							new Radio43298StreamStatsListener(this, liveItem));
					((StreamStatsTask) trackInfoLoader).execute(liveItem.getUri());
				} else {
					final AudioItem currentItem = infoItem;
					final Radio43298MetadataListener metadataCallback = new Radio43298MetadataListener(
							this, currentItem);
					if (currentItem.isAsset()) {
						trackInfoLoader = new MetadataTask(
								metadataCallback);
						// openFd throws IOException when the asset path does not exist or cannot
						// be opened as a descriptor. In that case the task and infoItem are
						// cleared and a fallback runnable for the item is posted.
						try {
							String trackPath = currentItem.getUri();
							// Without a playlist yet (restored before it loads), the folder it is built
							// with. A non-empty asset folder is put in front: folder "a" and uri
							// "b.mp3" open "a/b.mp3".
							String assetRoot = playlist != null ? playlist.getFolder() : "Radio43298/radio_playlist_302322_315366_43298";
							if (assetRoot != null && !"".equals(assetRoot))
								trackPath = assetRoot + "/" + trackPath;
							((MetadataTask) trackInfoLoader)
									.execute(getAssets().openFd(
											trackPath));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							infoItem = null;
							if (uiHandler != null)
								uiHandler
										.post(new Radio43298TrackInfoFallback(
												this,
												currentItem));
						}
					} else {
						trackInfoLoader = new RemoteInfoTask(
								metadataCallback);
						((RemoteInfoTask) trackInfoLoader)
								.execute(currentItem.getUri());
					}
				}
			} else {
				// With no item to load, an error toast is posted and the failure is reported to
				// analytics.
				if (uiHandler != null)
					uiHandler.post(new Radio43298TrackInfoErrorToast(this));
				Analytics.trackError("Radio", "Show Track Info",
						"Error (AudioItem null)");
			}
		} else	if (id == 0) {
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
		// Only expandable playlists react. An EXPANDED status re-runs the expansion, SAVED reloads
		// with a 24-hour max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio43298_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// This callback runs after onStart and before onResume, so onResume applies the list state
		// that is read here.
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
		// Marks a configuration-change restart. onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The keys match the ones onCreate reads. GettingTrackInfo is written only for a non-null
		// infoItem, and TrackInfoScrollY only while the info dialog is shown, so a missing key
		// restores as 0.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (infoItem != null)
			state.putParcelable("GettingTrackInfo", infoItem);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", refreshProgressShown);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType( this );
		// The two flags prevent a second bind. The bind intent carries the START action and
		// PLAYER_TYPE 3, and BIND_AUTO_CREATE creates the service if needed.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			final Intent startIntent = new Intent("com.mivorio.dev315366.app302322.audio.action.START",
					null, Radio43298.this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE",
					3);
			bindService(startIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// nulls the field. Registration is therefore paired with onStop and never doubled.
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app302322.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43298AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio43298SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter
					.addAction("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio43298PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, playlistFilter);
		}
		// Refreshes the title, elapsed time and buttons from a service that is already connected.
		// Before the connection arrives this returns early.
		updateNowPlaying();
		Analytics.startScreen(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Expandable playlists are saved on stop unless the manager is already saving.
		if (playlistExpandable) {
			if (!Radio43298_PlaylistManager.isSaving(this))
				savePlaylist();
		}

		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// A bind that has not connected yet is undone too; both flags are reset so the next
		// onStart binds again.
		if (serviceBound || bindPending) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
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
		// Cleared so that after the next onStart, updateNowPlaying looks the title view up again
		// and writes the service's text into it.
		trackTitleView = null;
		seekBar = null;
		// Removes the progress view and the pending flag, so progress does not reappear when the
		// menu is rebuilt after a restart.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
		Analytics.stopScreen(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}
}
