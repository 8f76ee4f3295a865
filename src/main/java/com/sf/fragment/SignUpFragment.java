/*
 * A sign-up dialog that checks the email and password fields, then posts a registration request on
 * a background thread. Validation stops at the first failing rule and shows its message inside the
 * dialog. The reply is read as a message and a code: code "1" shows the message on the activity
 * and closes the dialog, and any other code shows it inside the dialog. The Handler made in
 * onCreateView carries the reply back to the UI thread.
 */
package com.sf.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sf.network.INetworkCallBack;
import com.sf.network.NetworkError;
import com.sf.utils.Constants;
import com.sf.utils.EBookUtils;
import com.sf.utils.URLutils;
import com.obvevo.biscootlibrary.R;

import java.util.List;

public class SignUpFragment extends DialogFragment implements View.OnClickListener, Constants, INetworkCallBack
{

	EditText textEmail;
	EditText textCreatePassword;
	EditText textConfirmPassword;
	Button buttonSignUp;
	Handler handler;
	CheckBox checkBoxRememberMe;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View mView = inflater.inflate(R.layout.signup, null);
		textEmail = (EditText) mView.findViewById(R.id.editTextEmail);
		textCreatePassword = (EditText) mView.findViewById(R.id.editTextCreatePassword);
		textConfirmPassword = (EditText) mView.findViewById(R.id.editTextConfirmPassword);
		buttonSignUp = (Button) mView.findViewById(R.id.buttonSignUp);
		buttonSignUp.setOnClickListener(this);

		handler = new Handler();
		return mView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.buttonSignUp:
			final String email = textEmail.getText().toString();
			final String createPassword = textCreatePassword.getText().toString();
			final String confirmPassword = textConfirmPassword.getText().toString();

			if (!email.equals("") && email.matches("([a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+)") == false)
			{
				EBookUtils.showCustomViewCrouton(this, "Please enter correct email address to continue.");
			}
			else if (email.equals(""))
			{
				EBookUtils.showCustomViewCrouton(this, "Please enter email address to continue.");
			}
			else if (createPassword.equals(""))
			{
				EBookUtils.showCustomViewCrouton(this, "Please enter password to continue.");
			}
			else if (confirmPassword.equals(""))
			{
				EBookUtils.showCustomViewCrouton(this, "Please enter password to continue.");
			}
			else if (createPassword.length() < 8)
			{
				// Reached when the password has fewer than eight characters. "abcdefgh" passes
				// this check but fails the next one, which needs at least one letter and one
				// digit; "abc12345" passes both.
				EBookUtils.showCustomViewCrouton(this, "Password sholud be 8 charecter.");
			}
			else if (!createPassword.matches("^(?=.*[A-Za-z])(?=.*[0-9]).+$"))
			{
				EBookUtils.showCustomViewCrouton(this, "Password sholud contain one charecter.");
			}
			else if (!createPassword.equals(confirmPassword))
			{
				// Last rule: the two password fields must match exactly, letter case included.
				EBookUtils.showCustomViewCrouton(this, "Entered password is mismatched.");
			}
			else
			{
				// Connectivity is checked only after every field rule passes; without a connection
				// no request is sent.
				if (EBookUtils.CheckInternet(getActivity()) == false)
				{
					EBookUtils.showCustomViewCrouton(getActivity(), true, 0,
							getResources().getString(R.string.noInternetConnection));
				}
				else
				{
					// Registration request runs off the UI thread; the result is posted back through the handler
					// to the activity, which outlives this dialog if it is closed or rotated meanwhile
					final FragmentActivity activity = getActivity();
					Thread thread = new Thread()
					{
						@Override
						public void run()
						{
							// The endpoint comes from a JVM system property when it is set, and
							// from the built-in address otherwise. The password is URL-encoded,
							// and confirmPassword equals createPassword by this point.
							String url = System.getProperty("biscoot.signup", "https://account.portal.example/myact/ActionListener") + "?portalid=7&servicename=userregis&respmode=1&reqchannel=3&uregfrom=1&email="
									+ email
									+ "&fname=&lname=&sex=&dob=&country=&pwd="
									+ URLutils.encode(confirmPassword)
									+ "&apikey=YOUR_API_KEY";
							String result = EBookUtils.postMethod(url);
							String resultXML = EBookUtils.getXMLResponse(result);
							// no answer, or one that cannot be read: a failed sign-up
							String[] split = EBookUtils.Split(resultXML != null ? resultXML
									: "Network error. Please try again.:0", ':');
							// With the fallback text the split yields the message and code "0", so
							// a missing reply takes the failure branch below.
							final String msg = split[0];
							final String code = split[1];

							handler.post(new Runnable()
							{
								public void run()
								{
									if (code.equals("1"))
									{
										// The success message goes on the activity, because the
										// dialog is dismissed right after.
										EBookUtils.showCustomViewCrouton(activity, true, R.id.buttonLogin, msg);
										// isAdded guards both dismiss and the in-dialog message,
										// because the fragment may have been removed while the
										// request ran.
										if (isAdded())
											dismiss();
									}
									else if (isAdded())
									{
										EBookUtils.showCustomViewCrouton(SignUpFragment.this, msg);
									}
								}
							});

						}
					};
					thread.start();
				}
			}
			break;
		}
	}

	@Override
	public void onDataLoaded(List<?> mListOfData, NetworkError mNetworkError, int ResponceCode)
	{

	}

}
