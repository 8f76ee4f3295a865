/*
 * Drives the app screen by screen for at least twelve seconds of main-looper time. Each pass idles
 * the looper for one second and follows the activity the current screen started, if any, by
 * building it with the same intent. It then runs the services that screen queued and prints the
 * screen's visible text and image names. Because the static last persists across prints, a screen
 * that shows nothing new prints nothing.
 */
package com.obvevo.biscootlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.biscootlibrary.testsupport.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start in its host (README: mvn -q test -Dtest=Start): starts the stand-in servers of
 * stubs/, has Robolectric launch Splash and then each screen the app starts, runs the services
 * that the app starts (Robolectric does not), and prints what each screen shows as it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		StandIns.start();
		Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
		print(screen);
		// A pass takes one second, or four when a screen opens. For example, a screen opened on
		// the third pass is idled 1 + 3 seconds before it prints.
		for (int second = 0; second < 12; second++) {
			settle(1);
			// Only the screen built last is asked, and each call takes one queued start, so a
			// second activity started in the same second is not followed.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				// These run before the three-second settle, so the work they post is idled along
				// with the new screen's work.
				runStartedServices();
				settle(3);
			}
			print(screen);
		}
	}

	private static void settle(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void runStartedServices() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// The loop drains the queue, starting each service once with flags 0 and start id 1.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class), intent).create().startCommand(0, 1);
		}
	}

	private static String last = "";

	private static void print(Activity screen) {
		StringBuilder text = new StringBuilder();
		collect(screen.getWindow().getDecorView(), text);
		String shown = "== " + screen.getClass().getSimpleName() + " ==\n" + text;
		// Printing only on a change keeps an unchanged screen from repeating every second.
		if (!shown.equals(last))
			System.out.println(shown);
		last = shown;
	}

	private static void collect(View view, StringBuilder text) {
		// isShown is false if this view or any ancestor is hidden, so the whole subtree is
		// skipped.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("  ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// The id is the resource the drawable was loaded from. When it is not positive the
			// image has no entry name and is left out.
			int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			if (id > 0)
				text.append("  [image ").append(view.getResources().getResourceEntryName(id)).append("]\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
		}
	}
}
