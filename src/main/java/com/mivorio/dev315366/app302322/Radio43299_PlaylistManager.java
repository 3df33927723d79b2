/*
 * Handles playlist requests queued on an IntentService worker thread, choosing load, expand or
 * save by action string and announcing each result by broadcast. The static currentPlaylist holds
 * the last loaded or expanded playlist and is the input to EXPAND and SAVE, so one must be
 * supplied first. setStatus keeps each state both in a field and in shared preferences, which the
 * static getStatus and its isLoading, isExpanding and isSaving wrappers read. A CANCEL intent is
 * handled in onStartCommand on the main thread by setting flags that the worker looks at between
 * steps.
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

public class Radio43299_PlaylistManager extends IntentService {
	/**
	 * Read by broadcastError and the NOT_LOADED broadcast, so the status must be set before them;
	 * volatile since onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Points at the current load or save so a main-thread cancel can mark it.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Kept after an expand finishes, so a later LOAD here also reports a cancel from it.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Only CANCEL sets this, and nothing clears it for the life of the instance.
	 */
	private volatile boolean cancelled;
	private static Playlist currentPlaylist;

	public Radio43299_PlaylistManager() {
		super("Radio43299_PlaylistManager");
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
					// now is taken before loading, so age runs from the start of the load.
					// Example: under the one-day default of 86,400,000 ms, a timestamp 7,200,000
					// ms old is FRESH and one 100,000,000 ms old is STALE. A timestamp after now
					// gives a negative age and counts as STALE, while a limit of zero or below
					// disables the age check.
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
				// A separate status so a missing file is not confused with a failed read.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException exception) {
				exception.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// Null for stale, missing, failed or cancelled files. A cancel without an exception
		// leaves the status at LOADING.
		return result;
	}

	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Uses the same preferences name and key as setStatus and gives UNKNOWN when nothing is
		// stored; valueOf throws IllegalArgumentException if the stored text matches no constant.
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager", Context.MODE_PRIVATE);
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
		// A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING.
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
				localIntent.setAction("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
		// commit is synchronous, so the new status is stored before the next broadcast goes out.
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager", Context.MODE_PRIVATE);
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
		localIntent.setAction("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.ERROR");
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
		// An expand also counts as loading here and as saving in isSaving.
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
		// A running save is allowed to complete; only a pending or running load is marked
		// cancelled.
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
			if ("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
				timeToLiveMillisecs = intent.getLongExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, timeToLiveMillisecs);
					// A cancel from any of these sources is reported even if a playlist was read.
					if (cancelled ||
							(playlistFile != null && playlistFile.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								localIntent = new Intent();
								localIntent.setAction("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_LOADED");
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Only an uncancelled load that returns a playlist replaces the
								// shared one.
								currentPlaylist = playlist;
								localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(localIntent);
							}
						} else {
							localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status left by loadPlaylist, for example STALE,
							// NOT_FOUND or ERROR_LOADING.
							localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS", status.name());
							localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(localIntent);
						}
					}
				}
			} else if ("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = currentPlaylist;
				if (playlist != null) {
					playlistID = playlist.getId();
					// An absent ID extra gives 0, which names no resource, so getStringArray
					// throws NotFoundException and the result is ERROR_EXPANDING.
					int filesResID = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResID = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResID = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResID = intent.getIntExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
					// A null filename passes here because "".equals(null) is false; savePlaylist
					// then rejects it with ERROR_SAVING.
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
									// builder, then hands the four resource arrays to addTracks.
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
					// Tested first, so a cancel during the build takes priority over a built
					// playlist.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							localIntent.putExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(localIntent);
						}

						// The EXPANDED broadcast goes out before the save, which then sends SAVED
						// or ERROR.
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
			} else if ("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				playlist = currentPlaylist;
				filename = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Runs on the main thread, so it can flag work the worker is doing now; the intent is
			// still queued, and onHandleIntent ignores it.
			if ("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.action.CANCEL".equals(action)) {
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
