/*
 * Broadcast receiver that turns the player service's broadcasts into UI updates on a Radio43303
 * screen. It acts only while the service plays this screen's playlist, then branches on the
 * action. State changes update buttons, blinking, seek bar and title. Position changes update the
 * seek bar and time text. Now-playing text updates the title, and errors show their message as the
 * title. It reads audioService and statusText from the activity and writes only through the
 * activity's setters and views.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43303AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor. Every update goes through this activity.
     */
    final Radio43303 radio;

    public Radio43303AudioServiceReceiver(Radio43303 radio) {
        super();

        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Every broadcast is ignored unless the service is on the activity's playlist.
        if (radio.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlayerState constant. valueOf throws for a missing
                // or unknown value.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    case Preparing:
                        if (radio.audioService != null) {
                            // Without a service, the title keeps its old text through Preparing.
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        // Preparing passes true, as Playing does, so the buttons switch to the
                        // playing look before any sound starts.
                        radio.updatePlayPauseButtons(true);
                        radio.stopBlinking();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        radio.resetSeekBar();
                        radio.updatePlayPauseButtons(false);
                        radio.stopBlinking();
                        // Stopping clears the title unless it already shows the no_track
                        // placeholder.
                        if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Radio43303.showsSeekBar();
                        Radio43303.showsElapsedTime();
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.stopBlinking();
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        // Paused is the only handled state that starts blinking, and Preparing,
                        // Stopped and Playing each stop it, so the blink follows the latest state
                        // broadcast.
                        radio.startBlinking();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so row indicators follow playback.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar, only the time text follows the position. SEEK_POSITION
                // defaults to 0 when the extra is missing.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTimeText(Radio43303.formatTime(seekPosition));
                } else {
                    Radio43303.showsElapsedTime();
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
                    radio.setCurrentTimeText(Radio43303.formatTime(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio43303.showsNowPlayingText();
                String text = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. Non-empty text is blanked while
                // stopped if the title is not already the placeholder.
                if ((text == null) || (text.length() == 0)) {
                    // Example: empty text while the player is stopped still becomes the no_track
                    // text, because the stopped check applies only to non-empty text.
                    text = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null) {
                        // The state is taken from the service rather than the broadcast, so it
                        // reflects the player at the moment of receipt.
                        PlayerState playerState = radio.audioService.getPlayerState();
                        if ((playerState == PlayerState.Stopped) &&
                            (radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                            text = "";
                        }
                    }
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED".equals(action)) {
                // no action needed
            } else if ("com.mivorio.dev315366.app302322.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");
                // A missing message leaves the current title as it is.
                if (errorString != null) {
                    radio.setTrackTitle(errorString);
                }
            }
        }
    }
}
