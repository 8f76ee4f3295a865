/*
 * Callback with no arguments signalling that the current song finished.
 */
package com.sf.android.musicplayer.listeners;

public interface OnSongCompleteListener {

	public void onSongComplete();
}
