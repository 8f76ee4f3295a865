/*
 * Tests the sign-in and sign-up dialogs that Home opens from its drawer, against a local sign-in
 * server started once per class. Each test builds a new Home. The app's requests answer through
 * the main looper, so waitFor idles it and sleeps until a message shows or a dialog is removed.
 * register creates accounts directly at the server through the URL in the biscoot.signup system
 * property. Croutons are cancelled after each expected message and after each test, so one message
 * cannot satisfy a later check.
 */
package com.obvevo.biscootlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvevo.biscootlibrary.testsupport.StandIns;
import com.sf.utils.SavePreferences;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private Home home;

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	@Before
	public void openHome() {
		home = Robolectric.buildActivity(Home.class).setup().get();
	}

	@After
	public void clearCroutons() {
		Crouton.cancelAllCroutons();
	}

	/** Lets the app's request thread finish and its answer run on the main looper. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds, before failing. The looper is idled before
		// each check so posted answers are applied.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/**
	 * Searches the view tree depth first for a TextView whose text equals the message exactly.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private DialogFragment dialog(String tag) {
		// Fragment transactions commit on the looper, so it is idled before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private DialogFragment openSignIn() {
		home.findViewById(R.id.mSignIn).performClick();
		DialogFragment login = dialog("Sign In");
		assertTrue(login.getDialog().isShowing());
		return login;
	}

	private static void fill(DialogFragment f, int id, String text) {
		((EditText) f.getView().findViewById(id)).setText(text);
	}

	private DialogFragment signUp(String email, String password) {
		// Sign-up is reached from the sign-in dialog's link.
		openSignIn().getView().findViewById(R.id.textSignUp).performClick();
		DialogFragment signUp = dialog("Sign UP");
		fill(signUp, R.id.editTextEmail, email);
		fill(signUp, R.id.editTextCreatePassword, password);
		fill(signUp, R.id.editTextConfirmPassword, password);
		signUp.getView().findViewById(R.id.buttonSignUp).performClick();
		return signUp;
	}

	private void login(DialogFragment login, String email, String password, boolean remember) {
		fill(login, R.id.editText1, email);
		fill(login, R.id.editText2, password);
		((CheckBox) login.getView().findViewById(R.id.checkBox1)).setChecked(remember);
		login.getView().findViewById(R.id.buttonLogin).performClick();
	}

	private void expectMessage(DialogFragment f, String message) throws InterruptedException {
		waitFor(() -> shows(f.getView(), message));
		// Cancelled so the next check cannot match this message still on screen.
		Crouton.cancelAllCroutons();
	}

	/** Test setup: an account made directly at the sign-in stand-in. */
	private static void register(String email, String password) throws Exception {
		try (InputStream in = new URL(System.getProperty("biscoot.signup")
				+ "?servicename=userregis&email=" + email + "&pwd=" + password).openStream()) {
			in.readAllBytes();
		}
	}

	@Test
	public void drawerOpensSignInWhichChecksEmailAndPassword() throws Exception {
		DialogFragment login = openSignIn();
		// Each bad form shows one message and leaves the dialog open. The email format is checked
		// before the password: the dotted, capitalised, hyphenated address passes the format check
		// and fails only on the empty password.
		login(login, "reader.example.com", "secret12", false);
		expectMessage(login, "Please enter correct email address to continue.");
		login(login, "reader@example.com", "", false);
		expectMessage(login, "Please enter password to continue.");
		login(login, "", "secret12", false);
		expectMessage(login, "Please enter email address to continue.");
		login(login, "Reader.2@Mail-Box9.example.co.uk", "", false);
		expectMessage(login, "Please enter password to continue.");
		assertTrue(login.getDialog().isShowing());
	}

	@Test
	public void acceptedLoginRemembersTheEmailOnlyWhenAsked() throws Exception {
		register("kept@example.com", "books123");
		DialogFragment login = openSignIn();
		login(login, "kept@example.com", "books123", true);
		waitFor(() -> !login.isAdded());
		// With remember checked, the email is stored and the sign-in result becomes "1".
		assertEquals("kept@example.com", SavePreferences.getRememberMyEmail(home));
		assertEquals("1", SavePreferences.getSigninResult(home));

		DialogFragment again = openSignIn();
		assertEquals("kept@example.com",
				((EditText) again.getView().findViewById(R.id.editText1)).getText().toString());
		login(again, "kept@example.com", "books123", false);
		waitFor(() -> !again.isAdded());
		// With remember unchecked, the stored value goes back to "REMEMAIL".
		assertEquals("REMEMAIL", SavePreferences.getRememberMyEmail(home));
	}

	@Test
	public void refusedLoginShowsTheServerMessage() throws Exception {
		register("known@example.com", "right123");
		DialogFragment login = openSignIn();
		login(login, "known@example.com", "wrong123", true);
		expectMessage(login, "Invalid email or password.");
		assertTrue(login.getDialog().isShowing());
		// A refused login stores no email, even with remember checked.
		assertEquals("REMEMAIL", SavePreferences.getRememberMyEmail(home));
	}

	@Test
	public void signUpChecksPasswordRulesAndClosesWhenRegistered() throws Exception {
		DialogFragment login = openSignIn();
		login.getView().findViewById(R.id.textSignUp).performClick();
		// Opening sign-up removes the sign-in dialog.
		assertNull(dialog("Sign In"));
		DialogFragment signUp = dialog("Sign UP");
		assertTrue(signUp.getDialog().isShowing());
		fill(signUp, R.id.editTextEmail, "new@example.com");
		fill(signUp, R.id.editTextCreatePassword, "abc12");
		fill(signUp, R.id.editTextConfirmPassword, "abc12");
		signUp.getView().findViewById(R.id.buttonSignUp).performClick();
		// Five characters fail the length rule; the message is matched as the app spells it.
		expectMessage(signUp, "Password sholud be 8 charecter.");
		fill(signUp, R.id.editTextCreatePassword, "abcd1234");
		fill(signUp, R.id.editTextConfirmPassword, "abcd1235");
		signUp.getView().findViewById(R.id.buttonSignUp).performClick();
		expectMessage(signUp, "Entered password is mismatched.");
		fill(signUp, R.id.editTextConfirmPassword, "abcd1234");
		signUp.getView().findViewById(R.id.buttonSignUp).performClick();
		// Matching passwords of eight characters register, and the dialog closes.
		waitFor(() -> !signUp.isAdded());
	}

	@Test
	public void capitalsDigitsAndSymbolsAreTakenAtSignUpAndSignIn() throws Exception {
		register("symbols@example.com", "books@123");
		DialogFragment login = openSignIn();
		login(login, "symbols@example.com", "books@123", false);
		waitFor(() -> !login.isAdded());

		DialogFragment signUp = signUp("New.Reader@Mail-Box2.example.co.uk", "Books#2024");
		waitFor(() -> !signUp.isAdded());
		DialogFragment third = openSignIn();
		login(third, "New.Reader@Mail-Box2.example.co.uk", "Books#2024", false);
		waitFor(() -> !third.isAdded());
		assertEquals("1", SavePreferences.getSigninResult(home));
	}

	@Test
	public void closingSignInWhileItIsSentStillSignsIn() throws Exception {
		register("closed@example.com", "books123");
		DialogFragment login = openSignIn();
		login(login, "closed@example.com", "books123", false);
		// Dismissed while the request is in flight; the answer still arrives, and Home shows the
		// success text.
		login.dismiss();
		waitFor(() -> shows(home.getWindow().getDecorView(), "You have been successfully logged in."));
		assertEquals("1", SavePreferences.getSigninResult(home));
	}

	@Test
	public void signUpWithTheServiceDownSaysSoAndStaysOpen() throws Exception {
		// The port is kept so that finally can start a new server on it for later tests in the
		// class.
		int port = StandIns.signIn.port();
		StandIns.signIn.stop();
		try {
			DialogFragment signUp = signUp("down@example.com", "abcd1234");
			expectMessage(signUp, "Network error. Please try again.");
			assertTrue(signUp.getDialog().isShowing());
		} finally {
			StandIns.signIn = SignInServer.start(port);
		}
	}
}
