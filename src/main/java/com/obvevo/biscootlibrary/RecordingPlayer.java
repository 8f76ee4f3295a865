/*
 * Plays one saved recording segment of a downloaded audiobook chapter through the bound
 * ExtendedServices player and tracks it on a seek bar. onCreate reads the book id and position,
 * loads the chapter list, shows the thumbnail and binds the service. Once the service connects,
 * PlayRecord starts the song, reads the segment's start and end times, schedules a stop after the
 * segment length and restarts the one-second progress timer. When the song is prepared, the
 * service is moved to the segment start. The field position indexes both the chapter list and the
 * recording list.
 */
package com.obvevo.biscootlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sf.android.musicplayer.Song;
import com.sf.android.musicplayer.listeners.OnSongPreparedListener;
import com.sf.android.musicplayer.listeners.OnUiEventListener;
import com.sf.database.ABItem;
import com.sf.database.DataBase;
import com.sf.database.RecordingItem;
import com.sf.utils.BookEnum;
import com.sf.utils.Constants;
import com.sf.utils.EBookUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingPlayer extends BaseActivity implements

Constants, OnUiEventListener, SeekBar.OnSeekBarChangeListener,
		OnSongPreparedListener {
	ImageButton btn_play_pause, mCancel;
	TextView txt_start_time, txt_end_time;
	private SeekBar seekBar1;
	private ArrayList<ABItem.ABChapter> mChapterList;
	String id;
	private Song song;
	private ExtendedServices mService;
	/**
	 * Same index into mChapterList and recordingItemsList, so both lists must line up entry for
	 * entry.
	 */
	private int position;
	private List<RecordingItem> recordingItemsList;
	private long seekDiff;
	private int seekEnd;
	/**
	 * Segment bounds parsed from the recording entry and passed to seekToMilli, so they are in
	 * milliseconds.
	 */
	private int seekStart;
	private ImageView main_image;
	Picasso picasso;

	/**
	 * Connecting registers this screen for UI events and starts playback at once, so no button
	 * press is needed.
	 */
	ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			ExtendedServices.PlayerBinder playerBinder = (ExtendedServices.PlayerBinder) service;
			mService = playerBinder.getService();
			mService.addOnUiEventListener(RecordingPlayer.this);
			PlayRecord();
		}

	};
	Timer mProgressTimer = new Timer();
	/**
	 * Seconds counted by the progress timer since the last restart.
	 */
	int tick = 0;
	private final Handler mStopHandler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
		// mService is null until the first connection; this re-registers the listener that onPause
		// removed.
		if (mService != null) {
			mService.addOnUiEventListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mService != null) {
			mService.removeOnUiEventListener(this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mService != null) {
			mService.stopSong();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.record_player);
		getSupportActionBar().hide();
		// The launching intent must carry "id" and "position" extras, or this line throws.
		id = getIntent().getExtras().getString("id");
		position = getIntent().getExtras().getInt("position");
		mChapterList = DataBase
				.getSingleAudioBook(getApplicationContext(), id);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		btn_play_pause = (ImageButton) findViewById(R.id.btn_play_pause);
		txt_start_time = (TextView) findViewById(R.id.txt_start_time);
		txt_end_time = (TextView) findViewById(R.id.txt_end_time);
		main_image = (ImageView) findViewById(R.id.main_image);
		mCancel = (ImageButton) findViewById(R.id.mCancel);

		String mURL = EBookUtils.getThumbnailUrl(
				mChapterList.get(position).getABChapterURL(), "190x190");

		picasso = Picasso.with(this);
		picasso.load(Uri.parse(mURL)).into(main_image);

		btn_play_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayRecord();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		seekBar1.setOnSeekBarChangeListener(this);

		seekBar1.setEnabled(false);

		// BIND_AUTO_CREATE creates the service if needed; playback begins in onServiceConnected,
		// not here.
		bindService(new Intent(this, ExtendedServices.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void PlayRecord() {
		// Only a chapter that is downloaded or downloading, and whose file exists under
		// catalog/id/name, replaces song; otherwise the previous value of song is sent.
		if (mChapterList.get(position).getABDownloadStatus() == BookEnum.CHAPDOWNLOADED
				|| mChapterList.get(position).getABDownloadStatus() == BookEnum.CHAPDOWNLOADING) {

			String mPath = EBookUtils.getHomeCatalogPath(RecordingPlayer.this)
					+ "/" + id + "/" + mChapterList.get(position).getABName();
			File mFIle = new File(mPath);
			if (mFIle.exists()) {
				song = new Song(mChapterList.get(position).getABName(), mPath,
						mChapterList.get(position).getABChapterURL());
				song.setKey(mChapterList.get(position).getKey());
			}
		}
		Intent intent = new Intent(getApplicationContext(),
				ExtendedServices.class);
		intent.setAction(ExtendedServices.ACTION_PLAY_WITH_SONG);
		intent.putExtra("EXTRA_SONG", song);
		startService(intent);
		recordingItemsList = DataBase.getListOFRecording(getApplicationContext(), id);

		seekStart = Integer.parseInt(recordingItemsList.get(position)
				.getStartTime());
		seekEnd = Integer.parseInt(recordingItemsList.get(position)
				.getEndTime());
		// For example, start 30000 and end 90000 give seekDiff 60000, so the stop below runs 60 s
		// later.
		seekDiff = seekEnd - seekStart;
		
		
		// Stop playback once the recorded segment's length has elapsed; a stop still pending from an
		// earlier play request is dropped first.
		mStopHandler.removeCallbacksAndMessages(null);
		mStopHandler.postDelayed(new Runnable() {
				  public void run() {
				   mService.stopSong();
				  }
				}, seekDiff);
		updateSeekBarSelf();

	}
	

	@Override
	public void onUpdate(String current, String end, int progress) {
		seekBar1.setProgress(progress);
	}

	@Override
	public void onSongChange(Song song) {
	}

	@Override
	public void onToggle(boolean play) {
		// A cancelled Timer cannot be scheduled again, so progress ticking resumes only when
		// updateSeekBarSelf builds a new timer.
		if (!play)
			mProgressTimer.cancel();
		btn_play_pause
				.setBackgroundResource(play ? R.drawable.pause_hover
						: R.drawable.play_selector);
	}

	@Override
	public void onSongComplete() {
	}

	@Override
	public void onRandam(boolean random) {

	}

	@Override
	public void onRepeat(boolean repeat) {

	}

	@Override
	protected void onDestroy() {
		// Unbinding before super releases the service connection while the activity is still
		// valid. The progress timer's thread ends with the screen.
		unbindService(mConnection);
		mProgressTimer.cancel();

		super.onDestroy();
	}

	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		int progress = seekBar.getProgress();

		int seekStart = Integer.parseInt(recordingItemsList.get(position)
				.getStartTime());

		int seekEnd = Integer
				.parseInt(recordingItemsList.get(position).getEndTime());

		int seekDiff = seekEnd - seekStart;

		// The seek bar is in percent of the segment: progress 25 on a 60000 ms segment gives
		// 15000, and with start 30000 the target is 45000. progress*seekDiff is int math and
		// overflows for segments longer than about 21.4 million ms.
		int milliPlayed = progress * seekDiff / 100;

		int desiredMilliToPlay = seekStart + milliPlayed;

		mService.seekToMilli(desiredMilliToPlay);

		tick = progress;

	}

	// Advances the seek bar and time labels once per second over the recorded segment
	private void updateSeekBarSelf() {

		// Only one timer ticks at a time; the old one is cancelled and replaced because a
		// cancelled Timer cannot be reused.
		mProgressTimer.cancel();

		tick = 0;
		mProgressTimer = new Timer();

		// Created on the calling thread, so the timer thread's label and seek bar updates run
		// there.
		final Handler handler = new Handler();

		int seekStart = Integer.parseInt(recordingItemsList.get(position)
				.getStartTime());
		int seekEnd = Integer
				.parseInt(recordingItemsList.get(position).getEndTime());
		final int seekDiff = seekEnd - seekStart;

		mProgressTimer.schedule(new TimerTask() {

			private int progressPercent;

			@Override
			public void run() {
				try {
					tick++;

					int songPlayedInMilli = tick * 1000;

					// With tick 15 and seekDiff 60000, this gives 1500000 / 60000 = 25 percent. A
					// zero-length segment throws ArithmeticException, which the catch below
					// prints.
					progressPercent = (songPlayedInMilli * 100) / seekDiff;

					// Minutes wrap at 60 and each part is zero-padded, so 75 s shows as 01:15.
					final int currentPlayingMinute = (songPlayedInMilli / 1000) / 60 % 60;

					final int currentPlayingSecond = (songPlayedInMilli / 1000) % 60;

					final int totalMinute = (seekDiff / 1000) / 60 % 60;

					final int totalSeconds = (seekDiff / 1000) % 60;

					handler.post(new Runnable() {

						@Override
						public void run() {

							seekBar1.setProgress(progressPercent);

							txt_start_time
									.setText((currentPlayingMinute < 10 ? "0"
											: "") + currentPlayingMinute
											+ ":"
											+ (currentPlayingSecond < 10 ? "0"
													: "") + currentPlayingSecond);

							txt_end_time.setText((totalMinute < 10 ? "0" : "")
									+ totalMinute + ":"
									+ (totalSeconds < 10 ? "0" : "")
									+ totalSeconds);

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 0, 1000);

	}

	@Override
	public void onSongPrepareStart() {
		

	}

	@Override
	public void onSongPrepared() {
		
		// Starts playback at the segment's recorded start rather than the beginning of the file.
		mService.seekToMilli(seekStart);
		

	}
}
