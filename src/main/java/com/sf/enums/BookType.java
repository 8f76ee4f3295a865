/*
 * Book kinds with their integer codes. getBookType maps 1 and 2 back to their kinds and any other
 * code to UNKNOWN.
 */
package com.sf.enums;

public enum BookType {

	AUDIOBOOK(1), SIMPLEBOOK(2), UNKNOWN(5);
	private int value;

	private BookType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static BookType getBookType(int type) {
		BookType mBookType;
		switch (type) {
		case 1:
			mBookType = AUDIOBOOK;
			break;
		case 2:
			mBookType = SIMPLEBOOK;
			break;
		default:
			mBookType = UNKNOWN;
			break;
		}

		return mBookType;

	}
}
