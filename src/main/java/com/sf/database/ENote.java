/*
 * Holds one note's text together with the book, chapter name, page and time it belongs to, plus a
 * row identifier; every field is a string and is null until set.
 */
package com.sf.database;

public class ENote {

	private String PageNO;

	private String time;

	private String BookID;

	private String ChapterName;

	/**
	 * The note body; no length or emptiness check is made.
	 */
	private String NoteString;

	private String _ID;

	public String getChapterName() {
		return ChapterName;
	}

	/**
	 * The parameter is named chapter but fills ChapterName.
	 */
	public void setChapterName(String chapter) {
		ChapterName = chapter;
	}

	public String getPageNO() {
		return PageNO;
	}

	public void setPageNO(String pageNO) {
		PageNO = pageNO;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBookID() {
		return BookID;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public String getNoteString() {
		return NoteString;
	}

	public void setNoteString(String noteString) {
		NoteString = noteString;
	}

	public void set_ID(String _ID) {
		this._ID = _ID;
	}

	public String get_ID() {
		return _ID;
	}

}
