/*
 * Reacts to the playlist manager's broadcasts for the Radio43304 screen by dispatching on the
 * intent action. For a loaded or expanded playlist it reads the list from
 * Radio43304_PlaylistManager.getLoadedPlaylist and gives it the default repeat mode and the
 * activity's playlist mode. It then pushes the list to the activity and its list view, and also to
 * the audio service when that service was already following this screen's playlist. A missing
 * saved playlist triggers expansion, and an expansion error hides the refresh spinner. Only the
 * loaded case saves the playlist and updates the now-playing and blink state.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists delivered by the manager service, which passes them through its static slot
 * rather than the intent.
 */
public class Radio43304PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Every branch reads and writes this activity's fields and helpers; the constructor sets it
     * once.
     */
    final Radio43304 activity;

    public Radio43304PlaylistManagerReceiver(Radio43304 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean play = true;
            // && binds tighter than ||. play is false without a service, or when the service's
            // playlist does not contain the activity's current one. A service with no playlist
            // leaves it true. This is computed before the playlist is replaced.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                play = false;
            }
            // Both modes are read before the playlist field is replaced, and then applied to the
            // incoming list.
            RepeatMode repeatMode = Radio43304.defaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // A null loaded playlist leaves everything unchanged.
            Playlist sPlylist = Radio43304_PlaylistManager.getLoadedPlaylist();
            if (sPlylist != null) {
                this.activity.playlist = sPlylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio43304.syncServicePlaylist(activity, activity.playlist);
                Radio43304.refreshListOf(activity, activity.getListView());
                activity.savePlaylist();
                // Reached only with a non-null service, because play is false whenever
                // audioService is null.
                if (play) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio43304.isSeekable();
                Radio43304.showsTime();
                activity.updateNowPlaying();
                // Blinking starts only when the service is paused on this screen's playlist after
                // the swap.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                    activity.audioService.getPlayerState() == PlayerState.Paused) {
                    Radio43304.startBlinking(activity);
                }
                Radio43304.isCacheEnabled();
            }
        }
        else if ("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
            // With no saved playlist to load, the playlist is rebuilt from the resources.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
            boolean play = true;
            // Same test as the loaded branch: the service is updated only if it has no playlist or
            // already holds this screen's one.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                play = false;
            }
            RepeatMode repeatMode = Radio43304.defaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist sPlylist = Radio43304_PlaylistManager.getLoadedPlaylist();
            if (sPlylist != null) {
                this.activity.playlist = sPlylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio43304.syncServicePlaylist(activity, activity.playlist);
                Radio43304.refreshListOf(activity, activity.getListView());
                // Guarded by play, which is false whenever audioService is null, so the
                // dereference below has a service.
                if (play) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio43304.isCacheEnabled();
            }
            // The spinner is hidden even when no playlist arrived.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {
        }
        else if ("com.mivorio.dev315366.app302322.Radio43304.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status extra makes the error broadcast end without effect.
            String statusString = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                // Only ERROR_EXPANDING changes the screen; every other status falls to default and
                // is ignored.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                 }
            }
        }
    }
}
