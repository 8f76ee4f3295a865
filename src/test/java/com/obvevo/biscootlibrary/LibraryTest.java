/*
 * Robolectric tests for UserLibrary, the screen of downloaded books. Helpers write audiobooks with
 * chapter lengths and played times, and e-books as real EPUB files with a last-viewed page, then
 * build the screen and read the time-left text and seek bar from the pager's pages. Further tests
 * cover the delete prompt, which clears rows at once and files later on a background thread.
 * Others cover restore against an unreachable wallet and a database upgrade that keeps stored
 * books.
 */
package com.obvevo.biscootlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevo.biscootlibrary.testsupport.StandIns;
import com.sf.database.ABItem;
import com.sf.database.Book;
import com.sf.database.DataBase;
import com.sf.database.ENote;
import com.sf.database.RecordingItem;
import com.sf.enums.BookType;
import com.sf.utils.BookEnum;
import com.sf.utils.URLutils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;
import standin.WalletServer;

/**
 * Page position 0 is always the first book of the list on display, so a test that removes a book
 * reads the next one from position 0 as well.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs at most 200 rounds of 50 ms looper time and 25 ms of real sleep, so about 5 s of real
	 * time, then asserts the condition.
	 */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Each book's thumbnail URL points at the local catalog server.
	 */
	private static Book book(String id, String type) {
		Book book = new Book();
		book.setID(id);
		book.setName("Book " + id);
		book.setBookType(type);
		book.setTotalPage("0");
		book.setBookImageURL("http://127.0.0.1:" + StandIns.catalog.port() + "/thumb/" + id + ".jpg");
		return book;
	}

	/** An audio book as the download stores it; played times go through the player's own update. */
	private static void audioBook(String id, BookEnum status, int[] seconds, long[] playedMillis) {
		// "AB" is the type string these tests use for audiobooks; chapters are named "chapter0",
		// "chapter1" and so on.
		DataBase.insertBook(app(), book(id, "AB"), status);
		for (int i = 0; i < seconds.length; i++) {
			ABItem.ABChapter chapter = new ABItem.ABChapter();
			chapter.setABBookID(id);
			chapter.setABName("chapter" + i);
			chapter.setChapterDurationInSecond(String.valueOf(seconds[i]));
			chapter.setABDownloadStatus(BookEnum.CHAPDOWNLOADED);
			DataBase.insertDownloadStatus(app(), chapter);
			DataBase.updateChapterTime(app(), id, "chapter" + i, playedMillis[i]);
		}
	}

	/** A downloaded e-book: its EPUB of `chapters` chapters, and the reader's last viewed page. */
	private static void eBook(String id, int chapters, String lastViewed) throws Exception {
		// The EPUB is written with epublib, with chapters numbered from 1 and one paragraph each.
		nl.siegmann.epublib.domain.Book epub = new nl.siegmann.epublib.domain.Book();
		epub.getMetadata().addTitle("Book " + id);
		for (int i = 1; i <= chapters; i++)
			epub.addSection("Chapter " + i, new Resource(("<html><body><p>Text " + i
					+ "</p></body></html>").getBytes("UTF-8"), "chapter" + i + ".html"));
		try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), id + ".epub"))) {
			new EpubWriter().write(epub, out);
		}
		DataBase.insertBook(app(), book(id, "EBook"), BookEnum.BOOK_DOWNLOADED);
		// The last-viewed row is first stored as "0" and then set to lastViewed through the update
		// call.
		DataBase.insertLastViewed(app(), id, "0");
		DataBase.updateLastViewed(app(), id, lastViewed);
	}

	private static UserLibrary library() {
		UserLibrary library = Robolectric.buildActivity(UserLibrary.class).setup().get();
		// Runs the loading the library posts while it is set up.
		shadowOf(Looper.getMainLooper()).idle();
		return library;
	}

	private static View page(UserLibrary library, int position) {
		// Pager pages are found by their tag, which is their position.
		return ((ViewPager) library.findViewById(R.id.pager_container)).findViewWithTag(position);
	}

	private static String left(View page) {
		return ((TextView) page.findViewById(R.id.txtremainingtime)).getText().toString();
	}

	private static int progress(View page) {
		return ((SeekBar) page.findViewById(R.id.mSeekBar)).getProgress();
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// The toast uses its own layout, so its text is read from the txttype view inside it.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.txttype)).getText().toString();
	}

	@Test
	public void emptyLibraryShowsTheEmptyTextOfEachPage() {
		UserLibrary library = library();
		TextView empty = (TextView) library.findViewById(R.id.emptyView);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(library.getString(R.string.noAudioBook), empty.getText().toString());
		library.mEbook.performClick();
		assertEquals(library.getString(R.string.noEbook), empty.getText().toString());
	}

	@Test
	public void listsBooksWithProgressAndOpensPlayerOrChapterList() throws Exception {
		audioBook("501", BookEnum.BOOK_DOWNLOADED, new int[] { 1800, 1800 }, new long[] { 1500000, 0 });
		eBook("601", 4, "1");
		UserLibrary library = library();
		View audio = page(library, 0);
		// Two 1800 s chapters make 3600 s and 1500 s has been played. That leaves 2100 s = 35
		// minutes, and the progress is 1500 / 3600 = 41.7, shown as 41.
		assertEquals("35  minutes left", left(audio));
		assertEquals(41, progress(audio));
		audio.findViewById(R.id.mImage).performClick();
		Intent player = shadowOf(library).getNextStartedActivity();
		assertEquals(Player_activity.class.getName(), player.getComponent().getClassName());
		assertEquals("501", player.getStringExtra("id"));

		library.mEbook.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View ebook = page(library, 0);
		// Four chapters with last viewed "1" leave 3 pages, and the progress is 1 / 4 = 25.
		assertEquals("3 Pages left", left(ebook));
		assertEquals(25, progress(ebook));
		ebook.findViewById(R.id.mImage).performClick();
		Intent chapters = shadowOf(library).getNextStartedActivity();
		assertEquals(BookmarkTable.class.getName(), chapters.getComponent().getClassName());
		assertEquals("601", chapters.getStringExtra("id"));
		assertEquals(BookType.SIMPLEBOOK.getValue(), chapters.getIntExtra("KEY_BookType", 0));
		BookmarkTable table = Robolectric.buildActivity(BookmarkTable.class, chapters).setup().get();
		assertEquals(4, ((ListView) table.findViewById(R.id.mListView)).getAdapter().getCount());
	}

	@Test
	public void progressRules() throws Exception {
		// played exactly to the end: 0 minutes left; past the end by a minute: complete
		audioBook("511", BookEnum.BOOK_DOWNLOADED, new int[] { 600 }, new long[] { 600000 });
		// 660 s played of 600 is past the end, so the row reads "Complete !!".
		audioBook("512", BookEnum.BOOK_DOWNLOADED, new int[] { 600 }, new long[] { 660000 });
		// A book still downloading shows "Downloading..." whatever it has played.
		audioBook("513", BookEnum.BOOK_DOWNLOADING, new int[] { 600 }, new long[] { 0 });
		// no length known: 0 minutes left, and the books after it keep their own progress
		audioBook("514", BookEnum.BOOK_DOWNLOADED, new int[] { 0 }, new long[] { 0 });
		audioBook("515", BookEnum.BOOK_DOWNLOADED, new int[] { 600 }, new long[] { 300000 });
		eBook("611", 4, "4");
		eBook("612", 4, "0");
		UserLibrary library = library();
		assertEquals("0  minutes left", library.adapterAudio.mTimePlayed.get(0));
		assertEquals("Complete !!", library.adapterAudio.mTimePlayed.get(1));
		assertEquals("Downloading...", library.adapterAudio.mTimePlayed.get(2));
		assertEquals("0  minutes left", library.adapterAudio.mTimePlayed.get(3));
		// 300 s played of 600 leaves 5 minutes.
		assertEquals("5  minutes left", library.adapterAudio.mTimePlayed.get(4));
		// The first audio page, book 511, is played to the end, so its bar shows 100.
		assertEquals(100, progress(page(library, 0)));
		// Last viewed "4" of 4 chapters is "Complete !", and "0" of 4 leaves 4 pages.
		assertEquals("Complete !", library.adapterEbook.mTimePlayed.get(0));
		assertEquals("4 Pages left", library.adapterEbook.mTimePlayed.get(1));
		// getProgress(30, 120) = 30 / 120 = 25 %.
		assertEquals(25, library.getProgress(30, 120));
	}

	private static void answerPrompt(View button, int which) {
		// Opens the prompt, presses the dialog button "which", then runs the work that press
		// posted.
		button.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAsksThenRemovesRowFilesAndRecordingsOnlyAfterYes() throws Exception {
		audioBook("521", BookEnum.BOOK_DOWNLOADED, new int[] { 60 }, new long[] { 0 });
		audioBook("522", BookEnum.BOOK_DOWNLOADED, new int[] { 600 }, new long[] { 300000 });
		File folder = new File(app().getFilesDir(), "521");
		folder.mkdirs();
		File chapter = new File(folder, "chapter0");
		new FileOutputStream(chapter).close();
		File recording = new File(app().getFilesDir(), "rec521.3gp");
		new FileOutputStream(recording).close();
		RecordingItem item = new RecordingItem();
		item.setBookID("521");
		item.setChapter("chapter0");
		item.setEndTime("00:05");
		// an earlier recording whose file is already gone: the media retriever refuses it
		String gone = new File(app().getFilesDir(), "gone521.3gp").getAbsolutePath();
		// The media retriever throws for this path, so the first recording row stands for one
		// whose file is gone.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(gone), new IllegalArgumentException());
		item.setStartTime(gone);
		// The same item is stored twice with different start paths, giving book 521 two recording
		// rows.
		DataBase.insertRecording(app(), item);
		item.setStartTime(recording.getAbsolutePath());
		DataBase.insertRecording(app(), item);
		eBook("621", 2, "0");
		ENote note = new ENote();
		note.setBookID("621");
		note.setNoteString("Remember this");
		DataBase.insertNote(app(), note);
		UserLibrary library = library();

		// "No" must leave the book in place.
		answerPrompt(page(library, 0).findViewById(R.id.btnDelete), AlertDialog.BUTTON_NEGATIVE);
		assertNotNull(DataBase.getSingleBook(app(), "521"));
		// The bottom view opens the same prompt. "Yes" removes the book and chapter rows at once.
		answerPrompt(page(library, 0).findViewById(R.id.bottom), AlertDialog.BUTTON_POSITIVE);
		assertNull(DataBase.getSingleBook(app(), "521"));
		assertTrue(DataBase.getABBookChapters(app(), "521", true).isEmpty());
		// Book 522 moves to position 0: 300 of 600 s played gives 5 minutes and 50 %.
		View remaining = page(library, 0);
		assertEquals("5  minutes left", left(remaining));
		assertEquals(50, progress(remaining));
		// the rows go after the files, on the same background thread
		idleUntil(() -> !chapter.exists() && !recording.exists()
				&& DataBase.getListOFRecording(app(), "521").isEmpty());

		library.mEbook.performClick();
		File epub = new File(app().getFilesDir(), "621.epub");
		// Deleting an e-book also removes its notes, and the empty text returns when no book is
		// left.
		answerPrompt(page(library, 0).findViewById(R.id.btnDelete), AlertDialog.BUTTON_POSITIVE);
		assertNull(DataBase.getSingleBook(app(), "621"));
		assertTrue(DataBase.getListofAllNote(app(), "621").isEmpty());
		assertEquals(View.VISIBLE, library.findViewById(R.id.emptyView).getVisibility());
		idleUntil(() -> !epub.exists());
	}

	@Test
	public void restoreFindsNothingOrReportsTheWalletDown() throws Exception {
		UserLibrary library = library();
		// In the library this button starts a restore. With no purchases it reports nothing to
		// restore.
		library.mSearchButton.performClick();
		idleUntil(() -> toastText() != null);
		assertEquals(library.getString(R.string.nothingTORestore), toastText());

		// A wallet server started and stopped at once leaves a port no one listens on, so the
		// restore gets a network error.
		WalletServer down = WalletServer.start(0);
		down.stop();
		String wallet = URLutils.mWalletBaseURL;
		URLutils.mWalletBaseURL = "http://127.0.0.1:" + down.port() + "/wallet/TransactionListener?";
		try {
			int shown = ShadowToast.shownToastCount();
			library.mSearchButton.performClick();
			idleUntil(() -> ShadowToast.shownToastCount() > shown);
			assertEquals(library.getString(R.string.networkErro), toastText());
		} finally {
			// mWalletBaseURL is static, so it is put back for later tests.
			URLutils.mWalletBaseURL = wallet;
		}
	}

	@Test
	public void upgradeKeepsTheStoredBooks() {
		DataBase.insertBook(app(), book("631", "EBook"), BookEnum.BOOK_DOWNLOADED);
		DataBase helper = new DataBase(app());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Runs the upgrade from version 1 to 2 on the live database; the stored book must still be
		// readable afterwards.
		helper.onUpgrade(db, 1, 2);
		db.close();
		assertEquals("Book 631", DataBase.getSingleBook(app(), "631").getName());
	}
}
