/*
 * Drives the purchase path under Robolectric. On the book details screen, a Buy click starts
 * PaymentActivity. The test then checks that activity's help and about buttons, its empty-field
 * toast, and a refusal from the activation service for an unpaid book. The local servers are
 * started once per class, and idleUntil advances the main looper while background requests finish.
 * A second test marks the content as enabled in DBHelper first, so PaymentActivity goes straight
 * back to BookDetailsScreen with the same data map.
 */
package com.obvevo.biscootlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calvanor.activation.About;
import com.calvanor.activation.DBHelper;
import com.calvanor.activation.Help;
import com.obvevo.biscootlibrary.testsupport.Downloaded;
import com.obvevo.biscootlibrary.testsupport.StandIns;
import com.sf.database.DataBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/** A paid e-book of the catalog stand-in. */
	private static final String PAID = "2002";

	@BeforeClass
	public static void servers() {
		// Started once for the class, since the details screen and the thumbnail URL built in
		// data() both need the catalog server's port.
		StandIns.start();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Polls up to 200 rounds. Each round advances the main looper's clock by 50 ms and sleeps 25
	 * ms of real time so background threads can answer: at most 10 s of looper time and about 5 s
	 * of wall time.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
		// Fails only if the condition is still false after the last round.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Builds the extras map that PaymentActivity receives under "data". A new map is built on each
	 * call, so the map sent back can be compared by equality rather than identity.
	 */
	private static HashMap<String, String> data() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("ContentId", PAID);
		data.put("ContentType", "eBook");
		data.put("ContentTitle", "Paid book");
		data.put("Price", "79.00");
		data.put("ThumbnailURL", "http://127.0.0.1:" + StandIns.catalog.port() + "/thumbs/" + PAID + ".png");
		return data;
	}

	@Test
	public void buyShowsWalletLoginWhichTheWalletRefuses() throws Exception {
		BookDetailsScreen details = Downloaded.details(PAID, "eBook", "Paid book", "79.00");
		View buy = details.findViewById(R.id.buy);
		// Waits until the details screen tags the button "BUY", the state in which the click below
		// is expected to start PaymentActivity.
		idleUntil(() -> "BUY".equals(buy.getTag()));
		buy.performClick();
		Intent payment = shadowOf(details).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals(PAID, payment.getStringExtra("id"));

		PaymentActivity login = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
		login.findViewById(R.id.btn_help).performClick();
		assertEquals(Help.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.btnInfo).performClick();
		assertEquals(About.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.btn_login).performClick();
		// The toast is there without idling the looper, so blank fields are rejected within the
		// click itself.
		assertEquals("Enter valid UserName & Password", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.editUserName)).setText("asha@example.com");
		((EditText) login.findViewById(R.id.editPwd)).setText("secret");
		login.findViewById(R.id.btn_login).performClick();
		// The activation answer arrives through the looper, so the toast is polled rather than
		// read at once.
		idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Activation refused"));
		assertEquals("Activation refused: no payment found for content " + PAID + " and user asha@example.com",
				ShadowToast.getTextOfLatestToast());
		// After a refusal the login screen stays open and starts nothing. The content is not
		// enabled, the details button keeps "BUY", and no book row is stored.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(new DBHelper(app()).isAppEnable(PAID));
		assertEquals("BUY", buy.getTag());
		assertNull(DataBase.getSingleBook(app(), PAID));
	}

	@Test
	public void contentEnabledBeforeGoesBackToDetailsToDownload() {
		// Marking the content enabled before launch makes PaymentActivity hand straight back to
		// the details screen during setup, with no login.
		new DBHelper(app()).insertAppContentId(PAID);
		Intent intent = new Intent(app(), PaymentActivity.class).putExtra("id", PAID).putExtra("data", data());
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		Intent back = shadowOf(payment).getNextStartedActivity();
		assertEquals(BookDetailsScreen.class.getName(), back.getComponent().getClassName());
		// The flags the details screen receives: isSuccessfromPurchase true and viaGoogle false.
		// The data map must round-trip unchanged.
		assertTrue(back.getBooleanExtra("isSuccessfromPurchase", false));
		assertFalse(back.getBooleanExtra("viaGoogle", true));
		assertEquals(data(), back.getSerializableExtra("data"));
		assertTrue(payment.isFinishing());
	}
}
