/*
 * Combines the seek, song-change, toggle and completion callbacks, and adds random and repeat mode
 * changes.
 */
package com.sf.android.musicplayer.listeners;

public interface OnUiEventListener extends OnSeekProgressListener,
		OnSongChangeListener, OnToggleListener, OnSongCompleteListener {

	public void onRandam(boolean isRandom);

	public void onRepeat(boolean isRepeat);
}
