/*
 * Record of one bookmark: its book, page, chapter, type, time and a row identifier, all stored as
 * strings exactly as given and null until set.
 */
package com.sf.database;

public class BookMarks {

	private String BookID;

	/**
	 * Page number as text; nothing here parses or range-checks it.
	 */
	private String PageNO;

	private String Chapter;

	/**
	 * Row identifier, separate from BookID.
	 */
	private String _ID;

	private String time;

	private String BookType;

	public String getBookType() {
		return BookType;
	}

	public void setBookType(String bookType) {
		BookType = bookType;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setPageNO(String pageNO) {
		PageNO = pageNO;
	}

	public String getPageNO() {
		return PageNO;
	}

	public void setChapter(String chapter) {
		Chapter = chapter;
	}

	public String getChapter() {
		return Chapter;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public String getBookID() {
		return BookID;
	}

	public void set_ID(String _ID) {
		this._ID = _ID;
	}

	public String get_ID() {
		return _ID;
	}

}
