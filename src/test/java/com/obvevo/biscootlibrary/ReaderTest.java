/*
 * Checks the e-book reader on a book that Downloaded.eBook installs before each test. The tests
 * cover opening from the details screen, paging chapters, reaching a chapter, note or bookmark
 * from BookmarkTable, the reader's bookmark, note, share and brightness tools, and the DataLoader
 * and MyInputStream helpers. Each chapter is a ReaderFragment whose web view should load that
 * chapter's file under the home catalog path; shownChapter finds the fragment whose Index argument
 * matches the pager's current item. Tests move between screens by building the next activity from
 * the intent the last one started.
 */
package com.obvevo.biscootlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvevo.biscootlibrary.testsupport.Downloaded;
import com.sf.database.ENote;
import com.sf.enums.BookType;
import com.sf.fragment.BrightnessFragment;
import com.sf.fragment.ReaderFragment;
import com.sf.reader.util.Chapter;
import com.sf.reader.util.DataLoader;
import com.sf.reader.util.MyInputStream;
import com.sf.reader.util.ReadEpubFromDB;
import com.sf.utils.EBookUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reader, its tools and BookmarkTable, on an e-book downloaded from the catalog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	private static final String ID = "2001";
	private Context app;
	private BookDetailsScreen details;
	private List<Chapter> chapters;

	@Before
	public void downloadedBook() {
		app = RuntimeEnvironment.getApplication();
		details = Downloaded.eBook(ID);
		// The chapter list read from the stored book, used for expected file URLs and start pages.
		chapters = ReadEpubFromDB.getePubInformation(ID, app).getChaptersList();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ReaderActivity openReader(Intent intent) {
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		idle();
		return reader;
	}

	private static ReaderFragment shownChapter(ReaderActivity reader) {
		int current = ((ViewPager) reader.findViewById(R.id.readerPager)).getCurrentItem();
		// The pager may hold fragments for neighbouring chapters, so the one shown is picked by
		// its Index argument, skipping null entries.
		for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getArguments().getInt("Index") == current)
				return (ReaderFragment) f;
		}
		throw new AssertionError("no fragment for chapter " + current);
	}

	private String chapterFile(int i) {
		return "file://" + EBookUtils.getHomeCatalogPath(app) + "/" + ID + "/OEBPS/" + chapters.get(i).getStartPage();
	}

	private BookmarkTable table(int tab) {
		Intent intent = new Intent(app, BookmarkTable.class).putExtra("id", ID)
				.putExtra("KEY_BookType", BookType.SIMPLEBOOK.getValue()).putExtra("KEY_CHECKBOX", tab);
		BookmarkTable table = Robolectric.buildActivity(BookmarkTable.class, intent).setup().get();
		idle();
		return table;
	}

	private static Intent tapRow(BookmarkTable table, int position) {
		ListView list = (ListView) table.findViewById(R.id.mListView);
		// The row view is built from the adapter and passed in, as a real tap would supply it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return shadowOf(table).getNextStartedActivity();
	}

	private static void addNote(ReaderFragment chapter, String text) {
		chapter.getView().findViewById(R.id.btnAddNote).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void detailsOpensTheFirstChapterAndAChapterChangeShowsInLibrary() {
		// For a downloaded book, the buy button starts the reader.
		details.findViewById(R.id.buy).performClick();
		ReaderActivity reader = openReader(shadowOf(details).getNextStartedActivity());
		assertEquals(chapterFile(0), shadowOf(shownChapter(reader).view).getLastLoadedUrl());

		((ViewPager) reader.findViewById(R.id.readerPager)).setCurrentItem(1);
		idle();
		assertEquals(chapterFile(1), shadowOf(shownChapter(reader).view).getLastLoadedUrl());
		// The library screen is opened for this book after the reader has reached chapter index 1.
		UserLibrary library = Robolectric.buildActivity(UserLibrary.class, new Intent(app, UserLibrary.class)
				.putExtra("isebook", true).putExtra("id", ID)).setup().get();
		idle();
		assertEquals("1 Pages left", ((TextView) library.findViewById(R.id.txtremainingtime)).getText().toString());
	}

	@Test
	public void chapterChosenInBookmarkTableOpensTheReaderThere() {
		// Row 2 of the chapters tab opens the reader at pager item 2.
		Intent open = tapRow(table(R.id.mChapters), 2);

		ReaderActivity reader = openReader(open);
		assertEquals(2, ((ViewPager) reader.findViewById(R.id.readerPager)).getCurrentItem());
		assertEquals(chapterFile(2), shadowOf(shownChapter(reader).view).getLastLoadedUrl());
	}

	@Test
	public void readerToolsWorkAndTheBookmarkAndNoteShowInBookmarkTable() {
		ReaderActivity reader = openReader(new Intent(app, ReaderActivity.class).putExtra("id", ID)
				.putExtra("KEY_CHAPTER_INDEX", chapters.get(1).getStartPage()));
		View bookmark = shownChapter(reader).getView().findViewById(R.id.btnBookmark);
		assertFalse(bookmark.isSelected());
		bookmark.performClick();
		assertTrue(bookmark.isSelected());
		addNote(shownChapter(reader), "Remember this");
		shownChapter(reader).getView().findViewById(R.id.btnShare).performClick();
		Intent share = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am reading Letters from the Hills via "));
		// Brightness is set to 120 first; a drag started and stopped without moving must leave it
		// at 120.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
		shownChapter(reader).getView().findViewById(R.id.btnSetting).performClick();
		idle();
		// The brightness panel is added under the tag "Search".
		assertTrue(reader.getSupportFragmentManager().findFragmentByTag("Search") instanceof BrightnessFragment);
		SeekBar bar = (SeekBar) reader.getSupportFragmentManager().findFragmentByTag("Search").getView()
				.findViewById(R.id.seekBright);
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

		shownChapter(reader).getView().findViewById(R.id.btnshowNote).performClick();
		Intent notes = shadowOf(reader).getNextStartedActivity();
		BookmarkTable table = Robolectric.buildActivity(BookmarkTable.class, notes).setup().get();
		idle();
		ListView list = (ListView) table.findViewById(R.id.mListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Remember this", ((ENote) list.getAdapter().getItem(0)).getNoteString());
		Intent atNote = tapRow(table, 0);
		// The note and the bookmark were both made in chapter index 1, so each row reopens the
		// pager there.
		assertEquals(1, ((ViewPager) openReader(atNote).findViewById(R.id.readerPager)).getCurrentItem());

		BookmarkTable bookmarks = table(R.id.mBookmarks);
		assertEquals(1, ((ListView) bookmarks.findViewById(R.id.mListView)).getAdapter().getCount());
		Intent atBookmark = tapRow(bookmarks, 0);
		assertEquals(1, ((ViewPager) openReader(atBookmark).findViewById(R.id.readerPager)).getCurrentItem());
	}

	@Test
	public void emptyNoteIsNotSaved() {
		ReaderActivity reader = openReader(new Intent(app, ReaderActivity.class).putExtra("id", ID));
		// A note of only spaces counts as empty: the notes tab hides its list and shows
		// txtCustomTitle.
		addNote(shownChapter(reader), "   ");

		BookmarkTable table = table(R.id.mNote);
		assertEquals(View.GONE, table.findViewById(R.id.mListView).getVisibility());
		assertEquals(View.VISIBLE, table.findViewById(R.id.txtCustomTitle).getVisibility());
	}

	@Test
	public void bookFilesGiveOnlyWhatTheyHold() throws Exception {
		// A MyInputStream built with no arguments reports end of stream on the first read.
		assertEquals(-1, new MyInputStream().read());
		File meta = new File(app.getFilesDir(), "meta.xml");
		try (FileOutputStream out = new FileOutputStream(meta)) {
			out.write("<eBook><BookID>7</BookID><BookName>Seven</BookName></eBook>".getBytes("UTF-8"));
		}
		// Parses the eBook XML into its fields; a missing file gives null rather than an
		// exception.
		assertEquals("Seven", DataLoader.getMetaDataFile(app, meta.getPath()).getBookName());
		assertNull(DataLoader.getMetaDataFile(app, new File(app.getFilesDir(), "none.xml").getPath()));
	}
}
