/*
 * Renaming a constant breaks valueOf for states that were already sent or stored.
 */
package com.mivorio.dev315366.app302322;

/**
 * Mixed-case names: they travel as PlayerState.name() in broadcasts and preferences.
 */
public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
