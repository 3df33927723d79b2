/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls, and drives
 * playback by sending action intents to AudioService, which it binds in onStart and unbinds in
 * onStop. The playlist is either built at once from the Radio43296 resource arrays or, when it is
 * expandable, loaded, expanded and saved by the Radio43296_PlaylistManager service, whose replies
 * come back as broadcasts to receivers registered in onStart. The fields playlist, audioService
 * and audioCacheService are shared by many methods and may each be null, so most paths check them
 * first. Track details flow from the context menu into pendingTrackInfoItem, then through the
 * loading dialog, whose preparation starts a background task. List scroll position and player
 * state go to the activity's private preferences, while playlist and repeat modes go to a shared
 * preferences file.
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
import android.widget.ListAdapter;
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
 * Implements View.OnClickListener so onCreate can register this activity on the play, pause and
 * stop buttons; onClick then dispatches on the view id.
 */
public class Radio43296 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Added to adapter positions in onListItemClick, onCreateContextMenu and onContextItemSelected
	 * to turn a list row into a playlist index; with an offset of 0, row 4 is track 4.
	 */
	private int listOffset;
	/**
	 * List view state taken in onSaveInstanceState, read back in onRestoreInstanceState, and
	 * applied once in onResume, which then clears it.
	 */
	private Parcelable listState;
    private static boolean defaultFlag = true;

	/**
	 * Saved as ShowingTrackInfo; onPrepareDialog fills the info dialog only when it is true, and
	 * onSaveInstanceState records the dialog's scroll offset only then.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose details the loading dialog fetches. It is set by the context menu, parceled as
	 * GettingTrackInfo so a recreated activity knows a lookup was under way, and cleared when the
	 * asset cannot be opened or the activity is destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running details task; onDestroy cancels it with interruption.
	 */
	TrackInfoTask trackInfoLoader;

	/**
	 * Values shown by onPrepareDialog in the info dialog; each is saved to and restored from
	 * instance state under its own TrackInfo key, and a null or empty value hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog, written to the bundle only while that dialog shows and
	 * read back with a default of 0.
	 */
	int trackInfoScrollY;

	/* list of tracks */
	Playlist playlist;
	/**
	 * Chooses the playlist path. True sends load, save and expand through
	 * Radio43296_PlaylistManager, and false builds the list directly from resource arrays. It also
	 * gates the save in onStop and the reload in onRestart, and is kept across recreation as
	 * PlaylistIsExpandable.
	 */
	private boolean playlistExpandable;

	/**
	 * Null-checked at each use; onDestroy sets it back to null.
	 */
	AudioService audioService;
	/**
	 * When null, downloads and deletions fall back to intents sent to AudioCacheService, while
	 * cancel and position reset do nothing.
	 */
	AudioCacheService audioCacheService;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means the theme id has not been resolved yet; onCreate looks it up once.
	 */
	int themeId = -1;

	/**
	 * Reloaded from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created on first use by showToast and reused, so a new message replaces the text of the one
	 * already showing.
	 */
	private Toast toast = null;

	/**
	 * Together with bindRequested this keeps onStart and playTrack from binding twice; onStop
	 * unbinds when either is set and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	/**
	 * Inflated in onCreateDialog for the info dialog and searched by onPrepareDialog and
	 * onSaveInstanceState; null until that dialog is first created.
	 */
	private View trackInfoView;

	/**
	 * Last text given to setTrackTitle, kept as StatusText so onCreate can show it again after
	 * recreation.
	 */
	String statusText;
	/**
	 * While false, onCreateOptionsMenu removes the share item and builds no share intent for the
	 * action bar.
	 */
	private boolean shareMenuEnabled = false;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and stays null when needRefreshAction
	 * is false.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Means a spinner was asked for before the menu item existed; showRefreshProgress sets it in
	 * that case and onCreateOptionsMenu replays the request. Saved as
	 * StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * Keeps the refresh item in the options menu; onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;

    /**
     * When true, the next refreshList that finds both playlist and service may start track 0 and
     * then clears it; onCreate resets it to false.
     */
    boolean restorePending;

    /* Playlist capabilities */
	private boolean ringtoneEnabled = false;
	/**
	 * Like ringtoneEnabled, each capability flag gates both the matching entry added in
	 * onCreateContextMenu and its handling in onContextItemSelected.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private Radio43296CacheRefreshTask cacheRefreshTask;
	boolean blinkVisible = false;

	/**
	 * Posts fallback and error runnables from onPrepareDialog so they run on the UI thread after
	 * dialog preparation returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * Dropped in onStop.
	 */
	SeekBar seekBar;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so registration and unregistration stay paired.
	 */
	private Radio43296AudioServiceReceiver audioServiceReceiver;
	private Radio43296SetRingtoneReceiver setRingtoneReceiver;
	private Radio43296PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Connection used by the binds in onStart and playTrack and by the unbind in onStop.
	 */
	private ServiceConnection audioServiceConnection = new Radio43296AudioConnection(this);
	private ServiceConnection audioCacheServiceConnection = new Radio43296CacheConnection(this);

	// blinks the elapsed time while playback is paused
	BlinkTimer timeBlinker = new BlinkTimer(new Radio43296BlinkRunnable(this));

	/*
	 * this handles updating the current position while playing
	 * */
	Runnable positionUpdater = new Radio43296ProgressUpdater(this);

    /**
     * True only when both the service and the local playlist exist and playlist.isSamePlaylist holds for the
     * service's getPlaylist(). Most UI updates below check this first.
     */
    final boolean isPlayingPlaylist() {
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			isPlaying = playlist.isSamePlaylist(audioServicePlaylist);
		}
		return isPlaying;
	}

	// True if the cache service has a local file for the given uri
	boolean isDownloaded(String uri) {
		// Checks run in order, so a missing cache service or a null or empty uri returns false
		// before getPath or any file lookup runs.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Builds share text as "title (artist, album, year)", leaving out empty
	 * parts and their commas. Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". When shouldShareUri()
	 * holds, item.getUri() is appended after a space. With an empty title only item.getUri() is used, or ""
	 * if that is empty too.
	 */
	private String describeItem(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean includeParentheses = false;
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				// Each part counts only when non-null and non-empty, and any one of them turns on
				// the parentheses.
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
					includeParentheses = true;
				}
				if (album != null && album.length() > 0) {
					hasAlbum = true;
					includeParentheses = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
					includeParentheses = true;
				}
				if (includeParentheses) {
					// Separators come only between present parts: artist "A" and album "B" with no
					// year give "Song (A, B)", and a year alone gives "Song (1999)".
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				// The uri follows the title and any parentheses after one space, as in "Song (A)
				// uri".
				if (item.shouldShareUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			} else {
				// Reached for a null or empty title; the uri alone is used here and the
				// shouldShareUri step above is not applied, so it is not appended twice.
				title = item.getUri();
				if (title == null || title.length() <= 0) {
					title = "";
				}
			}
		}
        // Wrapped in listening_to; an empty text (also for a null item) gives "", so callers fall back.
        return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other value throws
	 * IllegalArgumentException, and every caller here passes one of the three constants.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = null;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: "	+ ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * Reports telephony unless the manager exists and returns PHONE_TYPE_NONE, so a device without
	 * a TelephonyManager counts as a phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			int type = telMgr.getPhoneType();
			// Wi-Fi only devices will set the value to PHONE_TYPE_NONE
			return (type != TelephonyManager.PHONE_TYPE_NONE);
		} else {
			return true;
		}
	}

	/**
	 * Checks run in a fixed order, and each failure ends in a long toast: external storage
	 * mounted, playlist present, index valid, track not a live stream, and, for TYPE_RINGTONE
	 * only, telephony present. Only when all pass does it start SetRingtoneService with the item,
	 * the playlist folder and the type. The outcome comes back as RINGTONE_SET or ERROR broadcasts
	 * to the receiver registered in onStart.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// Check if the SDCard is available
		String externalStorageState = Environment.getExternalStorageState();
		 if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null, which leads to the could-not-get-item
                // toast without calling getItem.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // Streams cannot yet be set as ringtones, notification sound or alarms
                        Toast
                                .makeText(
                                        Radio43296.this,
                                        getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                        Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE ) {  // No sense to set ringtone on non-phones
                            Toast.makeText(Radio43296.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(Radio43296.this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(Radio43296.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio43296.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
			String format = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
	        Toast.makeText(Radio43296.this, format, Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Builds a new playlist with the same path and modes as onCreate but without loading tracks,
	 * and hands it to Radio43296_PlaylistManager through its static setter. It then starts the
	 * EXPAND request carrying the resource array ids, the JSON file name and SAVE_AFTER_EXPANDING,
	 * and starts the spinner. The outcome arrives as a PLAYLIST_EXPANDED or ERROR broadcast.
	 */
	final void expandPlaylist() {
		Intent expandService = new Intent("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio43296_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist currentPlaylist = builder
				.setPath("Radio43296/radio_playlist_302322_315366_43296")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName())
				.build();
		// If build returns null nothing is sent; the list is redrawn from the current playlist
		// instead and no spinner is shown.
		if (currentPlaylist != null) {
			Radio43296_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			expandService.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID", R.array.Radio43296_track_files);
			expandService.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio43296_track_titles);
			expandService.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio43296_track_descriptions);
			expandService.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio43296_track_types);
			expandService.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43296_playlist.json");
			expandService.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandService);
			showRefreshProgress();
		} else {
			Toast.makeText(Radio43296.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The playlist reaches the service through the static setter, not the intent; the intent only
	 * names the JSON file, the same one that load and expand use.
	 */
	final void savePlaylist() {
		Intent saveService = new Intent("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.action.SAVE", null, Radio43296.this, Radio43296_PlaylistManager.class);
		saveService.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43296_playlist.json");
		Radio43296_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveService);
	}

	/**
	 * maxAge is in milliseconds; callers here pass 86,400,000 (one day) or 0. The reply comes as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the receiver registered in onStart.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadService = new Intent("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.action.LOAD", null, Radio43296.this, Radio43296_PlaylistManager.class);
		loadService.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43296_playlist.json");
		loadService.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadService);
	}

	/**
	 * Attaches the playlist to the list, creating the PlaylistAdapter on the first call and
	 * swapping the playlist in later, then scrolls to the position stored by saveListPosition. A
	 * null list view makes it do nothing at all.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio43296));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Defaults of 0 put the list at the top when nothing was saved;
				// setSelectionFromTop takes the row index and that row's pixel offset from the
				// top.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Handle pending tasks from loading
			if (restorePending && playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // Starts track 0 only when the service is idle, or stopped while holding some
                // other playlist; a service busy with this playlist is left alone. The flag is
                // cleared only inside this branch, so the request waits until both playlist and
                // service exist.
                if (audioService.isIdle() || (audioService.isStopped() && !isPlaying)) {
					playTrack(0);
				}
				restorePending = false;
			}
		}
	}

	/**
	 * Records the first visible row and its top offset so refreshList can restore the scroll: with
	 * row 5 scrolled 20 px off the top, index is 5 and top is -20. An empty list gives top 0. It
	 * also stores the player state name and the current track index, and commit writes
	 * synchronously.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
	 * Call only after refreshList has set the list adapter, since the item is read from it. The
	 * service gets this playlist and a play action carrying TRACK_INDEX, and nothing is sent when
	 * the item or the service is null. Clearing trackTitleView makes the next setTrackTitle search
	 * the layout again. Without a connection a bind is issued; with one the display is refreshed
	 * at once.
	 */
	void playTrack(int pos) {
		if (playlist != null) {
			playlist.setCurrentIndex(pos);
		}
		AudioItem item = ((AudioItem)getListAdapter().getItem(pos));
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setStartPlaying(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", pos);
			startService(playIntent);
			trackTitleView = null;  // view may have changed
			if (!serviceConnected) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
                updateNowPlaying();
            }
        }
	}

    private TextView trackTitleView;
    private ImageView backgroundImage;
	/**
	 * Stores the text in statusText even when no title view exists, so it is saved and shown again
	 * after recreation; the view lookup stays cached until playTrack or onStop clears it.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	TextView currentTimeView;
	/**
	 * Caches the time view after its first lookup; the text is dropped when the layout has no such
	 * view.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Does nothing unless the service is set and isPlayingPlaylist holds. The title is fetched
	 * only while trackTitleView is null, which is the case after playTrack or onStop cleared it. A
	 * position of -1, or no current track, shows "0:00", and other positions go through
	 * TimeFormatter.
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
                if (playing && currentTimeView != null) {
                    // First position refresh 1000 ms later, and only while isPlaying() reports playing.
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
			} else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
		}
	}

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

	/**
	 * Shows exactly one of play and pause when both views exist. Playing counts only when the
	 * argument is true and isPlayingPlaylist holds, so while the service plays another playlist
	 * the play button is shown.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = false;
		if (isPlaying && isPlayingPlaylist()) {
			playing = true;
		} else {
              playing = false;
		}
        if (playButton==null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton==null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * Sets the mode on the local playlist and on the service's playlist, which may be a separate
	 * object, then persists the enum name as PLAYLIST_MODE in the shared AudioActivity
	 * preferences. A null or empty message skips the toast, which is how the options menu calls
	 * it.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist playingTracks = null;
		if (audioService != null) {
			playingTracks = audioService.getPlaylist();
		}
		if (playingTracks != null) {
			playingTracks.setPlaylistMode(playlistMode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

    /**
     * Same shape as setPlaylistMode, but the service is told through its own setRepeatMode rather
     * than through its playlist, and the name is stored as REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app302322.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

	/**
	 * Null or empty messages are ignored, so no blank toast is shown.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio43296.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * With the legacy managed dialogs this runs once per id, and onPrepareDialog runs on every
	 * show. The info dialog case stores the inflated layout in trackInfoView inside setView, so
	 * onPrepareDialog can fill it later. Unknown ids go to super.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO:
                AlertDialog trackInfoDialog = new AlertDialog.Builder(Radio43296.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null))
                        .setPositiveButton(android.R.string.ok, new Radio43296TrackInfoCloseListener(this))
                        .setOnCancelListener(new Radio43296TrackInfoCancelListener(this))
                        .create();
                return trackInfoDialog;

            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate spinner; cancelling it is handled by
                // Radio43296LoadingCancelListener.
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio43296LoadingCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Play sends the playlist's getCurrentIndex() as the track index, or 0 without a playlist. Player type 3
     * matches the bind intent in onStart. When the service is on another playlist, prev and next
     * only move the local cursor and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // The service gets this playlist before the play action, so the track index sent
                // with it refers to this list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio43296");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent;
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent;
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent;
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio43296.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent;
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio43296.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggle: SEQUENTIAL turns shuffle on, and any other mode turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
                // current mode counts as OFF, so the first tap selects ONE_TRACK.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:  // Both off
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:  // Repeat current song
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

	/**
	 * The group id picks the action and the item id carries the adapter row, as stored by
	 * onCreateContextMenu. An item id of INVALID_POSITION goes straight to super, as do unmatched
	 * groups; handled groups return true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean result = true;
		int pos = aItem.getItemId();
		if (pos == AdapterView.INVALID_POSITION) {
			return super.onContextItemSelected(aItem);
		}
		// Undo tweaking done for ListView.setRecyclerListener()
		pos += listOffset;
		switch (aItem.getGroupId()) {
			case  Menu.FIRST:
				if (ringtoneEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case Menu.FIRST + 1:
				if (notificationEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case Menu.FIRST + 2:
				if (alarmEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;

			case Menu.FIRST + 3:
				// Share menu item, which starts the share Activity.
				if (shareEnabled) {
					// Shares describeItem's text; an empty description falls back to listening_to
					// with the app title, the same fallback as createShareIntent.
					Intent intent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(pos);
						if (item != null) {
							String message = describeItem(item);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(Radio43296.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Radio43296.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

            case Menu.FIRST + 5:  // View track info
                // Only stores the item and shows the loading dialog; onPrepareDialog for that
                // dialog picks and starts the loader.
                AudioItem selectedAudioItem = null;
                if (playlist != null) {
                    selectedAudioItem = playlist.getItem(pos);
                } else {
                    break;
                }
                if (selectedAudioItem != null) {
                    selectedAudioItem.getTrackType().isLiveStream();
                    pendingTrackInfoItem = selectedAudioItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
                break;

            // Acts only for items where isDownloadable() holds and isLiveStream() does not. With the cache service
            // bound it is called directly, otherwise a DOWNLOAD intent is sent. AUTOPLAY is true
            // here and false in the download case below, so keep both branches in step.
            case Menu.FIRST + 10:  // Play through the cache service
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null && audioItem.isDownloadable()) {
                        if (audioItem.getTrackType().isLiveStream()) {
                            break;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent playService = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                playService.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", audioItem.getUri());
                                playService.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", true);
                                startService(playService);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio43296");
                        }
                    }
                }
                break;

            case Menu.FIRST + 11:  // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null && audioItem.isDownloadable()) {
                        if (audioItem.getTrackType().isLiveStream()) {
                            break;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app302322.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

			// Cancel acts only with the cache service bound; unlike download and delete it sends
			// no intent otherwise.
			case Menu.FIRST + 12:
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(pos);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;

            // This group and the next one do the same thing: play the row and record the event.
            case Menu.FIRST + 13:  // Play track
                playTrack(pos);
                Analytics.trackEvent("Radio", "Play", "Radio43296");
                break;

            case Menu.FIRST + 14:  // Play track
                playTrack(pos);
                Analytics.trackEvent("Radio", "Play", "Radio43296");
                break;

            // Pauses only when the service holds this playlist and pos is its current index, so a
            // pause request for another row is ignored; the stop case below uses the same test.
            case Menu.FIRST + 15:  // Pause playing track
                if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentIndex(pos)) {
                    audioService.refreshPlaylist();
                    audioService.setStartPlaying(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case Menu.FIRST + 16:  // Stop playing track
                if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentIndex(pos)) {
                    audioService.refreshPlaylist();
                    audioService.setStartPlaying(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // If this track is current in the service, the service is told first (refreshPlaylist, setStartPlaying(false), resetPlayer)
            // before the cache call. The list is redrawn only when a cache call was made.
            case Menu.FIRST + 17:
                if (audioService != null && playlist != null) {
                    boolean done = false;
                    if (isPlayingPlaylist() && playlist.isCurrentIndex(pos)) {
                        audioService.refreshPlaylist();
                        audioService.setStartPlaying(false);
                        audioService.resetPlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(pos), 0);
                        }
                        done = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(pos), 0);
                        done = true;
                    }
                    if (done) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Removes the cached file through the bound service, or sends a DELETE intent with the
            // uri when the cache service is not bound.
            case Menu.FIRST + 18:  // Delete
                if (playlist != null) {
                    AudioItem item = playlist.getItem(pos);
                    if (item != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(item.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app302322.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                result = super.onContextItemSelected(aItem);
                break;
        }
		return result;
	}

	/**
	 * Sets up the layout, controls, theme, list and background, restores track info and refresh
	 * state from savedInstanceState, then picks how the playlist arrives. Work already running in
	 * the manager is not started again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls stub is swapped for the radio controls layout, and setInflatedId(NO_ID)
		// lets the inflated view keep the id from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// Inflate ViewStub before get view reference
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
            if (inflated == null) {
				stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A parse failure raises IllegalArgumentException, which is caught so the
                        // title keeps the color from its layout.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // bad color code.
                    }
                }
            }
        }
        // Button lookups are cached in the same fields that updatePlayPauseButtons uses.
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
        // Resolved only once per instance; -1 marks it as not yet looked up.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context) this);
        }
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }


		ListView listView = getListView();
		registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BackgroundImageLoader.load(backgroundImage, getResources(), R.drawable.radio43296_background_image);
        }

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// #7f333333: dark grey at about 50% transparency
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Either a parceled pending item or a showing info dialog means track info must
			// survive this recreation, and that choice changes maxAge below.
			trackInfoPending = pendingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Restoring refreshInProgress lets onCreateOptionsMenu bring the spinner back once the
			// menu item exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
            trackInfoPending = false;
		}
		restorePending = false;
		// When the manager is already loading or expanding, no new request is started; its
		// broadcast brings the playlist, and only the spinner is restored here.
		if (!Radio43296_PlaylistManager.isLoadingOrExpanding(this)) {
			// Playlist is not loaded yet
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio43296_track_types, R.array.Radio43296_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int before
				// widening to long.
				long maxAge = 1000 * 60 * 60 * 24;
                if (showingTrackInfo || trackInfoPending) {
                    maxAge *= 0;  // Track info is being shown -- accept any saved playlist
                }
				loadPlaylist(maxAge);
			} else {
				// Non-expandable playlists are built at once from the resource arrays and shown
				// without waiting for any service.
				playlist = new PlaylistBuilder(this)
						.setPath("Radio43296/radio_playlist_302322_315366_43296")
						.loadTracks(this, R.array.Radio43296_track_files, R.array.Radio43296_track_titles, R.array.Radio43296_track_descriptions,
                                R.array.Radio43296_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(getClass().getName())
						.build();

				refreshList(listView);
			}
		} else {
			// With no saved state the expandable flag is recomputed from the resources; otherwise
			// the restored value is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio43296_track_types, R.array.Radio43296_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio43296_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);

		AudioServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Adds one entry per enabled capability, each with the action as group id and the raw adapter
	 * row as item id, so onContextItemSelected adds listOffset back. Nothing is added when pos is
	 * not a valid playlist index. The track info entry needs a non-null item, and the ringtone
	 * entry also needs telephony, unlike notification and alarm.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Fix for ListView.setRecyclerListener()
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem item = playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
                menu.add(Menu.FIRST + 5, info.position, 0, R.string.audio_context_menu_track_info);  // see onContextItemSelected for more
            } else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}


			// Add menu items for each of the capabilities
			if (ringtoneEnabled) {
				if (hasTelephony()) {
					menu.add(Menu.FIRST, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add(Menu.FIRST + 1, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(Menu.FIRST + 2, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(Menu.FIRST + 3, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Always returns an intent. It prefers the service's now-playing text unless that is empty or
	 * equals no_track, and appends item.getUri() when shouldShareUri() holds. Otherwise it describes the local
	 * current item. The fallback is listening_to with the app title.
	 */
	private Intent createShareIntent() {
		Intent share = null;
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
		} else {
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				// -1 means no current track, which leaves the message empty for the fallback
				// below.
				if (index != -1) {
					message = describeItem(playlist.getCurrentItem());
				}
			}
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(android.content.Intent.EXTRA_TEXT, message);
		return share;
	}

	/**
	 * refreshInProgress stands for a request still waiting for the menu, not for a visible
	 * spinner. With the item present the spinner is set and the flag cleared; without it the flag
	 * is set so onCreateOptionsMenu can call back here.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Also clears any request still waiting in refreshInProgress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Takes the mode from the local playlist, then from the service, and falls back to SEQUENTIAL;
	 * the saved PLAYLIST_MODE preference is not read here.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					// Use default
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * The share intent is built once, when the menu is created, so it holds the now-playing text
	 * from that moment. The refresh item is kept only when needRefreshAction is set, and a waiting
	 * spinner request is replayed through showRefreshProgress.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
        ActionBarHelper.addMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track info task with interruption, drops the pending item and the service
	 * reference, and releases the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Row plus listOffset gives the playlist index; a negative result plays nothing, but super is
	 * still called.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int realPosition, long id) {
		int playPosition = listOffset + realPosition;
		if (playPosition >= 0) {
			playTrack(playPosition);
			Analytics.trackEvent("Radio", "Play", "Radio43296");
		}
		super.onListItemClick(listView, view, realPosition, id);
	}

	/**
	 * The shuffle cases leave done false, so those items also go on to ActionBarHelper.handleMenuItem and
	 * super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done = false;
		switch (item.getItemId()) {
			case R.id.stop:
				done = true;
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.refresh:
				done = true;
				// Saving the scroll first lets refreshList put the list back at the same row
				// afterwards.
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio43296");
				Analytics.trackError("Radio", "Refresh", null);
				break;

			case R.id.share:
				Intent share = createShareIntent();
				startActivity(share);
				done = true;
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				// The repeat items count as handled only with a playlist; without one they fall
				// through to ActionBarHelper and super.
				if (playlist != null) {
					done = true;
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					done = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					done = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;

			case R.id.goto_current_track:
				done = true;
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

		}
		return  done || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and player state on every pause; retainingInstance is reset here
	 * and set again in onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For track info, a null or empty field hides its heading, divider line and text together. For
	 * the loading dialog, the loader is chosen as follows: StreamStatsTask for a live stream,
	 * RemoteInfoTask when isAsset() is false, otherwise MetadataTask on an asset.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
            // Filled only while showingTrackInfo holds and the layout was inflated; otherwise the
            // dialog keeps its previous contents.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty title shows track_has_no_title rather than hiding the title
                        // row.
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
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll offset is applied in a posted runnable, after this
                            // method returns, rather than inline.
                            scrollView.post(new Radio43296ScrollRestorer(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem selectedAudioItem = pendingTrackInfoItem;
			if (selectedAudioItem != null) {
				// Each loader gets a listener holding this activity and the item, and is stored in
				// trackInfoLoader so onDestroy can cancel it.
				if (selectedAudioItem.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = selectedAudioItem;
					Radio43296StreamStatsListener loadListener = new Radio43296StreamStatsListener(this, selectedAudioItem);
					StreamStatsTask streamStatsTask = new StreamStatsTask(loadListener);
					trackInfoLoader = streamStatsTask;
					streamStatsTask.execute(selectedAudioItem.getUri());
				} else {
					pendingTrackInfoItem = selectedAudioItem;
					Radio43296MetadataListener resultListener = new Radio43296MetadataListener(this, selectedAudioItem);
					if (!selectedAudioItem.isAsset()) {
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(resultListener);
						trackInfoLoader = remoteInfoTask;
						remoteInfoTask.execute(selectedAudioItem.getUri());
					} else {
						MetadataTask metadataTask = new MetadataTask(resultListener);
						trackInfoLoader = metadataTask;
                        String fileName = selectedAudioItem.getUri();
                        // The asset path is folder, '/', then the uri: folder "F" and uri "t.mp3"
                        // give "F/t.mp3", and an empty folder leaves the uri alone. Without a
                        // playlist the folder used in onCreate is assumed.
                        String folder = playlist != null ? playlist.getFolder() : "Radio43296/radio_playlist_302322_315366_43296";
                        if (folder != null && !"".equals(folder)) {
                            fileName = folder + '/' + fileName;
                        }
						try {
							AssetManager manager = getAssets();
							// openFd throws an IOException when the asset is missing or stored
							// compressed; the loader and pending item are then cleared and a
							// fallback runnable is posted with the item.
							AssetFileDescriptor fd = manager.openFd(fileName);
							metadataTask.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio43296TrackInfoFallback(this, selectedAudioItem));
							}
						}
					}
				}
			} else {
				// No pending item means nothing to load: an error toast is posted and the failure
				// is tracked.
				if (handler != null) {
					handler.post(new Radio43296TrackInfoErrorToast(this));
				}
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

	/**
	 * Only expandable playlists act here: an EXPANDED status starts a fresh expand, SAVED reloads
	 * with a one-day maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio43296_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 1000 * 60 * 60 * 24;
				loadPlaylist(maxAge);
			}
		}
	}

	/**
	 * The list state is kept in listState until onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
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

    private boolean retainingInstance;
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys written here must match the ones onCreate reads. TrackInfoScrollY is written only while
	 * the info dialog shows, so otherwise onCreate gets its default 0, and GettingTrackInfo is
	 * written only with a pending item.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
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

	/**
	 * Refreshes the player type, binds to AudioService unless already connected or requested, and
	 * registers the three receivers. updateNowPlaying runs last so the screen reflects the service
	 * when it is already attached.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // Get Player type from the preferences
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !bindRequested) {  // Bind to service
			bindRequested = true;  // Bind now, unbind in onStop() and check this to avoid double-binding
			Intent intent = new Intent("com.mivorio.dev315366.app302322.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// Service broadcasts for state, now-playing text, position, track and errors;
			// CATEGORY_DEFAULT is added to the filter as well.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio43296AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio43296SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Manager broadcasts for a loaded, unloaded, saved or expanded playlist and for
			// errors.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio43296PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateNowPlaying();
		Analytics.startScreen(this, "Radio");
	}

	/**
	 * The playlist is saved only when it is expandable and Radio43296_PlaylistManager.isSavingOrExpanding(this) is
	 * false. Cached title view and seek bar are dropped, because they are looked up again after
	 * restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio43296_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true /* mayInterruptIfRunning */);
			cacheRefreshTask = null;
		}
		// Unbinds even when a bind was only requested, since each bindService call must be paired
		// with unbindService even before the connection arrives.
		if (serviceConnected || bindRequested) {
			unbindService(audioServiceConnection); // call to detach from the service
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
		trackTitleView = null;
		seekBar = null;
		// Also drops any spinner request still waiting for the menu.
		hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.stopScreen(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

} // end activity
