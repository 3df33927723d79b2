/*
 * Runs when the playback service binds to Radio43297. It stores the service, refreshes the
 * playback controls, and restarts the blinking time when a paused playlist is showing. It then
 * reconciles playlists so the activity and the service end up on one instance. A pending first
 * play, flagged by needsPlaylistRefresh, starts here once binding has completed.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Radio43297 to the playback service and shares one playlist instance between them.
 */
final class Radio43297AudioConnection implements ServiceConnection {
   final Radio43297 radio;

   Radio43297AudioConnection(Radio43297 radio) {
      this.radio = radio;
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      // The binder must be a ServiceBinder, or the cast throws ClassCastException.
      this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
      this.radio.serviceBound = true;
      this.radio.refreshPlaybackUi();
      if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getPlayerState() == PlayerState.Paused) {
         this.radio.timeBlinker.startBlinking();
      }

      if (this.radio.playlist != null && this.radio.audioService != null) {
         Playlist playlist = this.radio.audioService.getPlaylist();
         // An empty service playlist is handled like a missing one and is replaced by the
         // activity's playlist.
         if (playlist != null && playlist.size() != 0) {
            // When the playlists match, the activity adopts the service's instance and the adapter
            // is pointed at it. On a mismatch nothing is swapped.
            if (this.radio.playlist.isSamePlaylist(playlist)) {
               this.radio.playlist = playlist;
               this.radio.audioService.refreshPlaylist();
               // Repeat is forced to OFF in both branches whenever the service's playlist is set
               // or adopted.
               this.radio.audioService.setRepeatMode(RepeatMode.OFF);
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if (adapter != null) {
                  // This keeps the list rows reading the same instance that the service now
                  // updates.
                  adapter.setPlaylist(playlist);
               }
            }
         } else {
            // The service has no playlist or an empty one, so it takes this activity's playlist.
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refreshPlaylist();
            this.radio.audioService.setRepeatMode(RepeatMode.OFF);
         }

         // The pending refresh runs only once both the playlist and the service exist.
         if (this.radio.needsPlaylistRefresh) {
            this.radio.playTrackAt(0);
            // The flag is cleared after playTrackAt(0), so a later reconnect does not start the
            // first track again.
            this.radio.needsPlaylistRefresh = false;
         }
      }

   }

   public final void onServiceDisconnected(ComponentName className) {
      // Only the flag is cleared. The audioService reference stays set.
      this.radio.serviceBound = false;
   }
}
