/*
 * Callback that receives the Song that playback has switched to.
 */
package com.sf.android.musicplayer.listeners;

import com.sf.android.musicplayer.Song;

public interface OnSongChangeListener {
	public void onSongChange(Song song);
}
