/*
 * Builds three lookup tables, one per enum and indexed by ordinal, that a switch reads to get its
 * case number; they are filled once, when the class is initialized. A constant that is not listed
 * keeps the array default of 0, which matches no case.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fixed case numbers for switches over PlaylistStatus, PlayerState and RepeatMode. Each constant's
 * ordinal maps to 1, 2, 3 or 4, so a switch doesn't depend on the constants' declaration order.
 */
final class RadioSwitchMaps {
    /**
     * Sized by values().length so that every ordinal of the running enum fits.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app302322$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app302322$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode;

    static {
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError, is skipped, and the later assignments still run.
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev315366$app302322$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, if Paused has ordinal 2, then entry 2 holds 4, so a switch on a paused
            // state takes its fourth case.
            $SwitchMap$com$mivorio$dev315366$app302322$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app302322$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
