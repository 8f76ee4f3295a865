/*
 * Callback that reports a toggled state as a single boolean.
 */
package com.sf.android.musicplayer.listeners;

public interface OnToggleListener {

	public void onToggle(boolean mode);
}
