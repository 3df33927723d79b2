/*
 * Reacts to Radio43303 playlist manager broadcasts. It installs the manager's current playlist in
 * the screen, and in the player too when the player was on the same one, or it starts an expansion
 * or hides the refresh spinner. LOADED and EXPANDED share these steps: decide whether the player
 * follows, take the current playlist, reapply the screen's repeat and playlist modes, sync, redraw
 * the list and optionally push the playlist to the player. Only LOADED also saves the playlist and
 * refreshes the playback controls, and PLAYLIST_SAVED is accepted with no effect.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43303PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The screen whose playlist, list, controls and spinner every branch updates.
     */
    final Radio43303 radio;

    public Radio43303PlaylistManagerReceiver(Radio43303 radio) {
        super();

        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch compares this action by its full string with the constant on the left, so a
        // null or unknown action matches nothing and nothing happens.
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // replacePlaylist compares the service playlist with the old radio.playlist, so it
            // must be decided before the playlist is replaced.
            boolean replacePlaylist = false;
            if (radio.audioService != null) {
                Playlist audioPlaylist = radio.audioService.getPlaylist();
                // Example: a player with no playlist, or one with the same items as the old screen
                // playlist, follows the new one; a player on another playlist keeps its own.
                if ((audioPlaylist == null) || audioPlaylist.isSamePlaylist(radio.playlist)) {
                    replacePlaylist = true;
                }
            }
            // The repeat and playlist modes are reapplied because the loaded playlist brings its
            // own.
            RepeatMode repeatMode = Radio43303.defaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist p = Radio43303_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves both the screen and the player untouched.
            if (p != null) {
                radio.playlist = p;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                // Only the loaded case saves the playlist; the expanded branch below skips this
                // step and the control refresh.
                radio.savePlaylist();
                if (replacePlaylist) {
                    // audioService is non-null here, because replacePlaylist is only set when it
                    // was.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                Radio43303.showsSeekBar();
                Radio43303.showsElapsedTime();
                radio.updatePlaybackUi();
                // Blinking is started only when the player is paused on this screen's playlist;
                // any other state leaves it as it is.
                if ((radio.audioService != null) && radio.isServicePlayingPlaylist() && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
                    radio.startBlinking();
                }
                Radio43303.isCachingEnabled();
            }
        } else if ("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When nothing could be loaded, the playlist is expanded from its source instead.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same decision as in the loaded branch, made before radio.playlist is replaced.
            boolean replacePlaylist = false;
            if (radio.audioService != null) {
                Playlist audioPlaylist = radio.audioService.getPlaylist();
                if ((audioPlaylist == null) || audioPlaylist.isSamePlaylist(radio.playlist)) {
                    replacePlaylist = true;
                }
            }
            RepeatMode repeatMode = Radio43303.defaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist p = Radio43303_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                radio.playlist = p;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                if (replacePlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                Radio43303.isCachingEnabled();
            }
            // The spinner is hidden even when the manager returned no playlist.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev315366.app302322.Radio43303.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra skips the status check entirely.
            String stateString = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
            if (!(stateString == null)) {
                // STATUS must name a PlaylistStatus constant. Only ERROR_EXPANDING affects the
                // activity.
                PlaylistStatus state = PlaylistStatus.valueOf(stateString);
                switch (state) {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
