package com.obvevo.biscootlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevo.biscootlibrary.testsupport.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	/**
	 * This moves the looper's clock forward and runs every task due within that span.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * The result is comparable with R.drawable ids because it is the resource id the drawable was
	 * created from.
	 */
	private static int shownImage(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void splashShowsItsImagesThenOpensHomeAndIgnoresBack() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ImageView frame = (ImageView) splash.findViewById(R.id.frame);
		// Tracing the test: after 2, 4 and 6 seconds the frame shows splash2, splash3 and splash4,
		// with nothing started yet. Home is started by the 8-second mark.
		int[] images = {R.drawable.splash2, R.drawable.splash3, R.drawable.splash4};
		for (int image : images) {
			idle(2);
			assertEquals(image, shownImage(frame));
			assertNull(shadowOf(splash).getNextStartedActivity());
		}
		splash.onBackPressed();
		// Back neither finishes Splash nor cuts the sequence short, since Home still appears only
		// after the further two seconds.
		assertFalse(splash.isFinishing());
		idle(2);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeBackAsksOnceThenLeavesWithinTwoSeconds() throws InterruptedException {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.onBackPressed();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Press once again to exit!",
				((TextView) toast.getView().findViewById(R.id.txttype)).getText().toString());
		assertFalse(home.isFinishing());
		// Home times the presses by the wall clock.
		Thread.sleep(2100);
		// More than two seconds after the first press, this press asks again instead of exiting.
		// The immediate next press then exits.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void splashRecreatedOnRotationOpensHomeOnce() {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		idle(3);
		// The recreate happens three seconds in, in the middle of the image sequence, and the ten
		// further seconds run past the point where either instance would open Home.
		splash.recreate();
		idle(10);
		// Robolectric keeps started activities in one queue for the test, so this also sees a Home
		// started by the destroyed instance. The null on the next line shows that Home was started
		// exactly once.
		assertEquals(Home.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
