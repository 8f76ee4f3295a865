/*
 * Record of one recording tied to a book and chapter, with its start, end and length times held as
 * strings.
 */
package com.sf.database;

public class RecordingItem {

	/**
	 * Starts as "00:00", so the getter returns a zero length rather than null until
	 * setRecordingTime runs.
	 */
	private String recordingTime = "00:00";

	/**
	 * Package-private like the fields below, so other com.sf.database classes can read or write
	 * them directly and bypass the setters.
	 */
	String Chapter;

	String _ID;

	String BookID;

	String startTime;

	String endTime;

	public String get_ID() {
		return _ID;
	}

	public void set_ID(String _ID) {
		this._ID = _ID;
	}

	public String getChapter() {
		return Chapter;
	}

	public void setChapter(String chapter) {
		Chapter = chapter;
	}

	public String getBookID() {
		return BookID;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRecordingTime() {
		return recordingTime;
	}

	public void setRecordingTime(String recordingTime) {
		this.recordingTime = recordingTime;
	}
}
