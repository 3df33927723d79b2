/*
 * Lookup tables that turn the ordinal of PlaylistStatus, PlayerState and RepeatMode constants into
 * small case numbers starting at 1. A switch statement can then branch on these numbers rather
 * than on the ordinals themselves. Each array is sized to its enum's current constant count and is
 * filled once in the static initializer when the class is first used. Any constant not listed
 * keeps the default entry 0.
 */
package com.mivorio.dev315366.app302322;

final class SwitchMaps

{

    static final int[] $SwitchMap$com$mivorio$dev315366$app302322$PlaylistStatus = new int[PlaylistStatus.values().length];

    static final int[] $SwitchMap$com$mivorio$dev315366$app302322$PlayerState;

    static final int[] $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode;


    static
    {

        // Each store is guarded on its own. If the named constant is missing at run time,
        // NoSuchFieldError is swallowed and that slot stays 0, while later constants still get
        // their numbers.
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

        // This array and the RepeatMode array are created inside the initializer, just before
        // their entries are filled.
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
            $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;

        } catch (NoSuchFieldError e) {
        }

    }

}
