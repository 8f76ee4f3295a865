/*
 * Exercises the audiobook player: Player_activity binds ExtendedServices, which plays a
 * three-chapter book installed by Downloaded.audioBook. The tests cover play and pause, seeking,
 * chapter change, saved played time, bookmarks resumed through BookmarkTable, the sleep timer,
 * voice recordings and AppSpecificMusicRetriever's inserts. setUp creates one ExtendedServices
 * instance and registers its binder, and run() forwards each queued startService intent for it to
 * that instance. Shadow media info makes each chapter ten minutes long, and play time moves only
 * when a test advances the main looper.
 */
package com.obvevo.biscootlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvevo.biscootlibrary.testsupport.Downloaded;
import com.sf.android.musicplayer.AppSpecificMusicRetriever;
import com.sf.android.musicplayer.Song;
import com.sf.customViews.CustomText;
import com.sf.database.BookMarks;
import com.sf.database.DataBase;
import com.sf.enums.BookType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The audiobook player (jobs 17 to 19) on a book of three chapters downloaded from the catalog
 * stand-in, played by Player_activity and the ExtendedServices it binds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Catalog id of the audiobook; its chapter files sit under filesDir/1001.
	 */
	private static final String BOOK = "1001";
	/**
	 * 600000 ms. Seek percentages and expected times below follow from it: 50 % is 300000 ms,
	 * shown as 05:00.
	 */
	private static final int CHAPTER_MS = 10 * 60 * 1000;
	/** ExtendedServices' notification id; the download's notifications are there too. */
	private static final int PLAYING = 20;

	private Application app;
	/**
	 * The one service instance reached both by binding and by run(); tests read its player state
	 * directly.
	 */
	private ExtendedServices service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The stand-in's chapters are tones of a few seconds; here each lasts ten minutes, for the
		// player and for the duration the download reads from the file.
		for (String name : new String[] { "At the Ford", "High Water", "The Last Crossing" }) {
			// Must be the path the download writes, or the shadow player would have no media info
			// for the data source the player sets.
			String path = new File(app.getFilesDir(), BOOK + "/" + name + ".wav").getAbsolutePath();
			// Duration 600000 ms with no preparation delay, so each chapter is ready at once.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(CHAPTER_MS, 0));
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
					String.valueOf(CHAPTER_MS));
		}
		// Runs after the shadow metadata is registered, since the download reads each chapter's
		// duration from its file.
		Downloaded.audioBook(BOOK);
		// Robolectric never creates a bound service itself: the host creates it and hands out its binder.
		service = Robolectric.buildService(ExtendedServices.class).create().get();
		// From here any bindService for ExtendedServices connects to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ExtendedServices.class), service.onBind(null));
	}

	private Player_activity open(Intent intent) {
		Player_activity player = Robolectric.buildActivity(Player_activity.class, intent).setup().get();
		// Needed after setup because the activity starts the service with intents that would
		// otherwise sit in the shadow queue.
		run();
		return player;
	}

	private Player_activity open() {
		return open(new Intent(app, Player_activity.class).putExtra("id", BOOK).putExtra("position", 0));
	}

	// The host's side of startService: each intent sent to the player service is handed to it.
	private void run() {
		// The first idle lets pending main-thread work issue its startService calls; the last lets
		// work the service posted run.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Drains the whole queue. Intents for other components are dropped, and each forwarded one
		// gets startId 1.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(ExtendedServices.class.getName()))
				service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Half a second more than asked, so a check never falls on the edge of a one-second update.
	private static void idleFor(int seconds) {
		// For example, idleFor(20) advances 20500 ms, so the elapsed text reads 00:20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 500));
	}

	private static void click(Player_activity player, int id) {
		player.findViewById(id).performClick();
	}

	// Seeks with the bar as a user drags it to percent of the chapter.
	private static void seek(Player_activity player, int percent) {
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar1);
		bar.setProgress(percent);
		// onStopTrackingTouch is called by hand, as a released drag would call it; setProgress on
		// its own does not deliver that callback.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Player_activity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// The app's toasts carry a custom view, so the text is read from its txttype view.
		return ((CustomText) ShadowToast.getLatestToast().getView().findViewById(R.id.txttype))
				.getText().toString();
	}

	private BookmarkTable bookmarkTable(int tab) {
		// KEY_CHECKBOX picks the BookmarkTable tab that opens, such as R.id.mBookmarks or
		// R.id.mNote.
		Intent intent = new Intent(app, BookmarkTable.class).putExtra("id", BOOK)
				.putExtra("KEY_BookType", BookType.AUDIOBOOK.getValue()).putExtra("KEY_CHECKBOX", tab);
		return Robolectric.buildActivity(BookmarkTable.class, intent).setup().get();
	}

	@Test
	public void playsChapterOneTogglesPauseAndNotifies() {
		Player_activity player = open();
		assertTrue(service.isPlaying());
		assertEquals("Chapter 1 of 3", text(player, R.id.txtChapterInfo));
		idleFor(20);
		assertEquals("00:20", text(player, R.id.txt_start_time));
		assertEquals("10:00", text(player, R.id.txt_end_time));

		click(player, R.id.btn_play_pause);
		run();
		assertFalse(service.isPlaying());
		// While paused the elapsed text stays at 00:20 through ten more seconds.
		idleFor(10);
		assertEquals("00:20", text(player, R.id.txt_start_time));
		click(player, R.id.btn_play_pause);
		run();
		assertTrue(service.isPlaying());

		// Notification 20 is the service's; its content intent must reopen Player_activity.
		Notification notification = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PLAYING);
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Player_activity.class.getName(), reopen.getComponent().getClassName());
	}

	@Test
	public void seeksWithTheBarAndGoesBackThirtySeconds() {
		Player_activity player = open();
		seek(player, 50);
		assertEquals("05:00", text(player, R.id.txt_start_time));
		assertEquals(50, ((SeekBar) player.findViewById(R.id.seekBar1)).getProgress());
		click(player, R.id.btn_BackPlay);
		shadowOf(Looper.getMainLooper()).idle();
		// Going back thirty seconds from 300 s gives 270 s, shown as 04:30.
		assertEquals("04:30", text(player, R.id.txt_start_time));
	}

	@Test
	public void movesToChapterTwoAtTheEndAndTheNotificationReopensIt() {
		Player_activity player = open();
		// 610.5 s passes the 600 s end of chapter 1, so playback has moved about ten seconds into
		// chapter 2, index 1.
		idleFor(CHAPTER_MS / 1000 + 10);
		assertEquals(1, service.getCurrentIndex());
		assertTrue(service.isPlaying());
		// Chapter 1's played time is saved as its full length, 600000.
		assertEquals(String.valueOf(CHAPTER_MS), DataBase.getABBookChapters(app, BOOK, true).get(0).getPlayedTime());
		// a bookmark added after the move names chapter 2
		click(player, R.id.btn_addbook_mark);
		assertEquals(DataBase.getABBookChapters(app, BOOK, true).get(1).getABName(),
				DataBase.getListOFBookMarks(app, BOOK).get(0).getChapter());
		// My Library opens the player on the chapter that plays, and names it
		assertEquals("Chapter 2 of 3", text(open(), R.id.txtChapterInfo));
		assertEquals(1, service.getCurrentIndex());

		// the notification opens the player at the chapter that plays, which plays on
		Notification notification = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PLAYING);
		Player_activity reopened = open(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("Chapter 2 of 3", text(reopened, R.id.txtChapterInfo));
		assertTrue(service.isPlaying());
		// At least five seconds in shows chapter 2 played on through the reopen rather than
		// restarting.
		assertTrue(service.mPlayer.getCurrentPosition() >= 5000);
		// and shows at once the pause state and the time played
		ImageButton playPause = (ImageButton) reopened.findViewById(R.id.btn_play_pause);
		// pause_hover is the image for the playing state. The elapsed text is filled at once from
		// the position: 7300 ms gives 00:07.
		assertEquals(R.drawable.pause_hover, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		assertEquals(String.format("00:%02d", service.mPlayer.getCurrentPosition() / 1000),
				text(reopened, R.id.txt_start_time));
	}

	@Test
	public void savesPlayedTimeForTheLibrary() {
		Player_activity player = open();
		idleFor(125);
		// Pausing before the library opens, so the library reads the played time that was saved.
		click(player, R.id.btn_play_pause);
		run();
		UserLibrary library = Robolectric.buildActivity(UserLibrary.class).setup().get();
		// 1800 s in all, 125 s played
		assertEquals("27  minutes left", library.adapterAudio.mTimePlayed.get(0));
	}

	@Test
	public void bookmarkResumesAtItsTimeInItsChapterOnce() {
		Player_activity player = open();
		idleFor(90);
		click(player, R.id.btn_addbook_mark);
		// Seeking back to the start makes the later resume at the mark observable.
		seek(player, 0);

		BookmarkTable table = bookmarkTable(R.id.mBookmarks);
		ListView list = (ListView) table.findViewById(R.id.mListView);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Player_activity resumed = open(shadowOf(table).getNextStartedActivity());
		assertTrue(service.isPlaying());
		// The stored time is in milliseconds, at least 90000 after 90.5 s of play.
		int marked = Integer.parseInt(DataBase.getListOFBookMarks(app, BOOK).get(0).getTime());
		assertTrue(marked >= 90000);
		int at = service.mPlayer.getCurrentPosition();
		// Resuming must land within one second after the stored time.
		assertTrue(at >= marked && at < marked + 1000);

		// the next chapter starts at its beginning
		seek(resumed, 99);
		idleFor(7);
		assertEquals(1, service.getCurrentIndex());
		assertTrue(service.mPlayer.getCurrentPosition() < 10000);

		// while chapter 2 plays, the bookmark resumes chapter 1 at its time
		list.performItemClick(null, 0, 0);
		resumed = open(shadowOf(table).getNextStartedActivity());
		assertEquals(0, service.getCurrentIndex());
		assertEquals("Chapter 1 of 3", text(resumed, R.id.txtChapterInfo));
		at = service.mPlayer.getCurrentPosition();
		assertTrue(at >= marked && at < marked + 1000);

		// the open list, sent another book on the same tab, shows that book's bookmarks
		BookMarks other = new BookMarks();
		other.setBookID("1003");
		other.setBookType("AudioBook");
		other.setChapter("Evening Sky.wav");
		other.setPageNO("1");
		other.setTime("2000");
		DataBase.insertBookMarks(app, other);
		table.onNewIntent(new Intent(app, BookmarkTable.class).putExtra("id", "1003")
				.putExtra("KEY_BookType", BookType.AUDIOBOOK.getValue()).putExtra("KEY_CHECKBOX", R.id.mBookmarks));
		assertEquals("1003", ((BookMarks) list.getAdapter().getItem(0)).getBookID());
	}

	@Test
	public void sleepTimerOnlyWhilePlayingStopsPlayback() {
		Player_activity player = open();
		click(player, R.id.btn_play_pause);
		run();
		// Kept to show that the alarm button, while paused, opens no new dialog.
		AlertDialog downloadOffer = ShadowAlertDialog.getLatestAlertDialog();
		click(player, R.id.btn_alarm);
		assertEquals(player.getString(R.string.alarm_works_only_while_playing_music), toast());
		assertSame(downloadOffer, ShadowAlertDialog.getLatestAlertDialog());

		click(player, R.id.btn_play_pause);
		run();
		click(player, R.id.btn_alarm);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) dialog.findViewById(R.id.radioButton1)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isTimerRunning());
		// 290.5 s of looper time still plays; 310.5 s in all has stopped playback and cleared the
		// timer.
		idleFor(5 * 60 - 10);
		assertTrue(service.isPlaying());
		idleFor(20);
		assertFalse(service.isPlaying());
		assertFalse(service.isTimerRunning());
	}

	@Test
	public void recordingWhilePlayingShowsInRecordingsAndPlaysWithTheBookPaused() {
		Player_activity player = open();
		click(player, R.id.btn_play_pause);
		run();
		click(player, R.id.btnRecord);
		// Recording is refused while the book is paused.
		assertEquals(player.getString(R.string.start_playing_to_record_), toast());

		click(player, R.id.btn_play_pause);
		run();
		click(player, R.id.btnRecord);
		// About three seconds pass between starting and stopping the recording.
		idleFor(3);
		click(player, R.id.btnRecord);
		assertEquals(player.getString(R.string.recording_saved), toast());

		BookmarkTable table = bookmarkTable(R.id.mNote);
		ListView list = (ListView) table.findViewById(R.id.mListView);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(table).getNextStartedActivity();
		String path = intent.getStringExtra("path");
		// Recordings are stored under filesDir/Recordings.
		assertTrue(path.startsWith(new File(app.getFilesDir(), "Recordings").getAbsolutePath()));
		// Declares the recording 3000 ms long for the shadow player, which gives the 00:03 end
		// time checked below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<CopyOfRecordingPlayer> recording =
				Robolectric.buildActivity(CopyOfRecordingPlayer.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:03", ((TextView) recording.get().findViewById(R.id.txt_end_time)).getText().toString());
		// Opening the recording leaves the book paused.
		assertFalse(service.mPlayer.isPlaying());
		idleFor(2);
		assertEquals("00:02", ((TextView) recording.get().findViewById(R.id.txt_start_time)).getText().toString());

		recording.pause().stop().destroy();
		// Destroying the recording screen sets the book playing again.
		assertTrue(service.mPlayer.isPlaying());
		// the player's time moves on with the book again
		String before = text(player, R.id.txt_start_time);
		idleFor(1);
		assertNotEquals(before, text(player, R.id.txt_start_time));

		// a tap before the recording is ready leaves it to play once ready
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 500));
		recording = Robolectric.buildActivity(CopyOfRecordingPlayer.class, intent).setup();
		recording.get().findViewById(R.id.btn_play_pause).performClick();
		idleFor(1);
		assertEquals("00:03", ((TextView) recording.get().findViewById(R.id.txt_end_time)).getText().toString());
	}

	@Test
	public void playsTheChosenChapterWhenAnEarlierOneIsNotOnDisk() {
		// With chapter 1's file gone, position 2 must still play the third chapter by name, not
		// the item at index 2 of a shorter list.
		assertTrue(new File(app.getFilesDir(), BOOK + "/At the Ford.wav").delete());
		Player_activity player = open(new Intent(app, Player_activity.class).putExtra("id", BOOK).putExtra("position", 2));
		assertTrue(service.isPlaying());
		assertEquals(DataBase.getABBookChapters(app, BOOK, true).get(2).getABName(),
				service.getSongs().get(service.getCurrentIndex()).getName());
		assertEquals("Chapter 3 of 3", text(player, R.id.txtChapterInfo));
	}

	@Test
	public void songsAddedAboveOrBelowAnIndexLandThere() {
		// addAbove(list, 3) puts its song at index 3, and addBelow(list, 5) puts its song after
		// index 5, at 6. Five songs plus two gives seven.
		AppSpecificMusicRetriever list = new AppSpecificMusicRetriever();
		List<Song> songs = new ArrayList<>();
		for (int i = 0; i < 5; i++)
			songs.add(new Song("song" + i, "/songs/" + i, null));
		list.addBottom(songs);
		Song above = new Song("above", "/songs/above", null);
		Song below = new Song("below", "/songs/below", null);
		list.addAbove(Collections.singletonList(above), 3);
		assertSame(above, list.getSongs().get(3));
		list.addBelow(Collections.singletonList(below), 5);
		assertSame(below, list.getSongs().get(6));
		assertEquals(7, list.getSongs().size());
	}
}
