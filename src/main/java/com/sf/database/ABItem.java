/*
 * Holds one audiobook's catalogue data and its chapters as plain string fields with getters and
 * setters, and ABChapter is the nested per-chapter record. Nothing is validated or converted:
 * sizes, durations and played time stay strings, and the chapter Vector is stored and returned by
 * reference, so a change made through either side shows in the item.
 */
package com.sf.database;

import com.sf.utils.BookEnum;

import java.util.Vector;

public class ABItem {

	/**
	 * All top-level fields are null until their setter runs.
	 */
	private String baseName;
	private String bookID;
	private String bookName;
	private String bookType;
	private String LANGUAGE;
	private String AuthorName;
	private String thumbURL;
	private String DownloadURL;
	private String description;
	private String Genre;
	/**
	 * Null until setmABChapter is called, so callers must check before iterating.
	 */
	private Vector<ABChapter> mABChapter;

	public String getBookID() {

		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getThumbURL() {
		return thumbURL;
	}

	public void setThumbURL(String thumbURL) {
		this.thumbURL = thumbURL;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public String getLANGUAGE() {
		return LANGUAGE;
	}

	public void setLANGUAGE(String lANGUAGE) {
		LANGUAGE = lANGUAGE;
	}

	public String getAuthorName() {
		return AuthorName;
	}

	public void setAuthorName(String authorName) {
		AuthorName = authorName;
	}

	public String getDownloadURL() {
		return DownloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		DownloadURL = downloadURL;
	}

	/**
	 * Keeps the caller's Vector itself, not a copy.
	 */
	public void setmABChapter(Vector<ABChapter> mABChapter) {
		this.mABChapter = mABChapter;
	}

	public Vector<ABChapter> getmABChapter() {
		return mABChapter;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setGenre(String genre) {
		Genre = genre;
	}

	public String getGenre() {
		return Genre;
	}

	/**
	 * String fields start empty rather than null, so their getters return an empty string for
	 * anything never set; ABDownloadStatus starts null and ID starts at 0.
	 */
	public static class ABChapter {

		private String key = "";
		private String ABBookID = "";
		private String ABsizeInMB = "";
		private String ABName = "";
		private String ABChapterURL = "";
		private String ABLink = "";
		private String ChapterDurationInSecond = "";
		/**
		 * Null until set, so code that switches on it must handle a missing status.
		 */
		private BookEnum ABDownloadStatus;
		private long ID;
		/**
		 * Defaults to "0", the only chapter field with a non-empty starting value.
		 */
		private String playedTime = "0";

		public String getABsizeInMB() {
			return ABsizeInMB;
		}

		public void setABsizeInMB(String aBsizeInMB) {
			ABsizeInMB = aBsizeInMB;
		}

		public String getABName() {
			return ABName;
		}

		public void setABName(String aBName) {
			ABName = aBName;
		}

		public String getABChapterURL() {
			return ABChapterURL;
		}

		public void setABChapterURL(String aBChapterURL) {
			ABChapterURL = aBChapterURL;
		}

		public String getABLink() {
			return ABLink;
		}

		public void setABLink(String aBLink) {
			ABLink = aBLink;
		}

		public BookEnum getABDownloadStatus() {
			return ABDownloadStatus;
		}

		public void setABDownloadStatus(BookEnum aBDownloadStatus) {
			ABDownloadStatus = aBDownloadStatus;
		}

		public void setABBookID(String aBBookID) {
			ABBookID = aBBookID;
		}

		public String getABBookID() {
			return ABBookID;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public void setID(long iD) {
			ID = iD;
		}

		/**
		 * Numeric identifier kept apart from the string key; it is 0 until set.
		 */
		public long getID() {
			return ID;
		}

		public void setChapterDurationInSecond(String chapterDurationInSecond) {
			ChapterDurationInSecond = chapterDurationInSecond;
		}

		public String getChapterDurationInSecond() {
			return ChapterDurationInSecond;
		}

		/**
		 * Takes any string, and nothing here checks that it is numeric.
		 */
		public void setPlayedTime(String playedTime) {
			this.playedTime = playedTime;
		}

		public String getPlayedTime() {
			return playedTime;
		}
	}
}
