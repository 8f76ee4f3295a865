/*
 * Plays chapter files in a bound service. Clients reach it through PlayerBinder, hand it the
 * playlist with setSongs, and drive it by direct calls or by start intents. One MediaPlayer is
 * created lazily and reused. play resets it, tells the change and prepare-start listeners, then
 * prepares asynchronously. onPrepared starts playback, and onCompletion moves to the retriever's
 * next item until none is left. mPrepared gates every read of position or duration, and the
 * self-reposting progress tick runs only while it is true. The played time is written to the
 * database on each switch, pause, stop and completion.
 */
package com.obvevo.biscootlibrary;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sf.android.musicplayer.AppSpecificMusicRetriever;
import com.sf.android.musicplayer.AudioFocusHelper;
import com.sf.android.musicplayer.MusicFocusable;
import com.sf.android.musicplayer.Song;
import com.sf.android.musicplayer.listeners.OnSeekProgressListener;
import com.sf.android.musicplayer.listeners.OnSongChangeListener;
import com.sf.android.musicplayer.listeners.OnSongCompleteListener;
import com.sf.android.musicplayer.listeners.OnSongPreparedListener;
import com.sf.android.musicplayer.listeners.OnToggleListener;
import com.sf.android.musicplayer.listeners.OnUiEventListener;
import com.sf.database.DataBase;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Bound music service of the audiobook player: plays the chapter files of the playlist one after
 * another, reports progress and state to its listeners, keeps a notification that reopens the
 * player and saves the played time of a chapter in the database.
 */
public class ExtendedServices extends Service implements MusicFocusable,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener {

	/**
	 * Start actions handled by onStartCommand; the index travels in the "EXTRA_POSITION" extra and
	 * the Song in "EXTRA_SONG".
	 */
	public static final String ACTION_PLAY_WITH_POSITION = "com.obvevo.biscootlibrary.action.PLAY_WITH_POSITION";
	public static final String ACTION_TOGGLE_PLAYBACK = "com.obvevo.biscootlibrary.action.TOGGLE_PLAYBACK";
	public static final String ACTION_PLAY_WITH_SONG = "com.obvevo.biscootlibrary.action.PLAY_WITH_SONG";
	/**
	 * A single fixed id, so each postNotification replaces the previous notification and onDestroy
	 * can cancel it.
	 */
	private static final int NOTIFICATION_ID = 20;

	/**
	 * Null until the first play. After that it is reused for every chapter through reset, not
	 * recreated, until onDestroy releases it.
	 */
	public MediaPlayer mPlayer;
	/**
	 * True only from onPrepared until the next reset or completion. getCurrentPosition and
	 * getDuration are only called on the player while it holds.
	 */
	private boolean mPrepared = false;
	private Song mSong;
	private final AppSpecificMusicRetriever mRetriever = new AppSpecificMusicRetriever();
	private AudioFocusHelper mAudioFocusHelper;
	private Intent mNotifyActivityIntent;
	private final Handler mHandler = new Handler();
	/**
	 * Set by goToSleep and cleared when mSleep fires. mTimerId is only stored and handed back by
	 * getCurrentTimerTime.
	 */
	private boolean mTimerRunning = false;
	private int mTimerId;

	/**
	 * Copy-on-write sets. A listener may remove itself inside a callback loop without breaking the
	 * iteration, and adding the same listener twice has no effect.
	 */
	private final Set<OnSeekProgressListener> mSeekListeners = new CopyOnWriteArraySet<OnSeekProgressListener>();
	private final Set<OnSongChangeListener> mChangeListeners = new CopyOnWriteArraySet<OnSongChangeListener>();
	private final Set<OnSongPreparedListener> mPreparedListeners = new CopyOnWriteArraySet<OnSongPreparedListener>();
	private final Set<OnToggleListener> mToggleListeners = new CopyOnWriteArraySet<OnToggleListener>();
	private final Set<OnSongCompleteListener> mCompleteListeners = new CopyOnWriteArraySet<OnSongCompleteListener>();

	public class PlayerBinder extends Binder {
		public ExtendedServices getService() {
			return ExtendedServices.this;
		}
	}

	private final IBinder mBinder = new PlayerBinder();

	// Reports the position once a second while a chapter is prepared, also while it is paused
	// or resumed from outside (the recording player pauses and starts mPlayer itself).
	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// The chain stops by itself once mPrepared turns false. play, onCompletion and
			// stopSong also remove any post still pending.
			if (mPrepared)
				mHandler.postDelayed(this, 1000);
		}
	};

	// The sleep timer: pauses playback when it runs out.
	private final Runnable mSleep = new Runnable() {
		@Override
		public void run() {
			// Cleared before pausing, so isTimerRunning reports false even when nothing was
			// playing and pause returns early.
			mTimerRunning = false;
			pause();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Built here rather than in a field initializer because the application context is only
		// available once the service is attached.
		mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or an unknown action, falls through every branch and does nothing.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
			// Three cases. If playing, it pauses. If prepared but paused, it resumes where it
			// stopped. If nothing is prepared, it loads the retriever's current chapter from the
			// start.
			if (isPlaying())
				pause();
			else if (mPrepared)
				start();
			else
				play(mRetriever.getCurrent());
		} else if (ACTION_PLAY_WITH_POSITION.equals(action)) {
			int position = intent.getIntExtra("EXTRA_POSITION", 0);
			// The chapter already playing goes on, e.g. when the notification reopens the player.
			if (position != mRetriever.getPosition() || !isPlaying()) {
				mRetriever.setCurrentSongPosition(position);
				play(mRetriever.getCurrent());
			}
		} else if (ACTION_PLAY_WITH_SONG.equals(action)) {
			// Plays the given Song without moving the retriever's position, so what follows its
			// completion depends on that position.
			play((Song) intent.getSerializableExtra("EXTRA_SONG"));
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// stopSong saves the played time first, because after release below the player can no
		// longer report its position.
		stopSong();
		mHandler.removeCallbacks(mSleep);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	private void play(Song song) {
		if (song == null)
			return;
		// Saves the outgoing chapter while mSong still names it. Done after the assignment below,
		// the old position would be written under the new chapter.
		saveTime();
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnSeekCompleteListener(this);
		}
		// Drops the previous chapter's pending tick; mPrepared turning false after reset keeps
		// later ticks from reading the player.
		mHandler.removeCallbacks(mProgress);
		mPlayer.reset();
		mPrepared = false;
		mSong = song;
		for (OnSongChangeListener l : mChangeListeners)
			l.onSongChange(song);
		for (OnSongPreparedListener l : mPreparedListeners)
			l.onSongPrepareStart();
		try {
			mPlayer.setDataSource(song.getPath());
			// Returns at once; playback continues in onPrepared.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// On a bad path, listeners hear "not playing" and mPrepared stays false. A later
			// toggle intent therefore calls play again rather than start.
			toggled(false);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Set before start, so start's first progress tick and isPlaying already see a prepared
		// chapter.
		mPrepared = true;
		start();
		for (OnSongPreparedListener l : mPreparedListeners)
			l.onSongPrepared();
		postNotification();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mHandler.removeCallbacks(mProgress);
		// Stores the full duration, not the current position, so a finished chapter counts as
		// fully played.
		saveTime(mp.getDuration());
		mPrepared = false;
		for (OnSongCompleteListener l : mCompleteListeners)
			l.onSongComplete();
		// Chains to the next chapter. At the end of the list, listeners are told playback stopped.
		Song next = mRetriever.getNextItem();
		if (next != null)
			play(next);
		else
			toggled(false);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		updateProgress();
	}

	private void start() {
		mAudioFocusHelper.requestFocus();
		mPlayer.start();
		toggled(true);
		// Removing before posting keeps repeated start calls from running two ticking chains,
		// which would double the update rate.
		mHandler.removeCallbacks(mProgress);
		mHandler.post(mProgress);
	}

	private void pause() {
		// Pauses only while actually playing, then saves the paused position.
		if (!isPlaying())
			return;
		mPlayer.pause();
		saveTime();
		toggled(false);
	}

	public void stopSong() {
		if (mPlayer == null)
			return;
		saveTime();
		mHandler.removeCallbacks(mProgress);
		mPlayer.reset();
		mPrepared = false;
		// Gives up audio focus, unlike pause, which keeps it.
		mAudioFocusHelper.abandonFocus();
		toggled(false);
	}

	private void toggled(boolean playing) {
		for (OnToggleListener l : mToggleListeners)
			l.onToggle(playing);
	}

	private void saveTime() {
		// Writes nothing when no chapter is prepared, since the position cannot be read then.
		if (mPrepared)
			saveTime(mPlayer.getCurrentPosition());
	}

	// Stores the played milliseconds of the current chapter (read by the library's minutes left).
	private void saveTime(int playedTime) {
		// A song without a book id is never stored.
		if (mSong != null && mSong.getBookID() != null)
			DataBase.updateChapterTime(getApplicationContext(), mSong.getBookID(),
					mSong.getName(), playedTime);
	}

	private void updateProgress() {
		if (!mPrepared)
			return;
		int current = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// Multiplies in long so long chapters cannot overflow int. For 90,000 of 360,000 ms it
		// gives 25; an unknown or zero duration gives 0.
		int progress = duration > 0 ? (int) ((long) current * 100 / duration) : 0;
		for (OnSeekProgressListener l : mSeekListeners)
			l.onUpdate(toTime(current), toTime(duration), progress);
	}

	private String toTime(int millis) {
		// Minutes are not wrapped into hours: 3,725,000 ms gives "62:05".
		return String.format("%02d:%02d", millis / 60000, millis / 1000 % 60);
	}

	private void postNotification() {
		// Without an activity intent from setNotifyActivityIntent, no notification is shown.
		if (mNotifyActivityIntent == null)
			return;
		// The player reopens at the chapter that is playing now.
		Intent intent = new Intent(mNotifyActivityIntent);
		intent.putExtra("position", mRetriever.getPosition());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so the notification always carries the latest position.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(mSong.getName())
				.setContentText(getString(R.string.app_name))
				.setContentIntent(pendingIntent);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NOTIFICATION_ID, builder.build());
	}

	public void setNotifyActivityIntent(Intent intent) {
		mNotifyActivityIntent = intent;
	}

	public List<Song> getSongs() {
		return mRetriever.getSongs();
	}

	public void setSongs(List<Song> songs) {
		mRetriever.setSongs(songs);
	}

	public boolean isPlaying() {
		return mPlayer != null && mPrepared && mPlayer.isPlaying();
	}

	public int getCurrentIndex() {
		return mRetriever.getPosition();
	}

	/** Seeks to a percentage (0 to 100) of the current chapter. */
	public void seekTo(int progress) {
		// Example: with a duration of 600,000 ms and progress 30, it seeks to 180,000 ms.
		if (mPrepared)
			seekToMilli((int) ((long) mPlayer.getDuration() * progress / 100));
	}

	public void seekToMilli(int millis) {
		if (mPrepared)
			mPlayer.seekTo(millis);
	}

	/** Goes back the given number of seconds, not before the start. */
	public void seekToPrev(int seconds) {
		// Example: at 4,000 ms, going back 10 seconds gives max(0, -6,000), so it seeks to 0.
		if (mPrepared)
			seekToMilli(Math.max(0, mPlayer.getCurrentPosition() - seconds * 1000));
	}

	/** Starts (or restarts) the sleep timer; timerId is the radio button that chose it. */
	public void goToSleep(int millis, int timerId) {
		// Any running timer is cancelled first, so a new choice replaces the old countdown rather
		// than adding another.
		mHandler.removeCallbacks(mSleep);
		mTimerId = timerId;
		mTimerRunning = true;
		mHandler.postDelayed(mSleep, millis);
	}

	public boolean isTimerRunning() {
		return mTimerRunning;
	}

	public int getCurrentTimerTime() {
		return mTimerId;
	}

	// A listener added while a chapter is prepared hears the current state at once.
	public void addOnSeekProgressListener(OnSeekProgressListener l) {
		mSeekListeners.add(l);
		updateProgress();
	}

	public void removeOnSeekProgressListener(OnSeekProgressListener l) {
		mSeekListeners.remove(l);
	}

	public void addOnSongChangeListener(OnSongChangeListener l) {
		mChangeListeners.add(l);
	}

	public void removeOnSongChangeListener(OnSongChangeListener l) {
		mChangeListeners.remove(l);
	}

	public void addOnSongPreparedListener(OnSongPreparedListener l) {
		mPreparedListeners.add(l);
	}

	public void removeOnSongPreparedListener(OnSongPreparedListener l) {
		mPreparedListeners.remove(l);
	}

	public void addOnToggleListener(OnToggleListener l) {
		mToggleListeners.add(l);
		// The new listener gets the current state at once, but only when a chapter is prepared.
		if (mPrepared)
			l.onToggle(isPlaying());
	}

	public void removeOnToggleListener(OnToggleListener l) {
		mToggleListeners.remove(l);
	}

	/** A UI listener gets the progress, song change, toggle and completion calls. */
	public void addOnUiEventListener(OnUiEventListener l) {
		// Seek and toggle go through their add methods to push the current state at once; change
		// and completion have no state to report.
		addOnSeekProgressListener(l);
		mChangeListeners.add(l);
		addOnToggleListener(l);
		mCompleteListeners.add(l);
	}

	public void removeOnUiEventListener(OnUiEventListener l) {
		mSeekListeners.remove(l);
		mChangeListeners.remove(l);
		mToggleListeners.remove(l);
		mCompleteListeners.remove(l);
	}

	@Override
	public void onGainedAudioFocus() {
		if (mPlayer != null)
			mPlayer.setVolume(1f, 1f);
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		// Ducking drops the volume to 10 %, and onGainedAudioFocus restores it. A full loss pauses
		// instead.
		if (canDuck) {
			if (mPlayer != null)
				mPlayer.setVolume(0.1f, 0.1f);
		} else
			pause();
	}
}
