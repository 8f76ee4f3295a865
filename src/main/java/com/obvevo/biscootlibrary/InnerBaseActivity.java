/*
 * Downloads book content and cover images over HTTP, stores them under the home catalog directory,
 * parses them, and hands each result to an overridable callback. Each AsyncTask inner class does
 * its network and file work in doInBackground. In onPostExecute it dismisses any progress dialog
 * and calls one of the empty hooks onABParSerComplete, onEbookDownloadandParse or onDetailsLoaded,
 * passing null when a step threw. Each book and audiobook task calls downloadImage first, so the
 * cover is fetched before or alongside the main content. Paths built from server or caller input
 * pass through requireInsideDirectory before anything is written.
 */
package com.obvevo.biscootlibrary;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.calvanor.activation.ActivationUtil;
import com.sf.database.ABItem;
import com.sf.download.UnzipUtil;
import com.sf.network.ABparser;
import com.sf.network.InnerDetailsParser;
import com.sf.network.SFTask;
import com.sf.reader.util.Chapter;
import com.sf.reader.util.EBookParser;
import com.sf.reader.util.MetaDataFile;
import com.sf.utils.EBookUtils;
import com.sf.utils.URLutils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Metadata;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Base for screens that start these tasks; subclasses override the hooks to receive results on the
 * UI thread.
 */
public class InnerBaseActivity extends BaseActivity {

	/**
	 * Called by AudioBookDeailloaded with the parsed item, or with null on failure; it does
	 * nothing unless overridden.
	 */
	public void onABParSerComplete(ABItem mAdata){

	}

	/**
	 * Receives results from both EBookDownloadAndParseTask and PerformOperation; null means the
	 * download, unzip or parsing failed.
	 */
	public void onEbookDownloadandParse(MetaDataFile mMetaDataFile) {

	}

	public void onDetailsLoaded(MetaDataFile mMetaDataFile) {
	}

	/**
	 * Throws unless file resolves, after canonicalisation, to a path beneath mBaseDirectory. The
	 * separator is appended so that a sibling sharing the same prefix is rejected: with base
	 * /data/cat the prefix is /data/cat/, so /data/catalog/x fails while /data/cat/x passes.
	 * Canonical paths collapse ".." segments, so a name like "../x" is caught too, and a file
	 * equal to the base itself also fails.
	 */
	private static void requireInsideDirectory(String mBaseDirectory, File file) throws IOException {
		String basePath = new File(mBaseDirectory).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid file name: " + file.getName());
		}
	}




	/**
	 * Fetches the 640x800 thumbnail form of mURL and saves it in the home catalog under the
	 * decimal hashCode of that thumbnail URL, which may be negative, such as "-1234567". Any
	 * exception is printed and swallowed, so callers carry on without a cover.
	 */
	public void downloadImage(String mURL){
		try {

			HttpClient mHttpClient = new DefaultHttpClient();
			String mImageURL = EBookUtils.getThumbnailUrl(mURL, "640x800");
			HttpGet mHttpGet = new HttpGet(mImageURL);
			HttpResponse responce = mHttpClient.execute(mHttpGet);
			HttpEntity entity = responce.getEntity();
			InputStream mDataInput = entity.getContent();

			String mSaveDirectory = EBookUtils.getHomeCatalogPath(InnerBaseActivity.this);
			File file =null;
			// Joins the catalog path and the file name with exactly one separator, whether or not
			// the path already ends in a slash.
			if (mSaveDirectory.endsWith("/")) {
				file = new File(mSaveDirectory + mImageURL.hashCode());
			} else {
				file = new File(mSaveDirectory + "/" + mImageURL.hashCode() );
			}
			FileOutputStream fos = new FileOutputStream(file);
			byte[] block = new byte[1024];
			int len = 0;
			try {
				while ((len = mDataInput.read(block)) != -1) {
					fos.write(block, 0, len);
				}
			} finally {
				// A failure while closing the file is ignored so that the input stream is still
				// closed.
				try{
					fos.close();
				}catch(Exception e){

				}
				mDataInput.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * Expects params[0] as the XML details URL and params[1] as the cover URL; type picks the
	 * dialog text, true for downloading and false for buying.
	 */
	public class AudioBookDeailloaded extends AsyncTask<String, Void, ABItem>{
		ProgressDialog pd;
		boolean type =false;
		AudioBookDeailloaded(boolean type) {
			this.type = type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(type){
				pd = ProgressDialog.show(InnerBaseActivity.this, null, "Downloading...");
			}
			else{
				pd = ProgressDialog.show(InnerBaseActivity.this, null, "Buying...");
			}
		}
		@Override
		protected ABItem doInBackground(String... params) {
			ABItem mItem =null;
			try {
				String mImageURL = params[1];
				// Runs synchronously on the background thread, so the XML request waits for the
				// cover download to finish.
				downloadImage(mImageURL);

				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect and the read timeout use SFTask.TimeOut.
				HttpConnectionParams.setConnectionTimeout(httpParameters,SFTask.TimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, SFTask.TimeOut);
				HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
				HttpGet mHttpGet = new HttpGet(params[0]);
				HttpResponse responce = mHttpClient.execute(mHttpGet);
				HttpEntity entity = responce.getEntity();
				InputStream mDataInput = entity.getContent();

				SAXParserFactory saxparser = SAXParserFactory.newInstance();
				SAXParser parser = saxparser.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				ABparser mABparser = new ABparser();
				xmlReader.setContentHandler(mABparser);
				try {
					xmlReader.parse(new InputSource(mDataInput));
				} finally {
					mDataInput.close();
					mHttpClient.getConnectionManager().shutdown();
				}
				mItem = mABparser.mData;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mItem;
		}
		@Override
		protected void onPostExecute(ABItem result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the hook runs, so the subclass sees the screen
			// without it.
			pd.dismiss();
			onABParSerComplete(result);
		}
	}

	/**
	 * Expects the archive URL, the book ID and the cover URL; the dialog cannot be cancelled by
	 * the user.
	 */
	public class EBookDownloadAndParseTask extends AsyncTask<String, Void, MetaDataFile>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(InnerBaseActivity.this, "Please wait !", "Downloading...");
			pd.setCancelable(false);

		}
		@Override
		protected MetaDataFile doInBackground(String... params) {
			MetaDataFile mMetaDataFile =null;
			FileOutputStream fos = null;
			try {
				String mURL = params[0];
				String mBookID = params[1];
				String mImageURL = params[2];
				downloadImage(mImageURL);
				HttpClient mHttpClient = new DefaultHttpClient();
				HttpGet mHttpGet = new HttpGet(mURL);
				HttpResponse responce = mHttpClient.execute(mHttpGet);
				HttpEntity entity = responce.getEntity();
				InputStream mDataInput = entity.getContent();

				String mSaveDirectory = EBookUtils.getHomeCatalogPath(InnerBaseActivity.this);
				File file=null;
				if (mSaveDirectory.endsWith("/")) {
					// The archive is saved under the last URL segment returned by getNamString.
					file = new File(mSaveDirectory + getNamString(mURL));
				} else {
					file = new File(mSaveDirectory + "/" + getNamString(mURL));
				}
				// Both the archive path and the extraction folder named by mBookID are checked
				// before the archive is opened for writing, so a name containing ".." throws and
				// no file is created.
				requireInsideDirectory(mSaveDirectory, file);
				File mFileReal = new File(EBookUtils.getHomeCatalogPath(InnerBaseActivity.this), mBookID);
				requireInsideDirectory(EBookUtils.getHomeCatalogPath(InnerBaseActivity.this), mFileReal);
				fos = new FileOutputStream(file);
				byte[] block = new byte[1024];
				int len = 0;
				while ((len = mDataInput.read(block)) != -1) {
					fos.write(block, 0, len);
				}
				//Unzip the file 
				UnzipUtil zip = new UnzipUtil(file.getAbsolutePath(),mFileReal.getAbsolutePath());
				zip.unzip();
				// metadata.xml is expected at the root of the extracted folder; if it is absent,
				// FileInputStream throws and null is returned.
				File mFile = new File(mFileReal, "/metadata.xml");
				FileInputStream fis = new FileInputStream(mFile);
				XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				EBookParser mEBookParser = new EBookParser();
				xmlReader.setContentHandler(mEBookParser);
				try {
					xmlReader.parse(new InputSource(fis));
				} finally {
					fis.close();
				}
				mMetaDataFile = mEBookParser.getMetaDataFile();
				// On success fos is closed only here, after parsing; on failure it is closed in
				// the catch below.
				try{
				fos.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(fos!=null)try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return mMetaDataFile;
		}

		private String getNamString(String mURL){
			return mURL.substring(mURL.lastIndexOf("/")+1);
		}
		@Override
		protected void onPostExecute(MetaDataFile result) {
			super.onPostExecute(result);
			pd.dismiss();

			onEbookDownloadandParse(result);
		}
	}

	/**
	 * Fetches details for one content ID given as params[0], shows no dialog, and passes the
	 * parsed MetaDataFile, or null, to onDetailsLoaded.
	 */
	public class LoadDetailsOfBook extends AsyncTask<String, Void, MetaDataFile> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected MetaDataFile doInBackground(String... params) {
			MetaDataFile mMetaDataFile =null;
			try {
				String contID = params[0];
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,SFTask.TimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, SFTask.TimeOut);
				HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
				// The content ID is placed after the base details URL and before the common
				// suffix.
				HttpGet mHttpGet = new HttpGet(URLutils.getContentDetails+"&cid="+contID + URLutils.mLastCommon+"&cflag=131073134");
				HttpResponse responce = mHttpClient.execute(mHttpGet);
				HttpEntity entity = responce.getEntity();
				InputStream mDataInput = entity.getContent();

				SAXParserFactory saxparser = SAXParserFactory.newInstance();
				SAXParser parser = saxparser.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				InnerDetailsParser mEBookParser = new InnerDetailsParser();
				xmlReader.setContentHandler(mEBookParser);
				xmlReader.parse(new InputSource(mDataInput));
				mMetaDataFile = mEBookParser.getMetaDataFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mMetaDataFile;
		}
		@Override
		protected void onPostExecute(MetaDataFile result) {
			super.onPostExecute(result);
			onDetailsLoaded(result);
			
		}
	}
	
	
	
	/**
	 * Downloads an EPUB behind a horizontal progress dialog, unzips it, and fills the MetaDataFile
	 * given to the constructor with the author, title and chapters read by epublib.
	 */
	class PerformOperation extends AsyncTask<String, Integer, MetaDataFile> {

		private ProgressDialog pd;
		MetaDataFile mMetaDataFile;

		public PerformOperation(MetaDataFile mMetaDataFile) {
			this.mMetaDataFile = mMetaDataFile;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.e(PerformOperation.class.getSimpleName(), "Canceled");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(InnerBaseActivity.this);
			// Dismissing the dialog requests cancellation with interruption of the background
			// thread.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
			pd.setTitle("Please wait while downloading");
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();
		}

		@Override
		protected MetaDataFile doInBackground(String... params) {

			try {
				ArrayList<Chapter> mChapters = new ArrayList<Chapter>();
				String mURL = params[0];
				String mBookID = params[1];
				final String mImageURL = params[2];
				// The cover downloads on its own thread, which is never joined, so the book may
				// finish first.
				Thread imageThread = new Thread(new Runnable() {
					public void run() {
						downloadImage(mImageURL);
					}
				});
				imageThread.start();
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,SFTask.TimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, SFTask.TimeOut);
				HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
				HttpGet mHttpGet = new HttpGet(mURL);
				HttpResponse responce = mHttpClient.execute(mHttpGet);
				HttpEntity entity = responce.getEntity();
				InputStream mDataInput = entity.getContent();
				// The length is -1 when the server sends none; the check below then skips
				// percentage updates.
				long totallength = entity.getContentLength();

				String mSaveDirectory = EBookUtils.getHomeCatalogPath(InnerBaseActivity.this);
				File file = null;
				if (mSaveDirectory.endsWith("/")) {
					file = new File(mSaveDirectory + mBookID + ".epub");
				} else {
					file = new File(mSaveDirectory + "/" + mBookID + ".epub");
				}
				requireInsideDirectory(mSaveDirectory, file);
				File mFileReal = new File(EBookUtils.getHomeCatalogPath(InnerBaseActivity.this), mBookID);
				requireInsideDirectory(EBookUtils.getHomeCatalogPath(InnerBaseActivity.this), mFileReal);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] block = new byte[1024];
				int len = 0;
				long dataCount = 0;
				try {
					while ((len = mDataInput.read(block)) != -1) {
						fos.write(block, 0, len);
						// Adds 1024 per read whatever len was, so progress is published about
						// every fifth read. The percentage itself uses the real file size, so
						// 500000 of 2000000 bytes gives 25.
						dataCount += 1024;
						// Without a content length (-1) there is no percentage to show.
						if (dataCount > 4096 && totallength > 0) {
							dataCount = 0;
							try {

								publishProgress((int) (file.length() * 100 / totallength));
							} catch (ArithmeticException e1) {
								e1.printStackTrace();
							}

						}
					}
				} finally {
					fos.close();
				}
				// Reports completion even if no intermediate percentage was published.
				publishProgress(100);

				// The .epub is extracted into the book folder and is also read again in full by
				// EpubReader below.
				UnzipUtil zip = new UnzipUtil(file.getAbsolutePath(),mFileReal.getAbsolutePath());
				zip.unzip();
				InputStream epubInputStream = new FileInputStream(file);

				Book book;
				try {
					book = (new EpubReader()).readEpub(epubInputStream);
				} finally {
					epubInputStream.close();
				}
				Metadata mData = book.getMetadata();
				// Authors are stored as the list's toString form.
				mMetaDataFile.setAuthorName(mData.getAuthors().toString());
				mMetaDataFile.setBookName(book.getTitle());
				logTableOfContents(book.getTableOfContents().getTocReferences(), 0, mChapters);
				mMetaDataFile.setChaptersList(mChapters);
				// The page total is the chapter count, since each chapter records one page.
				mMetaDataFile.setTotalPages(String.valueOf(mChapters.size()));
			} catch (Exception e) {
				e.printStackTrace();
				// Drops the constructor's object, so callers get null on any failure.
				mMetaDataFile = null;
			}
			return mMetaDataFile;
		}


		/**
		 * Walks the table of contents depth first, prefixing each title with one tab per level and
		 * appending one Chapter per entry in reading order. Entries whose indented title contains
		 * "Table of Contents" are skipped, but their children are still visited. A null list ends
		 * the recursion.
		 */
		private void logTableOfContents(List<TOCReference> tocReferences, int depth,ArrayList<Chapter> mChapList) {
			if (tocReferences == null) {
				return;
			}
			for (TOCReference tocReference : tocReferences) {
				StringBuilder tocString = new StringBuilder();
				for (int i = 0; i < depth; i++) {
					tocString.append("\t");
				}
				tocString.append(tocReference.getTitle());
				Log.i("epublib", tocString.toString() + "-" + tocReference.getResource().getHref());
				String chapterName = tocString.toString();
				Chapter mChapter = new Chapter();
				mChapter.setName(tocString.toString());
				mChapter.setStartPage(tocReference.getResource().getHref());
				mChapter.setTotalChapterPages("1");
				if(!chapterName.contains("Table of Contents")){
				mChapList.add(mChapter);
				}
				logTableOfContents(tocReference.getChildren(), depth + 1,mChapList);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.e("Progress", String.valueOf(values[0]));
			// values[0] runs from 0 to 100, matching the dialog's default maximum.
			pd.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(MetaDataFile result) {
			super.onPostExecute(result);
			pd.dismiss();
			onEbookDownloadandParse(result);
		}
	}
	
	
	/**
	 * Reports a completed purchase with two GET requests in turn, first to the purchase URL and
	 * then to the main server. Both are built from the constructor fields, params[0] as the
	 * transaction ID, and device details from URLutils.
	 */
	protected class SendPurchaseInformationToServer extends AsyncTask<String, Void, Boolean>{
		private String bID ;
		private String name;
		private String type;
		private String price;
		public SendPurchaseInformationToServer(String bID,String name,String type, String price) {
			this.bID = bID;
			this.name = name;
			this.type = type;
			this.price = price;

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = true;
			String transID = params[0];
			String Make =URLutils.Make;
			String Model = URLutils.Model;
			try {
				String  mDeviceID = URLutils.DEVICEID;
				String mNetworkType = ActivationUtil.getAvailableNetworkType(InnerBaseActivity.this);
				String mMssidn =URLutils.Msidn;
				String mURL =	URLutils.getMisOfGooglePurchase(bID, name, type, price, mMssidn, Make, Model, mDeviceID, mNetworkType, transID);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,SFTask.TimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, SFTask.TimeOut);
				HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
				HttpGet mHttpGet = new HttpGet(mURL);
				HttpResponse responce = mHttpClient.execute(mHttpGet);
				HttpEntity entity = responce.getEntity();
				InputStream mDataInput = entity.getContent();
				InputStreamReader isr = new InputStreamReader(mDataInput);
				
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(isr);
				String read = br.readLine();

				while(read != null) {
				    sb.append(read);
				    read =br.readLine();

				}
				Log.d("Ping to first server", sb.toString());
				sb.setLength(0);
				mDataInput.close();
				
				// Reuses the same client for the second request, which runs only if the first
				// completed without throwing.
				mHttpGet = new HttpGet(URLutils.getMISGooglePurchaseToMainServer(price, bID, transID, name, mDeviceID, mMssidn, Make, Model, mNetworkType));
				responce = mHttpClient.execute(mHttpGet);
				entity = responce.getEntity();
				mDataInput = entity.getContent();
				isr = new InputStreamReader(mDataInput);
				sb = new StringBuilder();
				br = new BufferedReader(isr);
				read = br.readLine();
				while(read != null) {
					sb.append(read);
					read =br.readLine();

				}
				mDataInput.close();
				Log.d("Ping to Second server", sb.toString());
				sb.setLength(0);
			
			} catch (Exception e) {
				e.printStackTrace();
				// The result is true only when both requests and reads complete without an
				// exception; the response content is logged but not checked.
				isSuccess = false;
			}
			return isSuccess;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The result is only logged, and no callback is invoked.
			Log.d("Purchase Ping",String.valueOf(result));
		}
		
	}
}
