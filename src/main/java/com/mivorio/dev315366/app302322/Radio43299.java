/*
 * Shows a radio playlist as a list and drives playback by sending action intents to AudioService,
 * which it also binds to so it can read state and hand over the shown playlist. The playlist comes
 * either straight from resource arrays or, when expandable, from Radio43299_PlaylistManager, which
 * loads, saves and expands it in the background. Broadcasts from that manager, the audio service
 * and the ringtone service reach receivers registered in onStart and removed in onStop. Because
 * the service connection and the playlist arrive asynchronously, most methods test playlist and
 * audioService for null. Track info and refresh state survive recreation through the saved bundle.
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
 * List activity that owns the playlist view and the playback controls and acts as their click
 * listener. onCreate attaches it to play, pause and stop, and onClick also handles prev, next,
 * shuffle and repeat ids. Helper objects built with this (connections, receivers, listeners,
 * runnables) reach back into the package-private fields such as audioService, playlist and
 * needsListRefresh.
 */
public class Radio43299 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Added to adapter row positions, from list clicks and context-menu item ids, to turn a row
	 * position into a playlist index.
	 */
	private int listOffset;
	/**
	 * List view state set either in onSaveInstanceState or from the restored bundle; onResume
	 * applies it once and then clears it.
	 */
	private Parcelable listState;
	private static boolean sFirstLaunch = true;
	/**
	 * When true, the next updateListAdapter call that has both a playlist and a service may start
	 * track 0, and then resets it; onCreate starts it at false.
	 */
	boolean needsListRefresh;
	/**
	 * Item whose info dialog 3 is loading. It is saved under GettingTrackInfo so a recreated
	 * activity knows a lookup was under way, and it is cleared when the asset lookup fails or the
	 * activity is destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	private MenuItem refreshMenuItem;
	/**
	 * True while a refresh spinner is wanted but the refresh menu item does not exist yet;
	 * onCreateOptionsMenu shows the spinner later when it sees this flag.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the options menu keeps the refresh item; onCreate derives it from
	 * playlistExpandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	
	/**
	 * -1 means the theme is not resolved yet; onCreate asks ActionBarHelper for it only in that
	 * case.
	 */
	int themeId = -1;
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	private View trackInfoView;
	/**
	 * showingTrackInfo marks dialog 2 as open, the strings below fill its rows, and
	 * trackInfoScrollY is the description scroll offset; all of them go into the saved bundle and
	 * are read back in onCreate.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	Playlist playlist;
	
	private ImageButton	playButton;
	private ImageButton	pauseButton;
	private ImageButton	stopButton;
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;
	String statusText;

	private	Radio43299PlaylistManagerReceiver playlistManagerReceiver;
	private	boolean retainingInstance;
	private	ImageView backgroundImage;

	private PlayerType playbackSource = PlayerType.STREAM;

	private Toast	statusToast = null;

	AudioService					audioService;
	/**
	 * bindRequested marks that bindService was already called, so onStart and playTrackAt do not
	 * bind a second time and onStop knows it must unbind even before the connection completes.
	 */
	boolean							serviceBound = false;
	private boolean					bindRequested = false;
	private Radio43299AudioServiceReceiver	audioServiceReceiver;
	
	AudioCacheService audioCacheService;
	
	private Radio43299SetRingtoneReceiver		setRingtoneReceiver;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareVisible = false;

	private Radio43299CacheRefreshTask cacheRefreshTask;
	TrackInfoTask trackInfoTask;
	
	boolean blinkVisible = false;
	
	/**
	 * Posts the track-info fallback and error-toast runnables so they run after onPrepareDialog
	 * has returned.
	 */
	private final Handler uiHandler = new Handler();
	
	CacheStore				cacheStore;
	boolean					cacheServiceBound;

	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	/**
	 * The audio connection is the one passed to every bindService and unbindService call in this
	 * activity.
	 */
	private ServiceConnection audioServiceConnection = new Radio43299AudioConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio43299CacheConnection(this);
	/**
	 * timeBlinker toggles the current-time view through its runnable; updatePlaybackUi posts
	 * positionUpdater 1000 ms later while the service is playing.
	 */
	BlinkTimer timeBlinker = new BlinkTimer(new Radio43299BlinkRunnable(this));
	Runnable positionUpdater = new Radio43299ProgressUpdater(this);

	/**
	 * Delegates to TimeFormatter, the same formatter updatePlaybackUi uses for the current-time
	 * text.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * The repeat mode the audio connection hands to AudioService.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Ask the playlist manager to expand the playlist, showing an
	 * indeterminate progress indicator.
	 * 
	 */
	final void expandPlaylist() {
		// The playlist is built with path and modes but without tracks, and handed to the manager
		// through its static setPlaylist. The extras pass the resource-array ids for files,
		// titles, descriptions and types, plus the target file name, and SAVE_AFTER_EXPANDING asks
		// for a save afterwards.
		Intent i = new Intent("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.action.EXPAND",
								null,
								getApplicationContext(),
								Radio43299_PlaylistManager.class);
		Playlist p = new PlaylistBuilder(	this)
			.setPath("Radio43299/radio_playlist_302322_315366_43299")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(getClass().getName())
			.build();
		// If the build returns null the old playlist stays: the user gets a toast and the adapter
		// is pointed at the current playlist again.
		if (p != null) {
			Radio43299_PlaylistManager.setPlaylist(p);
			i.putExtra(	"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID",
						R.array.Radio43299_track_files);
			i.putExtra(	"com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID",
						R.array.Radio43299_track_titles);
			i.putExtra(	"com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Radio43299_track_descriptions);
			i.putExtra(	"com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						R.array.Radio43299_track_types);
			i.putExtra(	"com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME",
						"Radio43299_playlist.json");
			i.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			// The spinner stays until hideRefreshProgress is called; onStop also hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(	this,
							R.string.unable_to_expand_playlist,
							Toast.LENGTH_LONG)
					.show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Returns the playlist mode to use. The configured mode is SEQUENTIAL; the
	 * loaded playlist's or the audio service's mode would only be used if no
	 * mode were configured.
	 * 
	 * @return The determined or default playlist mode
	 */
	final PlaylistMode getPlaylistMode() {
		// m starts null, so the fallback chain always runs: the activity's playlist wins, then the
		// bound service's mode, and SEQUENTIAL only when both are absent. A playlist that itself
		// returns null passes that null on to the caller.
		PlaylistMode m = null;
		if (m == null) {
			if (playlist != null) {
				m = playlist.getPlaylistMode();
			} else if (audioService != null) {
				m = audioService.getPlaylistMode();
			} else {
				m = PlaylistMode.SEQUENTIAL;
			}
		}
		return m;
	}

	/**
	 * Use the preferences manager to save the list's scroll position and,
	 * if possible,the current track.
	 */
	private void saveListPosition() {
		// Stores the first visible row and its pixel top so setSelectionFromTop in
		// updateListAdapter can put the list back exactly. Example: row 12 scrolled 30 px under
		// the top saves listIndex 12 and listTop -30; an empty list has no child 0 and saves a top
		// of 0.
		int i = getListView().getFirstVisiblePosition();
		View	v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", top);
				// Player state and current track are written only when a playlist exists; the two
				// list keys are written regardless.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the position is stored before onPause or the
				// refresh action continues.
				editor.commit();
			}
		}
	}

	/**
	 * Determines if the selected playlist is already playing.
	 * 
	 * @return true if this playlist is currently playing; otherwise, false
	 */
	final boolean isPlayingThisPlaylist() {
		// Identity is decided by Playlist.isSamePlaylist against the service's playlist. A missing
		// service or playlist always counts as not playing this one.
		if (	audioService != null
			&&		playlist != null
			&&		playlist.isSamePlaylist(audioService.getPlaylist())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false only if a TelephonyManager is available and reports no
	 * phone type; otherwise returns true.
	 * 
	 * @return true unless the device is known to have no phone.
	 */
	private boolean isPhone() {
		// A missing telephony service counts as a phone, so only a device that reports
		// PHONE_TYPE_NONE is treated as having no phone; setTrackAs and the context menu use this
		// to keep ringtone setting away from such devices.
		TelephonyManager tm =	(TelephonyManager)
									getSystemService(Context.TELEPHONY_SERVICE);
		if (	tm == null
			||		tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns a SEND intent for the relevant share mime type.
	 * 
	 * @return An intent configured to share the relevant message.
	 */
	private Intent createShareIntent() {
		// Text comes from the first source that yields something: the service's now-playing text
		// (skipped when it equals the no_track string) plus the current item's URI if it may be
		// shared; then the activity playlist's current item through buildTrackLabel; finally
		// listening_to with the app title. Example: now playing Foo with a shareable item gives
		// listening_to(Foo), a space, then the URI.
		String shareText = "";
		if (	audioService != null
			&&		audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (	title != null
				&& title.length() > 0
				&& !title.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (	item != null
				&& item.shouldShareUri()) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}
				shareText = shareText + item.getUri();
			}
		} else if (		playlist != null
					&& playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			shareText = buildTrackLabel(item);
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, shareText);
		return i;
	}

	/**
	 * Builds "title (artist, album, year)", leaving out empty parts, then
	 * appends the URI if the item shares it. Example: title "Song", no artist, album "A", year
	 * "1999" gives "Song (A, 1999)". An untitled item uses its URI alone, with no tags. The result goes through
	 * listening_to, except that an empty text gives "".
	 */
	private String buildTrackLabel(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (	text == null
					|| text.length() == 0) {
				if (	item.getUri() != null
						&&		item.getUri().length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			} else {
				String	artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Example: title Song, artist Ann, no album, year 2001 gives Song (Ann, 2001);
				// with artist only it gives Song (Ann).
				if (	haveArtist
					||		haveAlbum
					||		haveYear) {
					String tag = text + " (";
					if (haveArtist) {
						tag = tag + artist;
						if (haveAlbum) {
							tag = tag + ", " + album;
						}
						if (haveYear) {
							tag = tag + ", " + year;
						}
					} else if (haveAlbum) {
						tag = tag + album;
						if (haveYear) {
							tag = tag + ", " + year;
						}
					} else if (haveYear) {
						tag = tag + year;
					}
					text = tag + ")";
				}
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			}
		}
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Show the refresh progress indicator, or remember to show it once the
	 * refresh menu item exists.
	 */
	private void showRefreshProgress() {
		// Once the spinner is attached the pending flag is cleared, so a later onCreateOptionsMenu
		// does not attach it again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Detaches the spinner if the menu item exists and always drops a pending request, so a later
	 * menu creation will not show one.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Update the user interface so that it reflects the current track's position
	 * and status. Also shows and hides other relevant controls.
	 */
	final void updatePlaybackUi() {
		// Does nothing unless the bound service is playing this activity's playlist, so playback
		// of another playlist leaves these controls untouched. trackTitleView doubles as a flag:
		// it is null after playTrackAt or onStop, and setTrackTitle then fetches the view and
		// writes the now-playing text once. A position of -1 shows 0:00.
		if (	audioService != null
			&&	isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getCurrentPosition();
				if (pos != -1) {
					setCurrentTime(TimeFormatter.format(pos));
				} else {
					setCurrentTime("0:00");
				}
				if (	audioService.isPlaying()
					&&	currentTimeView != null) {
					// The updater is posted once, 1000 ms ahead, and only while playing and only
					// when the time view exists.
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Update the play and pause buttons according to whether the audio service
	 * is playing and the selected playlist is playing. 
	 * 
	 * @param playing	Whether the audio service is playing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Play is shown and pause hidden unless the service is playing and its playlist is this
		// one; both button views are looked up lazily and cached.
		boolean playingThis =		playing
									&& isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playingThis) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playingThis) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Start playing the track at the given position. Save the position in
	 * the current playlist and start the service. If the service has already
	 * been bound update the UI. Otherwise, bind the service.
	 * 
	 * @param position
	 */
	void playTrackAt(int position) {
		// The same position indexes both the playlist and the adapter that wraps it. The
		// playlist's current index moves even when nothing is started, which happens if the
		// adapter has no item there or the service is not connected.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item =	(AudioItem)
								getListAdapter().getItem(position);
		if (	item != null
			&&	audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setStartPlaying(false);
			Intent		i = 
							new Intent(
								audioService.getPlayAction(),
								null,
								this,
								audioService.getClass());
			i.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX", position);
			startService(i);
			// Clearing the cached title view makes the next updatePlaybackUi write the new
			// now-playing text.
			trackTitleView = null;
			// If not yet bound, the play intent is reused for binding and bindRequested keeps
			// onStart from binding again; if bound, the UI is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Update the user interface to reflect the new current time.
	 * 
	 * @param time	The new current time as a string, already formatted.
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	/**
	 * Returns the display label for a ringtone type.
	 * 
	 * @param ringtoneType
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		// Only the three RingtoneManager types have labels; any other value throws
		// IllegalArgumentException, including when setTrackAs builds one of its error toasts.
		String type;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			type = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			type = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			type = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return type;
	}

	/**
	 * Update the title of the currently playing audio.
	 * 
	 * @param title
	 */
	void setTrackTitle(String title) {
		// statusText is kept even when the view is missing, so onSaveInstanceState can carry it
		// and onCreate can reapply it.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and a file exists at the
	 * path the cache service maps it to; a null or empty URI gives false without calling the
	 * service.
	 */
	boolean isCachedFileAvailable(String uri) {
		return	audioCacheService != null
				&&	uri != null
				&&	uri.length() > 0
				&&	new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hand the given playlist to the audio service, keeping the service's
	 * current track selected in it where possible.
	 * 
	 * @param list
	 */
	void syncServicePlaylist(Playlist list) {
		// When the service's playlist is the activity's own playlist object, only the player state
		// is copied before the handover. Otherwise, a playlist that is not the same as list makes
		// the method return without touching the service. For the same playlist, the playing item
		// is located in list: the service playlist's index is kept if it still holds that item,
		// else the item is searched by identity, then by URI. Example: service at index 4 playing
		// X, X found at index 2 of list, so list's index becomes 2.
		if (	audioService != null
			&&	list != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.isDebugEnabled();
				if (!current.isSameInstance(playlist)) {
					if (!current.isSamePlaylist(list)) {
						return;
					}
					int	listPosition = current.getCurrentIndex();
					if (		listPosition == -1
							||	!AudioItem.isSameItem(	current.getItem(listPosition),
														audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							listPosition = list.indexOf(item);
							if (listPosition == -1) {
								listPosition = list.indexOfUri(item.getUri());
							}
						} else {
							listPosition = -1;
						}
					}
					// An index of -1 or one outside list leaves list's current index as it was.
					if (list.isValidIndex(listPosition)) {
						list.setCurrentIndex(listPosition);
					}
				}
				list.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(list);
			audioService.refreshPlaylist();
		}
	}

	void stopBlinking() {
		// Needs currentTimeView. Without it the blinker keeps running.
		if (	timeBlinker != null
			&&	currentTimeView != null) {
			timeBlinker.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Zeroes the seek bar, looked up lazily and dropped in onStop, and resets the time text.
	 */
	void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void startBlinking() {
		if (timeBlinker != null) {
			timeBlinker.startBlinking();
		}
	}

	/**
	 * Initiate setting a selected audio as the ringtone, notification sound or
	 * alarm sound. 
	 * 
	 * @param listPosition
	 * @param ringtoneType
	 */
	private void setTrackAs(int listPosition, int ringtoneType) {
		// Checks run in order: external storage mounted, a playlist, a valid index, not a live
		// stream, then ringtone only on a phone. Example: a device reporting PHONE_TYPE_NONE that
		// asks for TYPE_RINGTONE gets the unable_to_set_ringtone_on_wifi toast, while the same
		// device can still set a notification sound. The work itself is done by
		// SetRingtoneService, whose result broadcasts setRingtoneReceiver listens for.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem programmaticItem =	playlist.isValidIndex(listPosition)
												?	playlist.getItem(listPosition)
												:	null;
				if (programmaticItem != null) {
					if (programmaticItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,
										getString(
												R.string.unable_to_set_live_stream,
												getRingtoneTypeLabel(ringtoneType)),
										Toast.LENGTH_LONG)
								.show();
					} else if (		isPhone()
								||	ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_ITEM", programmaticItem);
						i.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(i);
					} else {
						Toast.makeText(	this,
										R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(	this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(	this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this,
							getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
							Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Ask the playlist manager to load the saved playlist.
	 * 
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The manager is asked to load Radio43299_playlist.json no older than maxAgeMillis;
		// onCreate passes 86400000 (24 hours) normally and 0 while track info is shown or pending.
		// playlistManagerReceiver listens for the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
		// broadcasts.
		Intent i = new Intent("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.action.LOAD",
								null,
								this,
								Radio43299_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43299_playlist.json");
		i.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/**
	 * Set the audio playlist's repeat mode. If a playlist or service is already
	 * loaded also set the repeat mode on that instance. Use preferences to
	 * write the setting for future use.
	 * 
	 * @param mode			The repeat mode to set.
	 * @param message	A status message to be displayed in the UI.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// The mode is applied to the service and the activity playlist independently, so either
		// may be absent. It is stored in the AudioActivity preferences file, not in the activity's
		// own getPreferences file used for the list position.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
			"com.mivorio.dev315366.app302322.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor =	prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (	message != null
			&&	message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Set the audio playlist's mode. If a playlist or service is already
	 * loaded also set the mode on that instance. Use preferences to
	 * write the setting for future use.
	 * 
	 * @param mode			The playlist mode to set.
	 * @param message	A status message to be displayed in the UI.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		// Unlike setRepeatMode, the mode goes to the playlist the service currently holds, which
		// need not be this activity's playlist.
		Playlist p =		audioService != null
							?	audioService.getPlaylist()
							:	null;
		if (p != null) {
			p.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app302322.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor =	prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (	message != null
			&&	message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Display a 'toast' status message.
	 * 
	 * @param message	The message to display.
	 */
	private void showToast(String message) {
		if (	message != null
			&&	message.length() > 0) {
			// One Toast instance is created lazily and reused; each call only swaps its text and
			// shows it again.
			if (statusToast == null) {
				statusToast =		Toast.makeText(
									this,
									"",
									Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Attach the playlist to the list adapter and restore the saved scroll
	 * position. If requested, start playing the first track.
	 * 
	 * @param listView
	 */
	void updateListAdapter(ListView listView) {
		// The first call creates the PlaylistAdapter; later calls swap the playlist into the
		// existing adapter. The row and offset saved by saveListPosition are applied every time,
		// defaulting to row 0 at offset 0.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(	this,
													playlist,
													R.layout.audio_list_row_radio43299));
			} else 	{
				PlaylistAdapter adapter =	(PlaylistAdapter)
									getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int	savedIndex =		prefs.getInt("listIndex", 0);
				int	savedTop =			prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedIndex, savedTop);
			}
			// Track 0 is started only when the service is idle, or stopped while holding another
			// playlist. The flag is cleared even when nothing plays, but stays set while the
			// playlist or service is missing.
			if (	needsListRefresh
				&&	playlist != null
				&&	audioService != null) {
				boolean	playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
				if (	audioService.isIdle()
					||		(		audioService.isStopped()
								&&	!playingThis)) {
					playTrackAt(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Handle click events
	 */
	@Override
	public void onClick(View v) {
		// Transport actions are sent as intents to the service's class; without a connected
		// service, play, pause and stop do nothing.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// TRACK_INDEX falls back to 0 without a playlist; PLAYER_TYPE 3 is the same
					// value onStart sends when binding.
					i.putExtra("com.mivorio.dev315366.app302322.extra.TRACK_INDEX",				playlist != null
																		?	playlist.getCurrentIndex()
																		:	0);
					i.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
					startService(i);
					Analytics.trackEvent("Radio", "Play", "Radio43299");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only while it plays this playlist, which also
				// guarantees audioService is set; otherwise they move the local selection and
				// redraw the list.
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.previous();
					
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
										R.string.error_no_playlist,
										Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
					
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
										R.string.error_no_playlist,
										Toast.LENGTH_LONG)
								.show();
					}
				}	
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL, including SHUFFLE, switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
									"Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
									"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; without a playlist the
				// cycle starts from OFF.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(	RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(	RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(	RepeatMode.OFF,
									getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handle a selection from the context menu presented in response to a
	 * long click.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the row position set in onCreateContextMenu and the group id picks
		// the action; listOffset is added here to get the playlist index. An id of -1 and unknown
		// groups go to the superclass.
		boolean consumed = true;
		int	itemPosition = item.getItemId();
		if (itemPosition != -1) {
			itemPosition += listOffset;
			int	groupID = item.getGroupId();
			switch (groupID) {
			case 1:
				if (ringtoneAllowed) {
					setTrackAs(itemPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setTrackAs(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setTrackAs(itemPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Builds the same text as createShareIntent's playlist branch, but for the
				// long-pressed row instead of the current track.
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem data = playlist.getItem(itemPosition);
						if (data != null) {
							String shareText = buildTrackLabel(data);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(	this,
											R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(	this,
										R.string.error_no_playlist,
										Toast.LENGTH_LONG)
								.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Dialog 3 reads pendingTrackInfoItem in onPrepareDialog to start the lookup.
			case 6:
				if (playlist != null) {
					AudioItem	data = playlist.getItem(itemPosition);
					if (data != null) {
						data.getTrackType().isLiveStream();
						pendingTrackInfoItem = data;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 differ only in the autoplay flag. Downloads go straight to the
			// connected cache service or, without it, through a DOWNLOAD intent to
			// AudioCacheService; live streams and items that are not downloadable are ignored.
			case 11:
				if (playlist != null) {
					AudioItem	data = playlist.getItem(itemPosition);
					if (data != null) {
						if (	data.isDownloadable()
								&&	!data.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(data.getUri(), false, true);
							} else {
								Intent i =	new Intent(
												"com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);
								i.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI",
											data.getUri());
								i.putExtra(	"com.mivorio.dev315366.app302322.extra.AUTOPLAY",
											true);
								startService(i);
							}
							Analytics.trackEvent("Radio", "Play", "Radio43299");
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem	data = playlist.getItem(itemPosition);
					if (data != null) {
						if (	data.isDownloadable()
								&&	!data.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(data.getUri(), false, false);
							} else {
								Intent i =	new Intent(
												"com.mivorio.dev315366.app302322.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);
								i.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI",
											data.getUri());
								i.putExtra(	"com.mivorio.dev315366.app302322.extra.AUTOPLAY",
											false);
								startService(i);
							}
						}
					}
				}
				break;
			case 13:
				if (	playlist != null
					&&	audioCacheService != null) {
					AudioItem data = playlist.getItem(itemPosition);
					if (data != null) {
						audioCacheService.cancelDownload(data.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the row.
			case 14:
				playTrackAt(itemPosition);
				Analytics.trackEvent("Radio", "Play", "Radio43299");
				break;
			case 15:
				playTrackAt(itemPosition);
				Analytics.trackEvent("Radio", "Play", "Radio43299");
				break;
			// Groups 16 and 17 only pause or stop when the row is the service's current track in
			// this same playlist.
			case 16:
				if (	audioService != null
					&&	playlist != null) {
					boolean	current =	playlist.isSamePlaylist(audioService.getPlaylist())
										&&	playlist.isCurrentIndex(itemPosition);
					if (current) {
						audioService.refreshPlaylist();
						audioService.setStartPlaying(false);
						Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;
			case 17:
				if (	audioService != null
					&&	playlist != null) {
					boolean	current =	playlist.isSamePlaylist(audioService.getPlaylist())
										&&	playlist.isCurrentIndex(itemPosition);
					if (current) {
						audioService.refreshPlaylist();
						audioService.setStartPlaying(false);
						Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;
			// Group 18 resets the player when the row is current and sets the cached position to 0
			// when the cache service is connected; the list redraws whenever either happened.
			case 18:
				if (	audioService != null
					&&	playlist != null) {
					boolean	current = false;
					boolean	updateList = false;
					current = playlist.isSamePlaylist(audioService.getPlaylist())
							&&	playlist.isCurrentIndex(itemPosition);
					if (current) {
						audioService.refreshPlaylist();
						audioService.setStartPlaying(false);
						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(itemPosition), 0);
						}
						updateList = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(itemPosition), 0);
							updateList = true;
						}
					}
					if (updateList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Group 19 deletes the cached copy, directly or through a DELETE intent when the cache
			// service is not connected.
			case 19:
				if (playlist != null) {
					AudioItem data = playlist.getItem(itemPosition);
					if (data != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(data.getUri());
						} else {
							Intent i = new Intent(	"com.mivorio.dev315366.app302322.AudioCache.action.DELETE",
													null,
													getApplicationContext(),
													AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app302322.extra.FROM_URI",
											data.getUri());
							startService(i);
						}
					}
				}
				break;
			default:
				consumed = super.onContextItemSelected(item);
				break;
			}
		} else {
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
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
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the radio controls into the stub, wires play, pause and stop to onClick,
		// applies the theme, restores saved state, then obtains the playlist one of three ways:
		// waiting on a load already running, asking the manager to load, or building it directly
		// from resource arrays.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the ids declared in radio_controls, so findViewById(R.id.play) and the
			// like still reach the inflated views.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView t = (TextView) inflated.findViewById(R.id.track_title);
				if (t != null) {
					// A parse failure is swallowed and the title keeps the layout's colour.
					try {
						t.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}
		if (playButton == null)
			playButton =			(ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
			pauseButton =			(ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
			stopButton =			(ImageButton) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		Analytics.init(this);
		if (themeId == -1) {
			themeId =		ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(	actionBar,
								false,
								sThemeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BackgroundImageLoader.load(	backgroundImage,
							getResources(),
							R.drawable.radio43299_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}
		// trackInfoPending is true when a lookup was in flight or the info dialog was open; it
		// makes loadPlaylist ask for a max age of 0.
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo =		savedInstanceState
									.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem =	(AudioItem) savedInstanceState
									.getParcelable(
										"GettingTrackInfo");
			trackInfoPending =		pendingTrackInfoItem != null
									? true
									: showingTrackInfo;
			trackInfoTitle =		savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum =		savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist =		savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear =			savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =	savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription =	savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY =		savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText =		savedInstanceState
									.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		needsListRefresh = false;
		// A load already running, for example across a rotation, is not restarted; on a fresh
		// start the expandable check is redone, and the spinner is shown if the running job is an
		// expansion.
		if (Radio43299_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				playlistExpandable =		Playlist
												.isExpandable(	this,
													R.array.Radio43299_track_types,
													R.array.Radio43299_track_files);
				needRefreshAction =			playlistExpandable;
			}
			if (Radio43299_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable =		Playlist
											.isExpandable(	this,
												R.array.Radio43299_track_types,
												R.array.Radio43299_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist((	!showingTrackInfo
								&&	!trackInfoPending)
								?	86400000L
								:	0L);
			} else {
				// A playlist that is not expandable is built synchronously from the four resource
				// arrays and bound to the list at once.
				playlist =			new PlaylistBuilder(this)
								.setPath("Radio43299/radio_playlist_302322_315366_43299")
								.loadTracks(	this,
									R.array.Radio43299_track_files,
									R.array.Radio43299_track_titles,
									R.array.Radio43299_track_descriptions,
									R.array.Radio43299_track_types)
								.setExpandMode(	ExpandMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwnerClassName(getClass().getName())
								.build();
				updateListAdapter(list);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AudioServiceHelper.init(this);
		Display display =		((WindowManager) super.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Build a context menu for the selected audio item. 
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,
									View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		// The menu item id stores the raw row position and onContextItemSelected adds listOffset
		// to it. Rows outside the playlist get no entries; the info entry appears only when the
		// item exists, and the ringtone entry also needs isPhone.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo	info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemPosition = info.position + listOffset;
		if (	playlist != null
			&&	playlist.isValidIndex(itemPosition)) {
			AudioItem item = playlist.getItem(itemPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(	6,
							info.position,
							0,
							R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && isPhone()) {
				menu.add(	1,
							info.position,
							0,
							R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(	2,
							info.position,
							0,
							R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(	3,
							info.position,
							0,
							R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(	4,
							info.position,
							0,
							R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Callback to construct a selected dialog.
	 * 
	 * @param id	The identifier of the dialog to create.
	 * @return	The dialog for the requested identifier.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 comes from DialogFactory, 2 is the track info alert built around trackInfoView,
		// and 3 an indeterminate progress dialog shown while the lookup started in onPrepareDialog
		// runs.
		Dialog dialog;
		switch (id) {
		case 0:
			dialog =	DialogFactory.create(this);
			break;
		case 2:
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView =		LayoutInflater
									.from(this)
									.inflate(
										R.layout.audio_track_info,
										null);
			dialog =	new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(	android.R.string.ok,
												new Radio43299TrackInfoCloseListener(this))
							.setOnCancelListener(	new Radio43299TrackInfoCancelListener(this))
							.create();
			break;
		case 3:
			ProgressDialog	p =	new ProgressDialog(this);
			dialog =			p;
			p.setMessage(getString(R.string.getting_track_info));
			p.setIndeterminate(true);
			p.setOnCancelListener(new Radio43299LoadingCancelListener(this));
			break;
		default:
			dialog =		super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the options menu opened from the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With shareVisible false, as initialized, the share item is removed; when shown, its
		// intent is built at menu creation time. The refresh item is kept only when
		// needRefreshAction is set, and keeping it also attaches a spinner requested earlier by
		// showRefreshProgress.
		MenuInflater inflater =			getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareVisible) {
			MenuItem shareItem =			menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sap =
							(ShareActionProvider)
								shareItem.getActionProvider();
				sap.setShareHistoryFileName("share_history.xml");
				sap.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem =		menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem =		null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any track info task so its listener cannot act on a destroyed activity, drops
		// the service reference, and clears the background drawables so the image is no longer
		// held.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service =	audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Receive click events from the list and play the clicked track.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int pos, long id) {
		// Negative playlist indexes are ignored; the superclass is still called.
		int itemPosition = pos + listOffset;
		if (itemPosition >= 0) {
			playTrackAt(itemPosition);
			Analytics.trackEvent("Radio", "Play", "Radio43299");
		}
		super.onListItemClick(list, view, pos, id);
	}

	/**
	 * Callback to handle a user's selection from the options menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not consumed here fall through to ActionBarHelper and then the superclass. The
		// shuffle items set the mode but leave consumed false, so they are offered to both as
		// well; repeat items count as handled only when a playlist exists.
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent i =	new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
				startService(i);
			}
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
				setRepeatMode(	RepeatMode.ONE_TRACK,
							null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;
		case R.id.refresh:
			// The list position is saved first so updateListAdapter can restore it after the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio43299");
			Analytics.trackError("Radio", "Refresh", null);
			consumed = true;
			break;
		case R.id.share:
			Intent i = createShareIntent();
			startActivity(i);
			consumed = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(	this,
							R.string.no_current_track,
							Toast.LENGTH_LONG)
					.show();
			consumed = true;
			break;
		}
		if (!consumed) {
			consumed = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving here lets updateListAdapter restore the scroll position on the next playlist
		// bind.
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Prepares the track info dialog, starts loading track info for the
	 * progress dialog, or prepares the dialog with identifier 0.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled only while showingTrackInfo is set. Each optional field hides its
		// heading, divider and text when empty and shows them otherwise; the title always shows,
		// falling back to track_has_no_title.
		switch (id) {
		case 2:
			if (	showingTrackInfo
				&&	trackInfoView != null) {
				TextView	t =
								(TextView)
									trackInfoView
										.findViewById(R.id.title_text);
				if (t != null) {
					if (	trackInfoTitle == null
						||	trackInfoTitle.length() ==	0) {
						t.setText(getString(R.string.track_has_no_title));
					} else {
						t.setText(trackInfoTitle);
					}
				}
				View	heading;
				View	line;
				t = (TextView) trackInfoView.findViewById(R.id.artist_text);
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				if (		trackInfoArtist == null
						||	trackInfoArtist.length() == 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t!= null){
						t.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoArtist);
						t.setVisibility(View.VISIBLE);
					}
				}
				t = (TextView) trackInfoView.findViewById(R.id.album_text);
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				if (	trackInfoAlbum == null
						||	trackInfoAlbum.length() ==	0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoAlbum);
						t.setVisibility(View.VISIBLE);
					}
				}
				t = (TextView) trackInfoView.findViewById(R.id.year_text);
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				if (	trackInfoYear == null
					||	trackInfoYear.length() == 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoYear);
						t.setVisibility(View.VISIBLE);
					}
				}
				t = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				if (	trackInfoShoutcast == null
					||	trackInfoShoutcast.length() == 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoShoutcast);
						t.setVisibility(View.VISIBLE);
					}
				}
				t = (TextView) trackInfoView.findViewById(R.id.description_text);
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				if (	trackInfoDescription ==	null
					||	trackInfoDescription.length() == 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoDescription);
						t.setVisibility(View.VISIBLE);
						ScrollView	scrollView =	(ScrollView)
													trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted to the scroll view's queue rather than
							// run now, and only when a description is shown.
							scrollView.post(
								new Radio43299ScrollRestorer(
										this,
										scrollView));
						}
					}
				}
			}
			break;
		case 3:
			// The lookup follows the item: live streams get StreamStatsTask on the URI, assets
			// MetadataTask on an asset file descriptor, anything else RemoteInfoTask on the URI.
			// Each is stored in trackInfoTask so onDestroy can cancel it. Example: folder
			// Radio43299/radio_playlist_302322_315366_43299 and URI a.mp3 open
			// Radio43299/radio_playlist_302322_315366_43299/a.mp3.
			if (pendingTrackInfoItem != null) {
				AudioItem	item = pendingTrackInfoItem;
				if (item.getTrackType().isLiveStream()) {
					pendingTrackInfoItem =	item;
					Radio43299StreamStatsListener		infoCallback =
													new Radio43299StreamStatsListener(this, item);
					StreamStatsTask streamStatsTask =	new StreamStatsTask(infoCallback);
					trackInfoTask =		streamStatsTask;
					streamStatsTask.execute(item.getUri());
				} else {
					pendingTrackInfoItem =	item;
					Radio43299MetadataListener			infoCallback =
												new Radio43299MetadataListener(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask =		new MetadataTask(infoCallback);
						trackInfoTask =		metadataTask;
						try {
							String	url = item.getUri();
							String	folder = playlist != null ? playlist.getFolder() : "Radio43299/radio_playlist_302322_315366_43299";
							if (		folder != null
									&&	!"".equals(folder)) {
								 url =		folder + "/" + url;
							}
							metadataTask.execute(getAssets().openFd(url));
						} catch (IOException ex) {
							// When the asset cannot be opened, the pending state is cleared and a
							// fallback built from the item itself is posted.
							ex.printStackTrace();
							trackInfoTask =	null;
							pendingTrackInfoItem =	null;
							if (uiHandler != null) {
								uiHandler.post(
									new Radio43299TrackInfoFallback(
												this,
												item));
							}
						}
					} else {
						RemoteInfoTask remoteTask =		new RemoteInfoTask(infoCallback);
						trackInfoTask =		remoteTask;
						remoteTask.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item an error toast is posted and an analytics error is
				// recorded.
				if (uiHandler != null) {
					uiHandler.post(
							new Radio43299TrackInfoErrorToast(this));
				}
				Analytics.trackError("Radio", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		case 0:
			DialogFactory.prepare(dialog);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on return: EXPANDED repeats the expansion and
		// SAVED reloads the file with a 24-hour max age; other statuses leave the playlist alone.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus	status =	Radio43299_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only stashed here; onResume applies it to the list view.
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
		// Marks a configuration change in progress; onPause clears it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys mirror the reads in onCreate and onRestoreInstanceState. The description scroll
		// offset is written only while dialog 2 is up with its view; otherwise the key is absent
		// and onCreate reads 0.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view =	trackInfoView.findViewById(R.id.scrollview);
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
		// refreshInProgress is stored as StartProgressWhenActionReady so a recreated activity
		// shows the spinner once its menu exists.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds to AudioService once per start cycle, registers the audio, ringtone and playlist
		// manager receivers only if onStop has cleared them, and then refreshes the playback UI
		// from whatever service state is already there.
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playbackSource = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent i = new Intent(
							"com.mivorio.dev315366.app302322.audio.action.START",
							null,
							this,
							AudioService.class);
			i.putExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 3);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter =	new IntentFilter("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app302322.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver =	new Radio43299AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter =	new IntentFilter("com.mivorio.dev315366.app302322.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app302322.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver =	new Radio43299SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter =	new IntentFilter("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver =	new Radio43299PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updatePlaybackUi();
		Analytics.startScreen(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving. Unbinding happens
		// whenever a bind was requested, even before the connection completed, and the receivers
		// are unregistered and nulled so onStart registers fresh ones. The cached title and seek
		// bar views are dropped so they are looked up again.
		if (	playlistExpandable
			&&	!Radio43299_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.stopScreen(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Initiate saving the playlist, e.g. when the UI becomes hidden.
	 * 
	 */
	final void savePlaylist() {
		// Hands the current playlist to the manager through its static setPlaylist before starting
		// the SAVE action for Radio43299_playlist.json; a null playlist is passed on as is.
		Intent i = new Intent("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.action.SAVE",
								null,
								this,
								Radio43299_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", "Radio43299_playlist.json");
		Radio43299_PlaylistManager.setPlaylist(playlist);
		startService(i);
	}
}
