/*
 * Drives the audiobook player screen. It binds to ExtendedServices, hands the service the book's
 * chapters that exist on disk as a song list, and mirrors the service's playback events (progress,
 * toggle, prepared, complete) in the seek bar, the time labels and the chapter caption. Every
 * launch or relaunch intent goes through onNewIntent, which loads the chapters, builds songList
 * once, resolves the target chapter from a position, a chapter name or a bookmark, and may ask the
 * service to play it; onServiceConnected makes the same choice once the binding arrives. Chapter
 * indexes and the service's song indexes are kept apart and mapped by name through songIndex and
 * chapterIndex. The screen also records the microphone to a timestamped file while playback runs,
 * stores bookmarks and recordings through DataBase, and sets a sleep timer on the service.
 */
package com.obvevo.biscootlibrary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.android.musicplayer.Song;
import com.sf.android.musicplayer.listeners.OnSongPreparedListener;
import com.sf.android.musicplayer.listeners.OnUiEventListener;
import com.sf.database.ABItem;
import com.sf.database.BookMarks;
import com.sf.database.DataBase;
import com.sf.database.RecordingItem;
import com.sf.enums.BookType;
import com.sf.utils.BookEnum;
import com.sf.utils.Constants;
import com.sf.utils.CustomToast;
import com.sf.utils.EBookUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint({ "InlinedApi", "InflateParams" })
public class Player_activity extends BaseActivity implements Constants,
		OnUiEventListener, SeekBar.OnSeekBarChangeListener, OnSongPreparedListener {
	// Last playing state reported by onToggle; onStop saves the player position only while this is
	// true.
	boolean isPlaying = false;
	ImageButton btn_addbook_mark, btn_show_bookmark, btn_alarm, btnShare;
	TextView txt_start_time, txt_end_time;
	Picasso picasso;
	// Index into mListChapter of the chapter shown, not the service's song index, which differs
	// once an earlier chapter has no file.
	int position;
	TextView txt_chapterInfo;
	ImageButton btn_play_pause, btn_BackPlay;
	List<ABItem.ABChapter> mListChapter;
	// Current chapter, whose name is written into new bookmarks and recordings.
	ABItem.ABChapter mChapter;
	private String id;
	String mURL;
	private ExtendedServices mService;
	// Resume point in milliseconds: read from the chapter's played time in onNewIntent, taken from
	// the player in onStop and reset to 0 when a song completes; onSongPrepared seeks to it when
	// it is nonzero and no bookmark is pending.
	private long mMediaSeekPosition = 0;
	// On connection it registers this screen for all five kinds of service events, then either
	// starts the target chapter or adopts the one already playing.
	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so onResume and onRestart skip re-registering while the service is gone.
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is the service's PlayerBinder, so the service object is reached directly;
			// the listeners registered next are removed in onStop and added again in onRestart.
			ExtendedServices.PlayerBinder playerBinder = (ExtendedServices.PlayerBinder) service;
			mService = playerBinder.getService();
			mService.addOnSeekProgressListener(Player_activity.this);
			mService.addOnSongChangeListener(Player_activity.this);
			mService.addOnSongPreparedListener(Player_activity.this);
			mService.addOnToggleListener(Player_activity.this);
			mService.addOnUiEventListener(Player_activity.this);
			// The notification reopens this screen with "isFromBGServices" (the service puts the
			// playing chapter in place of position -100); onNewIntent treats that key as "the
			// service is already playing this book".
			Intent mIntent = new Intent(getApplicationContext(),
					Player_activity.class);
			mIntent.putExtra("id", id);
			mIntent.putExtra("position", -100);
			mIntent.putExtra("isFromBGServices", true);
			mService.setNotifyActivityIntent(mIntent);
			// The flag is set here only when the service is already playing and its song list
			// compares equal to the one just built, so playback of that list is left running.
			if (mService.mPlayer != null && mService.mPlayer.isPlaying())
				if (mService.getSongs().equals(songList))
					isFromBGServices = true;
			// The list is handed over in every case, so the song indexes the service reports line
			// up with songList for songIndex and chapterIndex.
			mService.setSongs(songList);
			// A bookmark in another chapter than the one playing starts its own chapter, and
			// onSongPrepared seeks it to the bookmark's time.
			if (!isFromBGServices
					|| (isBookMarks && mService.getCurrentIndex() != songIndex(position))) {
				Intent intent = new Intent(getApplicationContext(),
						ExtendedServices.class);
				intent.setAction(ExtendedServices.ACTION_PLAY_WITH_POSITION);
				// songIndex turns the chapter index into a song index; with chapters A, B, C and
				// only A and C on disk, chapter 2 (C) becomes song 1.
				intent.putExtra("EXTRA_POSITION", songIndex(position));
				startService(intent);
			} else {
				// The playing chapter goes on and the screen names it.
				position = chapterIndex(mService.getCurrentIndex());
				// In that same example, service index 1 maps back to chapter 2, so the caption
				// reads Chapter 3 of 3.
				mChapter = mListChapter.get(position);
				txt_chapterInfo.setText("Chapter " + (position + 1) + " of "
						+ mListChapter.size());
				if (mService.mPlayer != null && mService.mPlayer.isPlaying() && isBookMarks)
					try {
						// The bookmark time was written into the chapter's played time by
						// onNewIntent and is parsed as milliseconds; a missing or non-numeric
						// value only logs the exception.
						mService.mPlayer.seekTo(Integer
								.parseInt(mListChapter.get(position)
										.getPlayedTime()));
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	};
	private SeekBar seekBar1;
	// Holds only chapters marked downloaded or downloading whose file exists, in chapter order; it
	// is filled on the first onNewIntent.
	private ArrayList<Song> songList = new ArrayList<Song>();
	private boolean isFromBGServices = false;
	ImageButton btnRecord;
	// True from a bookmark intent until the chapter completes or the screen stops; while true,
	// each prepared chapter seeks to its played time.
	boolean isBookMarks = false;
	private ImageView main_image;
	private int currentPosition;

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the service is usually not bound yet; onServiceConnected registers
		// the listeners then.
		if (mService != null) {
			mService.addOnUiEventListener(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-registers the listeners onStop removed, when the binding survived the stop.
		if (mService != null) {
			mService.addOnUiEventListener(this);
			mService.addOnSeekProgressListener(Player_activity.this);
			mService.addOnSongChangeListener(Player_activity.this);
			mService.addOnSongPreparedListener(Player_activity.this);
			mService.addOnToggleListener(Player_activity.this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Clearing the flag keeps a chapter prepared later from jumping back to the bookmark
			// time when the screen returns.
			isBookMarks = false;
			// The saved position is used by onSongPrepared to restore the seek bar and the labels.
			if (isPlaying)
				mMediaSeekPosition = mService.mPlayer.getCurrentPosition();
			// If the service is not bound, the resulting exception is swallowed by the empty
			// catch, so stopping the screen does not fail here.
			mService.removeOnSeekProgressListener(this);
			mService.removeOnSongChangeListener(this);
			mService.removeOnSongPreparedListener(this);
			mService.removeOnToggleListener(this);
			mService.removeOnUiEventListener(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The notification's relaunch intent carries this key, meaning the service already plays
		// this book.
		if (intent.getExtras().containsKey("isFromBGServices"))
			isFromBGServices = true;
		id = intent.getExtras().getString("id");
		int pos = intent.getExtras().getInt("position");
		// The chapter list is reloaded on every intent, so played times come fresh from the
		// database.
		mListChapter = DataBase.getABBookChapters(this, id, true);
		String mCatalogPath = EBookUtils.getHomeCatalogPath(this);
		// The slash is needed because the cover file name is appended directly to this path
		// further down.
		if (!mCatalogPath.endsWith("/"))
			mCatalogPath = mCatalogPath + "/";
		// Builds the 640x800 thumbnail URL; every song gets it as its thumb, and its hash code
		// names the cover file on disk.
		mURL = EBookUtils.getThumbnailUrl(mListChapter.get(position)
				.getABChapterURL(), "640x800");
		// songList is built only once per activity instance, so later intents reuse it and the
		// indexes the service already holds stay valid.
		if (songList.size() == 0)
			for (int i = 0; i < mListChapter.size(); i++) {
				ABItem.ABChapter mChapter = mListChapter.get(i);
				// A chapter still downloading is included as long as a file already exists at its
				// path.
				if (mChapter.getABDownloadStatus() == BookEnum.CHAPDOWNLOADED
						|| mChapter.getABDownloadStatus() == BookEnum.CHAPDOWNLOADING) {
						// The path is catalog/id/chapter name; a chapter whose file is absent is
						// left out, which is what makes song and chapter indexes drift apart.
						String mPath = EBookUtils.getHomeCatalogPath(this)
							+ "/" + id + "/"
							+ mListChapter.get(i).getABName();
					File mFIle = new File(mPath);
					if (mFIle.exists()) {
						Song song = new Song(mListChapter.get(i).getABName(),
								mPath, mListChapter.get(i).getABChapterURL());
						song.setBookID(mChapter.getABBookID());
						song.setThumb(mURL);
						songList.add(song);
					}
				}
			}
		// The notification names the playing song by its index in songList.
		if (intent.getExtras().containsKey("isFromBGServices"))
			pos = chapterIndex(pos);
		// A chapter name overrides the position: the first chapter with an equal name, ignoring
		// case, is chosen, and no match keeps pos.
		if (intent.getExtras().containsKey("chaptername")) {
			String mChapString = intent.getExtras().getString("chaptername");
			for (int i = 0; i < mListChapter.size(); i++)
				if (mChapString.equalsIgnoreCase(mListChapter.get(i).getABName())) {
					pos = i;
					break;
				}
		}
		// For a bookmark, the stored time is written into the matching chapter. onServiceConnected
		// and onSongPrepared seek to it while isBookMarks is true, until that chapter ends.
		if (intent.getExtras().containsKey("bookmarks")
				&& intent.getExtras().getBoolean("bookmarks")) {
			isBookMarks = true;
			// The bookmark names its chapter by name, and its timeplayed string becomes that
			// chapter's played time.
			String mtempChapterName = intent.getExtras().getString("chapter");
			for (int i = 0; i < mListChapter.size(); i++) {
				ABItem.ABChapter mCHChapter = mListChapter.get(i);
				if (mtempChapterName
						.equalsIgnoreCase(mCHChapter.getABName())) {
					pos = i;
					mCHChapter.setPlayedTime(intent.getExtras().getString("timeplayed"));
					break;
				}
			}
			// Playback is restarted only when the target index differs from the chapter that
			// plays. Otherwise the current song just seeks to the bookmarked time. Before the
			// service is bound, onServiceConnected decides.
			if (mService != null && mService.getCurrentIndex() != songIndex(pos)) {
				// When the bookmarked chapter has no file, songIndex returns -1 and that value is
				// what is sent.
				Intent mIntent = new Intent(getApplicationContext(),
						ExtendedServices.class);
				mIntent.setAction(ExtendedServices.ACTION_PLAY_WITH_POSITION);
				mIntent.putExtra("EXTRA_POSITION", songIndex(pos));
				startService(mIntent);
			} else {
				// the service may not be bound yet when the activity is first created
				if (mService != null && mService.mPlayer != null && mService.mPlayer.isPlaying() && isBookMarks)
					try {
						// Seeks only while the player is playing; a parse failure is logged and
						// playback goes on.
						mService.mPlayer.seekTo(Integer
								.parseInt(mListChapter.get(position)
										.getPlayedTime()));
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		} else {
			// Without a bookmark, a new chapter starts only when pos differs from the one shown;
			// on first creation position is 0, so asking for chapter 0 starts nothing here and
			// onServiceConnected decides.
			if (position != pos) {
				Intent mIntent = new Intent(getApplicationContext(),
						ExtendedServices.class);
				mIntent.setAction(ExtendedServices.ACTION_PLAY_WITH_POSITION);
				mIntent.putExtra("EXTRA_POSITION", songIndex(pos));
				startService(mIntent);
			}
		}
		// position and mChapter are committed after any play request, and the chapter's saved
		// played time becomes the resume point for onSongPrepared.
		position = pos;
		mChapter = mListChapter.get(position);
		mMediaSeekPosition = Integer.parseInt(mChapter.getPlayedTime());
		picasso = Picasso.with(this);

		// The cover comes from a local file named by the URL's hash code in the catalog folder;
		// Picasso loads it asynchronously into the main image.
		File mCoverFile = new File(mCatalogPath + mURL.hashCode());
		Log.e("File Status", String.valueOf(mCoverFile.exists()));
		picasso.setLoggingEnabled(true);
		picasso.load(mCoverFile).into(main_image);
		// pos and the total both count in the full chapter list.
		txt_chapterInfo.setText("Chapter " + (pos + 1) + " of "
				+ mListChapter.size());
		// Setting this screen as listener replaces any listener set by updateSeek, so releasing a
		// drag reaches onStopTrackingTouch.
		seekBar1.setOnSeekBarChangeListener(Player_activity.this);
	}

	// songList holds only the chapters on disk, so the service's song index and the chapter index
	// differ once a chapter before is missing: these two turn one into the other, by name.
	private int songIndex(int chapter) {
		// Returns -1 when no song carries the chapter's name, such as when its file is missing.
		for (int i = 0; i < songList.size(); i++)
			if (songList.get(i).getName().equals(mListChapter.get(chapter).getABName()))
				return i;
		return -1;
	}

	private int chapterIndex(int song) {
		// Falls back to the song index itself when no chapter has the song's name; the song index
		// must lie inside songList or get throws.
		for (int i = 0; i < mListChapter.size(); i++)
			if (mListChapter.get(i).getABName().equals(songList.get(song).getName()))
				return i;
		return song;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_activity);
		// Binding completes asynchronously after onCreate returns, so the onNewIntent call at the
		// end runs while mService is still null and the bookmark branch leaves the choice to
		// onServiceConnected.
		bindService(new Intent(this, ExtendedServices.class), mConnection,
				Context.BIND_AUTO_CREATE);
		getSupportActionBar().hide();
		setUPActionBar("", true);
		mBack.setVisibility(View.VISIBLE);
		mMenuButton.setVisibility(View.GONE);
		mSearchButton.setVisibility(View.INVISIBLE);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		btn_play_pause = (ImageButton) findViewById(R.id.btn_play_pause);
		btn_BackPlay = (ImageButton) findViewById(R.id.btn_BackPlay);
		btnRecord = (ImageButton) findViewById(R.id.btnRecord);
		btnShare = (ImageButton) findViewById(R.id.btnShare);
		btn_addbook_mark = (ImageButton) findViewById(R.id.btn_addbook_mark);
		btn_show_bookmark = (ImageButton) findViewById(R.id.btn_show_bookmark);
		btn_alarm = (ImageButton) findViewById(R.id.btn_alarm);
		txt_start_time = (TextView) findViewById(R.id.txt_start_time);
		txt_end_time = (TextView) findViewById(R.id.txt_end_time);
		txt_chapterInfo = (TextView) findViewById(R.id.txtChapterInfo);
		main_image = (ImageView) findViewById(R.id.main_image);
		mAudio.setChecked(true);
		mEbook.setEnabled(false);
		/**
		 * Play Button click event asks the service to toggle playback
		 * */
		btn_play_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(Player_activity.this,
						ExtendedServices.class);
				mIntent.setAction(ExtendedServices.ACTION_TOGGLE_PLAYBACK);
				// Toggling is sent as a service action rather than through the bound object, so it
				// also works before binding completes; the new state comes back through onToggle.
				startService(mIntent);
			}
		});

		/**
		 * Back button click event seeks the current song back by 30
		 * */
		btn_BackPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mService.seekToPrev(30);
			}
		});

		btn_addbook_mark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookMarks mBookMarks = new BookMarks();
				mBookMarks.setBookID(id);
				mBookMarks.setBookType("AudioBook");
				mBookMarks.setChapter(mChapter.getABName());
				// The page number field holds the creation time in milliseconds, and the time
				// field holds the player position, or 0 when nothing plays.
				mBookMarks.setPageNO(String.valueOf(Calendar.getInstance()
						.getTimeInMillis()));
				if (mService.mPlayer != null && mService.mPlayer.isPlaying())
					mBookMarks.setTime(String.valueOf(mService.mPlayer
							.getCurrentPosition()));
				else
					mBookMarks.setTime(String.valueOf(0));
				// A return of -1 from insertBookMarks is reported with the removal message.
				if (DataBase.insertBookMarks(getApplicationContext(),
						mBookMarks) != -1)
					CustomToast.showToast(
							getString(R.string.chapter_added_as_bookmarks_),
							Player_activity.this);
				else
					CustomToast
							.showToast(
									getString(R.string.chapter_remove_from_bookmarks_),
									Player_activity.this);
			}
		});

		btn_show_bookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BookmarkTable.class);
				Bundle mBundle = new Bundle();
				int valueType = BookType.AUDIOBOOK.getValue();
				intent.putExtra("KEY_BookType", valueType);
				mBundle.putInt("KEY_CHECKBOX", R.id.mChapters);
				mBundle.putString("id", id);
				intent.putExtras(mBundle);
				// SINGLE_TOP reuses a BookmarkTable already on top of the stack instead of
				// stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// Half alpha means not recording; the button goes to full alpha while a recording runs.
		btnRecord.setAlpha((float) 0.5);

		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null recorder means a recording is running, so the same button starts and
				// stops it, and only while playback runs.
				if (mService.mPlayer != null && mService.isPlaying()) {
					if (recorder != null) {
						stopRecording();
					} else {
						CustomToast
								.showToast(
										getString(R.string.recording_stated_press_again_to_stop_recording_),
										Player_activity.this);
						btnRecord.setAlpha((float) 1.0);
						startRecording();
					}
				} else {
					CustomToast.showToast(
							getString(R.string.start_playing_to_record_),
							Player_activity.this);
				}
			}
		});

		btn_alarm.setOnClickListener(new View.OnClickListener() {
			/**
			 * Alarm button click event shows the sleep timer dialog while
			 * playing
			 * */
			@Override
			public void onClick(View v) {
				// The sleep timer dialog is offered only while the service reports playback.
				if (mService.mPlayer != null && mService.isPlaying()) {
					showAlarm(v);
				} else
					CustomToast
							.showToast(
									getString(R.string.alarm_works_only_while_playing_music),
									Player_activity.this);
			}
		});
		onNewIntent(getIntent());

	}

	// 1024 samples of 2 bytes each give the 2048-byte AudioRecord buffer of the raw PCM path.
	int BufferElements2Rec = 1024;

	int BytesPerElement = 2; // 2 bytes in 16bit format
	AudioRecord mAudioRecord;

	// Raw PCM path: records 48 kHz mono 16-bit samples, and a background thread writes them to a
	// new recording file until isRecording turns false; stopRecordingAudio ends it.
	private void startRecordingAudio() {

		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 48000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				BufferElements2Rec * BytesPerElement);
		mAudioRecord.startRecording();
		isRecording = true;
		recordingThread = new Thread(new Runnable() {
			public void run() {
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");
		recordingThread.start();
	}

	// Splits each sample into two bytes, low byte first, so 0x1234 becomes 0x34 then 0x12, and
	// zeroes the source buffer as it goes.
	private byte[] short2byte(short[] sData) {
		int shortArrsize = sData.length;
		byte[] bytes = new byte[shortArrsize * 2];
		for (int i = 0; i < shortArrsize; i++) {
			bytes[i * 2] = (byte) (sData[i] & 0x00FF);
			bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
			sData[i] = 0;
		}
		return bytes;
	}

	// Runs on the recording thread; each pass reads up to 1024 samples and writes 2048 bytes.
	private void writeAudioDataToFile() {
		String filePath = getRecordingPath();
		short sData[] = new short[BufferElements2Rec];
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		while (isRecording) {
			// reads the microphone input into the buffer
			mAudioRecord.read(sData, 0, BufferElements2Rec);

			System.out.println("Short wirting to file" + sData.toString());
			try {
				// writes the data to file from buffer
				byte bData[] = short2byte(sData);
				os.write(bData, 0, BufferElements2Rec * BytesPerElement);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopRecordingAudio() {
		// stops the recording activity
		if (null != mAudioRecord) {
			// The flag is cleared before the join so the writer loop can leave; the recorder is
			// stopped and released before waiting on the thread.
			isRecording = false;
			mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;
			try {
				recordingThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			recordingThread = null;
		}
	}

	MediaRecorder recorder;
	private String mRecordingFile = "";

	public void startRecording() {
		// Records AAC in an MPEG-4 container at 64 kbit/s and 48 kHz into a new timestamped file
		// whose path stays in mRecordingFile for stopRecording.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setAudioEncodingBitRate(64000);
		recorder.setAudioSamplingRate(48000);

		mRecordingFile = getRecordingPath();
		recorder.setOutputFile(mRecordingFile);

		recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			public void onError(MediaRecorder mr, int what, int extra) {
			}
		});
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			public void onInfo(MediaRecorder mr, int what, int extra) {
			}
		});

		try {
			// prepare must follow all setters and precede start; on success the method returns
			// with recorder non-null, which the button reads as recording.
			recorder.prepare();
			recorder.start();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A recorder that could not be prepared or started is released, and the button shows "not
		// recording".
		recorder.release();
		recorder = null;
		btnRecord.setAlpha((float) 0.5);
		CustomToast.showToast(getString(R.string.error_while_saving_please_try_again),
				Player_activity.this);
	}

	private String formatTime(int millis) {

		// Minutes wrap at 60, so 3,725,000 ms (1 h 2 min 5 s) shows as 02:05.
		long second = (millis / 1000) % 60;
		long minute = (millis / (1000 * 60)) % 60;
		return String.format("%02d:%02d", minute, second);
	}

	public void stopRecording() {
		btnRecord.setAlpha((float) 0.5);
		btnRecord.setImageResource(R.drawable.rec);
		// The record's start time field holds the recording file path, and its end time the
		// recorded length as mm:ss.
		RecordingItem mRecord = new RecordingItem();
		mRecord.setBookID(id);
		mRecord.setChapter(mChapter.getABName());
		mRecord.setStartTime(mRecordingFile);
		// The recorder is stopped and released first, so the file is complete when its duration is
		// read.
		if (null != recorder) {
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		// Stays 00:00 when the file cannot be read or reports no duration.
		String stopTimetoRecord = "00:00";
		try {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(mRecordingFile);
			String duration = mediaMetadataRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration != null)
				stopTimetoRecord = formatTime(Integer.parseInt(duration));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRecord.setEndTime(stopTimetoRecord);
		if (DataBase.insertRecording(getApplicationContext(), mRecord) != -1)
			CustomToast.showToast(getString(R.string.recording_saved),
					Player_activity.this);
		else
			CustomToast
					.showToast(
							getString(R.string.error_while_saving_please_try_again),
							Player_activity.this);
	}

	public String getRecordingPath() {
		// Creates the recordings folder under the catalog on first use; the file name is the
		// current time in milliseconds, so each call yields a new path.
		String mpath = EBookUtils.getHomeCatalogPath(this);
		File mFile = new File(mpath, EBookUtils.Recordings);
		if (!mFile.exists())
			mFile.mkdir();
		File mRecordingFile = new File(mFile, System.currentTimeMillis()
				+ (".mp3"));
		return mRecordingFile.getAbsolutePath();
	}

	/**
	 * Open a dialog to set a sleeping timer
	 * */
	public void showAlarm(View view) {
		AlertDialog.Builder dialog;
		dialog = new AlertDialog.Builder(this);
		View layout = getLayoutInflater().inflate(R.layout.alarm_dialog, null);
		dialog.setView(layout);
		dialog.setTitle(R.string.please_set_your_sleep_time_);
		final RadioGroup radioGroup = (RadioGroup) layout
				.findViewById(R.id.sleepRadioGroup);
		// When a timer runs, the radio button whose id the service reports is pre-checked; the
		// service gets that id through goToSleep.
		if (mService.isTimerRunning()) {
			RadioButton r = (RadioButton) radioGroup.findViewById(mService
					.getCurrentTimerTime());
			r.setChecked(true);
			CustomToast
					.showToast(
							getString(R.string.timer_is_already_running_you_can_reset_it),
							Player_activity.this);
		}
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			private int timeInMilli;

			@SuppressLint("InlinedApi")
			public void onClick(DialogInterface dialog, int which) {

				int selectedRadioId = radioGroup.getCheckedRadioButtonId();
				// Each choice passes its duration in milliseconds together with the radio id, e.g.
				// radioButton3 sends 15*60*1000 = 900000; with nothing chosen no case matches and
				// only the toast shows.
				switch (selectedRadioId) {
				case R.id.radioButton1:
					timeInMilli = 5 * 60 * 1000;
					mService.goToSleep(timeInMilli, selectedRadioId);
					break;
				case R.id.radioButton2:
					timeInMilli = 10 * 60 * 1000;
					mService.goToSleep(timeInMilli, selectedRadioId);
					break;
				case R.id.radioButton3:
					timeInMilli = 15 * 60 * 1000;
					mService.goToSleep(timeInMilli, selectedRadioId);
					break;
				case R.id.radioButton4:
					timeInMilli = 20 * 60 * 1000;
					mService.goToSleep(timeInMilli, selectedRadioId);
					break;
				case R.id.radioButton5:
					timeInMilli = 45 * 60 * 1000;
					mService.goToSleep(timeInMilli, selectedRadioId);
					break;
				case R.id.radioButton6:
					timeInMilli = 01 * 60 * 60 * 1000;
					mService.goToSleep(timeInMilli, selectedRadioId);
					break;
				}

				CustomToast.showToast("Timer is set.", Player_activity.this);
			}
		});
		dialog.setNegativeButton("Cancel", null);
		dialog.create().show();
	}

	/**
	 * Open Application info in a dialog
	 * */
	public void showInfo(View view) {
		Dialog dialog = new Dialog(this);
		dialog.setTitle("Application Info");
		LayoutInflater inflater = getLayoutInflater();
		View inflate = inflater.inflate(R.layout.infolayout, null);
		dialog.setContentView(inflate);
		WebView txtview = (WebView) inflate.findViewById(R.id.textView1);
		// Shows the info2 string as white text on black inside a WebView.
		txtview.loadDataWithBaseURL(null, "<html><body bgcolor=#000000>"
				+ "<font color=#ffffff>"
				+ getResources().getString(R.string.info2) + "</body></html>",
				"text/html", "utf-8", null);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.show();
	}

	public void add_bookmark(View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Enter Bookmark Name");
		final EditText input = new EditText(this);

		InputFilter[] filterArray = new InputFilter[1];

		// The name is limited to 20 characters; an empty entry gets a centred prompt toast.
		filterArray[0] = new InputFilter.LengthFilter(20);
		input.setFilters(filterArray);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String bookMark_name = input.getText().toString();
				if (bookMark_name.equals("") || bookMark_name == null) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Please enter bookmark name", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Bookmark Save Succussfully.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		alert.setNegativeButton("Cancel", null);
		alert.show();
	}

	/**
	 * Enables or disables the seek bar according to the playing state
	 */
	private void refreshUI(Intent intent) {
		// A missing extra counts as not playing.
		boolean isPlaying = intent.getBooleanExtra("ISPLAYING", false);
		if (isPlaying) {
			seekBar1.setEnabled(true);
			seekBar1.setClickable(true);
			seekBar1.setFocusable(true);
		} else {
			seekBar1.setEnabled(false);
			seekBar1.setClickable(false);
			seekBar1.setFocusable(false);
		}
	}

	/**
	 * Update timer on seekbar
	 * */
	protected void updateSeek(Intent intent) {
		try {

			// A zero position resets labels and bar; otherwise the bar shows a percentage, e.g.
			// 90000 of 360000 ms gives 25 with labels 01:30 and 06:00. A zero length with a
			// nonzero position throws ArithmeticException, which the catch swallows, leaving the
			// views as they were.
			currentPosition = intent.getIntExtra("currentPosition", 0);
			int length = intent.getIntExtra("length", 0);

			if (currentPosition == 0) {
				txt_start_time.setText("00:00");
				txt_end_time.setText("00:00");
				seekBar1.setProgress(0);
				seekBar1.setMax(100);
				seekBar1.setProgress(0);
			} else {

				// Calculating percentage
				int timePlayed = (currentPosition * 100)
						/ length;
				int currentPlayingMinute = (currentPosition / 1000) / 60 % 60;
				int currentPlayingSecond = currentPosition / 1000 % 60;
				int totalMinute = (length / 1000) / 60 % 60;
				int totalSeconds = length / 1000 % 60;

				txt_start_time
						.setText((currentPlayingMinute <= 9 ? "0" : "")
								+ currentPlayingMinute
								+ ":"
								+ (currentPlayingSecond <= 9 ? "0" : "")
								+ currentPlayingSecond);

				txt_end_time.setText((totalMinute <= 9 ? "0" : "")
						+ totalMinute + ":" + (totalSeconds <= 9 ? "0" : "")
						+ totalSeconds);
				seekBar1.setProgress(0);
				seekBar1.setMax(100);
				seekBar1.setProgress(timePlayed);
			}

			// Seek Bar change listener

			seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int finalposition = seekBar.getProgress();
					int exact = (length * finalposition) / 100;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

				}
			});
		} catch (ArithmeticException e1) {

		}
	}

	@Override
	public void onUpdate(String current, String end, int progress) {
		// The service sends times already formatted; they are shown as given.
		seekBar1.setProgress(progress);
		txt_start_time.setText(current);
		txt_end_time.setText(end);
	}

	@Override
	public void onSongChange(Song song) {

	}

	@Override
	public void onToggle(boolean play) {
		// Keeps isPlaying in step for onStop and swaps the play and pause icons.
		isPlaying = play;
		seekBar1.setEnabled(play);
		btn_play_pause.setImageResource(play ? R.drawable.pause_hover
				: R.drawable.play_selector);
	}

	@Override
	public void onSongComplete() {
		// Once a chapter ends, the next prepared one starts from its beginning and no longer seeks
		// to the bookmark time.
		mMediaSeekPosition = 0;
		isBookMarks = false;
	}

	@Override
	public void onRandam(boolean random) {

	}

	@Override
	public void onRepeat(boolean repeat) {
	}

	@Override
	public void onBackPressed() {
		// When no Home instance exists, Home is started before this screen finishes, so back lands
		// there.
		if (Home.getInstance() == null) {
			startActivity(new Intent(Player_activity.this, Home.class));
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// A running recording is stopped and saved on the way out, so its file and database row
		// are completed.
		unbindService(mConnection);
		if (recorder != null) {
			stopRecording();
		}
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * After the progress value has been changed the seek postion will be
	 * repositioned
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The bar's progress is passed as is; with the max of 100 set elsewhere it is a
		// percentage.
		mService.seekTo(seekBar.getProgress());
	}

	@Override
	public void onSongPrepareStart() {

	}

	Thread recordingThread = null;
	// Written by startRecordingAudio and stopRecordingAudio and read by the writer loop on the
	// recording thread.
	boolean isRecording = false;

	@Override
	public void onSongPrepared() {
		// The service index is mapped back to a chapter index, so caption and position count in
		// the full chapter list.
		int i = chapterIndex(mService.getCurrentIndex());
		// The prepared chapter becomes the screen's own, so a new bookmark or recording names it.
		position = i;
		mChapter = mListChapter.get(i);
		txt_chapterInfo.setText("Chapter " + (i + 1) + " of "
				+ mListChapter.size());
		// A pending bookmark seeks to the chapter's played time, parsed as milliseconds.
		if (isBookMarks) {
			try {
				mService.mPlayer.seekTo(Integer.parseInt(mListChapter.get(
						position).getPlayedTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Otherwise a saved resume point restores bar and labels, then seeks; e.g. 150000 of
			// 600000 ms gives 25 percent, 02:30 and 10:00.
			if (mMediaSeekPosition != 0) {
				long totalDuration = mService.mPlayer.getDuration();
				// Calculating percentage
				int timePlayed = (int) (mMediaSeekPosition * 100
						/ totalDuration);
				int currentPlayingMinute = (int) (mMediaSeekPosition / 1000) / 60 % 60;
				int currentPlayingSecond = (int) mMediaSeekPosition / 1000 % 60;
				int totalMinute = (int) (totalDuration / 1000) / 60 % 60;
				int totalSeconds = (int) totalDuration / 1000 % 60;

				txt_start_time
						.setText((currentPlayingMinute < 10 ? "0" : "")
								+ currentPlayingMinute
								+ ":"
								+ (currentPlayingSecond < 10 ? "0" : "")
								+ currentPlayingSecond);

				txt_end_time.setText((totalMinute < 10 ? "0" : "")
						+ totalMinute + ":" + (totalSeconds < 10 ? "0" : "")
						+ totalSeconds);
				seekBar1.setMax(100);
				seekBar1.setProgress(timePlayed);
				mService.seekToMilli((int) mMediaSeekPosition);
			}
		}
		try {
			// The end label is then replaced by whole minutes and leftover seconds without
			// padding, so 605000 ms reads 10:5; any failure is only logged.
			long min = TimeUnit.MILLISECONDS.toMinutes(mService.mPlayer
					.getDuration());
			long sec = TimeUnit.MILLISECONDS.toSeconds(mService.mPlayer
					.getDuration())
					- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
							.toMinutes(mService.mPlayer.getDuration()));
			txt_end_time.setText(min + ":" + sec);
		} catch (Exception e) {
			Log.i("End Time >>>>", "MediaPlayer is Null");
		}
	}

}
