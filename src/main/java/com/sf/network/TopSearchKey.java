/*
 * Fetches the top search keys in the background and keeps the text of each SearchKey element in
 * document order. onPostExecute then hands the list to the application on the main thread. Any
 * failure returns null, so the stored keys stay unchanged.
 */
package com.sf.network;

import android.content.Context;
import android.os.AsyncTask;

import com.obvevo.biscootlibrary.EbookAppplication;
import com.sf.utils.URLutils;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads the top search keys (the text of each SearchKey element) and stores them in the
 * application for the search dialog. A failed load leaves the stored keys as they were.
 */
public class TopSearchKey extends AsyncTask<Void, Void, List<String>> {

	private Context mContext;

	public TopSearchKey(Context mContext) {
		// Keeps only the application context, so the task holds no activity and onPostExecute can
		// cast it to EbookAppplication.
		this.mContext = mContext.getApplicationContext();
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		final Vector<String> mKeys = new Vector<String>();
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// The same SFTask.TimeOut limits both connecting and waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, SFTask.TimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, SFTask.TimeOut);
			HttpResponse mHttpResponse = new DefaultHttpClient(httpParameters).execute(new HttpGet(URLutils.searchTag));
			InputStream is = mHttpResponse.getEntity().getContent();
			XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xmlReader.setContentHandler(new DefaultHandler() {
				StringBuffer mBuffer = new StringBuffer();

				@Override
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) {
					// Resetting at each start tag keeps a key's text from mixing with text read
					// before it.
					mBuffer.setLength(0);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					mBuffer.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					// Only SearchKey elements become keys; an empty element adds an empty string.
					if (localName.equalsIgnoreCase("SearchKey")) {
						mKeys.add(mBuffer.toString());
					}
				}
			});
			xmlReader.parse(new InputSource(is));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mKeys;
	}

	@Override
	protected void onPostExecute(List<String> result) {
		super.onPostExecute(result);
		if (result != null) {
			((EbookAppplication) mContext).setTopSearchKey(result);
		}
	}
}
