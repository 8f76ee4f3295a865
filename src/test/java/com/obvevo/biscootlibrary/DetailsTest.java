/*
 * Robolectric tests of the book details screen, run against catalog servers that StandIns starts
 * once for the class. Each test builds a screen through Downloaded.details with an id, type, title
 * and price. It then polls the main looper with idleUntil until the asynchronous loads fill the
 * views, and checks texts, visibility, tags and the activity started next.
 */
package com.obvevo.biscootlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obvevo.biscootlibrary.testsupport.Downloaded;
import com.obvevo.biscootlibrary.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Book details (job 10 of shared/JOBS.md) against the catalog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	/**
	 * Tries up to 200 rounds. Each round advances the main looper 50 ms and sleeps 20 ms of real
	 * time so background loads can finish. If the condition is still false after that, the
	 * assertion fails the test.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	static String text(BookDetailsScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static boolean detailsShown(BookDetailsScreen screen) {
		return screen.findViewById(R.id.dataLayout).getVisibility() == View.VISIBLE;
	}

	/**
	 * Reads each grid cell's title by building its view through the adapter. It returns an empty
	 * list while the fragment, its view or its adapter is missing, so waits can poll before the
	 * lists load.
	 */
	private static List<String> titles(BookDetailsScreen screen, String tag) {
		List<String> titles = new ArrayList<String>();
		Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
		GridView grid = f == null || f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.mGridView);
		for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.book_title)).getText()
					.toString());
		return titles;
	}

	@Test
	public void freeEbookShowsItsDetailsDescriptionMoreAndSimilarAndAuthorLists() throws Exception {
		final BookDetailsScreen screen = Downloaded.details("2001", "eBook", "Letters from the Hills", "0.00");
		// Waits for the details and both lists, since they load separately.
		idleUntil(() -> detailsShown(screen) && titles(screen, "recomendation").size() == 3
				&& titles(screen, "author").size() == 1);
		assertEquals("Letters from the Hills", text(screen, R.id.textView1));
		assertEquals("by Meera Nair", text(screen, R.id.textView2));
		assertEquals("Free", text(screen, R.id.txtPrice));
		assertEquals(View.GONE, screen.findViewById(R.id.txtStrikePrice).getVisibility());
		assertEquals("Fiction", text(screen, R.id.txtGenre));
		assertEquals("English", text(screen, R.id.txtLanguage));
		assertTrue(text(screen, R.id.txtSize).endsWith(" KB"));
		assertEquals("Hillside Press-Jun 1, 2013", text(screen, R.id.textView_publisher));
		assertEquals("download", screen.findViewById(R.id.buy).getTag());

		TextView description = (TextView) screen.findViewById(R.id.textView4);
		assertTrue(description.getText().toString().startsWith("A year of letters"));
		// The description is long enough to be cut, so it ends with the " More..." suffix; each
		// click toggles between folded and full text.
		assertTrue(description.getText().toString().endsWith(" More..."));
		description.performClick();
		// Expanded, it shows the full text followed by the " ." suffix.
		assertTrue(description.getText().toString().endsWith("finding each other again. ."));
		description.performClick();
		assertTrue(description.getText().toString().endsWith(" More..."));

		assertEquals("[The River Song, Monsoon Tales, Ganga Ki Kahani]", titles(screen, "recomendation").toString());
		assertEquals("[The River Song]", titles(screen, "author").toString());
	}

	@Test
	public void contentIdTheCatalogLacksShowsNoDetailMessageAndRetry() throws Exception {
		final BookDetailsScreen screen = Downloaded.details("9999", "eBook", "Gone", "0.00");
		final View retry = screen.findViewById(R.id.retry);
		idleUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.noBookDetail), text(screen, R.id.message));
		assertEquals(View.GONE, screen.findViewById(R.id.dataLayout).getVisibility());

		retry.performClick();
		// The loading message and the hidden retry button show right after the click, before the
		// new request answers.
		assertEquals(screen.getString(R.string.loading_), text(screen, R.id.message));
		assertEquals(View.GONE, retry.getVisibility());
		idleUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.noBookDetail), text(screen, R.id.message));
	}

	@Test
	public void paidAudiobookShowsRupeePriceStruckMaxPriceMinutesAndBuy() throws Exception {
		final BookDetailsScreen screen = Downloaded.details("1002", "AudioBook", "Monsoon Tales", "49.00");
		idleUntil(() -> detailsShown(screen));
		// A price of 49.00 shows as "Rs 49", with the max price struck through beside it.
		assertEquals("Rs 49", text(screen, R.id.txtPrice));
		assertEquals("99.00", text(screen, R.id.txtStrikePrice));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.txtStrikePrice).getVisibility());
		assertEquals("1 mins", text(screen, R.id.txtPages));
		// This description is short enough to show whole, with no suffix.
		assertEquals("Seven short stories told on seven rainy evenings in an old Delhi courtyard.",
				text(screen, R.id.textView4));

		View buy = screen.findViewById(R.id.buy);
		assertEquals("BUY", buy.getTag());
		buy.performClick();
		// Only the started intent is checked; PaymentActivity itself is not run.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", next.getStringExtra("id"));

		// a second look, left before the download service has connected
		ActivityController<BookDetailsScreen> left = Robolectric.buildActivity(BookDetailsScreen.class,
				screen.getIntent()).create().start().resume().pause().stop().destroy();
		// The lifecycle is driven synchronously through destroy, and the test passes as long as no
		// step throws and the screen ends destroyed.
		assertTrue(left.get().isDestroyed());
	}
}
