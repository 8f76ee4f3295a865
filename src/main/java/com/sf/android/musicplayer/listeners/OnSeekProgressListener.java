/*
 * Callback reporting playback progress as time strings plus an integer duration.
 */
package com.sf.android.musicplayer.listeners;

public interface OnSeekProgressListener {
	public void onUpdate(String currenttime, String totaltime, int duration);

}
