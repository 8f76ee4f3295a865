package com.sf.android.musicplayer;

/**
 * Receives the focus changes that AudioFocusHelper forwards from the system.
 */
public interface MusicFocusable
{
	
	 /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost.
     * @param canDuck If true, audio can continue at a low volume ("ducking").
     *                Otherwise, all audio must stop.
     */
    public void onLostAudioFocus(boolean canDuck);
    
}
