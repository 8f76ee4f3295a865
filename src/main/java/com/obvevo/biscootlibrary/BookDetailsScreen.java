/*
 * Shows the detail page for one e-book or audiobook described by the "data" map in the launching
 * intent, and drives its buy, download and open button. Metadata is fetched in the background by
 * LoadDetailsOfBook and comes back through onDetailsLoaded. Button state is chosen from the book's
 * stored DataBase status and price, and the chosen action is kept in the button's tag.
 * DownloadService is started, then bound on each resume, and reports through the
 * OndownloadListener callbacks. The two flags onDetailsLoaded and onSerciveConnected make sure
 * takeAction runs only after both metadata and service are ready, whichever arrives last.
 */
package com.obvevo.biscootlibrary;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvanor.activation.ActivationUtil;
import com.sf.customViews.CustomText;
import com.sf.customViews.ExpandableTextView;
import com.sf.database.ABItem;
import com.sf.database.Book;
import com.sf.database.DataBase;
import com.sf.download.DownloadService;
import com.sf.download.OndownloadListener;
import com.sf.fragment.BookBaseRecommendationFragment;
import com.sf.reader.util.MetaDataFile;
import com.sf.utils.BookEnum;
import com.sf.utils.Constants;
import com.sf.utils.CustomToast;
import com.sf.utils.EBookUtils;
import com.sf.utils.TextSizeUtils;
import com.sf.utils.URLutils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Implements OndownloadListener so DownloadService can push chapter progress and status changes
 * into this screen once setActivityInterface has registered it.
 */
public class BookDetailsScreen extends InnerBaseActivity implements
		Constants, OndownloadListener {

	CustomText mProgress, mtxtDownloading;
	ExpandableTextView txtDesc;
	CustomText txtTitle, txtAuther, textView3;
	private CustomText txtpublisher;
	ImageView thumb, mImageButton;
	Picasso mPicasso;
	MetaDataFile mMetaDataFile;
	/**
	 * Set only when non-null metadata has arrived; the service connection reads it to decide
	 * whether takeAction can run immediately.
	 */
	boolean onDetailsLoaded;
	LoadDetailsOfBook mLoadDetailsOfBook;
	/**
	 * Set when the binder arrives; together with mService it tells onDetailsLoaded whether
	 * takeAction can run there instead.
	 */
	boolean onSerciveConnected;
	/**
	 * Raw extras map from the intent; it is forwarded unchanged to PaymentActivity when the user
	 * buys.
	 */
	HashMap<String, String> data;
	private String ContentId;
	private String ContentType;
	/**
	 * True when the intent reports a successful purchase; takeAction then starts the download
	 * without a tap.
	 */
	private boolean justPurchased;
	boolean purchaseViaGoogle;
	LinearLayout mProggressLayout;
	private String ContentTitle;
	private String Price;
	public DownloadService mService;

	/**
	 * On connect it registers this activity as the service listener and syncs the button with the
	 * stored status before takeAction may run.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder binderDownload) {
			mService = ((DownloadService.MIbinder) binderDownload).getInstance();
			mService.setActivityInterface(BookDetailsScreen.this);
			onSerciveConnected = true;
			BookEnum mEnum = DataBase.getBookStatus(BookDetailsScreen.this,
					ContentId);
			if (mEnum != null) {
				// A downloaded book only gets the open image here; its tag is set in
				// onDetailsLoaded.
				if (mEnum == BookEnum.BOOK_DOWNLOADED) {
					mImageButton.setImageResource(R.drawable.open);
				} else if (mEnum == BookEnum.BOOK_DOWNLOADING) {
					// While a download is in progress the button is made inert so the user cannot
					// queue the same book twice.
					mImageButton.setOnClickListener(null);
					mImageButton.setImageResource(R.drawable.download);
					mImageButton.setBackgroundResource(0);

					List<ABItem.ABChapter> mList = DataBase.getABBookChapters(
							BookDetailsScreen.this, ContentId, false);
					if (mList.size() > 0) {

						// Re-queue unfinished chapters when no download is running
						if (!mService.isDownloadRunning()) {
							// Chapters in the downloading, failed or queued states all count as
							// unfinished; isRestart records whether at least one was found.
							boolean isRestart = false;
							ArrayList<ABItem.ABChapter> mQueue = new ArrayList<ABItem.ABChapter>();
							for (ABItem.ABChapter mChapter : mList) {
								switch (mChapter.getABDownloadStatus()) {
								case CHAPDOWNLOADING:
									// The contains check keeps a chapter from being listed twice
									// if the stored list repeats it.
									if (!mQueue.contains(mChapter)) {
										mQueue.add(mChapter);
										isRestart = true;
									}
									break;
								case CHAPFAILED:
									if (!mQueue.contains(mChapter)) {
										mQueue.add(mChapter);
										isRestart = true;
									}
									break;
								case CHAPADDEDINQUEUE:
									if (!mQueue.contains(mChapter)) {
										mQueue.add(mChapter);
										isRestart = true;
									}
									break;
								default:
									break;
								}
								Log.e("Status", mChapter
										.getABDownloadStatus().toString());
							}
							if (isRestart) {
								Log.e("Download", "Restarted");
								// The service is restarted with empty strings, false and the book
								// row read fresh from DataBase for ContentId.
								mService
										.initiate(
												"",
												"",
												"",
												false,
												DataBase.getSingleBook(
														BookDetailsScreen.this,
														ContentId));
							} else {
								Log.e("Download", "Completed");
							}
						}
					}

				}

			} else {
				Log.e("FreshDownload", "");
			}
			// If metadata already arrived before the service connected, this is the last
			// precondition, so the pending action runs now.
			if (onDetailsLoaded) {
				takeAction();
			}
		}

		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * Also called from onCreate with the launch intent, so every launch goes through the same
	 * path; the "data" extra and its ContentId, ContentType, ContentTitle and Price entries must
	 * be present.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		justPurchased = intent.getBooleanExtra("isSuccessfromPurchase", false);
		purchaseViaGoogle = intent.getBooleanExtra("viaGoogle", false);
		data = (HashMap<String, String>) intent.getSerializableExtra("data");
		ContentId = data.get("ContentId");
		// The stored thumbnail URL is turned into a URL for a 549x305 image.
		String ThumbnailURL = EBookUtils.getThumbnailUrl(data
				.get("ThumbnailURL"), "549x305");
		ContentType = data.get("ContentType");
		ContentTitle = data.get("ContentTitle");
		Price = data.get("Price");
		mPicasso.load(ThumbnailURL).into(thumb);
		txtTitle.setText(ContentTitle);
		if (justPurchased && purchaseViaGoogle) {
			String orderID = data.get("orderID");
			// An empty order id is replaced by the device id followed by the current time in
			// milliseconds, e.g. id "X" and time 123 give "X123".
			if (orderID.equalsIgnoreCase("")) {
				orderID = ActivationUtil.getDeviceId(this)
						+ Calendar.getInstance().getTimeInMillis();
			}
			sendInformationToServer(orderID, ContentTitle, Price);

		}
		loadDetails();
		// Starting the service keeps it alive on its own; the bind in onResume uses flag 0, which
		// does not create the service.
		startService(new Intent(BookDetailsScreen.this, DownloadService.class));

		TrackEvent(URLutils.screen,
				"Ebook Inner Page~" + ContentTitle, ContentId);
	}

	/**
	 * Puts the screen into its loading state and starts a fresh LoadDetailsOfBook, since an
	 * AsyncTask instance can run only once; the retry button calls this again.
	 */
	private void loadDetails() {
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		((CustomText) findViewById(R.id.message))
				.setText(getString(R.string.loading_));
		findViewById(R.id.refreshContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.retry).setVisibility(View.GONE);
		findViewById(R.id.dataLayout).setVisibility(View.GONE);
		mLoadDetailsOfBook = new LoadDetailsOfBook();
		// The content type picks both the category id sent to the loader and which type toggle is
		// checked.
		if (ContentType.equalsIgnoreCase("AudioBook")) {
			mAudio.setChecked(true);
			// Newer platforms run the task on the shared thread pool so it does not wait behind
			// other serial tasks; older ones use plain execute.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				mLoadDetailsOfBook
						.executeOnExecutor(
								LoadDetailsOfBook.THREAD_POOL_EXECUTOR,
								new String[] { ContentId, URLutils.catidAudio });
			} else {
				mLoadDetailsOfBook.execute(new String[] { ContentId,
						URLutils.catidAudio });
			}

		} else {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				mLoadDetailsOfBook
						.executeOnExecutor(
								LoadDetailsOfBook.THREAD_POOL_EXECUTOR,
								new String[] { ContentId, URLutils.catidBook });
			} else {
				mLoadDetailsOfBook
						.execute(new String[] { ContentId, URLutils.catidBook });
			}
			mEbook.setChecked(true);
		}
	}

	/**
	 * The ContentTitle and Price parameters hide the fields of the same names, while ContentId and
	 * ContentType come from the fields; orderID is the task's only execute argument.
	 */
	void sendInformationToServer(String orderID, String ContentTitle,
			String Price) {
		SendPurchaseInformationToServer mSendPurchaseInformationToServer = new SendPurchaseInformationToServer(
				ContentId, ContentTitle, ContentType, Price);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mSendPurchaseInformationToServer.executeOnExecutor(
					LoadDetailsOfBook.THREAD_POOL_EXECUTOR,
					new String[] { orderID });
		} else {
			mSendPurchaseInformationToServer.execute(new String[] { orderID });
		}
	}

	/**
	 * Views must be bound before onNewIntent runs, because it writes into thumb and txtTitle
	 * through mPicasso.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUPActionBar("", true);
		setContentView(R.layout.inner_screen);
		mBack.setVisibility(View.VISIBLE);
		mMenuButton.setVisibility(View.GONE);
		mSearchButton.setVisibility(View.INVISIBLE);
		// The type toggles are disabled so they only show which kind of item this is.
		mEbook.setEnabled(false);
		mAudio.setEnabled(false);
		mProgress = (CustomText) findViewById(R.id.progress);
		mProggressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		mtxtDownloading = (CustomText) findViewById(R.id.mtxtDownloading);
		mPicasso = Picasso.with(getApplicationContext());
		thumb = (ImageView) findViewById(R.id.thumb);
		txtTitle = (CustomText) findViewById(R.id.textView1);
		txtAuther = (CustomText) findViewById(R.id.textView2);
		txtpublisher = (CustomText) findViewById(R.id.textView_publisher);
		textView3 = (CustomText) findViewById(R.id.textView3);
		txtDesc = (ExpandableTextView) findViewById(R.id.textView4);
		mImageButton = (ImageView) findViewById(R.id.buy);
		txtPrice = (CustomText) findViewById(R.id.txtPrice);
		txtStrikePrice = (CustomText) findViewById(R.id.txtStrikePrice);
		txtLanguage = (CustomText) findViewById(R.id.txtLanguage);
		txtGenre = (CustomText) findViewById(R.id.txtGenre);
		txtSize = (CustomText) findViewById(R.id.txtSize);
		txtPages = (CustomText) findViewById(R.id.txtPages);

		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this,
				mtxtDownloading);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, mProgress);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, txtTitle);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, txtAuther);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, txtpublisher);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, textView3);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this,
				txtStrikePrice);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, txtPrice);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, txtLanguage);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, txtGenre);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, txtSize);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, txtPages);
		TextSizeUtils.setNewSizewithFive(BookDetailsScreen.this, txtDesc);

		findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDetails();

			}
		});

		// Clicks go to onClick below, where the button's tag decides between buy, download and
		// open.
		mImageButton.setOnClickListener(this);
		onNewIntent(getIntent());

	}

	@Override
	protected void onResume() {
		// Binding happens on every resume so the connection callback can refresh the button after
		// returning from payment or the library.
		super.onResume();
		bindService(new Intent(this, DownloadService.class), mConnection,
				0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running detail load is cancelled so it does not deliver results to a destroyed screen.
		if (mLoadDetailsOfBook != null) {
			if (mLoadDetailsOfBook.getStatus() == AsyncTask.Status.RUNNING) {
				mLoadDetailsOfBook.cancel(true);
			}
		}
		// mService is still null when the screen closes before the binding has connected.
		if (mService != null)
			mService.setActivityInterface(null);
		// Clearing the listener before unbinding stops the service from calling into this closed
		// activity.
		unbindService(mConnection);

	}

	/**
	 * For the buy button, the tag set by the status logic selects the action; an untagged button
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.thumb:
			Intent intent = new Intent(getApplicationContext(),
					ReaderActivity.class);
			intent.putExtra("id", ContentId);
			startActivity(intent);
			break;
		case R.id.buy:
			if (v.getTag() != null && v.getTag().toString().equalsIgnoreCase(download)) {
				downloadBooks(true);

			} else if (v.getTag() != null && v.getTag().toString().equalsIgnoreCase(open)) {
				// E-books open in the reader; audiobooks open the player at chapter position 0,
				// reusing an existing player on top of the stack through FLAG_ACTIVITY_SINGLE_TOP.
				if (!ContentType.equalsIgnoreCase("AudioBook")) {
					openEBook();
				} else {

					Bundle mBundle = new Bundle();

					Intent intent2 = new Intent(getApplicationContext(),
							Player_activity.class);
					mBundle.putString("id", ContentId);
					intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					int positionToPlay = 0;

					mBundle.putInt("position", positionToPlay);
					intent2.putExtras(mBundle);
					startActivity(intent2);
				}

			} else if (v.getTag() != null && v.getTag().toString().equalsIgnoreCase(buy)) {
				if (mService != null) {
					if (!mService.isDownloadRunning()) {
						Intent in = new Intent(getApplicationContext(),
								PaymentActivity.class);
						in.putExtra("id", ContentId);
						in.putExtra("data", data);
						startActivity(in);
					} else {
						showToast("One Audio book download already running...");
					}
				} else {
					showToast("One Audio book download already running...");
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Needs mMetaDataFile, so it works only after onDetailsLoaded; the reader receives the last
	 * viewed page stored for this book as KEY_CHAPTER_INDEX.
	 */
	public void openEBook() {
		String mBookID = mMetaDataFile.getBookID();

		Intent intent = new Intent(getApplicationContext(), ReaderActivity.class);

		intent.putExtra("KEY_CHAPTER_INDEX", DataBase.getPageNoLastViewed(BookDetailsScreen.this,
				mMetaDataFile.getBookID()));
		intent.putExtra("id", mBookID);
		startActivity(intent);
	}

	void downloadBooks(boolean toDownload) {
		if (toDownload) {
			if (this.mService != null) {
				if (!mService.isDownloadRunning()) {

					if (!ContentType.equalsIgnoreCase("AudioBook")) {
						String mURL = mMetaDataFile.getDownloadURL();
						// A null download URL silently skips the e-book download.
						if (mURL != null) {
							sendInformationToServer("0", ContentType, Price);
							MetaDataFile mFile = null;
							try {
								// The task receives a clone of the metadata, falling back to the
								// shared instance when cloning throws.
								mFile = (MetaDataFile) mMetaDataFile.clone();
							} catch (CloneNotSupportedException e1) {
								e1.printStackTrace();
							}
							if (mFile == null) {
								mFile = mMetaDataFile;
							}
							PerformOperation mPerformOperation = new PerformOperation(
									mFile);
							// These branches use >= HONEYCOMB, while loadDetails uses >, so
							// HONEYCOMB itself takes the thread pool path here.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								mPerformOperation
										.executeOnExecutor(
												PerformOperation.THREAD_POOL_EXECUTOR,
												new String[] {
														mURL,
														ContentId,
														mMetaDataFile
																.getThumbURL() });
							} else {
								mPerformOperation
										.execute(new String[] {
												mURL,
												ContentId,
												mMetaDataFile.getThumbURL() });
							}
						}

					} else {
						// The button is disabled and the progress bar shown before the audiobook
						// task starts, so a second tap cannot start it again.
						mImageButton.setOnClickListener(null);
						mProggressLayout.setVisibility(View.VISIBLE);
						sendInformationToServer("0", ContentType, Price);
						// The task is told whether the book is free, judged from its metadata
						// price, and receives the download URL and thumbnail URL.
						AudioBookDeailloaded mABBook = new AudioBookDeailloaded(
								EBookUtils.isFree(mMetaDataFile.getPrice()));
						String mURL = mMetaDataFile.getDownloadURL();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mABBook.executeOnExecutor(
									AudioBookDeailloaded.THREAD_POOL_EXECUTOR,
									new String[] { mURL,
											mMetaDataFile.getThumbURL() });
						} else {

							mABBook.execute(new String[] { mURL,
									mMetaDataFile.getThumbURL() });
						}
					}
				} else {
					if (!ContentType.equalsIgnoreCase("AudioBook")) {
						String mURL = mMetaDataFile.getDownloadURL();
						if (mURL != null) {
							sendInformationToServer("0", ContentType, Price);
							MetaDataFile mFile = null;
							try {
								mFile = (MetaDataFile) mMetaDataFile.clone();
							} catch (CloneNotSupportedException e1) {
								e1.printStackTrace();
							}
							if (mFile == null) {
								mFile = mMetaDataFile;
							}
							PerformOperation mPerformOperation = new PerformOperation(
									mFile);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								mPerformOperation
										.executeOnExecutor(
												PerformOperation.THREAD_POOL_EXECUTOR,
												new String[] {
														mURL,
														ContentId,
														mMetaDataFile
																.getThumbURL() });
							} else {
								mPerformOperation
										.execute(new String[] {
												mURL,
												ContentId,
												mMetaDataFile.getThumbURL() });
							}
						}

					} else {
						showToast("One Audio book download already running...");
					}

				}

			} else {
				showToast("Wait ! Try after few seconds");
			}

		}
	}

	/**
	 * "Open" takes the user to UserLibrary with this book id and an isebook flag that is true for
	 * anything except an audiobook; "Later" only closes the dialog.
	 */
	public void showDilaog(String message) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setMessage(message);
		mBuilder.setTitle(getString(R.string.app_name));
		mBuilder.setIcon(R.drawable.ic_launcher);
		mBuilder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent mIntent = new Intent(BookDetailsScreen.this,
						UserLibrary.class);
				mIntent.putExtra("id", ContentId);
				if (!ContentType.equalsIgnoreCase("AudioBook")) {
					mIntent.putExtra("isebook", true);
				} else {
					mIntent.putExtra("isebook", false);
				}
				startActivity(mIntent);
			}
		});
		mBuilder.setNegativeButton("Later", null);
		AlertDialog dialog = mBuilder.create();
		dialog.show();
	}

	public void showToast(String message) {
		CustomToast.showToast(message, this);
	}

	/**
	 * Fills two containers with recommendation lists, one searching by book name plus genre and
	 * one by author, each tagged with this book's id under "mID". Using replace in a single commit
	 * means a reload swaps out earlier fragments rather than stacking them.
	 */
	public void attachFragment() {
		FragmentManager mFragmentManager = this.getSupportFragmentManager();
		FragmentTransaction mTracTransaction = mFragmentManager
				.beginTransaction();
		Fragment mFragment = new BookBaseRecommendationFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("search", mMetaDataFile.getBookName() + " "
				+ mMetaDataFile.getGenre());
		mBundle.putString("title", "Similar Books");
		mBundle.putString("mID", mMetaDataFile.getBookID());
		mFragment.setArguments(mBundle);
		mTracTransaction.replace(R.id.containner_recommend, mFragment,
				"recomendation");
		Fragment mAuthorFragment = new BookBaseRecommendationFragment();
		Bundle mAuthorBundle = new Bundle();
		mAuthorBundle.putString("search", mMetaDataFile.getAuthorName());
		mAuthorBundle.putString("title",
				"Books by  " + mMetaDataFile.getAuthorName());
		mAuthorBundle.putString("mID", mMetaDataFile.getBookID());
		mAuthorFragment.setArguments(mAuthorBundle);
		mTracTransaction.replace(R.id.containner_more_by_author,
				mAuthorFragment, "author");
		mTracTransaction.commit();
	}

	/**
	 * Ensures the "downloading <name>" label is looked up from DataBase once per screen instance
	 * rather than on every progress tick.
	 */
	boolean isStarted = false;

	@Override
	public void onProgressChanged(String mChapInfo, long downloaded,
			long percent, long speed, long estimatedRemainingTime,
			final String mBookID) {
		if (mProggressLayout.getVisibility() == View.GONE) {

		}
		mProggressLayout.setVisibility(View.VISIBLE);
		mProgress.setText("Chapter " + mChapInfo);
		if (!isStarted) {
			isStarted = true;
			// A failed lookup, such as a missing book row, is caught and only printed so progress
			// updates keep running.
			try {
				mtxtDownloading.setText(getString(R.string.downloading) + " "
						+ DataBase.getSingleBook(this, mBookID).getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The service may report from a worker thread, so all view changes are posted to the UI
	 * thread.
	 */
	@Override
	public void onStatusChanged(final com.sf.download.Status mStatus, final String mBookID) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (mStatus) {
				case FAIL:
					showToast(getString(R.string.downloadFail));
					break;
				case COMPLETE:
					// While the first queue in mSuperQueue still holds chapters, COMPLETE means
					// one chapter finished; only the label is refreshed and the book-finished
					// handling is skipped.
					if (mService.mSuperQueue.size() > 0) {
						if (mService.mSuperQueue.get(0).size() > 0) {
							Log.d(this.getClass().getName(), "Chapter Downloaded");
							mtxtDownloading.setText(getString(R.string.downloading) + " "
									+ DataBase.getSingleBook(BookDetailsScreen.this, mBookID)
											.getName());
							return;
						}
					}

					// A finished book that matches this screen gets its button re-enabled and
					// switched to open; a different book only gets a toast.
					if (mBookID != null && mBookID.equalsIgnoreCase(ContentId)) {
						BookDetailsScreen.this.mImageButton.setOnClickListener(BookDetailsScreen.this);
						mProgress.setText(getString(R.string.downloadcomplete));
						mtxtDownloading.setVisibility(View.GONE);
						mImageButton.setTag(open);
						mImageButton.setImageResource(R.drawable.open);
						showDilaog(getString(R.string.downloadcompleteopenlib));
					} else {
						mtxtDownloading.setVisibility(View.GONE);
						mProgress.setText(getString(R.string.downloadcomplete));
						showToast(getString(R.string.downloadcomplete));
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * On success the audiobook is stored as downloading, each chapter is stored as queued, the
	 * chapter list is added to the service's super queue as one entry, and the service is started.
	 * On failure the button is restored from the stored status.
	 */
	@Override
	public void onABParSerComplete(ABItem result) {
		super.onABParSerComplete(result);
		if (result != null) {
			mABItem = result;
			Book mBoook = new Book();
			mBoook.setAutherName(result.getAuthorName());
			mBoook.setBookType(result.getBookType());
			mBoook.setDesc(result.getDescription());
			mBoook.setID(result.getBookID());
			mBoook.setName(result.getBookName());
			mBoook.setBookImageURL(result.getThumbURL());
			// No page count is known for an audiobook at this point, so "0" is stored.
			mBoook.setTotalPage("0");
			long insertID = DataBase.insertBook(BookDetailsScreen.this,
					mBoook, BookEnum.BOOK_DOWNLOADING);
			Log.e(String.valueOf(insertID), "Inserted Row ID");
			showToast("Downloading...");
			Vector<ABItem.ABChapter> mABChapterList = result.getmABChapter();
			ArrayList<ABItem.ABChapter> mQueue = new ArrayList<ABItem.ABChapter>();
			for (ABItem.ABChapter mChapter : mABChapterList) {
				mChapter.setABDownloadStatus(BookEnum.CHAPADDEDINQUEUE);
				long idChap = DataBase.insertDownloadStatus(BookDetailsScreen.this,
						mChapter);
				Log.e("Chap", String.valueOf(idChap));
				mQueue.add(mChapter);
			}
			// The queue must be in place before initiate is called, since the service starts from
			// mSuperQueue.
			mService.mSuperQueue.add(mQueue);
			mService.initiate("", "", "", false, mBoook);
		} else {
			BookEnum mEBookEnum = DataBase.getBookStatus(
					BookDetailsScreen.this, mMetaDataFile.getBookID());
			if (mEBookEnum == null) {

				// With no stored record, a price that getPrice reads as zero restores the download
				// action; any other price, including one that cannot be parsed, restores buy.
				if (mMetaDataFile.getPrice() != null && getPrice(mMetaDataFile.getPrice()) == 0) {
					mImageButton.setTag(download);
					mProggressLayout.setVisibility(View.GONE);
					showToast("Download failed...Try again");
					mImageButton.setOnClickListener(this);
					mImageButton.setBackgroundResource(R.drawable.download);

				} else {
					mProggressLayout.setVisibility(View.GONE);
					mImageButton.setOnClickListener(this);
					mImageButton.setBackgroundResource(R.drawable.download);
					showToast("Buying failed...Try again");
					mImageButton.setTag(buy);
				}
			} else if (mEBookEnum == BookEnum.BOOK_DOWNLOADED) {
				mImageButton.setTag(open);
				mImageButton.setImageResource(R.drawable.open);
			} else if (mEBookEnum == BookEnum.BOOK_DOWNLOADING) {
				mImageButton.setOnClickListener(null);
				mImageButton.setBackgroundResource(0);
				mImageButton.setImageResource(R.drawable.download);
			}

		}

	}

	/**
	 * If the book row was removed from DataBase while the screen was stopped but the button still
	 * says open, the button falls back to download for free books and buy otherwise.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Book mBook = DataBase.getSingleBook(BookDetailsScreen.this,
				ContentId);
		if (mBook == null && mImageButton.getTag() != null
				&& mImageButton.getTag().toString().equalsIgnoreCase(open)) {
			if (EBookUtils.isFree(mMetaDataFile.getPrice())) {
				mImageButton.setTag(download);
			} else {
				mImageButton.setTag(buy);
			}

			mImageButton.setImageResource(R.drawable.download);

		}
	}

	/**
	 * A non-null result means the e-book was downloaded and parsed: the button switches to open,
	 * the book is stored as downloaded with its page count, and its last viewed page starts at
	 * "0".
	 */
	@Override
	public void onEbookDownloadandParse(MetaDataFile result) {
		super.onEbookDownloadandParse(result);
		if (result == null) {
			showToast(getString(R.string.error_while_saving_please_try_again));
		} else {
			mImageButton.setTag(open);
			mImageButton.setImageResource(R.drawable.open);
			Book mBoook = new Book();
			mBoook.setAutherName(result.getAuthorName());
			mBoook.setBookType(result.getBookType());
			mBoook.setDesc(result.getDescription());
			mBoook.setID(result.getBookID());
			mBoook.setName(result.getBookName());
			mBoook.setBookImageURL(result.getThumbURL());
			mBoook.setTotalPage(result.getTotalPages());
			long insertID = DataBase.insertBook(BookDetailsScreen.this,
					mBoook, BookEnum.BOOK_DOWNLOADED);
			long insertLastViewed = DataBase.insertLastViewed(
					getApplicationContext(), result.getBookID(), "0");
			Log.e(String.valueOf(insertID), "Inserted Row ID" + insertLastViewed);
			showDilaog(getString(R.string.downloadcompleteopenlib));
		}

	}

	/**
	 * Null metadata shows the error state with retry and hides both recommendation containers;
	 * otherwise the details are filled in and the button state is chosen.
	 */
	@Override
	public void onDetailsLoaded(MetaDataFile metaData) {
		super.onDetailsLoaded(metaData);
		if (metaData == null) {
			findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
			((CustomText) findViewById(R.id.message))
					.setText(getString(R.string.noBookDetail));
			findViewById(R.id.refreshContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.dataLayout).setVisibility(View.GONE);
			findViewById(R.id.retry).setVisibility(View.VISIBLE);
			findViewById(R.id.containner_recommend).setVisibility(View.GONE);
			findViewById(R.id.containner_more_by_author).setVisibility(View.GONE);

		} else {
			onDetailsLoaded = true;
			findViewById(R.id.refreshContainer).setVisibility(View.GONE);
			findViewById(R.id.dataLayout).setVisibility(View.VISIBLE);

			mMetaDataFile = metaData;
			attachFragment();
			BookEnum mEBookEnum = DataBase.getBookStatus(
					BookDetailsScreen.this, metaData.getBookID());
			// No stored status means the book is not in the library yet. For example price "0.00"
			// gives 0 and the download tag, while "49" gives -1 and the buy tag.
			if (mEBookEnum == null) {

				if (mMetaDataFile.getPrice() != null && getPrice(mMetaDataFile.getPrice()) == 0) {
					mImageButton.setTag(download);
					mImageButton.setImageResource(R.drawable.download);

				} else {
					mImageButton.setImageResource(R.drawable.download);
					mImageButton.setTag(buy);
				}
			} else if (mEBookEnum == BookEnum.BOOK_DOWNLOADED) {
				mImageButton.setTag(open);
				mImageButton.setImageResource(R.drawable.open);
			} else if (mEBookEnum == BookEnum.BOOK_DOWNLOADING) {
				mImageButton.setImageResource(R.drawable.download);
				mImageButton.setOnClickListener(null);
				mImageButton.setBackgroundResource(0);
			}

			txtAuther.setText(Html.fromHtml("by "
					+ metaData.getAuthorName()));
			txtTitle.setText(metaData.getBookName());
			// Descriptions under 200 characters get no expand toggle. ExpandableTextView.less and
			// more are assigned through the class, so they are set again on every load before
			// updateText.
			if (metaData.getDescription().length() < 200) {
				ExpandableTextView.less = "";
				ExpandableTextView.more = "";
				txtDesc.setSpannable(false);
				txtDesc.updateText(Html.fromHtml(metaData.getDescription()));
			} else {
				ExpandableTextView.less = " .";
				ExpandableTextView.more = " More...";
				txtDesc.updateText(Html.fromHtml(metaData.getDescription()));
			}

			txtStrikePrice.setText(metaData.getMxPrice());

			// Free books show "Free" and hide the strike price; a paid book also hides it when the
			// price equals the maximum price.
			String mPrice = "Free";
			if (EBookUtils.isFree(metaData.getPrice())) {
				mPrice = "Free";
			} else {
				mPrice = EBookUtils.trimText(metaData.getPrice());
			}
			txtPrice.setText(mPrice);
			if (mPrice.equalsIgnoreCase("Free")) {
				txtStrikePrice.setVisibility(View.GONE);
			} else {
				if (metaData.getPrice().equalsIgnoreCase(
						metaData.getMxPrice())) {
					txtStrikePrice.setVisibility(View.GONE);
				}
			}
			txtGenre.setText(metaData.getGenre());
			txtLanguage.setText(metaData.getLanguage());
			// Any page count starting with "0" is hidden. Otherwise only audiobooks show it, as
			// minutes, e.g. "45" becomes "45 mins"; e-books hide it either way.
			if (!metaData.getTotalPages().startsWith("0")) {
				txtPages.setVisibility(View.VISIBLE);
				if (ContentType.equalsIgnoreCase("AudioBook")) {
					txtPages.setText(metaData.getTotalPages() + " mins");
				} else {
					txtPages.setVisibility(View.GONE);
				}
			} else {
				txtPages.setVisibility(View.GONE);
			}
			// An empty size hides the field but still sets its text.
			if (TextUtils.isEmpty(metaData.getSize())) {
				txtSize.setText(metaData.getSize());
				txtSize.setVisibility(View.GONE);
			} else {
				txtSize.setText(metaData.getSize());
				txtSize.setVisibility(View.VISIBLE);
			}

			txtpublisher.setText(metaData.getPublisher() + "-"
					+ URLutils.parseDate(metaData.getPublishDate()));

			// If the service connected first, this is the last precondition, so the pending action
			// runs here.
			if (mService != null && onSerciveConnected) {
				takeAction();
			}

		}
	}

	/**
	 * Starts the download only when this screen was opened right after a successful purchase;
	 * otherwise the user must tap the button.
	 */
	public void takeAction() {
		if (justPurchased) {
			downloadBooks(justPurchased);

		}
	}

	/**
	 * Tag values for the action button; onClick compares them ignoring case.
	 */
	private String buy = "BUY";
	private String open = "OPEN";
	private String download = "download";
	private CustomText txtGenre, txtSize, txtPages;
	private CustomText txtLanguage, txtPrice, txtStrikePrice;
	ABItem mABItem;

	/**
	 * Returns 0 only when the text parses as a number that rounds to zero with DecimalFormat("#"),
	 * e.g. "0.4" becomes "0" and gives 0. Every other value, including text that cannot be parsed,
	 * returns -1.
	 */
	public int getPrice(String pricetext) {
		int price = -1;
		try {
			DecimalFormat decimalFormat = new DecimalFormat("#");
			if (Integer.parseInt(decimalFormat.format(Double
					.parseDouble(pricetext))) == 0) {
				price = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return price;
	}
}
