package com.sf.download;

/**
 * Receives download progress and status changes, each tagged with the item's title.
 */
public interface OndownloadListener {

	public void onProgressChanged(String mTitle, long total, long speed,
			long fileLength, long totalDownloaded, String filePath);

	public void onStatusChanged(Status mStatus, String mTitle);
}
