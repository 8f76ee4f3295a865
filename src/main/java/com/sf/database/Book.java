/*
 * Plain record of one book's identity, type, page count, author, description, cover image location
 * and status, each held without validation.
 */
package com.sf.database;

import com.sf.utils.BookEnum;

public class Book {

	/**
	 * String identifier, unlike the numeric ID of ABItem.ABChapter.
	 */
	private String ID;

	private String name;

	private String bookType;

	/**
	 * The page count is kept as a string, so callers parse it if they need a number.
	 */
	private String totalPage;

	private String autherName;

	private String desc;

	private String BookImageURL;

	/**
	 * Null until setmBookStatus runs, and every other field is likewise null until set.
	 */
	private BookEnum mBookStatus;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public String getAutherName() {
		return autherName;
	}

	public void setAutherName(String autherName) {
		this.autherName = autherName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setBookImageURL(String bookImageURL) {
		BookImageURL = bookImageURL;
	}

	public String getBookImageURL() {
		return BookImageURL;
	}

	public void setmBookStatus(BookEnum mBookStatus) {
		this.mBookStatus = mBookStatus;
	}

	public BookEnum getmBookStatus() {
		return mBookStatus;
	}

}
