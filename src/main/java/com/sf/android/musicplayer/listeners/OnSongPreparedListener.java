/*
 * Callback pair for song preparation: one call as it starts, one when it completes.
 */
package com.sf.android.musicplayer.listeners;

public interface OnSongPreparedListener {
	public void onSongPrepareStart();
	public void onSongPrepared();
	
}
