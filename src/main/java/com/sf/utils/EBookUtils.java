/*
 * Static helpers with no shared state: storage paths, sizing a ListView to show every row, a
 * connectivity check, Crouton messages, an HTTP POST that moves the URL's query into a form body,
 * parsing sign-in JSON and XML result replies, splitting strings, building thumbnail URLs and
 * formatting prices. getJsonResult fills a SignInItem and also sets its static LOGIN_TOKEN.
 * getXMLResponse hands parsing to ServerResponseParser. trimText builds on isFree.
 */
package com.sf.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.sf.customViews.CustRelativeLayout;
import com.obvevo.biscootlibrary.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class EBookUtils implements Constants {

	public static String Recordings = "Recordings";

	/**
	 * The app's private internal files directory, with no trailing slash.
	 */
	public static String getHomeCatalogPath(Context mContext) {
		return mContext.getFilesDir().getAbsolutePath();
	}

	/**
	 * Ends with a slash, so callers can append file names directly.
	 */
	public static String testPath(Context mContext) {
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Calvanor Book/";
	}

	/**
	 * Sets the list's height to the sum of its row heights plus the dividers between rows, so the
	 * list shows every row without scrolling of its own.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {

		if (listView == null)
			return;

		// The adapter must be a BaseAdapter; any other adapter type fails this cast.
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();

		if (listAdapter == null)
			// pre-condition
			return;

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {

			View listItem = listAdapter.getView(i, null, listView);
			int height = 0;
			try {
				// A nonzero shared height from CustRelativeLayout is used for every row, and
				// measuring is skipped.
				height = CustRelativeLayout.getActualHeight();

				// Measure the item only when no fixed height is known
				if (height == 0) {
					listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
							.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					height = listItem.getMeasuredHeight();
				}

			} catch (Exception e) {
				// If anything fails, the row counts as 40 pixels and the loop continues.
				height = 40;
				e.printStackTrace();
			}

			totalHeight += (height);

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// Worked example: 3 rows of 50 with a divider of 2 give 150 + 2 × 2 = 154.
		params.height = (totalHeight)
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	// ------------------------------ CHECK FOR INTERNET CONENCTIONS--------------
	public static boolean CheckInternet(Context context) {
		ConnectivityManager connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check Wifi Connection.
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Check Mobile Network.
		NetworkInfo mobile = connec
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		return ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()));
	}

	// ----------------------Add Custom View to Crouton.showText -----------------
	@SuppressLint("InflateParams")
	public static void showCustomViewCrouton(final Fragment fragment,
			String mMessage) {

		// The fragment must be attached, since its activity and its root view are used; the
		// crouton appears inside that root view.
		LayoutInflater layoutInflater = LayoutInflater.from(fragment
				.getActivity());
		// inflate custom crouton layout

		View croutonCustomView = layoutInflater.inflate(
				R.layout.crouton_custom_view, null);
		TextView mTextView = (TextView) croutonCustomView
				.findViewById(R.id.mCroutonMessage);
		mTextView.setTextAppearance(fragment.getActivity(),
				android.R.style.TextAppearance_Large);
		mTextView.setText(mMessage);

		Crouton.make(fragment.getActivity(), croutonCustomView,
				(ViewGroup) fragment.getView()).show();

	}

	/**
	 * With isDisplayOnTop true the crouton uses the activity's default position; otherwise it is
	 * placed inside the R.id.Alternate view group. Either way it lasts the short duration.
	 */
	public static void showCustomViewCrouton(Activity activity,
			boolean isDisplayOnTop, int associateViewGroup, String mMessage) {

		// add a crouton with a custom view

		Configuration croutonConfiguration = new Configuration.Builder()
				.setDuration(Configuration.DURATION_SHORT).build();

		// The Alternate group is passed only for layout parameters; false keeps the view detached
		// until Crouton places it.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.crouton_custom_view,
				(ViewGroup) activity.findViewById(R.id.Alternate), false);

		TextView mTextView = (TextView) view.findViewById(R.id.mCroutonMessage);
		mTextView.setText(mMessage);

		Crouton crouton;
		if (isDisplayOnTop) {
			crouton = Crouton.make(activity, view);
		} else {
			crouton = Crouton.make(activity,
					view,
					(ViewGroup) activity.findViewById(R.id.Alternate));
		}

		crouton.setConfiguration(croutonConfiguration);
		crouton.show();

	}

	// ---------------------- LoginWS and get response-------------------------
	public static String postMethod(String url) {
		// Returns the URL-decoded response body, or null if any step throws.
		String result = null;
		try {
			char[] buffer = new char[1024];
			Writer writer = new StringWriter();

			// Object to store URL details
			URL newurl = new URL(url);

			// This might encode invalid URL; the query, which may hold credentials, goes in the
			// form body rather than the address
			URI uriRegEncoded = new URI(newurl.getProtocol(), null, newurl.getHost(),
					newurl.getPort(), newurl.getPath(), null, null);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httpPostMethod = new HttpPost();
			httpPostMethod.setURI(uriRegEncoded);
			if (newurl.getQuery() != null) {
				StringEntity form = new StringEntity(newurl.getQuery(), "UTF-8");
				form.setContentType("application/x-www-form-urlencoded");
				httpPostMethod.setEntity(form);
			}

			HttpResponse response = client.execute(httpPostMethod);
			HttpEntity entity = response.getEntity();
			// The reader uses the platform default charset.
			InputStreamReader reader = new InputStreamReader(
					entity.getContent());

			int n = 0;
			// Copies the body in 1024-char chunks until read returns -1.
			while (true) {
				n = reader.read(buffer);
				if (n == -1)
					break;
				writer.write(buffer, 0, n);
			}
			reader.close();
			client.getConnectionManager().shutdown();

			result = writer.toString();
			// The whole reply is URL-decoded, so '+' becomes a space and %xx sequences become
			// characters; a malformed % sequence throws, and the method then returns null.
			result = URLDecoder.decode(result, "utf-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// ---------------------- parsing JSON -------------------------
	public static SignInItem getJsonResult(String data) {
		String mailId;
		String firstName;
		String lastName;
		String country;
		String gender;
		String dateofBirth;
		String appDate;
		String activityImageUrl;
		// Always returns an item: on any exception, resultCode is "0" and status holds the network
		// error text.
		SignInItem sd = new SignInItem();
		try {
			JSONObject mainJsonObject = new JSONObject(data);
			if (mainJsonObject != null) {

				// A missing resultdesc or resultcode throws and leads to the network-error result.
				sd.status = mainJsonObject.getString("resultdesc");
				sd.resultCode = mainJsonObject.getString("resultcode");

				if (sd.status.equalsIgnoreCase("success")
						|| sd.status.equalsIgnoreCase("EmailId already exists.")) {
					// keeps empty trailing fields; fields the token lacks stay null
					String[] tokenSplit = Arrays.copyOf(mainJsonObject
							.getString("tokenvalue").split("\\$", -1), 10);
					mailId = tokenSplit[0];
					firstName = tokenSplit[1];
					lastName = tokenSplit[2];
					gender = tokenSplit[3];
					country = tokenSplit[4];
					dateofBirth = tokenSplit[7];
					activityImageUrl = tokenSplit[8];
					appDate = tokenSplit[9];
					sd.tokenEmail = mailId;
					sd.tokenFirstName = firstName;
					sd.tokenLastName = lastName;
					sd.country = country;
					sd.gender = gender;
					sd.dateofBirth = dateofBirth;
					sd.tokenDate = appDate;
					sd.activityImageUrl = activityImageUrl;
				}
					
				// Set whatever the status is; if tokenvalue is missing, the exception here
				// replaces the status already read with the network error.
				SignInItem.LOGIN_TOKEN = mainJsonObject
						.getString("tokenvalue");
			}

		} catch (Exception e) {
			// no answer, or one that cannot be read: a failed sign-in
			e.printStackTrace();
			sd.resultCode = "0";
			sd.status = "Network error. Please try again.";
		}
		return sd;
	}

	/**
	 * Returns "desc:code" from the result element, or null for null input or any parse failure.
	 */
	public static String getXMLResponse(String result) {
		if (result == null)
			return null;
		// getBytes uses the platform default charset.
		InputStream inputStream = new ByteArrayInputStream(result.getBytes());
		ServerResponseParser sParser = new ServerResponseParser();

		try {
			SAXParserFactory mFactory = SAXParserFactory.newInstance();
			SAXParser parser = mFactory.newSAXParser();
			try {
				// Do not resolve external entities
				XMLReader xmlReader = parser.getXMLReader();
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// feature not supported by this parser
			}
			parser.parse(inputStream, sParser);
			String res = sParser.getResult();
			String code = sParser.getCode();
			// For example, <result code="1" desc="ok"/> gives "ok:1"; a reply with no result
			// element gives ":".
			return res + ":" + code;
		} catch (Exception e) {

		}
		return null;

	}

	/**
	 * Splits on one character and keeps empty fields between separators, but a trailing separator
	 * adds no empty field. For example, "a,,b," gives ["a","","b"], "," gives [""], and "" gives
	 * null rather than an empty array.
	 */
	public static String[] Split(String s, char splitChar) {
		Vector<String> v = new Vector<String>();
		StringBuffer sb = new StringBuffer();
		int i;
		boolean inTag = false;
		String rval[];
		for (i = 0; i < s.length(); i++) {
			if (s.charAt(i) == splitChar) {
				v.addElement(sb.toString());
				sb.setLength(0);
				inTag = false;
			} else {
				sb.append(s.charAt(i));
				inTag = true;
			}
		}
		if (inTag) {
			v.addElement(sb.toString()); // if last char is not the separator
		}
		rval = new String[v.size()];
		if (v.size() == 0) {
			rval = null;
		} else {
			v.copyInto(rval);
		}
		return rval;
	}

	/**
	 * Inserts "_" plus typeImage before the last extension, so "x/cover.jpg" with "60x40" gives
	 * "x/cover_60x40.jpg". A URL with no dot makes substring throw, and the method returns "".
	 */
	public static String getThumbnailUrl(String url, String typeImage) {
		String newUrl = "";
		try {
			String imgNameOnlyStr = url.substring(0, url.lastIndexOf("."));
			String[] extn = (url.split("\\."));
			newUrl = imgNameOnlyStr + "_" + typeImage + "."
					+ extn[extn.length - 1];

		} catch (Exception e) {

			e.printStackTrace();
		}
		return newUrl;
	}

	/**
	 * Null, empty, unparsable and non-positive prices all count as free: "0.00" and "abc" are
	 * free, while "49.5" is not.
	 */
	public static boolean isFree(String price) {
		boolean isFree = true;
		if (!TextUtils.isEmpty(price)) {
			float priceFloat = 0;
			try {
				priceFloat = Float.parseFloat(price);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (priceFloat <= 0) {
				isFree = true;
			} else {
				isFree = false;
			}
		}
		return isFree;
	}

	/**
	 * Non-free prices lose their decimal part, so "49.99" becomes "Rs 49". A null price is caught
	 * by isFree first and returns "Free".
	 */
	public static String trimText(String actualPrice) {
		if (isFree(actualPrice)) {
			return "Free";
		} else {
			if (actualPrice.contains(".")) {
				actualPrice = "Rs "
						+ actualPrice.substring(0, actualPrice.indexOf("."));
			} else {
				actualPrice = "Rs " + actualPrice;
			}

		}
		return actualPrice;
	}

}
