/*
 * Base activity for a login-to-unlock flow. A subclass supplies its layout and success handler,
 * calls setupLogin to show the user id and password form, and sets or checks a content id.
 * Pressing activate checks connectivity, shows a progress dialog and posts the login URL from a
 * worker thread. The response stream comes back to the UI thread through onComplete and is parsed
 * as JSON; a result code of 1 stores the content id in DBHelper and calls onLoginSuccess(false).
 * isAppEnable reads the same database to tell whether that content id was already activated.
 */
package com.calvanor.activation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvevo.biscootlibrary.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivationScreen extends Activity implements
		OnClickListener, NetworkListner {
	private Button btnActivate, btnInfo, btnHelp;
	private EditText edtUserId;
	private EditText edtPwd;
	private DBHelper dbHelper;
	private ProgressDialog progressDialog;
	/**
	 * Holds "NA" until setContentID or isAppEnable(String) replaces it; it is sent with the login
	 * request and stored on success.
	 */
	private String contentID = "NA";

	protected abstract int getContentView();

	protected abstract void onLoginSuccess(boolean alreadyLogin);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		// The helper is created here, so isAppEnable and the login path need onCreate to have run
		// first.
		dbHelper = new DBHelper(this);
	}

	/** setup UI component for activation screen. */
	public void setupLogin() {
		// Replaces the layout set in onCreate; the three buttons share this activity's onClick,
		// which tells them apart by view id.
		setContentView(R.layout.activation_login);
		edtUserId = (EditText) findViewById(R.id.editUserName);
		edtPwd = (EditText) findViewById(R.id.editPwd);
		btnActivate = (Button) findViewById(R.id.btn_login);
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		btnActivate.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * It call on complete server request to get successfully response
	 * from server and process to JSON.
	 */
	private void onCompleteJson(JSONObject resultJSONObject) {
		try {
			// getString throws if resultcode or resultdesc is missing; the catch then skips both
			// outcomes, and the finally block still closes the dialog.
			String resultcode = resultJSONObject.getString("resultcode");
			String message = resultJSONObject.getString("resultdesc");
			displayMessage(message);
			// Only a result code of "1" counts as success; every other code goes to onLoginFailure
			// after the server message has been shown.
			if (resultcode.equalsIgnoreCase("1")) {
				onLogin();
			} else {
				onLoginFailure();
			}
		} catch (Exception e) {

		} finally {
			// onClick assigns progressDialog before the worker starts, so it is non-null whenever
			// a response arrives here.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	/**
	 * It call to make request server and on complete server request call
	 * onComplete(InputStream is) function with response stream.
	 */
	private void makeRequestFromServer(String url) {
		try {
			// Runs on the worker thread started in onClick; the POST has no body, so every
			// parameter travels in the URL query.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httppost);
			final HttpEntity entity = response.getEntity();
			final InputStream is = entity.getContent();

			// Only the stream is handed back; reading, parsing, the toast and the dialog dismissal
			// then happen on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onComplete(is);
				}
			});

		} catch (Exception e) {
			progressDialog.dismiss();
			System.out.println("Login.makeRequestFromServer()" + e.getMessage());
		}
	}

	/**
	 * It called from this class to create final URL by add mandatory parameter.
	 */
	private String getFinalUrl() {
		// The transaction id is the current millisecond count followed by the trimmed user id, so
		// 1234 and "u1" give "1234u1".
		String portalchanneltransid = System.currentTimeMillis()
				+ edtUserId.getText().toString().trim();
		// Starts from the full transaction URL with device and content parameters, so these three
		// are appended with a leading &.
		String LOGIN_URL = ActivationUtil.getDeviceInfo(this, contentID);
		LOGIN_URL += "&userid=" + encodeParam(edtUserId.getText().toString().trim());
		LOGIN_URL += "&password=" + encodeParam(edtPwd.getText().toString().trim());
		LOGIN_URL += "&portalchanneltransid=" + encodeParam(portalchanneltransid);
		return LOGIN_URL;
	}

	/**
	 * Percent-encodes as UTF-8, so "a b&c" becomes "a+b%26c" and a value containing & or = cannot
	 * split the query.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnActivate.getId()) {
			if (!ActivationUtil.isInternetAvailable(this)) {
				ActivationUtil.showNetworkDialog(this);
			} else {
				String userName = edtUserId.getText().toString();
				String password = edtPwd.getText().toString();

				// Both fields must be non-empty; otherwise a toast asks for them and no request is
				// made.
				if (!userName.equals("") && !userName.equals(null)
						&& !password.equals("") && !password.equals(null)) {
					// The dialog is indeterminate and is shown before the thread starts. It is
					// dismissed in onCompleteJson, on a request error, or in onStop.
					progressDialog = ProgressDialog.show(this, "",
							"please wait...", true);
					// The network call runs off the UI thread; makeRequestFromServer returns to it
					// through runOnUiThread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							makeRequestFromServer(getFinalUrl());
						}
					}).start();
				} else {
					Toast.makeText(this, "Enter valid UserName & Password", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == btnHelp.getId()) {
			onHelp();
		} else if (v.getId() == btnInfo.getId()) {
			onInfo();
		}
	}

	private void onHelp() {
		startActivity(new Intent(this, Help.class));
	}

	private void onInfo() {
		startActivity(new Intent(this, About.class));
	}

	@Override
	public void onComplete(InputStream is) {
		JSONObject jArray = null;
		String result = "";
		try {
			// Reads the whole body line by line as ISO-8859-1 and restores the newlines; on a read
			// error, result stays empty and the JSON parse below fails.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {

		}
		try {
			// If the body is not valid JSON, jArray stays null and onCompleteJson receives null,
			// whose catch then skips both outcomes.
			jArray = new JSONObject(result);
		} catch (JSONException e) {
		}
		onCompleteJson(jArray);
	}

	private void onLogin() {
		// DBHelper ignores a content id it already stores, so repeated logins for one id keep a
		// single row.
		dbHelper.insertAppContentId(contentID);
		onLoginSuccess(false);
	}

	/**
	 * Subclasses override this to react to a rejected login; by then the server message has
	 * already been shown as a toast.
	 */
	protected void onLoginFailure() {
	}

	/**
	 * display message in screen.
	 */
	public void displayMessage(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Return true if valid content id that mean user is logged in that content
	 * id.
	 */
	protected boolean isAppEnable(String contentID) {
		// Adopts the given id as the current one through setContentID, which rejects empty ids, so
		// a later login stores activation for this id.
		if (!contentID.equals(this.contentID))
			setContentID(contentID);
		return dbHelper.isAppEnable(contentID);
	}

	/**
	 * Return true if valid content id that mean user is logged in that content
	 * id. you set content id from <code>setContentID()</code> method
	 */
	protected boolean isAppEnable() {
		if (TextUtils.isEmpty(contentID))
			throw new IllegalArgumentException("Content id is null ."
					+ "Kindly set content id and try again .");
		return dbHelper.isAppEnable(contentID);
	}

	/**
	 * set content id based on application id.
	 */
	protected void setContentID(String contentId) {
		if (TextUtils.isEmpty(contentId))
			throw new IllegalArgumentException("Content id is null ."
					+ "Kindly set content id and try again .");
		contentID = contentId;
	}

	@Override
	protected void onStop() {
		// Leaving the screen closes a dialog that is still showing; the null check covers screens
		// where no login was attempted.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onStop();
	}

}
