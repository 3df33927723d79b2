/*
 * Holds three ordinal-to-case tables with the same numbering as PlayerEnumMaps: PlaylistStatus
 * errors 1 to 3, PlayerState Preparing to Paused 1 to 4, and RepeatMode OFF to ALL_TRACKS 1 to 3.
 * The arrays are distinct objects, so a write to one class's table never shows in the other's. All
 * three are filled during class loading. An unlisted constant reads 0.
 */
package com.mivorio.dev315366.app302322;

final class PlayerEnumMaps2 {
    /**
     * Indexing by ordinal means reordering PlaylistStatus moves the slots but keeps each
     * constant's number, such as ERROR_EXPANDING at 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app302322$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app302322$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Sized after the PlaylistStatus entries are written. Each table is independent of the others.
        $SwitchMap$com$mivorio$dev315366$app302322$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Paused gets 4, the highest PlayerState number; a PlayerState missing at run time
            // leaves its slot at 0.
            $SwitchMap$com$mivorio$dev315366$app302322$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            // ALL_TRACKS gets 3 and is the last write, so the tables are complete once class
            // loading ends.
            $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
