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

/**
 * Shows the radio track list and drives the shared audio service. The UI playlist and the
 * service's playlist are separate objects, kept in step with setPlaylist followed by
 * refreshPlaylist. Binding and the three receivers are set up in onStart and torn down in onStop.
 */
public class Radio43305 extends SherlockListActivity implements View.OnClickListener {

	private static ThemeHelper themeHelper = new ThemeHelper();
	int themeId = -1;
	private PlayerType playbackSource = PlayerType.STREAM;
	private Toast statusToast = null;
	private Parcelable savedListState;
	/**
	 * Only set true through the connection object. onStop clears it together with bindRequested.
	 */
	boolean serviceConnected = false;
	/**
	 * Stops onStart from binding again while a bind started by onStart or playTrack is still
	 * pending.
	 */
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	AudioService audioService; // The bound service, if we're connected
	boolean blinkVisible = false;
	private final Handler uiHandler = new Handler(); // Posts error notices to the UI thread
	private int lastRotation = -1;
    /**
     * This is the same connection object for every bind and the unbind in onStop, so all three
     * calls must keep passing this field.
     */
    private ServiceConnection audioServiceConnection = new Radio43305AudioConnection(this);
	private ServiceConnection audioCacheServiceConnection = new Radio43305CacheConnection(this);
    private boolean isRetainingInstance;
	Playlist playlist;
	CacheStore cacheStore;

	/**
	 * Build a string from audio item elements
	 * @param item AudioItem to build text from
	 * @return Human-friendly string identifying this track
	 */
	private String buildListeningText(AudioItem item) {
		// Example: title "Song", artist "T", empty album, year "A", shareable URI "u"
		// gives "Song (T, A) u", wrapped by listening_to. A null item, or one with neither title
		// nor URI, returns "".
		String trackString = "";
		if (item != null) {
			trackString = item.getTitle();
			// With no title, the URI alone is used, and neither metadata nor a shared URI is
			// added, so the URI never appears twice.
			if (trackString == null || trackString.length() <= 0) {
				String textOnly = item.getUri();
				if (textOnly != null && textOnly.length() > 0) {
					trackString = item.getUri();
				} else {
					trackString = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// The parentheses appear only if at least one field is non-empty. The order is
				// always artist, album, year, joined by ", ".
				if (hasArtist || hasAlbum || hasYear) {
					trackString += " (";
					if (hasArtist) {
						trackString += artist;
						if (hasAlbum) {
							trackString += ", " + album;
						}
						if (hasYear) {
							trackString += ", " + year;
						}
					} else if (hasAlbum) {
						trackString += album;
						if (hasYear) {
							trackString += ", " + year;
						}
					} else if (hasYear) {
						trackString += year;
					}
					trackString += ")";
				}
				// The URI follows a single space, or stands alone if nothing came before it.
				if (item.shouldShareUri()) {
					if (trackString.length() > 0) {
						trackString += " ";
					}
					trackString += item.getUri();
				}
			}
		}
		return trackString.length() > 0 ? getString(R.string.listening_to, trackString) : "";
	}

	/**
	 * Set a playlist track as a ringtone
	 * @param index Position of the track in the playlist
	 * @param type Ringtone type (one of: Ringtone, Notification, Alarm)
	 */
	private void setAsRingtone(int index, int type) {
		// Storage is checked first, so its message wins even with no playlist loaded. The checks
		// then run in this order: valid index, not a live stream, telephony for TYPE_RINGTONE.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ?
						playlist.getItem(index) : null;
				if (item == null) {
					// Audio item could not be retrieved from playlist
					Toast.makeText(Radio43305.this,
               			               R.string.error_could_not_get_selected_item,
					               Toast.LENGTH_LONG).show();
				} else if (item.getTrackType().isLiveStream()) {
					// Live streams can't be set as ringtones
					Toast.makeText(Radio43305.this,
					               getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
				                       Toast.LENGTH_LONG).show();
				} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
					// Only TYPE_RINGTONE needs telephony. Notification and alarm sounds are still
					// allowed on devices without a phone.
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					// Start a service to set the ringtone in the background
					Intent serviceIntent = new Intent(this, SetRingtoneService.class);
					// These extra keys must match what SetRingtoneService reads. The folder is
					// passed so the service can resolve the item's path.
					serviceIntent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM", item);
					serviceIntent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					serviceIntent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE", type);
					startService(serviceIntent);
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
			               getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
			               Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Helper for localized description of RingtoneManager constants
	 *
	 * @param rType Ringtone type
	 * @return Descriptive string for type
	 */
	private String getTypeLabel(int rType) {
		// Accepts only the three RingtoneManager constants and throws IllegalArgumentException for
		// anything else. setAsRingtone calls this on its error paths, so its type must be one of
		// them too.
		String result;
		switch (rType) {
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
			throw new IllegalArgumentException("Invalid type: " + rType);
		}
		return result;
	}

	/**
	 * Load the playlist via PlaylistManager
	 * @param maxAge max age in msec, 0 for required
	 */
	private void loadPlaylist(long maxAge) {
		// Start a service to load the playlist
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.action.LOAD", null, this, Radio43305_PlaylistManager.class);
		// savePlaylist and expandPlaylist use the same file name, so all three stay on one stored
		// playlist. Callers pass 0 to force a load, or 24*60*60*1000 = 86,400,000 ms (one day).
		serviceIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43305_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}

	/**
	 * Populate the playlist list
	 * @param listView ListView to refresh
	 */
	void refreshList(ListView listView) {
		// The adapter is created once. Later calls swap the playlist inside the existing adapter
		// instead of replacing it.
		if (listView == null) return;

		// Initialize adapter for the new playlist
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43305));
		} else {
			PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
			if (listAdapter != null) {
				listAdapter.setPlaylist(playlist);
			}
		}
		// Restore list position if available
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			// These values are written by savePlaybackState. With nothing stored, the list opens
			// at row 0 with a 0 px offset.
			int listIndex = prefs.getInt("listIndex",0);
			int listTop = prefs.getInt("listTop",0);

			getListView().setSelectionFromTop(listIndex, listTop);
		}

		// If a start is pending, start playing the top track when the service asks for it
		if (needsReload && playlist != null && audioService != null) {
			// Plays the first track when the service is idle, or when it is stopped and holds a
			// different list. The flag is cleared after one check either way.
			boolean playbackIsRelevant = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isIdle() ||
				                       (audioService.isStopped() && ! playbackIsRelevant)) {
				playTrack(0);
			}
			needsReload = false;
		}
	}

	/**
	 * Set a new playlist mode and apply it to the adapter
	 * @param mode PlaylistMode to set
	 * @param toastText Status text to show in toast
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {

		// Set the mode in the UI playlist
		if (playlist != null) {
			// The mode is applied to the UI list, the service's list and preferences, so whichever
			// list plays next agrees with it.
			playlist.setPlaylistMode(mode);
		}

		// Set the mode in the service playlist
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}

		// Set the mode in preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// This preferences file is named explicitly rather than per-activity, so the
				// stored mode is shared beyond this screen. commit writes synchronously.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Menu callers pass null so the change is applied silently.
		if (toastText != null && toastText.length() > 0) {
			showStatus(toastText);
		}
	}

	/**
	 * Set a new repeat mode and apply it to the adapter
	 * @param mode Repeat mode to set
	 * @param toastText Text to show for the repeat mode state
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		// Set the mode in the service
		if (audioService != null) {
			// Same three-way propagation as setPlaylistMode, stored under REPEAT_MODE in the same
			// file.
			audioService.setRepeatMode(mode);
		}

		// Set the mode in the UI playlist
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Set the mode in preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showStatus(toastText);
		}
	}

	void setTrackTitle(String title) {
		// statusText is saved across recreation and compared against the no_track string
		// elsewhere, so it is kept even when the view is missing.
		statusText = title;
		// The view is looked up lazily because onStop and playTrack null this field, which forces
		// a fresh lookup.
		if (trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(title);
		}
	}

	void setElapsedText(String elapsedText) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(elapsedText);
		}
	}

	/**
	 * Show a temporary status string toast
	 * @param message Message to show
	 */
	private void showStatus(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so quick repeated changes replace its text instead of queueing
			// several toasts.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Switch between the play and pause buttons
	 * @param on true if playing, false otherwise
	 */
	void updatePlayButtons(boolean on) {
		// Pause is shown only while playing and the service holds this activity's list; otherwise
		// play is shown. Exactly one of the two is visible.
		boolean showPause = on && isServicePlayingPlaylist();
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
	 * Start the audio service playing a track from the playlist
	 * @param index Position of the track in the playlist
	 */
	void playTrack(int index) {
		// The UI list's cursor moves even when the service is unbound, so the selection still
		// changes. This relies on the list adapter having been set by refreshList.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// Play the selected track
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {

			// Tell the service to use the UI playlist
			audioService.setPlaylist(playlist);

			// Reset the service playlist in case it's in an unexpected state.
			audioService.refreshPlaylist();
			// Clears start-playing before the play intent is sent, so the service starts the track
			// rather than resuming a paused one.
			audioService.setStartPlaying(false);

			// Start the service
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// The track index travels in the intent; the service plays from the list handed to it
			// just above.
			playIntent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", index);
			startService(playIntent);

			// Make sure trackTitleText gets looked up again
			trackTitleText = null;

			// Make sure service is bound and initialized
			if (!serviceConnected) {
				// The bind reuses the play intent. The now-playing UI is then left to the
				// connection callback.
				bindRequested = true;
				bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				// updateNowPlaying rewrites the title only while trackTitleText is null, which the
				// reset above guarantees.
				updateNowPlaying();
			}
		}
	}

	/**
	 * Carry the service's current track and player state over to a newly
	 * loaded playlist, then hand the new playlist to the service.
	 *
	 * @param newList Newly-loaded playlist
	 */
	void updateServicePlaylist(Playlist newList) {
		// Does nothing while unbound or when newList is null. If the service has no list yet, the
		// new list is handed over without carrying any state.
		if (audioService != null && newList != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) { // service list might not be loaded yet
				// When the service's list has the same source as the current UI list, no index
				// mapping is needed. Otherwise the service is updated only if its list matches
				// newList.
				if (!serviceList.isSameInstance((Object) playlist)) {
					// Leave the service alone if its playlist doesn't match the new one
					if (!serviceList.isSamePlaylist(newList)) {
						return;
					}
					int prevIndex = serviceList.getCurrentIndex();
					// The index is recomputed when the service list has no current index, or when
					// its current item differs from the track actually playing.
					if (prevIndex == -1 || !AudioItem.isSameItem(serviceList.getItem(prevIndex), audioService.getCurrentItem())) {

                        AudioItem currentItem = audioService.getCurrentItem(); // track used in the active service

                        // Find the previous track in the new list
                        if (currentItem != null) {
                            // Matches the exact item first, then falls back to matching by URI.
                            // With nothing playing, the index stays -1.
                            prevIndex = newList.indexOf(currentItem);
                            if (prevIndex == -1) {
                                // Track not found by exact match; try by uri
                                prevIndex = newList.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            prevIndex = -1;
                        }
                    }

					// Make sure the found index is valid before changing state
					if (newList.isValidIndex(prevIndex)) {
						// An invalid index, such as -1 when no match was found, leaves the new
						// list's current index untouched.
						newList.setCurrentIndex(prevIndex);
					}
				}
				// Set the current player state on the new playlist
				newList.setPlayerState(audioService.getPlayerState());
			}

			// Update the service with the new playlist
			audioService.setPlaylist(newList);
			// Reset the service playlist in case it's in an unexpected state.
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Returns true if the given track has a file in the audio cache
	 * @param uri Uri of the track
	 */
	boolean isTrackCached(String uri) {
		// Returns false when the cache service is not bound or the URI is null or empty; otherwise
		// it checks that the cached path exists as a file.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setElapsedText("0:00");
	}

	void stopBlinking() {
		// Does nothing until the time view has been looked up, so the blinking never stops with
		// no time display made visible.
		if (timeBlinker != null) {
			if (currentTimeText != null) {
				timeBlinker.stopBlinking();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	void startBlinking() {
		if (timeBlinker != null) {
			timeBlinker.startBlinking();
		}
	}

	/**
	 * Get the current playback list mode.
	 * @return Currently-selected playback mode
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
	 * Returns true if audioService is bound and the service is currently
	 * playing the current playlist
	 * @return Return true if the service is either playing or about
	 * to play the current list
	 */
	final boolean isServicePlayingPlaylist() {
		// Compares lists with isSamePlaylist rather than by identity. Returns false while unbound or
		// with no UI playlist.
		boolean isPlaylistShowing = false;
		if (audioService != null) {
			isPlaylistShowing = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return isPlaylistShowing;
	}

	private boolean hasPhoneService() {
		// Assumes phone service when the telephony manager is unavailable. Only PHONE_TYPE_NONE
		// counts as having no phone.
		boolean result = true;
		TelephonyManager telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null && telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}
		return result;
	}

	/**
	 * Build an Intent to share the currently playing track
	 * @return Intent to pass to a chooser so the user can select a share provider
	 */
	private Intent buildShareIntent() {
		// Source priority: the service's current track, then the UI list's current item, then the
		// app title.
		String trackString = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackText = audioService.getNowPlayingText();
			// The localized no_track placeholder is compared here so it is never shared as a track
			// name.
			if (trackText != null && trackText.length() > 0 && ! trackText.equals(getString(R.string.no_track))) {
				trackString = getString(R.string.listening_to, trackText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (trackString.length() > 0) {
					trackString += " ";
				}
				trackString += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Used when the service has no current track but the UI list has a selection.
			trackString = buildListeningText(playlist.getCurrentItem());
		}
		if (trackString.length() == 0) {
			trackString = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackString);
		return shareIntent;
	}

	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	private boolean showProgress;

	private void showRefreshProgress() {
		// If the menu is not yet inflated, the request is remembered in showProgress and applied
		// by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgress = false;
		} else {
			// If the menu hasn't been inflated yet, set the pending flag;
			// it will get checked in onCreateOptionsMenu
			showProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared so that a menu inflated later does not bring the spinner back.
		showProgress = false;
	}

	/**
	 * Start the PlaylistManager service to save the playlist.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.action.SAVE", null, Radio43305.this, Radio43305_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43305_playlist.json");
		// The list is handed to the manager statically before the start intent, so the service
		// finds it when it runs.
		Radio43305_PlaylistManager.setLoadedPlaylist(playlist);
		startService(serviceIntent);
	}

	/**
	 * Update UI with initial playback information
	 */
	final void updateNowPlaying() {
		// Does nothing unless the service is playing this activity's list, so another list's state
		// never appears here.
		if (audioService != null && isServicePlayingPlaylist()) {
			boolean gotTrack = audioService.hasCurrentTrack();
			if (gotTrack) {
				if (trackTitleText == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getCurrentPosition();
				// -1 means the service has no position yet, so "0:00" is shown instead.
				if (position != -1) {
					setElapsedText(TimeFormatter.format(position));
				} else {
					setElapsedText("0:00");
				}
				// Position updates are scheduled 1000 ms ahead, only while playing and only once
				// the time view exists.
				if (audioService.isPlaying() && currentTimeText != null) {
					currentTimeText.postDelayed(positionUpdate, 1000L);
				}
			} else {
				setElapsedText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	private TextView trackTitleText;
	SeekBar seekBar;
	TextView currentTimeText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View trackInfoView;
	private ImageButton stopButton;
	private AsyncTask pendingTask;
	private ImageView backgroundImage;
	private Radio43305AudioServiceReceiver audioServiceReceiver;
	private Radio43305SetRingtoneReceiver setRingtoneReceiver;
	private Radio43305PlaylistManagerReceiver playlistManagerReceiver;
	private boolean playlistIsExpandable;

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Tell the service to use the UI playlist
					audioService.setPlaylist(playlist);

					// Reset the service playlist in case it's in an unexpected state.
					audioService.refreshPlaylist();

					// Start the service
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Falls back to index 0 when there is no UI playlist. PLAYER_TYPE 3 is the
					// same value onStart binds with.
					playIntent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);

					startService(playIntent);
					Analytics.trackEvent("Radio", "Play", "Radio43305");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it plays this list. Otherwise only
				// the UI cursor moves, and the adapter is refreshed to move the highlight.
				if (isServicePlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Radio43305.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Radio43305.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode oldMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (oldMode) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	boolean needsReload;

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids carry the raw list row (see onCreateContextMenu), and the group id chooses the
		// action. An id of -1 goes straight to super.
		int mid = item.getItemId();
		if (mid != -1) {
			// Adding listOffset turns a visible row into a playlist index, the same mapping
			// onListItemClick uses.
			int pos = listOffset + mid;
			switch (item.getGroupId()) {
			case 1: // Ringtone
				// Groups 1 to 4 check their enable flag again before acting, not only when the
				// menu is built.
				if (ringtoneEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification
				if (notificationEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm
				if (alarmEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(pos);
						if (item2 == null) {
							// Audio item could not be retrieved from playlist
							Toast.makeText(Radio43305.this,
		                                                      R.string.error_could_not_get_selected_item,
							               Toast.LENGTH_LONG).show();
						} else {
							String trackString = buildListeningText(item2);
							if (trackString.length() == 0) {
								trackString = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackString);
						}
					} else {
						Toast.makeText(Radio43305.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6: // Track Info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(pos);
					if (item2 != null) {
						// The actual lookup starts in onPrepareDialog(3), which reads
						// pendingTrackItem. It must be set before showDialog.
						pendingTrackItem = item2;
						showDialog(3);
					}
				}
				break;
			// Groups 14 and 15 behave the same.
			case 14: // Play
				playTrack(pos);
				Analytics.trackEvent("Radio", "Play", "Radio43305");
				break;
			case 15: // Play
				playTrack(pos);
				Analytics.trackEvent("Radio", "Play", "Radio43305");
				break;
			case 16: // Pause
				// Pause, stop and skip act only when this row is the current track of the list the
				// service is playing.
				if (audioService != null && playlist != null) {
					// Only pause if this is the service's current track
					boolean toServicePlaylist =
						(playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
					if (toServicePlaylist && playlist.isCurrentIndex(pos)) {
						audioService.refreshPlaylist();
						audioService.setStartPlaying(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					// Only stop if this is the service's current track
					boolean toServicePlaylist =
						(playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
					if (toServicePlaylist && playlist.isCurrentIndex(pos)) {
						audioService.refreshPlaylist();
						audioService.setStartPlaying(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18: // Skip
				if (audioService != null && playlist != null) {
					boolean toServicePlaylist =
						(playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
                    if (toServicePlaylist && playlist.isCurrentIndex(pos)) {
                        audioService.refreshPlaylist();
                        audioService.setStartPlaying(false);
                        audioService.resetPlayer();
                        // The cache entry for the row is set to 0 whether or not the service
                        // skipped. The list refreshes whenever one of the two happened.
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(pos), 0);
                        }
                        toServicePlaylist = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(pos), 0);
                            toServicePlaylist = true;
                        } else {
                            toServicePlaylist = false;
                        }
                    }
					if (toServicePlaylist) {
						// Refresh the display
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
                    }
                }
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(pos);
					if (item2 != null && item2.isDownloadable()) {
						if (!item2.getTrackType().isLiveStream()) {
							// A bound cache service is called directly; otherwise the service is
							// started with an intent that carries the same request.
							if (audioCacheService != null) {

								// If the service is bound, ask it to start downloading.
								audioCacheService.download(item2.getUri(), false, true);
							} else {

								// If the service is not bound, just start it and let it handle the download.
								Intent downloadIntent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", item2.getUri());
								downloadIntent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio43305");
						}
					}
				}
				break;
			case 12: // Download Only
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(pos);
					if (item2 != null && item2.isDownloadable()) {
						if (!item2.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {

								// If the service is bound, ask it to start downloading.
								audioCacheService.download(item2.getUri(), false, false);
							} else {

								// If the service is not bound, just start it and let it handle the download.
								Intent downloadIntent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", item2.getUri());
								downloadIntent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case 13: // Cancel Download
				// Cancelling needs a bound cache service. There is no intent fallback here, unlike
				// download and remove.
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(pos);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
                break;
			case 19: // Remove from cache
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(pos);
					if (item2 != null) {
						if (audioCacheService != null) {

							// If the service is bound, ask it to delete the item.
							audioCacheService.deleteItem(item2.getUri());
						} else {

							// If the service is not bound, just start it and let it handle the deletion.
							Intent deleteIntent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", item2.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				// Unknown groups are passed to super.
				return super.onContextItemSelected(item);
			}
			// Every known group reports the item as handled, even when its enable flag stopped the
			// action.
			return true;
		}
		return super.onContextItemSelected(item);
	}

    BlinkTimer timeBlinker = new BlinkTimer(new Radio43305BlinkRunnable(this));
	Runnable positionUpdate = new Radio43305ProgressUpdater(this);

    boolean showingTrackInfo;

	String statusText;
    String trackInfoArtist;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Offset from list rows to playlist indices; clicks and context menus both add it.
	 */
	private int listOffset;
    AudioItem pendingTrackItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

		// The stub must be inflated before play, pause and stop are looked up below, or
		// findViewById returns null for them.
		ViewStub radioStub = (ViewStub) findViewById(R.id.music_controls);
		if (radioStub != null) {
			radioStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
			radioStub.setInflatedId(-1);
			View radioControls = radioStub.inflate();
			if (radioControls == null) {
				radioStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleText = (TextView) radioControls.findViewById(R.id.track_title);
				if (trackTitleText != null) {
					try {
						// If the color string fails to parse, the layout's default text color
						// stays.
						trackTitleText.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// ignore, just use default
					}
				}
			}
		}

		// Make controls responsive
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

		// Initialize analytics tracking
		Analytics.init((Context) this);

		// Get themeId if not loaded already
		if (themeId == -1) {
			// -1 marks the theme as not yet resolved.
			themeId = ActionBarHelper.getThemeId((Context)this);
		}

		// Adjust action bar for theme
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.configure(bar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		// Set the background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			BackgroundImageLoader.load(backgroundImage, getResources(), R.drawable.radio43305_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB value: alpha 0x7F (about half opacity) over gray 0x333333.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// True when the info dialog was showing or an info lookup was pending. Either case forces
		// loadPlaylist to load immediately with max age 0.
		boolean showingDialog = false;
		// Pick up saved instance state if available
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			if (showingTrackInfo) {
				showingDialog = true;
			}
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				showingDialog = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Starts false, so refreshList does not auto-play unless something sets the flag.
		needsReload = false;

		// Load playlist unless PlaylistManager is already loading one
		if (Radio43305_PlaylistManager.isLoading(this)) {
			// On recreation the restored expandable flag is kept. It is recomputed only on a fresh
			// start.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
                                                          R.array.Radio43305_track_types,
                                                          R.array.Radio43305_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// Puts up the spinner if the manager is still expanding; the PLAYLIST_EXPANDED or
			// ERROR handlers hide it.
			if (Radio43305_PlaylistManager.isExpanding(this)) {

				// If the playlist manager is expanding, put up a progress bar
				showRefreshProgress();
			}
		} else {

			// If it's not expandable, load right away.
			playlistIsExpandable = Playlist.isExpandable(this,
                                                      R.array.Radio43305_track_types,
                                                      R.array.Radio43305_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, a one-day maximum age for the stored list.
				loadPlaylist(showingTrackInfo || showingDialog ? 0 : 24 * 60 * 60 * 1000);
			} else {
				// A list that cannot be expanded is built synchronously from resources, with the
				// same id expandPlaylist uses.
				playlist = new PlaylistBuilder(Radio43305.this)
					.setPath("Radio43305/radio_playlist_302322_315366_43305")
					.loadTracks(this, R.array.Radio43305_track_files,
                                              R.array.Radio43305_track_titles,
                                              R.array.Radio43305_track_descriptions,
                                              R.array.Radio43305_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClassName(this.getClass().getName())
					.build();
				refreshList(listView);
			}
		}

		// Default to music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Track activity instance
		ActivityTracker.onCreate(this);

		AudioServiceHelper.init(this);
		// Keeps the starting rotation in lastRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Item ids are set to info.position, without the offset; onContextItemSelected adds
		// listOffset back.
		int pos = info.position + listOffset;

		// Expand context menu based on track
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem item = playlist.getItem(pos);
			if (item == null) {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			} else {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists, and it uses group 6.
				menu.add(6,info.position,0,R.string.audio_context_menu_track_info);
			}

			// only offer ringtone actions if the device has phone service
			if (ringtoneEnabled && hasPhoneService()) {
				// Ringtone also needs phone service. Notification and alarm do not.
				menu.add(1,info.position,0,R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2,info.position,0,R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3,info.position,0,R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4,info.position,0,R.string.audio_context_menu_share);
			}
		}
	}

    TrackInfoTask trackInfoTask;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog ids: 0 from DialogFactory, 2 track info, 3 progress while info loads.
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2: // Track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio43305TrackInfoCloseListener(this))
				.setOnCancelListener(new Radio43305TrackInfoCloseListener(this))
				.create();
			break;
		case 3: // Getting track info
			// The lookup behind this dialog starts in onPrepareDialog, so it runs each time the
			// dialog is shown, not only when it is created.
			ProgressDialog pDialog = new ProgressDialog(Radio43305.this);
			dialog = pDialog;
			pDialog.setMessage(getString(R.string.getting_track_info));
			pDialog.setIndeterminate(true);
			pDialog.setOnCancelListener(new Radio43305LoadingCancelListener(this));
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
		// showShareAction starts false, so the share action is removed unless it is set.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		if (needRefreshAction) {
			// The refresh item is kept so the spinner can attach to it. A spinner requested
			// earlier is applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgress) {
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
		// Cancels the info task and drops the service and image references so they do not keep
		// this destroyed activity alive.
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		// Clear out references in case they're keeping this activity alive
		AudioService tmpService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Get the track index (accounting for the list offset)
		int pos = listOffset + position;

		// Negative indices are ignored.
		if (pos >= 0) {
			playTrack(pos);
			Analytics.trackEvent("Radio", "Play", "Radio43305");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			result = true;
			break;
		case R.id.refresh:

			// The scroll position is saved first so refreshList restores it after the reloaded
			// list arrives.
			savePlaybackState(); // save the list position before reload
            expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43305");
			Analytics.trackError("Radio", "Refresh", null);
			result = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// The shuffle items return false, so ActionBarHelper and super still see them.
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				// Repeat items count as unhandled when there is no UI playlist.
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			} else {
				result = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText(Radio43305.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			result = false;
			break;
		}

		// Check super in case Action Bar is doing something
		if (!result && !ActionBarHelper.handleMenuItem(this,menuItem) && !super.onOptionsItemSelected(menuItem)) {
			// Unhandled only if this method, ActionBarHelper and super all decline.
			return false;
		}
		return true;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Scroll position, player state and current track are saved on every pause.
		savePlaybackState();

		isRetainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each field's heading, divider and text are shown or hidden together, and hidden when the
		// value is empty.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// Scrolling is posted so it runs after layout; an earlier scroll would be
						// lost.
						if (scroller != null) {
							scroller.post(new Radio43305ScrollRestorer(this, scroller));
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
		} else if (id == 3) {
			// Live streams query the URL, assets are read from the asset file, and anything else
			// is fetched remotely. Each task is kept so onDestroy can cancel it.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					Radio43305StreamStatsListener shoutcastInfo = new Radio43305StreamStatsListener(this, item);
					StreamStatsTask task = new StreamStatsTask(shoutcastInfo);
					trackInfoTask = task;
					task.execute(new String[]{item.getUri()});
				} else {
					pendingTrackItem = item;
					Radio43305MetadataListener listener = new Radio43305MetadataListener(this, item);
					if (item.isAsset()) {

						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						try {
							String assetName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : "Radio43305/radio_playlist_302322_315366_43305";
							// Example: folder "audio" and name "a.mp3" give "audio/a.mp3"; a null
							// or empty folder gives "a.mp3".
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + assetName : assetName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException ex) {
							ex.printStackTrace();
							// On failure the pending state is cleared before the error post, so it
							// is not saved and retried.
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio43305TrackInfoFallback(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else {

				// We have no idea what this track was supposed to be.
				if (uiHandler != null) {
					uiHandler.post(new Radio43305TrackInfoErrorToast(this));
				}
				Analytics.trackError("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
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
		// reload the playlist if it's time to reload it
		if (playlistIsExpandable) {
			// Only expandable lists reload on restart.
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio43305_PlaylistManager.readStatus(Radio43305.this);
			// EXPANDED leads to a new expansion and SAVED to a load with a one-day maximum age;
			// other statuses do nothing.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is applied in onResume, once the list is populated, and then cleared so
		// it is applied only once.
		super.onRestoreInstanceState(savedInstanceState);

		// Restore list state if it was saved
		savedListState = savedInstanceState.getParcelable("listState");
	}

    int trackInfoScrollY;

	@Override
	protected void onResume() {
		super.onResume();

		// Restore list state
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		isRetainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate and onRestoreInstanceState read.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState",savedListState);
		// Save track info that is currently being retrieved
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo",pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo",showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY",trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle",trackInfoTitle);
		outState.putString("TrackInfoAlbum",trackInfoAlbum);
		outState.putString("TrackInfoArtist",trackInfoArtist);
		outState.putString("TrackInfoYear",trackInfoYear);
		outState.putString("TrackInfoShoutcast",trackInfoShoutcast);
		outState.putString("TrackInfoDescription",trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",showProgress);
		outState.putBoolean("NeedRefreshAction",needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",playlistIsExpandable);
		outState.putString("StatusText",statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		// Make sure ActionBar has correct theme
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// Find out which player is currently selected
		playbackSource = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service if not bound or binding already
		if (!serviceConnected && !bindRequested) {
			// Set before bindService so a second onStart before the connection arrives does not
			// bind twice.
			bindRequested = true;
			Intent audioIntent = new Intent("com.mivorio.dev315366.app302322.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
			bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Register a BroadcastReceiver
		if (audioServiceReceiver == null) {
			// Each receiver is registered only while its field is null, and onStop nulls it after
			// unregistering.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43305AudioServiceReceiver(Radio43305.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Register the SetRingtoneReceiver
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio43305SetRingtoneReceiver(Radio43305.this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Register the PlaylistManager receiver.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio43305PlaylistManagerReceiver(Radio43305.this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Update the UI based on whatever information we might have on the current state
		// of things.  This handles the case where the service was already running when
		// the activity was started.
		updateNowPlaying();

		// Enable analytics tracking
		Analytics.startScreen(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable list that has not been saved yet is saved on every stop.
		if (playlistIsExpandable && !Radio43305_PlaylistManager.isSaving(Radio43305.this)) {
			savePlaylist();
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// A bind that has not connected yet is undone too; the flags are reset so the next onStart
		// binds again.
		if (serviceConnected || bindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Views are dropped so the next lookup finds them in the current layout.
		trackTitleText = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.stopScreen(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

	final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43305_PlaylistManager.class);
        // Builds an empty shell with the same id as the resource list; the manager fills it from
        // the arrays passed below.
        Playlist playlist = new PlaylistBuilder(this)
                .setPath("Radio43305/radio_playlist_302322_315366_43305")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(this.getClass().getName())
                .build();
        if (playlist != null) {
            Radio43305_PlaylistManager.setLoadedPlaylist(playlist);
            serviceIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43305_track_files);
            serviceIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43305_track_titles);
            serviceIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43305_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43305_track_types);
            // This is the same file name loadPlaylist and savePlaylist use, so the expanded result
            // is what later loads read.
            serviceIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43305_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
	}

	AudioCacheService audioCacheService;
	boolean audioCacheBound;

	private void savePlaybackState() {
		// Example: row 5 scrolled 30 px up stores listIndex 5 and listTop -30, which refreshList
		// passes to setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		// Stores 0 when the list has no rows.
		int top = child == null ? 0 : child.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// Player state and current track are stored only when a UI playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
}
