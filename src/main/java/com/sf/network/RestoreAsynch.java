/*
 * Restores a user's library in the background by asking the server for details of a
 * comma-separated list of content ids, parsing the XML answer into MetaDataFile records with
 * RestoreParser, then handling each book that is not yet in the local database. For each such book
 * the thumbnail is fetched on its own thread, and the book is either registered as an audiobook
 * whose chapters are queued or downloaded, unzipped and indexed as an EPUB. A progress dialog
 * opened in onPreExecute is updated once per book and dismissed in onPostExecute, which starts
 * DownloadService and reloads the library only on success. Per-book failures set the shared
 * isBookFailed flag, which turns the whole result into a failure while later books are still
 * processed.
 */
package com.sf.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.sf.database.ABItem;
import com.sf.database.Book;
import com.sf.database.DataBase;
import com.sf.download.DownloadService;
import com.sf.download.UnzipUtil;
import com.sf.reader.util.Chapter;
import com.sf.reader.util.MetaDataFile;
import com.sf.utils.BookEnum;
import com.sf.utils.CustomToast;
import com.sf.utils.EBookUtils;
import com.sf.utils.URLutils;
import com.obvevo.biscootlibrary.UserLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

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
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RestoreAsynch extends AsyncTask<String, Integer, Boolean> {
	private ProgressDialog pd;
	UserLibrary mActivity;
	/**
	 * Written once the server list is parsed and read by onProgressUpdate for the "x From y"
	 * message, so it stays 0 until the parse has finished.
	 */
	int totalBooks = 0;
	/** Set when a book could not be restored, so the restore is not reported as completed. */
	boolean isBookFailed = false;

	public RestoreAsynch(UserLibrary mAct) {
		mActivity = mAct;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground; pd must exist here because onProgressUpdate
		// and onPostExecute use it without a null check.
		pd = ProgressDialog.show(mActivity, "Please wait !", "Restoring...");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					SFTask.TimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, SFTask.TimeOut);
			HttpClient client = new DefaultHttpClient(httpParameters);
			// params[0] holds the content ids; a single trailing comma is dropped, so "12,34,"
			// becomes "12,34" while "12,34" is unchanged. An empty string gives index -1 equal to
			// length - 1, so substring(0, -1) throws and the task returns false.
			String mParam = params[0];
			int index = mParam.lastIndexOf(",");
			if (index == mParam.length() - 1) {
				mParam = mParam.substring(0, index);
			}
			HttpGet request = new HttpGet(URLutils.getContentDetails + "&cid="
					+ mParam + URLutils.mLastCommon + "&cflag=1049710");
			HttpResponse response = client.execute(request);
			InputStream is = response.getEntity().getContent();
			SAXParserFactory saxparser = SAXParserFactory.newInstance();
			SAXParser parser = saxparser.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			RestoreParser mRestoreParser = new RestoreParser();
			xmlReader.setContentHandler(mRestoreParser);
			// The stream is closed even when parsing throws; the parse exception still reaches the
			// outer catch and the task returns false.
			try {
				xmlReader.parse(new InputSource(is));
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			List<MetaDataFile> mListBook = mRestoreParser.getMetaDataFiles();
			totalBooks = mListBook.size();
			for (int i = 0; i < mListBook.size(); i++) {
				final MetaDataFile mFile = mListBook.get(i);
				// Books already stored locally are skipped but still counted, so progress always
				// reaches totalBooks.
				if (DataBase.getSingleBook(mActivity,
						mFile.getBookID()) == null) {
					// The thumbnail thread is not waited for, and downloadImage catches its own
					// errors, so a missing thumbnail never sets isBookFailed.
					new Thread(new Runnable() {

						@Override
						public void run() {
							downloadImage(mFile.getThumbURL());
						}
					}).start();
					// Only a type equal to "AudioBook" in any letter case takes the audiobook
					// path; every other type is handled as an EPUB.
					if (mFile.getBookType().equalsIgnoreCase("AudioBook")) {
						downloadAudioBook(mActivity, mFile.getDownloadURL());
					} else {
						downloadeBook(mActivity, mFile.getBookID(),
								mFile.getDownloadURL(), mFile);
					}
				}
				// The count is one-based, so after the first book the dialog shows "1 From 10
				// Restored." for a ten-book list.
				publishProgress(i + 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Any failed book makes the whole restore report failure even though the other books were
		// stored.
		return !isBookFailed;
	}
	
	/**
	 * Fetches the 640x800 variant of the thumbnail and saves it in the catalog directory under the
	 * hash code of that variant's URL, so the same URL always maps to the same file name and a
	 * repeated restore overwrites it.
	 */
	public void downloadImage(String mURL) {
		FileOutputStream fos = null;
		try {
			HttpClient client = new DefaultHttpClient();
			String thumb_url = EBookUtils.getThumbnailUrl(mURL, "640x800");
			HttpGet request = new HttpGet(thumb_url);

			HttpResponse response = null;

			response = client.execute(request);
			// An error answer such as not found is not saved as the thumbnail.
			if (response.getStatusLine().getStatusCode() / 100 != 2)
				throw new IOException("Thumbnail not served: " + response.getStatusLine());
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			File file = null;
			String direct = EBookUtils.getHomeCatalogPath(mActivity);
			// Joins directory and name with exactly one slash whether or not the catalog path
			// already ends in one.
			if (direct.endsWith("/")) {
				file = new File(direct + thumb_url.hashCode());
			} else {
				file = new File(direct + "/" + thumb_url.hashCode());
			}
			fos = new FileOutputStream(file);

			byte[] data = new byte[1024];
			int count = 0;
			while ((count = is.read(data)) != -1) {
				fos.write(data, 0, count);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e1) {
			}
			// On any failure the method just returns; the caller gets no signal.
			return;
		}
		try {
			fos.close();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		pd.setMessage(values[0] + " From " + totalBooks + " Restored.");
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		pd.dismiss();
		// Success means the list was parsed and no book set isBookFailed.
		if (result) {
			mActivity.startService(new Intent(mActivity, DownloadService.class));
			CustomToast.showToast("Restore completed.", mActivity);
			mActivity.reloadData(true);
		} else {
			CustomToast.showToast("Restore failed. Try again", mActivity);
		}
	}

	/**
	 * SAX handler for the restore answer: each BookData element starts a new MetaDataFile and is
	 * appended to the list at its end tag, and the text of each known child element is stored on
	 * the current record. Child fields are expected inside a BookData element, because before the
	 * first one metaDataFile is null.
	 */
	static class RestoreParser extends DefaultHandler {
		private MetaDataFile metaDataFile;
		private StringBuffer sb = new StringBuffer();

		private List<MetaDataFile> mListBook = new ArrayList<MetaDataFile>();

		public RestoreParser() {

		}

		public List<MetaDataFile> getMetaDataFiles() {
			return mListBook;
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equalsIgnoreCase("BookData")) {
				metaDataFile = new MetaDataFile();
			}
			// Clearing the buffer at every start tag and end tag keeps only the text of the
			// innermost element, so a child's value does not include text from the element around
			// it.
			sb.setLength(0);
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Element names are matched on qName ignoring case; any element not listed here is
			// ignored.
			if (qName.equalsIgnoreCase("BookData")) {
				mListBook.add(metaDataFile);
			} else if (qName.equalsIgnoreCase("ContentId")) {
				metaDataFile.setBookID(sb.toString());
			} else if (qName.equalsIgnoreCase("ContentType")) {
				metaDataFile.setBookType(sb.toString());
			} else if (qName.equalsIgnoreCase("ContentTitle")) {
				metaDataFile.setBookName(sb.toString());
			} else if (qName.equalsIgnoreCase("ThumbnailURL")) {
				metaDataFile.setThumbURL(sb.toString());
			} else if (qName.equalsIgnoreCase("BaseName")) {
				metaDataFile.setBaseName(sb.toString());
			} else if (qName.equalsIgnoreCase("TotalPages")) {
				metaDataFile.setTotalPages(sb.toString());
			} else if (qName.equalsIgnoreCase("Language")) {
				metaDataFile.setLanguage(sb.toString());
			} else if (qName.equalsIgnoreCase("Genre")) {
				metaDataFile.setGenre(sb.toString());
			} else if (qName.equalsIgnoreCase("Author")) {
				metaDataFile.setAuthorName(sb.toString());
			} else if (qName.equalsIgnoreCase("Downloadlink")) {
				metaDataFile.setDownloadLink(sb.toString());
			} else if (qName.equalsIgnoreCase("ContentLongDesc")) {
				metaDataFile.setDescription(sb.toString());
			} else if (qName.equalsIgnoreCase("Price")) {
				metaDataFile.setPrice(sb.toString());
			}
			sb.setLength(0);
		}
	}

	/**
	 * Parses the audiobook description at parserLink with ABparser and stores the book as
	 * BOOK_DOWNLOADING with a page count of "0"; no audio is fetched here, each chapter is only
	 * inserted with the CHAPADDEDINQUEUE status. Any exception marks the restore as failed, and a
	 * book row inserted before the failure stays in the database.
	 */
	public void downloadAudioBook(Activity mAcitvity, String parserLink) {
		InputStream is = null;
		ABItem result = null;
		try {
			URL url = new URL(parserLink);
			URLConnection urlConnection = url.openConnection();
			SAXParserFactory saxparser = SAXParserFactory.newInstance();
			SAXParser parser = saxparser.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			ABparser mABparser = new ABparser();
			reader.setContentHandler(mABparser);
			is = urlConnection.getInputStream();
			reader.parse(new InputSource(is));
			result = mABparser.mData;
			Book mBoook = new Book();
			mBoook.setAutherName(result.getAuthorName());
			mBoook.setBookType(result.getBookType());
			mBoook.setDesc(result.getDescription());
			mBoook.setID(result.getBookID());
			mBoook.setName(result.getBookName());
			mBoook.setBookImageURL(result.getThumbURL());
			mBoook.setTotalPage("0");
			long row = DataBase.insertBook(mAcitvity, mBoook,
					BookEnum.BOOK_DOWNLOADING);
			Log.e(String.valueOf(row), "Inserted Row ID");
			for (ABItem.ABChapter mChapter : result.getmABChapter()) {
				mChapter.setABDownloadStatus(BookEnum.CHAPADDEDINQUEUE);
				long rows=DataBase.insertDownloadStatus(mAcitvity, mChapter);
				Log.e("Chap",String.valueOf(rows));
			}
		} catch (Exception e) {
			e.printStackTrace();
			isBookFailed = true;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads the EPUB to <catalog>/<id>.epub, unzips it into the folder <catalog>/<id>, reads
	 * it again with epublib for authors, title and table of contents, and inserts the book as
	 * BOOK_DOWNLOADED together with a last-viewed entry of "1".
	 */
	public void downloadeBook(Activity mActivity, String mBookID, String mURL,
			MetaDataFile mMetaDataFile) {
		FileOutputStream fos = null;
		try {
			ArrayList<Chapter> mChapters = new ArrayList<Chapter>();
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					SFTask.TimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, SFTask.TimeOut);
			HttpClient client = new DefaultHttpClient(httpParameters);
			// The id becomes both the EPUB file name and the unzip folder name, so it is checked
			// before any request is made.
			if (!isSingleFileName(mBookID)) {
				throw new IOException("Invalid book id: " + mBookID);
			}
			HttpGet request = new HttpGet(mURL);

			HttpResponse response = client.execute(request);
			// An error answer such as not found is a failed book, not its EPUB.
			if (response.getStatusLine().getStatusCode() / 100 != 2)
				throw new IOException("Book not served: " + response.getStatusLine());
			InputStream is = response.getEntity().getContent();
			File file = null;
			String mSaveDirectory = EBookUtils.getHomeCatalogPath(mActivity);
			if (mSaveDirectory.endsWith("/")) {
				file = new File(mSaveDirectory + mBookID + ".epub");
			} else {
				file = new File(mSaveDirectory + "/" + mBookID + ".epub");
			}
			fos = new FileOutputStream(file);
			byte[] data = new byte[1024];
			long dataCount = 0;
			int count = 0;
			while ((count = is.read(data)) != -1) {
				fos.write(data, 0, count);
				dataCount += 1024;
				if (dataCount > 1024 * 4) {
					dataCount = 0;
				}
			}
			// Both streams are closed before unzipping and rereading so the whole file is on disk.
			fos.close();
			is.close();
			File mFileReal = new File(
					EBookUtils.getHomeCatalogPath(mActivity), mBookID);
			UnzipUtil unzipUtil = new UnzipUtil(file.getAbsolutePath(),
					mFileReal.getAbsolutePath());
			unzipUtil.unzip();
			FileInputStream mEpubStream = new FileInputStream(file);
			// The EPUB is read a second time, from the saved file, to take metadata and the table
			// of contents.
			nl.siegmann.epublib.domain.Book book = (new EpubReader()).readEpub(mEpubStream);
			mEpubStream.close();
			mMetaDataFile.setAuthorName(book.getMetadata().getAuthors()
					.toString());
			mMetaDataFile.setBookName(book.getTitle());
			logTableOfContents(book.getTableOfContents().getTocReferences(), 0,
					mChapters);
			mMetaDataFile.setChaptersList(mChapters);
			// The page count is the number of kept table-of-contents entries, for example 12 for
			// 12 chapters.
			mMetaDataFile.setTotalPages(String.valueOf(mChapters.size()));
			Book mBoook = new Book();
			mBoook.setAutherName(mMetaDataFile.getAuthorName());
			mBoook.setBookType(mMetaDataFile.getBookType());
			mBoook.setDesc(mMetaDataFile.getDescription());
			mBoook.setID(mMetaDataFile.getBookID());
			// The stored name comes from the BaseName element, not from the title read out of the
			// EPUB.
			mBoook.setName(mMetaDataFile.getBaseName());
			mBoook.setBookImageURL(mMetaDataFile.getThumbURL());
			mBoook.setTotalPage(mMetaDataFile.getTotalPages());
			long row = DataBase.insertBook(mActivity, mBoook,
					BookEnum.BOOK_DOWNLOADED);
			long viewId = DataBase.insertLastViewed(mActivity,
					mMetaDataFile.getBookID(), "1");
			Log.e(String.valueOf(row), "Inserted Row ID" + viewId);

		} catch (Exception e) {
			e.printStackTrace();
			isBookFailed = true;
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Accepts only a single non-empty path component: "123" passes, while "", ".", "..", "a/b",
	 * "a\b" or any name with a NUL character is rejected, which keeps the file and folder inside
	 * the catalog directory.
	 */
	private static boolean isSingleFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0
				&& name.indexOf('\0') < 0;
	}

	/**
	 * Walks the table of contents depth first, parent before children, logging each entry and
	 * adding it as a one-page Chapter that starts at its resource href. A nested title keeps one
	 * tab per level, e.g. "\tPart A" at depth 1, and an entry whose title contains "Table of
	 * Contents" is left out though its children are still visited.
	 */
	private void logTableOfContents(List<TOCReference> tocReferences, int depth,
			ArrayList<Chapter> mChapList) {
		if (tocReferences == null) {
			return;
		}
		for (TOCReference tocReference : tocReferences) {
			StringBuilder tocString = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				tocString.append("\t");
			}
			tocString.append(tocReference.getTitle());
			Log.i("epublib",
					tocString.toString() + "-"
							+ tocReference.getResource().getHref());
			String title = tocString.toString();
			Chapter mChapter = new Chapter();
			mChapter.setName(tocString.toString());
			mChapter.setStartPage(tocReference.getResource().getHref());
			mChapter.setTotalChapterPages("1");
			if (!title.contains("Table of Contents")) {
				mChapList.add(mChapter);
			}
			logTableOfContents(tocReference.getChildren(), depth + 1, mChapList);

		}
	}
}
