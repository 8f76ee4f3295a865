/*
 * Robolectric tests for free e-book and audiobook downloads and for the DownloadService that
 * fetches queued chapters. They check the files written under the app's files directory, the book
 * and chapter states stored through DataBase, the progress text and the summary notification. The
 * helpers write rows straight into DataBase, so a service can start on a queue that is already
 * partly finished, and chapterStates reads the states back. Background tasks run on a
 * PausedExecutorService set as the AsyncTask executor, so a test decides when they run through
 * Downloaded.run, and it idles the main looper by hand to deliver UI updates.
 */
package com.obvevo.biscootlibrary;

import static com.obvevo.biscootlibrary.DetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvevo.biscootlibrary.testsupport.Downloaded;
import com.obvevo.biscootlibrary.testsupport.StandIns;
import com.sf.database.ABItem;
import com.sf.database.Book;
import com.sf.database.DataBase;
import com.sf.download.DownloadActivity;
import com.sf.download.DownloadService;
import com.sf.utils.BookEnum;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Free downloads from the details screen and DownloadService's rules (jobs 11, 12, 21). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@BeforeClass
	public static void servers() {
		// Runs once before any test in the class. base() reads StandIns.catalog, so this must come
		// first.
		StandIns.start();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String base() {
		return "http://127.0.0.1:" + StandIns.catalog.port();
	}

	/**
	 * Lists the download status of each chapter of book id in the order DataBase returns them.
	 * Tests compare its toString, for example "[CHAPDOWNLOADED, CHAPFAILED]".
	 */
	private static List<BookEnum> chapterStates(String id) {
		List<BookEnum> states = new ArrayList<BookEnum>();
		for (ABItem.ABChapter c : DataBase.getABBookChapters(app(), id, false))
			states.add(c.getABDownloadStatus());
		return states;
	}

	/**
	 * Stores one chapter row with a chosen status through insertDownloadStatus, so a test can
	 * build an interrupted queue without running a download first.
	 */
	private static void chapter(String bookId, String name, String link, BookEnum status) {
		ABItem.ABChapter c = new ABItem.ABChapter();
		c.setABBookID(bookId);
		c.setABName(name);
		c.setABLink(link);
		c.setABDownloadStatus(status);
		DataBase.insertDownloadStatus(app(), c);
	}

	/** An audio book whose download was cut off: stored as downloading, with its chapters. */
	private static void pendingAudioBook(String id) {
		// Only the book row is written here; each test adds the chapters with chapter(). Every id
		// gets the same name.
		Book book = new Book();
		book.setID(id);
		book.setName("Stars Over Madurai");
		book.setBookType("AudioBook");
		book.setTotalPage("0");
		DataBase.insertBook(app(), book, BookEnum.BOOK_DOWNLOADING);
	}

	@Test
	public void freeEbookDownloadsUnzipsAndSavesThenOffersTheLibraryAndOpens() throws Exception {
		// The "OPEN" tag on the buy button shows the screen has switched from download to open
		// once Downloaded.eBook returns.
		BookDetailsScreen screen = Downloaded.eBook("2001");
		View button = screen.findViewById(R.id.buy);
		assertEquals("OPEN", button.getTag());

		File files = app().getFilesDir();
		// Both the archive and its unpacked folder must exist after the download.
		assertTrue(new File(files, "2001.epub").isFile());
		assertTrue(new File(files, "2001/OEBPS/chapter3.xhtml").isFile());
		assertEquals(BookEnum.BOOK_DOWNLOADED, DataBase.getBookStatus(app(), "2001"));
		// The stored page count reads back as "3" once the book is saved.
		assertEquals("3", DataBase.getSingleBook(app(), "2001").getTotalPage());

		// The latest dialog is the offer to open the library. Its positive button must start
		// UserLibrary with isebook set to true.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.downloadcompleteopenlib), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the click posted, so the started activity is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent library = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserLibrary.class.getName(), library.getComponent().getClassName());
		assertTrue(library.getBooleanExtra("isebook", false));

		// A second press on the same button opens the reader. The chapter index is passed as the
		// string "0", not as an int.
		button.performClick();
		Intent reader = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("2001", reader.getStringExtra("id"));
		assertEquals("0", reader.getStringExtra("KEY_CHAPTER_INDEX"));
	}

	@Test
	public void freeAudiobookStoresChaptersDownloadsThemWithProgressThenOpensThePlayer() throws Exception {
		// From here on, AsyncTask work waits in this executor, so the queued state can be checked
		// before any chapter is fetched.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		BookDetailsScreen screen = Downloaded.pressDownload("1001", "AudioBook", background);
		assertEquals(BookEnum.BOOK_DOWNLOADING, DataBase.getBookStatus(app(), "1001"));
		assertEquals("[CHAPADDEDINQUEUE, CHAPADDEDINQUEUE, CHAPADDEDINQUEUE]", chapterStates("1001").toString());

		// One second of looper time lets the screen post its first progress line, "Chapter 1/3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progressLayout).getVisibility());
		assertEquals("Chapter 1/3", text(screen, R.id.progress));

		// Lets the queued background downloads run now.
		Downloaded.run(background);
		assertEquals("[CHAPDOWNLOADED, CHAPDOWNLOADED, CHAPDOWNLOADED]", chapterStates("1001").toString());
		assertEquals(BookEnum.BOOK_DOWNLOADED, DataBase.getBookStatus(app(), "1001"));
		// Expected sizes are 8000 bytes per unit plus 44. "High Water" gives 8000 × 4 + 44 = 32044
		// bytes and each of the others 24044.
		for (String name : new String[] { "At the Ford", "High Water", "The Last Crossing" })
			assertEquals(8000 * (name.equals("High Water") ? 4 : 3) + 44,
					new File(app().getFilesDir(), "1001/" + name + ".wav").length());
		assertEquals(screen.getString(R.string.downloadcomplete), text(screen, R.id.progress));
		View button = screen.findViewById(R.id.buy);
		assertEquals("OPEN", button.getTag());

		button.performClick();
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(Player_activity.class.getName(), player.getComponent().getClassName());
		assertEquals("1001", player.getStringExtra("id"));
	}

	@Test
	public void restartedServiceFetchesOnlyUnfinishedChaptersAndAFailedOneKeepsTheBookPending() throws Exception {
		// The four chapters cover four cases: one already done, one cut off mid-download, one
		// whose name climbs out of the book folder with "../", and one whose link the test expects
		// to fail.
		pendingAudioBook("1003");
		chapter("1003", "Evening Sky.wav", base() + "/files/audio/1003/1.wav", BookEnum.CHAPDOWNLOADED);
		chapter("1003", "The Moving Lights.wav", base() + "/files/audio/1003/2.wav", BookEnum.CHAPDOWNLOADING);
		chapter("1003", "../Escaped.wav", base() + "/files/audio/1003/1.wav", BookEnum.CHAPADDEDINQUEUE);
		chapter("1003", "Lost Signal.wav", base() + "/files/audio/1003/9.wav", BookEnum.CHAPADDEDINQUEUE);

		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The start command carries no chapter data, so the service must find its work in the
		// stored rows.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
		Downloaded.run(background);
		assertTrue(shadowOf(service).isStoppedBySelf());

		// The finished chapter is kept, the interrupted one is fetched again, and both the "../"
		// name and the failing link end as CHAPFAILED.
		assertEquals("[CHAPDOWNLOADED, CHAPDOWNLOADED, CHAPFAILED, CHAPFAILED]", chapterStates("1003").toString());
		File files = app().getFilesDir();
		// No file appears for the chapter that was already CHAPDOWNLOADED. This shows it was not
		// fetched again.
		assertFalse(new File(files, "1003/Evening Sky.wav").exists());
		assertEquals(8000 * 3 + 44, new File(files, "1003/The Moving Lights.wav").length());
		// The "../" name must not leave a file directly under the files directory.
		assertFalse(new File(files, "Escaped.wav").exists());
		assertFalse(new File(files, "1003/Lost Signal.wav").exists());
		// The book stays BOOK_DOWNLOADING because not every chapter succeeded.
		assertEquals(BookEnum.BOOK_DOWNLOADING, DataBase.getBookStatus(app(), "1003"));

		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id -10 carries the summary. "2 of 4" counts finished chapters among all
		// four, including the one finished before the restart.
		Notification done = shadowOf(notifications).getNotification(-10);
		assertEquals("2 of 4 is downloaded.", shadowOf(done).getContentText().toString());
	}

	@Test
	public void downloadActivityShowsTheRunningDownloadsProgress() throws Exception {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		pendingAudioBook("1003");
		chapter("1003", "Evening Sky.wav", base() + "/files/audio/1003/1.wav", BookEnum.CHAPADDEDINQUEUE);
		// Binding to DownloadService now returns this service's own binder, so the activity and
		// the test drive one instance.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadService.class),
				service.get().onBind(null));

		ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
		DownloadActivity screen = controller.get();
		// Setting up the activity starts the service by itself.
		assertEquals(DownloadService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
		service.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Before the background download runs, the bound activity already shows the service's
		// first progress report.
		assertEquals("Downloaded : 0.00 KB | 100 % | Speed : 0.00 KB",
				((TextView) screen.findViewById(R.id.txtStatus)).getText().toString());
		assertEquals("Remaining Time : 0 Sec",
				((TextView) screen.findViewById(R.id.txtremainingtime)).getText().toString());
		// the notification's remaining time on whole minutes
		assertEquals("2 Min", BaseActivity.secondstoMin(120));
		// Once the screen stops, the service reports to the notifications instead, until it starts again.
		controller.pause().stop();
		// Stopping the screen unbinds its single connection.
		assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
		Downloaded.run(background);
		assertEquals("[CHAPDOWNLOADED]", chapterStates("1003").toString());
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("1 of 1 is downloaded.",
				shadowOf(shadowOf(notifications).getNotification(-10)).getContentText().toString());
		// Starting the screen again binds once more.
		controller.start();
		assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
	}

	@Test
	public void chaptersOfUnknownOrZeroLengthShowZeroProgressInsteadOfCrashing() throws Exception {
		// The latches order the server thread against the test. "asked" fires when the unsized
		// request arrives, "sent" lets it answer with 3000 bytes, and "finish" lets it end the
		// response.
		CountDownLatch asked = new CountDownLatch(1), sent = new CountDownLatch(1), finish = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/empty", ex -> {
			// A length of -1 tells HttpServer there is no body, so this chapter is zero bytes
			// long.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.createContext("/unsized", ex -> {
			try {
				asked.countDown();
				sent.await(10, TimeUnit.SECONDS);
				// A length of 0 makes HttpServer use chunked encoding, so the client gets no
				// content length.
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(new byte[3000]);
				ex.getResponseBody().flush();
				finish.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.close();
		});
		server.start();
		try {
			String at = "http://127.0.0.1:" + server.getAddress().getPort();
			pendingAudioBook("1005");
			chapter("1005", "Silence.wav", at + "/empty", BookEnum.CHAPADDEDINQUEUE);
			chapter("1005", "Unsized.wav", at + "/unsized", BookEnum.CHAPADDEDINQUEUE);
			ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
			shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadService.class),
					service.get().onBind(null));
			DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
			TextView status = (TextView) screen.findViewById(R.id.txtStatus);
			TextView left = (TextView) screen.findViewById(R.id.txtremainingtime);
			service.startCommand(0, 1);

			// The empty chapter is done and the next one has not answered yet: its length is 0.
			assertTrue(asked.await(10, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals("Downloaded : 0.00 KB | 0 % | Speed : 0.00 KB", status.getText().toString());

			// The next chapter comes without a length.
			sent.countDown();
			File unsized = new File(app().getFilesDir(), "1005/Unsized.wav");
			// Waits up to 200 × 25 ms = 5 s of real time until all 3000 bytes are on disk.
			for (int i = 0; i < 200 && unsized.length() < 3000; i++)
				Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// With no known length the percent must stay 0; the failure message shows the whole
			// status line.
			assertTrue(status.getText().toString(), status.getText().toString().contains(" | 0 % | "));
			assertEquals("Remaining Time : 0 Sec", left.getText().toString());

			finish.countDown();
			// Polls up to 200 rounds for the service to stop itself. Each round advances the
			// looper 50 ms, so the work it posts can finish.
			for (int i = 0; i < 200 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			assertEquals("[CHAPDOWNLOADED, CHAPDOWNLOADED]", chapterStates("1005").toString());
		} finally {
			// Opening both latches again lets any waiting handler return even when an assertion
			// failed. stop(0) then shuts the server down without a grace period.
			sent.countDown();
			finish.countDown();
			server.stop(0);
		}
	}
}
