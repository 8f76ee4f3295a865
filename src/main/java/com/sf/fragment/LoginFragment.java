/*
 * Runs the sign-in dialog: it checks the email and password fields, sends them to the sign-in
 * service on a worker thread, and turns the parsed reply into saved profile preferences. onClick
 * validates the input and builds the request. The worker stores the reply's profile data and the
 * remember-me choice, then posts back through the Handler made in onCreateView so that all UI work
 * runs on the main thread. The stored value "REMEMAIL" marks that credentials were not kept, and
 * onCreateView reads it to decide whether to prefill the fields.
 */
package com.sf.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.utils.Constants;
import com.sf.utils.EBookUtils;
import com.sf.utils.SavePreferences;
import com.sf.utils.SignInItem;
import com.obvevo.biscootlibrary.Home;
import com.obvevo.biscootlibrary.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginFragment extends DialogFragment implements View.OnClickListener,
		Constants, TextWatcher {

	EditText textEmail, textPassword;
	CheckBox checkBoxRememberMe;
	Button loginButton;
	TextView textSignUp;
	/**
	 * Copied from the checkbox at click time; the worker thread reads it later to choose between
	 * storing the typed credentials and storing the "REMEMAIL"/"REMPASS" markers.
	 */
	boolean rememberIsChecked;

	/**
	 * Created in onCreateView on the main thread, so Runnables the worker posts through it run
	 * there and may touch views and the dialog.
	 */
	Handler handler;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog and its window already exist by this callback, so the enter and exit
		// animation style can be set on the window attributes.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate because DialogFragment reads it when it builds its dialog,
		// which happens after this.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.login, null);

		textEmail = (EditText) mView.findViewById(R.id.editText1);
		textPassword = (EditText) mView.findViewById(R.id.editText2);
		textEmail.addTextChangedListener(this);
		textPassword.addTextChangedListener(this);
		checkBoxRememberMe = (CheckBox) mView.findViewById(R.id.checkBox1);
		loginButton = (Button) mView.findViewById(R.id.buttonLogin);
		textSignUp = (TextView) mView.findViewById(R.id.textSignUp);
		loginButton.setOnClickListener(this);
		textSignUp.setOnClickListener(this);

		// "REMEMAIL" is written whenever a sign-in succeeds with remember-me unchecked; any other
		// stored email means credentials were kept, so both fields are prefilled.
		if (!SavePreferences.getRememberMyEmail(getActivity()).equals(
				"REMEMAIL")) {
			textEmail
					.setText(SavePreferences.getRememberMyEmail(getActivity()));
			textPassword.setText(SavePreferences
					.getRememberMyPassword(getActivity()));
		}


		handler = new Handler();
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLogin:
			final String email, password;
			String url;
			email = textEmail.getText().toString();
			password = textPassword.getText().toString();
			if (this.checkBoxRememberMe.isChecked()) {
				rememberIsChecked = true;

			} else {
				rememberIsChecked = false;
			}
			if (!email.equals("")
					&& !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
				EBookUtils.showCustomViewCrouton(this,
						"Please enter correct email address to continue.");

			} else if (email.equals("")) {
				EBookUtils.showCustomViewCrouton(this,
						"Please enter email address to continue.");
			} else if (password.equals("")) {
				EBookUtils.showCustomViewCrouton(this,
						"Please enter password to continue.");
			} else {
				// Without a connection no request is made, and only a notice anchored to the login
				// button is shown.
				if (EBookUtils.CheckInternet(getActivity())) {
					// the request outlives this dialog if it is closed or rotated meanwhile
					final FragmentActivity activity = getActivity();
					// the password may contain characters that are special in a query string
					String encodedPassword;
					try {
						encodedPassword = URLEncoder.encode(password, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						encodedPassword = password;
					}
					// EBookUtils.postMethod sends these parameters in the request body, not the address
					url = System.getProperty("biscoot.signin", "http://account.ebooks.example/myact/ActionListener") + "?" + "portalid=" + "2"
							+ "&servicename=" + "login" + "&userid="
							+ email + "&pwd=" + encodedPassword + "&respmode=2"
							+ "&reqchannel=" + "3";

					// The network call and the parsing run off the main thread; everything
					// UI-related is handed back through handler.
					Thread thread = new Thread() {

						@Override
						public void run() {
 							String result = EBookUtils.postMethod(url);

							final SignInItem item = EBookUtils
									.getJsonResult(result);

							// A resultCode of "1" means success. The profile fields are saved on
							// this worker thread before any UI update is posted.
							if (item.resultCode.equals("1")) {
								String tokenDate = item.tokenDate;
								String tokenEmail = item.tokenEmail;
								String firstName = item.tokenFirstName;
								String lastName = item.tokenLastName;
								String ImageUrl = item.activityImageUrl;
								String gender = item.gender;
								String activitydateofBirth = item.dateofBirth;
								String completeName = firstName + " "
										+ lastName;
								try {
									Integer.parseInt(tokenDate);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}

								String Pattern = "yyyyMMdd";
								SimpleDateFormat sdf = new SimpleDateFormat(
										Pattern);
								String today = sdf.format(new Date());

								Integer.parseInt(today);

								SavePreferences
										.setSigninResult("1", activity);
								SavePreferences.setEmail(tokenEmail,
										activity);
								SavePreferences.setProfileImage(ImageUrl,
										activity);
								SavePreferences.setBirthDate(
										activitydateofBirth, activity);
								SavePreferences.setGender(gender, activity);
								SavePreferences.setFullName(completeName,
										activity);
								SavePreferences.setDate(tokenDate, activity);

								// With remember-me off, the marker values overwrite any
								// credentials saved before, so the next dialog opens with empty
								// fields.
								if (rememberIsChecked) {
									SavePreferences.setRememberMyEmail(email,
											activity);
									SavePreferences.setRememberMyPassword(
											password, activity);
								} else {
									SavePreferences.setRememberMyEmail(
											"REMEMAIL", activity);
									SavePreferences.setRememberMyPassword(
											"REMPASS", activity);
								}
							}

							// The item is final, so both outcomes can be read here on the main
							// thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
						 

									// Failure shows the server's status text only while the
									// fragment is still attached. The success branch casts the
									// saved activity to Home, so this dialog must be hosted by a
									// Home activity.
									if (!item.resultCode.equals("1")) {
										if (isAdded())
											EBookUtils.showCustomViewCrouton(
													LoginFragment.this, item.status);
									} else {
										((Home) activity)
												.initializeSlider();
										EBookUtils
												.showCustomViewCrouton(
														activity,
														true,
														R.id.buttonLogin,
														"You have been successfully logged in.");
										// The success notice goes to the activity, so it still
										// shows even if the dialog was closed meanwhile. dismiss()
										// is guarded because it fails on a detached fragment.
										if (isAdded())
											dismiss();
									}
								}
							});

							super.run();

						}
					};

					thread.start();

				} else {
					EBookUtils
							.showCustomViewCrouton(
									getActivity(),
									true,
									R.id.buttonLogin,
									getResources()
											.getString(
													R.string.noInternetConnection));
				}
			}
			break;

		case R.id.textSignUp:
			// Closes this dialog and opens the sign-up dialog on the same activity's fragment
			// manager in its place.
			dismiss();
			SignUpFragment signupFragment = new SignUpFragment();
			signupFragment.show(getActivity().getSupportFragmentManager(),
					"Sign UP");
			break;
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
 		// Any non-empty edit in either field clears the error marks on both fields.
 		if (s.length() > 0) {
			textEmail.setError(null);
			textPassword.setError(null);
		}
	}

	/**
	 * This method and onTextChanged are empty but required by the TextWatcher interface.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
 	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
 	}
}
