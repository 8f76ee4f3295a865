/*
 * Robolectric tests that start Home against the local catalog server and follow the browsing
 * paths: audio and e-book sections, the language and genre drawer lists, recommendations, top
 * titles, "more", search, the retry after a network error, and the help, about, share and rate
 * links. Network replies come back on other threads, so each check waits through idleUntil. That
 * helper advances the main looper and sleeps in real time until a condition holds. The lookup
 * helpers return null or an empty list while a fragment or adapter is missing, so a condition can
 * be polled before the screen is built.
 */
package com.obvevo.biscootlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvanor.activation.About;
import com.calvanor.activation.ActivationConstant;
import com.calvanor.activation.Help;
import com.obvevo.biscootlibrary.testsupport.StandIns;
import com.sf.utils.URLutils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CatalogServer;

/** Browsing from Home against the catalog stand-in: jobs 2 to 8 of shared/JOBS.md. */
@RunWith(RobolectricTestRunner.class)
public class HomeBrowseTest {

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	/**
	 * Runs at most 200 rounds, each giving 50 ms of looper time and 20 ms of real sleep, then
	 * asserts the condition. A condition that never holds fails after about 4 s of real time.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static Home home() {
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	/**
	 * Returns null while no fragment has that tag yet. list() and rows() pass the null on as null
	 * or an empty list instead of throwing.
	 */
	private static View fragmentView(Home home, String tag) {
		Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getView();
	}

	private static ListView list(View root, int id) {
		return root == null ? null : (ListView) root.findViewById(id);
	}

	/** The text of view id in each row the list's adapter makes. */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// getView is asked with no view to reuse, so each position builds its own row.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	/** The host draws no frames, so the drawer's slide is stepped here as each frame's draw would. */
	private static BooleanSupplier drawer(final Home home, final boolean open) {
		// Each poll advances the drawer's slide one step and reports true once its open state
		// matches open.
		return () -> {
			home.mDrawerLayout.computeScroll();
			return home.mDrawerLayout.isDrawerOpen(home.mScrollView) == open;
		};
	}

	private static ListView drawerList(Home home, int id) {
		return (ListView) home.findViewById(R.id.left_drawer).findViewById(id);
	}

	@Test
	public void homeListsAudioSectionsThenEbookSectionsWithTheToggle() throws Exception {
		final Home home = home();
		// Waits until both section headers of the audio home are shown.
		idleUntil(() -> rows(list(fragmentView(home, "audiohome"), R.id.mListView), R.id.txttype).size() == 2);
		ListView audio = list(fragmentView(home, "audiohome"), R.id.mListView);
		assertEquals("[New Arrivals, Bestsellers]", rows(audio, R.id.txttype).toString());
		assertEquals("[The River Song, The River Song]", rows(audio, R.id.book_title).toString());
		// URLutils.mLastCommon keeps the last shared query part. It must carry the device's make
		// and model as parameters.
		assertTrue(URLutils.mLastCommon, URLutils.mLastCommon.contains("&Make=" + Build.MANUFACTURER + "&Model=" + Build.MODEL + "&"));

		// The e-book toggle replaces the audio home with the fragment tagged "eBookhome".
		home.mEbook.performClick();
		idleUntil(() -> rows(list(fragmentView(home, "eBookhome"), R.id.mListView), R.id.txttype).size() == 2);
		ListView ebook = list(fragmentView(home, "eBookhome"), R.id.mListView);
		assertEquals("[New Arrivals, Free Reads]", rows(ebook, R.id.txttype).toString());
		assertEquals("[Letters from the Hills, Letters from the Hills]", rows(ebook, R.id.book_title).toString());
	}

	@Test
	public void checkingALanguageReloadsHomeWithItWhenTheDrawerCloses() throws Exception {
		final Home home = home();
		// Waits for both the language list and the first audio home, so the reload after the
		// language change can be told apart.
		idleUntil(() -> drawerList(home, R.id.mListView).getAdapter() != null
				&& list(fragmentView(home, "audiohome"), R.id.mListView).getAdapter() != null);
		ListView languages = drawerList(home, R.id.mListView);
		assertEquals("[English, Hindi, Tamil]", rows(languages, R.id.txttype).toString());

		home.mMenuButton.performClick();
		idleUntil(drawer(home, true));
		// Row 1 is Hindi. Checking it sets the code at once, but Home reloads only after the
		// drawer closes.
		languages.getAdapter().getView(1, null, languages).findViewById(R.id.checkbox).performClick();
		assertEquals("hi", EbookAppplication.getInstance().getmLangCode());
		home.mMenuButton.performClick();
		idleUntil(drawer(home, false));
		idleUntil(() -> rows(list(fragmentView(home, "audiohome"), R.id.mListView), R.id.book_title)
				.toString().equals("[Monsoon Tales]"));
	}

	@Test
	public void uncheckingTheFirstLanguageKeepsTheOthersAsTheList() {
		EbookAppplication app = EbookAppplication.getInstance();
		// Codes build up as a comma list. Removing the first leaves "hi,ta" with no stray comma,
		// and removing the last leaves "hi".
		app.setmLangCode("en");
		app.setmLangCode("hi");
		app.setmLangCode("ta");
		app.removeLangCode("en");
		assertEquals("hi,ta", app.getmLangCode());
		app.removeLangCode("ta");
		assertEquals("hi", app.getmLangCode());
	}

	@Test
	public void aGenreOpensItsBooks() throws Exception {
		final Home home = home();
		idleUntil(() -> drawerList(home, R.id.mListView1).getAdapter() != null);
		ListView genres = drawerList(home, R.id.mListView1);
		assertEquals("[Fiction, Biography, Science, History]", rows(genres, R.id.txttype).toString());

		// Position 2 is "Science". The genre screen shows its name in upper case, and grid rows
		// add the language in brackets.
		genres.performItemClick(genres.getAdapter().getView(2, null, genres), 2, 0);
		idleUntil(() -> rows(list(fragmentView(home, "genre"), R.id.mGridView), R.id.book_title).size() == 1);
		View genre = fragmentView(home, "genre");
		assertEquals("SCIENCE", ((TextView) genre.findViewById(R.id.txttype)).getText().toString());
		assertEquals("[Stars Over Madurai(Tamil)]", rows(list(genre, R.id.mGridView), R.id.book_title).toString());
	}

	@Test
	public void recommendationsAndTopTitlesOpenTheirLists() throws Exception {
		final Home home = home();
		home.findViewById(R.id.mRecommendation).performClick();
		// "recomendation" is the fragment tag exactly as Home uses it.
		idleUntil(() -> rows(list(fragmentView(home, "recomendation"), R.id.mGridView), R.id.book_title).size() == 3);
		assertEquals("[The River Song(English), Monsoon Tales(Hindi), The Quiet Engineer(English)]",
				rows(list(fragmentView(home, "recomendation"), R.id.mGridView), R.id.book_title).toString());

		home.findViewById(R.id.mTopTitles).performClick();
		idleUntil(() -> rows(list(fragmentView(home, "top"), R.id.mGridView), R.id.book_title).size() == 2);
		assertEquals("[The River Song(English), Stars Over Madurai(Tamil)]",
				rows(list(fragmentView(home, "top"), R.id.mGridView), R.id.book_title).toString());
	}

	@Test
	public void moreOnAHomeSectionOpensMoreBookActivityWithTheWholeSection() throws Exception {
		final Home home = home();
		idleUntil(() -> rows(list(fragmentView(home, "audiohome"), R.id.mListView), R.id.txttype).size() == 2);
		ListView audio = list(fragmentView(home, "audiohome"), R.id.mListView);
		// Row 1 is "Bestsellers". Its "more" view starts MoreBookActivity, and Robolectric only
		// records that start.
		audio.getAdapter().getView(1, null, audio).findViewById(R.id.txtMore).performClick();
		Intent more = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreBookActivity.class.getName(), more.getComponent().getClassName());

		// Builds the recorded intent into a real activity so the whole section can be loaded and
		// checked.
		final MoreBookActivity activity = Robolectric.buildActivity(MoreBookActivity.class, more).setup().get();
		idleUntil(() -> rows((ListView) activity.findViewById(R.id.mGridView), R.id.book_title).size() == 3);
		assertEquals("Bestsellers", ((TextView) activity.findViewById(R.id.txttype)).getText().toString());
		assertEquals("[The River Song(English), Stars Over Madurai(Tamil), The Quiet Engineer(English)]",
				rows((ListView) activity.findViewById(R.id.mGridView), R.id.book_title).toString());
	}

	@Test
	public void searchShowsTopKeysFindsByTagAndTypedTextAndSaysNoData() throws Exception {
		final Home home = home();
		// The tag cloud is built from the top search keys, so these must load before search opens.
		idleUntil(() -> EbookAppplication.getInstance().getTopSearchKey() != null);
		home.mSearchButton.performClick();
		idleUntil(() -> fragmentView(home, "Search") != null);
		final View search = fragmentView(home, "Search");
		LinearLayout tags = (LinearLayout) search.findViewById(R.id.tagcloud);
		TextView first = (TextView) tags.getChildAt(0);
		assertEquals("classic", first.getText().toString());

		first.performClick();
		final ListView results = (ListView) search.findViewById(R.id.mExpandable);
		idleUntil(() -> rows(results, R.id.book_title).size() == 3);
		assertEquals("[The River Song(English), Stars Over Madurai(Tamil), Letters from the Hills(English)]",
				rows(results, R.id.book_title).toString());

		EditText text = (EditText) search.findViewById(R.id.txtHome);
		text.setText("history of tea");
		// Sends the keyboard's search action, as pressing search on the keyboard would.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idleUntil(() -> rows(results, R.id.book_title).toString().equals("[A Short History of Tea(English)]"));

		text.setText("zeppelin");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final TextView message = (TextView) search.findViewById(R.id.message);
		// A search with no results shows the noData message.
		idleUntil(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.noData), message.getText().toString());
	}

	@Test
	public void withTheCatalogDownHomeShowsTheErrorAndRetryLoadsOnceItIsBack() throws Exception {
		// Keeps the port, because Home's requests use it and the server must come back on the same
		// one.
		int port = StandIns.catalog.port();
		StandIns.catalog.stop();
		boolean restarted = false;
		try {
			final Home home = home();
			idleUntil(() -> fragmentView(home, "audiohome") != null
					&& fragmentView(home, "audiohome").findViewById(R.id.refreshContainer).getVisibility() == View.VISIBLE);
			View audio = fragmentView(home, "audiohome");
			assertEquals(home.getString(R.string.networkErro),
					((TextView) audio.findViewById(R.id.message)).getText().toString());

			StandIns.catalog = CatalogServer.start(port);
			restarted = true;
			// Retry must fetch again against the restarted server and hide the error container.
			audio.findViewById(R.id.retry).performClick();
			idleUntil(() -> rows(list(fragmentView(home, "audiohome"), R.id.mListView), R.id.txttype).size() == 2);
			assertEquals(View.GONE, audio.findViewById(R.id.refreshContainer).getVisibility());
		} finally {
			// Restarts the shared catalog even when an assertion failed first, since
			// StandIns.catalog is static and used by later tests.
			if (!restarted)
				StandIns.catalog = CatalogServer.start(port);
		}
	}

	@Test
	public void helpAboutShareAndRateStartTheirIntents() {
		Home home = home();
		home.findViewById(R.id.mHelp).performClick();
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());

		home.findViewById(R.id.mAboutUs).performClick();
		Intent aboutIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(About.class.getName(), aboutIntent.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, aboutIntent).setup().get();
		// The About screen's web view must load ActivationConstant.URL_ABOUT.
		assertEquals(ActivationConstant.URL_ABOUT,
				shadowOf((android.webkit.WebView) about.findViewById(R.id.aboutWebView)).getLastLoadedUrl());

		home.findViewById(R.id.mShareApp).performClick();
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text ends with the store id of this package, and "rate" opens a market link
		// to the same package.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + home.getPackageName()));

		home.findViewById(R.id.mRateUs).performClick();
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
	}
}
