/*
 * Holds one MediaPlayer at a time and the Playlist it plays from, driven by start intents through
 * onStartCommand. Play, next and previous move the playlist's index and call playCurrent.
 * playCurrent releases the old player, broadcasts the new track and prepares a fresh player
 * asynchronously until onPrepared starts it. Every state change goes through setState, which
 * mirrors it into the playlist and broadcasts STATE_CHANGED. While playing, positionSender
 * broadcasts the position each second, and completion and errors feed back into playCurrent or
 * stop.
 */
package com.mivorio.dev315366.app302322;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist a screen hands over (setPlaylist) with MediaPlayer: streams and remote files
 * by URL, assets through their file descriptor (folder/uri). Screens bind to it, start it with the
 * actions its getters return and follow the broadcasts it sends.
 */
public class AudioService extends Service
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String PACKAGE = "com.mivorio.dev315366.app302322";

	/**
	 * Bound to the looper of the thread that creates the service; positionSender runs there.
	 */
	private final Handler handler = new Handler();
	private Playlist playlist;
	private MediaPlayer player;
	/**
	 * True only between onPrepared and the next release; getCurrentPosition reads the player only
	 * while it is true.
	 */
	private boolean prepared;
	/** The track the service is on; null while idle (nothing played yet, or after resetPlayer). */
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	/** Set by the screens and handed to the playlist; the service applies ONE_TRACK itself. */
	private RepeatMode repeatMode = RepeatMode.OFF;
	/** Whether a play intent for the paused track resumes it; see setStartPlaying. */
	private boolean startPlaying;
	/** Sends POSITION_CHANGED every second while playing. */
	private final Runnable positionSender = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling itself once the state leaves Playing; release also removes any
			// pending run.
			if (isPlaying()) {
				Intent intent = new Intent(PACKAGE + ".broadcast.POSITION_CHANGED");
				intent.putExtra(PACKAGE + ".extra.SEEK_POSITION", getCurrentPosition());
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (getPlayAction().equals(action)) {
			// A missing TRACK_INDEX extra means track 0.
			play(intent.getIntExtra(PACKAGE + ".extra.TRACK_INDEX", 0));
		} else if (getPauseAction().equals(action)) {
			// Pausing is ignored unless playing; it marks the track resumable, so a later PLAY of
			// the same track continues from the pause point.
			if (state == PlayerState.Playing) {
				player.pause();
				startPlaying = true;
				setState(PlayerState.Paused);
			}
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getNextAction().equals(action)) {
			if (playlist != null) {
				playlist.next(AdvanceMode.MANUAL);
				playCurrent();
			}
		} else if (getPreviousAction().equals(action)) {
			if (playlist != null) {
				playlist.previous();
				playCurrent();
			}
		}
		// With START_NOT_STICKY, a killed service is not restarted by the system with a null
		// intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void play(int index) {
		if (	playlist == null
			||	!playlist.isValidIndex(index)) {
			return;
		}
		// Only a paused, resumable player asked for the same uri continues in place; any other
		// request starts the track over through playCurrent.
		if (	state == PlayerState.Paused
			&&	startPlaying
			&&	AudioItem.isSameItem(playlist.getItem(index), currentItem)) {
			player.start();
			setState(PlayerState.Playing);
			// Removing first keeps a single positionSender in the queue.
			handler.removeCallbacks(positionSender);
			handler.post(positionSender);
			return;
		}
		playlist.setCurrentIndex(index);
		playCurrent();
	}

	/** Starts the playlist's current item from the beginning; with none, the service stops. */
	private void playCurrent() {
		// The previous player is released before a new one is made, so at most one MediaPlayer is
		// held.
		release();
		AudioItem item = playlist.getCurrentItem();
		if (item == null) {
			setState(PlayerState.Stopped);
			return;
		}
		currentItem = item;
		sendBroadcast(new Intent(PACKAGE + ".broadcast.TRACK_CHANGED"));
		Intent text = new Intent(PACKAGE + ".broadcast.NOW_PLAYING_TEXT_CHANGED");
		text.putExtra(PACKAGE + ".extra.NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(text);
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				// Asset tracks are opened as folder/uri inside the app's assets; the descriptor
				// can be closed once setDataSource has returned.
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				player.setDataSource(item.getUri());
			}
			// Preparing is announced before prepareAsync, so the Playing from onPrepared always
			// follows it.
			setState(PlayerState.Preparing);
			player.prepareAsync();
		} catch (IOException e) {
			fail("Unable to play " + item.getUri() + ": " + e.getMessage());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Marks the position as readable, starts playback and begins the position broadcasts.
		prepared = true;
		mp.start();
		setState(PlayerState.Playing);
		handler.post(positionSender);
	}

	/**
	 * At the end of a track: ONE_TRACK plays it again; else the playlist moves on after its shuffle
	 * and repeat modes, and the service stops where it can't move on (the last track, repeat OFF).
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (repeatMode != RepeatMode.ONE_TRACK) {
			// For example, on the last of three tracks with repeat OFF, if next leaves the index
			// at 2 the service stops; with ALL_TRACKS, an unchanged index plays that track again.
			int ended = playlist.getCurrentIndex();
			playlist.next(AdvanceMode.MANUAL);
			if (	playlist.getCurrentIndex() == ended
				&&	repeatMode != RepeatMode.ALL_TRACKS) {
				stop();
				return;
			}
		}
		playCurrent();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("Unable to play " + currentItem.getUri() + " (error " + what + ", " + extra + ")");
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void fail(String message) {
		// Stops first, so listeners see STATE_CHANGED with Stopped before the ERROR broadcast that
		// carries the message.
		stop();
		Intent intent = new Intent(PACKAGE + ".broadcast.ERROR");
		intent.putExtra(PACKAGE + ".extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	private void stop() {
		release();
		setState(PlayerState.Stopped);
	}

	private void release() {
		handler.removeCallbacks(positionSender);
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	private void setState(PlayerState newState) {
		state = newState;
		// The playlist keeps a copy of the state; without a playlist only the broadcast goes out.
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		Intent intent = new Intent(PACKAGE + ".broadcast.STATE_CHANGED");
		// The state travels by name(), so receivers compare it against PlayerState names.
		intent.putExtra(PACKAGE + ".extra.STATE", newState.name());
		sendBroadcast(intent);
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/** The playlist takes the service's repeat mode, so its next and previous follow it. */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		if (playlist != null) {
			// A newly set playlist takes the service's current repeat mode.
			playlist.setRepeatMode(repeatMode);
		}
	}

	/**
	 * The playlist or its index changed: point its current index back at the track the service is
	 * on, when it holds it, so next and previous go on from there.
	 */
	public void refreshPlaylist() {
		// When indexOf gives -1 (no playlist, or the track is not in it), the index is left as the
		// playlist set it.
		int index = playlist != null ? playlist.indexOf(currentItem) : -1;
		if (index != -1) {
			playlist.setCurrentIndex(index);
		}
	}

	/**
	 * Whether a play intent for the paused track resumes it (pausing sets it) rather than starting
	 * it over.
	 */
	public void setStartPlaying(boolean startPlaying) {
		this.startPlaying = startPlaying;
	}

	public String getPlayAction() {
		return PACKAGE + ".audio.action.PLAY";
	}

	public String getPauseAction() {
		return PACKAGE + ".audio.action.PAUSE";
	}

	public String getStopAction() {
		return PACKAGE + ".audio.action.STOP";
	}

	public String getNextAction() {
		return PACKAGE + ".audio.action.NEXT";
	}

	public String getPreviousAction() {
		return PACKAGE + ".audio.action.PREVIOUS";
	}

	/** The current track's title, or its uri when it has none; empty with no current track. */
	public String getNowPlayingText() {
		if (currentItem == null) {
			return "";
		}
		String title = currentItem.getTitle();
		// A null or empty title falls back to the uri, so a stream without a title still shows its
		// address.
		return title != null && title.length() > 0 ? title : currentItem.getUri();
	}

	/** Position in the track in ms; -1 when unknown (nothing prepared). */
	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** Idle: no track yet, so a screen starts its track 0. */
	public boolean isIdle() {
		return currentItem == null;
	}

	public boolean hasCurrentTrack() {
		return currentItem != null;
	}

	/** Whether the current track comes over the network rather than from the assets. */
	public boolean isStreaming() {
		return currentItem != null && !currentItem.isAsset();
	}

	/**
	 * Stops the player and forgets its track, so the service is idle again.
	 */
	public void resetPlayer() {
		stop();
		// Clearing currentItem after stop makes isIdle true and keeps the pause-resume path from
		// matching any track.
		currentItem = null;
	}

	public PlaylistMode getPlaylistMode() {
		// With no playlist, the mode reads as SEQUENTIAL.
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public PlayerState getPlayerState() {
		return state;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}
}
