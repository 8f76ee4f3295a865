/*
 * Fetches one URL in the background, parses the XML answer with the handler chosen by
 * ParserDecider, and hands the parsed list to an INetworkCallBack on the UI thread. The callback
 * also gets a NetworkError and the caller's ResponceCode, which lets one callback tell its
 * requests apart. When no network is active no request is made and NO_CONNECTION is reported.
 */
package com.sf.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SFTask extends AsyncTask<String, Void, List<?>> {

	NetworkError mError;
	private Context mActivity;
	private INetworkCallBack mInBack;
	private ParserDecider mDecider;
	private int ResponceCode = -1;
	/**
	 * Connect and read timeout in milliseconds; it is static and also used by RestoreAsynch, so
	 * changing it affects both.
	 */
	public static int TimeOut = 10000;

	public SFTask(INetworkCallBack mInBack, Context mActivity, int ResponceCode,
			ParserDecider mDecider) {
		this.mActivity = mActivity;
		this.mDecider = mDecider;
		this.mInBack = mInBack;
		this.ResponceCode = ResponceCode;
	}

	@Override
	protected List<?> doInBackground(String... params) {

		List<?> list = null;

		if (!isOnline(mActivity)) {
			mError = NetworkError.NO_CONNECTION;
			return list;
		}

		InputStream is = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, TimeOut);
			HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
			HttpGet mHttpGet = new HttpGet(params[0]);
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			is = mHttpResponse.getEntity().getContent();
			SAXParserFactory saxparser = SAXParserFactory.newInstance();
			SAXParser parser = saxparser.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// Each case returns its handler's mParseData; any other value leaves list null, which
			// onPostExecute reports as NO_DATA.
			switch (mDecider) {
			case AUDIO: {
				SFParser mSFParser = new SFParser();
				xmlReader.setContentHandler(mSFParser);
				xmlReader.parse(new InputSource(is));
				list = mSFParser.mParseData;
				break;
			}
			case LANGUAGE: {
				LanguageParser mLanguageParser = new LanguageParser();
				xmlReader.setContentHandler(mLanguageParser);
				xmlReader.parse(new InputSource(is));
				list = mLanguageParser.mParseData;
				break;
			}
			case GENRE: {
				GenreParser mGenreParser = new GenreParser();
				xmlReader.setContentHandler(mGenreParser);
				xmlReader.parse(new InputSource(is));
				list = mGenreParser.mParseData;
				break;
			}
			case RECOMMENDATION: {
				RecommendationParser mRecommendationParser = new RecommendationParser();
				xmlReader.setContentHandler(mRecommendationParser);
				xmlReader.parse(new InputSource(is));
				list = mRecommendationParser.mParseData;
				break;
			}
			default:
				break;
			}
		} catch (SocketTimeoutException | ConnectTimeoutException e) {
			mError = NetworkError.TIME_OUT;
		} catch (IOException e) {
			mError = NetworkError.NETWORK_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			// An answer that cannot be parsed is an error, not an empty list.
			mError = NetworkError.NETWORK_ERROR;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return list;
	}

	/**
	 * A non-null list is SUCCESS when it has items and NO_DATA when empty, replacing any earlier
	 * error; a null list keeps the error set in doInBackground, or becomes NO_DATA if none was
	 * set.
	 */
	protected void onPostExecute(List<?> result) {
		super.onPostExecute(result);
		if (result != null) {
			if (result.size() > 0) {
				mError = NetworkError.SUCCESS;
			} else {
				mError = NetworkError.NO_DATA;
			}
			mInBack.onDataLoaded(result, mError, ResponceCode);
		} else if (result == null && mError == null) {
			mError = NetworkError.NO_DATA;
			mInBack.onDataLoaded(result, mError, ResponceCode);
		} else {
			mInBack.onDataLoaded(result, mError, ResponceCode);
		}
	}

	/**
	 * Connecting counts as online, so a request may still start on a network that is not yet fully
	 * up.
	 */
	public boolean isOnline(Context mActivity) {
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public Object setCacheHistory(String mURL, int mTime) {
		return mTime;

	}
}
