/*
 * Handles the playlist manager's broadcasts for one Radio43300 screen. A loaded or expanded list
 * is taken from the static Radio43300_PlaylistManager.getPlaylist() and installed into
 * radio.playlist with repeat OFF and the screen's current playlist mode. It is then synced, and
 * the list view is refreshed. The bound audio service gets the new list only when it had no list
 * or was holding the one being replaced. A missing saved list leads to expandPlaylist, and only an
 * ERROR_EXPANDING status affects the UI. The receiver keeps no state of its own; every change
 * lands in fields of radio.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists produced by Radio43300_PlaylistManager. PLAYLIST_NOT_LOADED falls back to
 * expanding, and an expansion error hides the spinner.
 */
public class Radio43300PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Every handled branch reads or writes this activity's fields directly, so the reference must
     * be usable whenever a playlist action arrives.
     */
    final Radio43300 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the literal, so a null action matches no branch and the broadcast is
        // ignored.
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares against the old playlist.
            // The service gets the new one only if it had none or was playing the old one.
            boolean updateService = (radio.audioService != null)
                    && ((radio.audioService.getPlaylist() == null)
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // Repeat is forced to OFF on each installed list, whatever the previous list used.
            final RepeatMode mode = RepeatMode.OFF;
            // Read from the screen before the swap, so the playlist mode of the old list carries
            // over to the new one.
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            // A null result skips every step below, so the old list, the service and the
            // now-playing display all stay as they were.
            final Playlist playlist = Radio43300_PlaylistManager.getPlaylist();

            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setPlaylistMode(playlistMode);
                // The sync runs before the list view is refreshed and before the save, so both see
                // the new list.
                radio.syncPlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // The freshly loaded playlist is saved again at once.
                radio.savePlaylist();
                // updateService is true only if audioService was non-null when it was computed, so
                // the calls below have a service to act on.
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                // Runs after the service may have received the new list, so the now-playing
                // display reflects the swap.
                radio.updateNowPlaying();
                // When the service is paused on this screen's list, the time display blinks again,
                // so the paused look survives the swap.
                if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
                    if (radio.timeBlinker != null) {
                        radio.timeBlinker.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist - expand it now
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same check as for a loaded playlist, also computed before the replacement.
            boolean updateService = (radio.audioService != null)
                    && ((radio.audioService.getPlaylist() == null)
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            final RepeatMode mode = RepeatMode.OFF;
            final PlaylistMode playlistMode = radio.getPlaylistMode();
            // This branch differs from PLAYLIST_LOADED: it does no save, no now-playing update and
            // no blinker restart.
            final Playlist playlist = Radio43300_PlaylistManager.getPlaylist();

            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncPlaylist(radio.playlist);
                radio.refreshList(radio.getListView()); // Updates the adapter's playlist reference
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev315366.app302322.Radio43300.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A null STATUS extra, for example from a broadcast without that extra, skips the
            // error handling entirely.
            String stringStatus = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
            if (stringStatus != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
                switch (status) {
                    case ERROR_EXPANDING: {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stores the screen that every branch of onReceive updates.
     */
    public Radio43300PlaylistManagerReceiver(Radio43300 radio) {
        super();
        this.radio = radio;
    }
}
