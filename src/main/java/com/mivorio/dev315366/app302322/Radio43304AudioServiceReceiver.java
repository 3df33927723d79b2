/*
 * Receives the player's broadcasts for Radio43304 and maps them onto its buttons, blinking elapsed
 * time, seek bar, time text, title and list rows. STATE_CHANGED picks a display for each
 * PlayerState and POSITION_CHANGED moves the bar and time text. NOW_PLAYING_TEXT_CHANGED and ERROR
 * set the title, and TRACK_CHANGED is accepted with no effect. Blinking runs only while Paused;
 * Preparing, Playing and Stopped all stop it.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors AudioService broadcasts in the controls. Every action is ignored unless the activity's
 * playlist is the one the service plays.
 */
public class Radio43304AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Final and set in the constructor, so every broadcast updates the same screen instance.
     */
    final Radio43304 activity;

    public Radio43304AudioServiceReceiver(Radio43304 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The playlist check comes before the action is read, so a screen showing another playlist
        // ignores even error broadcasts.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown name, so STATE must carry a PlayerState
                // constant name.
                switch (PlayerState.valueOf(state)) {
                    // Preparing shows the playing buttons at once and resets the bar to 0 and the
                    // time to 0:00 before any position arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            // The title comes from the service only when it is bound; otherwise
                            // the previous title stays.
                            Radio43304.showTrackTitle(this.activity, activity.audioService.getNowPlayingText());
                        }
                        Radio43304.showPlayingButtons(activity, true);
                        Radio43304.stopBlinking(activity);
                        if (activity.seekBar != null) activity.seekBar.setProgress(0);
                        Radio43304.showTimeText(activity, "0:00");
                        break;
                    case Playing:
                        Radio43304.isSeekable();
                        Radio43304.showsTime();
                        activity.updateNowPlaying();
                        Radio43304.showPlayingButtons(activity, true);
                        Radio43304.stopBlinking(activity);
                        break;
                    case Paused:
                        // Paused is the only state that starts blinking and shows the not-playing
                        // buttons without resetting progress.
                        Radio43304.showPlayingButtons(activity, false);
                        Radio43304.startBlinking(activity);
                        break;
                    case Stopped:
                        // Stopped resets the progress before updating the buttons and title.
                        Radio43304.resetProgress(activity);
                        Radio43304.showPlayingButtons(activity, false);
                        Radio43304.stopBlinking(activity);
                        // A stop clears the title unless it already shows no_track.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            Radio43304.showTrackTitle(activity, "");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The seek position updates the bar when it exists and the time text in both
                    // cases.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Radio43304.showTimeText(activity, Radio43304.formatTime(position));
                }
                else {
                    Radio43304.showsTime();
                    // A missing SEEK_POSITION extra gives 0, which is formatted like any other
                    // position.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
                    Radio43304.showTimeText(activity, Radio43304.formatTime(position));
                }
            }
            else if ("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio43304.showsNowPlaying();
                String text = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. While stopped, any other title is blanked unless
                // no_track is already shown.
                if (text == null || text.length() == 0) text = activity.getString(R.string.no_track);
                else if (activity.audioService != null &&
                    activity.audioService.getPlayerState() == PlayerState.Stopped) {
                    // Example: a stopped player with statusText "Song A" and new text "Song B"
                    // blanks the title; if statusText equals no_track, "Song B" is shown.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                Radio43304.showTrackTitle(activity, text);
            }
            else if ("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev315366.app302322.broadcast.ERROR".equals(action)) {
                // The error text replaces the track title, and no button, blink or progress state
                // changes.
                String message = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");
                // A null message leaves the title unchanged.
                if (message != null) Radio43304.showTrackTitle(activity, message);
            }
        }
    }
}
