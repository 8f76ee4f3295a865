/*
 * Shows the user's downloaded books in a swiping pager, split into audiobooks and ebooks by the
 * mAudio/mEbook toggle, and lets the user open, delete or restore them. reloadData reads every
 * book from the database, sorts each by type, and builds parallel lists of percentage progress and
 * status text. Those lists feed two adapters, and the checked toggle decides which adapter the
 * pager shows. The field type mirrors that toggle (0 audio, 1 ebook) and decides which list the
 * click and delete handlers index. The action button runs CheckForRestore, which asks the server
 * for restorable content ids, parses the XML reply with ParseUpdateIDs, and on success offers to
 * start RestoreAsynch with those ids.
 */
package com.obvevo.biscootlibrary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.CompoundButton;

import com.calvanor.activation.ActivationUtil;
import com.sf.adapter.UserLibrayPagerAdapter;
import com.sf.customViews.CustomText;
import com.sf.database.ABItem;
import com.sf.database.Book;
import com.sf.database.DataBase;
import com.sf.database.RecordingItem;
import com.sf.enums.BookType;
import com.sf.network.NetworkError;
import com.sf.network.RestoreAsynch;
import com.sf.network.SFTask;
import com.sf.reader.util.Chapter;
import com.sf.reader.util.ReadEpubFromDB;
import com.sf.utils.BookEnum;
import com.sf.utils.CustomToast;
import com.sf.utils.EBookUtils;
import com.sf.utils.URLutils;

import java.io.File;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Also the pager's page listener, so it can tilt the pages next to the selected one in
 * onPageSelected.
 */
public class UserLibrary extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/* ArrayList for Time Played */
	private ArrayList<String> mTimePlayed = new ArrayList<String>();
	/**
	 * Status text per ebook, such as "15 Pages left"; index i matches mEbookList and
	 * mProgressEbook.
	 */
	private ArrayList<String> mPageLeftCount = new ArrayList<String>();
	private ViewPager pager;
	/**
	 * Both adapters are rebuilt on every reloadData call, and the pager switches between them.
	 */
	UserLibrayPagerAdapter adapterAudio, adapterEbook;
	List<Book> mAudioBookList, mEbookList;
	/**
	 * Progress values are whole percentages from 0 to 100, each parallel to its book list.
	 */
	private ArrayList<Integer> mProgressEbook = new ArrayList<Integer>();
	private ArrayList<Integer> mProgressAudio = new ArrayList<Integer>();
	Intent mIntent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUPActionBar("", true);
		setContentView(R.layout.libmain);
		mBack.setVisibility(View.VISIBLE);
		mMenuButton.setVisibility(View.GONE);
		mSearchButton.setVisibility(View.VISIBLE);
		mSearchButton.setImageResource(R.drawable.interact);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckForRestore mCheckForRestore = new CheckForRestore();
				// HONEYCOMB is API 11, so newer devices run the task on AsyncTask's shared thread
				// pool, reached here through the nested LoadDetailsOfBook class.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					mCheckForRestore.executeOnExecutor(InnerBaseActivity.LoadDetailsOfBook.THREAD_POOL_EXECUTOR);
				} else {
					mCheckForRestore.execute();
				}
				
			}
		});

		
		pager = (ViewPager) findViewById(R.id.pager_container);
		mAudioBookList = new ArrayList<Book>();
		mEbookList = new ArrayList<Book>();
		DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        // For example, a 1080 px wide screen gives 135 px of padding on each side; with
        // clipToPadding off, the neighbouring pages show in that space.
        int width = outMetrics.widthPixels/8;
        
        pager.setClipToPadding(false);
        pager.setPadding(width, 0, width,0);
        // This margin is replaced by 15 further down, after the toggle has been set.
        pager.setPageMargin(20);
		 
		mCustomText = (CustomText) findViewById(R.id.emptyView);
		// With false, lists and adapters are only built; the adapter is attached in
		// onCheckedChanged when a toggle below is checked.
		reloadData(false);
		if ((getIntent().getExtras() != null)
				&& getIntent().getExtras().containsKey("isebook")) {

			// The "isebook" and "id" extras choose the tab and the book to scroll to.
			boolean iseBook = getIntent().getExtras().getBoolean("isebook");
			String id = getIntent().getExtras().getString("id");
			if (iseBook) {
				mEbook.setChecked(true);
				// Linear search by id, ignoring case. If no book matches, or id is null, position
				// ends at the list size, e.g. 3 for three books, and ViewPager clamps that to its
				// last page.
				int position = 0;
				for (Book mBook : mEbookList) {
					if (mBook.getID().equalsIgnoreCase(id)) {
						break;
					}
					position++;
				}
				pager.setCurrentItem(position);
			} else {

				mAudio.setChecked(true);
				int position = 0;

				for (Book mBook : mAudioBookList) {
					if (mBook.getID().equalsIgnoreCase(id)) {
						break;
					}
					position++;
				}
				pager.setCurrentItem(position);
			}
		} else {
			mAudio.setChecked(true);
		}
		pager.setOnPageChangeListener(this);
		// Keeps as many pages alive as there are audiobooks, so onPageSelected can find
		// neighbouring pages by tag.
		pager.setOffscreenPageLimit(adapterAudio.getCount());
		pager.setPageMargin(15);
		// Lets tilted neighbour pages draw outside the pager's bounds.
		pager.setClipChildren(false);
		
	}
	private CustomText mCustomText;

	/**
	 * Used by reloadData both for ebook pages and for audiobook seconds; Math.abs turns a negative
	 * ratio positive.
	 */
	public long getProgress(long intial, long total) {
		// Integer percentage, truncated. For example, 30 of 120 gives 3000 / 120 = 25. A total of
		// zero gives 0.
		if (total == 0)
			return 0;
		return Math.abs((100 * intial) / total);

	}
	/**
	 * Rebuilds all lists from the database. With needTocheck true it also attaches the adapter for
	 * the checked toggle, which onRestart relies on.
	 */
	public void reloadData(boolean needTocheck){
		List<Book> mBookList = DataBase.getListOFBook(this);
		mAudioBookList = new ArrayList<Book>();
		mEbookList = new ArrayList<Book>();
		mProgressEbook.clear();
		mTimePlayed.clear();
		mProgressAudio.clear();
		mPageLeftCount.clear();
		// One try covers the whole pass, so an exception from the database or epub reading stops
		// the loop and keeps only the books handled so far.
		try {
			for (Book temp : mBookList) {
				// Type "AB", any case, marks an audiobook; every other type, including null, is
				// treated as an ebook.
				if ((temp.getBookType() != null)
						&& temp.getBookType().equalsIgnoreCase("AB")) {
					mAudioBookList.add(temp);
				} else {
					String pageNo = DataBase.getPageNoLastViewed(this,
							temp.getID());
					List<Chapter> mChapter = ReadEpubFromDB.getePubInformation(
							temp.getID(), this).getChaptersList();
					// Pages left is chapter count minus the last viewed page. A pageNo that fails
					// to parse leaves the full chapter count.
					int totalPages = 0;
					int size = mChapter.size();
					if (mChapter != null) {
						totalPages = size;
					}
					try {
						totalPages = totalPages - Integer.parseInt(pageNo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Example: 20 chapters with last page "5" leaves 15, giving getProgress(5, 20)
					// = 25 and "15 Pages left"; a last page of 20 or more shows "Complete !".
					if (totalPages <= 0) {
						mProgressEbook.add(100);
						mPageLeftCount.add("Complete !");
					} else {
						mProgressEbook.add((int) getProgress(
								(size - totalPages), size));
						mPageLeftCount.add(totalPages+" Pages left");
					}
					mEbookList.add(temp);
				}

			}

			
			// Second pass only over audiobooks, filling mProgressAudio and mTimePlayed in the same
			// order as mAudioBookList.
			if (mAudioBookList.size() > 0) {
				
				for (Book temp : mAudioBookList) {
					if ((temp.getBookType() != null)
							&& temp.getBookType().equalsIgnoreCase("AB")) {

						// A book still downloading gets 0 percent and no chapter lookup.
						if (temp.getmBookStatus() == BookEnum.BOOK_DOWNLOADING) {
							mProgressAudio.add(0);
							mTimePlayed.add("Downloading...");
						} else {
							ArrayList<ABItem.ABChapter> mListChapter = DataBase
									.getABBookChapters(this, temp.getID(), true);
							long total = 0;
							long played = 0;
							// Played time is stored in milliseconds and converted to whole
							// seconds; durations are in seconds and truncated into the long total.
							for (int i = 0; i < mListChapter.size(); i++) {
								ABItem.ABChapter mChapter = mListChapter.get(i);
								mChapter.getChapterDurationInSecond();
								String playedTime = mChapter.getPlayedTime();
								// An empty played time counts as unplayed; a non-empty one must
								// parse as an int or the outer catch ends the pass.
								if (!mChapter.getPlayedTime().equalsIgnoreCase("")) {
									played += TimeUnit.MILLISECONDS
											.toSeconds(Integer
													.parseInt(playedTime));
								}
								try {
									total += Float.parseFloat(mChapter
											.getChapterDurationInSecond());
								} catch (Exception e) {
									// A bad duration drops only that chapter's length from the
									// total.
									Log.e("Invalid Chapter Time From Server >>>>", "Number Format");
								}
							}

							// Example: chapters of 600 s and 300 s with 120000 ms played give 780
							// s left, so 13 minutes and 120 * 100 / 900 = 13 percent. toMinutes
							// truncates toward zero, so "Complete !!" needs played time to exceed
							// the total by at least 60 s.
							long min = TimeUnit.SECONDS.toMinutes(total
									- (played));
							if (min< 0) {
								mProgressAudio.add(100);
								mTimePlayed.add("Complete !!");
							} else {
								mProgressAudio.add((int) getProgress(played,
										total));
								mTimePlayed.add(min + "  minutes left");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The empty view replaces the pager only when there are no books of either type;
		// onCheckedChanged then sets the empty view per tab.
		if (mEbookList.isEmpty() && mAudioBookList.isEmpty()) {
			pager.setVisibility(View.GONE);
			mCustomText.setVisibility(View.VISIBLE);
		} else {
			pager.setVisibility(View.VISIBLE);
			mCustomText.setVisibility(View.GONE);
		}
		// Each adapter takes a book list plus the status text and progress lists that share its
		// indexes.
		adapterAudio = new UserLibrayPagerAdapter(this, mAudioBookList,
				mTimePlayed, mProgressAudio);
		adapterEbook = new UserLibrayPagerAdapter(this, mEbookList,
				mPageLeftCount, mProgressEbook);
		if (needTocheck) {
			if (mAudio.isChecked())
				pager.setAdapter(adapterAudio);
			else
				pager.setAdapter(adapterEbook);
		}
	}

	/**
	 * Switches the pager between the two adapters and records the tab in type, which the click and
	 * delete handlers read.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		super.onCheckedChanged(buttonView, isChecked);
		switch (buttonView.getId()) {
		case R.id.mAudio:
			type = 0;
			if (mAudioBookList.size() == 0) {
				pager.setVisibility(View.GONE);
				mCustomText.setVisibility(View.VISIBLE);
				mCustomText.setText(getString(R.string.noAudioBook));
			} else {
				pager.setVisibility(View.VISIBLE);
				mCustomText.setVisibility(View.GONE);
				pager.setAdapter(adapterAudio);
			}
			break;
		case R.id.mEbook:
			type = 1;
			if (mEbookList.size() == 0) {
				pager.setVisibility(View.GONE);
				mCustomText.setText(getString(R.string.noEbook));
				mCustomText.setVisibility(View.VISIBLE);
			} else {
				pager.setVisibility(View.VISIBLE);
				mCustomText.setVisibility(View.GONE);
				pager.setAdapter(adapterEbook);

			}

			break;
		}
	}

	int type = 0;

	/**
	 * The clicked view's tag holds its page position as a string. Both the delete button and the
	 * bottom area ask to delete; the image opens the book for the current tab.
	 */
	public void onClick(View v) {
		Bundle mBundle = new Bundle();
		switch (v.getId()) {
		
		case R.id.btnDelete:
			int position = Integer.parseInt((v.getTag().toString()));
			showPrompt(position);
			break;
		case R.id.mImage:
			position = Integer.parseInt((v.getTag().toString()));
			if (type == 0) {
				// Audiobooks open in the player, starting at chapter position 0.
				mIntent = new Intent(getApplicationContext(),
						Player_activity.class);
				mBundle.putString("id", mAudioBookList.get(position).getID());
				mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mBundle.putInt("position", 0);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			} else {
				mBundle.putString("id", mEbookList.get(position).getID());
				mIntent = new Intent(this, BookmarkTable.class);
				// Ebooks open in the bookmark table as a simple book.
				int valueType = BookType.SIMPLEBOOK.getValue();
				mIntent.putExtra("KEY_BookType", valueType);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
			break;
		case R.id.bottom:
			position = Integer.parseInt((v.getTag().toString()));
			showPrompt(position);
			 
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads when the user comes back, for example from the player or reader, so the progress
	 * shown is current.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		reloadData(true);
	}
	
	
	/**
	 * position indexes the current tab's list. The database row goes first, and only a result
	 * other than -1 removes the entry from the adapter's book and status lists and from the
	 * progress list, keeping the parallel lists aligned.
	 */
	public void showPrompt(final int position) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(null);
		mBuilder.setMessage("Do you want to delete this Book ?");
		mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(type == 0){
					Book mBook = adapterAudio.mMyBookList.get(position);
					if (DataBase.deleteBooks(UserLibrary.this, mBook.getID()) != -1) {
						adapterAudio.mMyBookList.remove(position);
						adapterAudio.mTimePlayed.remove(position);
						mProgressAudio.remove(position);
						if (adapterAudio.mTimePlayed.size() <= 0) {
							pager.setVisibility(View.GONE);
							findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
						} else {
							adapterAudio.notifyDataSetChanged();
							// Clearing and re-setting the adapter makes the pager rebuild every
							// page, because the position tags of the pages after the deleted one
							// have shifted.
							pager.setAdapter(null);
							pager.setAdapter(adapterAudio);
						}
						// The book's files live under the home catalog path in a folder named by
						// its id; they are removed on a plain thread so disk work stays off the UI
						// thread.
						final File mFile = new File(EBookUtils.getHomeCatalogPath(UserLibrary.this) + "/"
								+ mBook.getID());
						final String mID = mBook.getID();
						new Thread(new Runnable() {
							@Override
							public void run() {
							deleteAllFiles(mFile);
							// Audiobooks also lose their recording files and rows.
							deleteRecording(mID);
					}
				}).start();}
				}else{
					Book mBook = adapterEbook.mMyBookList.get(position);
					if (DataBase.deleteBooks(UserLibrary.this, mBook.getID()) != -1) {
						adapterEbook.mMyBookList.remove(position);
						adapterEbook.mTimePlayed.remove(position);
						mProgressEbook.remove(position);
						if (adapterEbook.mTimePlayed.size() <= 0) {
							pager.setVisibility(View.GONE);
							findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
						} else {
							adapterEbook.notifyDataSetChanged();
							pager.setAdapter(null);
							pager.setAdapter(adapterEbook);
						}
						final File mFile = new File(EBookUtils.getHomeCatalogPath(UserLibrary.this) + "/"
								+ mBook.getID());
						new Thread(new Runnable() {
							@Override
							public void run() {
							deleteAllFiles(mFile);
							// Ebooks also have a sibling file with the ".epub" suffix.
							deleteAllFiles(new File(mFile.getPath() + ".epub"));
					}
				}).start();
					}
				}
			}
		});
		mBuilder.setNegativeButton("Cancel", null);
		mBuilder.create().show();
	}


	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		
	}

	/**
	 * Tilts pages around the Y axis: the previous page +10 degrees, the selected one flat, the
	 * next one -10. Pages are looked up by a tag equal to their position.
	 */
	@Override
	public void onPageSelected(int position) {
		View mNeighbourView;
		int previous = position;
		if (position >= 1) {
			previous = position;
			mNeighbourView = pager.findViewWithTag(previous - 1);
			
			
			if (mNeighbourView != null) {
				mNeighbourView.setRotationY(10);
				
			}
		}
		pager.findViewWithTag(position).setRotationY(0);
		
		
		if (position + 1 < pager.getChildCount()) {
			 mNeighbourView = pager.findViewWithTag(position + 1);
			if (mNeighbourView != null) {
				mNeighbourView.setRotationY(-10);
			}
		}

	}

	/**
	 * Each recording's start time holds its file path. The files are deleted first, then every
	 * Recording row for the book, and the number of deleted rows is logged.
	 */
	public void deleteRecording(String bookID) {
		List<RecordingItem> mList = DataBase.getListOFRecording(this, bookID);
		for (RecordingItem mItem : mList) {
			File mFile = new File(mItem.getStartTime());
			if (mFile.exists()) {
				mFile.delete();
			}
		}
		SQLiteDatabase db = new DataBase(this).getWritableDatabase();
		int deletedRows = db.delete("Recording", "BookID=?",
				new String[] { bookID });
		db.close();
		Log.i(UserLibrary.class.getSimpleName(), String.valueOf(deletedRows));
	}

	/**
	 * Depth-first delete: files and subfolders go first, because a folder can only be deleted once
	 * it is empty. Failed deletes are only logged as false.
	 */
	public void deleteAllFiles(File mFile) {
		if (mFile.isDirectory()) {
			File[] file = mFile.listFiles();
			if (file != null) {
				for (File mtemp : file) {
					if (mtemp.isDirectory()) {
						deleteAllFiles(mtemp);
					} else {
						Log.i("Deleted File>>>>",
								String.valueOf(mtemp.delete()));
					}
				}
			}
			// The folder goes once it is empty.
			Log.i("Deleted File>>>>", String.valueOf(mFile.delete()));
		} else {
			Log.i("Deleted File>>>>", String.valueOf(mFile.delete()));
		}
	}

	/**
	 * Flow: onPreExecute shows a progress dialog, doInBackground fetches and parses the reply, and
	 * onPostExecute dismisses the dialog and reports mError.
	 */
	class CheckForRestore extends AsyncTask<Void, Void, Boolean>{
		/**
		 * Stays empty unless the parsed reply carried content ids.
		 */
		String ids = "";
		NetworkError mError;
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(UserLibrary.this, getString(R.string.pleasewait),getString(R.string.checkingforupdate));
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays true only if the whole request and parse finish; every failure path also sets
			// mError.
			boolean isSuccess = true;
			if (isOnline(UserLibrary.this)) {
				try {
						HttpParams httpParameters = new BasicHttpParams();
						/* Set the timeout in milliseconds until a connection is established.
				         The default value is zero, that means the timeout is not used.  */
				    	 
				        HttpConnectionParams.setConnectionTimeout(httpParameters, SFTask.TimeOut);
		                /* Set the default socket timeout (SO_TIMEOUT) 
				         * in milliseconds which is the timeout for waiting for data.  */
				        HttpConnectionParams.setSoTimeout(httpParameters, SFTask.TimeOut);
				        HttpClient client = new DefaultHttpClient(httpParameters);
					// The restore check is keyed by this device's id.
					HttpGet request = new HttpGet(URLutils.getRestoreCheckURL(ActivationUtil.getDeviceId(UserLibrary.this)));
					HttpResponse response = client.execute(request);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					SAXParserFactory saxparser = SAXParserFactory.newInstance();
					SAXParser parser = saxparser.newSAXParser();
					XMLReader xmlReader = parser.getXMLReader();
					// Do not resolve external entities from the server response
					try {
						xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						e.printStackTrace();
					}
					ParseUpdateIDs mParseUpdateIDs = new ParseUpdateIDs();
					xmlReader.setContentHandler(mParseUpdateIDs);
					// The stream is closed and the connection manager shut down even if parsing
					// throws.
					try {
						xmlReader.parse(new InputSource(is));
					} finally {
						is.close();
						client.getConnectionManager().shutdown();
					}
					ids = mParseUpdateIDs.getContetnsIds();
					mError = NetworkError.SUCCESS;
				} catch(ConnectTimeoutException e) {
					e.printStackTrace();
					isSuccess =  false;
					mError = NetworkError.TIME_OUT;
				} catch(SocketTimeoutException e){
					e.printStackTrace();
					mError = NetworkError.TIME_OUT;
					isSuccess =  false;
				} catch(Exception e){
					e.printStackTrace();
					isSuccess =  false;
					mError = NetworkError.NETWORK_ERROR;
				}
			} else {
				isSuccess = false;
				mError = NetworkError.NO_CONNECTION;
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			
			// A successful reply with no content ids turns into NO_DATA, so the user sees "nothing
			// to restore" instead of a dialog.
			if(result && ids.equalsIgnoreCase("")){
				mError = NetworkError.NO_DATA;
			}
			
			showError(mError);
		}
		
		/**
		 * Shows a toast for each failure; only SUCCESS goes on to the restore prompt.
		 */
		public void showError(NetworkError mNetworkError) {
			UserLibrary mActivity = UserLibrary.this;
			switch(mNetworkError){
			case NO_CONNECTION:
				CustomToast.showToast(getString(R.string.noInternetConnection), mActivity);
				break;
			case NO_DATA:
				CustomToast.showToast(getString(R.string.nothingTORestore), mActivity);
				break;
			case TIME_OUT:
				CustomToast.showToast(getString(R.string.slowInternet), mActivity);
				break;
			case NETWORK_ERROR:
				CustomToast.showToast(getString(R.string.networkErro), mActivity);
				break;
			case SUCCESS:
				ConfirmDialog(mActivity, ids);
				break;
			}
		}
		
		/**
		 * OK hands the id string to RestoreAsynch, on the shared thread pool above HONEYCOMB, as
		 * in onCreate.
		 */
		public void ConfirmDialog(final UserLibrary mActivity, final String ids){
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
			mBuilder.setTitle("Wifi Connection Recommended!");
			mBuilder.setMessage("Do you want to restore?");
			mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					RestoreAsynch mRestoreAsynch = new RestoreAsynch(mActivity);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
						mRestoreAsynch.executeOnExecutor(InnerBaseActivity.LoadDetailsOfBook.THREAD_POOL_EXECUTOR, ids);
					} else {
						mRestoreAsynch.execute(ids);
					}
				}
			});
			mBuilder.setNegativeButton("Cancel", null);
			mBuilder.create().show();
		}
	}

	/**
	 * SAX handler that reads only attributes: code and desc from a result element, and contentids
	 * from a lib element.
	 */
	static class ParseUpdateIDs extends DefaultHandler {
		
		private String result;
		private String desc;
		/**
		 * Starts empty, so a reply without an accepted lib element yields "" and becomes NO_DATA.
		 */
		private String contetnsIds = "";
		
		/**
		 * Element text is ignored; all the data comes from attributes.
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equalsIgnoreCase("result")) {
				parseResultAttributes(attributes);
			} else if (qName.equalsIgnoreCase("lib")) {
				// A lib element is read only after a result element with code "1" has been seen;
				// if several lib elements carry contentids, the last one wins.
				if(getResult().equalsIgnoreCase("1")){
					parseLibAttributes(attributes);
				} 
			}
		}

		private void parseLibAttributes(Attributes attributes) {
			String mValues = attributes.getValue("contentids");
			if (mValues != null) {
				setContetnsIds(mValues);
			}
		}

		private void parseResultAttributes(Attributes attributes) {
			String mValues = attributes.getValue("code");
			String mDesc = attributes.getValue("desc");
			
			if(mValues!=null){
				setResult(mValues);
			}
			if(mDesc!=null){
				setDesc(mDesc);
			}
			
		}
		public void setContetnsIds(String contetnsIds) {
			this.contetnsIds = contetnsIds;
		}

		public String getContetnsIds() {
			return contetnsIds;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getResult() {
			return result;
		}
		
		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}

	
}
