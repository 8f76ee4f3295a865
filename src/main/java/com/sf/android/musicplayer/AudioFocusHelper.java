/*
 * Wraps the system AudioManager to request and give up audio focus on the music stream, and
 * forwards focus changes to a MusicFocusable callback. requestFocus registers this object as the
 * listener, so later changes arrive in onAudioFocusChange.
 */
package com.sf.android.musicplayer;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
    AudioManager mAM;
    MusicFocusable mFocusable;

    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
        mAM = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    public boolean requestFocus() {
        // True only when the system grants AUDIOFOCUS_GAIN at once.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mFocusable == null) return; // no focusable - nothing to do

        // Permanent and transient loss both report canDuck false; only the can-duck loss reports
        // true, and any other focusChange value is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
        }
    }
}
