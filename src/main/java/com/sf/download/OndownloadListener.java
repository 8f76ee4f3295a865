package com.sf.download;

/**
 * Receives download progress and status changes, each tagged with the book's id.
 */
public interface OndownloadListener {

	public void onProgressChanged(String mChapterInfo, long downloaded, long percentage,
			long speed, long remainingTime, String mBookID);

	public void onStatusChanged(Status mStatus, String mBookID);
}
