package com.obvevo.biscootlibrary.testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvevo.biscootlibrary.BookDetailsScreen;
import com.obvevo.biscootlibrary.R;
import com.sf.database.DataBase;
import com.sf.download.DownloadService;
import com.sf.utils.BookEnum;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;

/** A free book of the catalog stand-in, downloaded as a user does: its details screen, then Download. */
public final class Downloaded {

	private Downloaded() {
	}

	public static BookDetailsScreen eBook(String id) {
		return download(id, "eBook");
	}

	public static BookDetailsScreen audioBook(String id) {
		return download(id, "AudioBook");
	}

	/** Opens a book's details as a list's tap does, with DownloadService there to bind to. */
	public static BookDetailsScreen details(String id, String type, String title, String price) {
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(null));
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("ContentId", id);
		data.put("ContentType", type);
		data.put("ContentTitle", title);
		data.put("Price", price);
		data.put("ThumbnailURL", "http://127.0.0.1:" + StandIns.catalog.port() + "/thumbs/" + id + ".png");
		Intent intent = new Intent(app, BookDetailsScreen.class).putExtra("data", data);
		return Robolectric.buildActivity(BookDetailsScreen.class, intent).setup().get();
	}

	/** Downloads book id and leaves AsyncTasks running on their own again. */
	private static BookDetailsScreen download(String id, String type) {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		BookDetailsScreen screen = pressDownload(id, type, background);
		for (int i = 0; i < 3 && DataBase.getBookStatus(screen, id) != BookEnum.BOOK_DOWNLOADED; i++)
			run(background);
		assertEquals(BookEnum.BOOK_DOWNLOADED, DataBase.getBookStatus(screen, id));
		ShadowPausedAsyncTask.overrideExecutor(null);
		return screen;
	}

	/** Opens the details of book id, lets them load and presses Download; background holds the AsyncTasks. */
	public static BookDetailsScreen pressDownload(String id, String type, PausedExecutorService background) {
		StandIns.start();
		BookDetailsScreen screen = details(id, type, "", "0.00");
		run(background);
		View button = screen.findViewById(R.id.buy);
		assertEquals("download", button.getTag());
		button.performClick();
		run(background);
		return screen;
	}

	/** Runs the held-back background work, then what it posts to the main thread. */
	public static void run(PausedExecutorService background) {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
