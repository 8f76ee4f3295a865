/*
 * Downloads queued audiobook chapters one at a time in a background task and reports progress to a
 * bound listener or through notifications. restartDownload rebuilds mSuperQueue from the database,
 * with one list of pending chapters per book, and starts DownloadAsynch. The task fetches the head
 * chapter of the head book, records each outcome in the database and removes that chapter. After
 * each book it checks the database to decide whether the whole book is done. A Handler runnable on
 * the main thread reads the shared byte counters once per second to derive percentage, speed and
 * remaining time. The service stops itself when the task ends.
 */
package com.sf.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.sf.database.ABItem;
import com.sf.database.ABItem.ABChapter;
import com.sf.database.Book;
import com.sf.database.DataBase;
import com.sf.utils.BookEnum;
import com.sf.utils.EBookUtils;
import com.obvevo.biscootlibrary.BaseActivity;
import com.obvevo.biscootlibrary.Home;
import com.obvevo.biscootlibrary.R;
import com.obvevo.biscootlibrary.UserLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class DownloadService extends Service {
	/**
	 * Holds one inner list per book with that book's chapters still to fetch, and the head of the
	 * head list is the chapter in progress. The task thread and mRunnable on the main thread both
	 * read it. Book-level removals happen under its own lock.
	 */
	public ArrayList<ArrayList<ABChapter>> mSuperQueue = new ArrayList<ArrayList<ABItem.ABChapter>>();
	Book mBook;
	/**
	 * Ring of ten per-second byte increases written by mRunnable and averaged by getSpeed. Each
	 * new chapter starts with a fresh zeroed array.
	 */
	private long[] mSpeedSamples = new long[10];
	NotificationCompat.Builder mBuilder;
	Notification mNofition;
	/**
	 * Bytes written so far to the current chapter's file, set from the file length after each
	 * chunk. Starting at 1 keeps the divisor in getEstimatedRemainingTime nonzero before the first
	 * chunk.
	 */
	private long downloaded = 1;
	private long time=0;
	/**
	 * Content length of the current chapter's response. HttpEntity reports -1 when the server
	 * gives none, and the percentage and time code treat that as unknown.
	 */
	private long serverfilelength=1;
	private String tag = DownloadService.class.getSimpleName();
	private String mBookID ="";
	List<Book> mListBook;
	/**
	 * Shared by the foreground notification and the progress notification, so cancelling one
	 * cancels the other.
	 */
	int notificationID=10;
	/**
	 * Chapter count of the book at the head of the queue. It is used with the head list's size to
	 * number the current chapter.
	 */
	int totalChapter=0;
	DownloadAsynch mDownloadAsynch;
	OndownloadListener mOndownloadListener;
	DownloadService mDownloadService;
	public void setActivityInterface(OndownloadListener mOndownloadListener)
	{
	this.mOndownloadListener=mOndownloadListener;
	}
	public IBinder onBind(Intent intent) {
		return new MIbinder();

	}
	public class MIbinder extends Binder
	{
		public DownloadService getInstance()
		{
			return DownloadService.this;
		}
	}
	@SuppressLint("InlinedApi")
	public void onCreate()
	{
		super.onCreate();
		 // Kept as the Context that the inner task passes to the database and path helpers.
		 mDownloadService = this;
	}

	/**
	 * Uses notificationID, so generateNotification(true, ...) also removes this notification.
	 */
	private void startForeGround() {
		Log.e(tag, "starting foreground");
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(null)
				.setContentText("Download Running...");
		Intent resultIntent = new Intent(this, Home.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(Home.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = mBuilder.build();
		// Posting first and then calling startForeground with the same ID shows a single
		// notification, which stopForeGround or onDestroy later removes.
		mNotificationManager.notify(notificationID, mNotification);
		startForeground(notificationID, mNotification);
	}

	private void stopForeGround() {
		Log.e(tag, "stoping foreground");
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(notificationID);
		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after killing it and call this again.
		// That call rebuilds the queue from the database unless a task is still running.
		if (!isDownloadRunning())
			restartDownload();
		return START_STICKY;
	}

	public boolean isDownloadRunning() {
		return (mDownloadAsynch != null && mDownloadAsynch.getStatus() == AsyncTask.Status.RUNNING);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(tag, "onDestroy");
		stopForeground(true);
	}

	public void restartDownload() {
		mListBook = DataBase.getPendingBookList(this);
		for (Book mBook : mListBook) {
			String mBookID = mBook.getID();
			ArrayList<ABChapter> mList = DataBase.getABBookChapters(this,
					mBookID, false);
			ArrayList<ABChapter> mListToDownload = new ArrayList<ABChapter>();
			boolean isDownloaded = true;
			for (ABChapter mChapter : mList) {
				if (mChapter.getABDownloadStatus() != BookEnum.CHAPDOWNLOADED) {
					isDownloaded = false;
					mListToDownload.add(mChapter);
					// mBook ends as the last book with a pending chapter, and the completion
					// notifications take their title from it.
					this.mBook = mBook;
				}
			}
			if(!isDownloaded)
				mSuperQueue.add(mListToDownload);
		}
		if (!isDownloadRunning() && mSuperQueue.size() > 0) {
			// The task ignores its string parameters and works only from mSuperQueue. Here the
			// runnable starts at once, not after one second as in initiate.
			mDownloadAsynch =new DownloadAsynch();
			if(mHandDownload==null)
				mHandDownload = new Handler();
			mHandDownload.post(mRunnable);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				mDownloadAsynch.executeOnExecutor(DownloadAsynch.THREAD_POOL_EXECUTOR, new String[]{"","",""});
			else
				mDownloadAsynch.execute(new String[]{"","",""});
		}
	}
	private String getCustomMessage (Status mStatus)
	{
		String mMessage;
		switch (mStatus) {
		case COMPLETE:
			mMessage = "Download Completed.";
			break;
		case FAIL:
			mMessage = "Download Failed.";
			break;
		case NoCONNECTION:
			mMessage = "No Internet connectivity .";
			break;	
		default:
			// Any other status, such as AllReadyRunning, also maps to the no-connection message.
			mMessage = "No Internet connectivity .";
			break;	
		}
		return mMessage;
	}
	private void generateNotification(String mMessage) {
		String bookName="Unknown";
		// mBook must already be set, by restartDownload or initiate, before this runs.
		if(mBook.getName() != null)
			bookName=mBook.getName();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(bookName)
				.setContentText(mMessage);
		Intent resultIntent = new Intent(this, UserLibrary.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(Home.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// ID -10 differs from notificationID, so cancelling the progress notification leaves this
		// message in place. Each call replaces the previous message.
		mNotificationManager.notify(-10, mBuilder.build());
	}
	public class DownloadAsynch extends AsyncTask<String, ABDetail, com.sf.download.Status> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.sf.download.Status doInBackground(String... params) {
			Log.e(tag, "download started");
			// Called from the worker thread, so the service enters the foreground before the first
			// chapter is fetched.
			startForeGround();
			int size = 0;
			com.sf.download.Status mStatus =null;
			if (mSuperQueue.size() > 0) {
				int superSize = mSuperQueue.size();
				ArrayList<ABItem.ABChapter> mQueue = mSuperQueue.get(0);
				// Keeps a count already set by initiate; otherwise counts the first book's queued
				// chapters, and each later book's when it starts. mRunnable uses it for the
				// "current/total" label.
				if(totalChapter==0)
					totalChapter = mQueue.size();
				
				// superSize is refreshed only after a whole book has been removed, under the queue
				// lock.
				while (superSize > 0) {
					ArrayList<ABItem.ABChapter> mCurrentQueue = mSuperQueue
							.get(0);
					mBookID = mCurrentQueue.get(0).getABBookID();
					size = mCurrentQueue.size();
					// Each chapter is tried once per run, because success and failure both remove
					// it from the head. A failed chapter waits for the next restartDownload.
					while (size > 0) {
						ABItem.ABChapter mItem = mCurrentQueue.get(0);
						String mLink = mItem.getABLink();
						String mSaveDirectory=EBookUtils.getHomeCatalogPath(mDownloadService);
						mItem.setABDownloadStatus(BookEnum.CHAPDOWNLOADING);
						DataBase.insertDownloadStatus(mDownloadService, mItem);
						File mBaseDir = new File(mSaveDirectory);
						File mFile = new File(mSaveDirectory,
								mItem.getABBookID());
						boolean mInsideBase = isWithin(mBaseDir, mFile);
						// mkdir fails when the folder exists or a parent is missing, and mkdirs
						// then creates the parents. Nothing is created when the book ID would lead
						// outside the catalog folder.
						if (mInsideBase && !mFile.mkdir())
							mFile.mkdirs();
						mSaveDirectory = mFile.getAbsolutePath();
						String mName = mItem.getABName();
						HttpClient client = new DefaultHttpClient();
						FileOutputStream fos = null;
						try {
							// Both the book folder and the chapter file must resolve strictly
							// below their parent folder. This IOException lands in the failure
							// branch, just like a network error.
							if (!mInsideBase || !isWithin(mFile, new File(mFile, mName)))
								throw new IOException("Chapter path outside catalog directory");
							HttpGet request = new HttpGet(mLink);
							HttpResponse response = client.execute(request);
							// An error answer such as not found is a failed chapter, not its file.
							if (response.getStatusLine().getStatusCode() / 100 != 2)
								throw new IOException("Chapter not served: " + response.getStatusLine());
							HttpEntity entity = response.getEntity();
							InputStream is = entity.getContent();
							serverfilelength = response.getEntity()
									.getContentLength();
							// Resetting the clock and the speed samples makes the estimates
							// describe this chapter alone.
							time = 0;
							mSpeedSamples = new long[10];
							File file;
							if (mSaveDirectory.endsWith("/"))
								file = new File(mSaveDirectory + mName);
							else
								file = new File(mSaveDirectory + "/" + mName);
							if (file.exists())
								file.delete();
							fos = new FileOutputStream(file);
							byte[] data = new byte[2048];
							int read = 0;
							while ((read = is.read(data)) != -1) {
								fos.write(data, 0, read);
								// file.length() is read after each 2048-byte write, and mRunnable
								// picks the value up on the main thread.
								downloaded = file.length();
							}
							try {
								fos.close();
							} catch (Exception e) {
							}
							mItem = mCurrentQueue.get(0);
							mItem.setABDownloadStatus(BookEnum.CHAPDOWNLOADED);
							ABDetail mDetail = new ABDetail();
							mDetail.mChapterName = mItem.getABName();
							mDetail.mBookID = mItem.getABBookID();
							 mDetail.mStatus=com.sf.download.Status.COMPLETE;
							 // Runs onProgressUpdate on the main thread for this finished chapter.
							 publishProgress(mDetail);
							 String mPath = EBookUtils.getHomeCatalogPath(mDownloadService)+"/"+mItem.getABBookID()+"/"+mItem.getABName();
								try{
								  MediaMetadataRetriever mediaMetadataRetriever=new MediaMetadataRetriever();
								  mediaMetadataRetriever.setDataSource(mPath);
								  String dUration=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
								  // The duration comes back in milliseconds; for example, 185400
								  // gives 185 seconds. Any error here leaves the duration unset
								  // but the chapter still counts as downloaded.
								  if(dUration !=null)
									  mItem.setChapterDurationInSecond(String.valueOf(Integer.parseInt(dUration)/1000));
								  mediaMetadataRetriever.release();
								 }catch (Exception e)
								 {}
								// This second insertDownloadStatus stores the final status and any
								// duration found.
								Log.i("Updated",
										""
												+ DataBase.insertDownloadStatus(
														mDownloadService, mItem));
								Log.i("Chapter", mItem.getABName());
								mCurrentQueue.remove(0);
								size = mCurrentQueue.size();
								// mStatus ends as the outcome of the last chapter tried, and that
								// outcome becomes the task result.
								mStatus=com.sf.download.Status.COMPLETE;
						}
						catch (IOException e) {
							e.printStackTrace();
							 ABItem.ABChapter mFailedItem = mCurrentQueue.get(0);
							 mFailedItem.setABDownloadStatus(BookEnum.CHAPFAILED);
							 Log.i("Updated",
										""
												+ DataBase.insertDownloadStatus(
														mDownloadService, mFailedItem));
							 mCurrentQueue.remove(0);
							 size = mCurrentQueue.size();
							 mStatus=com.sf.download.Status.FAIL;
						}
						catch (Exception e) {
							// Any other error, such as a malformed link rejected by HttpGet, is
							// handled the same way as an I/O failure.
							e.printStackTrace();
							 ABItem.ABChapter mFailedItem = mCurrentQueue.get(0);
							 mFailedItem.setABDownloadStatus(BookEnum.CHAPFAILED);
							 Log.i("Updated",
										""
												+ DataBase.insertDownloadStatus(
														mDownloadService, mFailedItem));
							 mCurrentQueue.remove(0);
							 size = mCurrentQueue.size();
							 mStatus=com.sf.download.Status.FAIL;
						}
						finally {
							// Closes the chapter file on errors too, and releases the connection.
							try {
								if (fos != null)
									fos.close();
							} catch (Exception e) {
							}
							client.getConnectionManager().shutdown();
						}
					}
					
						// Removing the book and reading the next list's size happen under the lock
						// that mRunnable takes, so the sampler sees the removal and the new total
						// together.
						synchronized (mSuperQueue) {
							mSuperQueue.remove(0);
							superSize = mSuperQueue.size();
							// The next book's label counts its own queued chapters.
							if (superSize > 0)
								totalChapter = mSuperQueue.get(0).size();
						}
						// Success is judged from the database, not from this run. Chapters that
						// failed here leave the book incomplete and produce FAIL.
						List<ABChapter> mList = DataBase.getABBookChapters(DownloadService.this,
								mBookID, false);
						boolean mFlag = true;
						for (ABChapter chapter : mList) {
							if (chapter.getABDownloadStatus() != BookEnum.CHAPDOWNLOADED)
								mFlag = false;
						}
						if (mFlag) {
							// Leaves the foreground after a completed book and clears the shared
							// progress notification; both steps use notificationID.
							stopForeGround();
							DataBase.updateBook(mDownloadService, mBookID,
									BookEnum.BOOK_DOWNLOADED);
							if (mOndownloadListener != null)
								mOndownloadListener.onStatusChanged(com.sf.download.Status.COMPLETE,mBookID);
							else
								generateNotification(getCustomMessage(com.sf.download.Status.COMPLETE));
							generateNotification(true,100);
						} 
						else {
							if (mOndownloadListener != null)
								mOndownloadListener.onStatusChanged(com.sf.download.Status.FAIL,mBookID);
							else
								generateNotification(getCustomMessage(com.sf.download.Status.FAIL));
						}
				
				}
				return mStatus;
			}
			return mStatus;
		}

		@Override
		protected void onProgressUpdate(ABDetail... values) {
			super.onProgressUpdate(values);
			Log.e(tag, "download complete");
			ABDetail mABDetail = values[0];
			int chapterNo = 0;
			// Finds the chapter's 1-based position in the stored list. For example, a match at
			// index 2 of 10 gives "3 of 10 is downloaded.", and a name that is not found gives the
			// list size plus one.
			ArrayList<ABChapter> mList = DataBase.getSingleAudioBook(mDownloadService, mABDetail.mBookID);
			for (ABChapter mTemp : mList) {
				if (mTemp.getABName().equalsIgnoreCase(mABDetail.mChapterName))
					break;
				chapterNo++;
			}
			// The listener gets the service's current mBookID, not the book ID carried in the
			// detail.
			if (mOndownloadListener != null)
				mOndownloadListener.onStatusChanged(mABDetail.mStatus,mBookID);
			else
				generateNotification(++chapterNo + " of " + mList.size()
						+ " is downloaded.");
		}

		@Override
		protected void onPostExecute(com.sf.download.Status result) {
			super.onPostExecute(result);
			try{
			// Stops the once-a-second sampling before the service stops itself. The catch also
			// covers a handler that was never created.
			mHandDownload.removeCallbacks(mRunnable);
			}catch (Exception e) {}
			Log.e(tag, "Stoping self");
			stopSelf();
		}
	}
	
	public void initiate(String mLink, String mSaveTarget,String mFileName, boolean isZip,Book mBook) {
		this.mBook =mBook;
		if(mHandDownload==null)
			mHandDownload = new Handler();
		if(DownloadUtils.CheckInternet(this))
		{
		// On the first run, totalChapter counts all stored chapters of the book and sampling
		// starts one second later.
		if (mDownloadAsynch == null) {
			time=0;
			totalChapter= DataBase.getABBookChapters(this,mBook.getID(),false).size();
			mHandDownload.postDelayed(mRunnable, 1000);
			mDownloadAsynch =new DownloadAsynch();
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				mDownloadAsynch.executeOnExecutor(DownloadAsynch.THREAD_POOL_EXECUTOR, new String[]{mLink,mSaveTarget,mFileName});
			else
				mDownloadAsynch.execute(new String[]{mLink,mSaveTarget,mFileName});
		} else if (mDownloadAsynch != null && mDownloadAsynch.getStatus() != AsyncTask.Status.RUNNING) {
			// A finished AsyncTask cannot run again, so a new one is made. Setting totalChapter to
			// 0 lets doInBackground take the count from the head queue.
			totalChapter=0;time=0;
			mDownloadAsynch =new DownloadAsynch();
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				mDownloadAsynch.executeOnExecutor(DownloadAsynch.THREAD_POOL_EXECUTOR, new String[]{mLink,mSaveTarget,mFileName});
			else
				mDownloadAsynch.execute(new String[]{mLink,mSaveTarget,mFileName});
			mHandDownload.postDelayed(mRunnable, 1000);
		}
		else
			mOndownloadListener.onStatusChanged(Status.AllReadyRunning,mBook.getID());
		}else
		{
			// Without connectivity nothing starts; the listener is told instead.
			mOndownloadListener.onStatusChanged(Status.NoCONNECTION,mBook.getID());
		}
	}

	private Handler mHandDownload;
	// Samples the downloaded bytes once per second and reports progress.
	private Runnable mRunnable = new Runnable() {
		private long mPercentage;
		int position=0;
		long lastbyte=0;
		@Override
		public void run() {
			// A slot is written only when the count grew, so a stalled or restarted count keeps
			// that slot's previous value.
			if(downloaded>lastbyte)
			mSpeedSamples[position % 10] =downloaded-lastbyte;
			lastbyte=downloaded;
			// Moves the writes through slots 0 to 9 in turn.
			if(position>= 10)
				position=0;
			position+=1;
			time+=1;
			// For example, 512000 of 2048000 bytes gives 25; an unknown or zero length gives 0.
			mPercentage = serverfilelength > 0 ? ((downloaded * 100) / serverfilelength) : 0;
			// Without a listener, progress goes to the notification. With one, the notification is
			// cancelled and the numbers go to the listener.
			if (mOndownloadListener == null)
				generateNotification(false, (int) mPercentage);
			else
			{
				generateNotification(true, (int) mPercentage);
			synchronized (mSuperQueue) {
			if(mSuperQueue.size()>0)
			{	
				// For example, 10 chapters with 7 still queued gives current 3 and the label
				// "4/10", which counts the chapter in progress.
				int current=(totalChapter-mSuperQueue.get(0).size());
				mOndownloadListener.onProgressChanged(String.valueOf(current+1)+"/"+String.valueOf(totalChapter), downloaded, mPercentage, getSpeed(), getEstimatedRemainingTime(), mBookID);
			}
			}
			}
				// Reschedules itself every second until onPostExecute removes it.
				mHandDownload.postDelayed(mRunnable, 1000);
		}
	};
	private void generateNotification(boolean isCancel, int progress) {
		
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(DownloadService.NOTIFICATION_SERVICE);
		if(isCancel)
			mNotifyManager.cancel(notificationID);
		else
		{
		String title = this.getResources().getString(R.string.app_name);
		if(mBook!=null)
			title=mBook.getName();
		// The first call only creates the builder; notifications are posted from the second call
		// on.
		if (mBuilder == null) {
			mBuilder = new NotificationCompat.Builder(this);
			// The text shows the chapter size and the remaining time, using BaseActivity's
			// formatters.
			mBuilder
				.setContentTitle(title)
				.setContentText(BaseActivity.byteToMB(serverfilelength) + " "+BaseActivity.secondstoMin(getEstimatedRemainingTime()))
				.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setProgress(100, progress, false);
		} else {
			mBuilder
				.setContentTitle(title)
				.setContentText(BaseActivity.byteToMB(serverfilelength)+ "   "+BaseActivity.secondstoMin(getEstimatedRemainingTime())+" Remaining")
				.setSmallIcon(R.drawable.ic_launcher);
			
			mBuilder.setProgress(100, progress, false);
			mNofition=mBuilder.build();
			mNotifyManager.notify(notificationID, mNofition);

		}
		}
	}

	/**
	 * Resolves both paths with getCanonicalPath, which follows .. and symbolic links, and requires
	 * target to lie strictly below base. For example, with base /a/b, the path /a/b/c passes,
	 * while /a/b itself, /a/bc and /a/b/../c fail. A path that cannot be resolved also fails.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return !targetPath.equals(basePath) && targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private long getSpeed() {
		long speed = 0;
		for (long temp : mSpeedSamples)
			speed += temp;
		// Divides by all ten slots, so unfilled slots count as zero. For example, a single sample
		// of 50000 averages to 5000 bytes per second.
		speed /= 10;
		return speed;
	}

	/**
	 * Elapsed time times remaining bytes over bytes so far. For example, after 20 s with 1 MB of 4
	 * MB done, 20×3/1 = 60 s. An unknown or zero length gives 0.
	 */
	private long getEstimatedRemainingTime() {
		if (serverfilelength <= 0)
			return 0;
		float rTime = (time*(serverfilelength - downloaded)/downloaded);
		return (long) rTime;
	}

	/**
	 * Carries one finished chapter from the worker thread to onProgressUpdate.
	 */
	private class ABDetail {
		public String mChapterName;
		public Status mStatus;
		public String mBookID;
	}
	
}
