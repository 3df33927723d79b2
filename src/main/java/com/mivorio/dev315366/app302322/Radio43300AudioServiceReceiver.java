/*
 * onReceive branches on the action. STATE_CHANGED parses the STATE extra as a PlayerState, sets
 * the title, play buttons, time blinker, seek bar and time text for that state, and then redraws
 * the list. POSITION_CHANGED moves the seek bar and the time text, while NOW_PLAYING_TEXT_CHANGED
 * and ERROR set the track title. The receiver shares seekBar, timeBlinker, timeView and statusText
 * with Radio43300 and reads them at the moment each broadcast arrives.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the activity's controls from AudioService broadcasts registered in onStart. Every
 * broadcast is ignored unless the service is playing this activity's playlist.
 */
public class Radio43300AudioServiceReceiver extends BroadcastReceiver {
    final Radio43300 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The gate is checked for each broadcast, so events from a service playing another
        // playlist change nothing here, not even the list.
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED".equals(action)) {
                final String stringState = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException for an unknown state name and
                // NullPointerException when the STATE extra is missing.
                switch (PlayerState.valueOf(stringState)) {
                    case Preparing:
                        if (radio.audioService != null) {
                            // Preparing is the only state that takes the title straight from the
                            // service. With no service bound, the title is left as it is.
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        // The buttons get true for Preparing and Playing, and false for Paused and
                        // Stopped.
                        radio.updatePlayButtons(true);
                        // Needs both the blinker and timeView. If either is null, blinking and
                        // visibility stay as they were.
                        if ((radio.timeBlinker != null) && (radio.timeView != null)) {
                            radio.timeBlinker.stopBlinking();
                            radio.timeView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            // The bar and the time text restart at zero for the item being
                            // prepared.
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        if ((radio.timeBlinker != null) && (radio.timeView != null)) {
                            radio.timeBlinker.stopBlinking();
                            radio.timeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        radio.updatePlayButtons(false);
                        // Paused leaves the seek bar and the time text alone, so the paused
                        // position stays on screen. Blinking starts without needing timeView.
                        if (radio.timeBlinker != null) {
                            radio.timeBlinker.startBlinking();
                        }
                        break;
                    case Stopped:
                        // Only this case looks the seek bar up; the others use it only if it is
                        // already cached.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayButtons(false);
                        if ((radio.timeBlinker != null) && (radio.timeView != null)) {
                            radio.timeBlinker.stopBlinking();
                            radio.timeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked on stop unless it already shows the no_track text.
                        if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            // Example: statusText "Song A" makes the title "". A statusText equal
                            // to no_track, or a null statusText, leaves the title unchanged.
                            radio.setTrackTitle("");
                        }
                        break;
                    // Other states change no control, but the list is still redrawn below.
                    default:
                        break;
                }
                // The list is redrawn after every state change so rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the same position. Only the bar update depends on seekBar
                // having been looked up.
                if (radio.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track string. While stopped, new text is blanked
                // unless the title already shows no_track.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    // Example: a null or empty text shows no_track. With the player stopped, "Song
                    // B" becomes "" if statusText is "Song A", but it is shown as "Song B" if
                    // statusText is no_track or null.
                    nowPlayingText = radio.getString(R.string.no_track);
                } else {
                    if ((radio.audioService != null) && (radio.audioService.getPlayerState() == PlayerState.Stopped)) {
                        if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev315366.app302322.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");
                // A null error message leaves the title unchanged.
                if (error != null) {
                    // A non-null message replaces the title whatever the player state.
                    radio.setTrackTitle(error);
                }
            }
        }
    }

    /**
     * The activity is fixed at construction and read on every broadcast.
     */
    public Radio43300AudioServiceReceiver(Radio43300 radio) {
        super();
        this.radio = radio;
    }
}
