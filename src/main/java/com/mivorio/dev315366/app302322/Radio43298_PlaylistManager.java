/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the work by action string and reporting each outcome as a broadcast. A loaded or
 * expanded playlist is kept in the static currentPlaylist, which EXPAND and SAVE read, so a LOAD
 * or setPlaylist must come first. Every state change goes through setStatus, which also writes it
 * to shared preferences so the static status checks work from any context. CANCEL is caught in
 * onStartCommand on the main thread and sets flags that the worker checks between steps.
 */
package com.mivorio.dev315366.app302322;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio43298_PlaylistManager extends IntentService {
	/**
	 * broadcastError and the NOT_LOADED broadcast read this field, so setStatus must run before
	 * them; volatile because the main thread reads it in onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Latest load or save object, kept so a cancel from the main thread can reach the one in
	 * progress.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Survives after an expand ends, so a later LOAD in the same instance also checks its
	 * isCancelled.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set only by CANCEL and never reset, so every later intent in this instance reports a cancel.
	 */
	private volatile boolean cancelled;
	private static Playlist currentPlaylist;

	public Radio43298_PlaylistManager() {
		super("Radio43298_PlaylistManager");
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	private Playlist loadPlaylist(String filename, long timeToLiveMillisecs) {
		Playlist result = null;

		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// The time is read before the load, so age counts from when the load started.
					// Example: with the default limit of 86,400,000 ms, a file stamped 3,600,000
					// ms earlier is FRESH and one stamped 90,000,000 ms earlier is STALE. A future
					// timestamp gives a negative age, which is STALE, and a limit of zero or less
					// accepts any age.
					long age = now - playlistFile.timestamp;
					if ((timeToLiveMillisecs <= 0) || (age >= 0 && age <= timeToLiveMillisecs)) {
						result = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException exception) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException exception) {
				exception.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// Null when the file is stale, missing, failed or cancelled. If load ends cancelled
		// without throwing, the status stays LOADING.
		return result;
	}

	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Reads the name and key that setStatus writes and returns UNKNOWN if nothing is stored
		// yet; valueOf throws IllegalArgumentException for text that is not a constant name.
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			String stringValue = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(stringValue);
		}

		return result;
	}
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the write and falls through to
		// ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				Intent localIntent = new Intent();
				localIntent.setAction("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_SAVED");
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(localIntent);
				return;
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so the stored status is in place before any broadcast that
		// follows.
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	private void broadcastError(String filename, String playlistID) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(localIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING counts as both loading and saving, so both checks report busy during an
		// expand.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	// Service lifecycle events ------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		// A save is left to finish, while a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistFile != null) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				playlistFile.cancelReason = CancelReason.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	// Intent handling -----------------
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		String filename;
		Resources resources;
		Playlist playlist;
		long timeToLiveMillisecs;
		Intent localIntent;
		String playlistID;
		boolean shouldSavePlaylist = false;

		if (intent != null) {
			action = intent.getAction();
			if ("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
				timeToLiveMillisecs = intent.getLongExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, timeToLiveMillisecs);
					// Any cancel signal overrides the load result, even when a playlist was read.
					if (cancelled ||
							(playlistFile != null && playlistFile.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								localIntent = new Intent();
								localIntent.setAction("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_LOADED");
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only after an uncancelled load
								// returns one.
								currentPlaylist = playlist;
								localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(localIntent);
							}
						} else {
							localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries whatever status loadPlaylist set, such as STALE, NOT_FOUND
							// or ERROR_LOADING.
							localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS", status.name());
							localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(localIntent);
						}
					}
				}
			} else if ("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = currentPlaylist;
				if (playlist != null) {
					playlistID = playlist.getId();
					// A missing ID extra defaults to 0, which names no resource, so getStringArray
					// throws NotFoundException and the expand ends as ERROR_EXPANDING.
					int filesResID = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResID = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResID = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResID = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
					// A null filename passes this test because "".equals(null) is false;
					// savePlaylist then rejects it with ERROR_SAVING.
					shouldSavePlaylist = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						resources = this.getResources();
						if (resources != null) {
							expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								try {
									String[] files = resources.getStringArray(filesResID);
									String[] titles = resources.getStringArray(titlesResID);
									String[] descriptions = resources.getStringArray(descriptionsResID);
									String[] trackTypes = resources.getStringArray(trackTypesResID);
									// Copies the current playlist's fields and tracks into a new
									// builder, then passes the four resource arrays to addTracks.
									playlist = expander.
											withDescription(playlist.getDescription()).
											withImageUrl(playlist.getImageUrl()).
											withAuthor(playlist.getAuthor()).
											withTracks(playlist.getTracks()).
											addTracks(files, titles, descriptions, trackTypes).
											build();
								} catch (Resources.NotFoundException exception) {
									exception.printStackTrace();
									playlist = null;
								}
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// Checked before the result, so a cancel during the build wins even if build
					// returned a playlist.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(localIntent);
						}

						// Receivers get EXPANDED first, then a SAVED or ERROR broadcast from
						// savePlaylist.
						if (shouldSavePlaylist) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				playlist = currentPlaylist;
				filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Runs on the main thread while the worker may be busy, so it can flag work already
			// running; the intent is still queued, and onHandleIntent ignores it.
			if ("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.cancelReason = CancelReason.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
